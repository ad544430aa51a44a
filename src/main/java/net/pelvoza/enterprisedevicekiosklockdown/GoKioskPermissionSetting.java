/*
 * Settings screen that walks the user through granting what a kiosk needs: usage access, drawing
 * over other apps, device administrator, turning off USB debugging and, for one distribution type,
 * turning off store auto-updates. The activity only styles its window and hosts
 * PermissionFragment. The fragment builds the checkbox list from XML, shows each permission's
 * current state, and on a click starts the matching system screen with a request code. When that
 * screen returns, onActivityResult uses the same code to re-read the permission and update its
 * checkbox, so the codes in onPreferenceClick and onActivityResult must stay paired.
 */
package net.pelvoza.enterprisedevicekiosklockdown;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.WindowManager;

import app.settings.DeviceUtil;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.ActionBar;

import net.pelvoza.enterprisedevicekiosklockdown.customview.ThemeManager;
import net.pelvoza.enterprisedevicekiosklockdown.receiver.AdminReceiver;

public class GoKioskPermissionSetting extends AppCompatActivity {
    /**
     * Static so the static nested fragment can reach it; it is set in onCreate before the fragment
     * is added, and the fragment checks it for null before the overlay and usage checks.
     */
    static Context activityContext;
    ActionBar actionBar;
    ThemeManager toolbarHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(DeviceUtil.themeResId);
        activityContext = this;

        // Actionbar theme setter
        actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);
        toolbarHelper = new ThemeManager(this);
        ThemeManager.styleWindow(getWindow(), actionBar);
        setTitle(R.string.activity_title_setup_gokiosk_permissions);

        // ScreenTimeOut
        if (!DeviceUtil.getBooleanSetting(getApplicationContext(), "screen_timeout", false))
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Uses replace rather than add, so a recreated activity swaps in a fresh fragment over
        // android.R.id.content instead of stacking a second one.
        getFragmentManager().beginTransaction().replace(android.R.id.content, new PermissionFragment()).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up behaves like Back; every other item is also reported as handled by the return of true
        // below.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;

        }
        return true;
    }

    /**
     * Hosts the checkboxes and owns all the permission checks. Each checkbox is checked and
     * disabled once its permission is granted, so it can no longer be clicked, and unchecked and
     * enabled otherwise. The USB debugging entry instead stays unchecked while debugging is on and
     * is removed from the screen once it is off.
     */
    public static class PermissionFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {

        CheckBoxPreference usageAccessPref, adminPref, usbDebugPref;
        CheckBoxPreference overlayPref;
        PreferenceScreen screen;
        DevicePolicyManager devicePolicy;
        ComponentName adminComponent;
        Preference autoUpdatePref;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // The request code matches the one given to startActivityForResult in
            // onPreferenceClick. The result code is ignored and the real permission state is read
            // again, because the user may have backed out without granting anything.
            switch (requestCode) {
                // Check Usage access permission is granted or not
                case 101:
                    if (DeviceUtil.hasUsageStatsData(activityContext)) {
                        usageAccessPref.setChecked(true);
                        usageAccessPref.setEnabled(false);
                    } else {
                        usageAccessPref.setChecked(false);
                        usageAccessPref.setEnabled(true);
                    }
                    break;
                // Check device administrator permission is granted or not
                case 102:
                    if (devicePolicy.isAdminActive(adminComponent)) {
                        adminPref.setEnabled(false);
                        adminPref.setChecked(true);
                    } else {
                        adminPref.setChecked(false);
                        adminPref.setEnabled(true);
                    }
                    break;
                case 106:
                    // ADB_ENABLED is read with a default of 0. A value of 1 means debugging is
                    // still on, so the entry stays, unchecked; any other value drops it from the
                    // screen.
                    if (android.provider.Settings.Secure.getInt(getActivity().getContentResolver(), Settings.Global.ADB_ENABLED, 0) == 1) {
                        usbDebugPref.setChecked(false);
                    } else
                        screen.removePreference(usbDebugPref);
                    break;
                case 105:
                    // The overlay check needs the activity context, so without it the checkbox is
                    // left as it was.
                    if (activityContext == null)
                        return;
                    if (HomeActivity.canDrawOverlays(activityContext)) {
                        overlayPref.setEnabled(false);
                        overlayPref.setChecked(true);
                    } else {
                        overlayPref.setChecked(false);
                        overlayPref.setEnabled(true);
                    }
                    break;


            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // All the findPreference lookups below rely on the XML defining every key; a key it
            // lacks yields null and the following listener call would throw.
            addPreferencesFromResource(R.xml.setup_gokiosk_permissions);
            screen = (PreferenceScreen) findPreference(getString(R.string.pref_key_main_PreferenceScreen));
            // Check usage access service
            usageAccessPref = (CheckBoxPreference) findPreference(getString(R.string.pref_key_usage_access));
            usageAccessPref.setOnPreferenceClickListener(this);
            // Check overlay permission
            overlayPref = (CheckBoxPreference) findPreference(getString(R.string.pref_key_permit_drawing_over_other_apps));
            overlayPref.setOnPreferenceClickListener(this);
            // Check device administrator permission
            adminPref = (CheckBoxPreference) findPreference(getString(R.string.pref_active_device_admin));
            adminPref.setOnPreferenceClickListener(this);
            // Check USB Debugging is disable or not
            usbDebugPref = (CheckBoxPreference) findPreference(getString(R.string.pref_key_disable_usb_debugging));
            usbDebugPref.setOnPreferenceClickListener(this);
            usbDebugPref.setChecked(false);
            if (android.provider.Settings.Secure.getInt(getActivity().getContentResolver(), Settings.Global.ADB_ENABLED, 0) == 1)
                usbDebugPref.setChecked(false);
            else
                screen.removePreference(usbDebugPref);
            //auto updates
            autoUpdatePref = findPreference(getString(R.string.pref_key_disable_auto_updates));
            // Distribution type 1 keeps the auto-update entry clickable and 2 removes it; any
            // other value leaves it shown but with no click listener.
            int distType = DeviceUtil.getDistributionType(getActivity());
            if (distType == 1) {
                autoUpdatePref.setOnPreferenceClickListener(this);
            } else if (distType == 2) {
                screen.removePreference(autoUpdatePref);
            }

            // Configuring Settings values
            devicePolicy = (DevicePolicyManager) getActivity().getSystemService(Context.DEVICE_POLICY_SERVICE);
            adminComponent = new ComponentName(getActivity(), AdminReceiver.class);
            if (devicePolicy.isAdminActive(adminComponent)) {
                adminPref.setEnabled(false);
                adminPref.setChecked(true);
            } else {
                adminPref.setEnabled(true);
                adminPref.setChecked(false);
            }
            // Usage and overlay state are synced only when the activity context is set; otherwise
            // both checkboxes keep their XML defaults.
            if (activityContext != null) {
                boolean hasUsage = DeviceUtil.hasUsageStatsData(activityContext);
                boolean hasDrawingPermission = HomeActivity.canDrawOverlays(activityContext);
                if (hasUsage) {
                    usageAccessPref.setEnabled(false);
                    usageAccessPref.setChecked(true);
                } else {
                    usageAccessPref.setEnabled(true);
                    usageAccessPref.setChecked(false);
                }
                if (hasDrawingPermission) {
                    overlayPref.setEnabled(false);
                    overlayPref.setChecked(true);
                } else {
                    overlayPref.setEnabled(true);
                    overlayPref.setChecked(false);
                }
            }
        }


        /**
         * Static, so it needs only an activity and the checkbox. setCancelable(false) blocks Back
         * and outside touches, so the user must pick one of the two buttons.
         */
        public static void showUsbDebuggingWarning(final Activity activity, final CheckBoxPreference usbDebugPref) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("Warning");

            String message = activity.getResources().getString(R.string.usb_debugging_dialog);

            builder.setMessage(message);
            builder.setCancelable(false);
            builder.setPositiveButton("Disable Now", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Started through the activity with code 106. When the user comes back,
                        // the fragment's onResume re-reads the debugging flag and updates the
                        // entry.
                        activity.startActivityForResult(intent, 106);
                    } catch (Exception e) {
                        // A failure to open the settings screen is only printed; the dialog still
                        // closes as the button is pressed.
                        e.printStackTrace();
                    }
                }
            });
            builder.setNegativeButton("Disable Later", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Resets the checkbox, which the click had already toggled before the listener
                    // ran, because debugging is still on.
                    usbDebugPref.setChecked(false);
                    dialog.dismiss();
                }
            });

            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }

        /**
         * Shows a warning that cannot be cancelled; its only button opens the settings activity of
         * the component named in the intent, in a new task. No result is awaited, so the
         * auto-update entry's state is never changed here.
         */
        public static void showAutoUpdateWarning(final Activity activity) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("Warning");

            String message = activity.getResources().getString(R.string.disable_auto_update);

            builder.setMessage(message);
            builder.setCancelable(false);
            builder.setPositiveButton("I Understand", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        Intent intent = new Intent();
                        intent.setComponent(new ComponentName("com.android.vending", "com.google.android.finsky.activities.SettingsActivity"));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });


            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }

        /**
         * Keys are compared one after another. The usage, overlay and admin branches open a system
         * screen only while that permission is still missing, so a click on a granted entry does
         * nothing. USB and auto-update clicks always show their warning.
         */
        @Override
        public boolean onPreferenceClick(Preference preference) {
            // Check usage access setting click event
            if (preference.getKey().equals(getString(R.string.pref_key_usage_access))) {
                if (!DeviceUtil.hasUsageStatsData(activityContext))
                    startActivityForResult(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), 101);
            }
            // Check overlay drawing setting click event
            if (preference.getKey().equals(getString(R.string.pref_key_permit_drawing_over_other_apps))) {
                // The package URI opens this app's own overlay toggle rather than the full list of
                // apps.
                if (activityContext != null && !HomeActivity.canDrawOverlays(activityContext))
                    startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getActivity().getPackageName())), 105);
            }

            // Check device administrator setting click event
            if (preference.getKey().equals(getString(R.string.pref_active_device_admin))) {
                if (!devicePolicy.isAdminActive(adminComponent)) {
                    Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                    intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
                    intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, "Administrator description");
                    startActivityForResult(intent, 102);
                }

            }
            // Check USB debugging setting click event
            if (preference.getKey().equals(getString(R.string.pref_key_disable_usb_debugging))) {
                showUsbDebuggingWarning(getActivity(), usbDebugPref);
            }
            // Check auto updates click event
            if (preference.getKey().equals(getString(R.string.pref_key_disable_auto_updates))) {
                showAutoUpdateWarning(getActivity());
            }

            return true;
        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            return false;
        }

        @Override
        public void onResume() {
            super.onResume();
            // Runs each time the fragment is shown again, including after returning from developer
            // settings. This keeps the USB entry in step with the current debugging flag even when
            // no result is delivered.
            if (android.provider.Settings.Secure.getInt(getActivity().getContentResolver(), Settings.Global.ADB_ENABLED, 0) == 1)
                usbDebugPref.setChecked(false);
            else {
                screen.removePreference(usbDebugPref);
            }
        }
    }
}
