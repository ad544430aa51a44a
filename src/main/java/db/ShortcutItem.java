package db;

import java.io.Serializable;

/**
 * One managed shortcut (stored as JSON lists by DeviceUtil.saveItemList / loadItemList).
 */
public class ShortcutItem implements Serializable {
    String name = "", packageName = "", icon = "", action = "", category = "", uri = "", className = "", extras = "", flags = "", password = "";
    boolean hideIcon, launchAtStartup, restartOnRelaunch;

    public ShortcutItem() {
    }

    public ShortcutItem(String name, String packageName, String icon, String action, String category, String uri, String className, String extras, String flags, String password, boolean hideIcon, boolean launchAtStartup, boolean restartOnRelaunch) {
        this.name = name;
        this.packageName = packageName;
        this.icon = icon;
        this.action = action;
        this.category = category;
        this.uri = uri;
        this.className = className;
        this.extras = extras;
        this.flags = flags;
        this.password = password;
        this.hideIcon = hideIcon;
        this.launchAtStartup = launchAtStartup;
        this.restartOnRelaunch = restartOnRelaunch;
    }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getPackage() { return packageName; }
    public void setPackage(String packageName) { this.packageName = packageName; }
    public String getIcon() { return icon; }
    public void setIcon(String icon) { this.icon = icon; }
    public String getAction() { return action; }
    public void setAction(String action) { this.action = action; }
    public String getCategory() { return category; }
    public void setCategory(String category) { this.category = category; }
    public String getUri() { return uri; }
    public void setUri(String uri) { this.uri = uri; }
    public String getClassName() { return className; }
    public void setClassName(String className) { this.className = className; }
    public String getExtras() { return extras; }
    public void setExtras(String extras) { this.extras = extras; }
    public String getFlags() { return flags; }
    public void setFlags(String flags) { this.flags = flags; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
    public boolean isHideIcon() { return hideIcon; }
    public void setHideIcon(boolean hideIcon) { this.hideIcon = hideIcon; }
    public boolean isLaunchAtStartup() { return launchAtStartup; }
    public void setLaunchAtStartup(boolean launchAtStartup) { this.launchAtStartup = launchAtStartup; }
    public boolean isRestartOnRelaunch() { return restartOnRelaunch; }
    public void setRestartOnRelaunch(boolean restartOnRelaunch) { this.restartOnRelaunch = restartOnRelaunch; }
}
