// Stand-in for Samsung Knox's com.samsung.android.knox.EnterpriseDeviceManager (the Knox SDK can't
// be had here): the entry to a pretend device. It is not a Knox device (every Knox call throws
// SecurityException, getAPILevel too) unless a test sets knoxDeviceForTest (and clears it after).
// The policies remember what is set, for the life of the application (a fresh device for each
// Robolectric test), and read it back through their getters.
package com.samsung.android.knox;

import android.app.ActivityThread;
import android.content.Context;

import com.samsung.android.knox.application.ApplicationPolicy;
import com.samsung.android.knox.kiosk.KioskMode;
import com.samsung.android.knox.multiuser.MultiUserManager;
import com.samsung.android.knox.restriction.RestrictionPolicy;

public class EnterpriseDeviceManager {
    /** Set by tests only: the pretend device is then a Knox device. */
    public static boolean knoxDeviceForTest;

    private static EnterpriseDeviceManager instance;
    private final Object application = ActivityThread.currentApplication();
    private final RestrictionPolicy restrictionPolicy = new RestrictionPolicy();
    private final KioskMode kioskMode = new KioskMode();
    private final ApplicationPolicy applicationPolicy = new ApplicationPolicy();
    private final MultiUserManager multiUserManager = new MultiUserManager();

    private EnterpriseDeviceManager() {
    }

    public static synchronized EnterpriseDeviceManager getInstance(Context context) {
        if (instance == null || instance.application != ActivityThread.currentApplication()) {
            instance = new EnterpriseDeviceManager();
        }
        return instance;
    }

    /** The Knox API level (33: Knox 3.7). */
    public static int getAPILevel() {
        if (!knoxDeviceForTest) {
            throw new SecurityException("Not a Knox device");
        }
        return 33;
    }

    public RestrictionPolicy getRestrictionPolicy() {
        return restrictionPolicy;
    }

    public KioskMode getKioskMode() {
        return kioskMode;
    }

    public ApplicationPolicy getApplicationPolicy() {
        return applicationPolicy;
    }

    public MultiUserManager getMultiUserManager() {
        return multiUserManager;
    }
}
