// Stand-in for Samsung Knox's com.samsung.android.knox.kiosk.KioskMode (the Knox SDK can't be had
// here): remembers the blocked hardware keys and the status bar state; every call throws
// SecurityException unless EnterpriseDeviceManager.knoxDeviceForTest is set.
package com.samsung.android.knox.kiosk;

import com.samsung.android.knox.EnterpriseDeviceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class KioskMode {
    private final TreeSet<Integer> blockedKeys = new TreeSet<>();
    private boolean statusBarHidden;

    public KioskMode() {
    }

    private static void check() {
        if (!EnterpriseDeviceManager.knoxDeviceForTest) {
            throw new SecurityException("Not a Knox device");
        }
    }

    /** Allows (true) or blocks (false) the keys; returns the keys whose state was set. */
    public List<Integer> allowHardwareKeys(List<Integer> hwKeyId, boolean allow) {
        check();
        for (Integer key : hwKeyId) {
            if (allow) {
                blockedKeys.remove(key);
            } else {
                blockedKeys.add(key);
            }
        }
        return new ArrayList<>(hwKeyId);
    }

    public List<Integer> getAllBlockedHardwareKeys() {
        check();
        return new ArrayList<>(blockedKeys);
    }

    public boolean hideStatusBar(boolean hide) {
        check();
        statusBarHidden = hide;
        return true;
    }

    public boolean isStatusBarHidden() {
        check();
        return statusBarHidden;
    }

    public boolean wipeRecentTasks() {
        check();
        return true;
    }
}
