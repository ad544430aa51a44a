/*
 * Presents a Samsung Knox settings screen whose checkboxes switch device restrictions on and off
 * and mirror them to and from a Firebase Realtime Database node. The activity stores itself in the
 * static appContext and hosts SamsungKnoxSettingsFragment, which reads saved flags through
 * DeviceUtil to set up each checkbox. Checking the master Knox box first needs device-admin
 * rights, then Knox license activation, whose result arrives through licenseReceiver and enables
 * the other options. Each toggle is saved locally, applied through a Knox policy object and, for
 * subscribed builds, written under knoxRef. Two Firebase value listeners apply remote changes back
 * to the checkboxes and the device, and their references and registration live in static fields
 * shared by every fragment instance.
 */
package net.pelvoza.enterprisedevicekiosklockdown;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.graphics.drawable.DrawableCompat;

import app.settings.DeviceUtil;
import app.settings.LicenseKeys;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.samsung.android.knox.EnterpriseDeviceManager;
import com.samsung.android.knox.application.ApplicationPolicy;
import com.samsung.android.knox.custom.CustomDeviceManager;
import com.samsung.android.knox.custom.ProKioskManager;
import com.samsung.android.knox.kiosk.KioskMode;
import com.samsung.android.knox.license.EnterpriseLicenseManager;
import com.samsung.android.knox.license.KnoxEnterpriseLicenseManager;
import com.samsung.android.knox.multiuser.MultiUserManager;
import com.samsung.android.knox.restriction.RestrictionPolicy;

import java.util.ArrayList;
import java.util.List;

import net.pelvoza.enterprisedevicekiosklockdown.customview.ThemeManager;
import net.pelvoza.enterprisedevicekiosklockdown.pojo.HardwareKeyDetails;
import net.pelvoza.enterprisedevicekiosklockdown.receiver.AdminReceiver;

/**
 * Hosts the settings fragment and sets appContext, which the fragment reads in its own onCreate
 * and later callbacks, so this onCreate must run before the fragment transaction is committed.
 */
public class ActivitySamsungKnoxSettings extends AppCompatActivity {

    /**
     * Log tag used by the catch blocks of the Knox helper methods below.
     */
    public static String TAG = "SAMSUNG_KNOX";
    /**
     * Shared static inflater, assigned in the activity's onCreate and assigned again from
     * appContext each time createAdminDialog builds a dialog.
     */
    public static LayoutInflater layoutInflater;
    ActionBar actionBar;
    /**
     * Points at the most recently created activity instance; the fragment uses it for settings
     * reads, the Firebase path, progress and admin dialogs, and receiver registration.
     */
    static Context appContext;
    ThemeManager customViewHelper;

    /**
     * Does all the Knox work: it restores checkbox state, reacts to user toggles, runs the admin
     * and license activation flow, and keeps the device in step with remote Firebase values
     * through two listeners.
     */
    public static class SamsungKnoxSettingsFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener,
            Preference.OnPreferenceChangeListener {

        /**
         * Admin receiver component that must be active before a Knox license is activated; checked
         * in onPreferenceChange, createAdminDialog and onActivityResult.
         */
        ComponentName adminComponent;
        DevicePolicyManager devicePolicyManager;
        /**
         * Shared between the license calls and licenseReceiver: it is created just before a
         * license call and dismissed in activateKnoxLicense, in the catch of
         * deactivateKnoxLicense, or when a license broadcast arrives. It stays null until the
         * first activation or deactivation.
         */
        ProgressDialog progressDialog = null;
        /**
         * Set once in onCreate from the Knox MultiUserManager; it decides whether
         * allowMultiUserPref is enabled and which summary it shows, whatever the Knox state is.
         */
        boolean multiUserSupported = false;


        /**
         * Used only to remove allowMultiUserPref from the screen.
         */
        PreferenceScreen mainScreen;
        CheckBoxPreference enableKnoxPref;
        CheckBoxPreference disableOtherHomePref;
        CheckBoxPreference disableSafeModePref;
        CheckBoxPreference disableFactoryResetPref;
        CheckBoxPreference disableUsbPref;
        CheckBoxPreference disableRecentAppsPref;
        /**
         * Taken off the screen in onCreate, but still checked, enabled and given summaries by the
         * helper methods, so calls on it must not fail.
         */
        CheckBoxPreference allowMultiUserPref;
        CheckBoxPreference disableOtaUpdatesPref;
        CheckBoxPreference disableSdCardPref;
        CheckBoxPreference disableStatusBarPref;
        /**
         * A plain Preference, not a checkbox: a click opens the hardware keys dialog, so it has a
         * click listener but no change listener.
         */
        Preference hardwareKeysPreference;
        CheckBoxPreference disablePowerOffPref;
        CheckBoxPreference disableAppInstallPref;
        CheckBoxPreference disableAppUninstallPref;

        /**
         * Default for the license broadcast extras: when an extra is missing, -1 matches no known
         * code and falls through to the generic unknown-code message.
         */
        private int defaultErrorCode = -1;

        /**
         * Knox API level read in onCreate; below 22, a successful license result also triggers
         * activateEnterpriseLicense.
         */
        int apiLevel = 0;


        /**
         * Static Firebase nodes set in onCreate only when an activation code and a device token
         * exist; otherwise they keep whatever value they already had, which may be null.
         */
        public static DatabaseReference knoxRef, hardwareKeysRef;
        /**
         * Static so that removeKnoxListeners and addKnoxListeners can attach and detach them
         * without a fragment instance; each new fragment's onCreate replaces them.
         */
        public static ValueEventListener knoxListener, hardwareKeysListener;
        FirebaseDatabase database;


        /**
         * Writes every key/flag pair in duList as a child of databaseReference, so each
         * HardwareKeyDetails becomes one boolean child such as blockHome = true.
         */
        public static void syncHardwareKeys(DatabaseReference databaseReference, ArrayList<HardwareKeyDetails> duList) {

            // Remote writes happen only when upgrade_status is "1", the distribution type is 2 and
            // is_subscribe is 1; any other combination leaves the database untouched.
            if (DeviceUtil.getSettingString(appContext, "upgrade_status", "0").equalsIgnoreCase("1") && DeviceUtil.getDistributionType(appContext) == 2) {
                if (DeviceUtil.getIntSetting(appContext, "is_subscribe", 0) == 1) {
                    // A null or empty list writes nothing.
                    if (duList != null && duList.size() > 0) {

                        for (int i = 0; i < duList.size(); i++) {
                            // Keys are the same child names that hardwareKeysListener reads, so a
                            // write here comes back through that listener on each device listening
                            // to the node.
                            databaseReference.child(duList.get(i).getKey()).setValue(duList.get(i).isStatus());
                        }
                    }
                }
            }
        }


        /**
         * Detaches both Firebase listeners, each only when both the listener and its reference are
         * non-null, so it is harmless before onCreate has built them.
         */
        public static void removeKnoxListeners() {

            // Only Samsung devices ever have the listeners attached or detached; on other makers
            // both methods do nothing.
            if (Build.MANUFACTURER.equalsIgnoreCase("samsung")) {

                if (knoxListener != null) {
                    if (knoxRef != null) {
                        knoxRef.removeEventListener(knoxListener);
                    }
                }

                if (hardwareKeysListener != null) {
                    if (hardwareKeysRef != null) {
                        hardwareKeysRef.removeEventListener(hardwareKeysListener);
                    }
                }
            }
        }


        /**
         * Attaches each listener to its node under the same non-null and Samsung-only guards as
         * removeKnoxListeners; Firebase then delivers the current value once and again on every
         * change.
         */
        public static void addKnoxListeners() {
            if (Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
                if (knoxListener != null) {
                    if (knoxRef != null) {
                        knoxRef.addValueEventListener(knoxListener);
                    }
                }

                if (hardwareKeysListener != null) {
                    if (hardwareKeysRef != null) {
                        hardwareKeysRef.addValueEventListener(hardwareKeysListener);
                    }
                }
            }
        }

        /**
         * Handles license activation and deactivation results: success enables or clears the Knox
         * options, and each error code is turned into a short toast.
         */
        BroadcastReceiver licenseReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // dismiss progress dialog
                if (progressDialog != null && progressDialog.isShowing()) {
                    // Any result, including an error, ends the wait, so the spinner is cleared
                    // before the intent is examined.
                    progressDialog.dismiss();
                }

                if (intent == null) {
                    // A null intent or action only shows a toast and changes no state.
                    showResourceToast(context, R.string.no_intent);
                    return;
                }
                String action = intent.getAction();
                if (action == null) {
                    showResourceToast(context, R.string.no_intent_action);
                    return;
                }

                // Result for the enterprise license: code 0 saves enableKnox, enables every option
                // and switches to the active summaries; a code not handled below is shown with its
                // status text.
                if (action.equals("com.samsung.android.knox.intent.action.LICENSE_STATUS")) {
                    // A missing extra yields defaultErrorCode (-1), which reaches the final else
                    // branch.
                    int errorCode = intent.getIntExtra("com.samsung.android.knox.intent.extra.LICENSE_ERROR_CODE", defaultErrorCode);
                    if (errorCode == 0) {
                        // enableKnox is saved before the UI is updated, so onCreate restores the
                        // enabled state next time.
                        DeviceUtil.putBooleanSetting(getActivity(), "enableKnox", true);

                        setPreferencesEnabled(true);
                        setActiveSummaries();

                    } else if (errorCode == 301) {
                        showResourceToast(context, R.string.err_license_internal);
                    } else if (errorCode == 102) {
                        showResourceToast(context, R.string.err_license_unknown);
                    } else if (errorCode == 204) {
                        showResourceToast(context, R.string.err_license_invalid_package_name);
                    } else if (errorCode == 101) {
                        showResourceToast(context, R.string.err_license_null_params);
                    } else if (errorCode == 203) {
                        showResourceToast(context, R.string.err_license_licence_terminated);
                    } else if (errorCode == 501) {
                        showResourceToast(context, R.string.err_license_network_disconnected);
                    } else if (errorCode == 502) {
                        showResourceToast(context, R.string.err_license_network_general);
                    } else if (errorCode == 401) {
                        showResourceToast(context, R.string.err_license_internal_server);
                    } else if (errorCode == 201) {
                        showResourceToast(context, R.string.err_licence_invalid_license);
                    } else if (errorCode == 205) {
                        showResourceToast(context, R.string.err_license_not_current_date);
                    } else if (errorCode == 206) {
                        showResourceToast(context, R.string.err_license_sig_mismatch);
                    } else if (errorCode == 207) {
                        showResourceToast(context, R.string.err_license_ver_code_mismatch);
                    } else if (errorCode == 601) {
                        showResourceToast(context, R.string.err_license_user_disagrees_license_agreement);
                    } else {
                        // Fallback for any other code; for example, code 999 with status "fail"
                        // builds err_license_code_unknown with the arguments "999" and "fail",
                        // shows it and logs it.
                        String status = intent.getStringExtra("com.samsung.android.knox.intent.extra.LICENSE_STATUS");
                        String text = context.getResources().getString(R.string.err_license_code_unknown,
                                Integer.toString(errorCode), status);
                        showTextToast(context, text);
                        Log.i("SampleLicenseReceiver", text);
                    }
                } else if (action.equals("com.samsung.android.knox.intent.action.KNOX_LICENSE_STATUS")) {

                    // Result for the Knox license: the error code says whether the call succeeded,
                    // and the result type says whether it was an activation or a deactivation.
                    int errorCode = intent.getIntExtra("com.samsung.android.knox.intent.extra.KNOX_LICENSE_ERROR_CODE", defaultErrorCode);
                    int licenseResultType = intent.getIntExtra("com.samsung.android.knox.intent.extra.KNOX_LICENSE_RESULT_TYPE", defaultErrorCode);

                    if (errorCode == 0) {
                        // 800: license activated
                        if (licenseResultType == 800) {

                            // Devices whose Knox API level is below 22 also need the enterprise
                            // license activated once the Knox license is active.
                            if (apiLevel < 22) {
                                activateEnterpriseLicense();
                            }

                            // Saving enableKnox here makes the next onCreate take the enabled
                            // branch and restore each checkbox from its saved flag.
                            DeviceUtil.putBooleanSetting(getActivity(), "enableKnox", true);

                            setPreferencesEnabled(true);
                            setActiveSummaries();

                            Log.i("SampleLicenseReceiver", context.getString(R.string.license_key_activated_successfully));
                        // 802: license deactivated
                        } else if (licenseResultType == 802) {
                            try {
                                // On deactivation every key Kiosk mode currently blocks is allowed
                                // again first, so no hardware key stays blocked once Knox policies
                                // can no longer be managed.
                                KioskMode kioskMode = EnterpriseDeviceManager.getInstance(getActivity()).getKioskMode();
                                kioskMode.allowHardwareKeys(kioskMode.getAllBlockedHardwareKeys(), true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Clears the master flag, disables and unchecks every option, shows
                            // the inactive summaries, and then resets the stored restriction flags
                            // to false through setKnoxRestrictions.
                            DeviceUtil.putBooleanSetting(getActivity(), "enableKnox", false);
                            setPreferencesEnabled(false);
                            setAllCheckboxes(false);
                            setInactiveSummaries();
                            ActivitySamsungKnoxSettings.setKnoxRestrictions(false, getActivity());
                        }
                    } else if (errorCode == 301) {
                        showResourceToast(context, R.string.err_license_internal);
                    } else if (errorCode == 102) {
                        showResourceToast(context, R.string.err_license_unknown);
                    } else if (errorCode == 204) {
                        showResourceToast(context, R.string.err_license_invalid_package_name);
                    } else if (errorCode == 101) {
                        showResourceToast(context, R.string.err_license_null_params);
                    } else if (errorCode == 203) {
                        showResourceToast(context, R.string.err_license_licence_terminated);
                    } else if (errorCode == 501) {
                        showResourceToast(context, R.string.err_license_network_disconnected);
                    } else if (errorCode == 502) {
                        showResourceToast(context, R.string.err_license_network_general);
                    } else if (errorCode == 401) {
                        showResourceToast(context, R.string.err_license_internal_server);
                    } else if (errorCode == 201) {
                        showResourceToast(context, R.string.err_licence_invalid_license);
                    } else if (errorCode == 205) {
                        showResourceToast(context, R.string.err_license_not_current_date);
                    } else if (errorCode == 601) {
                        showResourceToast(context, R.string.err_license_user_disagrees_license_agreement);
                    } else {
                        // Same fallback as the enterprise branch but reads the Knox status extra;
                        // it shows the text without logging it.
                        String status = intent.getStringExtra("com.samsung.android.knox.intent.extra.KNOX_LICENSE_STATUS");
                        String text = context.getResources().getString(R.string.err_license_code_unknown,
                                Integer.toString(errorCode), status);
                        showTextToast(context, text);
                    }
                }
            }
        };


        /**
         * Looks up the string resource and shows it as a short toast on the given context.
         */
        private void showResourceToast(Context context, int toastTextResourceId) {
            String text = context.getResources().getString(toastTextResourceId);
            Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
            toast.show();
        }

        private void showTextToast(Context context, String text) {
            Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
            toast.show();
        }

        /**
         * Activates the enterprise license with LicenseKeys.licenseBlob; any exception is printed
         * and swallowed, so callers never see a failure here.
         */
        private void activateEnterpriseLicense() {
            try {
                EnterpriseLicenseManager.getInstance(this.getActivity()).activateLicense(LicenseKeys.licenseBlob);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Activate the Knox license, then the enterprise license, and start listening for remote settings.
         * The licenseReceiver above receives the activation result.
         */
        private void activateKnoxLicense() {

            // The Knox license is activated before the enterprise license, and the Firebase
            // listeners are attached only when neither call threw.
            try {
                KnoxEnterpriseLicenseManager.getInstance(this.getActivity()).activateLicense(LicenseKeys.licenseKey);
                activateEnterpriseLicense();
                addKnoxListeners();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs whether or not the calls threw, so the spinner closes right away;
            // licenseReceiver also dismisses it if it is still showing when the result arrives.
            progressDialog.dismiss();
        }

        /**
         * Create an alert dialog that asks to activate the device administrator.
         */
        private AlertDialog createAdminDialog() {
            // Inflates from appContext, so the dialog belongs to the current activity instance and
            // fails if that instance has gone.
            layoutInflater = (LayoutInflater) appContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View v = layoutInflater.inflate(R.layout.dialog_active_device_admin, null, false);


            AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
            builder.setView(v);

            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The system admin screen is launched only while the admin is still inactive;
                    // pressing OK after it became active does nothing.
                    if (!devicePolicyManager.isAdminActive(adminComponent)) {
                        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
                        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, "Administrator description");
                        // Request code 102 is the one onActivityResult checks to continue
                        // activation.
                        startActivityForResult(intent, 102);
                    }
                }
            });
            AlertDialog dialog = builder.create();
            Window window = dialog.getWindow();
            if (window != null) {
                // Asks for the soft keyboard to be shown whenever the dialog window gains focus.
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
            return dialog;
        }

        /**
         * Deactivate the Knox license and stop listening for remote settings.
         * The licenseReceiver above receives the deactivation result.
         */
        private void deactivateKnoxLicense() {

            try {
                // Asks Knox to deactivate the license and detaches both Firebase listeners so
                // remote values stop being applied; the result comes to licenseReceiver, which
                // dismisses the spinner.
                KnoxEnterpriseLicenseManager.getInstance(this.getActivity()).deActivateLicense(LicenseKeys.licenseKey);
                removeKnoxListeners();
            } catch (Exception e) {
                e.printStackTrace();
                // On failure no broadcast is expected, so the spinner is dismissed here instead.
                progressDialog.dismiss();
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);

            // Only request 102 (the admin activation started from createAdminDialog) is handled;
            // other results are ignored.
            switch (requestCode) {
                case 102:
                    // if the administrator has been activated, activate the knox
                    // license if not, disable the checkbox
                    if (devicePolicyManager.isAdminActive(adminComponent)) {

                        progressDialog = new ProgressDialog(appContext);
                        progressDialog.setMessage("Activating Samsung KNOX...");
                        progressDialog.setCancelable(false);
                        progressDialog.setCanceledOnTouchOutside(false);
                        progressDialog.setIndeterminate(true);
                        progressDialog.show();

                        activateKnoxLicense();

                    } else {
                        // Admin was refused, so the saved flag and the master checkbox are both
                        // reset to off.
                        DeviceUtil.putBooleanSetting(getActivity(), "enableKnox", false);
                        enableKnoxPref.setChecked(false);
                    }
                    break;
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The preferences layout must define every key looked up below, since each result is
            // cast and used without a null check.
            addPreferencesFromResource(R.xml.samsung_knox_settings);


            // An activation code and a device token together form the Firebase path; without both,
            // knoxRef and hardwareKeysRef are not assigned here.
            String code = DeviceUtil.getSettingString(appContext, "activation_code", "");

            if (code != null && !code.trim().isEmpty()) {

                String mainUUID = DeviceUtil.getDeviceToken(appContext);
                if (mainUUID != null && !mainUUID.trim().isEmpty()) {


                    database = FirebaseDatabase.getInstance();
                    // Makes sure the database connection is online before references are created
                    // and listeners are attached.
                    database.goOnline();
                    // Path layout: with code "C" and token "T" the settings live at
                    // C/T/samsung_knox and the hardware keys at C/T/samsung_knox/hardware_keys.
                    knoxRef = database.getReference(code).child(mainUUID).child("samsung_knox");
                    hardwareKeysRef = knoxRef.child("hardware_keys");
                }
            }


            // Knox API level of the device; a device without Knox throws, and the screen says so.
            try {
                apiLevel = EnterpriseDeviceManager.getAPILevel();
            } catch (Exception e) {
                Toast.makeText(appContext, R.string.knox_not_supported, Toast.LENGTH_LONG).show();
            }

            // Device policy manager and admin component are kept for the admin checks in the
            // change handler and activity result.
            devicePolicyManager = (DevicePolicyManager) getActivity().getSystemService(Context.DEVICE_POLICY_SERVICE);

            adminComponent = new ComponentName(getActivity(), AdminReceiver.class);

            mainScreen = (PreferenceScreen) findPreference(getString(R.string.pref_key_main_PreferenceScreen));
            enableKnoxPref = (CheckBoxPreference) findPreference(getString(R.string.pref_key_enable_knox));
            enableKnoxPref.setOnPreferenceClickListener(this);
            disableOtherHomePref = (CheckBoxPreference) findPreference(getString(R.string.pref_key_disable_other_home));
            disableOtherHomePref.setOnPreferenceClickListener(this);
            disableSafeModePref = (CheckBoxPreference) findPreference(getString(R.string.pref_key_disable_safe_mode));
            disableSafeModePref.setOnPreferenceClickListener(this);
            disableFactoryResetPref = (CheckBoxPreference) findPreference(getString(R.string.pref_key_disable_factory_reset));
            disableFactoryResetPref.setOnPreferenceClickListener(this);
            disableUsbPref = (CheckBoxPreference) findPreference(getString(R.string.pref_key_disable_usb));
            disableUsbPref.setOnPreferenceClickListener(this);
            disableRecentAppsPref = (CheckBoxPreference) findPreference(getString(R.string.pref_key_disable_wipe_recent));
            disableRecentAppsPref.setOnPreferenceClickListener(this);
            allowMultiUserPref = (CheckBoxPreference) findPreference(getString(R.string.pref_key_allow_multi_user));
            allowMultiUserPref.setOnPreferenceClickListener(this);
            // The multi-user option is never shown, but the field keeps its reference and its
            // change listener.
            mainScreen.removePreference(allowMultiUserPref);
            disableOtaUpdatesPref = (CheckBoxPreference) findPreference(getString(R.string.pref_key_disable_ota_updates));
            disableOtaUpdatesPref.setOnPreferenceClickListener(this);
            disableSdCardPref = (CheckBoxPreference) findPreference(getString(R.string.pref_key_disable_sd_card));
            disableSdCardPref.setOnPreferenceClickListener(this);
            disableStatusBarPref = (CheckBoxPreference) findPreference(getString(R.string.pref_key_disable_status_bar));
            disableStatusBarPref.setOnPreferenceClickListener(this);

            hardwareKeysPreference = findPreference(getString(R.string.pref_key_disable_hardware_keys));
            hardwareKeysPreference.setOnPreferenceClickListener(this);

            disablePowerOffPref = (CheckBoxPreference) findPreference(getString(R.string.pref_key_disable_power_off));
            disablePowerOffPref.setOnPreferenceClickListener(this);
            disableAppInstallPref = (CheckBoxPreference) findPreference(getString(R.string.pref_key_disable_app_install));
            disableAppInstallPref.setOnPreferenceClickListener(this);
            disableAppUninstallPref = (CheckBoxPreference) findPreference(getString(R.string.pref_key_disable_app_uninstall));
            disableAppUninstallPref.setOnPreferenceClickListener(this);
            EnterpriseDeviceManager edm = EnterpriseDeviceManager.getInstance(getActivity());
            MultiUserManager mum = edm.getMultiUserManager();
            // Read once here; setPreferencesEnabled and both summary methods use it to decide the
            // multi-user option's state.
            try {
                multiUserSupported = mum.multipleUsersSupported();
            } catch (Exception e) {
                Log.i(TAG, "SecurityException: " + e);
            }

            // With Knox off every option is disabled, unchecked and given the inactive summary;
            // with Knox on, each checkbox is restored from its saved DeviceUtil flag, defaulting
            // to unchecked.
            if (!DeviceUtil.getBooleanSetting(getActivity(), "enableKnox", false)) {

                setPreferencesEnabled(false);
                setAllCheckboxes(false);
                setInactiveSummaries();
            } else {
                // setPreferencesEnabled(true) also checks the master box, so the master box is set
                // from enableKnox without a separate restore step.
                setPreferencesEnabled(true);

                //disableOtherHomePref
                if (!DeviceUtil.getBooleanSetting(getActivity(), "disableOtherHomeScreen", false)) {
                    disableOtherHomePref.setChecked(false);
                } else {
                    disableOtherHomePref.setChecked(true);
                }


                //disableSafeModePref
                if (!DeviceUtil.getBooleanSetting(getActivity(), "disableSafeMode", false)) {
                    disableSafeModePref.setChecked(false);
                } else {
                    disableSafeModePref.setChecked(true);
                }


                //disableFactoryResetPref
                if (!DeviceUtil.getBooleanSetting(getActivity(), "disableFactoryReset", false)) {
                    disableFactoryResetPref.setChecked(false);
                } else {
                    disableFactoryResetPref.setChecked(true);
                }


                //disableUsbPref
                if (!DeviceUtil.getBooleanSetting(getActivity(), "disableUSB", false)) {
                    disableUsbPref.setChecked(false);
                } else {
                    disableUsbPref.setChecked(true);
                }

                //disableRecentAppsPref
                if (!DeviceUtil.getBooleanSetting(getActivity(), "disableRecentApps", false)) {
                    disableRecentAppsPref.setChecked(false);
                } else {
                    disableRecentAppsPref.setChecked(true);
                }

                //allowMultiUserPref
                if (!DeviceUtil.getBooleanSetting(getActivity(), "allowMultiUser", false)) {
                    allowMultiUserPref.setChecked(false);
                } else {
                    allowMultiUserPref.setChecked(true);
                }


                //disableOtaUpdatesPref
                if (!DeviceUtil.getBooleanSetting(getActivity(), "disableOTAUpdates", false)) {
                    disableOtaUpdatesPref.setChecked(false);
                } else {
                    disableOtaUpdatesPref.setChecked(true);
                }

                //disableStatusBarPref

                if (!DeviceUtil.getBooleanSetting(getActivity(), "disableStatusBar", false)) {
                    disableStatusBarPref.setChecked(false);
                } else {
                    disableStatusBarPref.setChecked(true);
                }

                //disableSdCardPref


                if (!DeviceUtil.getBooleanSetting(getActivity(), "disableSDCard", false)) {
                    disableSdCardPref.setChecked(false);
                } else {
                    disableSdCardPref.setChecked(true);
                }

                //disablePowerOffPref


                if (!DeviceUtil.getBooleanSetting(getActivity(), "disablePowerOff", false)) {
                    disablePowerOffPref.setChecked(false);
                } else {
                    disablePowerOffPref.setChecked(true);
                }

                //disableAppInstallPref
                if (!DeviceUtil.getBooleanSetting(getActivity(), "disableAppInstall", false)) {
                    disableAppInstallPref.setChecked(false);
                } else {
                    disableAppInstallPref.setChecked(true);
                }
                //disableAppUninstallPref
                if (!DeviceUtil.getBooleanSetting(getActivity(), "disableAppUninstall", false)) {
                    disableAppUninstallPref.setChecked(false);
                } else {
                    disableAppUninstallPref.setChecked(true);
                }
            }


            // Every checkbox sends user toggles to onPreferenceChange; calling setChecked from
            // code does not invoke these listeners, so the restore above and the Firebase
            // listeners do not trigger them.
            enableKnoxPref.setOnPreferenceChangeListener(this);
            disableOtherHomePref.setOnPreferenceChangeListener(this);
            disableSafeModePref.setOnPreferenceChangeListener(this);
            disableFactoryResetPref.setOnPreferenceChangeListener(this);
            disableUsbPref.setOnPreferenceChangeListener(this);
            disableRecentAppsPref.setOnPreferenceChangeListener(this);
            allowMultiUserPref.setOnPreferenceChangeListener(this);
            disableOtaUpdatesPref.setOnPreferenceChangeListener(this);
            disableSdCardPref.setOnPreferenceChangeListener(this);
            disableStatusBarPref.setOnPreferenceChangeListener(this);
            disablePowerOffPref.setOnPreferenceChangeListener(this);
            disableAppInstallPref.setOnPreferenceChangeListener(this);
            disableAppUninstallPref.setOnPreferenceChangeListener(this);


            // Only the Knox license result action is registered here.
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.samsung.android.knox.intent.action.KNOX_LICENSE_STATUS");


            // The receiver is registered only on API 26 and above, with RECEIVER_NOT_EXPORTED, on
            // appContext; onDestroy unregisters it through getActivity().
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                appContext.registerReceiver(licenseReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            }


            // Applies a remote settings snapshot: for each flag it sets the checkbox and calls the
            // matching Knox policy, so the device follows the database without going through
            // onPreferenceChange.
            knoxListener = new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {

                    // A snapshot with no disableRecentApps child ends the callback before any
                    // setting is applied; the other children are read with no such check.
                    if (snapshot.child("disableRecentApps").getValue() == null) {
                        return;
                    }


                    // Values are compared as strings, case-insensitively, against "true": a stored
                    // Boolean true or the text "TRUE" both count, while 1 or "yes" count as false.
                    if (snapshot.child("disableRecentApps").getValue().toString().equalsIgnoreCase("true")) {
                        disableRecentAppsPref.setChecked(true);
                        // Recent tasks are cleared only when the flag is true; false just unchecks
                        // the box, because there is no ongoing restriction to undo.
                        clearRecentTasks();
                    } else {
                        disableRecentAppsPref.setChecked(false);
                    }


                    //disableOtherHomePref
                    if (snapshot.child("disableOtherHomeScreen").getValue().toString().equalsIgnoreCase("true")) {
                        disableOtherHomePref.setChecked(true);
                        setKioskHomeActivity();
                    } else {
                        disableOtherHomePref.setChecked(false);
                        resetKioskHomeActivity();
                    }


                    //disableSafeModePref
                    if (snapshot.child("disableSafeMode").getValue().toString().equalsIgnoreCase("true")) {
                        disableSafeModePref.setChecked(true);
                        setSafeModeAllowed(false);
                    } else {
                        disableSafeModePref.setChecked(false);
                        setSafeModeAllowed(true);
                    }


                    //disableFactoryResetPref
                    if (snapshot.child("disableFactoryReset").getValue().toString().equalsIgnoreCase("true")) {
                        disableFactoryResetPref.setChecked(true);
                        setFactoryResetAllowed(false);
                    } else {
                        disableFactoryResetPref.setChecked(false);
                        setFactoryResetAllowed(true);
                    }

                    //disableUsbPref
                    if (snapshot.child("disableUSB").getValue().toString().equalsIgnoreCase("true")) {
                        // The USB flag drives four Knox policies together: host storage, USB
                        // debugging, media player availability and tethering.
                        disableUsbPref.setChecked(true);
                        setUsbHostStorageAllowed(false);
                        setUsbDebuggingEnabled2(false);
                        setUsbMediaPlayerEnabled(false);
                        setUsbTetheringEnabled(false);
                    } else {
                        disableUsbPref.setChecked(false);
                        setUsbHostStorageAllowed(true);
                        setUsbDebuggingEnabled2(true);
                        setUsbMediaPlayerEnabled(true);
                        setUsbTetheringEnabled(true);
                    }

                    //disableOtaUpdatesPref
                    if (snapshot.child("disableOTAUpdates").getValue().toString().equalsIgnoreCase("true")) {
                        disableOtaUpdatesPref.setChecked(true);
                        setOtaUpgradeAllowed(false);
                    } else {
                        disableOtaUpdatesPref.setChecked(false);
                        setOtaUpgradeAllowed(true);
                    }


                    //disableSdCardPref
                    if (snapshot.child("disableSDCard").getValue().toString().equalsIgnoreCase("true")) {
                        disableSdCardPref.setChecked(true);
                        setSdCardState2(false);
                    } else {
                        disableSdCardPref.setChecked(false);
                        setSdCardState2(true);
                    }


                    //disablePowerOffPref
                    if (snapshot.child("disablePowerOff").getValue().toString().equalsIgnoreCase("true")) {
                        disablePowerOffPref.setChecked(true);
                        setPowerOffAllowed(false);
                    } else {
                        disablePowerOffPref.setChecked(false);
                        setPowerOffAllowed(true);
                    }

                    //disableStatusBarPref
                    if (snapshot.child("disableStatusBar").getValue().toString().equalsIgnoreCase("true")) {
                        disableStatusBarPref.setChecked(true);
                        setStatusBarHidden(true);
                    } else {
                        disableStatusBarPref.setChecked(false);
                        setStatusBarHidden(false);
                    }

                    //disableAppInstallPref
                    if (snapshot.child("disableAppInstall").getValue().toString().equalsIgnoreCase("true")) {
                        // The checked state is passed straight to setAppInstallationAllowed,
                        // matching what the local change handler does for the same checkbox.
                        disableAppInstallPref.setChecked(true);
                        setAppInstallationAllowed(true);
                    } else {
                        disableAppInstallPref.setChecked(false);
                        setAppInstallationAllowed(false);
                    }

                    //disableAppUninstallPref
                    if (snapshot.child("disableAppUninstall").getValue().toString().equalsIgnoreCase("true")) {
                        disableAppUninstallPref.setChecked(true);
                        setAppUninstallationAllowed(true);
                    } else {
                        disableAppUninstallPref.setChecked(false);
                        setAppUninstallationAllowed(false);
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                    // Failed to read value
                }
            };


            // Applies a remote hardware key snapshot: each block flag puts its key code into one
            // of two lists, and Kiosk mode then blocks or allows the keys as a batch.
            hardwareKeysListener = new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {

                    // Without a blockHome child the snapshot is ignored; the other six children
                    // are read with no such check.
                    if (snapshot.child("blockHome").getValue() == null) {
                        return;
                    }


                    // Despite its name, enabledHardwareKeys gathers the keys flagged to block and
                    // is passed with false; disabledHardwareKeys gathers the rest and is passed
                    // with true.
                    List<Integer> enabledHardwareKeys = new ArrayList<>();
                    List<Integer> disabledHardwareKeys = new ArrayList<>();

                    if (snapshot.child("blockHome").getValue().toString().equalsIgnoreCase("true")) {
                        enabledHardwareKeys.add(KeyEvent.KEYCODE_HOME);
                    } else {
                        disabledHardwareKeys.add(KeyEvent.KEYCODE_HOME);
                    }


                    if (snapshot.child("blockBack").getValue().toString().equalsIgnoreCase("true")) {
                        enabledHardwareKeys.add(KeyEvent.KEYCODE_BACK);
                    } else {
                        disabledHardwareKeys.add(KeyEvent.KEYCODE_BACK);
                    }


                    if (snapshot.child("blockVolumeUp").getValue().toString().equalsIgnoreCase("true")) {
                        enabledHardwareKeys.add(KeyEvent.KEYCODE_VOLUME_UP);
                    } else {
                        disabledHardwareKeys.add(KeyEvent.KEYCODE_VOLUME_UP);
                    }


                    if (snapshot.child("blockVolumeDown").getValue().toString().equalsIgnoreCase("true")) {
                        enabledHardwareKeys.add(KeyEvent.KEYCODE_VOLUME_DOWN);
                    } else {
                        disabledHardwareKeys.add(KeyEvent.KEYCODE_VOLUME_DOWN);
                    }

                    if (snapshot.child("blockPower").getValue().toString().equalsIgnoreCase("true")) {
                        enabledHardwareKeys.add(KeyEvent.KEYCODE_POWER);
                    } else {
                        disabledHardwareKeys.add(KeyEvent.KEYCODE_POWER);
                    }

                    if (snapshot.child("blockHeadsetHook").getValue().toString().equalsIgnoreCase("true")) {
                        enabledHardwareKeys.add(KeyEvent.KEYCODE_HEADSETHOOK);
                    } else {
                        disabledHardwareKeys.add(KeyEvent.KEYCODE_HEADSETHOOK);
                    }


                    if (snapshot.child("blockRecent").getValue().toString().equalsIgnoreCase("true")) {
                        enabledHardwareKeys.add(KeyEvent.KEYCODE_APP_SWITCH);
                    } else {
                        disabledHardwareKeys.add(KeyEvent.KEYCODE_APP_SWITCH);
                    }


                    // Kiosk mode errors are printed and swallowed, so one failed remote update
                    // leaves the keys as they were.
                    try {
                        KioskMode kioskMode = EnterpriseDeviceManager.getInstance(getActivity()).getKioskMode();
                        kioskMode.allowHardwareKeys(enabledHardwareKeys, false);
                        kioskMode.allowHardwareKeys(disabledHardwareKeys, true);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                    // Failed to read value
                }
            };


            // Listeners are attached once both exist, so the first snapshot applies the current
            // remote state as soon as the screen opens.
            addKnoxListeners();

        }


        @Override
        public void onDestroy() {
            super.onDestroy();
            // The receiver field is always non-null, so this always unregisters through the
            // current activity.
            if (licenseReceiver != null) {
                getActivity().unregisterReceiver(licenseReceiver);
            }
        }

        @Override
        public void onPause() {
            super.onPause();
            // Re-attaches the Firebase listeners when the fragment pauses; onStop detaches them
            // again.
            addKnoxListeners();
        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {

            // newValue is cast to boolean, which holds because only checkboxes are given this
            // listener.
            final String key = preference.getKey();
            boolean status = (boolean) newValue;

            CheckBoxPreference checkBoxPreference = (CheckBoxPreference) findPreference(key);
            // The master Knox checkbox starts or stops license activation; every other key saves
            // its flag under the preference key, applies the matching Knox policy and sets the
            // checkbox.
            if (key.equalsIgnoreCase(getString(R.string.pref_key_enable_knox))) {
                if (status) {
                    // Without admin rights the admin dialog opens and false is returned, so the
                    // box stays unchecked until onActivityResult finishes activation.
                    if (!devicePolicyManager.isAdminActive(adminComponent)) {
                        Dialog dialog = createAdminDialog();
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                        return false;
                    } else {
                        // Admin already active: the spinner is shown and activation starts; the
                        // change is accepted and later confirmed or reset by licenseReceiver.
                        progressDialog = new ProgressDialog(appContext);
                        progressDialog.setMessage("Activating Samsung KNOX...");
                        progressDialog.setCancelable(false);
                        progressDialog.setCanceledOnTouchOutside(false);
                        progressDialog.setIndeterminate(true);
                        progressDialog.show();
                        activateKnoxLicense();
                    }
                } else {
                    // Turning Knox off: the spinner is shown, blocked keys are released and
                    // deactivation is requested; false keeps the box checked until the 802 result
                    // unchecks everything.
                    progressDialog = new ProgressDialog(appContext);
                    progressDialog.setMessage("Deactivating Samsung KNOX...");
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setIndeterminate(true);
                    progressDialog.show();

                    try {
                        KioskMode kioskMode = EnterpriseDeviceManager.getInstance(getActivity()).getKioskMode();
                        kioskMode.allowHardwareKeys(kioskMode.getAllBlockedHardwareKeys(), true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    deactivateKnoxLicense();
                    DeviceUtil.putBooleanSetting(getActivity(), key, status);
                    // This early return skips syncSettingToFirebase, so turning Knox off is never
                    // written to the database.
                    return false;
                }
            } else if (key.equalsIgnoreCase(getString(R.string.pref_key_disable_other_home))) {
                DeviceUtil.putBooleanSetting(getActivity(), key, status);
                if (status) {
                    setKioskHomeActivity();
                    checkBoxPreference.setChecked(true);
                } else {
                    resetKioskHomeActivity();
                    checkBoxPreference.setChecked(false);
                }
            } else if (key.equalsIgnoreCase(getString(R.string.pref_key_disable_safe_mode))) {
                DeviceUtil.putBooleanSetting(getActivity(), key, status);
                if (status) {
                    checkBoxPreference.setChecked(true);
                    // Only the safe-mode branch checks the Knox result: a false return shows the
                    // pref_key_message toast while the box stays checked.
                    boolean result = setSafeModeAllowed(false);
                    if (!result) {
                        Toast.makeText(getActivity().getApplicationContext(), getString(R.string.pref_key_message), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    setSafeModeAllowed(true);
                    checkBoxPreference.setChecked(false);
                }
            } else if (key.equalsIgnoreCase(getString(R.string.pref_key_disable_factory_reset))) {
                DeviceUtil.putBooleanSetting(getActivity(), key, status);
                if (status) {
                    setFactoryResetAllowed(false);
                    checkBoxPreference.setChecked(true);
                } else {
                    setFactoryResetAllowed(true);
                    checkBoxPreference.setChecked(false);
                }
            } else if (key.equalsIgnoreCase(getString(R.string.pref_key_disable_usb))) {
                DeviceUtil.putBooleanSetting(getActivity(), key, status);
                if (status) {
                    setUsbHostStorageAllowed(false);
                    setUsbDebuggingEnabled2(false);
                    setUsbMediaPlayerEnabled(false);
                    setUsbTetheringEnabled(false);
                    checkBoxPreference.setChecked(true);
                } else {
                    setUsbHostStorageAllowed(true);
                    setUsbDebuggingEnabled2(true);
                    setUsbMediaPlayerEnabled(true);
                    setUsbTetheringEnabled(true);
                    checkBoxPreference.setChecked(false);
                }
            } else if (key.equalsIgnoreCase(getString(R.string.pref_key_disable_wipe_recent))) {
                DeviceUtil.putBooleanSetting(getActivity(), key, status);
                if (status) {
                    // Clearing recent tasks is a one-off action when checked; unchecking has
                    // nothing to undo.
                    clearRecentTasks();
                    checkBoxPreference.setChecked(true);
                } else {
                    checkBoxPreference.setChecked(false);
                }
            } else if (key.equalsIgnoreCase(getString(R.string.pref_key_allow_multi_user))) {
                DeviceUtil.putBooleanSetting(getActivity(), key, status);
                if (status) {
                    // The multi-user setting is applied with allowMultipleUsers even though the
                    // option is hidden from the screen.
                    setMultiUserAllowed(true);
                    checkBoxPreference.setChecked(true);
                } else {
                    setMultiUserAllowed(false);
                    checkBoxPreference.setChecked(false);
                }
            } else if (key.equalsIgnoreCase(getString(R.string.pref_key_disable_ota_updates))) {
                DeviceUtil.putBooleanSetting(getActivity(), key, status);
                if (status) {
                    setOtaUpgradeAllowed(false);
                    checkBoxPreference.setChecked(true);
                } else {
                    setOtaUpgradeAllowed(true);
                    checkBoxPreference.setChecked(false);
                }
            } else if (key.equalsIgnoreCase(getString(R.string.pref_key_disable_sd_card))) {
                DeviceUtil.putBooleanSetting(getActivity(), key, status);
                if (status) {
                    setSdCardState2(false);
                    checkBoxPreference.setChecked(true);
                } else {
                    setSdCardState2(true);
                    checkBoxPreference.setChecked(false);
                }
            } else if (key.equalsIgnoreCase(getString(R.string.pref_key_disable_status_bar))) {
                DeviceUtil.putBooleanSetting(getActivity(), key, status);
                if (status) {
                    setStatusBarHidden(true);
                    checkBoxPreference.setChecked(true);
                } else {
                    setStatusBarHidden(false);
                    checkBoxPreference.setChecked(false);
                }
            } else if (key.equalsIgnoreCase(getString(R.string.pref_key_disable_power_off))) {
                DeviceUtil.putBooleanSetting(getActivity(), key, status);
                if (status) {
                    setPowerOffAllowed(false);
                    checkBoxPreference.setChecked(true);
                } else {
                    setPowerOffAllowed(true);
                    checkBoxPreference.setChecked(false);
                }
            } else if (key.equalsIgnoreCase(getString(R.string.pref_key_disable_app_install))) {
                DeviceUtil.putBooleanSetting(getActivity(), key, status);
                if (status) {
                    // The checked state is passed as is; the comment above
                    // setAppInstallationAllowed gives the resulting Knox mode.
                    setAppInstallationAllowed(true);
                    checkBoxPreference.setChecked(true);
                } else {
                    setAppInstallationAllowed(false);
                    checkBoxPreference.setChecked(false);
                }
            } else if (key.equalsIgnoreCase(getString(R.string.pref_key_disable_app_uninstall))) {
                DeviceUtil.putBooleanSetting(getActivity(), key, status);
                if (status) {
                    setAppUninstallationAllowed(true);
                    checkBoxPreference.setChecked(true);
                } else {
                    setAppUninstallationAllowed(false);
                    checkBoxPreference.setChecked(false);
                }
            } else {
                // A key not matched above is only saved and reflected in the checkbox, with no
                // device policy applied.
                DeviceUtil.putBooleanSetting(getActivity(), key, status);
                if (status) {
                    checkBoxPreference.setChecked(true);
                } else {
                    checkBoxPreference.setChecked(false);
                }
            }

            // Every accepted change, including turning Knox on, is then offered to Firebase, which
            // writes it only for subscribed builds.
            syncSettingToFirebase(key, status);

            // Returning true lets the framework store the new checked state as well.
            return true;
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {
            // Only the hardware keys entry opens a dialog; clicks on checkboxes are consumed here
            // and handled by the change listener.
            if (preference.getKey().equals(getString(R.string.pref_key_disable_hardware_keys))) {
                Dialog dialog = createHardwareKeysDialog(getActivity());
                if (dialog != null) {
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                }
            }
            return true;
        }

        @Override
        public void onResume() {
            super.onResume();
        }

        @Override
        public void onStop() {
            super.onStop();
            // Detaching in onStop stops remote values from being applied while the screen is not
            // visible.
            removeKnoxListeners();
        }

        /**
         * Sets the master box and every option box to the same value; used to clear the screen
         * when Knox is off or deactivated.
         */
        public void setAllCheckboxes(boolean val) {
            enableKnoxPref.setChecked(val);
            disableOtherHomePref.setChecked(val);
            disableSafeModePref.setChecked(val);
            disableFactoryResetPref.setChecked(val);
            disableUsbPref.setChecked(val);
            disableRecentAppsPref.setChecked(val);
            allowMultiUserPref.setChecked(val);
            disableOtaUpdatesPref.setChecked(val);
            disableSdCardPref.setChecked(val);
            disableStatusBarPref.setChecked(val);
            disablePowerOffPref.setChecked(val);
            disableAppInstallPref.setChecked(val);
            disableAppUninstallPref.setChecked(val);
        }

        public void setPreferencesEnabled(boolean val) {
            // The master box is checked, not enabled, so it stays clickable and mirrors the Knox
            // state; the options are enabled or disabled with it.
            enableKnoxPref.setChecked(val);
            disableOtherHomePref.setEnabled(val);
            disableSafeModePref.setEnabled(val);
            disableFactoryResetPref.setEnabled(val);
            disableUsbPref.setEnabled(val);
            disableRecentAppsPref.setEnabled(val);
            // Multi-user follows multiUserSupported rather than val, so it stays enabled on
            // supported devices even while Knox is off.
            allowMultiUserPref.setEnabled(multiUserSupported);
            disableOtaUpdatesPref.setEnabled(val);
            disableSdCardPref.setEnabled(val);
            disableStatusBarPref.setEnabled(val);
            hardwareKeysPreference.setEnabled(val);
            disablePowerOffPref.setEnabled(val);
            disableAppInstallPref.setEnabled(val);
            disableAppUninstallPref.setEnabled(val);
        }

        /**
         * Summaries for the active state; the master entry switches to the deactivate text, and
         * multi-user shows a not-supported text when the device lacks support.
         */
        public void setActiveSummaries() {
            enableKnoxPref.setSummary(getString(R.string.pref_summary_deactivate_samsung_knox));
            disableOtherHomePref.setSummary(getString(R.string.pref_summary_disable_other_home));
            disableSafeModePref.setSummary(getString(R.string.pref_summary_disable_safe_mode));
            disableFactoryResetPref.setSummary(getString(R.string.pref_summary_disable_factory_reset));
            disableUsbPref.setSummary(getString(R.string.pref_summary_disable_usb));
            disableRecentAppsPref.setSummary(getString(R.string.pref_summary_wipe_recent_apps));
            allowMultiUserPref.setSummary(multiUserSupported ? getString(R.string.pref_summary_allow_multi_user) : getString(R.string.pref_summary_not_supported_multi_user));
            disableOtaUpdatesPref.setSummary(getString(R.string.pref_summary_disable_ota_updates));
            disableSdCardPref.setSummary(getString(R.string.pref_summary_disable_sd_card));
            disableStatusBarPref.setSummary(getString(R.string.pref_summary_disable_status_bar));
            hardwareKeysPreference.setSummary(getString(R.string.pref_summary_disable_hardware_keys));
            disablePowerOffPref.setSummary(getString(R.string.pref_summary_disable_power_off));
            disableAppInstallPref.setSummary(getString(R.string.pref_summary_disable_app_install));
            disableAppUninstallPref.setSummary(getString(R.string.pref_summary_disable_app_uninstall));
        }

        /**
         * Summaries for the inactive state: every option shows the samsung_KNOX_enabled text,
         * except multi-user on unsupported devices.
         */
        public void setInactiveSummaries() {
            enableKnoxPref.setSummary(getString(R.string.pref_summary_samsung_knox));
            disableOtherHomePref.setSummary(getString(R.string.pref_summary_samsung_KNOX_enabled));
            disableSafeModePref.setSummary(getString(R.string.pref_summary_samsung_KNOX_enabled));
            disableFactoryResetPref.setSummary(getString(R.string.pref_summary_samsung_KNOX_enabled));
            disableUsbPref.setSummary(getString(R.string.pref_summary_samsung_KNOX_enabled));
            disableRecentAppsPref.setSummary(getString(R.string.pref_summary_samsung_KNOX_enabled));
            allowMultiUserPref.setSummary(multiUserSupported ? getString(R.string.pref_summary_samsung_KNOX_enabled) : getString(R.string.pref_summary_not_supported_multi_user));
            disableOtaUpdatesPref.setSummary(getString(R.string.pref_summary_samsung_KNOX_enabled));
            disableSdCardPref.setSummary(getString(R.string.pref_summary_samsung_KNOX_enabled));
            disableStatusBarPref.setSummary(getString(R.string.pref_summary_samsung_KNOX_enabled));
            hardwareKeysPreference.setSummary(getString(R.string.pref_summary_samsung_KNOX_enabled));
            disablePowerOffPref.setSummary(getString(R.string.pref_summary_samsung_KNOX_enabled));
            disableAppInstallPref.setSummary(getString(R.string.pref_summary_samsung_KNOX_enabled));
            disableAppUninstallPref.setSummary(getString(R.string.pref_summary_samsung_KNOX_enabled));
        }

        /**
         * Writes one boolean under knoxRef with the preference key as the child name, gated by the
         * same upgrade, distribution and subscription checks as syncHardwareKeys.
         */
        public void syncSettingToFirebase(String key, boolean status) {

            if (DeviceUtil.getSettingString(appContext, "upgrade_status", "0").equalsIgnoreCase("1") && DeviceUtil.getDistributionType(appContext) == 2) {
                if (DeviceUtil.getIntSetting(appContext, "is_subscribe", 0) == 1) {
                    // A write here also reaches knoxListener on each device listening to the node,
                    // which then applies the value there.
                    knoxRef.child(key).setValue(status);
                }
            }
        }

        /**
         * Clears the recent task list through Kiosk mode and returns its result; any exception is
         * logged and yields false.
         */
        public boolean clearRecentTasks() {
            EnterpriseDeviceManager edm = null;
            boolean result = false;
            try {
                edm = EnterpriseDeviceManager.getInstance(getActivity());
                KioskMode kioskMode = edm.getKioskMode();
                result = kioskMode.wipeRecentTasks();
            } catch (Exception e) {
                Log.i(TAG, "SecurityException: " + e);
            }
            return result;
        }

        /**
         * Like the helpers below: it fetches the Knox manager, calls one policy method, returns
         * its boolean, and returns false on any exception after logging it.
         */
        public boolean setFactoryResetAllowed(boolean allow) {
            boolean result = false;
            try {
                EnterpriseDeviceManager edm = EnterpriseDeviceManager.getInstance(getActivity());
                RestrictionPolicy rPolicy = edm.getRestrictionPolicy();
                result = rPolicy.allowFactoryReset(allow);
            } catch (Exception e) {
                Log.i(TAG, "SecurityException: " + e);

            }
            return result;
        }

        public boolean setSafeModeAllowed(boolean allow) {
            boolean result = false;
            try {
                EnterpriseDeviceManager edm = EnterpriseDeviceManager.getInstance(getActivity());
                RestrictionPolicy rPolicy = edm.getRestrictionPolicy();
                result = rPolicy.allowSafeMode(allow);
            } catch (Exception e) {
                // Safe mode logs at error level, unlike the other helpers.
                Log.e(TAG, "SecurityException: " + e);
            }
            return result;
        }

        /**
         * Applies the multi-user permission through MultiUserManager and returns its result.
         */
        public boolean setMultiUserAllowed(boolean allow) {
            boolean result = false;
            try {
                EnterpriseDeviceManager edm = EnterpriseDeviceManager.getInstance(getActivity());
                MultiUserManager mum = edm.getMultiUserManager();
                mum.multipleUsersSupported();
                result = mum.allowMultipleUsers(allow);
            } catch (Exception e) {
                Log.i(TAG, "SecurityException: " + e);
            }
            return result;
        }

        public boolean setUsbHostStorageAllowed(boolean allow) {
            boolean result = false;
            try {
                EnterpriseDeviceManager edm = EnterpriseDeviceManager.getInstance(getActivity());
                RestrictionPolicy rPolicy = edm.getRestrictionPolicy();
                result = rPolicy.allowUsbHostStorage(allow);
            } catch (Exception e) {
                Log.i(TAG, "SecurityException: " + e);
            }
            return result;
        }

        public boolean setUsbMediaPlayerEnabled(boolean enabled) {
            boolean result = false;
            try {
                EnterpriseDeviceManager edm = EnterpriseDeviceManager.getInstance(getActivity());
                RestrictionPolicy rPolicy = edm.getRestrictionPolicy();
                result = rPolicy.setUsbMediaPlayerAvailability(enabled);
            } catch (Exception e) {
                Log.i(TAG, "SecurityException: " + e);
            }
            return result;
        }

        /**
         * The Knox setUsbDebuggingEnabled call is reached through this helper, which the USB
         * branches of both the change handler and knoxListener use.
         */
        public boolean setUsbDebuggingEnabled2(boolean enable) {
            boolean result = false;
            try {
                EnterpriseDeviceManager edm = EnterpriseDeviceManager.getInstance(getActivity());
                RestrictionPolicy rPolicy = edm.getRestrictionPolicy();
                result = rPolicy.setUsbDebuggingEnabled(enable);
            } catch (Exception e) {
                Log.i(TAG, "SecurityException: " + e);
            }
            return result;
        }

        public boolean setUsbTetheringEnabled(boolean enabled) {
            boolean result = false;
            try {
                EnterpriseDeviceManager edm = EnterpriseDeviceManager.getInstance(getActivity());
                RestrictionPolicy rPolicy = edm.getRestrictionPolicy();
                result = rPolicy.setUsbTethering(enabled);
            } catch (Exception e) {
                Log.i(TAG, "SecurityException: " + e);
            }
            return result;
        }

        /**
         * Sets the ProKiosk home activity to this app's package; it returns true whenever
         * setHomeActivity returns without throwing, since that call's result is not read.
         */
        public boolean setKioskHomeActivity() {

            boolean result = false;
            try {
                EnterpriseDeviceManager edm = EnterpriseDeviceManager.getInstance(getActivity());
                ApplicationPolicy apm = edm.getApplicationPolicy();

                CustomDeviceManager customDeviceManager = CustomDeviceManager.getInstance();
                ProKioskManager proKioskManager = customDeviceManager.getProKioskManager();
                proKioskManager.setHomeActivity("net.pelvoza.enterprisedevicekiosklockdown");
                result = true;
            } catch (Exception e) {
                Log.i(TAG, "SecurityException: " + e);
            }
            return result;
        }

        /**
         * Makes the same setHomeActivity call with this app's package and returns true when
         * nothing throws; it runs when the other-home option is turned off.
         */
        public boolean resetKioskHomeActivity() {

            boolean result = false;
            try {
                EnterpriseDeviceManager edm = EnterpriseDeviceManager.getInstance(getActivity());
                ApplicationPolicy apm = edm.getApplicationPolicy();


                CustomDeviceManager customDeviceManager = CustomDeviceManager.getInstance();
                ProKioskManager proKioskManager = customDeviceManager.getProKioskManager();
                proKioskManager.setHomeActivity("net.pelvoza.enterprisedevicekiosklockdown");

                result = true;
            } catch (Exception e) {
                Log.i(TAG, "SecurityException: " + e);
            }
            return result;
        }

        public boolean setOtaUpgradeAllowed(boolean allow) {
            boolean result = false;
            try {
                EnterpriseDeviceManager edm = EnterpriseDeviceManager.getInstance(getActivity());
                RestrictionPolicy rPolicy = edm.getRestrictionPolicy();
                result = rPolicy.allowOTAUpgrade(allow);
            } catch (Exception e) {
                Log.i(TAG, "SecurityException: " + e);
            }
            return result;
        }

        /**
         * Passes enabled straight to setSdCardState, so true enables the card and false disables
         * it.
         */
        public boolean setSdCardState2(boolean enabled) {
            boolean result = false;
            try {
                EnterpriseDeviceManager edm = EnterpriseDeviceManager.getInstance(getActivity());
                RestrictionPolicy rPolicy = edm.getRestrictionPolicy();
                result = rPolicy.setSdCardState(enabled);
            } catch (Exception e) {
                Log.i(TAG, "SecurityException: " + e);
            }
            return result;
        }

        /**
         * true hides the status bar through Kiosk mode, false shows it again.
         */
        public boolean setStatusBarHidden(boolean hide) {
            boolean result = false;
            try {
                EnterpriseDeviceManager edm = EnterpriseDeviceManager.getInstance(getActivity());
                KioskMode kioskMode = edm.getKioskMode();
                result = kioskMode.hideStatusBar(hide);
            } catch (Exception e) {
                Log.i(TAG, "SecurityException: " + e);
            }
            return result;
        }

        /**
         * Catches every exception but logs only the fixed text, without the exception.
         */
        public boolean setPowerOffAllowed(boolean allow) {

            boolean result = false;
            try {
                EnterpriseDeviceManager emdm = EnterpriseDeviceManager.getInstance(getActivity());
                RestrictionPolicy rPolicy = emdm.getRestrictionPolicy();
                result = rPolicy.allowPowerOff(allow);
            } catch (Exception e) {
                Log.i(TAG, "SecurityException");
            }

            return result;
        }

        // true blocks app installs (mode 0), false allows them (mode 1)
        public boolean setAppInstallationAllowed(boolean result) {
            boolean res = false;
            try {
                EnterpriseDeviceManager edm = EnterpriseDeviceManager.getInstance(getActivity());
                ApplicationPolicy apm = edm.getApplicationPolicy();
                if (result) {
                    res = apm.setApplicationInstallationMode(0);
                } else {
                    res = apm.setApplicationInstallationMode(1);
                }
            } catch (Exception e) {
                Log.i(TAG, "SecurityException: " + e);
            }
            return res;
        }

        // true blocks app uninstalls (mode 0), false allows them (mode 1)
        public boolean setAppUninstallationAllowed(boolean result) {
            boolean res = false;
            try {
                EnterpriseDeviceManager edm = EnterpriseDeviceManager.getInstance(getActivity());
                ApplicationPolicy apm = edm.getApplicationPolicy();
                if (result) {
                    res = apm.setApplicationUninstallationMode(0);
                } else {
                    res = apm.setApplicationUninstallationMode(1);
                }
            } catch (Exception e) {
                Log.i(TAG, "SecurityException: " + e);
            }
            return res;
        }

        /**
         * Builds, but does not show, a dialog with one checkbox per hardware key, pre-checked from
         * Kiosk mode's blocked keys. OK applies the choice both remotely and locally; Cancel and
         * the close icon only dismiss.
         */
        public AlertDialog createHardwareKeysDialog(final Activity activity) {
            EnterpriseDeviceManager edm = EnterpriseDeviceManager.getInstance(getActivity());
            KioskMode kioskMode = edm.getKioskMode();
            // Current blocked keys are the starting state, so the dialog reflects what the device
            // enforces, not the stored remote values.
            List<Integer> hardwareKeys = kioskMode.getAllBlockedHardwareKeys();

            //inflate and find the elements
            AlertDialog dialog = null;
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            if (inflater != null) {
                // The inflated view is attached to the activity's R.id.root view group.
                View view = inflater.inflate(R.layout.dialog_knox_hardware_button, (ViewGroup) activity.findViewById(R.id.root));
                final CheckBox chkDisableHome = view.findViewById(R.id.chkDisableHome);
                final CheckBox chkDisableBack = view.findViewById(R.id.chkDisableBack);
                final CheckBox chkDisableVolumeUp = view.findViewById(R.id.chkDisableVolumeUp);
                final CheckBox chkDisableVolumeDown = view.findViewById(R.id.chkDisableVolumeDown);
                final CheckBox chkDisablePower = view.findViewById(R.id.chkDisablePower);
                final CheckBox chkDisableHeadsetHook = view.findViewById(R.id.chkDisableHeadsetHook);
                final CheckBox chkDisableRecent = view.findViewById(R.id.chkDisableRecent);

                AppCompatButton btnOk = view.findViewById(R.id.btnOk);
                AppCompatButton btnCancel = view.findViewById(R.id.btnCancel);
                ImageView iv_cancle = view.findViewById(R.id.iv_cancle);


                // The OK button is tinted with the stored primary colour; a stored 0 means unset
                // and falls back to the fixed default colour.
                final int primaryColor = DeviceUtil.getIntSetting(activity, "strPrimaryColor", 0);
                Drawable drawable = AppCompatResources.getDrawable(getActivity(), R.drawable.button_bg);
                drawable = DrawableCompat.wrap(drawable);
                DrawableCompat.setTint(drawable, (primaryColor == 0) ? Color.parseColor("#990D00") : primaryColor);
                btnOk.setBackgroundDrawable(drawable);

                // Each blocked key code checks its box; codes outside these seven are ignored.
                for (int i = 0; i < hardwareKeys.size(); i++) {
                    if (hardwareKeys.get(i) == KeyEvent.KEYCODE_HOME) {
                        chkDisableHome.setChecked(true);
                    } else if (hardwareKeys.get(i) == KeyEvent.KEYCODE_BACK) {
                        chkDisableBack.setChecked(true);
                    } else if (hardwareKeys.get(i) == KeyEvent.KEYCODE_VOLUME_UP) {
                        chkDisableVolumeUp.setChecked(true);
                    } else if (hardwareKeys.get(i) == KeyEvent.KEYCODE_VOLUME_DOWN) {
                        chkDisableVolumeDown.setChecked(true);
                    } else if (hardwareKeys.get(i) == KeyEvent.KEYCODE_POWER) {
                        chkDisablePower.setChecked(true);
                    } else if (hardwareKeys.get(i) == KeyEvent.KEYCODE_HEADSETHOOK) {
                        chkDisableHeadsetHook.setChecked(true);
                    } else if (hardwareKeys.get(i) == KeyEvent.KEYCODE_APP_SWITCH) {
                        chkDisableRecent.setChecked(true);
                    }
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setView(view);

                dialog = builder.create();

                // The dialog cannot be dismissed by Back or an outside tap, only by its buttons or
                // the close icon.
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);

                final AlertDialog finalDialog = dialog;
                // Cancel closes without touching Kiosk mode or Firebase.
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finalDialog.dismiss();
                    }
                });

                final AlertDialog finalDialog1 = dialog;
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finalDialog1.dismiss();
                    }
                });

                final AlertDialog finalDialog2 = dialog;
                // The close icon behaves like Cancel.
                iv_cancle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finalDialog2.dismiss();
                    }
                });


                final AlertDialog finalDialog3 = dialog;
                // OK dismisses first, then turns the checkboxes into key lists and remote flags,
                // syncs them and applies them.
                btnOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finalDialog3.dismiss();


                        ArrayList<HardwareKeyDetails> hardwareKeyDetails = new ArrayList<>();

                        KioskMode kioskMode = EnterpriseDeviceManager.getInstance(getActivity()).getKioskMode();
                        List<Integer> enabledHardwareKeys = new ArrayList<>();
                        List<Integer> disabledHardwareKeys = new ArrayList<>();

                        // A checked box means block: the key goes into enabledHardwareKeys, which
                        // is passed with false below.
                        if (chkDisableHome.isChecked()) {
                            enabledHardwareKeys.add(KeyEvent.KEYCODE_HOME);
                        } else {
                            disabledHardwareKeys.add(KeyEvent.KEYCODE_HOME);
                        }

                        if (chkDisableBack.isChecked()) {
                            enabledHardwareKeys.add(KeyEvent.KEYCODE_BACK);
                        } else {
                            disabledHardwareKeys.add(KeyEvent.KEYCODE_BACK);
                        }

                        if (chkDisableVolumeUp.isChecked()) {
                            enabledHardwareKeys.add(KeyEvent.KEYCODE_VOLUME_UP);
                        } else {
                            disabledHardwareKeys.add(KeyEvent.KEYCODE_VOLUME_UP);
                        }

                        if (chkDisableVolumeDown.isChecked()) {
                            enabledHardwareKeys.add(KeyEvent.KEYCODE_VOLUME_DOWN);
                        } else {
                            disabledHardwareKeys.add(KeyEvent.KEYCODE_VOLUME_DOWN);
                        }

                        if (chkDisablePower.isChecked()) {
                            enabledHardwareKeys.add(KeyEvent.KEYCODE_POWER);
                        } else {
                            disabledHardwareKeys.add(KeyEvent.KEYCODE_POWER);
                        }

                        if (chkDisableHeadsetHook.isChecked()) {
                            enabledHardwareKeys.add(KeyEvent.KEYCODE_HEADSETHOOK);
                        } else {
                            disabledHardwareKeys.add(KeyEvent.KEYCODE_HEADSETHOOK);
                        }


                        if (chkDisableRecent.isChecked()) {
                            enabledHardwareKeys.add(KeyEvent.KEYCODE_APP_SWITCH);
                        } else {
                            disabledHardwareKeys.add(KeyEvent.KEYCODE_APP_SWITCH);
                        }


                        // The child names written here are the ones hardwareKeysListener reads, so
                        // another device listening to the same node applies the same key set.
                        hardwareKeyDetails.add(new HardwareKeyDetails("blockHome", chkDisableHome.isChecked()));
                        hardwareKeyDetails.add(new HardwareKeyDetails("blockBack", chkDisableBack.isChecked()));
                        hardwareKeyDetails.add(new HardwareKeyDetails("blockVolumeUp", chkDisableVolumeUp.isChecked()));
                        hardwareKeyDetails.add(new HardwareKeyDetails("blockVolumeDown", chkDisableVolumeDown.isChecked()));
                        hardwareKeyDetails.add(new HardwareKeyDetails("blockPower", chkDisablePower.isChecked()));
                        hardwareKeyDetails.add(new HardwareKeyDetails("blockHeadsetHook", chkDisableHeadsetHook.isChecked()));
                        hardwareKeyDetails.add(new HardwareKeyDetails("blockRecent", chkDisableRecent.isChecked()));

                        // The remote write happens before the local change; the write is still
                        // gated on subscription inside syncHardwareKeys.
                        syncHardwareKeys(hardwareKeysRef, hardwareKeyDetails);

                        // Kiosk mode errors here are not caught, unlike in hardwareKeysListener.
                        kioskMode.allowHardwareKeys(enabledHardwareKeys, false);
                        kioskMode.allowHardwareKeys(disabledHardwareKeys, true);


                    }
                });
            }
            return dialog;
        }

    }

    /**
     * Writes one status to the stored Knox flags; the fragment calls it with false after a license
     * deactivation so the next restore finds every option off.
     */
    public static void setKnoxRestrictions(boolean status, Context context) {

        // disableStatusBar is not among these keys, so its stored value is left as it was.
        DeviceUtil.putBooleanSetting(context, "enableKnox", status);
        DeviceUtil.putBooleanSetting(context, "disableOtherHomeScreen", status);
        DeviceUtil.putBooleanSetting(context, "disableSafeMode", status);
        DeviceUtil.putBooleanSetting(context, "disableFactoryReset", status);
        DeviceUtil.putBooleanSetting(context, "disableUSB", status);
        DeviceUtil.putBooleanSetting(context, "disableRecentApps", status);
        DeviceUtil.putBooleanSetting(context, "allowMultiUser", status);
        DeviceUtil.putBooleanSetting(context, "disableOTAUpdates", status);
        DeviceUtil.putBooleanSetting(context, "disableSDCard", status);
        DeviceUtil.putBooleanSetting(context, "disablePowerOff", status);
        DeviceUtil.putBooleanSetting(context, "disableAppInstall", status);
        DeviceUtil.putBooleanSetting(context, "disableAppUninstall", status);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(DeviceUtil.themeResId);
        // Must happen before the fragment transaction, because the fragment reads appContext in
        // its onCreate.
        appContext = this;

        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.activity_title_samsung_knox_settings);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // The window styling comes from shared values in ThemeManager.
        customViewHelper = new ThemeManager(this);

        ThemeManager.styleWindow(getWindow(), actionBar);

        // The screen is kept on unless the screen_timeout setting is true.
        if (!DeviceUtil.getBooleanSetting(getApplicationContext(), "screen_timeout", false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }


        layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Replaces the content view with a new settings fragment each time the activity is
        // created.
        getFragmentManager().beginTransaction().replace(android.R.id.content, new SamsungKnoxSettingsFragment()).commit();

        // Finish right away when started with the ActiveApp flag
        if (getIntent().getBooleanExtra("ActiveApp", false)) {
            // With the ActiveApp extra set, the activity finishes straight after committing the
            // fragment.
            finish();
        }

    }


    /**
     * The toolbar Up button acts as Back; every item, handled or not, reports true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }


}
