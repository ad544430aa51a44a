/*
 * Process-wide wrapper over the default SharedPreferences that exposes typed getters and setters
 * for fixed preference keys. getInstance builds one instance lazily from the first Context passed
 * in, and later calls return it whatever Context they pass. Every setter opens its own editor and
 * commits with apply, so each write updates memory at once and reaches disk asynchronously. A run
 * of setters is not atomic. Several keys, such as imei and the lock flags, are only written here,
 * so reading them needs the exact key strings used in the setters.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PrefsStore {
    /**
     * Null until the first getInstance call, then shared for the rest of the process.
     */
    private static PrefsStore sharedPrefrenceinstance = null;
    private SharedPreferences prefs;

    private PrefsStore(Context context) {
        // getDefaultSharedPreferences resolves to the app-wide default preferences file, so any
        // Context from the same app gives the same store.
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Being synchronized makes the null check and the construction atomic, so concurrent first
     * calls still create only one instance.
     */
    public synchronized static PrefsStore getInstance(Context context) {
        if (sharedPrefrenceinstance == null) {
            sharedPrefrenceinstance = new PrefsStore(context);
        }
        return sharedPrefrenceinstance;
    }

    public void setWifiStatus(String value) {
        // The key is spelled "wifi_statue", and getWifiStatus reads the same string, so both must
        // change together.
        prefs.edit().putString("wifi_statue", value).apply();

    }

    public String getBluetoothStatus() {
        // Returns "Don't Care" when the key was never set; getWifiStatus uses the same default.
        return prefs.getString("bluetooth_statue", "Don't Care");
    }

    public String getRealtimeDbNode() {
        // Returns an empty string when no node has been stored.
        return prefs.getString("realtime_db_node", "");
    }

    public String getWifiStatus() {
        return prefs.getString("wifi_statue", "Don't Care");
    }

    public boolean isBootCompleted() {
        return prefs.getBoolean("is_boot_completed", false);
    }

    public boolean isAppLaunchFirstTime() {
        // Unlike the other flags, the first-launch flags default to true, so a fresh install
        // reports a first launch until the flag is set to false.
        return prefs.getBoolean("is_app_launch_firsttime", true);
    }

    public boolean isEnterpriseStoreExists() {
        return prefs.getBoolean("is_enterprisestore_exists", false);
    }

    public boolean isExpDialogSingleApp() {
        return prefs.getBoolean("is_exp_dialog_single_app", false);
    }

    public boolean isExpDialogSingleUrl() {
        return prefs.getBoolean("is_exp_dialog_single_url", false);
    }

    public int getExpiryDate() {
        // Stored as an int under "is_expiry_date", and returns 0 when never set.
        return prefs.getInt("is_expiry_date", 0);
    }

    public boolean isGracePeriod() {
        return prefs.getBoolean("is_grace_period", false);
    }

    public boolean isSingleUrl() {
        return prefs.getBoolean("is_single_url", false);
    }

    public boolean isWebLaunchFirstTime() {
        return prefs.getBoolean("is_web_launch_firsttime", true);
    }

    public void setBootCompleted(boolean isbootcompleted) {
        prefs.edit().putBoolean("is_boot_completed", isbootcompleted).apply();
    }

    public void setAppLaunchFirstTime(boolean isapplaunchfirsttime) {
        prefs.edit().putBoolean("is_app_launch_firsttime", isapplaunchfirsttime).apply();
    }

    public void setBluetoothStatus(String bluetoothstatue) {
        prefs.edit().putString("bluetooth_statue", bluetoothstatue).apply();

    }

    public void setEnterpriseStoreExists(boolean isenterprisestoreexists) {
        prefs.edit().putBoolean("is_enterprisestore_exists", isenterprisestoreexists).apply();
    }

    public void setExpDialogSingleApp(boolean isexpdialogsingleapp) {
        prefs.edit().putBoolean("is_exp_dialog_single_app", isexpdialogsingleapp).apply();
    }

    public void setExpDialogSingleUrl(boolean isexpdialogsingleurl) {
        prefs.edit().putBoolean("is_exp_dialog_single_url", isexpdialogsingleurl).apply();
    }

    public void setExpiryDate(int isexpirydate) {
        prefs.edit().putInt("is_expiry_date", isexpirydate).apply();
    }

    public void setGracePeriod(boolean isgraceperiod) {
        prefs.edit().putBoolean("is_grace_period", isgraceperiod).apply();
    }

    public void setImei(String imei) {
        prefs.edit().putString("imei", imei).apply();
    }

    public void setRealtimeDbNode(String realtimedbnode) {
        prefs.edit().putString("realtime_db_node", realtimedbnode).apply();
    }

    public void setSingleUrl(boolean issingleurl) {
        prefs.edit().putBoolean("is_single_url", issingleurl).apply();
    }

    public void setWebLaunchFirstTime(boolean isweblaunchfirsttime) {
        prefs.edit().putBoolean("is_web_launch_firsttime", isweblaunchfirsttime).apply();
    }

    public void setWifiMac(String wifimac) {
        prefs.edit().putString("wifi_mac", wifimac).apply();
    }

    public void setStatusBarVisible(boolean value) {
        prefs.edit().putBoolean("is_status_bar_visible", value).apply();
    }

    public void setNavigationVisible(boolean value) {
        prefs.edit().putBoolean("is_navigation_visible", value).apply();
    }

    public void setWifiLocked(boolean value) {
        prefs.edit().putBoolean("is_wifi_locked", value).apply();
    }

    public void setBluetoothLocked(boolean value) {
        prefs.edit().putBoolean("is_bluetooth_locked", value).apply();
    }

    public void setBlockedKeyMask(int value) {
        // The whole int is stored, so each call replaces the previous value rather than combining
        // with it.
        prefs.edit().putInt("blocked_key_mask", value).apply();
    }

    public void setCameraBlocked(boolean value) {
        prefs.edit().putBoolean("is_camera_blocked", value).apply();
    }

    public void setMobileDataLocked(boolean value) {
        prefs.edit().putBoolean("is_mobile_data_locked", value).apply();
    }

    public void setVolumeLocked(boolean value) {
        prefs.edit().putBoolean("is_volume_locked", value).apply();
    }

    public void setWallpaperPath(String value) {
        prefs.edit().putString("wallpaper_path", value).apply();
    }

    public void setHomeUrl(String value) {
        prefs.edit().putString("home_url", value).apply();
    }

    public void setDeviceLabel(String value) {
        prefs.edit().putString("device_label", value).apply();
    }

}
