// Stand-in for Samsung Knox's com.samsung.android.knox.custom.CustomDeviceManager (the Knox SDK
// can't be had here): hands out the one ProKioskManager.
package com.samsung.android.knox.custom;

public class CustomDeviceManager {
    private static final CustomDeviceManager INSTANCE = new CustomDeviceManager();
    private final ProKioskManager proKioskManager = new ProKioskManager();

    private CustomDeviceManager() {
    }

    public static CustomDeviceManager getInstance() {
        return INSTANCE;
    }

    public ProKioskManager getProKioskManager() {
        return proKioskManager;
    }
}
