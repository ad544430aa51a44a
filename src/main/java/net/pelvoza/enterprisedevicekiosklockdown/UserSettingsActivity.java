/*
 * Runs the kiosk's admin settings screen. The activity installs a preference fragment, and the
 * fragment's click handler sends each entry either to another screen or to a dialog built here.
 * Three actions leave the kiosk state. resetAndExit stops services, lifts device blocks, records
 * installed apps, disables HomeActivity and ends the process. deactivateDevice and deleteAccount
 * post to a web service through one shared Volley queue and wipe local settings on success. Most
 * helpers are static and read state that onCreate fills in (appContext, currentActivity, the
 * shared database) and prefs, which the fragment's onCreate assigns, so both must have been
 * created first.
 */
package net.pelvoza.enterprisedevicekiosklockdown;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.settings.PrefsStore;
import app.settings.DeviceUtil;
import app.database.KioskDatabase;
import app.schedule.ScheduleManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.samsung.android.knox.EnterpriseDeviceManager;
import com.samsung.android.knox.kiosk.KioskMode;

import db.ShortcutItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.pelvoza.enterprisedevicekiosklockdown.customview.ThemeManager;
import net.pelvoza.enterprisedevicekiosklockdown.iaps.ManageSubscriptionActivity;
import net.pelvoza.enterprisedevicekiosklockdown.pojo.AppDetails;
import net.pelvoza.enterprisedevicekiosklockdown.pojo.DeviceDetails;
import net.pelvoza.enterprisedevicekiosklockdown.pojo.HardwareKeys;
import net.pelvoza.enterprisedevicekiosklockdown.pojo.KioskAppDetail;
import net.pelvoza.enterprisedevicekiosklockdown.pojo.ResponseBean;
import net.pelvoza.enterprisedevicekiosklockdown.pojo.SamsungKNOX;
import net.pelvoza.enterprisedevicekiosklockdown.receiver.AdminReceiver;
import net.pelvoza.enterprisedevicekiosklockdown.service.CheckExpireService;
import net.pelvoza.enterprisedevicekiosklockdown.service.ExpService;
import net.pelvoza.enterprisedevicekiosklockdown.service.MonitorLockService;
import net.pelvoza.manageshortcuts.ManageShortcutsActivity;

public class UserSettingsActivity extends AppCompatActivity {

    /**
     * Shared by the activity, the fragment and the static helpers. It is opened in onCreate,
     * closed in onPause and reopened in onResume. Helpers that can run while the screen is paused
     * check isOpen and reopen it themselves.
     */
    protected static KioskDatabase database;
    /**
     * checkPermissions tests each entry and requests only the ones not yet granted, all in a
     * single batch.
     */
    public static String[] requiredPermissions = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.GET_ACCOUNTS, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO
    };
    public static PackageManager packageManager = null;
    public static List<ApplicationInfo> installedApplications = null;
    public static List<KioskAppDetail> kioskApps = null;
    /**
     * Replaced in resetAndExit by the launcher-app list from buildAppDetails. It starts as an
     * empty list rather than null.
     */
    public static ArrayList<AppDetails> appDetails = new ArrayList<AppDetails>();
    /**
     * Filled in resetAndExit with the system packages that have no matching entry in appDetails.
     * It stays null until then.
     */
    public static ArrayList<AppDetails> systemAppDetails = null;
    /**
     * Set in onCreate. After a reset, showResetDialog finishes the activity held here.
     */
    public static UserSettingsActivity instance;
    /**
     * Set in onCreate. Several dialogs inflate their layout or take their root view from it, so
     * they can only be built after onCreate has run.
     */
    static Activity currentActivity;
    /**
     * Shared by deleteAccount and deactivateDevice. Each replaces it with a fresh dialog just
     * before queuing its request, and that request's listeners dismiss it.
     */
    static ProgressDialog progressDialog;
    /**
     * Holds the activity itself, assigned in onCreate. The static helpers use it as the context
     * for settings, dialogs and activity starts.
     */
    static Context appContext;
    /**
     * Reassigned by each dialog builder just before it inflates its layout.
     */
    public static LayoutInflater layoutInflater;
    /**
     * Set by showExitDialog to the exit dialog it has just shown.
     */
    public static AlertDialog exitDialog;
    /**
     * Holds only the most recent error dialog. showErrorDialog overwrites it, and onDestroy
     * dismisses it if it is still showing.
     */
    public static AlertDialog errorDialog;
    /**
     * Launcher activities queried by resetAndExit, sorted by display label before the app snapshot
     * is built.
     */
    private static List<ResolveInfo> resolvedActivities = null;
    /**
     * The app_setting preference file, assigned in the fragment's onCreate. resetAndExit writes
     * the exit flag here, and onPreferenceChange writes the device-admin switch.
     */
    private static SharedPreferences prefs;
    /**
     * Created lazily by getRequestQueue and reused by every request this screen sends.
     */
    private static RequestQueue requestQueue;
    ThemeManager themeManager;
    /**
     * Kept from onCreate so that onResume can pass it to ThemeManager.styleWindow each time the
     * screen returns.
     */
    ActionBar toolbarController;

    /**
     * Posts the activation code and device identifiers to the delete endpoint and shows a blocking
     * progress dialog until Volley calls back on the main thread. Status 1 wipes local state and,
     * after 3 seconds, restarts at RunTimePermissionInfoActivity. Status 0 shows the server
     * message as a toast if toasts are enabled. Any other status shows the message in the error
     * dialog. A transport error only closes the progress dialog, so the account and local state
     * are left as they were.
     */
    private static void deleteAccount(Context context) {
        // Read once while the request is built. getParams sends this captured value even if the
        // setting changes before the request goes out.
        final String activationCode = DeviceUtil.getSettingString(context, "activation_code", "");
        final DeviceDetails mobile = DeviceUtil.getDeviceDetails(context);

        String url = "https://service.example/delete_user.php";
        // A POST request whose body comes from getParams below. Both listeners run on the main
        // thread, so they can touch dialogs and toasts directly.
        Request<String> stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The dismiss is guarded and wrapped because the window that owns the dialog may
                // already be gone when the response arrives.
                if (progressDialog.isShowing()) {
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Any exception here, such as a body that is not valid JSON, lands in the catch
                // below. The user then sees only the progress dialog closing.
                try {
                    Gson gson = new Gson();
                    // Gson returns null for an empty body, and the else branch reports that case
                    // as a server failure.
                    ResponseBean infoBean = gson.fromJson(response, ResponseBean.class);
                    if (infoBean != null) {
                        // Status 1 is the only case that deletes anything on the device. The order
                        // is: toast, stop the scheduler, clear default preferences, delete the
                        // folder, then the delayed restart.
                        if (infoBean.getStatus() == 1) {
                            DeviceUtil.getSettingString(context, "activation_code", "");
                            String deviceAndroidId = DeviceUtil.getAndroidId(context);
                            DeviceUtil.getAndroidId(context);
                            Toast.makeText(context, "Your account is deleted", Toast.LENGTH_SHORT).show();
                            // The scheduler is stopped only when an Android ID could be read; a
                            // null or blank ID skips ScheduleManager entirely.
                            if (deviceAndroidId != null && !deviceAndroidId.trim().isEmpty()) {
                                ScheduleManager.getInstance().stop();
                            }
                            // Clearing runs before the folder delete and before the delayed
                            // restart, so it has finished by the time the next screen opens.
                            DeviceUtil.clearDefaultPreferences(context);
                            // Removes the app's folder under the public Downloads directory
                            // together with its contents. See deleteRecursively for the case where
                            // the folder is missing.
                            deleteRecursively(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                                    + "/GoKiosk"));
                            // The next screen opens 3000 ms after the toast. NEW_TASK lets the
                            // start succeed whatever kind of context was passed in, not only an
                            // activity.
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    Intent intent = new Intent(context, RunTimePermissionInfoActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                    context.startActivity(intent);
                                }

                            }, 3000L);
                        } else if (infoBean.getStatus() == 0) {
                            // The server message may contain HTML markup, and Html.fromHtml turns
                            // it into styled text for the toast.
                            Spanned span = Html.fromHtml(infoBean.getMsg());
                            // The toast appears only while the show-toast-messages preference is
                            // on; that preference defaults to true when it has never been set.
                            if (DeviceUtil.getBooleanSetting(context, context.getString(R.string.pref_key_showtoastmessages), true)) {
                                Toast.makeText(context, span, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Log.i("UserSettings", "Successfully Not inserted");
                            // Any status other than 0 or 1, for example 2 or -1, is treated as an
                            // error, and the server message goes to the error dialog.
                            UserSettingsActivity.showErrorDialog(infoBean.getMsg(), context);
                        }
                    } else {
                        Log.i("UserSettings", "Server response null");
                        UserSettingsActivity.showErrorDialog(
                                context.getResources().getString(R.string.message_of_activation_fail_from_server_dialog), context);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and server errors only close the progress dialog. Nothing local is
                // deleted and no message is shown.
                if (progressDialog.isShowing()) {
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("activated_code", activationCode);
                params.put("imei", mobile.getImeiId());
                params.put("wifi_mac", mobile.getMacId());
                params.put("product_type", "1");
                params.put("os", mobile.getMobileOsVersion());
                return params;
            }

        };

        // Created before the request is queued, so the listeners always find a non-null dialog.
        // setCancelable(false) stops the back key from closing it while the request is in flight.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Loading ...");
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
        progressDialog.show();


        // Add the request to the RequestQueue.
        RequestQueue queue = getRequestQueue(context);
        // Zero retries: a single failed attempt goes straight to the error listener instead of
        // sending the delete again.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);

    }

    /**
     * Builds the exit confirmation from exit_dialog_layout without showing it. The close icon only
     * dismisses it; OK runs resetAndExit with the caller's context. The inflater and builder use
     * currentActivity and the color comes from appContext, so onCreate must have run first. The
     * context parameter is used only by the OK action.
     */
    public static AlertDialog createExitDialog(Context context) {
        LayoutInflater inflater = (LayoutInflater)
                currentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int layout = R.layout.exit_dialog_layout;
        // Inflated with no parent, so the dialog supplies the layout parameters when it shows the
        // view.
        View dialogView = inflater.inflate(layout, null);
        AppCompatButton btnOk = dialogView.findViewById(R.id.ok_btn);
        ImageView imgViewClose = dialogView.findViewById(R.id.imgCloseDialog);

        AlertDialog.Builder builder = new AlertDialog.Builder(UserSettingsActivity.currentActivity, R.style.MyDialogStyle);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();
        try {
            // A failure here is caught, so only the soft-input setting is lost and the dialog is
            // still returned.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Not cancelable as built; showExitDialog turns both flags back on before showing it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        imgViewClose.setOnClickListener((v) -> dismissDialog(dialog, v));
        // A stored 0 means no primary color has been chosen, and the fixed fallback #990D00 is
        // used. Any other value is applied as an ARGB int unchanged, so a stored 0xFF2196F3 is
        // used exactly as stored.
        int colorCode = DeviceUtil.getIntSetting(appContext, "strPrimaryColor", 0);
        btnOk.setTextColor(colorCode == 0 ? Color.parseColor("#990D00") : colorCode);
        // OK ends in System.exit inside resetAndExit, so the dialog is never dismissed explicitly
        // on that path.
        btnOk.setOnClickListener((v) -> resetAndExit(context, v));

        return dialog;
    }

    /**
     * Turns each launcher ResolveInfo into an AppDetails holding its package and activity class,
     * in input order, with the system flag always 0. For example, entries com.a/com.a.Main and
     * com.b/com.b.Home give those two pairs, each with flag 0. An entry that throws while being
     * read is logged and skipped, so the rest of the list is still built. The method also makes
     * sure the shared database exists and is open, creating it with the given context if needed.
     */
    public static ArrayList<AppDetails> buildAppDetails(
            List<ResolveInfo> resolveIntents,
            Context context) {
        ArrayList<AppDetails> results = new ArrayList<AppDetails>();
        if (database == null) {
            database = new KioskDatabase(context);
            database.open();
        } else if (!database.isOpen()) {
            database.open();
        }
        List<ResolveInfo> installedApplications = new ArrayList<ResolveInfo>();
        for (ResolveInfo ri : resolveIntents) {

            try {
                String pkgName = ri.activityInfo.packageName;
                String componentName = ri.activityInfo.name;
                installedApplications.add(ri);
                // Every entry from this path is recorded as non-system; getSystemAppsNotIn
                // supplies the flag-1 entries separately.
                int is_system_app = 0;
                AppDetails s = new AppDetails(pkgName, componentName, is_system_app);
                results.add(s);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return results;
    }


    /**
     * Builds the account deletion confirmation with the platform's Cancel and Delete buttons;
     * AlertDialog closes itself after either one. Delete calls deleteAccount only when a network
     * connection is reported; otherwise it shows the activation-failure message in the error
     * dialog. The caller is responsible for showing the dialog.
     */
    private static AlertDialog createDeleteAccountDialog(final Context context) {

        // Stored in the shared static inflater, replacing whatever the previous dialog left there.
        layoutInflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int layout = R.layout.delete_account_dialog;
        View dialogView = layoutInflater.inflate(layout, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(dialogView);
        builder.setNegativeButton(context.getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The network test runs before the context null check, so the context must already
                // be non-null when Delete is pressed.
                if (DeviceUtil.isNetworkConnected(context)) {
                    if (context != null) {
                        deleteAccount(context);
                    }
                } else {
                    UserSettingsActivity.showErrorDialog(context.getResources().getString(R.string.message_of_activation_fail_from_server_dialog), context);
                }
            }
        });

        final AlertDialog deleteDialog = builder.create();
        // getWindow is called without a null check here, unlike the reset and deactivate dialogs.
        deleteDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        return deleteDialog;
    }

    /**
     * Deletes a file tree depth first: the files in each folder go first, then the folder itself,
     * because File.delete fails on a non-empty directory. For X holding a.txt and sub/b.png, it
     * deletes a.txt, then b.png, then sub, then X. If listFiles returns null, as it does for a
     * plain file or an unreadable folder, the method returns without deleting anything. For a
     * missing path the loop is skipped and the final delete simply returns false. Failures of
     * individual deletes are ignored.
     */
    public static void deleteRecursively(File dir) {
        if (dir.exists()) {
            File[] files = dir.listFiles();
            if (files == null) {
                return;
            }
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    deleteRecursively(files[i]);
                } else {
                    files[i].delete();
                }
            }
        }
        dir.delete();
    }

    /**
     * Returns one AppDetails with flag 1 for each installed package that carries FLAG_SYSTEM and
     * is not already in the given list. The match ignores case and checks both package and class
     * name. The class name here is the package's Application class from ApplicationInfo, not a
     * launcher activity. For example, given (com.a, com.a.Main), a system package com.b is added.
     * A system com.a is also added unless its Application class name equals com.a.Main ignoring
     * case.
     */
    public static ArrayList<AppDetails> getSystemAppsNotIn(ArrayList<AppDetails> arrListNonSysApps, Context context) {
        ArrayList<AppDetails> list = new ArrayList<AppDetails>();

        // Flag 0 asks only for basic package data; applicationInfo is still filled in, and
        // isSystemApp reads its flags.
        List<PackageInfo> installedPackages = context.getPackageManager().getInstalledPackages(0);
        for (int i = 0; i < installedPackages.size(); i++) {
            try {
                PackageInfo pInfo = installedPackages.get(i);
                if (isSystemApp(pInfo)) {
                    boolean alreadyExists = false;
                    String packageName = pInfo.packageName;
                    String className = pInfo.applicationInfo.name;
                    AppDetails appDetails = new AppDetails(packageName, className, 1);
                    // A linear scan, so the total cost is the number of installed packages times
                    // the size of the list. A package whose lookup throws is logged by the outer
                    // catch and skipped.
                    for (int j = 0; j < arrListNonSysApps.size(); j++) {
                        if (packageName.equalsIgnoreCase(arrListNonSysApps.get(j).getPackageName()) &&
                                className.equalsIgnoreCase(arrListNonSysApps.get(j).getComponentName())) {
                            alreadyExists = true;
                            break;
                        }
                    }
                    if (!alreadyExists)
                        list.add(appDetails);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Walks the running services reported by ActivityManager and returns true on the first whose
     * fully qualified class name equals the given class's name. It returns false when none match.
     */
    public static boolean isServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager
                .getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the queue once on the application context, so the queue keeps no reference to the
     * activity that first asked for it. Later calls return the same queue. There is no locking;
     * both callers here run on the main thread.
     */
    private static RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    /**
     * Bit test on FLAG_SYSTEM. Flags 0x81 mask to 1, which is non-zero, so the result is true.
     * Flags 0x80 mask to 0, so the result is false.
     */
    private static boolean isSystemApp(PackageInfo pInfo) {
        return (pInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    private static void dismissDialog(AlertDialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Leaves kiosk mode for good and ends the process, so each step must finish before the
     * System.exit at the end. In order it stops the three services, lifts Knox key and status-bar
     * blocks, and snapshots launcher and system apps into the exit table when a license code
     * exists. It then syncs Knox state to Firebase for subscribed devices, flags the exit, and
     * removes HomeActivity as a home screen. Finally it opens the system home before exiting.
     */
    private static void resetAndExit(Context context, View v) {

        // Each service is stopped only if it is found running.
        if (isServiceRunning(ExpService.class, context)) {
            Intent expireintetnservice = new Intent(context, ExpService.class);
            context.stopService(expireintetnservice);
        }

        if (isServiceRunning(CheckExpireService.class, context)) {
            Intent checkExpiredService = new Intent(context, CheckExpireService.class);
            context.stopService(checkExpiredService);
        }
        if (isServiceRunning(MonitorLockService.class, context)) {
            Intent monitorLockService = new Intent(context, MonitorLockService.class);
            context.stopService(monitorLockService);
        }

        // Any failure in the Knox calls is caught, so the rest of the exit still runs. The
        // listener removal runs on every manufacturer; the key and status-bar calls run only on
        // Samsung.
        try {
            ActivitySamsungKnoxSettings.SamsungKnoxSettingsFragment.removeKnoxListeners();
            if (android.os.Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
                EnterpriseDeviceManager edm = EnterpriseDeviceManager.getInstance(appContext.getApplicationContext());
                KioskMode kioskMode = edm.getKioskMode();
                // Every key that is currently blocked is passed back with allow set to true, which
                // unblocks all of them in one call. The status bar is then shown again.
                List<Integer> hardwareKeys = kioskMode.getAllBlockedHardwareKeys();
                kioskMode.allowHardwareKeys(hardwareKeys, true);
                kioskMode.hideStatusBar(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A blank or missing code means the device was never activated, so both the exit table and
        // the cloud sync are skipped.
        final String activationCode = DeviceUtil.getSettingString(appContext,
                "activation_code", "");
        if (activationCode != null && !activationCode.trim().isEmpty()) {
            PackageManager pm = context.getPackageManager();
            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            resolvedActivities = pm.queryIntentActivities(mainIntent, 0);
            // DisplayNameComparator orders the activities by their visible label, so the exit
            // table rows follow launcher order.
            Collections.sort(resolvedActivities,
                    new ResolveInfo.DisplayNameComparator(pm));
            // This path can run after onPause has closed the shared database, so the database is
            // reopened before the table is written.
            if (database == null) {
                database = new KioskDatabase(context);
                database.open();
            } else if (!database.isOpen()) {
                database.open();
            }
            // The exit table is emptied before inserting, so rows from an earlier exit are
            // replaced rather than added to.
            database.deleteExitAppDetails();

            // Get non system apps
            appDetails = buildAppDetails(resolvedActivities, appContext);
            // Get system apps not in the list of non system apps
            systemAppDetails = getSystemAppsNotIn(appDetails, context);

            // Launcher apps are written first with flag 0, then the remaining system packages with
            // flag 1. Each row is the package, the component or class name, and the flag.
            for (AppDetails app : appDetails) {
                String package_name = app.getPackageName();
                String app_name = app.getComponentName();
                int is_system_app = app.isSystemApp();
                database.insertExitAppDetail(package_name, app_name, is_system_app);
            }

            for (AppDetails app : systemAppDetails) {
                String package_name = app.getPackageName();
                String app_name = app.getComponentName();
                int is_system_app = app.isSystemApp();
                database.insertExitAppDetail(package_name, app_name, is_system_app);
            }
        }

        // The result of the overlay removal is only logged; the exit goes ahead either way.
        boolean removeStatusBarOverlay = HomeActivity.removeStatusBarOverlay();
        Log.i("IsReset: ", String.valueOf(removeStatusBarOverlay));

        FirebaseDatabase firebase = FirebaseDatabase.getInstance();
        // Firebase is written only for a licensed device that has a device token and
        // upgrade_status "1". Knox state is written only on Samsung devices with is_subscribe 1,
        // under activationCode/deviceToken/samsung_knox.
        if (activationCode != null && !activationCode.trim().isEmpty()) {
            String deviceAndroidId = DeviceUtil.getDeviceToken(context);
            if (deviceAndroidId != null && !deviceAndroidId.trim().isEmpty()) {
                String isUpgraded = DeviceUtil.getSettingString(appContext, "upgrade_status", "0");
                if (isUpgraded.equalsIgnoreCase("1")) {
                    if (android.os.Build.MANUFACTURER.equalsIgnoreCase("samsung")
                            && DeviceUtil.getIntSetting(appContext, "is_subscribe", 0) == 1) {
                        DatabaseReference samsungDbReference = firebase.getReference(activationCode).child(deviceAndroidId).child("samsung_knox");
                        DatabaseReference hardwareKeys = samsungDbReference.child("hardware_keys");
                        SamsungKNOX sKnox = new SamsungKNOX(context);
                        HardwareKeys knoxKeys = new HardwareKeys();
                        // The parent node is written first and hardware_keys second. In the
                        // opposite order, setValue on the parent would replace the child that had
                        // just been set.
                        samsungDbReference.setValue(sKnox);
                        hardwareKeys.setValue(knoxKeys);
                    }
                    // Listeners are attached for every upgraded device with a token, Samsung or
                    // not.
                    ScheduleManager scheduleManager = ScheduleManager.getInstance();
                    scheduleManager.attachListeners();
                }
            }
        }
        // Runs in every case, whether or not anything was written, before the process ends.
        firebase.goOffline();


        // Flag the exit in the app preferences
        prefs.edit().putBoolean(context.getString(R.string.pref_keyvalue_exit), true).commit();
        PrefsStore.getInstance(context).setAppLaunchFirstTime(true);
        // Disabling HomeActivity removes it as a home-screen candidate, and
        // clearPackagePreferredActivities drops any default-launcher choice that points at this
        // package. Together they let the CATEGORY_HOME intent below resolve to a different
        // launcher.
        PackageManager pm = context.getPackageManager();
        ComponentName componentName = new ComponentName(context, HomeActivity.class);
        pm.setComponentEnabledSetting(componentName,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                0);
        pm.clearPackagePreferredActivities(context.getPackageName());
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.addCategory(Intent.CATEGORY_DEFAULT);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(startMain);

        // When OnboardActivity still holds a current instance, it is finished before the process
        // exits.
        if (OnboardActivity.currentActivity != null) {
            OnboardActivity.finishActivity();
        }

        // Terminates the VM, so static fields such as database, appDetails and requestQueue start
        // over on the next launch.
        System.exit(0);
    }

    /**
     * Shows a non-cancelable message dialog built from import_export_default_licence. Both OK and
     * the close icon dismiss it. The root view comes from currentActivity, so onCreate must have
     * run. The OK text color follows the same primary-color fallback as the other dialogs.
     */
    public static void showErrorDialog(String errorMessage, final Context context) {
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        int layout = R.layout.import_export_default_licence;
        View dialogView = layoutInflater.inflate(layout, (ViewGroup) currentActivity.findViewById(R.id.root));

        TextView txtMessage = dialogView.findViewById(R.id.txtViewId);
        txtMessage.setText(errorMessage);

        TextView btnOk = dialogView.findViewById(R.id.tvOk);

        ImageView imgViewClose = dialogView.findViewById(R.id.imgCloseDialog);

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyDialogStyle);
        builder.setView(dialogView);
        errorDialog = builder.create();
        errorDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        errorDialog.setCancelable(false);
        errorDialog.setCanceledOnTouchOutside(false);
        // The dialog is shown before the button listeners are attached. This works because clicks
        // are delivered on the main thread only after this method returns.
        errorDialog.show();
        int colorCode = DeviceUtil.getIntSetting(appContext, "strPrimaryColor",
                0);
        btnOk.setTextColor(colorCode == 0 ? Color.parseColor("#990D00") : colorCode);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorDialog.dismiss();
            }
        });
        imgViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorDialog.dismiss();

            }
        });


    }

    /**
     * Builds the exit dialog, then makes it cancelable by back press and by outside touch before
     * showing it, and keeps the reference in exitDialog.
     */
    public static void showExitDialog(Context context) {

        exitDialog = createExitDialog(context);
        exitDialog.setCanceledOnTouchOutside(true);
        exitDialog.setCancelable(true);
        exitDialog.show();

    }

    /**
     * Turns user mode on first, then opens a fresh shared database, logs a screen view to the
     * analytics tracker and installs the settings fragment. appContext and currentActivity are
     * assigned before the fragment transaction is committed, because the fragment's dialogs and
     * resetAndExit read them. Each creation also asks for the battery-optimization exemption.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // user_mode 1 marks the settings screen as active; onKeyDown sets it back to 0 when
        // leaving with the back key.
        DeviceUtil.putIntSetting(getApplicationContext(), "user_mode", 1);
        DeviceUtil.putBooleanSetting(getApplicationContext(), "admin_mode", false);
        DeviceUtil.putBooleanSetting(getApplicationContext(), "admin_mode", false);
        packageManager = this.getPackageManager();
        instance = UserSettingsActivity.this;

        // A new KioskDatabase replaces any earlier static instance each time the activity is
        // created.
        database = new KioskDatabase(getApplicationContext());
        database.open();
        layoutInflater = (LayoutInflater)
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        String isUpgraded = DeviceUtil.getSettingString(getApplicationContext(), "upgrade_status", "0");
        Tracker tracker;
        // An upgrade_status of "0" logs the event under the category Activiy; any other value logs
        // it under Activiy-Pro. Both use the label User Settings.
        if (!isUpgraded.equalsIgnoreCase("0")) {
            tracker = GoKioskApp.getTracker();

            tracker.send(new HitBuilders.EventBuilder("Activiy-Pro", "View").setLabel("User Settings")
                    .build());
        } else {
            tracker = GoKioskApp.getTracker();

            tracker.send(new HitBuilders.EventBuilder("Activiy", "View").setLabel("User Settings")
                    .build());

        }

        setTitle(R.string.activity_title_gokiosk_admin);
        toolbarController = getSupportActionBar();
        // The support action bar can be null, for example with a theme that has no action bar, so
        // the up arrow is enabled only when it exists.
        if (toolbarController != null) {
            toolbarController.setDisplayHomeAsUpEnabled(true);
        }
        appContext = this;
        currentActivity = this;
        // The fragment fills the activity's content view. Its onCreate assigns prefs, which
        // resetAndExit needs.
        getFragmentManager().beginTransaction().replace(android.R.id.content, new
                UserSettingsFragment()).commit();

        // Ask Battery Optimization Exemption
        requestBatteryOptimizationExemption(getApplicationContext());
    }

    /**
     * Closes the shared database whenever the screen leaves the foreground; onResume and the
     * helpers reopen it when needed.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (database != null)
            database.close();
    }

    /**
     * Closes an error dialog that is still showing, so it is not left attached to the destroyed
     * window. Only the last one shown is tracked.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (errorDialog != null && errorDialog.isShowing())
            errorDialog.dismiss();
    }

    /**
     * The search entry is visible only when upgrade_status is exactly "1"; the menu itself is
     * always displayed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_search, menu);
        final MenuItem searchlist = menu.findItem(R.id.searchlist);

        boolean isUpgraded = DeviceUtil.getSettingString(getApplicationContext(), "upgrade_status",
                "0").equalsIgnoreCase("1");
        searchlist.setVisible(isUpgraded);

        return true;

    }

    /**
     * The back key leaves settings: user_mode is set to 0, RESULT_OK is recorded and HomeActivity
     * is started in a new task. The event is consumed, so the default back handling does not run.
     * Other keys go to the default handler.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            DeviceUtil.putIntSetting(getApplicationContext(), "user_mode", 0);
            handled = true;
            Intent startMain = new Intent(UserSettingsActivity.this, HomeActivity.class);
            UserSettingsActivity.this.setResult(Activity.RESULT_OK);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startMain);

        }
        if (!handled) {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    /**
     * Up sets DeviceUtil.readyFlag before the normal back handling, and the search item opens
     * SearchViewActivity. Every item, known or not, is reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                DeviceUtil.readyFlag = true;
                onBackPressed();
                return true;
            case R.id.searchlist:
                Intent i2 = new Intent(getApplicationContext(), SearchViewActivity.class);
                startActivity(i2);
                return true;
        }
        return true;
    }

    /**
     * Request code 3 comes from checkPermissions. If the prompt is dismissed, the result arrays
     * come back empty, so their length (0) differs from the number asked (say 3), and
     * checkPermissions asks again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1009:
                int grantResult = grantResults[0];
                break;
            case 3:
                Log.i("UserSettings", "asked permission : " + permissions.length + ",granted permission:" + grantResults.length);
                if (grantResults.length != permissions.length) {
                    Log.i("UserSettings", "no permission granted, ask again");
                    checkPermissions();
                }
                break;
        }
    }

    /**
     * Reapplies the theme and window styling each time the screen returns, reopens the database
     * closed in onPause, and keeps the screen on unless screen_timeout is set.
     */
    @Override
    protected void onResume() {

        super.onResume();
        setTheme(DeviceUtil.themeResId);
        themeManager = new ThemeManager(this);
        ThemeManager.styleWindow(this.getWindow(), toolbarController);

        // This dereferences the static database without a null check, relying on onCreate having
        // assigned it.
        if (!database.isOpen()) {
            database.open();
        }
        // keep the screen on unless the screen timeout setting is enabled
        if (!DeviceUtil.getBooleanSetting(getApplicationContext(), "screen_timeout", false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // The cursor is only counted and is closed at once. An empty apps table switches
        // single_app_mode_checkbox off, so the single-app option is not left on with no apps
        // stored.
        Cursor appsCursor = database.getApps();
        boolean noApps = appsCursor.getCount() == 0;
        appsCursor.close();
        if (noApps) {
            DeviceUtil.putBooleanSetting(getApplicationContext(), "single_app_mode_checkbox", false);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Asks for confirmation, then returns the kiosk to its default configuration while keeping the
     * license. Stored apps, websites, link settings, enterprise apps and admin messages are
     * deleted, and the admin password becomes 0000. Layout, browser, screensaver and schedule
     * settings get their default values and Knox blocks are lifted. Finally HomeActivity is
     * restarted.
     */
    public void showResetDialog(final Context context) {

        // Read when the dialog is built and used later by the cloud clearing for subscribed
        // devices.
        final String activationCode = DeviceUtil.getSettingString(appContext,
                "activation_code", "");
        layoutInflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int layout = R.layout.reset_setting_dialog;
        // The root view comes from currentActivity, while strings and the color come from the
        // context argument.
        View dialogView = layoutInflater.inflate(layout, (ViewGroup) currentActivity.findViewById(R.id.root));
        TextView title_text = dialogView.findViewById(R.id.title_text);
        TextView subtitle_text = dialogView.findViewById(R.id.subtitle_text);
        TextView btnOk = dialogView.findViewById(R.id.tvOk);
        TextView txtSubTitle2 = dialogView.findViewById(R.id.subtitle2_text);
        ImageView imgViewClose = dialogView.findViewById(R.id.imgCloseDialog);

        title_text.setText(context.getString(R.string.reset_settings_title));
        subtitle_text.setText(context.getString(R.string.reset_settings_message));
        txtSubTitle2.setText("Do you want to reset?");

        int colorCode = DeviceUtil.getIntSetting(context, "strPrimaryColor",
                0);
        btnOk.setTextColor(colorCode == 0 ? Color.parseColor("#990D00") : colorCode);

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyDialogStyle);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();
        Window window = dialog.getWindow();
        if (window != null)
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dialog.setCancelable(false);

        dialog.setCanceledOnTouchOutside(false);

        imgViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DeviceUtil.putBooleanSetting(appContext, "single_app_mode", false);
                DeviceUtil.putBooleanSetting(appContext, "screen_timeout", false);
                DeviceUtil.putBooleanSetting(appContext, "enable_full_screen", false);
                DeviceUtil.putStringSetting(appContext, "home_screen_orientation", "System Default Orientation");
                // If the shared database was never created, this whole block is skipped, including
                // the cloud update.
                if (database != null) {
                    if (!database.isOpen()) {
                        database.open();
                    }
                    database.deleteAllApps();
                    database.updateLoginPassword("0000");
                    database.deleteWebsiteNames();
                    database.deleteWebsiteLinkSettings();
                    database.deleteEnterpriseApps();
                    database.deleteAdminMessages();
                    // Subscribed devices also clear the cloud copy for this license and push the
                    // app list, the device details and the 0000 password through HomeActivity's
                    // broadcast helpers.
                    if (DeviceUtil.getIntSetting(appContext, "is_subscribe", 0) == 1) {
                        HomeActivity.clearCloudData(appContext, activationCode);
                        HomeActivity.sendAllAppsBroadcast(appContext);
                        HomeActivity.sendDeviceDetailsBroadcast(appContext);
                        HomeActivity.sendPasswordUpdate(appContext, "0000");
                    }
                }

                String[] keys = {"Wifi Setting", "Bluetooth Setting", "Mobile Data Setting", "Bluetooth Manager"};
                DeviceUtil.putBooleanSetting(appContext, keys[0], false);
                DeviceUtil.putBooleanSetting(appContext, keys[1], false);
                DeviceUtil.putBooleanSetting(appContext, keys[2], false);
                // Upgraded installs fall back to the no_wallpaper option; all others get an empty
                // selection.
                String isUpgraded = DeviceUtil.getSettingString(appContext, "upgrade_status", "0");
                if (isUpgraded.equalsIgnoreCase("1")) {
                    DeviceUtil.putStringSetting(appContext, "select_setting", "no_wallpaper");
                } else {
                    DeviceUtil.putStringSetting(appContext, "select_setting", "");
                }
                DeviceUtil.putStringSetting(appContext, "image_path", "");
                DeviceUtil.putStringSetting(appContext, "fill_type", "");
                DeviceUtil.putStringSetting(appContext, "text_color", "Black");
                DeviceUtil.putBooleanSetting(appContext, "enable_brandng", true);
                DeviceUtil.putStringSetting(appContext, "gokiosk_admin", "GoKiosk");
                DeviceUtil.putStringSetting(appContext, "color_code", "#990D00");
                DeviceUtil.putIntSetting(appContext, "blocked_status", 5);
                DeviceUtil.putIntSetting(appContext, "setting_drawer", 0);
                DeviceUtil.putStringSetting(appContext, "text_size_sp", "");
                DeviceUtil.putStringSetting(appContext, "text_size", "Same as Icon Size");
                DeviceUtil.putStringSetting(appContext, "icon_size_dp", "");
                DeviceUtil.putStringSetting(appContext, "icon_size", "Medium");
                DeviceUtil.putStringSetting(appContext, "spacing_between_icon", "5");
                DeviceUtil.putBooleanSetting(appContext, "single_url_mode", false);
                DeviceUtil.putBooleanSetting(appContext, "idle_page_time_out", false);
                DeviceUtil.putIntSetting(appContext, "timeout", 0);
                DeviceUtil.putBooleanSetting(appContext, "full_screen_mode", false);
                DeviceUtil.putBooleanSetting(appContext, "hide_toolbar", false);
                DeviceUtil.putBooleanSetting(appContext, "show_toolbar_on_swipe_down", false);
                DeviceUtil.putStringSetting(appContext, "orientation", "Portrait");
                DeviceUtil.putBooleanSetting(appContext, "screensaver", false);
                DeviceUtil.putIntSetting(appContext, "screensaver_timeout", 0);
                DeviceUtil.putBooleanSetting(appContext, "homeicon", false);
                DeviceUtil.putBooleanSetting(appContext, "show_restart_app", false);
                DeviceUtil.putBooleanSetting(appContext, "clear_cookies", false);
                DeviceUtil.putBooleanSetting(appContext, "clear_forms", false);
                DeviceUtil.putBooleanSetting(appContext, "reload_on_network_connect", false);
                DeviceUtil.putIntSetting(appContext, "delayed_load_on_startup", 0);
                DeviceUtil.putBooleanSetting(appContext, "enable_blacklist", false);
                DeviceUtil.putStringSetting(appContext, "black_list_urls", "");
                DeviceUtil.putBooleanSetting(appContext, "schedule_wake_up", false);
                DeviceUtil.putBooleanSetting(appContext, "schedule_sleep", false);
                DeviceUtil.putBooleanSetting(appContext, "schedule_app_restart", false);
                DeviceUtil.putBooleanSetting(appContext, "schedule_always_wakeup", false);
                DeviceUtil.putBooleanSetting(appContext, "schedule_power_disconnect", false);
                DeviceUtil.putBooleanSetting(appContext, "schedule_power_connect", false);
                DeviceUtil.putBooleanSetting(appContext, "schedule_reboot", false);
                ScheduleManager scheduleManager = ScheduleManager.getInstance();
                scheduleManager.disableAll();
                clearLocalSettings();
                // Uses the apply variant after clearLocalSettings. 0xFF990D00 is #990D00 as an
                // opaque ARGB int, so dialogs show the same color whether this setting is 0 or
                // this value.
                DeviceUtil.putIntSettingApply(appContext, "strPrimaryColor", 0xFF990D00);
                ThemeManager.applyThemeStyle();
                try {
                    // Same Knox release as in resetAndExit: all blocked keys are allowed again and
                    // the status bar is shown. Any failure is caught and the reset carries on.
                    if (android.os.Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
                        EnterpriseDeviceManager edm = EnterpriseDeviceManager.getInstance(appContext.getApplicationContext());
                        KioskMode kioskMode = edm.getKioskMode();
                        List<Integer> hardwareKeys = kioskMode.getAllBlockedHardwareKeys();
                        kioskMode.allowHardwareKeys(hardwareKeys, true);
                        kioskMode.hideStatusBar(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // HomeActivity is started from appContext in a new task. Then the activity
                // recorded in instance is finished, leaving HomeActivity on top.
                Intent startMain = new Intent(appContext, HomeActivity.class);
                UserSettingsActivity.this.setResult(Activity.RESULT_OK);
                startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                appContext.startActivity(startMain);
                if (UserSettingsActivity.instance != null) {
                    UserSettingsActivity.instance.finish();
                }


            }
        });
        dialog.show();

    }

    /**
     * Empties the stored shortcut data: the hidden-icon string, both saved item arrays, both saved
     * positions, and the in-memory cachedItems and pendingItems lists. Both resetting paths in
     * this file call it.
     */
    public void clearLocalSettings() {

        DeviceUtil.putStringSetting(appContext, "hideIcon", "");
        DeviceUtil.saveItemList(appContext, "manageArray_hideIcon",
                null);
        DeviceUtil.saveItemList(appContext, "manageArray",
                null);
        DeviceUtil.putIntSetting(appContext,
                "manageshortcuthide_pos", 0);
        DeviceUtil.putIntSetting(appContext,
                "manageshortcut_pos", 0);
        // Removes the first element until the size reaches 0. For [x, y, x], remove(x) deletes the
        // first equal element, which is index 0, so three passes empty the list.
        while (DeviceUtil.cachedItems.size() > 0) {
            ShortcutItem item = DeviceUtil.cachedItems.get(0);
            DeviceUtil.cachedItems.remove(item);
        }
        while (DeviceUtil.pendingItems.size() > 0) {
            ShortcutItem item = DeviceUtil.pendingItems.get(0);
            DeviceUtil.pendingItems.remove(item);
        }

    }
    /**
     * Opens the system prompt that asks the user to exempt this package from battery optimization,
     * addressed as package:<name>. It is launched on every onCreate. Any failure to start it, such
     * as no activity handling the action, is logged and ignored.
     */
    public void requestBatteryOptimizationExemption(Context context) {
        try {
            Intent intent = new Intent();
            String packageName = context.getPackageName();
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            Uri uri = Uri.parse("package:" + packageName);
            intent.setData(uri);
            // NEW_TASK lets the prompt start from the application context that onCreate passes in.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Settings screen built from R.xml.user_settings that also serves as the click and change
     * listener for its entries. onCreate and onResume set each entry's enabled state, layout and
     * summary from upgrade_status, the distribution type and admin_panel_access. onPreferenceClick
     * then dispatches on the preference key. Most navigation entries go through clickEnabled, so a
     * second tap before the user returns cannot start the same screen twice.
     */
    @SuppressLint("ValidFragment")
    public static class UserSettingsFragment extends
            PreferenceFragment implements Preference.OnPreferenceClickListener,
            Preference.OnPreferenceChangeListener {

        /**
         * Static so that deactivateDevice can remove the websites entry from outside the fragment.
         * Each new fragment's onCreate reassigns it.
         */
        public static PreferenceScreen preferenceScreen;
        /**
         * True only when Build.MANUFACTURER equals samsung, ignoring case; otherwise the Knox
         * entry is removed from the screen.
         */
        public boolean isSamsung = false;
        /**
         * Looked up in onCreate, and for the license-related entries looked up again in onResume.
         * Several are handed to LicenseDeactivator so that a deactivation can update their titles
         * and enabled state.
         */
        Preference rateUsPreference, uninstallPreference, exitPreference, supportEmailPreference, companyNamePreference,
                customizeLookFeelPreference, upgradeToProPreference, peripheralPreference, unlockProductPreference,
                deleteAccountPreference, changePasswordPreference, singleAppModePreference, gobrowserPreference,
                manageWebsitesPreference, importExportPreference, deactivateLicensePreference, systemSettingsPreference,
                allowedAppsPreference, installedAppsPreference, knoxPreference, setupPermissionsPreference;
        DevicePolicyManager devicePolicyManager;
        ComponentName adminComponent;
        PreferenceCategory aboutCategory;
        String[] listOrientationName;
        /**
         * Debounce flag: navigation clicks set it to false, and onResume sets it back to true.
         */
        boolean clickEnabled = true;
        Preference resetSettingsPreference, schedulingPreference;
        Preference manageShortcutsPreference;
        String manufacturer = Build.MANUFACTURER;
        private long mLastClickTime = 0;

        private static void dismissDialog(final AlertDialog dialog, View v) {
            dialog.dismiss();
        }

        /**
         * Starts the system device-admin activation screen for AdminReceiver with request code 102
         * and closes the dialog. If admin is already active, nothing happens and the dialog stays
         * open. onActivityResult moves on to the scheduling screen once activation succeeds.
         */
        private void requestDeviceAdmin(final AlertDialog dialog, View v) {
            if (!devicePolicyManager.isAdminActive(adminComponent)) {
                Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
                intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, "Administrator description");
                startActivityForResult(intent, 102);
                dialog.dismiss();
            }
        }

        /**
         * Starts the intent and returns false instead of throwing when no app can handle it. Any
         * other exception still propagates.
         */
        public boolean startIntentSafely(Intent intent) {
            try {
                startActivity(intent);
                return true;
            } catch (ActivityNotFoundException e) {
                return false;
            }
        }

        /**
         * Builds the non-cancelable deactivation confirmation. OK always closes the dialog. With a
         * network connection it runs LicenseDeactivator with isHome false, so no home navigation
         * or uninstall prompt follows. Without one it shows the activation-failure error.
         */
        @SuppressLint("ResourceType")
        public AlertDialog createDeactivateDialog(Activity context) {
            layoutInflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            int layout = R.layout.dialog_deactive;
            View dialogView = layoutInflater.inflate(layout, (ViewGroup) context.findViewById(R.id.root));

            TextView btnOk = dialogView.findViewById(R.id.tvOk);
            ImageView imgViewClose = dialogView.findViewById(R.id.imgCloseDialog);
            int colorCode = DeviceUtil.getIntSetting(context, "strPrimaryColor",
                    0);
            btnOk.setTextColor(colorCode == 0 ? Color.parseColor("#990D00") : colorCode);

            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyDialogStyle);
            builder.setView(dialogView);

            AlertDialog dialog = builder.create();
            Window window = dialog.getWindow();
            if (window != null)
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            dialog.setCancelable(false);

            dialog.setCanceledOnTouchOutside(false);

            imgViewClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });
            btnOk.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (DeviceUtil.isNetworkConnected(appContext)) {
                        // LicenseDeactivator is an inner class, so it needs an enclosing
                        // UserSettingsActivity object. The methods it reaches read the static
                        // appContext, database and progressDialog.
                        new UserSettingsActivity().new LicenseDeactivator(peripheralPreference,
                                changePasswordPreference, singleAppModePreference, manageShortcutsPreference,
                                deactivateLicensePreference, manageWebsitesPreference, upgradeToProPreference).deactivate(false);
                    } else {
                        UserSettingsActivity.showErrorDialog(UserSettingsFragment.this.getString(R.string.message_of_activation_fail_from_server_dialog), appContext);
                    }
                    dialog.dismiss();
                }
            });

            return dialog;
        }

        /**
         * Builds the dialog shown when scheduling is chosen without device admin, using the given
         * title and message. OK starts the admin request through requestDeviceAdmin, and the close
         * icon only dismisses. Inflation and building use appContext, so the activity's onCreate
         * must have run.
         */
        public AlertDialog createScheduleAlertDialog(String title, String message) {

            LayoutInflater inflater = (LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            int layout = R.layout.single_app_mode_item_layout;
            View dialogView = inflater.inflate(layout, null);

            Button btnOk = dialogView.findViewById(R.id.ok_btn);
            ImageView imgViewClose = dialogView.findViewById(R.id.imgCloseDialog);

            TextView sigleAppModeDesc = dialogView.findViewById(R.id.content_desc_id);
            TextView title2 = dialogView.findViewById(R.id.title_id);
            title2.setText(title);
            sigleAppModeDesc.setText(message);
            // Uses MyDialogStyle1, unlike the other custom dialogs here, which use MyDialogStyle.
            AlertDialog.Builder builder = new AlertDialog.Builder(appContext, R.style.MyDialogStyle1);
            builder.setView(dialogView);
            final AlertDialog dialog = builder.create();
            try {
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

            imgViewClose.setOnClickListener((v) -> {
                dismissDialog(dialog, v);
            });
            int colorCode = DeviceUtil.getIntSetting(appContext, "strPrimaryColor",
                    0);
            Log.i("color", "==" + colorCode);

            btnOk.setTextColor(colorCode == 0 ? Color.parseColor("#990D00") : colorCode);
            btnOk.setOnClickListener((v) -> {
                requestDeviceAdmin(dialog, v);
            });

            return dialog;
        }

        /**
         * Builds a dialog showing the underlined sales address in the primary color. OK and the
         * close icon just dismiss it. Tapping the address dismisses the dialog and opens a chooser
         * for an ACTION_SEND message/rfc822 intent addressed to it, with a toast if nothing can
         * handle it.
         */
        public AlertDialog createContactSalesDialog(final Activity context) {

            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            int layout = R.layout.dialog_contact_sales;
            View dialogView = layoutInflater.inflate(layout, (ViewGroup) context.findViewById(R.id.root));

            TextView txtEmail = dialogView.findViewById(R.id.txtEmailAddress);
            TextView btnOk = dialogView.findViewById(R.id.tvOk);
            ImageView imgViewClose = dialogView.findViewById(R.id.imgCloseDialog);

            txtEmail.setPaintFlags(txtEmail.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            txtEmail.setText("sales@company.example");
            // When no primary color is stored, the fallback is written back into colorCode so the
            // button gets the same color as the address.
            int colorCode = DeviceUtil.getIntSetting(context, "strPrimaryColor", 0);
            if (colorCode != 0) {
                txtEmail.setTextColor(colorCode);
            } else {
                txtEmail.setTextColor(Color.parseColor("#990D00"));
                colorCode = Color.parseColor("#990D00");
            }
            btnOk.setTextColor(colorCode);

            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyDialogStyle);
            builder.setView(dialogView);

            final AlertDialog dialog = builder.create();
            Window window = dialog.getWindow();
            if (window != null)
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            dialog.setCancelable(false);

            dialog.setCanceledOnTouchOutside(false);

            imgViewClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            txtEmail.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    emailIntent.setType("message/rfc822");
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"sales@company.example"});
                    try {
                        // createChooser always shows the picker, even when only one mail app is
                        // installed.
                        context.startActivity(Intent.createChooser(emailIntent,
                                "Send mail..."));
                    } catch (android.content.ActivityNotFoundException ex) {
                        Toast.makeText(context,
                                "There are no email clients installed.", Toast.LENGTH_LONG)
                                .show();
                    }
                }
            });

            return dialog;
        }

        /**
         * Wires each preference from user_settings and sets its initial state. findPreference
         * returns null for a key missing from the XML, and the listener call that follows would
         * then throw, so every key used here must exist in the resource. Entries are removed from
         * preferenceScreen rather than hidden, and the field keeps its reference after removal, so
         * the entry can be added back later.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.user_settings);
            // prefs is the activity-level static. It is first assigned here, so resetAndExit and
            // onPreferenceChange depend on this fragment having been created.
            prefs = getActivity().getSharedPreferences("app_setting", Context.MODE_PRIVATE);
            devicePolicyManager = (DevicePolicyManager) getActivity().getSystemService(Context.DEVICE_POLICY_SERVICE);
            adminComponent = new ComponentName(getActivity(), AdminReceiver.class);
            // The root screen is stored in the static preferenceScreen so that entries can be
            // added or removed from outside the fragment.
            preferenceScreen = (PreferenceScreen) this.findPreference(getString(R.string.pref_key_preference_screen));
            upgradeToProPreference = this.findPreference(getString(R.string.pref_key_upgrade_to_pro));
            upgradeToProPreference.setOnPreferenceClickListener(this);

            schedulingPreference = this.findPreference(getString(R.string.pref_key_scheduling));
            schedulingPreference.setOnPreferenceClickListener(this);

            deleteAccountPreference = this.findPreference(getString(R.string.pref_delete_account));
            deleteAccountPreference.setOnPreferenceClickListener(this);
            deleteAccountPreference.setEnabled(true);

            aboutCategory = (PreferenceCategory) findPreference(getString(R.string.pref_category_about));
            gobrowserPreference = findPreference(getString(R.string.pref_key_other_gobrowser));
            gobrowserPreference.setOnPreferenceClickListener(this);

            exitPreference = this.findPreference(getString(R.string.pref_key_exit));
            exitPreference.setOnPreferenceClickListener(this);

            uninstallPreference = this.findPreference(getString(R.string.pref_uninstall));
            uninstallPreference.setOnPreferenceClickListener(this);

            supportEmailPreference = this.findPreference(getString(R.string.pref_key_support_email));
            supportEmailPreference.setOnPreferenceClickListener(this);

            systemSettingsPreference = this.findPreference(getString(R.string.pref_key_open_systemsetting));
            systemSettingsPreference.setOnPreferenceClickListener(this);

            setupPermissionsPreference = this.findPreference(getString(R.string.pref_key_setup_gokiosk_permissions));
            setupPermissionsPreference.setOnPreferenceClickListener(this);

            unlockProductPreference = this.findPreference(getString(R.string.pref_key_unlock_product));
            deactivateLicensePreference = this.findPreference(getString(R.string.pref_key_deactivate_license));
            changePasswordPreference = this.findPreference(getString(R.string.pref_key_change_password));
            singleAppModePreference = this.findPreference(getString(R.string.pref_key_single_application_mode));
            manageWebsitesPreference = this.findPreference(getString(R.string.pref_key_manage_websites));
            peripheralPreference = this.findPreference(getString(R.string.pref_key_peripheral_setting));

            // A distributionType of 1 keeps the Rate us entry; any other value removes it from the
            // about category. Type 2 also selects the texts used below and enables deactivation.
            int distributionType = DeviceUtil.getDistributionType(getActivity());

            rateUsPreference = this.findPreference(getString(R.string.pref_key_rate_us));
            if (distributionType == 1) {
                rateUsPreference.setOnPreferenceClickListener(this);
            } else {
                aboutCategory.removePreference(rateUsPreference);
            }

            customizeLookFeelPreference = this.findPreference(getString(R.string.pref_key_customize_look_feel));
            customizeLookFeelPreference.setOnPreferenceClickListener(this);

            importExportPreference = this.findPreference(getString(R.string.pref_key_import_exportsetting));
            importExportPreference.setOnPreferenceClickListener(this);

            resetSettingsPreference = this.findPreference(getString(R.string.pref_key_reset_settings));
            resetSettingsPreference.setOnPreferenceClickListener(this);


            allowedAppsPreference = this.findPreference(getString(R.string.pref_allowed_allapplicaton));
            installedAppsPreference = this.findPreference(getString(R.string.pref_allapplicaton));
            knoxPreference = this.findPreference(getString(R.string.pref_key_samsung_knox_settings));
            allowedAppsPreference.setOnPreferenceClickListener(this);
            installedAppsPreference.setOnPreferenceClickListener(this);


            // A missing or blank manufacturer is treated like any non-Samsung device.
            if (manufacturer == null || manufacturer.trim().isEmpty()) {
                isSamsung = false;
                preferenceScreen.removePreference(knoxPreference);
            } else {
                if (manufacturer.equalsIgnoreCase("samsung")) {
                    isSamsung = true;
                } else {
                    isSamsung = false;
                    preferenceScreen.removePreference(knoxPreference);
                }
            }
            if (isSamsung) {
                knoxPreference.setEnabled(true);
                knoxPreference.setOnPreferenceClickListener(this);
                knoxPreference.setSummary(getString(R.string.pref_summary_samsung_knox_settings));
            }

            // Only the exact string "1" counts as upgraded here.
            boolean isUpgradeVersion = DeviceUtil.getSettingString(getActivity(), "upgrade_status", "0").equalsIgnoreCase("1");
            peripheralPreference = this.findPreference(getString(R.string.pref_key_peripheral_setting));
            peripheralPreference.setOnPreferenceClickListener(this);

            changePasswordPreference = this.findPreference(getString(R.string.pref_key_change_password));

            // Free branch: the pro entries are greyed out with the disabled layout, manage
            // shortcuts stays enabled, and the upgrade entry shows the purchase texts.
            // distributionType 2 selects pref_summary_upgrade_to_pro; any other value selects the
            // _play variant.
            if (!isUpgradeVersion) {

                singleAppModePreference = this.findPreference(getString(R.string.pref_key_single_application_mode));
                singleAppModePreference.setOnPreferenceClickListener(this);
                manageShortcutsPreference = this.findPreference(getString(R.string.pref_key_manage_shortcuts));
                manageShortcutsPreference.setOnPreferenceClickListener(this);
                manageWebsitesPreference = this.findPreference(getString(R.string.pref_key_manage_websites));

                manageWebsitesPreference.setOnPreferenceClickListener(this);
                manageWebsitesPreference.setEnabled(false);
                manageWebsitesPreference.setLayoutResource(R.layout.preference_raw_disable);
                manageWebsitesPreference.setSummary("(Pro feature) allow certain websites with advance settings");
                deactivateLicensePreference = this.findPreference(getString(R.string.pref_key_deactivate_license));
                deactivateLicensePreference.setOnPreferenceClickListener(this);
                deactivateLicensePreference.setEnabled(false);
                deactivateLicensePreference.setLayoutResource(R.layout.preference_raw_disable);

                singleAppModePreference.setEnabled(false);
                singleAppModePreference.setLayoutResource(R.layout.preference_raw_disable);
                manageShortcutsPreference.setEnabled(true);

                peripheralPreference.setEnabled(false);
                peripheralPreference.setLayoutResource(R.layout.preference_raw_disable);
                changePasswordPreference.setEnabled(false);
                changePasswordPreference.setLayoutResource(R.layout.preference_raw_disable);

                upgradeToProPreference.setTitle(getString(R.string.pref_upgraded_to_pro1));

                upgradeToProPreference.setSummary(getString(distributionType == 2 ?
                        R.string.pref_summary_upgrade_to_pro : R.string.pref_summary_upgrade_to_pro_play));

            } else {

                // Pro branch: the restricted entries get the normal layout and listeners, and
                // manage websites appears only when admin_panel_access is 1. onResume repeats this
                // block, so a change to either copy needs the same change in the other.
                changePasswordPreference.setOnPreferenceClickListener(this);

                singleAppModePreference = this.findPreference(getString(R.string.pref_key_single_application_mode));
                singleAppModePreference.setOnPreferenceClickListener(this);
                singleAppModePreference.setEnabled(true);
                singleAppModePreference.setLayoutResource(R.layout.preference_raw);


                manageShortcutsPreference = this.findPreference(getString(R.string.pref_key_manage_shortcuts));

                manageShortcutsPreference.setOnPreferenceClickListener(this);
                manageShortcutsPreference.setEnabled(true);
                int access = DeviceUtil.getIntSetting(getActivity(), "admin_panel_access", 0);
                if (access == 1) {
                    // addPreference works even after an earlier removal, because the field still
                    // holds the object found earlier in onCreate. The entry is then looked up
                    // again by key.
                    preferenceScreen.addPreference(manageWebsitesPreference);
                    manageWebsitesPreference = findPreference(getString(R.string.pref_key_manage_websites));
                    manageWebsitesPreference.setOnPreferenceClickListener(this);
                    manageWebsitesPreference.setSummary("Allow certain websites with advance settings");
                    manageWebsitesPreference.setEnabled(true);
                    manageWebsitesPreference.setLayoutResource(R.layout.preference_raw);
                } else {
                    preferenceScreen.removePreference(manageWebsitesPreference);
                }

                // With distributionType 2, deactivation is enabled; any other type keeps it
                // disabled, with a summary saying it is for website customers only.
                if (distributionType == 2) {
                    String activationCode = DeviceUtil.getSettingString(getActivity(),
                            "activation_code", "");
                    upgradeToProPreference.setTitle(getString(R.string.pref_upgraded_to_pro));
                    upgradeToProPreference.setSummary("License activated with: " + activationCode);
                    deactivateLicensePreference = findPreference
                            (getString(R.string.pref_key_deactivate_license));
                    deactivateLicensePreference.setOnPreferenceClickListener(this);
                    deactivateLicensePreference.setEnabled(true);
                    deactivateLicensePreference.setLayoutResource(R.layout.preference_raw_disable);
                    deactivateLicensePreference.setSummary("Press to deactivate device license");
                } else {
                    String activationCode = DeviceUtil.getSettingString(getActivity(),
                            "activation_code", "");
                    upgradeToProPreference.setTitle(getString(R.string.pref_upgraded_to_pro));
                    upgradeToProPreference.setSummary("License activated with: " + activationCode);
                    deactivateLicensePreference = findPreference(getString(R.string.pref_key_deactivate_license));
                    deactivateLicensePreference.setEnabled(false);
                    deactivateLicensePreference.setLayoutResource(R.layout.preference_raw_disable);
                    deactivateLicensePreference.setSummary("Available only for website customer");
                }

                String peripheralSummary = getString(R.string.pref_summary_peripheral_settings);
                // Strips the "(Pro feature) " prefix, trailing space included, from the shared
                // summary string.
                peripheralPreference.setSummary(peripheralSummary.replace("(Pro feature) ", ""));
                changePasswordPreference.setSummary("Change password required to enter into admin menu");

                peripheralPreference.setEnabled(true);
                peripheralPreference.setLayoutResource(R.layout.preference_raw);
                changePasswordPreference.setEnabled(true);
                changePasswordPreference.setLayoutResource(R.layout.preference_raw);
            }
            companyNamePreference = this.findPreference(getString(R.string.pref_key_comp_name));
            companyNamePreference.setOnPreferenceClickListener(this);
            // The summary reads "App Version : <versionName>, <versionCode>", for example App
            // Version : 2.3, 45. If the lookup fails, the summary from the XML is kept.
            try {
                PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                String versionName = pInfo.versionName;
                int versionCode = pInfo.versionCode;
                String version = "App Version : " + versionName + ", " + versionCode;
                companyNamePreference.setSummary(version);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            listOrientationName = getResources().getStringArray(
                    R.array.listOrientationName);
            Integer.parseInt(prefs.getString(getString(R.string.pref_key_orientation), "0"));
        }

        @Override
        public void onPause() {
            super.onPause();

        }

        /**
         * Persists only the device-admin switch, writing it to prefs with apply and confirming
         * with a toast. An orientation change is only logged. Every change is accepted by
         * returning true.
         */
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            Log.i("UserSettings",
                    "onPreferenceChange");
            SharedPreferences.Editor editor = prefs.edit();

            if (newValue instanceof Boolean) {
                if (preference.getKey().equals(getString(R.string.pref_key_deviceadmin))) {
                    Boolean deviceAdmin = (Boolean) newValue;
                    editor.putBoolean(getString(R.string.pref_key_deviceadmin), deviceAdmin);
                    editor.apply();

                    Toast.makeText(getActivity(), "Device admin clicked [" + deviceAdmin + "]", Toast.LENGTH_SHORT).show();
                    return true;
                }
            }
            if (preference.getKey().equals(getString(R.string.pref_key_orientation))) {
                Log.i("UserSettings", "new value[" + newValue + "]");
            }
            return true;
        }

        /**
         * Dispatches on the preference key through a series of independent if blocks; the keys
         * differ, so only one branch acts. Most entries that open another screen check and clear
         * clickEnabled first. Every path returns true, marking the click as handled, except
         * scheduling without device admin, which returns false after showing its dialog.
         */
        @Override
        public boolean onPreferenceClick(Preference preference) {
            int distributionType = DeviceUtil.getDistributionType(getActivity());

            if (preference.getKey().equals(getString(R.string.pref_key_exit))) {

                showExitDialog(getActivity());
            }

            // The deletion dialog is only created while the fragment is attached to an activity.
            if (preference.getKey().equals(getString(R.string.pref_delete_account))) {
                if (getActivity() != null) {
                    DeviceUtil.getSettingString(getActivity(), "activation_code", "");
                    Dialog accountDeleteDialog = createDeleteAccountDialog(getActivity());
                    accountDeleteDialog.setCanceledOnTouchOutside(false);
                    accountDeleteDialog.show();

                }
            }

            // Uninstall builds its own confirmation. OK with a network connection deactivates the
            // license with isHome true, reloads this fragment after 500 ms and removes the app's
            // device admin, which Android requires before the package can be uninstalled. The
            // request is asynchronous, so the admin is removed before the reply arrives. A parsed
            // reply or a network error then opens HomeActivity and the uninstall prompt.
            if (preference.getKey().equals(getString(R.string.pref_uninstall))) {
                try {
                    layoutInflater = (LayoutInflater)
                            appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    int layout = R.layout.uninstall_layout_raw;
                    View dialogView = layoutInflater.inflate(layout, (ViewGroup) ((Activity) appContext).findViewById(R.id.root));

                    TextView btnOk = dialogView.findViewById(R.id.tvOk);
                    ImageView imgViewClose = dialogView.findViewById(R.id.imgCloseDialog);

                    AlertDialog.Builder builder = new AlertDialog.Builder(appContext, R.style.MyDialogStyle);
                    builder.setView(dialogView);
                    final AlertDialog dialog = builder.create();
                    dialog.show();
                    int colorCode = DeviceUtil.getIntSetting(appContext, "strPrimaryColor",
                            0);
                    btnOk.setTextColor(colorCode == 0 ? Color.parseColor("#990D00") : colorCode);

                    imgViewClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();

                        }
                    });
                    btnOk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (DeviceUtil.isNetworkConnected(appContext)) {
                                UserSettingsActivity activity = new UserSettingsActivity();
                                activity.new LicenseDeactivator(peripheralPreference, changePasswordPreference,
                                        singleAppModePreference, manageShortcutsPreference, deactivateLicensePreference, manageWebsitesPreference,
                                        upgradeToProPreference).deactivate(true);
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        // A fresh fragment replaces this one, and its onCreate
                                        // rebuilds every entry from the current settings.
                                        getFragmentManager().beginTransaction().replace(android.R.id.content, new
                                                UserSettingsFragment()).commit();
                                    }

                                }, 500L);
                                DevicePolicyManager devicePolicyManager = (DevicePolicyManager) getActivity().getSystemService(Context.DEVICE_POLICY_SERVICE);
                                ComponentName adminComponent = new ComponentName(getActivity(), AdminReceiver.class);
                                // removeActiveAdmin is called only when this app's admin is
                                // actually active; a null policy manager counts as inactive.
                                boolean adminActive = devicePolicyManager != null ? devicePolicyManager.isAdminActive(adminComponent) : false;
                                if (adminActive) {
                                    devicePolicyManager.removeActiveAdmin(new ComponentName(getActivity(), AdminReceiver.class));
                                }

                            } else {
                                // Without a network connection, nothing is deactivated or removed;
                                // only the error dialog shows before the confirmation closes.
                                UserSettingsActivity.showErrorDialog(UserSettingsFragment.this.getString(R.string.message_of_activation_fail_from_server_dialog), appContext);
                            }
                            dialog.dismiss();
                        }
                    });
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            // The support mail carries the launcher package list built by buildPackageList, with
            // no packages ignored.
            if (preference.getKey().equals(getString(R.string.pref_key_support_email))) {
                String packageList = buildPackageList(null);
                String subject = "Support for GoKiosk App";
                DeviceUtil.exportCsvAndEmail(getActivity(), packageList, subject);
            }
            if (preference.getKey().equals(getString(R.string.pref_key_open_systemsetting))) {
                if (clickEnabled) {
                    clickEnabled = false;
                    openSystemSettings();
                }
            }
            if (preference.getKey().equals(getString(R.string.pref_key_setup_gokiosk_permissions))) {
                if (clickEnabled) {
                    clickEnabled = false;
                    // check run time permissions and setup permissions
                    Intent intent = new Intent(getActivity(), GoKioskPermissionSetting.class);
                    getActivity().startActivity(intent);
                }
            }

            if (preference.getKey().equals(getString(R.string.pref_allowed_allapplicaton))) {
                if (clickEnabled) {
                    clickEnabled = false;
                    Intent intent = new Intent(getActivity(), AllowedApplicationListActivity.class);
                    getActivity().startActivity(intent);
                }
            }
            if (preference.getKey().equals(getString(R.string.pref_allapplicaton))) {
                if (clickEnabled) {
                    clickEnabled = false;
                    Intent intent = new Intent(getActivity(), InstalledApplicationListActivity.class);
                    getActivity().startActivity(intent);
                }
            }
            // The Knox entry shows an information dialog only; both buttons just close it. It
            // requires currentActivity to be set.
            if (preference.getKey().equals(getString(R.string.pref_key_samsung_knox_settings)) && currentActivity != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
                builder.setMessage(R.string.message_knox)
                        .setTitle("Samsung KNOX features")
                        .setCancelable(false)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                dialog.dismiss();

                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }

            if (preference.getKey().equals(getString(R.string.pref_key_scheduling))) {

                // Without device admin, scheduling first asks for it through
                // createScheduleAlertDialog and returns false. With admin it opens
                // ScheduledSetting.
                if (!devicePolicyManager.isAdminActive(adminComponent)) {
                    String title = getActivity().getString(R.string.schedule_alert_title);
                    String message = getActivity().getString(R.string.schedule_alert_deatil);

                    Dialog scheduleDialog = createScheduleAlertDialog(title, message);
                    scheduleDialog.setCanceledOnTouchOutside(false);
                    scheduleDialog.show();
                    return false;
                } else {
                    if (clickEnabled) {
                        clickEnabled = false;
                        Intent intent = new Intent(getActivity(), ScheduledSetting.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivity().startActivity(intent);

                    }
                }
            }
            if (preference.getKey().equals(getString(R.string.pref_key_manage_shortcuts))) {
                if (clickEnabled) {
                    clickEnabled = false;
                    Intent intent = new Intent(getActivity(), ManageShortcutsActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivity().startActivity(intent);

                }
            }
            if (preference.getKey().equals(getString(R.string.pref_key_import_exportsetting))) {
                if (clickEnabled) {
                    clickEnabled = false;
                    Intent intent = new Intent(getActivity(), ImportExportSettings.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivity().startActivity(intent);

                }

            }
            if (preference.getKey().equals(getString(R.string.pref_key_comp_name))) {
                if (clickEnabled) {
                    clickEnabled = false;
                    Intent intent = new Intent(getActivity(), AppInfoActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivity().startActivity(intent);

                }

            }
            if (preference.getKey().equals(getString(R.string.pref_key_manage_websites))) {
                if (clickEnabled) {
                    clickEnabled = false;
                    Intent intent = new Intent(getActivity(), BrowserSettingActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivity().startActivity(intent);
                }

            }
            // This key is a literal rather than a resource string. It starts the runtime
            // permission request on the host activity, which must be a UserSettingsActivity for
            // the cast to succeed.
            if (preference.getKey().equals("pref_key_cloudconfig")) {
                // check request permission
                ((UserSettingsActivity) getActivity()).checkPermissions();
            }
            if (preference.getKey().equals(getString(R.string.pref_key_customize_look_feel))) {
                if (clickEnabled) {
                    clickEnabled = false;
                    Intent intent = new Intent(getActivity(), CustomizeLookFeelActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivity().startActivity(intent);
                    // Customize look and feel also finishes the settings activity, unlike the
                    // other navigation entries.
                    getActivity().finish();
                }

            }
            // Chooses a screen by license state. With no activation code it opens
            // UpgradToProUserDetails. Otherwise the stored subscription value decides, ignoring
            // case: yesValue opens ManageSubscriptionActivity and "NO" opens ActivateAppActivity.
            // The setting's default is the key name itself, and an unset or different value opens
            // nothing.
            if (preference.getKey().equals(getString(R.string.pref_key_upgrade_to_pro))) {

                if (clickEnabled) {
                    clickEnabled = false;
                    Intent intent = null;
                    String planType = DeviceUtil.subscriptionKey;
                    String subscription = DeviceUtil.getSettingString(getActivity(), planType, planType);
                    if (DeviceUtil.getSettingString(getActivity(), "activation_code", "").equals("")) {
                        intent = new Intent(getActivity(), UpgradToProUserDetails.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivity().startActivity(intent);

                    } else if (subscription.equalsIgnoreCase(DeviceUtil.yesValue)) {
                        intent = new Intent(getActivity(), ManageSubscriptionActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivity().startActivity(intent);

                    } else if (subscription.equalsIgnoreCase("NO")) {
                        intent = new Intent(getActivity(), ActivateAppActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivity().startActivity(intent);

                    }
                }
            }


            if (preference.getKey().equals(getString(R.string.pref_key_deactivate_license))) {
                Dialog proActionsDialog = createDeactivateDialog(getActivity());
                proActionsDialog.setCanceledOnTouchOutside(false);
                proActionsDialog.show();
            }

            // distributionType 1 always shows contact sales. Type 2 shows the reset dialog when
            // upgrade_status is "1" and contact sales otherwise. Any other type does nothing.
            if (preference.getKey().equals(getString(R.string.pref_key_reset_settings))) {
                if (distributionType == 1) {
                    createContactSalesDialog(currentActivity).show();

                } else if (distributionType == 2) {
                    String isUpgraded = DeviceUtil.getSettingString(getActivity(), "upgrade_status", "0");
                    if (isUpgraded.equalsIgnoreCase("1")) {
                        new UserSettingsActivity().showResetDialog(appContext);
                    } else {
                        createContactSalesDialog(currentActivity).show();
                    }

                }

            }
            if (preference.getKey().equals(getString(R.string.pref_key_peripheral_setting))) {
                if (clickEnabled) {
                    clickEnabled = false;
                    Intent intent = new Intent(getActivity(), AllowedSettingsActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivity().startActivity(intent);

                }
            }
            if (preference.getKey().equals(getString(R.string.pref_key_change_password))) {
                // Change password opens its screen directly, without the clickEnabled debounce.
                startActivity(new Intent(getActivity(), Change_Password.class));

            }

            if (preference.getKey().equals(getString(R.string.pref_key_single_application_mode))) {
                if (clickEnabled) {
                    clickEnabled = false;
                    Intent intent = new Intent(getActivity(), SingleAppModeActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivity().startActivity(intent);
                }

            }

            // Tries the store app through the market: scheme first, then the web listing, and
            // shows a toast only when neither can be opened.
            if (preference.getKey().equals(getString(R.string.pref_key_rate_us))) {

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + "net.pelvoza.enterprisedevicekiosklockdown"));

                if (!startIntentSafely(intent)) {
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + "net.pelvoza.enterprisedevicekiosklockdown"));
                    if (!startIntentSafely(intent)) {
                        Toast.makeText(getActivity(), "Could not open Android market, please install the market app.",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
            // Same two-step fallback, this time for another package's store listing.
            if (preference.getKey().equals(getString(R.string.pref_key_other_gobrowser))) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + "net.intricare.gobrowserkiosklockdown"));

                if (!startIntentSafely(intent)) {
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + "net.intricare.gobrowserkiosklockdown"));
                    if (!startIntentSafely(intent)) {
                        Toast.makeText(getActivity(), "Could not open Android market, please install the market app.",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }


            return true;
        }

        /**
         * Opens the system Settings screen with request code 0. onActivityResult has no case for
         * 0, so the result is ignored; clickEnabled comes back in onResume.
         */
        void openSystemSettings() {
            startActivityForResult(new Intent(Settings.ACTION_SETTINGS)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), 0);
        }

        /**
         * Lists the package of every launcher activity, sorted by display label, one per line,
         * each followed by a comma. For example, com.a and com.b give "com.a,\ncom.b,\n". A
         * package with several launcher activities appears once per activity, and an empty query
         * gives an empty string.
         */
        public String buildPackageList(String[] packageIgnoreList) {
            final PackageManager pm = getActivity().getPackageManager();
            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            List<ResolveInfo> packages = pm.queryIntentActivities(mainIntent, 0);
            Collections.sort(packages,
                    new ResolveInfo.DisplayNameComparator(pm));

            List<String> listPackages = new ArrayList<String>();
            for (ResolveInfo ri : packages) {
                listPackages.add(ri.activityInfo.packageName);
            }
            String[] arrPackages = listPackages.toArray(new String[listPackages
                    .size()]);
            String packageList = "";
            for (String pkg : arrPackages) {
                packageList = packageList + pkg + "," + "\n";
            }

            return packageList;
        }

        /**
         * Code 102 is the device-admin request from requestDeviceAdmin: if admin is now active,
         * scheduling opens; otherwise nothing happens. Code 201 opens BrowserSettingActivity
         * whatever the result code.
         */
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            Intent intent;
            switch (requestCode) {
                case 102: {
                    if (!devicePolicyManager.isAdminActive(adminComponent)) {
                        return;
                    }
                    intent = new Intent(getActivity(), ScheduledSetting.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivity().startActivity(intent);
                }
                break;
                case 201: {
                    intent = new Intent(getActivity(), BrowserSettingActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivity().startActivity(intent);
                }
                break;
            }
        }

        /**
         * Re-enables navigation clicks and refreshes the entries that depend on license state,
         * which may have changed on the screens opened from here. Unlock product stays on the
         * screen only while no activation code is stored. With upgrade_status "1", the pro block
         * from onCreate runs again; otherwise only manage websites is removed.
         */
        @Override
        public void onResume() {
            super.onResume();
            this.clickEnabled = true;

            unlockProductPreference = findPreference(getString(R.string.pref_key_unlock_product));
            String activationCode = DeviceUtil.getSettingString(appContext,
                    "activation_code", "");
            if (activationCode == null || activationCode.trim().isEmpty()) {
                // Both the screen and the entry are null-checked before the add or remove.
                if (preferenceScreen != null && unlockProductPreference != null) {
                    preferenceScreen.addPreference(unlockProductPreference);
                }
            } else {
                if (preferenceScreen != null && unlockProductPreference != null) {
                    preferenceScreen.removePreference(unlockProductPreference);
                }
            }

            boolean isUpgraded = DeviceUtil.getSettingString(getActivity(), "upgrade_status", "0").equalsIgnoreCase("1");
            if (isUpgraded) {

                int distributionType = DeviceUtil.getDistributionType(getActivity());
                upgradeToProPreference = this.findPreference(getString(R.string.pref_key_upgrade_to_pro));
                peripheralPreference = this.findPreference(getString(R.string.pref_key_peripheral_setting));
                peripheralPreference.setOnPreferenceClickListener(this);

                changePasswordPreference = this.findPreference(getString(R.string.pref_key_change_password));
                changePasswordPreference.setOnPreferenceClickListener(this);

                singleAppModePreference = this.findPreference(getString(R.string.pref_key_single_application_mode));
                singleAppModePreference.setOnPreferenceClickListener(this);
                singleAppModePreference.setEnabled(true);
                singleAppModePreference.setLayoutResource(R.layout.preference_raw);

                manageShortcutsPreference = this.findPreference(getString(R.string.pref_key_manage_shortcuts));

                manageShortcutsPreference.setOnPreferenceClickListener(this);
                manageShortcutsPreference.setEnabled(true);
                int access = DeviceUtil.getIntSetting(getActivity(), "admin_panel_access", 0);
                if (access == 1) {
                    preferenceScreen.addPreference(manageWebsitesPreference);
                    manageWebsitesPreference = findPreference(getString(R.string.pref_key_manage_websites));
                    manageWebsitesPreference.setOnPreferenceClickListener(this);
                    manageWebsitesPreference.setSummary("Allow certain websites with advance settings");
                    manageWebsitesPreference.setEnabled(true);
                    manageWebsitesPreference.setLayoutResource(R.layout.preference_raw);
                } else {
                    preferenceScreen.removePreference(manageWebsitesPreference);
                }
                if (distributionType == 2) {
                    String licenseCode = DeviceUtil.getSettingString(getActivity(),
                            "activation_code", "");
                    upgradeToProPreference.setTitle(getString(R.string.pref_upgraded_to_pro));
                    upgradeToProPreference.setSummary("License activated with: " + licenseCode);
                    deactivateLicensePreference = findPreference
                            (getString(R.string.pref_key_deactivate_license));
                    deactivateLicensePreference.setOnPreferenceClickListener(this);
                    deactivateLicensePreference.setEnabled(true);
                    deactivateLicensePreference.setLayoutResource(R.layout.preference_raw_disable);
                    deactivateLicensePreference.setSummary("Press to deactivate device license");
                } else {
                    String licenseCode = DeviceUtil.getSettingString(getActivity(),
                            "activation_code", "");
                    upgradeToProPreference.setTitle(getString(R.string.pref_upgraded_to_pro));
                    upgradeToProPreference.setSummary("License activated with: " + licenseCode);
                    deactivateLicensePreference = findPreference(getString(R.string.pref_key_deactivate_license));
                    deactivateLicensePreference.setEnabled(false);
                    deactivateLicensePreference.setLayoutResource(R.layout.preference_raw_disable);
                    deactivateLicensePreference.setSummary("Available only for website customer");
                }

                String peripheralSummary = getString(R.string.pref_summary_peripheral_settings);
                peripheralPreference.setSummary(peripheralSummary.replace("(Pro feature) ", ""));
                changePasswordPreference.setSummary("Change password required to enter into admin menu");

                peripheralPreference.setEnabled(true);
                peripheralPreference.setLayoutResource(R.layout.preference_raw);
                changePasswordPreference.setEnabled(true);
                changePasswordPreference.setLayoutResource(R.layout.preference_raw);
            } else {

                // The free state removes manage websites on every resume, even though onCreate
                // left it on the screen greyed out.
                preferenceScreen.removePreference(manageWebsitesPreference);
            }

        }

    }

    /**
     * Carries the preference entries a deactivation should update and forwards them to the
     * enclosing object's deactivateDevice. isHome decides whether home navigation and the
     * uninstall prompt follow the server reply.
     */
    private class LicenseDeactivator {
        Preference peripheral;
        Preference changePassword;
        Preference singleAppMode;
        Preference manageShortcuts;
        Preference deactivateLicense;
        Preference manageWebsites;
        Preference upgradeToPro;

        private LicenseDeactivator(Preference peripheral, Preference changePassword,
                                   Preference singleAppMode, Preference manageShortcuts,
                                   Preference deactivateLicense, Preference manageWebsites, Preference upgradeToPro) {
            this.peripheral = peripheral;
            this.changePassword = changePassword;
            this.singleAppMode = singleAppMode;
            this.manageShortcuts = manageShortcuts;
            this.deactivateLicense = deactivateLicense;
            this.manageWebsites = manageWebsites;
            this.upgradeToPro = upgradeToPro;

        }

        public void deactivate(boolean isHome) {
            UserSettingsActivity.this.deactivateDevice(peripheral, changePassword, singleAppMode,
                    manageShortcuts, deactivateLicense, manageWebsites,
                    upgradeToPro, isHome);
        }

    }

    /**
     * Posts the license code and device identifiers to the deactivation endpoint behind a progress
     * dialog. Status 1 removes the device's Firebase node for subscribed devices, resets license,
     * lock and layout settings, greys out the given entries and empties the kiosk tables. When
     * isHome is true, statuses 1, 0, any other status and a network error all go on to home and
     * the uninstall prompt. A null parse result shows the error dialog; a parse exception is only
     * logged; neither continues.
     */
    private void deactivateDevice(Preference peripheral, Preference changePassword,
                                  Preference singleAppMode, Preference manageShortcuts,
                                  Preference deactivateLicense, Preference manageWebsites, Preference upgradeToPro, final boolean isHome) {
        final String activationCode = DeviceUtil.getSettingString(appContext,
                "activation_code", "");
        DeviceUtil.getDeviceDetails(appContext);


        String url = "https://service.example/deactive_device.php";

        Request<String> stringRequest = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // The dismiss is guarded, as in deleteAccount, because the owning window may
                // already be gone.
                if (progressDialog.isShowing()) {
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                try {
                    Gson gson = new Gson();
                    ResponseBean infoBean = new ResponseBean();
                    infoBean = gson.fromJson(response, ResponseBean.class);

                    // Gson yields null for an empty body, and the outer else treats that as a
                    // server failure without navigating.
                    if (infoBean != null) {
                        Log.i("UserSettings", infoBean.getStatus() + "Status");

                        if (infoBean.getStatus() == 1) {
                            final String activationCode = DeviceUtil.getSettingString(appContext,
                                    "activation_code", "");
                            String deviceAndroidId = DeviceUtil.getDeviceToken(appContext);
                            if (deviceAndroidId != null && !deviceAndroidId.trim().isEmpty()) {
                                // is_subscribe is read as an int and turned into a string, so only
                                // the value 1 matches "1". The node at activationCode/deviceToken
                                // is then removed and Firebase goes offline.
                                String isUpgraded = DeviceUtil.getIntSetting(appContext, "is_subscribe", 0) + "";
                                if (isUpgraded.equalsIgnoreCase("1")) {
                                    FirebaseDatabase samsungDb = FirebaseDatabase.getInstance();
                                    DatabaseReference reference = samsungDb.getReference(activationCode).child(deviceAndroidId);
                                    reference.removeValue();
                                    samsungDb.goOffline();
                                    ActivitySamsungKnoxSettings.SamsungKnoxSettingsFragment.removeKnoxListeners();
                                }
                            }
                            Log.i("UserSettings", "Successfully inserted");
                            // License fields are cleared first. PrefsStore's lock flags are then
                            // set to unlocked, visible or empty values.
                            DeviceUtil.putIntSetting(appContext, "activation_status", 0);
                            DeviceUtil.putStringSetting(appContext, "upgrade_status", "0");
                            DeviceUtil.putStringSetting(appContext, "activation_code", "");
                            DeviceUtil.putStringSetting(appContext, "activation_expire_date", "");
                            DeviceUtil.putIntSetting(appContext,
                                    "activation_trail_status", 0);
                            DeviceUtil.putBooleanSetting(appContext, "single_app_mode", false);
                            DeviceUtil.putBooleanSetting(appContext, "screen_timeout", false);
                            DeviceUtil.putBooleanSetting(appContext, "enable_full_screen", false);
                            DeviceUtil.putStringSetting(appContext, "home_screen_orientation", "System Default Orientation");
                            DeviceUtil.putIntSetting(appContext, "is_subscribe", 0);
                            DeviceUtil.putIntSetting(appContext, "subscribe_for_web", 0);
                            PrefsStore.getInstance(appContext).setStatusBarVisible(true);
                            PrefsStore.getInstance(appContext).setAppLaunchFirstTime(true);
                            PrefsStore.getInstance(appContext).setNavigationVisible(true);
                            PrefsStore.getInstance(appContext).setWifiLocked(false);
                            PrefsStore.getInstance(appContext).setBluetoothLocked(false);
                            PrefsStore.getInstance(appContext).setBlockedKeyMask(0);
                            PrefsStore.getInstance(appContext).setCameraBlocked(false);
                            PrefsStore.getInstance(appContext).setMobileDataLocked(false);
                            PrefsStore.getInstance(appContext).setVolumeLocked(false);
                            PrefsStore.getInstance(appContext).setWallpaperPath("");
                            PrefsStore.getInstance(appContext).setHomeUrl("");
                            PrefsStore.getInstance(appContext).setDeviceLabel("");

                            Spanned span = Html.fromHtml(infoBean.getMsg());
                            Toast.makeText(appContext,
                                    span, Toast.LENGTH_LONG).show();

                            // Each entry passed in is null-checked, since callers may hand in
                            // entries that were never found.
                            if (upgradeToPro != null) {
                                upgradeToPro.setTitle("Activate Pro Version");
                                upgradeToPro.setSummary("Enter activation code to upgrade to pro version");
                            }

                            if (peripheral != null) {
                                peripheral.setSummary("(Pro feature) wifi, bluetooth and mobile data");
                                peripheral.setEnabled(false);
                            }
                            if (changePassword != null) {
                                changePassword.setEnabled(false);
                                changePassword.setSummary("(Pro feature) change password required to enter into admin menu");
                            }
                            if (singleAppMode != null)
                                singleAppMode.setEnabled(false);
                            if (manageShortcuts != null)
                                manageShortcuts.setEnabled(false);
                            if (deactivateLicense != null) {
                                deactivateLicense.setSummary("Product not licensed");
                                deactivateLicense.setEnabled(false);
                            }
                            // The entry is removed from the static screen of the most recently
                            // created fragment.
                            if (manageWebsites != null) {
                                UserSettingsFragment.preferenceScreen.removePreference(
                                        manageWebsites);
                            }

                            // Same table wipe as the reset dialog: apps, websites, link settings,
                            // enterprise apps and admin messages are deleted, and the admin
                            // password becomes 0000.
                            if (database != null) {
                                if (!database.isOpen()) {
                                    database.open();
                                }
                                database.deleteAllApps();
                                database.updateLoginPassword("0000");
                                database.deleteWebsiteNames();
                                database.deleteWebsiteLinkSettings();
                                database.deleteEnterpriseApps();
                                database.deleteAdminMessages();
                            }


                            String[] keys = {"Wifi Setting", "Bluetooth Setting", "Mobile Data Setting"};
                            DeviceUtil.putBooleanSetting(appContext, keys[0], false);
                            DeviceUtil.putBooleanSetting(appContext, keys[1], false);
                            DeviceUtil.putBooleanSetting(appContext, keys[2], false);

                            DeviceUtil.putStringSetting(appContext, "select_setting", "");
                            DeviceUtil.putStringSetting(appContext, "image_path", "");
                            DeviceUtil.putStringSetting(appContext, "fill_type", "");
                            DeviceUtil.putStringSetting(appContext, "text_color", "Black");
                            DeviceUtil.putBooleanSetting(appContext, "enable_brandng", true);
                            DeviceUtil.putStringSetting(appContext, "gokiosk_admin", "GoKiosk");
                            DeviceUtil.putStringSetting(appContext, "color_code", "#990D00");
                            DeviceUtil.putIntSetting(appContext, "blocked_status", 5);
                            DeviceUtil.putIntSetting(appContext, "setting_drawer", 0);
                            DeviceUtil.putStringSetting(appContext, "text_size_sp", "");
                            DeviceUtil.putStringSetting(appContext, "text_size", "Same as Icon Size");
                            DeviceUtil.putStringSetting(appContext, "icon_size_dp", "");
                            DeviceUtil.putStringSetting(appContext, "icon_size", "Medium");
                            DeviceUtil.putStringSetting(appContext, "spacing_between_icon", "5");
                            DeviceUtil.putBooleanSetting(appContext, "single_url_mode", false);
                            DeviceUtil.putBooleanSetting(appContext, "idle_page_time_out", false);
                            DeviceUtil.putIntSetting(appContext, "timeout", 0);
                            DeviceUtil.putBooleanSetting(appContext, "full_screen_mode", false);
                            DeviceUtil.putBooleanSetting(appContext, "hide_toolbar", false);
                            DeviceUtil.putBooleanSetting(appContext, "show_toolbar_on_swipe_down", false);
                            DeviceUtil.putStringSetting(appContext, "orientation", "Portrait");
                            DeviceUtil.putBooleanSetting(appContext, "screensaver", false);
                            DeviceUtil.putIntSetting(appContext, "screensaver_timeout", 0);
                            DeviceUtil.putBooleanSetting(appContext, "homeicon", false);
                            DeviceUtil.putBooleanSetting(appContext, "show_restart_app", false);
                            DeviceUtil.putBooleanSetting(appContext, "clear_cookies", false);
                            DeviceUtil.putBooleanSetting(appContext, "clear_forms", false);
                            DeviceUtil.putBooleanSetting(appContext, "reload_on_network_connect", false);
                            DeviceUtil.putIntSetting(appContext, "delayed_load_on_startup", 0);
                            DeviceUtil.putBooleanSetting(appContext, "enable_blacklist", false);
                            DeviceUtil.putStringSetting(appContext, "black_list_urls", "");
                            DeviceUtil.putBooleanSetting(appContext, "schedule_wake_up", false);
                            DeviceUtil.putBooleanSetting(appContext, "schedule_sleep", false);
                            DeviceUtil.putBooleanSetting(appContext, "schedule_app_restart", false);
                            DeviceUtil.putBooleanSetting(appContext, "schedule_always_wakeup", false);
                            DeviceUtil.putBooleanSetting(appContext, "schedule_power_disconnect", false);
                            DeviceUtil.putBooleanSetting(appContext, "schedule_power_connect", false);
                            DeviceUtil.putBooleanSetting(appContext, "schedule_reboot", false);
                            ScheduleManager scheduleManager = ScheduleManager.getInstance();
                            scheduleManager.stop();
                            clearLocalSettings();
                            // Without isHome the flow ends here, and the settings screen stays
                            // open with the updated entries.
                            if (!isHome)
                                return;
                            navigateToHomeAndUninstall();
                        } else if (infoBean.getStatus() == 0) {

                            // Status 0 shows the server message without resetting anything local;
                            // an uninstall request still proceeds.
                            Spanned span = Html.fromHtml(infoBean.getMsg());
                            Toast.makeText(appContext,
                                    span, Toast.LENGTH_LONG).show();
                            if (!isHome)
                                return;
                            navigateToHomeAndUninstall();
                        } else {
                            // Any other status shows the server message in the error dialog and,
                            // for uninstall, still navigates on.
                            Log.i("UserSettings", "Successfully Not inserted");
                            UserSettingsActivity
                                    .showErrorDialog(infoBean.getMsg(),
                                            appContext);
                            if (!isHome)
                                return;
                            navigateToHomeAndUninstall();
                        }
                    } else {
                        Log.e("UserSettings", "Server response null");
                        UserSettingsActivity
                                .showErrorDialog(appContext.getString(R.string.message_of_activation_fail_from_server_dialog),
                                        appContext);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the progress dialog is closed and, for uninstall, navigation
                // still happens, so the uninstall prompt can appear without the server ever being
                // reached.
                try {
                    progressDialog.dismiss();
                    if (!isHome)
                        return;
                    navigateToHomeAndUninstall();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("activated_code", activationCode);
                String imei = DeviceUtil.getImeiOrAndroidId(appContext);
                params.put("imei", imei);
                params.put("wifi_mac", DeviceUtil.getAndStoreAndroidIdFallback(appContext));
                params.put("product_type", "1");
                return params;
            }

        };

        // Created after the request object and before it is queued, so the listeners always have a
        // dialog to dismiss.
        progressDialog = new ProgressDialog(appContext);
        progressDialog.setMessage("Loading ...");
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
        progressDialog.show();


        // Add the request to the RequestQueue.
        RequestQueue queue = getRequestQueue(appContext);
        // No retries, so a single failure triggers the error listener and, for uninstall, the
        // navigation.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);

    }

    /**
     * Brings HomeActivity forward in a new task, then fires ACTION_DELETE for this app's own
     * package, which opens the system uninstall confirmation where the user can still decline.
     * Only the HomeActivity start checks appContext for null.
     */
    public void navigateToHomeAndUninstall() {
        if (appContext != null) {
            Intent startMain = new Intent(appContext, HomeActivity.class);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appContext.startActivity(startMain);
        }

        // Uninstall GoKiosk
        Intent unistall_Intent = new Intent(Intent.ACTION_DELETE);
        unistall_Intent.setData(Uri.parse("package:" + "net.pelvoza.enterprisedevicekiosklockdown"));
        appContext.startActivity(unistall_Intent);
    }

    /**
     * Collects every entry of requiredPermissions that is not yet granted. If any remain, it
     * requests them together with request code 3 and returns false; it returns true only when all
     * are already granted. For three missing permissions, one prompt covers all three, and
     * onRequestPermissionsResult asks again when the result arrays differ in length.
     */
    public boolean checkPermissions() {
        Log.i("UserSettings", "inside check permission");
        List<String> permissionsNeeded = new ArrayList<String>();
        for (String p : requiredPermissions) {
            int result = ContextCompat.checkSelfPermission(appContext, p);
            if (result != PackageManager.PERMISSION_GRANTED) {
                permissionsNeeded.add(p);
            }
        }
        if (!permissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, permissionsNeeded.toArray(new String[permissionsNeeded.size()]), 3);
            return false;
        }
        return true;
    }
}
