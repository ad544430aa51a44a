/*
 * Holds static helpers the screens share. They read and write typed values in the private
 * preferences file "app_setting" and in the default preferences, and store shortcut lists and
 * subscription events as Gson JSON. They also collect device facts (ids, battery, storage,
 * network, signal) into DeviceDetails and export the settings as JSON. getDeviceDetails feeds
 * buildDeviceInfoText, which supplies the body of the feedback and CSV mails. buildSettingsJson
 * reads the preference keys the setting screens write and combines them with KioskExporter and
 * KioskDatabase. The static lists and flags keep state between screens only while the process
 * lives, and nothing synchronizes them.
 */
package app.settings;

import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import net.pelvoza.enterprisedevicekiosklockdown.R;
import net.pelvoza.enterprisedevicekiosklockdown.pojo.AppDetails;
import net.pelvoza.enterprisedevicekiosklockdown.pojo.AppUsageInfo;
import net.pelvoza.enterprisedevicekiosklockdown.pojo.DeviceDetails;
import net.pelvoza.enterprisedevicekiosklockdown.pojo.User;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.billing.SubscriptionInfo;
import app.database.KioskDatabase;
import db.ShortcutItem;

/**
 * Static helpers over the SharedPreferences file "app_setting" (typed settings, item lists, theme),
 * device facts, and the shared lists and flags of the screens.
 */
public class DeviceUtil {
    /**
     * Every get/put helper below reads or writes this file, except the three *Default* helpers,
     * which use the separate default preferences file.
     */
    public static final String PREFS_NAME = "app_setting";

    /** String flag: "YES" when activated from the subscription screen, else "NO". */
    public static final String subscriptionKey = "from_subscription_app";
    /**
     * The value stored under subscriptionKey when activation came from the subscription screen;
     * any other value counts as not from there.
     */
    public static final String yesValue = "YES";
    /** Int purchase state of an in-app upgrade: statePending, counterB (submitted), counterC (failed). */
    public static final String zeroText = "purchase_state";
    public static final int statePending = 0;
    public static final int counterB = 1;
    public static final int counterC = 2;
    /**
     * A compile-time constant, so code that tests it is fixed at build time.
     */
    public static final boolean trueFlag5 = true;
    /**
     * Mutable and shared by every caller in the process; it starts false on each process start
     * because nothing here persists it.
     */
    public static boolean readyFlag = false;
    /** Links a single-URL kiosk refuses to open. */
    public static final String[] emptyArray = {};

    /** Theme of the screens; ThemeManager.applyThemeStyle sets it from "strPrimaryColor". */
    public static int themeResId = R.style.AppTheme;

    /**
     * These four lists live only in memory and are shared by all screens. They are not saved, so
     * they are empty again after a restart unless a screen refills them (for example from
     * loadItemList). No locking is done, so they are meant for the main thread.
     */
    public static ArrayList<AppDetails> appList = new ArrayList<>();
    public static ArrayList<ShortcutItem> cachedItems = new ArrayList<>();
    public static ArrayList<ShortcutItem> pendingItems = new ArrayList<>();
    public static ArrayList<AppUsageInfo> usageList = new ArrayList<>();

    /**
     * The log file name inside the public Downloads subfolder that logFile builds.
     */
    private static final String LOG_FILE = "log.txt";

    /**
     * Uses MODE_PRIVATE, so only this app can read the file.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getSettingString(Context context, String key, String def) {
        return prefs(context).getString(key, def);
    }

    public static void putStringSetting(Context context, String key, String value) {
        // commit writes to disk before returning, so a value read right after, even by another
        // component, sees the change; it blocks the calling thread.
        prefs(context).edit().putString(key, value).commit();
    }

    public static int getIntSetting(Context context, String key, int def) {
        return prefs(context).getInt(key, def);
    }

    public static void putIntSetting(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).commit();
    }

    /**
     * Unlike putIntSetting, apply returns at once and writes in the background; a crash right
     * after may lose the value.
     */
    public static void putIntSettingApply(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static boolean getBooleanSetting(Context context, String key, boolean def) {
        return prefs(context).getBoolean(key, def);
    }

    public static void putBooleanSetting(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).commit();
    }

    public static void clearAllPreferences(Context context) {
        // Clears only "app_setting". The default preferences (email, "wifi_mac") survive;
        // clearDefaultPreferences handles those.
        prefs(context).edit().clear().commit();
    }

    public static void putDefaultString(Context context, String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
    }

    public static String getDefaultString(Context context, String key, String defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
    }

    public static void clearDefaultPreferences(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().clear().commit();
    }

    /** The list stored under key, or null when none is stored. */
    public static ArrayList<ShortcutItem> loadItemList(Context context, String key) {
        // A null default tells "never stored" apart from a stored empty list "[]", which decodes
        // to an empty list.
        String json = getSettingString(context, key, null);
        if (json == null) {
            return null;
        }
        // The anonymous TypeToken subclass keeps the generic type, so Gson builds ShortcutItem
        // objects rather than untyped maps.
        return new Gson().fromJson(json, new TypeToken<ArrayList<ShortcutItem>>() {}.getType());
    }

    public static void saveItemList(Context context, String key, List<ShortcutItem> items) {
        // Replaces the whole stored list; saving an empty list stores "[]", which later loads as
        // an empty list, not null.
        putStringSetting(context, key, new Gson().toJson(items));
    }

    /** The last subscription event saved; an empty one when none is stored. */
    public static SubscriptionInfo getLastEvent(Context context) {
        String json = getSettingString(context, "last_subscription_event", "");
        // An empty string means nothing stored (saveLastEvent writes "" for null), so Gson is
        // skipped and a fresh SubscriptionInfo is returned instead.
        SubscriptionInfo info = json.isEmpty() ? null : new Gson().fromJson(json, SubscriptionInfo.class);
        return info == null ? new SubscriptionInfo() : info;
    }

    public static void saveLastEvent(Context context, SubscriptionInfo info) {
        // A null info erases the stored event by writing "", which getLastEvent reads back as an
        // empty SubscriptionInfo.
        putStringSetting(context, "last_subscription_event", info == null ? "" : new Gson().toJson(info));
    }

    public static String getDeviceToken(Context context) {
        return getSettingString(context, "device_token", "");
    }

    /** The messaging token now; callers store it under "device_token". */
    public static String fetchFcmToken() {
        // Any failure of the messaging call is swallowed and yields "", the same value as a
        // missing token, so callers cannot tell the two apart.
        try {
            String token = FirebaseMessaging.getInstance().getToken();
            return token == null ? "" : token;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getAndroidId(Context context) {
        // ANDROID_ID is unique per app signing key, user and device. It is used as the fallback
        // identity where hardware ids are unavailable.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * The "wifi_mac" of the default preferences, where PrefsStore keeps it (a MAC is not readable on
     * current Android); the android id is stored there first.
     */
    public static String getAndStoreAndroidIdFallback(Context context) {
        // The first call stores the android id, so later calls return the same value even if the
        // stored email or other settings change.
        String mac = getDefaultString(context, "wifi_mac", "");
        if (mac.isEmpty()) {
            mac = getAndroidId(context);
            putDefaultString(context, "wifi_mac", mac);
        }
        return mac;
    }

    @SuppressWarnings("deprecation")
    public static String getImeiOrAndroidId(Context context) {
        String imei = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Without READ_PHONE_STATE getDeviceId would throw a SecurityException. The check
            // avoids that, and the catch still covers newer Android, which refuses this id to most
            // apps.
            if (tm != null && isPermissionGranted(context, android.Manifest.permission.READ_PHONE_STATE)) {
                imei = tm.getDeviceId();
            }
        } catch (Exception e) {
            imei = null;
        }
        // A null or empty IMEI, including the permission-denied path, falls back to the android
        // id, so the result is never empty unless ANDROID_ID is.
        return imei == null || imei.isEmpty() ? getAndroidId(context) : imei;
    }

    public static String getAndroidVersionName() {
        return Build.VERSION.RELEASE;
    }

    public static int getBatteryLevel(Context context) {
        // Passing a null receiver returns the last sticky battery broadcast without registering
        // anything, so nothing needs unregistering. Using the application context keeps an
        // activity context from being held.
        Intent battery = context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return 0;
        }
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        // Scales the raw level to a percent: level 45 of scale 50 gives 45*100/50 = 90. A missing
        // or zero scale gives 0 instead of dividing by zero.
        return scale > 0 ? level * 100 / scale : 0;
    }

    private static String gigabytes(long bytes) {
        // Binary gigabytes with two decimals and a US locale, so the decimal mark is always a dot:
        // 2147483648 bytes gives "2.00 GB".
        return String.format(Locale.US, "%.2f GB", bytes / (1024f * 1024f * 1024f));
    }

    public static String getStorageSize() {
        // Measures the internal data partition, where apps are installed, not removable or shared
        // storage.
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return gigabytes(stat.getTotalBytes());
    }

    public static String getAvailableStorage() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return gigabytes(stat.getAvailableBytes());
    }

    public static String getNetworkOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String name = tm == null ? null : tm.getNetworkOperatorName();
        return name == null ? "" : name;
    }

    /** The mobile network's signal level, 0 (none) to 4 (great); 0 where it can't be read. */
    public static int getMobileSignalLevel(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // TelephonyManager.getSignalStrength exists only from API 28 (P), so older devices report
        // 0.
        SignalStrength signal = tm == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P ? null : tm.getSignalStrength();
        return signal == null ? 0 : signal.getLevel();
    }

    private static WifiInfo wifiInfo(Context context) {
        // The application context is used because getting WifiManager from an activity context can
        // leak it on older Android.
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifi == null ? null : wifi.getConnectionInfo();
    }

    public static String getWifiSsid(Context context) {
        WifiInfo info = wifiInfo(context);
        String ssid = info == null ? null : info.getSSID();
        // Android returns the SSID wrapped in double quotes when it is valid UTF-8, e.g.
        // "\"Office\"", so the quotes are stripped to give Office.
        return ssid == null ? "" : ssid.replace("\"", "");
    }

    @SuppressWarnings("deprecation")
    public static int getWifiSignalPercent(Context context) {
        WifiInfo info = wifiInfo(context);
        // Maps the RSSI onto 100 levels, so the result runs from 0 to 99; no wifi service or no
        // connection info gives 0.
        return info == null ? 0 : WifiManager.calculateSignalLevel(info.getRssi(), 100);
    }

    @SuppressWarnings("deprecation")
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // True only when a network is active and reports itself connected; false if the
        // connectivity service is missing.
        return info != null && info.isConnected();
    }

    @SuppressWarnings("deprecation")
    private static String ipAddress(Context context) {
        WifiInfo info = wifiInfo(context);
        int ip = info == null ? 0 : info.getIpAddress();
        return String.format(Locale.US, "%d.%d.%d.%d", ip & 0xff, ip >> 8 & 0xff, ip >> 16 & 0xff, ip >> 24 & 0xff);
    }

    /** Device and app identity; every field is set (empty text where a value is unknown). */
    @SuppressWarnings("deprecation")
    public static DeviceDetails getDeviceDetails(Context context) {
        DeviceDetails details = new DeviceDetails();
        String versionName = "";
        String versionCode = "";
        // A missing package record leaves the version fields as "" instead of failing the whole
        // object.
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName == null ? "" : info.versionName;
            // Uses the int versionCode, deprecated since API 28, turned into text.
            versionCode = String.valueOf(info.versionCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String imsi = null;
        String simOperator = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                simOperator = tm.getSimOperatorName();
                // getSubscriberId needs READ_PHONE_STATE. Newer Android refuses it to most apps
                // even with that permission, and the catch then leaves the IMSI empty.
                if (isPermissionGranted(context, android.Manifest.permission.READ_PHONE_STATE)) {
                    imsi = tm.getSubscriberId();
                }
            }
        } catch (Exception e) {
            // A failure here only clears the IMSI; the SIM operator name already read is kept.
            imsi = null;
        }
        details.setAppVersionName(versionName);
        details.setAppVersionCode(versionCode);
        details.setDeviceToken(getDeviceToken(context));
        // The email comes from the default preferences file, not from "app_setting".
        details.setEmailId(getDefaultString(context, "email", ""));
        details.setImeiId(getImeiOrAndroidId(context));
        details.setImsiId(imsi == null ? "" : imsi);
        details.setIp(ipAddress(context));
        // The MAC field carries the stored android id fallback, not a hardware address.
        details.setMacId(getAndStoreAndroidIdFallback(context));
        details.setMobileBrand(Build.BRAND == null ? "" : Build.BRAND);
        details.setMobileManufacturer(Build.MANUFACTURER == null ? "" : Build.MANUFACTURER);
        details.setMobileModel(Build.MODEL == null ? "" : Build.MODEL);
        details.setMobileOsVersion(getAndroidVersionName());
        details.setMobileOsApiVersion(String.valueOf(Build.VERSION.SDK_INT));
        details.setMobileSimOperatorName(simOperator == null ? "" : simOperator);
        return details;
    }

    /** Device facts as text, for the "note" of purchase requests. */
    public static String buildDeviceInfoText(Context context) {
        DeviceDetails d = getDeviceDetails(context);
        // Each fact takes its own line in a fixed order. Unknown values appear as empty text after
        // their label, because getDeviceDetails fills every field.
        return "Brand: " + d.getMobileBrand() + "\nManufacturer: " + d.getMobileManufacturer()
                + "\nModel: " + d.getMobileModel() + "\nAndroid: " + d.getMobileOsVersion()
                + " (API " + d.getMobileOsApiVersion() + ")\nApp version: " + d.getAppVersionName()
                + " (" + d.getAppVersionCode() + ")\nIMEI: " + d.getImeiId() + "\nMAC: " + d.getMacId();
    }

    /** 1: installed from Google Play; 2: downloaded from the website (activation code). */
    @SuppressWarnings("deprecation")
    public static int getDistributionType(Context context) {
        String installer = null;
        try {
            // A thrown error or a null installer, for example a sideloaded install, counts as type
            // 2.
            installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        } catch (Exception e) {
            installer = null;
        }
        // Compares against the Play Store installer package name; any other installer, or none,
        // gives 2.
        return "com.android.vending".equals(installer) ? 1 : 2;
    }

    public static String getCurrentTimestamp() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /** Whether usage access is granted to this app. */
    @SuppressWarnings("deprecation")
    public static boolean hasUsageStatsData(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // checkOpNoThrow returns a mode instead of throwing, and only MODE_ALLOWED counts.
        // MODE_DEFAULT, which defers to the permission, also reads as false here.
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                android.os.Process.myUid(), context.getPackageName());
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    public static boolean isAccessibilityServiceEnabled(Context context, Class<?> service) {
        // The setting holds flattened component names joined by ':', or null when no service has
        // ever been enabled.
        String enabled = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (enabled == null) {
            return false;
        }
        // Matching whole ComponentNames avoids false hits from a substring search, e.g. a service
        // whose name only starts with the same text.
        ComponentName expected = new ComponentName(context, service);
        for (String name : enabled.split(":")) {
            // unflattenFromString returns null for malformed entries, and those are skipped.
            ComponentName component = ComponentName.unflattenFromString(name);
            if (component != null && component.equals(expected)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isPermissionGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean arePermissionsGranted(Context context, String[] permissions) {
        // Stops at the first missing permission; an empty array returns true.
        for (String permission : permissions) {
            if (!isPermissionGranted(context, permission)) {
                return false;
            }
        }
        return true;
    }

    /** Whether any peripheral setting (wifi, bluetooth, mobile data) is allowed to the user. */
    public static boolean isPeripheralEnabled(Context context) {
        // The keys are the same ones buildSettingsJson exports as wifi, bluetooth and mobiledata.
        return getBooleanSetting(context, "Wifi Setting", false)
                || getBooleanSetting(context, "Bluetooth Setting", false)
                || getBooleanSetting(context, "Mobile Data Setting", false);
    }

    /** Whether managed shortcuts (system setting screens) are stored. */
    public static boolean hasManagedApps(Context context) {
        ArrayList<ShortcutItem> items = loadItemList(context, "manageArray");
        // Both "never stored" (null) and a stored empty list count as no managed apps.
        return items != null && !items.isEmpty();
    }

    /** Settings JSON in the shape the importers read (apps, websites, browser, peripherals, home screen). */
    public static JSONObject buildSettingsJson(Context context) {
        JSONObject settings = new JSONObject();
        // One try covers every put, so any exception stops filling and the JSON built so far is
        // returned, logged but incomplete.
        try {
            KioskExporter exporter = new KioskExporter(context);
            settings.put("activation_code", getSettingString(context, "activation_code", ""));
            settings.put("allowed_apps", exporter.exportApps());
            settings.put("allowed_websites", exporter.exportWebsites());
            KioskDatabase database = new KioskDatabase(context);
            // open must run before getLoginPassword reads from the database.
            database.open();
            settings.put("admin_password", database.getLoginPassword());
            database.close();

            JSONObject browser = new JSONObject();
            browser.put("single_url_mode", getBooleanSetting(context, "single_url_mode", false));
            browser.put("idle_page_time_out", getBooleanSetting(context, "idle_page_time_out", false));
            browser.put("timeout", getIntSetting(context, "timeout", 0));
            browser.put("full_screen_mode", getBooleanSetting(context, "full_screen_mode", false));
            // Several export names differ from the preference keys. "hide_toolbar" goes out as
            // always_hide_toolbar and "show_toolbar_on_swipe_down" as show_toolbar. Keep both
            // sides in step when renaming.
            browser.put("always_hide_toolbar", getBooleanSetting(context, "hide_toolbar", false));
            browser.put("show_toolbar", getBooleanSetting(context, "show_toolbar_on_swipe_down", false));
            browser.put("orientation", getSettingString(context, "orientation", "Portrait"));
            browser.put("screensaver", getBooleanSetting(context, "screensaver", false));
            browser.put("screensaver_timeout", getIntSetting(context, "screensaver_timeout", 0));
            browser.put("home_icon", getBooleanSetting(context, "homeicon", false));
            browser.put("restart_app", getBooleanSetting(context, "show_restart_app", false));
            browser.put("clear_cookies", getBooleanSetting(context, "clear_cookies", false));
            browser.put("clear_forms", getBooleanSetting(context, "clear_forms", false));
            browser.put("reload_on_network", getBooleanSetting(context, "reload_on_network_connect", false));
            browser.put("delayed_load_on_startup", getIntSetting(context, "delayed_load_on_startup", 0));
            browser.put("enable_blacklist", getBooleanSetting(context, "enable_blacklist", false));
            browser.put("blacklisturls", getSettingString(context, "black_list_urls", ""));
            // Each settings group is wrapped as a one-element JSONArray, the shape the importers
            // expect.
            settings.put("browser_setting", new JSONArray().put(browser));

            JSONObject peripherals = new JSONObject();
            peripherals.put("wifi", getBooleanSetting(context, "Wifi Setting", false));
            peripherals.put("bluetooth", getBooleanSetting(context, "Bluetooth Setting", false));
            peripherals.put("mobiledata", getBooleanSetting(context, "Mobile Data Setting", false));
            settings.put("peripheral_settings", new JSONArray().put(peripherals));

            settings.put("single_mode_app", getBooleanSetting(context, "single_app_mode", false));
            settings.put("use_system_screen_timeout", getBooleanSetting(context, "screen_timeout", false));
            settings.put("enable_full_screen", getBooleanSetting(context, "enable_full_screen", false));
            settings.put("homescreen_orientation", getSettingString(context, "home_screen_orientation", "System Default Orientation"));

            JSONObject wallpaper = new JSONObject();
            wallpaper.put("systemWallpaper", getSettingString(context, "select_setting", ""));
            wallpaper.put("path", getSettingString(context, "image_path", ""));
            wallpaper.put("fillType", getSettingString(context, "fill_type", ""));
            wallpaper.put("textColor", getSettingString(context, "text_color", ""));
            settings.put("homescreen_wallpaper", new JSONArray().put(wallpaper));

            JSONObject branding = new JSONObject();
            // Unlike most flags, branding defaults to on, with the default red colour that
            // DemoColors also ends with.
            branding.put("status", getBooleanSetting(context, "enable_brandng", true));
            branding.put("backgroundColor", getSettingString(context, "color_code", "#990D00"));
            branding.put("homeScreenTitle", getSettingString(context, "gokiosk_admin", "GoKiosk"));
            settings.put("branding_status", new JSONArray().put(branding));

            JSONObject display = new JSONObject();
            display.put("selected_textsize_text", getSettingString(context, "text_size", ""));
            display.put("text_size", getSettingString(context, "text_size_sp", ""));
            display.put("selected_icon_text", getSettingString(context, "icon_size", ""));
            display.put("icon_size", getSettingString(context, "icon_size_dp", ""));
            display.put("spacing_between_icons", getSettingString(context, "spacing_between_icon", "5"));
            settings.put("display_settings", new JSONArray().put(display));

            settings.put("notification_drawer_limit", getIntSetting(context, "setting_drawer", 0));
            // "blocked_status" stores the tap count, 5 when unset, and is exported as
            // number_of_taps.
            settings.put("number_of_taps", getIntSetting(context, "blocked_status", 5));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return settings;
    }

    /** A darker shade of color, for the status bar under a toolbar of that color. */
    public static int darkenColor(int color) {
        float[] hsv = new float[3];
        // In HSV, only the value channel is scaled below, so hue and saturation stay the same.
        Color.colorToHSV(color, hsv);
        // Lowers brightness by 20%: V of 1.0 becomes 0.8, and black (V 0) stays black.
        hsv[2] *= 0.8f;
        // Alpha is copied from the input, so translucent colours keep their transparency.
        return Color.HSVToColor(Color.alpha(color), hsv);
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // Returns the drawable's own bitmap, so callers must not recycle or change it.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Intrinsic sizes are -1 for drawables without one (such as a plain colour), and
        // createBitmap rejects sizes below 1, so at least 1x1 is used.
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Without bounds, drawing would render nothing; this fills the whole bitmap.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /** Opens the upgrade screen (by name: it is not a compile-time dependency of this class). */
    public static void openUpgradeScreen(Context context) {
        Intent intent = new Intent();
        // The activity is named as text, so a rename of that activity is not caught at compile
        // time and makes startActivity throw.
        intent.setClassName(context, "net.pelvoza.enterprisedevicekiosklockdown.UpgradeToProActivity");
        // NEW_TASK lets callers pass a non-activity context, such as a service or the application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void sendFeedbackEmail(Context context, String subject) {
        sendEmail(context, subject, buildDeviceInfoText(context));
    }

    private static void sendEmail(Context context, String subject, String body) {
        // SENDTO with a bare mailto: URI limits the chooser to email apps; the recipient comes
        // from EXTRA_EMAIL.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@vendor.example"});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        Intent chooser = Intent.createChooser(intent, "Send email");
        // The chooser needs NEW_TASK as well, because the context may not be an activity.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    /** Writes the package list as CSV (files/GoKiosk/packages.csv) and mails it with the device facts. */
    public static void exportCsvAndEmail(Context context, String packageList, String subject) {
        try {
            // The CSV lands in app-private storage and is not attached. The mail carries the same
            // list in its body, and it is sent even when the write fails.
            File folder = new File(context.getFilesDir(), "GoKiosk");
            folder.mkdirs();
            // Overwrites packages.csv on each export.
            FileWriter writer = new FileWriter(new File(folder, "packages.csv"));
            writer.write(packageList);
            writer.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        sendEmail(context, subject, buildDeviceInfoText(context) + "\n\n" + packageList);
    }

    public static String getFileNameFromUri(Context context, Uri uri) {
        String name = null;
        // Only content URIs have a display name to query; file and other schemes fall through to
        // the path.
        if ("content".equals(uri.getScheme())) {
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                // getColumnIndex returns -1 when the provider lacks DISPLAY_NAME, and an empty
                // cursor fails moveToFirst. Either case leaves name null.
                if (cursor.moveToFirst() && index >= 0) {
                    name = cursor.getString(index);
                }
                cursor.close();
            }
        }
        return name == null ? uri.getLastPathSegment() : name;
    }

    /** Copies the content to files/fileName; its path, or "" when the copy fails. */
    public static String copyUriToFile(Uri uri, Context context, String fileName) {
        try {
            // Overwrites any existing file of that name in app-private storage.
            File file = new File(context.getFilesDir(), fileName);
            InputStream in = context.getContentResolver().openInputStream(uri);
            OutputStream out = new FileOutputStream(file);
            // Copies in 8 KB chunks, so large files are never held in memory all at once.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            out.close();
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private static File logFile() {
        // Public Downloads storage is shared and visible outside the app; on newer Android, direct
        // writes there may be refused, and writeLogToFile only logs that failure.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/GoKiosk", LOG_FILE);
    }

    /** Appends a line to the log file in Downloads/GoKiosk. */
    public static void writeLogToFile(String line) {
        try {
            File file = logFile();
            // Creates the subfolder on first use; mkdirs does nothing when it already exists.
            file.getParentFile().mkdirs();
            // Append mode keeps earlier lines; each call opens and closes the file.
            FileWriter writer = new FileWriter(file, true);
            writer.write(line + "\n");
            writer.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Writes the first log line and marks the log file made ("file_create"). */
    public static void appendLogLine(Context context, String line) {
        writeLogToFile(line);
        // The flag is set even if the write failed, because writeLogToFile swallows its errors.
        putBooleanSetting(context, "file_create", true);
    }

    /** Records a device event (code) for a user record; kept in the log. */
    public static void sendUserEvent(int eventCode, User user, Context context) {
        // Only writes to logcat; nothing is sent or stored, and a null user would throw on jobId.
        Log.i("DeviceUtil", "event " + eventCode + " job " + user.jobId);
    }

    /** The 20 colours of the colour picker, in button order; the last is the default red. */
    public static class DemoColors {
        public static int[] getDemoColors(Context context) {
            return new int[]{0xFFE51C23, 0xFFFDCBCB, 0xFFE91E63, 0xFF9C27B0, 0xFF673AB7,
                    0xFF5677FC, 0xFF03A9F4, 0xFF00BCD4, 0xFF009688, 0xFF259B24,
                    0xFF8BC34A, 0xFFCDDC39, 0xFFFFEB3B, 0xFFFF5722, 0xFFFF9800,
                    0xFF795548, 0xFF9E9E9E, 0xFF607D8B, 0xFF000000, 0xFF990D00};
        }
    }
}
