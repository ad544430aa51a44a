/*
 * Holds one kiosk entry's settings as a serializable bean: label, password, package, activity and
 * component names, version data, several int-valued options, a website link and two icon images.
 * Every member is a plain getter or setter over one field, with no validation and no derived
 * values. A new instance starts from the field initializers, so fields are filled through setters
 * after the no-argument constructor runs.
 */
package net.pelvoza.enterprisedevicekiosklockdown.pojo;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

//-------Kiosk All initialized variables here--------------------

public class KioskAppDetail implements Serializable {
    /**
     * id has no initializer, so a fresh instance reports 0 until setId is called.
     */
    int id;
    /**
     * The string fields given an initializer here start as empty strings. packageName, appType and
     * websiteLink have none, so they read back null until set.
     */
    String appLable = "";
    String appPassword = "";
    String activity_name_of_package = "";
    String versionName = "";
    String packageName;
    int subDomain;
    String componentName = "";
    /**
     * foderId through versionCode, and isSystemApp below, are int options that start at 0. Their
     * setters store any int a caller passes without a range check, so what each value means is
     * decided by the code that reads it.
     */
    int foderId = 0;
    int hideIconinHomescreen = 0;
    int launchatStartup = 0;
    int appIcon = 0;
    String appType;
    int restartAppOnRelaunch = 0;
    int versionCode = 0;
    /**
     * Both Drawable fields hold icon images in memory and start null until a setter supplies one.
     */
    Drawable defaultAppIcon;
    Drawable websiteIcon;
    String websiteLink;
    int isSystemApp = 0;



    /**
     * Leaves every field at its initializer; callers populate the object through the setters.
     */
    public KioskAppDetail() {
    }




    public String getActivity_name_of_package() {
        return activity_name_of_package;
    }

    public int getAppIcon() {
        return appIcon;
    }

    public String getAppLable() {
        return appLable;
    }

    public String getAppPassword() {
        return appPassword;
    }

    public String getAppType() {
        return appType;
    }

    public String getComponentName() {
        return componentName;
    }

    public Drawable getDefaultAppIcon() {
        return defaultAppIcon;
    }

    public int getFoderId() {
        return foderId;
    }

    public int getHideIconinHomescreen() {
        return hideIconinHomescreen;
    }

    public int getId() {
        return id;
    }

    public int getLaunchatStartup() {
        return launchatStartup;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getRestartAppOnRelaunch() {
        return restartAppOnRelaunch;
    }

    public int getSubDomain() {
        return subDomain;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public Drawable getWebsiteIcon() {
        return websiteIcon;
    }

    public String getWebsiteLink() {
        return websiteLink;
    }

    /**
     * Named like a boolean query but returns the raw int stored by setSystemApp, so callers
     * compare the value instead of testing it as a condition.
     */
    public int isSystemApp() {
        return isSystemApp;
    }

    public void setActivity_name_of_package(String activity_name_of_package) {
        this.activity_name_of_package = activity_name_of_package;
    }

    public void setAppIcon(int appIcon) {
        this.appIcon = appIcon;
    }

    public void setAppLable(String appLable) {
        this.appLable = appLable;
    }

    public void setAppPassword(String appPassword) {
        this.appPassword = appPassword;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public void setComponentName(String componentName) {
        this.componentName = componentName;
    }

    public void setDefaultAppIcon(Drawable defaultAppIcon) {
        this.defaultAppIcon = defaultAppIcon;
    }

    public void setFoderId(int foderId) {
        this.foderId = foderId;
    }

    public void setHideIconinHomescreen(int hideIconinHomescreen) {
        this.hideIconinHomescreen = hideIconinHomescreen;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLaunchatStartup(int launchatStartup) {
        this.launchatStartup = launchatStartup;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setRestartAppOnRelaunch(int restartAppOnRelaunch) {
        this.restartAppOnRelaunch = restartAppOnRelaunch;
    }

    public void setSubDomain(int subDomain) {
        this.subDomain = subDomain;
    }

    /**
     * Pairs with isSystemApp(). The setter drops the "is" prefix while the field keeps it, and it
     * still assigns that same field.
     */
    public void setSystemApp(int systemApp) {
        isSystemApp = systemApp;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setWebsiteIcon(Drawable websiteIcon) {
        this.websiteIcon = websiteIcon;
    }

    public void setWebsiteLink(String websiteLink) {
        this.websiteLink = websiteLink;
    }


}
