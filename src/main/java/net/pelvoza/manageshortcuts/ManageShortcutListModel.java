/*
 * Holds one shortcut entry as a Serializable bean: string fields for name, icon, package, action,
 * category, URI, class, extras, flags and password, plus three boolean switches, all read and
 * written through plain getters and setters.
 */
package net.pelvoza.manageshortcuts;

import java.io.Serializable;

public class ManageShortcutListModel implements Serializable {
    /**
     * The no-argument constructor leaves every string empty rather than null, while the full
     * constructor and the setters store whatever they are given, including null.
     */
    String shortcutName = "", icon = "", packageName = "", action = "", category = "", URI = "", className = "", extras = "", flags = "", password = "";
    /**
     * All three default to false.
     */
    boolean hideIcon, launchAtStartup, restartOnRelaunch;

    public ManageShortcutListModel() {
    }

    /**
     * Parameter order differs from field order, since packageName comes before icon, so a caller
     * that swaps the two strings gets no compiler error.
     */
    public ManageShortcutListModel(String shortcutName, String packageName, String icon, String action, String category, String uri, String className, String extras, String flags, String password, boolean hideIcon, boolean launchAtStartup, boolean restartOnRelaunch) {
        this.shortcutName = shortcutName;
        this.packageName = packageName;
        this.icon = icon;
        this.action = action;
        this.category = category;
        // The field URI and the parameter uri differ only in case, so no this qualifier is needed.
        URI = uri;
        this.className = className;
        this.extras = extras;
        this.flags = flags;
        this.password = password;
        this.hideIcon = hideIcon;
        this.launchAtStartup = launchAtStartup;
        this.restartOnRelaunch = restartOnRelaunch;
    }

    public String getShortcutName() {
        return shortcutName;
    }

    public void setShortcutName(String shortcutName) {
        this.shortcutName = shortcutName;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getURI() {
        return URI;
    }

    public void setURI(String uri) {
        URI = uri;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getExtras() {
        return extras;
    }

    public void setExtras(String extras) {
        this.extras = extras;
    }

    public String getFlags() {
        return flags;
    }

    public void setFlags(String flags) {
        this.flags = flags;
    }

    /**
     * Returned exactly as stored; nothing in the class hashes or masks it.
     */
    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * The boolean getters use the is-prefix bean convention.
     */
    public boolean isHideIcon() {
        return hideIcon;
    }

    public void setHideIcon(boolean hideIcon) {
        this.hideIcon = hideIcon;
    }

    public boolean isLaunchAtStartup() {
        return launchAtStartup;
    }

    public void setLaunchAtStartup(boolean launchAtStartup) {
        this.launchAtStartup = launchAtStartup;
    }

    public boolean isRestartOnRelaunch() {
        return restartOnRelaunch;
    }

    public void setRestartOnRelaunch(boolean restartOnRelaunch) {
        this.restartOnRelaunch = restartOnRelaunch;
    }
}
