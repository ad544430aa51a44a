// Stand-in for Samsung Knox's com.samsung.android.knox.application.ApplicationPolicy (the Knox SDK
// can't be had here): remembers the install / uninstall modes (0 disallow, 1 allow) and reads them
// back; every call throws SecurityException unless EnterpriseDeviceManager.knoxDeviceForTest is set.
package com.samsung.android.knox.application;

import com.samsung.android.knox.EnterpriseDeviceManager;

public class ApplicationPolicy {
    private int installationMode = 1;
    private int uninstallationMode = 1;

    public ApplicationPolicy() {
    }

    private static void check() {
        if (!EnterpriseDeviceManager.knoxDeviceForTest) {
            throw new SecurityException("Not a Knox device");
        }
    }

    public boolean setApplicationInstallationMode(int mode) {
        check();
        installationMode = mode;
        return true;
    }

    public int getApplicationInstallationMode() {
        check();
        return installationMode;
    }

    public boolean setApplicationUninstallationMode(int mode) {
        check();
        uninstallationMode = mode;
        return true;
    }

    public int getApplicationUninstallationMode() {
        check();
        return uninstallationMode;
    }
}
