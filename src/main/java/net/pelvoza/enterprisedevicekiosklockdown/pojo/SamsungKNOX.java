/*
 * Carries Samsung Knox lockdown options: a master enableKnox switch, a Samsung-device check and a
 * set of restriction flags, readable by the Firebase Realtime Database mapper through public
 * fields and accessors. Building an instance fills only the first two values, from the device
 * maker and a stored setting. Every restriction flag starts false and changes only through its
 * setter. The class applies nothing itself; it only carries values for other code to read.
 */
package net.pelvoza.enterprisedevicekiosklockdown.pojo;

import android.content.Context;
import android.os.Build;

import app.settings.DeviceUtil;

import com.google.firebase.database.IgnoreExtraProperties;

import java.io.Serializable;

/**
 * Makes Firebase skip keys in stored data that have no matching property here.
 */
@IgnoreExtraProperties
public class SamsungKNOX implements Serializable {

    /**
     * Set in the constructor from the saved setting. setEnableKnox can later change it on this
     * instance without touching the stored setting.
     */
    public boolean enableKnox=false;

    /**
     * Becomes true only when the constructor sees a Samsung manufacturer string. It stays false on
     * other devices unless setSamsungDevice changes it.
     */
    public boolean isSamsungDevice=false;

    //samsung knox
    public boolean disableOtherHomeScreen=false;
    public boolean disableSafeMode=false;
    public boolean disableFactoryReset=false;
    public boolean disableUSB=false;
    public boolean disableRecentApps=false;
    public boolean allowMultiUser=false;
    public boolean disableOTAUpdates=false;
    public boolean disableSDCard=false;
    public boolean disablePowerOff=false;
    public boolean disableStatusBar=false;
    public boolean disableAppInstall=false;
    public boolean disableAppUninstall=false;

    /**
     * Compares Build.MANUFACTURER ignoring case, so "Samsung" and "SAMSUNG" both match. Any other
     * maker leaves isSamsungDevice at its false initializer.
     */
    public SamsungKNOX(Context context) {
        if (Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
            isSamsungDevice = true;
        }
        // Reads the "enableKnox" setting through DeviceUtil with false as the default and copies
        // the result into enableKnox. The if/else has the same effect as assigning the returned
        // value directly.
        if(!DeviceUtil.getBooleanSetting(context, "enableKnox", false)){
            enableKnox = false;
        }else {
            enableKnox = true;
        }
    }

    public boolean isAllowMultiUser() {
        return allowMultiUser;
    }

    public boolean isDisableAppInstall() {
        return disableAppInstall;
    }

    public boolean isDisableAppUninstall() {
        return disableAppUninstall;
    }

    public boolean isDisableFactoryReset() {
        return disableFactoryReset;
    }

    public boolean isDisableOTAUpdates() {
        return disableOTAUpdates;
    }

    public boolean isDisableOtherHomeScreen() {
        return disableOtherHomeScreen;
    }

    public boolean isDisablePowerOff() {
        return disablePowerOff;
    }

    public boolean isDisableRecentApps() {
        return disableRecentApps;
    }

    public boolean isDisableSDCard() {
        return disableSDCard;
    }

    public boolean isDisableSafeMode() {
        return disableSafeMode;
    }

    public boolean isDisableStatusBar() {
        return disableStatusBar;
    }

    public boolean isDisableUSB() {
        return disableUSB;
    }

    public boolean isEnableKnox() {
        return enableKnox;
    }

    public boolean isSamsungDevice() {
        return isSamsungDevice;
    }

    public void setAllowMultiUser(boolean allowMultiUser) {
        this.allowMultiUser = allowMultiUser;
    }

    public void setDisableAppInstall(boolean disableAppInstall) {
        this.disableAppInstall = disableAppInstall;
    }

    public void setDisableAppUninstall(boolean disableAppUninstall) {
        this.disableAppUninstall = disableAppUninstall;
    }

    public void setDisableFactoryReset(boolean disableFactoryReset) {
        this.disableFactoryReset = disableFactoryReset;
    }

    public void setDisableOTAUpdates(boolean disableOTAUpdates) {
        this.disableOTAUpdates = disableOTAUpdates;
    }

    public void setDisableOtherHomeScreen(boolean disableOtherHomeScreen) {
        this.disableOtherHomeScreen = disableOtherHomeScreen;
    }

    public void setDisablePowerOff(boolean disablePowerOff) {
        this.disablePowerOff = disablePowerOff;
    }

    public void setDisableRecentApps(boolean disableRecentApps) {
        this.disableRecentApps = disableRecentApps;
    }

    public void setDisableSDCard(boolean disableSDCard) {
        this.disableSDCard = disableSDCard;
    }

    public void setDisableSafeMode(boolean disableSafeMode) {
        this.disableSafeMode = disableSafeMode;
    }

    public void setDisableStatusBar(boolean disableStatusBar) {
        this.disableStatusBar = disableStatusBar;
    }

    public void setDisableUSB(boolean disableUSB) {
        this.disableUSB = disableUSB;
    }

    public void setEnableKnox(boolean enableKnox) {
        this.enableKnox = enableKnox;
    }

    public void setSamsungDevice(boolean samsungDevice) {
        isSamsungDevice = samsungDevice;
    }
}
