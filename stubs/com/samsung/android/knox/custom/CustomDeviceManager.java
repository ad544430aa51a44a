// Stand-in for Samsung Knox's com.samsung.android.knox.custom.CustomDeviceManager (the Knox SDK
// can't be had here): hands out the ProKioskManager, one for the life of the application.
package com.samsung.android.knox.custom;

import android.app.ActivityThread;

public class CustomDeviceManager {
    private static CustomDeviceManager instance;
    private final Object application = ActivityThread.currentApplication();
    private final ProKioskManager proKioskManager = new ProKioskManager();

    private CustomDeviceManager() {
    }

    public static synchronized CustomDeviceManager getInstance() {
        if (instance == null || instance.application != ActivityThread.currentApplication()) {
            instance = new CustomDeviceManager();
        }
        return instance;
    }

    public ProKioskManager getProKioskManager() {
        return proKioskManager;
    }
}
