// Stand-in for Samsung Knox's com.samsung.android.knox.multiuser.MultiUserManager (the Knox SDK
// can't be had here): the pretend device is a phone without multiple users, so allowing them
// fails; every call throws SecurityException unless EnterpriseDeviceManager.knoxDeviceForTest is set.
package com.samsung.android.knox.multiuser;

import com.samsung.android.knox.EnterpriseDeviceManager;

public class MultiUserManager {
    public MultiUserManager() {
    }

    public boolean multipleUsersSupported() {
        if (!EnterpriseDeviceManager.knoxDeviceForTest) {
            throw new SecurityException("Not a Knox device");
        }
        return false;
    }

    public boolean allowMultipleUsers(boolean allow) {
        return multipleUsersSupported();
    }
}
