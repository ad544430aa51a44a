/*
 * Edits how the kiosk home screen looks and how WiFi and Bluetooth behave, and stores each choice
 * in shared settings through DeviceUtil and PrefsStore. The activity applies the theme and, unless
 * screen timeout is enabled, keeps the screen on. It also publishes itself, its inflater and its
 * action bar through static fields, then hosts LookFeelFragment. The fragment builds its
 * preferences from an XML resource, locks or unlocks most of them according to the upgrade_status
 * setting, and opens a dialog for each click. Each dialog handler stores the choice, updates that
 * preference's summary and, for WiFi or Bluetooth, toggles the radio and calls
 * HomeActivity.sendPeripheralSettings. The static fields are shared by both classes and are
 * cleared in onDestroy only by the instance they point to.
 */
package net.pelvoza.enterprisedevicekiosklockdown;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;

import net.pelvoza.enterprisedevicekiosklockdown.customview.ColorPickerDialog;
import net.pelvoza.enterprisedevicekiosklockdown.customview.ThemeManager;

import app.settings.DeviceUtil;
import app.settings.PrefsStore;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.ActionBar;

/**
 * Hosts LookFeelFragment in android.R.id.content. Because the fragment is a static nested class,
 * it reaches this activity only through getActivity() and the static fields below, so those fields
 * must be set before the fragment is created.
 */
public class CustomizeLookFeelActivity extends AppCompatActivity {

    /**
     * Inflater shared with the fragment. It is set in onCreate and reassigned by the dialog
     * builders just before they inflate, and it is nulled in onDestroy.
     */
    public static LayoutInflater layoutInflater;
    /**
     * Held statically so the negative button of the title dialog can dismiss it by reference.
     * showSettingDialog assigns it each time the title dialog is opened.
     */
    public static AlertDialog homeTitleDialog;
    /**
     * The running activity instance. The fragment uses it for toasts, PrefsStore lookups, the
     * color picker and the custom size dialogs. onDestroy compares against it to decide whether
     * the statics still belong to the instance being destroyed.
     */
    static Context activityContext;
    /**
     * Captured in onCreate before applyTheme runs, so ThemeManager.styleWindow gets it both there
     * and again when a new primary color is picked in the fragment.
     */
    static ActionBar actionBar;
    /**
     * Index into the eleven-entry colorOptions array of the color dialog (0..10). The fragment's
     * onCreate derives it from the text_color setting, and it is passed as the preselected item.
     */
    static int textColorIndex;
    /**
     * Index into the five icon size options (0 Small .. 4 Custom). It is derived from the
     * icon_size setting in the fragment's onCreate and updated on each pick.
     */
    static int iconSizeIndex;
    /**
     * Index into the five font size options (0 Same as Icon Size .. 4 Custom Font Size). It is
     * derived from the text_size setting and updated on each pick.
     */
    static int fontSizeIndex;
    /**
     * WiFi mode used by the WiFi dialog: 0 don't care, 1 always on, 2 always off. The fragment's
     * onCreate sets it from the stored status, and the dialog rows change it.
     */
    static int wifiState;
    /**
     * Bluetooth mode, with the same 0/1/2 meaning as wifiState. It is read from the stored
     * Bluetooth status and changed by the Bluetooth dialog rows.
     */
    static int bluetoothState;
    /**
     * Kept so the single-choice listener can dismiss the dialog after storing the chosen icon
     * size. The static field is needed because the dialog object is created only after the
     * listener.
     */
    static AlertDialog iconSizeDialog;
    /**
     * Same role as iconSizeDialog, for the font size list.
     */
    static AlertDialog fontSizeDialog;
    /**
     * Same role as iconSizeDialog, for the text color list.
     */
    static AlertDialog textColorDialog;
    private static final String TAG = "CustomizeLookFeelActivity";
    /**
     * Holds whichever of the tap-count or tap-notification dialogs was opened last. Their cancel
     * icons dismiss through this field, so opening one replaces the reference to the other.
     */
    private static AlertDialog customDialog;
    /**
     * Rebuilt on every applyTheme call. Window styling itself goes through the static
     * ThemeManager.styleWindow.
     */
    ThemeManager themeHelper;

    /**
     * Applies the stored theme resource and then styles the window and action bar. It runs in
     * onCreate and again in onResume, so a theme or color changed elsewhere is applied when the
     * user returns here.
     */
    private void applyTheme() {
        setTheme(DeviceUtil.themeResId);
        themeHelper = new ThemeManager(this);
        ThemeManager.styleWindow(getWindow(), actionBar);
    }

    /**
     * Back and the Up arrow lead to the same place. Either way the screen reopens
     * UserSettingsActivity in a new task and finishes this activity.
     */
    @Override
    public void onBackPressed() {
        // The default back handling already finishes the activity. The explicit start then brings
        // up UserSettingsActivity, and the extra finish() has no further effect.
        super.onBackPressed();
        Intent intent = new Intent(getApplicationContext(), UserSettingsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Order matters here. The action bar is fetched before applyTheme so styleWindow can use it.
     * The statics are published before the fragment transaction so the fragment's onCreate can
     * read activityContext.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Shows the Up arrow, which onOptionsItemSelected handles for android.R.id.home.
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        applyTheme();
        setTitle(R.string.activity_title_customizelookandfeel);
        // The screen_timeout setting defaults to false, so with nothing stored the screen is kept
        // on. The fragment's checkbox listener adds or clears the same flag while this screen is
        // open.
        if (!DeviceUtil.getBooleanSetting(getApplicationContext(), "screen_timeout", false)) {
            Log.i(TAG, "Screen Timeout");
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // The fragment's dialog builders reassign this same field later, so it is set here only
        // for its first use.
        layoutInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        activityContext = CustomizeLookFeelActivity.this;
        // Commit runs asynchronously, so the fragment is created after the static assignments
        // above. The color picker handler repeats this replace to rebuild the screen with a fresh
        // fragment.
        getFragmentManager().beginTransaction().replace(android.R.id.content, new LookFeelFragment()).commit();
    }

    /**
     * Returns true for every item, so all menu selections are consumed here. Only
     * android.R.id.home does anything, and it navigates exactly as onBackPressed does.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            Intent intent = new Intent(getApplicationContext(), UserSettingsActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        }
        return true;
    }

    /**
     * Reapplies theme and window styling each time the activity comes to the front, covering
     * changes made while it was in the background.
     */
    @Override
    protected void onResume() {
        super.onResume();
        applyTheme();
    }

    /**
     * Clears all shared statics so dialogs and views from a dead activity are not kept reachable
     * through them.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The identity check protects a newer instance. If a second instance has already
        // overwritten activityContext, the older instance's later onDestroy leaves the newer
        // instance's statics untouched.
        if (activityContext == this) {
            activityContext = null;
            layoutInflater = null;
            actionBar = null;
            homeTitleDialog = null;
            iconSizeDialog = null;
            fontSizeDialog = null;
            textColorDialog = null;
            customDialog = null;
        }
    }

    /**
     * One listener, this fragment, serves most preferences. onPreferenceClick tells them apart by
     * comparing the clicked key with each string resource key. The fields keep preference
     * references so dialog handlers can update their summaries.
     */
    @SuppressLint("ValidFragment")
    public static class LookFeelFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener {

        /**
         * The preference fields are looked up in onCreate and later read by dialog callbacks to
         * set summaries. They are not null while the fragment's dialogs are open.
         */
        Preference homeScreenTitlePref;
        Preference homeTitleColorPref;
        Preference advancedSettingPref;
        Preference wifiPref;
        Preference bluetoothPref;
        Preference tapCountPref;
        PreferenceCategory securityCategory;
        PreferenceCategory hiddenCategory;
        Preference iconSizePref;
        Preference fontSizePref;
        Preference fontColorPref;
        Preference spacingPref;
        CheckBoxPreference screenTimeoutPref;
        CheckBoxPreference fullScreenPref;
        Preference wallpaperPref;
        Preference lockScreenPref;
        Preference orientationPref;
        /**
         * Debounce for launching the lock-screen password activity. It is cleared on the first
         * tap, so repeated taps do nothing until onResume sets it back to true.
         */
        boolean clickEnabled = true;
        /**
         * Filled from the enable_brandng setting, with default true, in the upgraded branch of
         * onCreate.
         */
        boolean brandingEnabled = false;

        /**
         * Lets the user choose one of three fixed orientation strings stored under
         * home_screen_orientation. The current value marks one row as checked, and that value is
         * written back, which stores the default the first time. Tapping a row stores its string,
         * updates the preference summary and closes the dialog. The cancel icon closes it without
         * any change.
         */
        private void showOrientationDialog() {
            // Uses the AppCompat AlertDialog with the custom layout as its only content. The rows,
            // not dialog buttons, make the choice.
            androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(getActivity(), R.style.MyDialogStyle1);
            View orientationView = getLayoutInflater().inflate(R.layout.orientation_xml, null);
            alertDialogBuilder.setView(orientationView);
            androidx.appcompat.app.AlertDialog alertDialog = alertDialogBuilder.create();
            ImageView iv_landscape = orientationView.findViewById(R.id.iv_landscape);
            ImageView iv_portrait = orientationView.findViewById(R.id.iv_portrait);
            ImageView iv_system = orientationView.findViewById(R.id.iv_system);
            ImageView icon_cancle = orientationView.findViewById(R.id.iv_cancle);
            LinearLayout layout_landscape = orientationView.findViewById(R.id.layout_landscape);
            LinearLayout layout_portrait = orientationView.findViewById(R.id.layout_portrait);
            LinearLayout layout_system = orientationView.findViewById(R.id.layout_system);
            // Defaults to System Default Orientation. A stored value that matches none of the
            // three strings leaves every row unchecked, and nothing is written back.
            String sharedPreferences = DeviceUtil.getSettingString(getActivity(), "home_screen_orientation", "System Default Orientation");
            if (sharedPreferences.equals("System Default Orientation")) {
                Drawable systemIcon = getActivity().getDrawable(R.drawable.ic_check_icon);
                iv_system.setImageDrawable(systemIcon);
                Drawable landscapeIcon = getActivity().getDrawable(R.drawable.ic_uncheck_icon);
                iv_landscape.setImageDrawable(landscapeIcon);
                Drawable PortraitIcon = getActivity().getDrawable(R.drawable.ic_uncheck_icon);
                iv_portrait.setImageDrawable(PortraitIcon);
                // Writing the read value back turns the default into a stored value, so other
                // readers of home_screen_orientation see the same string that the summary shows.
                DeviceUtil.putStringSetting(getActivity(), "home_screen_orientation", "System Default Orientation");
                orientationPref.setSummary("System Default Orientation");
            } else if (sharedPreferences.equals("Portrait")) {
                Drawable systemIcon = getActivity().getDrawable(R.drawable.ic_uncheck_icon);
                iv_system.setImageDrawable(systemIcon);
                Drawable landscapeIcon = getActivity().getDrawable(R.drawable.ic_uncheck_icon);
                iv_landscape.setImageDrawable(landscapeIcon);
                Drawable PortraitIcon = getActivity().getDrawable(R.drawable.ic_check_icon);
                iv_portrait.setImageDrawable(PortraitIcon);
                DeviceUtil.putStringSetting(getActivity(), "home_screen_orientation", "Portrait");
                orientationPref.setSummary("Portrait");
            } else if (sharedPreferences.equals("Landscape")) {
                Drawable systemIcon = getActivity().getDrawable(R.drawable.ic_uncheck_icon);
                iv_system.setImageDrawable(systemIcon);
                Drawable landscapeIcon = getActivity().getDrawable(R.drawable.ic_check_icon);
                iv_landscape.setImageDrawable(landscapeIcon);
                Drawable PortraitIcon = getActivity().getDrawable(R.drawable.ic_uncheck_icon);
                iv_portrait.setImageDrawable(PortraitIcon);
                DeviceUtil.putStringSetting(getActivity(), "home_screen_orientation", "Landscape");
                orientationPref.setSummary("Landscape");
            }
            // Each row listener sets the icons, stores its string, sets the summary and then
            // dismisses. The summary is the only lasting visible change, because the dialog closes
            // right away.
            layout_system.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Drawable systemIcon = getActivity().getDrawable(R.drawable.ic_check_icon);
                    iv_system.setImageDrawable(systemIcon);
                    Drawable landscapeIcon = getActivity().getDrawable(R.drawable.ic_uncheck_icon);
                    iv_landscape.setImageDrawable(landscapeIcon);
                    Drawable PortraitIcon = getActivity().getDrawable(R.drawable.ic_uncheck_icon);
                    iv_portrait.setImageDrawable(PortraitIcon);
                    DeviceUtil.putStringSetting(getActivity(), "home_screen_orientation", "System Default Orientation");
                    orientationPref.setSummary("System Default Orientation");
                    alertDialog.dismiss();
                }
            });
            layout_portrait.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Drawable systemIcon = getActivity().getDrawable(R.drawable.ic_uncheck_icon);
                    iv_system.setImageDrawable(systemIcon);
                    Drawable landscapeIcon = getActivity().getDrawable(R.drawable.ic_uncheck_icon);
                    iv_landscape.setImageDrawable(landscapeIcon);
                    Drawable PortraitIcon = getActivity().getDrawable(R.drawable.ic_check_icon);
                    iv_portrait.setImageDrawable(PortraitIcon);
                    DeviceUtil.putStringSetting(getActivity(), "home_screen_orientation", "Portrait");
                    orientationPref.setSummary("Portrait");
                    alertDialog.dismiss();
                }
            });
            layout_landscape.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Drawable systemIcon = getActivity().getDrawable(R.drawable.ic_uncheck_icon);
                    iv_system.setImageDrawable(systemIcon);
                    Drawable landscapeIcon = getActivity().getDrawable(R.drawable.ic_check_icon);
                    iv_landscape.setImageDrawable(landscapeIcon);
                    Drawable PortraitIcon = getActivity().getDrawable(R.drawable.ic_uncheck_icon);
                    iv_portrait.setImageDrawable(PortraitIcon);
                    DeviceUtil.putStringSetting(getActivity(), "home_screen_orientation", "Landscape");
                    orientationPref.setSummary("Landscape");
                    alertDialog.dismiss();
                }
            });
            // Closes the dialog and stores nothing. The value written when the dialog opened stays
            // in place.
            icon_cancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                }
            });

            alertDialog.show();
        }

        /**
         * Shared by three features, which are chosen by text in the title: Spacing between the
         * icons, Custom Icon Size and Custom Font Size. Callers must pass titles containing those
         * exact phrases. The dialog is returned unshown and cannot be cancelled, so only its OK or
         * Cancel button closes it.
         */
        public Dialog createCustomSizeDialog(Context context, String title, String label, String currentValue, String unit) {
            Dialog customSizeDialog = new Dialog(context);
            customSizeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            customSizeDialog.setCancelable(false);
            customSizeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            customSizeDialog.setContentView(R.layout.dialog_custom_size);

            // A primary color of 0 means none has been picked. In that case a fixed fallback color
            // is used for the title and both buttons.
            int setting_color = DeviceUtil.getIntSetting(context, "strPrimaryColor", 0);
            EditText edtCustomSize = customSizeDialog.findViewById(R.id.edtTxtCustomSize);
            TextView txtCustomTitle = customSizeDialog.findViewById(R.id.txtCustomTitle);
            TextView txtCustomText = customSizeDialog.findViewById(R.id.txtCustomText);
            TextView txtExtraInfo = customSizeDialog.findViewById(R.id.txtExtraInfo);
            TextView txtIndicator = customSizeDialog.findViewById(R.id.txtIndicator);
            Button btnOk = customSizeDialog.findViewById(R.id.btnOk);
            Button btnCancel = customSizeDialog.findViewById(R.id.btnCancel);
            if (setting_color != 0) {
                txtCustomTitle.setTextColor(setting_color);
                btnOk.setBackgroundColor(setting_color);
            } else {
                txtCustomTitle.setTextColor(Color.parseColor("#990D00"));
                btnOk.setBackgroundColor(Color.parseColor("#990D00"));
                // setting_color is reassigned so the Cancel button below gets the same fallback as
                // the title and the OK button.
                setting_color = Color.parseColor("#990D00");
            }
            btnCancel.setBackgroundColor(setting_color);
            txtCustomTitle.setText(title);
            txtCustomText.setText(label);
            txtIndicator.setText(unit);
            edtCustomSize.setText(currentValue);
            // Places the cursor after the prefilled value so typing appends to it.
            edtCustomSize.setSelection(edtCustomSize.getText().length());
            // In spacing mode the extra info text replaces the label, and input is limited to two
            // characters. At most 99 can be typed, and the 1..50 check on OK narrows that further.
            if (title.contains("Spacing between the icons")) {
                txtExtraInfo.setVisibility(View.VISIBLE);
                txtCustomText.setVisibility(View.GONE);
                int maxLength = 2;
                edtCustomSize.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
            } else {
                txtExtraInfo.setVisibility(View.GONE);
                txtCustomText.setVisibility(View.VISIBLE);
            }
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Empty or all-whitespace input only shows a toast. Unparsable input such as
                    // 99999999999, which overflows int, becomes 0 and then fails the range check.
                    // The dialog stays open until a valid value is entered or Cancel is pressed.
                    String sizeText = edtCustomSize.getText().toString();
                    String pixelSuffix = " pixel";
                    if (!sizeText.trim().isEmpty()) {
                        int customSize;
                        try {
                            customSize = Integer.parseInt(sizeText);
                        } catch (NumberFormatException e) {
                            customSize = 0;
                        }
                        if (title.contains("Spacing between the icons")) {
                            // Spacing must be 1..50. For example, 7 is accepted and 0 or 60 show a
                            // toast.
                            if (customSize < 1 || customSize > 50) {
                                Toast.makeText(CustomizeLookFeelActivity.activityContext, "Enter a value between 1 and 50", Toast.LENGTH_LONG).show();
                            } else {
                                // The raw text is stored, not the parsed number, so 07 is saved as
                                // 07 and the summary reads 07 pixel.
                                DeviceUtil.putStringSetting(getActivity(), "spacing_between_icon", sizeText);
                                customSizeDialog.dismiss();
                                spacingPref.setSummary(sizeText + pixelSuffix);
                                return;
                            }
                        } else if (customSize < 10 || customSize > 600) {
                            Toast.makeText(CustomizeLookFeelActivity.activityContext, "Enter a value between 10 and 600", Toast.LENGTH_LONG).show();
                        } else {
                            if (title.contains("Custom Icon Size")) {
                                // A custom icon size is stored as a percentage string in
                                // icon_size_dp. For example, 250 gives the summary Application's
                                // Icon Size: Custom 250%.
                                DeviceUtil.putStringSetting(getActivity(), "icon_size_dp", sizeText);
                                customSizeDialog.dismiss();
                                iconSizePref.setSummary("Application's Icon Size: " + "Custom " + sizeText + "%");
                                // When the font follows the icon size, the font percentage in
                                // text_size_sp is updated to the same value, so text keeps scaling
                                // with icons.
                                if (DeviceUtil.getSettingString(getActivity(), "text_size", "Same as Icon Size").equalsIgnoreCase("Same as Icon Size")) {
                                    DeviceUtil.putStringSetting(getActivity(), "text_size_sp", sizeText);
                                }
                            } else if (title.contains("Custom Font Size")) {
                                // A custom font size writes only text_size_sp. The text_size
                                // choice was already set to Custom Font Size by the font size
                                // list.
                                DeviceUtil.putStringSetting(getActivity(), "text_size_sp", sizeText);
                                customSizeDialog.dismiss();
                                fontSizePref.setSummary("Application's Font Size: " + "Custom " + sizeText + "%");
                            }
                        }
                    } else {
                        Toast.makeText(CustomizeLookFeelActivity.activityContext, "Please enter a value.", Toast.LENGTH_LONG).show();
                    }
                }
            });
            // Cancel closes the dialog and stores nothing. The caller may already have stored the
            // Custom label, which then stays paired with the previous numeric value.
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    customSizeDialog.dismiss();
                }
            });
            return customSizeDialog;
        }

        /**
         * The string home_setting opens the title dialog. Any other string, such as
         * advance_setting, opens the tap-notification dialog. Each dialog is stored statically and
         * made immune to outside touches, so only its own controls close it.
         */
        public void showSettingDialog(String str) {
            Dialog dialog;
            if (str.equals("home_setting")) {
                CustomizeLookFeelActivity.homeTitleDialog = createHomeTitleDialog();
                CustomizeLookFeelActivity.homeTitleDialog.setCanceledOnTouchOutside(false);
                dialog = CustomizeLookFeelActivity.homeTitleDialog;
            } else {
                CustomizeLookFeelActivity.customDialog = createTapNotificationDialog();
                CustomizeLookFeelActivity.customDialog.setCanceledOnTouchOutside(false);
                dialog = CustomizeLookFeelActivity.customDialog;
            }
            dialog.show();
        }

        /**
         * Opens the tap-count dialog through the same static customDialog reference that its
         * cancel icon dismisses.
         */
        public void showTapCountDialog() {
            CustomizeLookFeelActivity.customDialog = createTapCountDialog();
            CustomizeLookFeelActivity.customDialog.setCanceledOnTouchOutside(false);
            CustomizeLookFeelActivity.customDialog.show();
        }

        /**
         * Turns the default Bluetooth adapter on or off and then calls
         * HomeActivity.sendPeripheralSettings. Any exception, including one from a device without
         * an adapter, where getDefaultAdapter returns null, is printed and swallowed. In that case
         * the peripheral settings are not sent.
         */
        public void setBluetooth(boolean checked, Context context) {
            try {
                BluetoothAdapter bta = BluetoothAdapter.getDefaultAdapter();
                if (checked) {
                    bta.enable();
                } else {
                    bta.disable();
                }
                HomeActivity.sendPeripheralSettings(context);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        /**
         * Toggles WiFi through WifiManager obtained from the application context, then sends
         * peripheral settings. A failing call is printed and swallowed, and the send is skipped.
         */
        public void setWifi(boolean checked, Context context) {
            try {
                WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                wifiManager.setWifiEnabled(checked);
                HomeActivity.sendPeripheralSettings(context);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        /**
         * Builds the dialog that edits the home screen title shown in the preference summary. The
         * field is prefilled with the stored title. An empty entry is refused with a toast, and a
         * non-empty one is stored and shown as Title: <text>.
         */
        public AlertDialog createHomeTitleDialog() {
            CustomizeLookFeelActivity.layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View addLayout = layoutInflater.inflate(R.layout.dialog_homesccreen_title_change, (ViewGroup) getActivity().findViewById(R.id.root_home_title));
            EditText etPassword = addLayout.findViewById(R.id.editHomeName);
            // The stored title defaults to a fixed name when none is set. String.valueOf adds
            // nothing to a String result other than turning null into the text null.
            String strSavedPassword = (String.valueOf(DeviceUtil.getSettingString(getActivity(), "gokiosk_admin", "GoKiosk")));
            etPassword.setText(strSavedPassword);
            etPassword.setSelection(etPassword.getText().length());
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogStyle1);
            builder.setTitle("Enter Title");
            builder.setView(addLayout);
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Dismisses through the static field set by showSettingDialog. Builder buttons
                    // also close the dialog on their own.
                    CustomizeLookFeelActivity.homeTitleDialog.dismiss();
                }
            });
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Builder buttons always close the dialog, so an empty title closes it with
                    // only a toast and leaves the stored title unchanged.
                    String title = etPassword.getText().toString();
                    if (!title.isEmpty()) {
                        DeviceUtil.putStringSetting(getActivity(), "gokiosk_admin", title);
                        homeScreenTitlePref.setSummary("Title: " + title);
                    } else {
                        Toast.makeText(getActivity(), R.string.toast_wrongHomeTitlevalue, Toast.LENGTH_SHORT).show();
                    }
                }
            });
            AlertDialog dialog = builder.create();
            // Opens the soft keyboard together with the dialog, since the dialog's only input is
            // text.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            return dialog;
        }

        /**
         * Edits the number of home screen taps that opens settings, stored as an int under
         * blocked_status with default 5. It uses a button inside the layout instead of builder
         * buttons, so invalid input keeps the dialog open. For example, 3 shows a toast, while 12
         * is stored and the summary reads Tap 12 times.
         */
        public AlertDialog createTapCountDialog() {
            CustomizeLookFeelActivity.layoutInflater = (LayoutInflater) CustomizeLookFeelActivity.activityContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View addLayout = (layoutInflater).inflate(R.layout.dialog_number_of_taps, null);
            EditText editText_NumberOfTaps = addLayout.findViewById(R.id.EditText_Password);
            // Limits the keyboard to digits. Very long input can still overflow int, which the
            // parse below catches.
            editText_NumberOfTaps.setInputType(InputType.TYPE_CLASS_NUMBER);
            AppCompatButton iv_OK = addLayout.findViewById(R.id.ok_btn);
            ImageView icon_cancle = addLayout.findViewById(R.id.iv_cancle);
            // Prefills the current count. With nothing stored, the field shows 5.
            editText_NumberOfTaps.setText(String.valueOf(DeviceUtil.getIntSetting(getActivity(), "blocked_status", 5)));
            editText_NumberOfTaps.setSelection(editText_NumberOfTaps.getText().length());
            TextView tv_number_taps = addLayout.findViewById(R.id.textView_number_taps);
            tv_number_taps.setVisibility(View.VISIBLE);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setView(addLayout);
            icon_cancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes without saving. The toast for an empty field is only a notice, and
                    // the stored count is not touched.
                    customDialog.dismiss();
                    if (editText_NumberOfTaps.getText().toString().matches("")) {
                        Toast.makeText(getActivity(), R.string.toast_wrongtapcountsvalue, Toast.LENGTH_SHORT).show();
                    }
                }
            });
            iv_OK.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Whitespace-only input takes the empty branch. An overflowing number parses
                    // to 0, which is below 5 and is refused.
                    if (editText_NumberOfTaps.getText().toString().trim().length() != 0) {
                        int number;
                        try {
                            number = Integer.parseInt(editText_NumberOfTaps.getText().toString());
                        } catch (NumberFormatException e) {
                            number = 0;
                        }
                        // The range is 5..50. Because only parsable values can pass, the second
                        // parseInt below cannot throw.
                        if (number >= 5 && number <= 50) {
                            DeviceUtil.putIntSetting(getActivity(), "blocked_status", Integer.parseInt(editText_NumberOfTaps.getText().toString()));
                            // The summary re-reads the stored value instead of the typed text, so
                            // it shows the normalized number. For example, 012 is shown as 12.
                            tapCountPref.setSummary("Tap " + DeviceUtil.getIntSetting(getActivity(), "blocked_status", 5) + " times in homescreen to enter GoKiosk Settings");
                            customDialog.dismiss();
                        } else {
                            Toast.makeText(getActivity(), R.string.toast_wrongtapcounts, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getActivity(), R.string.toast_wrongtapcountsvalue, Toast.LENGTH_SHORT).show();
                    }
                }
            });
            AlertDialog dialog = builder.create();
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            return dialog;
        }

        /**
         * Edits the count stored under setting_drawer, an int defaulting to 0 that must be 1..50.
         * tv_error is colored red after a rejected value. For example, 0 or 60 turns it red with a
         * toast, while 20 is stored and the dialog closes.
         */
        public AlertDialog createTapNotificationDialog() {
            CustomizeLookFeelActivity.layoutInflater = (LayoutInflater) CustomizeLookFeelActivity.activityContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View addLayout = (layoutInflater).inflate(R.layout.dialog_notification_of_taps, null);
            EditText editText_NumberOfTaps = addLayout.findViewById(R.id.EditText_Password);
            editText_NumberOfTaps.setInputType(InputType.TYPE_CLASS_NUMBER);
            TextView tv_error = addLayout.findViewById(R.id.tv_error);
            AppCompatButton iv_OK = addLayout.findViewById(R.id.ok_btn);
            ImageView icon_cancle = addLayout.findViewById(R.id.iv_cancle);
            // With nothing stored, the field shows 0, which the OK check rejects. The user must
            // enter a value before OK succeeds.
            editText_NumberOfTaps.setText(String.valueOf(DeviceUtil.getIntSetting(getActivity(), "setting_drawer", 0)));
            editText_NumberOfTaps.setSelection(editText_NumberOfTaps.getText().length());
            TextView tv_number_taps = addLayout.findViewById(R.id.textView_number_taps);
            tv_number_taps.setVisibility(View.VISIBLE);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogStyle1);
            builder.setView(addLayout);
            // The dialog is created before the listeners so the OK handler can dismiss this local
            // instance directly. The cancel icon goes through the static customDialog, which
            // showSettingDialog points at this same dialog.
            AlertDialog dialog = builder.create();
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            icon_cancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    customDialog.dismiss();
                    // Empty input on cancel only produces a notice. Nothing is stored.
                    if (editText_NumberOfTaps.getText().toString().matches("")) {
                        Toast.makeText(getActivity(), R.string.toast_wrongtapcountsvalue, Toast.LENGTH_SHORT).show();
                    }
                }
            });
            iv_OK.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (editText_NumberOfTaps.getText().toString().trim().length() != 0) {
                        int number;
                        try {
                            number = Integer.parseInt(editText_NumberOfTaps.getText().toString());
                        } catch (NumberFormatException e) {
                            number = 0;
                        }
                        // Accepts 1..50. The re-parse cannot fail, because an unparsable value
                        // became 0 and was rejected.
                        if (number >= 1 && number <= 50) {
                            DeviceUtil.putIntSetting(getActivity(), "setting_drawer", Integer.parseInt(editText_NumberOfTaps.getText().toString()));
                            dialog.dismiss();
                            // Changes the error text color back to a normal color just before the
                            // dialog closes.
                            tv_error.setTextColor(getActivity().getColor(R.color.permission_color1));
                        } else {
                            Toast.makeText(getActivity(), R.string.toast_wronglimit, Toast.LENGTH_SHORT).show();
                            tv_error.setTextColor(getActivity().getColor(R.color.gokiosk_red));
                        }
                    } else {
                        Toast.makeText(getActivity(), R.string.toast_wronglimitvalue, Toast.LENGTH_SHORT).show();
                        tv_error.setTextColor(getActivity().getColor(R.color.gokiosk_red));
                    }
                }
            });
            return dialog;
        }

        /**
         * isWifi chooses which static state, PrefsStore status and preference are affected. Before
         * the dialog is shown, currentState is applied again: the matching row is checked, the
         * status is stored, the summary is set, and the radio is toggled (states 1 and 2) or
         * peripheral settings are sent (state 0). Opening the dialog therefore re-enforces the
         * saved mode. For example, with wifiState 2, WiFi is turned off when the dialog opens.
         */
        public void showWifiBluetoothDialog(boolean isWifi, String title, int currentState) {
            androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(getActivity(), R.style.MyDialogStyle1);
            View wifiView = getLayoutInflater().inflate(R.layout.wifi_bluetooth_dialog, null);
            alertDialogBuilder.setView(wifiView);
            androidx.appcompat.app.AlertDialog alertDialog = alertDialogBuilder.create();
            ImageView iv_on = wifiView.findViewById(R.id.iv_on);
            ImageView iv_off = wifiView.findViewById(R.id.iv_off);
            ImageView iv_dontcare = wifiView.findViewById(R.id.iv_dontcare);
            ImageView icon_cancle = wifiView.findViewById(R.id.iv_cancle);
            LinearLayout layout_on = wifiView.findViewById(R.id.layout_on);
            LinearLayout layout_off = wifiView.findViewById(R.id.layout_off);
            LinearLayout layout_dontcare = wifiView.findViewById(R.id.layout_dontcare);
            TextView tv_title = wifiView.findViewById(R.id.tv_title);
            tv_title.setText(title);
            // State 0 is don't care. The radio is not touched; the stored status and summary are
            // reset, and peripheral settings are sent.
            if (currentState == 0) {
                if (isWifi) {
                    wifiState = 0;
                } else {
                    bluetoothState = 0;
                }
                iv_dontcare.setImageDrawable(getActivity().getDrawable(R.drawable.ic_check_icon));
                iv_on.setImageDrawable(getActivity().getDrawable(R.drawable.ic_uncheck_icon));
                iv_off.setImageDrawable(getActivity().getDrawable(R.drawable.ic_uncheck_icon));
                if (isWifi) {
                    PrefsStore.getInstance(activityContext).setWifiStatus(getString(R.string.pref_dont_care));
                    wifiPref.setSummary(R.string.pref_summary_dont_care);
                } else {
                    PrefsStore.getInstance(activityContext).setBluetoothStatus(getString(R.string.pref_dont_care));
                    bluetoothPref.setSummary(R.string.pref_summary_dont_care);
                }
                HomeActivity.sendPeripheralSettings(activityContext);
            } else if (currentState == 1) {
                if (isWifi) {
                    wifiState = 1;
                } else {
                    bluetoothState = 1;
                }
                iv_dontcare.setImageDrawable(getActivity().getDrawable(R.drawable.ic_uncheck_icon));
                iv_on.setImageDrawable(getActivity().getDrawable(R.drawable.ic_check_icon));
                iv_off.setImageDrawable(getActivity().getDrawable(R.drawable.ic_uncheck_icon));
                if (isWifi) {
                    PrefsStore.getInstance(activityContext).setWifiStatus(getString(R.string.pref_on));
                    wifiPref.setSummary(R.string.pref_summary_always_on);
                    setWifi(true, activityContext);
                } else {
                    PrefsStore.getInstance(activityContext).setBluetoothStatus(getString(R.string.pref_on));
                    bluetoothPref.setSummary(R.string.pref_summary_always_on);
                    setBluetooth(true, activityContext);
                }
            } else if (currentState == 2) {
                if (isWifi) {
                    wifiState = 2;
                } else {
                    bluetoothState = 2;
                }
                iv_dontcare.setImageDrawable(getActivity().getDrawable(R.drawable.ic_uncheck_icon));
                iv_on.setImageDrawable(getActivity().getDrawable(R.drawable.ic_uncheck_icon));
                iv_off.setImageDrawable(getActivity().getDrawable(R.drawable.ic_check_icon));
                if (isWifi) {
                    PrefsStore.getInstance(activityContext).setWifiStatus(getString(R.string.pref_off));
                    wifiPref.setSummary(R.string.pref_summary_always_off);
                    setWifi(false, activityContext);
                } else {
                    PrefsStore.getInstance(activityContext).setBluetoothStatus(getString(R.string.pref_off));
                    bluetoothPref.setSummary(R.string.pref_summary_always_off);
                    setBluetooth(false, activityContext);
                }
            } else if (!isWifi) {
                iv_dontcare.setImageDrawable(getActivity().getDrawable(R.drawable.ic_check_icon));
                iv_on.setImageDrawable(getActivity().getDrawable(R.drawable.ic_uncheck_icon));
                iv_off.setImageDrawable(getActivity().getDrawable(R.drawable.ic_uncheck_icon));
                PrefsStore.getInstance(activityContext).setBluetoothStatus(getString(R.string.pref_dont_care));
                bluetoothPref.setSummary(R.string.pref_summary_dont_care);
                bluetoothState = 0;
                HomeActivity.sendPeripheralSettings(activityContext);
            } else {
                iv_dontcare.setImageDrawable(getActivity().getDrawable(R.drawable.ic_check_icon));
                iv_on.setImageDrawable(getActivity().getDrawable(R.drawable.ic_uncheck_icon));
                iv_off.setImageDrawable(getActivity().getDrawable(R.drawable.ic_uncheck_icon));
                PrefsStore.getInstance(activityContext).setWifiStatus(getString(R.string.pref_dont_care));
                wifiPref.setSummary(R.string.pref_summary_dont_care);
                wifiState = 0;
                HomeActivity.sendPeripheralSettings(activityContext);
            }
            // The cancel icon closes the dialog without changes beyond those already applied when
            // it opened.
            icon_cancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                }
            });
            // Stores don't care for the chosen peripheral and leaves the radio as it is, then
            // sends peripheral settings so the new mode is applied.
            layout_dontcare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isWifi) {
                        wifiState = 0;
                        Drawable dontCareIcon = getActivity().getDrawable(R.drawable.ic_check_icon);
                        iv_dontcare.setImageDrawable(dontCareIcon);
                        Drawable offIcon = getActivity().getDrawable(R.drawable.ic_uncheck_icon);
                        iv_on.setImageDrawable(offIcon);
                        Drawable onIcon = getActivity().getDrawable(R.drawable.ic_uncheck_icon);
                        iv_off.setImageDrawable(onIcon);
                        PrefsStore.getInstance(activityContext).setWifiStatus(getString(R.string.pref_dont_care));
                        wifiPref.setSummary(R.string.pref_summary_dont_care);
                    } else {
                        bluetoothState = 0;
                        Drawable offIcon = getActivity().getDrawable(R.drawable.ic_check_icon);
                        iv_dontcare.setImageDrawable(offIcon);
                        Drawable onIcon = getActivity().getDrawable(R.drawable.ic_uncheck_icon);
                        iv_on.setImageDrawable(onIcon);
                        Drawable dontCareIcon = getActivity().getDrawable(R.drawable.ic_uncheck_icon);
                        iv_off.setImageDrawable(dontCareIcon);
                        PrefsStore.getInstance(activityContext).setBluetoothStatus(getString(R.string.pref_dont_care));
                        bluetoothPref.setSummary(R.string.pref_summary_dont_care);
                    }
                    HomeActivity.sendPeripheralSettings(activityContext);
                    alertDialog.dismiss();
                }
            });
            // Stores always on and switches the radio on. The helper sends peripheral settings, so
            // there is no separate send here.
            layout_on.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isWifi) {
                        wifiState = 1;
                        Drawable dontCareIcon = getActivity().getDrawable(R.drawable.ic_uncheck_icon);
                        iv_dontcare.setImageDrawable(dontCareIcon);
                        Drawable offIcon = getActivity().getDrawable(R.drawable.ic_check_icon);
                        iv_on.setImageDrawable(offIcon);
                        Drawable onIcon = getActivity().getDrawable(R.drawable.ic_uncheck_icon);
                        iv_off.setImageDrawable(onIcon);
                        PrefsStore.getInstance(activityContext).setWifiStatus(getString(R.string.pref_on));
                        wifiPref.setSummary(R.string.pref_summary_always_on);
                        setWifi(true, activityContext);
                    } else {
                        bluetoothState = 1;
                        Drawable dontCareIcon = getActivity().getDrawable(R.drawable.ic_uncheck_icon);
                        iv_dontcare.setImageDrawable(dontCareIcon);
                        Drawable onIcon = getActivity().getDrawable(R.drawable.ic_check_icon);
                        iv_on.setImageDrawable(onIcon);
                        Drawable offIcon = getActivity().getDrawable(R.drawable.ic_uncheck_icon);
                        iv_off.setImageDrawable(offIcon);
                        PrefsStore.getInstance(activityContext).setBluetoothStatus(getString(R.string.pref_on));
                        bluetoothPref.setSummary(R.string.pref_summary_always_on);
                        setBluetooth(true, activityContext);
                    }
                    alertDialog.dismiss();
                }
            });
            // Stores always off and switches the radio off, with peripheral settings sent by the
            // helper.
            layout_off.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isWifi) {
                        wifiState = 2;
                        Drawable dontCareIcon = getActivity().getDrawable(R.drawable.ic_uncheck_icon);
                        iv_dontcare.setImageDrawable(dontCareIcon);
                        Drawable offIcon = getActivity().getDrawable(R.drawable.ic_uncheck_icon);
                        iv_on.setImageDrawable(offIcon);
                        Drawable onIcon = getActivity().getDrawable(R.drawable.ic_check_icon);
                        iv_off.setImageDrawable(onIcon);
                        PrefsStore.getInstance(activityContext).setWifiStatus(getString(R.string.pref_off));
                        wifiPref.setSummary(R.string.pref_summary_always_off);
                        setWifi(false, activityContext);
                    } else {
                        bluetoothState = 2;
                        Drawable dontCareIcon = getActivity().getDrawable(R.drawable.ic_uncheck_icon);
                        iv_dontcare.setImageDrawable(dontCareIcon);
                        Drawable offIcon = getActivity().getDrawable(R.drawable.ic_uncheck_icon);
                        iv_on.setImageDrawable(offIcon);
                        Drawable onIcon = getActivity().getDrawable(R.drawable.ic_check_icon);
                        iv_off.setImageDrawable(onIcon);
                        PrefsStore.getInstance(activityContext).setBluetoothStatus(getString(R.string.pref_off));
                        bluetoothPref.setSummary(R.string.pref_summary_always_off);
                        setBluetooth(false, activityContext);
                    }
                    alertDialog.dismiss();
                }
            });
            alertDialog.show();
        }

        /**
         * Reports the outcome for request code 1 with a toast. RESULT_OK counts as registered, and
         * any other result code counts as a failure. Other request codes are ignored.
         */
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            switch (requestCode) {
                case (1):
                    if (resultCode == Activity.RESULT_OK) {
                        Toast.makeText(getActivity(), "Registered As Admin", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), "Failed to register as Admin", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }

        /**
         * Builds the screen from R.xml.customize_look_feel. The settings screen takes one of two
         * branches depending on whether upgrade_status equals 1, ignoring case. The WiFi,
         * Bluetooth and tap-count part after the branches runs in both cases, so those preferences
         * stay usable without the upgrade.
         */
        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The stored theme is set on the host activity before the preference views are
            // created, so they use it.
            getActivity().setTheme(DeviceUtil.themeResId);
            addPreferencesFromResource(R.xml.customize_look_feel);

            hiddenCategory = (PreferenceCategory) findPreference(getString(R.string.custmize_hide));
            // Defaults to 0. Any value other than 1 takes the locked branch.
            String upgrade_status = DeviceUtil.getSettingString(getActivity(), "upgrade_status", "0");
            if (!upgrade_status.equalsIgnoreCase("1")) {
                // Locked branch: each preference is looked up, disabled and given a disabled row
                // layout where one applies, but its summary is still filled, so the current value
                // stays visible.
                homeTitleColorPref = (Preference) findPreference(getString(R.string.pref_key_customize_home_title));
                // These preferences are taken out of hiddenCategory in both branches. Their
                // references are still kept and set up afterwards.
                hiddenCategory.removePreference(homeTitleColorPref);
                homeTitleColorPref.setEnabled(false);
                advancedSettingPref = findPreference(getString(R.string.pref_key_advance_setting));
                advancedSettingPref.setEnabled(false);
                advancedSettingPref.setLayoutResource(R.layout.preference_raw_disable);
                advancedSettingPref.setOnPreferenceClickListener(this);
                orientationPref = findPreference(getString(R.string.pref_key_customize_home_text));
                orientationPref.setEnabled(false);
                orientationPref.setLayoutResource(R.layout.preference_raw_disable);
                orientationPref.setOnPreferenceClickListener(this);
                // Shows the stored orientation even while the preference is locked, defaulting to
                // System Default Orientation.
                String direction = DeviceUtil.getSettingString(getActivity(), "home_screen_orientation", "System Default Orientation");
                orientationPref.setSummary(direction);
                screenTimeoutPref = (CheckBoxPreference) findPreference(getString(R.string.pref_key_customize_home_screen_timeout));
                screenTimeoutPref.setEnabled(false);
                screenTimeoutPref.setLayoutResource(R.layout.switch_pref_row_disable);
                fullScreenPref = (CheckBoxPreference) findPreference(getString(R.string.pref_key_enable_full_screen));
                fullScreenPref.setEnabled(false);
                fullScreenPref.setLayoutResource(R.layout.switch_pref_row_disable);
                wallpaperPref = findPreference(getString(R.string.pref_key_wall_set));
                wallpaperPref.setEnabled(false);
                wallpaperPref.setLayoutResource(R.layout.preference_raw_disable);
                String strTitle = (String.valueOf(DeviceUtil.getSettingString(getActivity(), "gokiosk_admin", "GoKiosk")));
                homeScreenTitlePref = findPreference(getString(R.string.pref_key_homescreen_title));
                hiddenCategory.removePreference(homeScreenTitlePref);
                homeScreenTitlePref.setEnabled(false);
                homeScreenTitlePref.setSummary("Title: " + strTitle);
                lockScreenPref = findPreference(getString(R.string.pref_key_lock_screen));
                lockScreenPref.setEnabled(false);
                lockScreenPref.setLayoutResource(R.layout.preference_raw_disable);
                iconSizePref = findPreference(getString(R.string.pref_key_icon_size));
                hiddenCategory.removePreference(iconSizePref);
                iconSizePref.setEnabled(false);
                fontSizePref = findPreference(getString(R.string.pref_key_font_size));
                hiddenCategory.removePreference(fontSizePref);
                fontSizePref.setEnabled(false);
                fontColorPref = findPreference(getString(R.string.pref_key_font_color));
                hiddenCategory.removePreference(fontColorPref);
                fontColorPref.setEnabled(false);
                spacingPref = findPreference(getString(R.string.pref_key_spacing_between_icon));
                hiddenCategory.removePreference(spacingPref);
                spacingPref.setEnabled(false);
            } else {
                // Upgraded branch: every look-and-feel preference is enabled with the normal row
                // layout and wired to a click handler.
                wallpaperPref = findPreference(getString(R.string.pref_key_wall_set));
                wallpaperPref.setEnabled(true);
                wallpaperPref.setLayoutResource(R.layout.preference_raw);
                // The wallpaper preference gets its own listener instead of this fragment. It
                // opens CustmizationActivity on every tap and returns false.
                wallpaperPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        startActivity(new Intent(activityContext, CustmizationActivity.class));
                        return false;
                    }
                });
                lockScreenPref = findPreference(getString(R.string.pref_key_lock_screen));
                lockScreenPref.setEnabled(true);
                // Clears the summary, then routes clicks to onPreferenceClick, where clickEnabled
                // debounces the password launcher.
                lockScreenPref.setSummary("");
                lockScreenPref.setOnPreferenceClickListener(this);
                lockScreenPref.setLayoutResource(R.layout.preference_raw);
                homeScreenTitlePref = findPreference(getString(R.string.pref_key_homescreen_title));
                hiddenCategory.removePreference(homeScreenTitlePref);
                homeScreenTitlePref.setEnabled(true);
                String strTitle = (String.valueOf(DeviceUtil.getSettingString(getActivity(), "gokiosk_admin", "GoKiosk")));
                homeScreenTitlePref.setSummary("Title: " + strTitle);
                homeTitleColorPref = (Preference) findPreference(getString(R.string.pref_key_customize_home_title));
                hiddenCategory.removePreference(homeTitleColorPref);
                homeTitleColorPref.setEnabled(true);
                advancedSettingPref = findPreference(getString(R.string.pref_key_advance_setting));
                advancedSettingPref.setEnabled(true);
                advancedSettingPref.setLayoutResource(R.layout.preference_raw);
                advancedSettingPref.setOnPreferenceClickListener(this);
                orientationPref = findPreference(getString(R.string.pref_key_customize_home_text));
                orientationPref.setLayoutResource(R.layout.preference_raw);
                orientationPref.setEnabled(true);
                orientationPref.setOnPreferenceClickListener(this);
                String direction = DeviceUtil.getSettingString(getActivity(), "home_screen_orientation", "System Default Orientation");
                orientationPref.setSummary(direction);
                screenTimeoutPref = (CheckBoxPreference) findPreference(getString(R.string.pref_key_customize_home_screen_timeout));
                screenTimeoutPref.setEnabled(true);
                screenTimeoutPref.setLayoutResource(R.layout.switch_pref_row);
                // The checkbox reflects screen_timeout, which defaults to false, meaning the
                // screen is kept on. The summary wording depends on the stored state.
                if (!DeviceUtil.getBooleanSetting(getActivity(), "screen_timeout", false)) {
                    screenTimeoutPref.setChecked(false);
                    screenTimeoutPref.setSummary("If checked, it will timeout display as per system settings");
                } else {
                    screenTimeoutPref.setChecked(true);
                    screenTimeoutPref.setSummary(R.string.pref_summary_screen_timeout);
                }
                fullScreenPref = (CheckBoxPreference) findPreference(getString(R.string.pref_key_enable_full_screen));
                fullScreenPref.setEnabled(true);
                fullScreenPref.setLayoutResource(R.layout.switch_pref_row);
                // Full screen defaults to off when enable_full_screen is not stored.
                fullScreenPref.setChecked(DeviceUtil.getBooleanSetting(getActivity(), "enable_full_screen", false));
                // Turns the stored icon size label into the preselected list index, ignoring case.
                // Empty or unknown labels map to 1 (Medium). For example, Large gives 2 and Custom
                // gives 4. The labels must match the option strings in onPreferenceClick.
                String iconSize = DeviceUtil.getSettingString(getActivity(), "icon_size", "Medium");
                if (!iconSize.equalsIgnoreCase("")) {
                    if (iconSize.equalsIgnoreCase("Small")) {
                        CustomizeLookFeelActivity.iconSizeIndex = 0;
                    } else if (iconSize.equalsIgnoreCase("Medium")) {
                        CustomizeLookFeelActivity.iconSizeIndex = 1;
                    } else if (iconSize.equalsIgnoreCase("Large")) {
                        CustomizeLookFeelActivity.iconSizeIndex = 2;
                    } else if (iconSize.equalsIgnoreCase("Extra large")) {
                        CustomizeLookFeelActivity.iconSizeIndex = 3;
                    } else if (iconSize.equalsIgnoreCase("Custom")) {
                        CustomizeLookFeelActivity.iconSizeIndex = 4;
                    } else {
                        CustomizeLookFeelActivity.iconSizeIndex = 1;
                    }
                } else {
                    CustomizeLookFeelActivity.iconSizeIndex = 1;
                }
                // Same mapping for the font size label. Empty or unknown labels map to 0 (Same as
                // Icon Size). For example, Medium (75%) gives 2.
                String fontSize = DeviceUtil.getSettingString(getActivity(), "text_size", "Same as Icon Size");
                if (!fontSize.equalsIgnoreCase("")) {
                    if (fontSize.equalsIgnoreCase("Same as Icon Size")) {
                        CustomizeLookFeelActivity.fontSizeIndex = 0;
                    } else if (fontSize.equalsIgnoreCase("Small (50%)")) {
                        CustomizeLookFeelActivity.fontSizeIndex = 1;
                    } else if (fontSize.equalsIgnoreCase("Medium (75%)")) {
                        CustomizeLookFeelActivity.fontSizeIndex = 2;
                    } else if (fontSize.equalsIgnoreCase("Large (100%)")) {
                        CustomizeLookFeelActivity.fontSizeIndex = 3;
                    } else if (fontSize.equalsIgnoreCase("Custom Font Size")) {
                        CustomizeLookFeelActivity.fontSizeIndex = 4;
                    } else {
                        CustomizeLookFeelActivity.fontSizeIndex = 0;
                    }
                } else {
                    CustomizeLookFeelActivity.fontSizeIndex = 0;
                }
                // Maps the color name to its position in colorOptions, ignoring case. Empty or
                // unknown names map to 0 (Black). For example, Magenta gives 7. The order here
                // must match colorOptions in onPreferenceClick.
                String textColor = DeviceUtil.getSettingString(getActivity(), "text_color", "Black");
                if (!textColor.equalsIgnoreCase("")) {
                    if (textColor.equalsIgnoreCase("Black")) {
                        CustomizeLookFeelActivity.textColorIndex = 0;
                    } else if (textColor.equalsIgnoreCase("Blue")) {
                        CustomizeLookFeelActivity.textColorIndex = 1;
                    } else if (textColor.equalsIgnoreCase("Cyan")) {
                        CustomizeLookFeelActivity.textColorIndex = 2;
                    } else if (textColor.equalsIgnoreCase("Dark Grey")) {
                        CustomizeLookFeelActivity.textColorIndex = 3;
                    } else if (textColor.equalsIgnoreCase("Grey")) {
                        CustomizeLookFeelActivity.textColorIndex = 4;
                    } else if (textColor.equalsIgnoreCase("Light Grey")) {
                        CustomizeLookFeelActivity.textColorIndex = 5;
                    } else if (textColor.equalsIgnoreCase("Green")) {
                        CustomizeLookFeelActivity.textColorIndex = 6;
                    } else if (textColor.equalsIgnoreCase("Magenta")) {
                        CustomizeLookFeelActivity.textColorIndex = 7;
                    } else if (textColor.equalsIgnoreCase("Red")) {
                        CustomizeLookFeelActivity.textColorIndex = 8;
                    } else if (textColor.equalsIgnoreCase("White")) {
                        CustomizeLookFeelActivity.textColorIndex = 9;
                    } else if (textColor.equalsIgnoreCase("Yellow")) {
                        CustomizeLookFeelActivity.textColorIndex = 10;
                    } else {
                        CustomizeLookFeelActivity.textColorIndex = 0;
                    }
                } else {
                    CustomizeLookFeelActivity.textColorIndex = 0;
                }
                iconSizePref = findPreference(getString(R.string.pref_key_icon_size));
                hiddenCategory.removePreference(iconSizePref);
                iconSizePref.setEnabled(true);
                iconSizePref.setOnPreferenceClickListener(this);
                // A custom size shows its stored percentage. For example, icon_size_dp 250 gives
                // Custom 250%. A preset shows its label, such as Medium.
                if (iconSize.contains("Custom")) {
                    String sizeDipValue = DeviceUtil.getSettingString(getActivity(), "icon_size_dp", "");
                    iconSizePref.setSummary("Application's Icon Size: " + "Custom " + sizeDipValue + "%");
                } else {
                    iconSizePref.setSummary("Application's Icon Size: " + iconSize);
                }
                fontSizePref = findPreference(getString(R.string.pref_key_font_size));
                hiddenCategory.removePreference(fontSizePref);
                fontSizePref.setEnabled(true);
                fontSizePref.setOnPreferenceClickListener(this);
                // Checks for the text Custom, which matches the Custom Font Size label, and then
                // shows text_size_sp as a percentage.
                if (fontSize.contains("Custom")) {
                    String fontSizeDipValue = DeviceUtil.getSettingString(getActivity(), "text_size_sp", "");
                    fontSizePref.setSummary("Application's Font Size: " + "Custom " + fontSizeDipValue + "%");
                } else {
                    fontSizePref.setSummary("Application's Font Size: " + fontSize);
                }
                fontColorPref = findPreference(getString(R.string.pref_key_font_color));
                hiddenCategory.removePreference(fontColorPref);
                fontColorPref.setEnabled(true);
                fontColorPref.setOnPreferenceClickListener(this);
                fontColorPref.setSummary("Application's Title Color: " + textColor);
                // Spacing defaults to 5 and is shown as a pixel count, such as 5 pixel.
                String strSpacing = DeviceUtil.getSettingString(getActivity(), "spacing_between_icon", "5");
                spacingPref = findPreference(getString(R.string.pref_key_spacing_between_icon));
                hiddenCategory.removePreference(spacingPref);
                spacingPref.setEnabled(true);
                spacingPref.setOnPreferenceClickListener(this);
                spacingPref.setSummary(strSpacing + " pixel");
                // Returning true lets the checkbox keep its new checked state. The listener also
                // stores screen_timeout and adds or clears the keep-screen-on flag on the current
                // window. This mirrors the activity's onCreate check, so the change takes effect
                // without reopening the screen.
                if (screenTimeoutPref != null) {
                    screenTimeoutPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange(Preference preference, Object newValue) {
                            boolean Val = (boolean) newValue;
                            if (Val) {
                                screenTimeoutPref.setChecked(true);
                                screenTimeoutPref.setSummary(R.string.pref_summary_screen_timeout);
                                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                DeviceUtil.putBooleanSetting(getActivity(), "screen_timeout", true);
                                Log.i(TAG, "status of the screen timeout[" + Val + " ]");
                            } else {
                                screenTimeoutPref.setSummary("If checked, it will timeout display as per system settings");
                                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                DeviceUtil.putBooleanSetting(getActivity(), "screen_timeout", false);
                                Log.i(TAG, "status of the screen timeout[" + Val + " ]");
                            }
                            return true;
                        }
                    });
                }
                // Stores enable_full_screen on every toggle and returns true so the checkbox
                // accepts the change.
                if (fullScreenPref != null) {
                    fullScreenPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange(Preference preference, Object newValue) {
                            boolean value = (boolean) newValue;
                            if (value) {
                                fullScreenPref.setChecked(true);
                                DeviceUtil.putBooleanSetting(getActivity(), "enable_full_screen", true);
                            } else {
                                DeviceUtil.putBooleanSetting(getActivity(), "enable_full_screen", false);
                            }
                            return true;
                        }
                    });
                }
                homeTitleColorPref.setOnPreferenceClickListener(this);
                homeScreenTitlePref.setOnPreferenceClickListener(this);
                // The stored flag is read with a default of true.
                brandingEnabled = DeviceUtil.getBooleanSetting(getActivity(), "enable_brandng", true);
                homeTitleColorPref.setEnabled(true);
                homeScreenTitlePref.setEnabled(true);
            }
            // The WiFi and Bluetooth status strings are compared with the summary strings to find
            // the 0/1/2 state (pref_on/pref_off hold the same text as those summaries). Anything
            // else maps to 0.
            String wifiTitle = PrefsStore.getInstance(activityContext).getWifiStatus();
            // For example, a stored WiFi status equal to the always-off summary text gives
            // wifiState 2, so the dialog later opens with Off checked.
            if (!wifiTitle.equalsIgnoreCase(getString(R.string.pref_summary_dont_care))) {
                if (wifiTitle.equalsIgnoreCase(getString(R.string.pref_summary_always_on))) {
                    wifiState = 1;
                } else if (wifiTitle.equalsIgnoreCase(getString(R.string.pref_summary_always_off))) {
                    wifiState = 2;
                } else {
                    wifiState = 0;
                }
            } else {
                wifiState = 0;
            }
            String bluetoothTitle = PrefsStore.getInstance(activityContext).getBluetoothStatus();
            if (!bluetoothTitle.equalsIgnoreCase(getString(R.string.pref_summary_dont_care))) {
                if (bluetoothTitle.equalsIgnoreCase(getString(R.string.pref_summary_always_on))) {
                    bluetoothState = 1;
                } else if (bluetoothTitle.equalsIgnoreCase(getString(R.string.pref_summary_always_off))) {
                    bluetoothState = 2;
                } else {
                    bluetoothState = 0;
                }
            } else {
                bluetoothState = 0;
            }
            wifiPref = findPreference(getString(R.string.pref_key_wifi_settings));
            // The summary is the raw stored status text, which is why the comparisons above are
            // made against the summary strings.
            wifiPref.setSummary(wifiTitle);
            wifiPref.setOnPreferenceClickListener(this);
            bluetoothPref = findPreference(getString(R.string.pref_key_bluetooth_settings));
            bluetoothPref.setSummary(bluetoothTitle);
            bluetoothPref.setOnPreferenceClickListener(this);
            securityCategory = (PreferenceCategory) findPreference(getString(R.string.pref_key_security_checklist));
            // The tap-count summary shows the stored blocked_status count, for example Tap 5 times
            // when nothing is stored. This preference is wired in both branches, unlike the
            // look-and-feel preferences above.
            tapCountPref = findPreference(getString(R.string.pref_key_customize_number_of_taps));
            tapCountPref.setSummary("Tap " + DeviceUtil.getIntSetting(getActivity(), "blocked_status", 5) + " times in homescreen to enter GoKiosk settings");
            tapCountPref.setOnPreferenceClickListener(this);
        }

        /**
         * Only calls through to the framework. No state is saved here, because every dialog writes
         * its setting at the moment of the choice.
         */
        @Override
        public void onPause() {
            super.onPause();
        }

        /**
         * Each key is compared in turn with separate if statements, so each clicked preference
         * runs only the blocks whose key matches. The method returns true for every key, which
         * marks every click as handled.
         */
        @Override
        public boolean onPreferenceClick(Preference nextPref) {
            if (nextPref.getKey().equals(getString(R.string.pref_key_customize_home_title))) {
                // Stores the picked color as strPrimaryColor, restyles the window, and replaces
                // this fragment with a new one. The new fragment rebuilds all preferences, and the
                // custom size dialogs then use the new color.
                ColorPickerDialog colorPickerDialog = new ColorPickerDialog(activityContext);
                colorPickerDialog.setTitle(getString(R.string.color_default_title));
                colorPickerDialog.setOnColorSelectedListener(new ColorPickerDialog.OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(View colorView, int color) {
                        DeviceUtil.putIntSettingApply(activityContext, "strPrimaryColor", color);
                        int setting_color = DeviceUtil.getIntSetting(activityContext, "strPrimaryColor", 0);
                        Log.i("OnColorClick: ", "=color=" + setting_color);
                        ThemeManager.styleWindow(getActivity().getWindow(), actionBar);
                        getFragmentManager().beginTransaction().replace(android.R.id.content, new LookFeelFragment()).commit();
                    }
                });
                colorPickerDialog.show();
            }
            // The orientation preference opens the three-way orientation dialog.
            if (nextPref.getKey().equals(getString(R.string.pref_key_customize_home_text))) {
                showOrientationDialog();
            }
            if (nextPref.getKey().equals(getString(R.string.pref_key_customize_home_screen_timeout))) {
                if (screenTimeoutPref.isChecked()) {
                    screenTimeoutPref.setChecked(true);
                    screenTimeoutPref.setSummary(R.string.pref_summary_screen_timeout);
                    DeviceUtil.putBooleanSetting(getActivity(), "screen_timeout", true);
                } else {
                    screenTimeoutPref.setChecked(false);
                    screenTimeoutPref.setSummary("If checked, it will timeout display as per system settings");
                    DeviceUtil.putBooleanSetting(getActivity(), "screen_timeout", false);
                }
            }
            // The title preference opens the title editor through showSettingDialog.
            if (nextPref.getKey().equals(getString(R.string.pref_key_homescreen_title))) {
                showSettingDialog("home_setting");
            }
            // Starts the system screen lock password setup. clickEnabled blocks a second launch
            // from a quick double tap until onResume runs on return.
            if (nextPref.getKey().equals(getString(R.string.pref_key_lock_screen))) {
                if (clickEnabled) {
                    clickEnabled = false;
                    startActivity(new Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD));
                }
            }
            if (nextPref.getKey().equals(getString(R.string.pref_key_wall_set))) {
                if (clickEnabled) {
                    clickEnabled = false;
                    startActivity(new Intent(getActivity(), CustmizationActivity.class));
                }
            }
            // The advanced settings preference passes a string other than home_setting, so
            // showSettingDialog opens the tap-notification dialog.
            if (nextPref.getKey().equals(getString(R.string.pref_key_advance_setting))) {
                showSettingDialog("advance_setting");
            }
            // Icon size list. Presets store percentage strings in icon_size_dp: Small 50, Medium
            // 100, Large 200, Extra large 400. When the font follows the icon size, text_size_sp
            // is set to the same value. For example, picking Large stores icon_size Large,
            // icon_size_dp 200 and, if following, text_size_sp 200.
            if (nextPref.getKey().equals(getString(R.string.pref_key_icon_size))) {
                Log.i(TAG, "pref_key_icon_size");
                final CharSequence[] iconSAizeOptions = {"Small", "Medium", "Large", "Extra large", "Custom"};
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                alertDialog.setTitle("Icon Size");
                // The font size setting is read once when the list opens. The item handler uses
                // this copy to decide whether the text size should follow.
                String fontSize = DeviceUtil.getSettingString(getActivity(), "text_size", "Same as Icon Size");
                alertDialog.setSingleChoiceItems(iconSAizeOptions, iconSizeIndex, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        switch (item) {
                            case 0:
                                DeviceUtil.putStringSetting(getActivity(), "icon_size", iconSAizeOptions[0].toString());
                                DeviceUtil.putStringSetting(getActivity(), "icon_size_dp", "50");
                                if (fontSize.equalsIgnoreCase("Same as Icon Size")) {
                                    DeviceUtil.putStringSetting(getActivity(), "text_size_sp", "50");
                                }
                                iconSizePref.setSummary("Application's Icon Size: " + iconSAizeOptions[0].toString());
                                iconSizeIndex = 0;
                                break;
                            case 1:
                                DeviceUtil.putStringSetting(getActivity(), "icon_size", iconSAizeOptions[1].toString());
                                DeviceUtil.putStringSetting(getActivity(), "icon_size_dp", "100");
                                if (fontSize.equalsIgnoreCase("Same as Icon Size")) {
                                    DeviceUtil.putStringSetting(getActivity(), "text_size_sp", "100");
                                }
                                iconSizePref.setSummary("Application's Icon Size: " + iconSAizeOptions[1].toString());
                                iconSizeIndex = 1;
                                break;
                            case 2:
                                DeviceUtil.putStringSetting(getActivity(), "icon_size", iconSAizeOptions[2].toString());
                                DeviceUtil.putStringSetting(getActivity(), "icon_size_dp", "200");
                                if (fontSize.equalsIgnoreCase("Same as Icon Size")) {
                                    DeviceUtil.putStringSetting(getActivity(), "text_size_sp", "200");
                                }
                                iconSizePref.setSummary("Application's Icon Size: " + iconSAizeOptions[2].toString());
                                iconSizeIndex = 2;
                                break;
                            case 3:
                                DeviceUtil.putStringSetting(getActivity(), "icon_size", iconSAizeOptions[3].toString());
                                DeviceUtil.putStringSetting(getActivity(), "icon_size_dp", "400");
                                if (fontSize.equalsIgnoreCase("Same as Icon Size")) {
                                    DeviceUtil.putStringSetting(getActivity(), "text_size_sp", "400");
                                }
                                iconSizePref.setSummary("Application's Icon Size: " + iconSAizeOptions[3].toString());
                                iconSizeIndex = 3;
                                break;
                            // Custom stores only the label, then opens the custom size dialog
                            // prefilled with the current icon_size_dp. The number is saved only if
                            // that dialog's OK accepts a value from 10 to 600.
                            case 4:
                                DeviceUtil.putStringSetting(getActivity(), "icon_size", iconSAizeOptions[4].toString());
                                iconSizePref.setSummary("Application's Icon Size: " + iconSAizeOptions[4].toString());
                                iconSizeIndex = 4;
                                String dipValueSize = DeviceUtil.getSettingString(activityContext, "icon_size_dp", "");
                                createCustomSizeDialog(activityContext, "Custom Icon Size", "Icon Size: ", dipValueSize, "(%)").show();
                                break;
                            default:
                                iconSizeIndex = 0;
                        }
                        // Dismisses through the static reference after any pick, including Custom,
                        // whose own dialog is already showing.
                        iconSizeDialog.dismiss();
                    }
                });
                iconSizeDialog = alertDialog.create();
                iconSizeDialog.show();
            }
            if (nextPref.getKey().equals(getString(R.string.pref_key_font_size))) {
                Log.i(TAG, "pref_key_font_size");
                // Font size list. The presets store text_size_sp as 50, 75 or 100. Same as Icon
                // Size copies the current icon_size_dp. For example, with Large icons it stores
                // 200.
                final CharSequence[] fontSizeOptions = {"Same as Icon Size", "Small (50%)", "Medium (75%)", "Large (100%)", "Custom Font Size"};
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                alertDialog.setTitle("Font Size");
                alertDialog.setSingleChoiceItems(fontSizeOptions, fontSizeIndex, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        switch (item) {
                            case 0:
                                DeviceUtil.putStringSetting(getActivity(), "text_size", fontSizeOptions[0].toString());
                                String spSize = DeviceUtil.getSettingString(activityContext, "icon_size_dp", "");
                                DeviceUtil.putStringSetting(getActivity(), "text_size_sp", spSize);
                                fontSizePref.setSummary("Application's Font Size: " + fontSizeOptions[0].toString());
                                fontSizeIndex = 0;
                                break;
                            case 1:
                                DeviceUtil.putStringSetting(getActivity(), "text_size", fontSizeOptions[1].toString());
                                DeviceUtil.putStringSetting(getActivity(), "text_size_sp", "50");
                                fontSizePref.setSummary("Application's Font Size: " + fontSizeOptions[1].toString());
                                fontSizeIndex = 1;
                                break;
                            case 2:
                                DeviceUtil.putStringSetting(getActivity(), "text_size", fontSizeOptions[2].toString());
                                DeviceUtil.putStringSetting(getActivity(), "text_size_sp", "75");
                                fontSizePref.setSummary("Application's Font Size: " + fontSizeOptions[2].toString());
                                fontSizeIndex = 2;
                                break;
                            case 3:
                                DeviceUtil.putStringSetting(getActivity(), "text_size", fontSizeOptions[3].toString());
                                DeviceUtil.putStringSetting(getActivity(), "text_size_sp", "100");
                                fontSizePref.setSummary("Application's Font Size: " + fontSizeOptions[3].toString());
                                fontSizeIndex = 3;
                                break;
                            case 4:
                                DeviceUtil.putStringSetting(getActivity(), "text_size", fontSizeOptions[4].toString());
                                fontSizePref.setSummary("Application's Font Size: " + fontSizeOptions[4].toString());
                                fontSizeIndex = 4;
                                // Custom Font Size opens the custom dialog prefilled with the
                                // current text_size_sp. If it is cancelled, the label stays Custom
                                // Font Size with the previous percentage.
                                String customSpSize = DeviceUtil.getSettingString(activityContext, "text_size_sp", "");
                                createCustomSizeDialog(activityContext, "Custom Font Size", "Font Size: ", customSpSize, "(%)").show();
                                break;
                            default:
                                fontSizeIndex = 0;
                        }
                        fontSizeDialog.dismiss();
                    }
                });
                fontSizeDialog = alertDialog.create();
                fontSizeDialog.show();
            }
            if (nextPref.getKey().equals(getString(R.string.pref_key_font_color))) {
                Log.i(TAG, "pref_key_font_color");
                // The order of these names defines textColorIndex and must match the mapping in
                // onCreate.
                final CharSequence[] colorOptions = {"Black", "Blue", "Cyan", "Dark Grey", "Grey", "Light Grey", "Green", "Magenta", "Red", "White", "Yellow"};
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                alertDialog.setTitle("Text Color");
                // Each pick stores the color name under text_color, updates the summary and the
                // index, and closes the list.
                alertDialog.setSingleChoiceItems(colorOptions, textColorIndex, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        switch (item) {
                            case 0:
                                DeviceUtil.putStringSetting(getActivity(), "text_color", colorOptions[0].toString());
                                fontColorPref.setSummary("Application's Title Color: " + colorOptions[0].toString());
                                textColorIndex = 0;
                                break;
                            case 1:
                                DeviceUtil.putStringSetting(getActivity(), "text_color", colorOptions[1].toString());
                                fontColorPref.setSummary("Application's Title Color: " + colorOptions[1].toString());
                                textColorIndex = 1;
                                break;
                            case 2:
                                DeviceUtil.putStringSetting(getActivity(), "text_color", colorOptions[2].toString());
                                fontColorPref.setSummary("Application's Title Color: " + colorOptions[2].toString());
                                textColorIndex = 2;
                                break;
                            case 3:
                                DeviceUtil.putStringSetting(getActivity(), "text_color", colorOptions[3].toString());
                                fontColorPref.setSummary("Application's Title Color: " + colorOptions[3].toString());
                                textColorIndex = 3;
                                break;
                            case 4:
                                DeviceUtil.putStringSetting(getActivity(), "text_color", colorOptions[4].toString());
                                fontColorPref.setSummary("Application's Title Color: " + colorOptions[4].toString());
                                textColorIndex = 4;
                                break;
                            case 5:
                                DeviceUtil.putStringSetting(getActivity(), "text_color", colorOptions[5].toString());
                                fontColorPref.setSummary("Application's Title Color: " + colorOptions[5].toString());
                                textColorIndex = 5;
                                break;
                            case 6:
                                DeviceUtil.putStringSetting(getActivity(), "text_color", colorOptions[6].toString());
                                fontColorPref.setSummary("Application's Title Color: " + colorOptions[6].toString());
                                textColorIndex = 6;
                                break;
                            case 7:
                                DeviceUtil.putStringSetting(getActivity(), "text_color", colorOptions[7].toString());
                                fontColorPref.setSummary("Application's Title Color: " + colorOptions[7].toString());
                                textColorIndex = 7;
                                break;
                            case 8:
                                DeviceUtil.putStringSetting(getActivity(), "text_color", colorOptions[8].toString());
                                fontColorPref.setSummary("Application's Title Color: " + colorOptions[8].toString());
                                textColorIndex = 8;
                                break;
                            case 9:
                                DeviceUtil.putStringSetting(getActivity(), "text_color", colorOptions[9].toString());
                                fontColorPref.setSummary("Application's Title Color: " + colorOptions[9].toString());
                                textColorIndex = 9;
                                break;
                            case 10:
                                DeviceUtil.putStringSetting(getActivity(), "text_color", colorOptions[10].toString());
                                fontColorPref.setSummary("Application's Title Color: " + colorOptions[10].toString());
                                textColorIndex = 10;
                                break;
                            default:
                                textColorIndex = 0;
                        }
                        textColorDialog.dismiss();
                    }
                });
                textColorDialog = alertDialog.create();
                textColorDialog.show();
            }
            // Opens the WiFi mode dialog at the current wifiState, which the dialog applies again
            // on opening.
            if (nextPref.getKey().equals(getString(R.string.pref_key_wifi_settings))) {
                showWifiBluetoothDialog(true, "WiFi Settings", wifiState);
            }
            // Opens the Bluetooth mode dialog at the current bluetoothState, which the dialog
            // applies again on opening.
            if (nextPref.getKey().equals(getString(R.string.pref_key_bluetooth_settings))) {
                showWifiBluetoothDialog(false, "Bluetooth Settings", bluetoothState);
            }
            // Opens the shared size dialog in spacing mode, selected by its title, with the stored
            // spacing prefilled (default 5) and an empty label.
            if (nextPref.getKey().equals(getString(R.string.pref_key_spacing_between_icon))) {
                String strPreSpacing = DeviceUtil.getSettingString(activityContext, "spacing_between_icon", "5");
                createCustomSizeDialog(activityContext, "Spacing between the icons", "", strPreSpacing, "(Pixel)").show();
            }
            if (nextPref.getKey().equals(getString(R.string.pref_key_customize_look_feel))) {
            }
            // Opens the tap-count editor for blocked_status.
            if (nextPref.getKey().equals(getString(R.string.pref_key_customize_number_of_taps))) {
                showTapCountDialog();
            }
            return true;
        }

        /**
         * Clearing the debounce here lets the lock-screen preference launch again after the user
         * comes back from the activity it opened.
         */
        @Override
        public void onResume() {
            super.onResume();
            this.clickEnabled = true;
        }
    }
}
