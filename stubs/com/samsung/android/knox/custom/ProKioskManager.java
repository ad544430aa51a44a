// Stand-in for Samsung Knox's com.samsung.android.knox.custom.ProKioskManager (the Knox SDK can't
// be had here): remembers the home activity's package; throws SecurityException unless
// EnterpriseDeviceManager.knoxDeviceForTest is set.
package com.samsung.android.knox.custom;

import com.samsung.android.knox.EnterpriseDeviceManager;

public class ProKioskManager {
    private String homeActivity;

    ProKioskManager() {
    }

    /** Returns 0 (success). */
    public int setHomeActivity(String packageName) {
        getHomeActivity();
        homeActivity = packageName;
        return 0;
    }

    public String getHomeActivity() {
        if (!EnterpriseDeviceManager.knoxDeviceForTest) {
            throw new SecurityException("Not a Knox device");
        }
        return homeActivity;
    }
}
