/*
 * Describes one app as a serializable record of package name, label, component name, an icon int,
 * a checkbox state, system and hide-icon values and a general flag. Two three-argument
 * constructors differ only in the type of their third parameter, and that type decides which
 * fields get filled.
 */
package net.pelvoza.enterprisedevicekiosklockdown.pojo;

import java.io.Serializable;

public class AppDetails implements Serializable {

    String packageName;
    /**
     * Defaults to an empty string rather than null. The (package, component, int) constructor
     * never sets it, so objects built that way keep the empty label.
     */
    String appLable = "";
    String componentName = null;
    int appIcon;
    boolean checkBox;
    /**
     * These are ints rather than booleans, with 0 as the default. isSystemApp() returns this int,
     * so callers compare it against a number.
     */
    int isSystemApp = 0;
    int hideIconinHomescreen = 0;
    boolean flag = false;

    public AppDetails() {

    }

    public AppDetails(String packageName, String appLable, String componentName) {
        this.packageName = packageName;
        this.appLable = appLable;
        this.componentName = componentName;
    }

    /**
     * Example: new AppDetails(pkg, comp, 1) sets the system value to 1 and leaves the label empty.
     * Passing a String as the third argument instead selects the other constructor, which sets the
     * label and leaves the system value at 0.
     */
    public AppDetails(String packageName, String componentName, int isSystemApp) {

        this.packageName = packageName;
        this.componentName = componentName;
        this.isSystemApp = isSystemApp;
    }

    public int getAppIcon() {
        return appIcon;
    }

    public String getAppLable() {
        return appLable;
    }

    public boolean getCheckBox() {
        return checkBox;
    }

    public String getComponentName() {
        return componentName;
    }

    public int getHideIconinHomescreen() {
        return hideIconinHomescreen;
    }

    public String getPackageName() {
        return packageName;
    }

    public boolean isFlag() {
        return flag;
    }

    public int isSystemApp() {
        return isSystemApp;
    }

    public void setAppIcon(int appIcon) {
        this.appIcon = appIcon;
    }

    public void setAppLable(String appLable) {
        this.appLable = appLable;
    }

    public void setCheckBox(boolean checkBox) {
        this.checkBox = checkBox;
    }

    public void setComponentName(String componentName) {
        this.componentName = componentName;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public void setHideIconinHomescreen(int hideIconinHomescreen) {
        this.hideIconinHomescreen = hideIconinHomescreen;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setSystemApp(int systemApp) {
        isSystemApp = systemApp;
    }
}
