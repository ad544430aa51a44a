// Stand-in for Samsung Knox's com.samsung.android.knox.restriction.RestrictionPolicy (the Knox SDK
// can't be had here): remembers each restriction set (all allowed at first) and reads it back
// through its getter; every call throws SecurityException unless
// EnterpriseDeviceManager.knoxDeviceForTest is set.
package com.samsung.android.knox.restriction;

import com.samsung.android.knox.EnterpriseDeviceManager;

import java.util.HashMap;
import java.util.Map;

public class RestrictionPolicy {
    /**
     * Settings live only in this object, so each new instance starts with all allowed again; real
     * Knox keeps them on the device and applies them.
     */
    private final Map<String, Boolean> state = new HashMap<>();

    private boolean set(String name, boolean value) {
        get(name);
        state.put(name, value);
        // Always reports success.
        return true;
    }

    private boolean get(String name) {
        if (!EnterpriseDeviceManager.knoxDeviceForTest) {
            throw new SecurityException("Not a Knox device");
        }
        return state.getOrDefault(name, true);
    }

    public boolean allowFactoryReset(boolean allow) {
        return set("isFactoryResetAllowed", allow);
    }

    public boolean isFactoryResetAllowed() {
        return get("isFactoryResetAllowed");
    }

    public boolean allowSafeMode(boolean allow) {
        return set("isSafeModeAllowed", allow);
    }

    public boolean isSafeModeAllowed() {
        return get("isSafeModeAllowed");
    }

    public boolean allowUsbHostStorage(boolean allow) {
        return set("isUsbHostStorageAllowed", allow);
    }

    public boolean isUsbHostStorageAllowed() {
        return get("isUsbHostStorageAllowed");
    }

    public boolean setUsbMediaPlayerAvailability(boolean enable) {
        return set("isUsbMediaPlayerAvailable", enable);
    }

    public boolean isUsbMediaPlayerAvailable() {
        return get("isUsbMediaPlayerAvailable");
    }

    public boolean setUsbDebuggingEnabled(boolean enable) {
        return set("isUsbDebuggingEnabled", enable);
    }

    public boolean isUsbDebuggingEnabled() {
        return get("isUsbDebuggingEnabled");
    }

    public boolean setUsbTethering(boolean enable) {
        return set("isUsbTetheringEnabled", enable);
    }

    public boolean isUsbTetheringEnabled() {
        return get("isUsbTetheringEnabled");
    }

    public boolean allowOTAUpgrade(boolean allow) {
        return set("isOTAUpgradeAllowed", allow);
    }

    public boolean isOTAUpgradeAllowed() {
        return get("isOTAUpgradeAllowed");
    }

    public boolean setSdCardState(boolean enable) {
        return set("isSdCardEnabled", enable);
    }

    public boolean isSdCardEnabled() {
        return get("isSdCardEnabled");
    }

    public boolean allowPowerOff(boolean allow) {
        return set("isPowerOffAllowed", allow);
    }

    public boolean isPowerOffAllowed() {
        return get("isPowerOffAllowed");
    }
}
