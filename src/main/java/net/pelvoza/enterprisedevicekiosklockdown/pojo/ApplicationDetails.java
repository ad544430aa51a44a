/*
 * Carries one app's label, package name, component name, allowed and system booleans and an icon
 * string, as a serializable class that Firebase Realtime Database can map to and from stored data.
 */
package net.pelvoza.enterprisedevicekiosklockdown.pojo;

import com.google.firebase.database.IgnoreExtraProperties;

import java.io.Serializable;

/**
 * When Firebase maps a snapshot into this class, stored keys that match no property here are
 * ignored.
 */
@IgnoreExtraProperties
public class ApplicationDetails implements Serializable {

    String appLabel;
    String appPackageName;
    String appComponentName;
    boolean isAllowedApp;
    String iconbase64;
    boolean isSystemApp;



    /**
     * Firebase's class mapper creates instances through this no-argument constructor and then
     * fills in properties. Fields it does not set stay null or false.
     */
    public ApplicationDetails() {

    }


    /**
     * Arguments are positional: label, package, component, allowed, icon string, system. The first
     * three are all Strings, so a swapped order still compiles.
     */
    public ApplicationDetails(String appLabel, String appPackageName, String appComponentName, boolean isAllowedApp, String iconbase64, boolean isSystemApp) {
        this.appLabel = appLabel;
        this.appPackageName = appPackageName;
        this.appComponentName = appComponentName;
        this.isAllowedApp = isAllowedApp;
        this.iconbase64 = iconbase64;
        this.isSystemApp = isSystemApp;
    }

    public String getAppComponentName() {
        return appComponentName;
    }

    public String getAppLabel() {
        return appLabel;
    }

    public String getAppPackageName() {
        return appPackageName;
    }

    public String getIconbase64() {
        return iconbase64;
    }

    public boolean isAllowedApp() {
        return isAllowedApp;
    }

    public boolean isSystemApp() {
        return isSystemApp;
    }

    public void setAllowedApp(boolean allowedApp) {
        isAllowedApp = allowedApp;
    }

    public void setAppComponentName(String appComponentName) {
        this.appComponentName = appComponentName;
    }

    public void setAppLabel(String appLabel) {
        this.appLabel = appLabel;
    }

    public void setAppPackageName(String appPackageName) {
        this.appPackageName = appPackageName;
    }

    public void setIconbase64(String iconbase64) {
        this.iconbase64 = iconbase64;
    }

    public void setSystemApp(boolean systemApp) {
        isSystemApp = systemApp;
    }

}
