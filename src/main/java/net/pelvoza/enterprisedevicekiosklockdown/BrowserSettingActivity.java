/*
 * Shows the kiosk browser's settings as a preference list and writes every choice straight into
 * DeviceUtil keys, which the rest of the app reads. The activity applies the stored theme and the
 * keep-screen-on flag, then puts BrowserPreferenceFragment in its content area. The fragment
 * copies each stored value into its checkbox and installs one change listener per checkbox.
 * Numeric and URL values are edited through the static create*Dialog factories, whose close
 * buttons dismiss through static fields that the fragment must assign before showing the dialog.
 * The single URL mode box is kept in line with the app and website rows counted in KioskDatabase.
 */
package net.pelvoza.enterprisedevicekiosklockdown;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.text.InputType;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;

import app.database.KioskDatabase;
import app.schedule.ScheduleManager;
import app.settings.DeviceUtil;
import app.settings.PrefsStore;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import net.pelvoza.enterprisedevicekiosklockdown.customview.ThemeManager;

/**
 * Settings screen for the kiosk browser. Each change is written to DeviceUtil as soon as it is
 * made, so no save step exists on leaving the screen.
 */
public class BrowserSettingActivity extends AppCompatActivity {
    /**
     * Each of these four fields holds the dialog most recently built by the matching create*Dialog
     * call. The fragment assigns the field right after creating the dialog and before showing it.
     * The close handlers, and the OK handlers of the three numeric dialogs, dismiss through this
     * field rather than a local reference, so the assignment must come first.
     */
    private static AlertDialog blacklistDialog;
    private static AlertDialog delayedLoadDialog;
    private static AlertDialog screensaverDialog;
    private static AlertDialog idleTimeoutDialog;

    /**
     * This field is set in onCreate and read by the fragment to open the database and reach
     * PrefsStore. It points at whichever instance of this activity was created last.
     */
    public static Context activityContext;
    /**
     * Overwritten by every create*Dialog call with the inflater obtained from the activity passed
     * in, so it holds the inflater from the most recent call.
     */
    public static LayoutInflater layoutInflater;

    /**
     * Set in onCreate; it is null when the theme supplies no action bar, and
     * ThemeManager.styleWindow receives it either way.
     */
    ActionBar actionBar;
    ThemeManager toolbarStyler;

    /**
     * Builds the screensaver timeout dialog but does not show it. It uses the shared
     * dialog_timeout layout, pre-fills the stored value, and on OK parses the text and stores it
     * under screensaver_timeout. The caller must put the result in screensaverDialog, because both
     * buttons dismiss through that field.
     */
    public static AlertDialog createScreensaverDialog(final Activity activity) {
        layoutInflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // dialog_timeout is shared by three dialogs in this class; this one overrides the layout's
        // title with the screensaver timeout text.
        View view = layoutInflater.inflate(R.layout.dialog_timeout, null);
        EditText password = view.findViewById(R.id.EditText_Password);
        // TYPE_CLASS_NUMBER without the signed or decimal flags asks the keyboard for plain
        // digits, so a minus sign or decimal point normally cannot be typed.
        password.setInputType(InputType.TYPE_CLASS_NUMBER);
        TextView errorTextView = view.findViewById(R.id.tv_error);
        TextView title = view.findViewById(R.id.tv_title);
        title.setText(activity.getString(R.string.pref_title_screensaver_timeout));
        AppCompatButton button = view.findViewById(R.id.ok_btn);
        ImageView imageView = view.findViewById(R.id.iv_cancle);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyDialogStyle1);
        builder.setView(view);
        AlertDialog dialog = builder.create();
        // Keeps the soft keyboard open as soon as the dialog appears, so the number can be typed
        // without first tapping the field.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        // The stored timeout is shown only when the screensaver is enabled and the value is
        // non-zero. For example, screensaver on with 30 stored shows "30", while screensaver off
        // with 30 stored shows "0".
        if (DeviceUtil.getBooleanSetting(activity, "screensaver", false) && DeviceUtil.getIntSetting(activity, "screensaver_timeout", 0) != 0) {
            password.setText(String.valueOf(DeviceUtil.getIntSetting(activity, "screensaver_timeout", 0)));
        } else {
            password.setText("0");
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                screensaverDialog.dismiss();
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int limitValue = 0;
                // Whitespace-only input fails this check, so it is rejected with a toast and
                // nothing is stored. Any non-blank digits that fit in an int are parsed and saved,
                // and "0" is saved as 0.
                if (password.getText().toString().trim().length() != 0) {
                    if (!password.getText().toString().equals("")) {
                        try {
                            // Text that fits the digit keyboard but overflows an int, such as
                            // "3000000000", throws here. The toast shows, the error label turns
                            // red, and the early return leaves the dialog open with nothing
                            // stored.
                            limitValue = Integer.parseInt(password.getText().toString());
                        } catch (NumberFormatException e) {
                            Toast.makeText(activity, R.string.toast_wronglimitvalue, Toast.LENGTH_SHORT).show();
                            // Only the label's colour changes; its text stays as the layout
                            // defines it.
                            errorTextView.setTextColor(activity.getColor(R.color.gokiosk_red));
                            return;
                        }
                    }
                    // Written the moment OK is pressed, with no separate save step. The
                    // screensaver checkbox listener resets this same key to 0 when the screensaver
                    // is turned off.
                    DeviceUtil.putIntSetting(activity, "screensaver_timeout", limitValue);
                    screensaverDialog.dismiss();
                } else {
                    // Blank input keeps the dialog open so the user can correct the value.
                    Toast.makeText(activity, R.string.toast_wronglimitvalue, Toast.LENGTH_SHORT).show();
                    errorTextView.setTextColor(activity.getColor(R.color.gokiosk_red));
                }

            }
        });
        return dialog;
    }

    /**
     * Follows the same flow as createScreensaverDialog but stores delayed_load_on_startup and
     * changes the unit label. It pre-fills from the stored value without checking any enable flag.
     * The caller must assign the result to delayedLoadDialog before the user can tap close or OK.
     */
    public static AlertDialog createDelayedLoadDialog(final Activity activity) {
        layoutInflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.dialog_timeout, null);
        EditText password = view.findViewById(R.id.EditText_Password);
        password.setInputType(InputType.TYPE_CLASS_NUMBER);
        TextView errorTextView = view.findViewById(R.id.tv_error);
        TextView title = view.findViewById(R.id.tv_title);
        title.setText(activity.getString(R.string.pref_title_delayed_load_on_startup));
        AppCompatButton button = view.findViewById(R.id.ok_btn);
        // The shared layout's unit label is switched to seconds for this dialog only.
        TextView tvMin = view.findViewById(R.id.tv_minite);
        tvMin.setText(activity.getString(R.string.seconds));
        ImageView imageView = view.findViewById(R.id.iv_cancle);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyDialogStyle1);
        builder.setView(view);
        AlertDialog dialog = builder.create();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        // Zero and an unset key both show "0"; any other stored number, for example 15, is shown
        // as "15".
        if (DeviceUtil.getIntSetting(activity, "delayed_load_on_startup", 0) != 0) {
            password.setText(String.valueOf(DeviceUtil.getIntSetting(activity, "delayed_load_on_startup", 0)));
        } else {
            password.setText("0");
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                delayedLoadDialog.dismiss();
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int limitValue = 0;
                // A blank or all-space entry takes the else branch. Otherwise "15" parses to 15
                // and is stored, and "0" stores 0.
                if (password.getText().toString().trim().length() != 0) {
                    if (!password.getText().toString().equals("")) {
                        try {
                            limitValue = Integer.parseInt(password.getText().toString());
                        } catch (NumberFormatException e) {
                            Toast.makeText(activity, R.string.toast_wronglimitvalue, Toast.LENGTH_SHORT).show();
                            errorTextView.setTextColor(activity.getColor(R.color.gokiosk_red));
                            return;
                        }
                    }
                    // Stored as the whole number typed. The label set above says seconds, and no
                    // conversion happens here.
                    DeviceUtil.putIntSetting(activity, "delayed_load_on_startup", limitValue);
                    delayedLoadDialog.dismiss();
                } else {
                    Toast.makeText(activity, R.string.toast_wronglimitvalue, Toast.LENGTH_SHORT).show();
                    errorTextView.setTextColor(activity.getColor(R.color.gokiosk_red));
                }

            }
        });
        return dialog;
    }

    /**
     * Builds the blacklist URL editor from block_timeout and colours the save text with the stored
     * primary colour. The field can be edited only when enable_blacklist is on. Clear writes an
     * empty list, and save checks entries against Patterns.WEB_URL before storing. The caller
     * assigns the result to blacklistDialog, which the close button dismisses through.
     */
    public static AlertDialog createBlacklistDialog(final Activity activity) {
        layoutInflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // block_timeout is a separate layout from the numeric dialogs, and no input type is set on
        // its field here, so the layout's own setting applies.
        View view = layoutInflater.inflate(R.layout.block_timeout, null);
        EditText inputVal = view.findViewById(R.id.EditText_Password);
        TextView errorTextView = view.findViewById(R.id.tv_error);
        TextView title = view.findViewById(R.id.tv_title);
        TextView clear = view.findViewById(R.id.tv_clear);
        title.setText(activity.getString(R.string.pref_title_blacklist_urls));
        TextView save = view.findViewById(R.id.tvOk);
        ImageView imageView = view.findViewById(R.id.iv_cancle);
        TextView textView = view.findViewById(R.id.tv_minite);
        textView.setText(activity.getString(R.string.seconds));
        // The unit label belongs to the shared dialog design and has no meaning for a URL list, so
        // it is hidden right after its text is set.
        textView.setVisibility(View.GONE);
        // A stored value of 0 means no primary colour was saved, so a fixed fallback colour string
        // is parsed instead. Any other int is passed to setTextColor as a packed colour.
        int primaryColor=DeviceUtil.getIntSetting(activity,"strPrimaryColor",0);
        if (primaryColor==0)
            save.setTextColor(Color.parseColor("#990D00"));
        else
            save.setTextColor(primaryColor);
        // With the blacklist disabled, the field is emptied and locked and clear is hidden, but
        // save stays visible. Tapping save on the empty field only shows the invalid-value toast.
        if (DeviceUtil.getBooleanSetting(activity, "enable_blacklist", false)) {
            // This is a reference comparison, not equals(). Whether an empty stored list takes
            // this branch depends on whether DeviceUtil returns the same "" instance as the
            // default.
            if (DeviceUtil.getSettingString(activity, "black_list_urls", "") != "") {
                // The stored list is shown exactly as it was typed, commas included, and the clear
                // link is made visible.
                inputVal.setText(DeviceUtil.getSettingString(activity, "black_list_urls", ""));
                inputVal.setEnabled(true);
                clear.setVisibility(View.VISIBLE);
            }
        } else {
            inputVal.setText("");
            inputVal.setEnabled(false);
            clear.setVisibility(View.GONE);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyDialogStyle1);
        builder.setView(view);
        AlertDialog dialog = builder.create();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                blacklistDialog.dismiss();
            }
        });
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing skips validation and stores an empty string directly. This handler
                // dismisses through the local dialog reference, so it does not depend on
                // blacklistDialog having been assigned.
                DeviceUtil.putStringSetting(activity, "black_list_urls", "");
                dialog.dismiss();
            }
        });
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Text containing a comma is treated as a list and anything else as a single URL.
                // For example, "a.com,b.org" splits into two entries, and each entry is matched on
                // its own.
                if (inputVal.getText().toString().trim().length() != 0) {
                    if (inputVal.getText().toString().contains(",")) {
                        String urls = inputVal.getText().toString();
                        // String.split drops trailing empty strings, so "a.com,b.org," yields two
                        // entries. An empty middle entry, as in "a.com,,b.org", is kept and
                        // checked like the others.
                        String[] urlArray = urls.split(",");
                        boolean hasInvalidUrl = false;
                        // Logs only the number of entries found.
                        Log.i("data", "onPreferenceChange: " + urlArray.length);
                        for (int i = 0; i < urlArray.length; i++) {
                            // matches() requires the pattern to cover the whole entry, so leading
                            // or trailing text around a URL counts against it.
                            if (!Patterns.WEB_URL.matcher(urlArray[i]).matches()) {
                                blacklistDialog.dismiss();
                                hasInvalidUrl = true;
                            }
                        }
                        // The text is stored exactly as typed, commas included, rather than as the
                        // split array.
                        DeviceUtil.putStringSetting(activity, "black_list_urls", inputVal.getText().toString());
                        dialog.dismiss();
                        // The toast appears after the dialog has closed, so it shows over the
                        // settings list.
                        if (hasInvalidUrl) {
                            Toast.makeText(activity, "Please Enter Valid Urls", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // A single entry must match Patterns.WEB_URL in full. On a mismatch the
                        // dialog stays open and nothing is stored.
                        if (Patterns.WEB_URL.matcher(inputVal.getText().toString()).matches()) {
                            DeviceUtil.putStringSetting(activity, "black_list_urls", inputVal.getText().toString());
                            dialog.dismiss();
                        } else {
                            Toast.makeText(activity, "Please Enter Valid Url", Toast.LENGTH_SHORT).show();
                        }
                    }

                } else {
                    // Blank text reuses the numeric-limit toast, marks the error label red, and
                    // leaves the dialog open.
                    Toast.makeText(activity, R.string.toast_wronglimitvalue, Toast.LENGTH_SHORT).show();
                    errorTextView.setTextColor(activity.getColor(R.color.gokiosk_red));
                }

            }
        });

        return dialog;
    }

    /**
     * Builds the idle page timeout dialog with the same layout and input rules as the other
     * numeric dialogs, storing the value under timeout. It keeps the layout's own title and unit
     * text. The caller assigns the result to idleTimeoutDialog, which both buttons dismiss
     * through.
     */
    public static AlertDialog createIdleTimeoutDialog(final Activity activity) {
        layoutInflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.dialog_timeout, null);
        EditText password = view.findViewById(R.id.EditText_Password);
        password.setInputType(InputType.TYPE_CLASS_NUMBER);
        TextView errorTextView = view.findViewById(R.id.tv_error);
        AppCompatButton button = view.findViewById(R.id.ok_btn);
        ImageView imageView = view.findViewById(R.id.iv_cancle);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyDialogStyle1);
        builder.setView(view);
        AlertDialog dialog = builder.create();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        // The pre-fill rule mirrors the screensaver dialog: the stored timeout appears only when
        // idle_page_time_out is on and the value is non-zero. For example, off with 60 stored
        // shows "0".
        if (DeviceUtil.getBooleanSetting(activity, "idle_page_time_out", false) && DeviceUtil.getIntSetting(activity, "timeout", 0) != 0) {
            password.setText(String.valueOf(DeviceUtil.getIntSetting(activity, "timeout", 0)));
            password.setEnabled(true);
        } else {
            password.setText("0");
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                idleTimeoutDialog.dismiss();
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int limitValue = 0;
                if (password.getText().toString().trim().length() != 0) {
                    if (!password.getText().toString().equals("")) {
                        try {
                            limitValue = Integer.parseInt(password.getText().toString());
                        } catch (NumberFormatException e) {
                            Toast.makeText(activity, R.string.toast_wronglimitvalue, Toast.LENGTH_SHORT).show();
                            errorTextView.setTextColor(activity.getColor(R.color.gokiosk_red));
                            return;
                        }
                    }
                    // Saved straight away. Turning the idle page timeout checkbox off later resets
                    // this key to 0.
                    DeviceUtil.putIntSetting(activity, "timeout", limitValue);
                    idleTimeoutDialog.dismiss();
                } else {
                    Toast.makeText(activity, R.string.toast_wronglimitvalue, Toast.LENGTH_SHORT).show();
                    errorTextView.setTextColor(activity.getColor(R.color.gokiosk_red));
                }

            }
        });

        return dialog;
    }

    /**
     * Applies the stored theme and publishes this instance through activityContext for the
     * fragment. It then styles the window, sets keep-screen-on from screen_timeout, and finally
     * hosts the preference fragment.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads DeviceUtil.themeResId as a static field, so the theme follows whatever value that
        // field holds when this line runs.
        setTheme(DeviceUtil.themeResId);
        // Must be set before the fragment below is attached, because the fragment's onCreate opens
        // KioskDatabase and reaches PrefsStore through this field.
        activityContext = this;
        actionBar = getSupportActionBar();
        // Up navigation is switched on only when the theme actually supplies an action bar.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        toolbarStyler = new ThemeManager(this);
        ThemeManager.styleWindow(this.getWindow(), actionBar);
        setTitle(R.string.browser_setting_activity);

        // The screen is held on while screen_timeout is false or unset. Only a stored true lets
        // the window follow the normal screen timeout.
        if (!DeviceUtil.getBooleanSetting(getApplicationContext(), "screen_timeout", false)) {
            Log.i("data", "Screen Timeout");
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // Uses the platform FragmentManager because PreferenceFragment is a platform fragment.
        // Replacing android.R.id.content makes the preference list fill the screen. On recreation,
        // replace swaps out any fragment restored from saved state.
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, new BrowserPreferenceFragment())
                .commit();

    }


    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // handle app bar item clicks
        int id = item.getItemId();
        // Up in the action bar behaves exactly like Back.
        if (id == android.R.id.home) {
            // app icon in action bar clicked; goto parent activity.
            this.onBackPressed();
        }
        // Every item, matched or not, is reported as handled, so no other handler sees it.
        return true;
    }

    /**
     * The fragment binds each preference to a DeviceUtil key. It also enforces the rule that
     * single URL mode needs an allowed app and website setup, which is checked on create, on
     * resume and on toggle.
     */
    public static class BrowserPreferenceFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {
        /**
         * Looked up once in onCreate by the key strings that R.xml.browser_setting defines. The
         * listeners installed there reuse them.
         */
        PreferenceScreen mainScreen;
        CheckBoxPreference singleUrlModePreference;
        CheckBoxPreference idlePageTimeoutPreference;
        CheckBoxPreference fullScreenPreference;
        CheckBoxPreference hideToolbarPreference;
        CheckBoxPreference swipeToolbarPreference;
        CheckBoxPreference screensaverPreference;
        CheckBoxPreference homeIconPreference;
        CheckBoxPreference enableZoomPreference;
        Preference orientationPreference;
        Preference whiteListPreference;
        Preference timeoutPreference;
        Preference screensaverTimeoutPreference;
        Preference delayedLoadPreference;
        Preference blacklistPreference;
        CheckBoxPreference restartAppPreference;
        CheckBoxPreference clearCookiesPreference;
        CheckBoxPreference clearFormsPreference;
        CheckBoxPreference reloadOnNetworkPreference;
        CheckBoxPreference enableBlacklistPreference;

        /**
         * Static, so it is shared by every instance of this fragment. Each onCreate replaces it
         * with a newly opened database built on activityContext, and onResume and the single URL
         * listener query it later.
         */
        protected static KioskDatabase packageDb;
        /**
         * Guards the website list entry against double taps. It is cleared when
         * ManageWebsitesActivity is started and set again in onResume, so a second tap before
         * returning starts nothing.
         */
        boolean whiteListClickable = true;

        /**
         * Loads the preference XML and looks up each preference. It wires the dialog openers,
         * opens the database, and copies each stored DeviceUtil flag into its checkbox. It then
         * turns single URL mode off when the counted apps and websites do not allow it, and
         * finally installs one change listener per checkbox.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Every key looked up below must exist in this XML, with its string resource matching
            // the key written there.
            addPreferencesFromResource(R.xml.browser_setting);
            mainScreen = (PreferenceScreen) findPreference(getString(R.string.pref_key_myPreferenceScreen));
            singleUrlModePreference = (CheckBoxPreference) findPreference(getString(R.string.pref_key_single_url_mode));
            idlePageTimeoutPreference = (CheckBoxPreference) findPreference(getString(R.string.pref_key_idle_page_timeout));
            fullScreenPreference = (CheckBoxPreference) findPreference(getString(R.string.pref_key_full_screen_mode));
            hideToolbarPreference = (CheckBoxPreference) findPreference(getString(R.string.pref_key_hide_toolbar));
            swipeToolbarPreference = (CheckBoxPreference) findPreference(getString(R.string.pref_key_show_toolbar_on_swipe_down));
            screensaverPreference = (CheckBoxPreference) findPreference(getString(R.string.pref_key_screensaver));
            homeIconPreference = (CheckBoxPreference) findPreference(getString(R.string.pref_key_homeicon));
            restartAppPreference = (CheckBoxPreference) findPreference(getString(R.string.pref_key_show_restart_app));
            clearCookiesPreference = (CheckBoxPreference) findPreference(getString(R.string.pref_key_clear_cookies));
            clearFormsPreference = (CheckBoxPreference) findPreference(getString(R.string.pref_key_clear_forms));
            reloadOnNetworkPreference = (CheckBoxPreference) findPreference(getString(R.string.pref_key_reload_on_network_connect));
            enableBlacklistPreference = (CheckBoxPreference) findPreference(getString(R.string.pref_key_enable_blacklist));
            enableZoomPreference = (CheckBoxPreference) findPreference(getString(R.string.pref_key_enable_zoom));
            orientationPreference = findPreference(getString(R.string.pref_key_customize_home_orientation));
            whiteListPreference = findPreference(getString(R.string.pref_key_white_list_website));
            // The fragment itself handles this click; see onPreferenceClick.
            whiteListPreference.setOnPreferenceClickListener(this);
            screensaverTimeoutPreference = findPreference(getString(R.string.pref_key_screensaver_timeout_new));
            timeoutPreference = findPreference(getString(R.string.pref_key_customize_timeout));
            delayedLoadPreference = findPreference(getString(R.string.pref_key_timeout_delayed));
            // Each opener builds a fresh dialog on every click and stores it in the static field
            // before show(), which the dialog's own buttons rely on.
            // setCanceledOnTouchOutside(false) means a tap outside the dialog does not close it.
            delayedLoadPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    delayedLoadDialog = createDelayedLoadDialog(getActivity());
                    delayedLoadDialog.setCanceledOnTouchOutside(false);
                    delayedLoadDialog.show();
                    return true;
                }
            });
            orientationPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // The orientation dialog receives the preference itself so it can rewrite its
                    // summary once a choice is made.
                    showOrientationDialog(orientationPreference, getActivity());
                    return true;
                }

            });
            // Looked up here because the enable_blacklist listener near the end of onCreate
            // enables and disables this entry.
            blacklistPreference = findPreference(getString(R.string.pref_key_blacklist_urls1));
            blacklistPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    blacklistDialog = createBlacklistDialog(getActivity());
                    blacklistDialog.setCanceledOnTouchOutside(false);
                    blacklistDialog.show();
                    return true;
                }
            });
            screensaverTimeoutPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    screensaverDialog = createScreensaverDialog(getActivity());
                    screensaverDialog.setCanceledOnTouchOutside(false);
                    screensaverDialog.show();
                    return true;
                }
            });
            timeoutPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    idleTimeoutDialog = createIdleTimeoutDialog(getActivity());
                    idleTimeoutDialog.setCanceledOnTouchOutside(false);
                    idleTimeoutDialog.show();
                    return true;
                }
            });
            // Opened with the activity's static context rather than getActivity(). It must be open
            // before the counts below query apps and websites.
            packageDb = new KioskDatabase(activityContext);
            packageDb.open();


            // Each checkbox is set explicitly from DeviceUtil, so the stored values override
            // whatever state the preference restored on its own.
            if (DeviceUtil.getBooleanSetting(getActivity(), "full_screen_mode", false)) {
                fullScreenPreference.setChecked(true);
            } else {
                fullScreenPreference.setChecked(false);
            }

            if (DeviceUtil.getBooleanSetting(getActivity(), "hide_toolbar", false)) {
                hideToolbarPreference.setChecked(true);
            } else {
                hideToolbarPreference.setChecked(false);
            }

            if (DeviceUtil.getBooleanSetting(getActivity(), "show_toolbar_on_swipe_down", false)) {
                swipeToolbarPreference.setChecked(true);
            } else {
                swipeToolbarPreference.setChecked(false);
            }

            DeviceUtil.getSettingString(getActivity(), "orientation", "Portrait");
            // The summary shows the stored orientation name, or "Portrait" when none is stored.
            orientationPreference.setSummary(DeviceUtil.getSettingString(getActivity(), "orientation", "Portrait"));


            if (DeviceUtil.getBooleanSetting(getActivity(), "screensaver", false)) {
                screensaverPreference.setChecked(true);
                if (DeviceUtil.getIntSetting(getActivity(), "screensaver_timeout", 0) != 0) {
                    DeviceUtil.getIntSetting(getActivity(), "screensaver_timeout", 0);
                }
            } else {
                screensaverPreference.setChecked(false);
            }

            if (DeviceUtil.getBooleanSetting(getActivity(), "homeicon", false)) {
                homeIconPreference.setChecked(true);
            } else {
                homeIconPreference.setChecked(false);
            }
            // The zoom checkbox reflects the hideUrl key, and its listener writes that same key.
            if (DeviceUtil.getBooleanSetting(getActivity(), "hideUrl", false)) {
                enableZoomPreference.setChecked(true);
            } else {
                enableZoomPreference.setChecked(false);
            }

            if (DeviceUtil.getBooleanSetting(getActivity(), "show_restart_app", false)) {
                restartAppPreference.setChecked(true);
            } else {
                restartAppPreference.setChecked(false);
            }
            if (DeviceUtil.getBooleanSetting(getActivity(), "clear_cookies", false)) {
                clearCookiesPreference.setChecked(true);
            } else {
                clearCookiesPreference.setChecked(false);
            }
            if (DeviceUtil.getBooleanSetting(getActivity(), "clear_forms", false)) {
                clearFormsPreference.setChecked(true);
            } else {
                clearFormsPreference.setChecked(false);
            }
            if (DeviceUtil.getBooleanSetting(getActivity(), "reload_on_network_connect", false)) {
                reloadOnNetworkPreference.setChecked(true);
            } else {
                reloadOnNetworkPreference.setChecked(false);
            }

            // This only unchecks. A stored true leaves the box in whatever state the preference
            // restored, and the count check below may still uncheck it.
            if (!DeviceUtil.getBooleanSetting(getActivity(), "single_url_mode", false)) {
                singleUrlModePreference.setChecked(false);
            }
            // Counts rows not flagged as system apps. An empty table makes moveToFirst fail and
            // isAfterLast true, so the loop is skipped and appNumber stays 0.
            Cursor apps = packageDb.getApps();
            apps.moveToFirst();
            int appNumber = 0;
            while (!apps.isAfterLast()) {
                // Finding the app's own package row marks it in PrefsStore. This scan only sets
                // the flag to true and never clears it.
                if (apps.getString(apps.getColumnIndex("package_name")).equals("net.pelvoza.enterprisedevicekiosklockdown")) {
                    PrefsStore.getInstance(activityContext).setEnterpriseStoreExists(true);
                }
                // systemApps does not count toward app number limit
                if (apps.getInt(apps.getColumnIndex("is_system_app")) == 0) {
                    appNumber++;
                }
                apps.moveToNext();
            }
            apps.close();
            // Only the row count of the website cursor is needed, so the cursor is closed right
            // away.
            Cursor websites = packageDb.getWebsiteNames();
            int websiteCount = websites.getCount();
            websites.close();
            // With the Enterprise Store entry present one app is allowed, otherwise none; either way exactly one website
            if ((PrefsStore.getInstance(activityContext).isEnterpriseStoreExists() ? appNumber > 1 : appNumber > 0)
                    || websiteCount != 1) {
                // For example, with the flag set, appNumber 1 and one website, the current state
                // is kept. With the flag set and appNumber 2, or in any case with 0 or 2 websites,
                // the mode is turned off in both the checkbox and DeviceUtil.
                singleUrlModePreference.setChecked(false);
                DeviceUtil.putBooleanSetting(getActivity(), "single_url_mode", false);
            }
            // Unticking stores false at once. Ticking recounts the apps, then either stores true
            // and shows a message, or shows a message whose buttons store false. The listener
            // always returns true, so the checkbox takes the new value right after it returns, and
            // the dialog buttons may uncheck it later.
            if (singleUrlModePreference != null)
                singleUrlModePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        // newValue is the checkbox's proposed state as a Boolean, unboxed here.
                        final boolean isEnable = (boolean) newValue;
                        if (isEnable) {
                            // Repeats the scan from onCreate so that apps added since the screen
                            // opened are counted.
                            Cursor apps = packageDb.getApps();
                            apps.moveToFirst();
                            int appNumber = 0;
                            while (!apps.isAfterLast()) {
                                if (apps.getString(apps.getColumnIndex("package_name")).equals("net.pelvoza.enterprisedevicekiosklockdown")) {
                                    PrefsStore.getInstance(activityContext).setEnterpriseStoreExists(true);
                                }
                                // systemApps does not count toward app number limit
                                if (apps.getInt(apps.getColumnIndex("is_system_app")) == 0) {
                                    appNumber++;
                                }
                                apps.moveToNext();
                            }
                            apps.close();
                            AlertDialog dialog;
                            // With the flag set, more than one counted app blocks the mode, and
                            // otherwise the number of websites decides. Without the flag, any
                            // counted app blocks it.
                            if (PrefsStore.getInstance(getActivity()).isEnterpriseStoreExists()) {
                                if (appNumber > 1) {
                                    // A detached fragment has no activity to build the dialog on.
                                    // The change is then accepted with no dialog and no stored
                                    // value.
                                    if (getActivity() == null) {
                                        return true;
                                    }
                                    // This saves the mode as off before the blocking dialog is
                                    // shown, so it stays off however the dialog is closed. Either
                                    // of the dialog's buttons also writes it off.
                                    DeviceUtil.putBooleanSetting(getActivity(), "single_url_mode", false);
                                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogStyle);
                                    View dialogView = getActivity().getLayoutInflater().inflate(R.layout.custom_alert, null);
                                    builder.setView(dialogView);
                                    dialog = builder.create();
                                    final AlertDialog alertDialog = dialog;
                                    ImageView ivClose = dialogView.findViewById(R.id.ivClose);
                                    ivClose.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            singleUrlModePreference.setChecked(false);
                                            // isEnable is true on this path, so !isEnable stores
                                            // false.
                                            DeviceUtil.putBooleanSetting(getActivity(), "single_url_mode", !isEnable);
                                            alertDialog.dismiss();
                                        }
                                    });
                                    TextView textView = dialogView.findViewById(R.id.tvMessage);
                                    textView.setText(getString(R.string.message_of_single_url_mode));
                                    TextView tvOk = dialogView.findViewById(R.id.tvOk);
                                    int primaryColor = DeviceUtil.getIntSetting(getActivity(), "strPrimaryColor", 0);
                                    if (primaryColor == 0)
                                        tvOk.setTextColor(Color.parseColor("#990D00"));
                                    else
                                        tvOk.setTextColor(primaryColor);
                                    tvOk.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            singleUrlModePreference.setChecked(false);
                                            DeviceUtil.putBooleanSetting(getActivity(), "single_url_mode", !isEnable);
                                            alertDialog.dismiss();
                                        }
                                    });
                                } else {
                                    // Within the flag-set branch, with one counted app or none:
                                    // exactly one website allows the mode, while no website or
                                    // several websites block it.
                                    Cursor websiteNames = packageDb.getWebsiteNames();
                                    if (websiteNames.getCount() == 1) {
                                        if (getActivity() == null) {
                                            return true;
                                        }
                                        // The mode is stored as on before the message appears.
                                        // Tapping close undoes it, and tapping OK keeps it.
                                        DeviceUtil.putBooleanSetting(getActivity(), "single_url_mode", isEnable);
                                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogStyle);
                                        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.custom_alert, null);
                                        builder.setView(dialogView);
                                        dialog = builder.create();
                                        final AlertDialog alertDialog = dialog;
                                        ImageView ivClose = dialogView.findViewById(R.id.ivClose);
                                        ivClose.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                singleUrlModePreference.setChecked(false);
                                                DeviceUtil.putBooleanSetting(getActivity(), "single_url_mode", !isEnable);
                                                alertDialog.dismiss();
                                            }
                                        });
                                        TextView textView = dialogView.findViewById(R.id.tvMessage);
                                        textView.setText(getString(R.string.message_of_single_url_mode_one_app_dialog));
                                        TextView tvOk = dialogView.findViewById(R.id.tvOk);
                                        int primaryColor = DeviceUtil.getIntSetting(getActivity(), "strPrimaryColor", 0);
                                        if (primaryColor == 0)
                                            tvOk.setTextColor(Color.parseColor("#990D00"));
                                        else
                                            tvOk.setTextColor(primaryColor);
                                        tvOk.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                // OK only rechecks the box; the true stored before
                                                // the dialog opened stays in place.
                                                singleUrlModePreference.setChecked(true);
                                                alertDialog.dismiss();
                                            }
                                        });
                                    } else if (websiteNames.getCount() == 0) {
                                        if (getActivity() == null) {
                                            return true;
                                        }
                                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogStyle);
                                        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.custom_alert, null);
                                        builder.setView(dialogView);
                                        dialog = builder.create();
                                        final AlertDialog alertDialog = dialog;
                                        ImageView ivClose = dialogView.findViewById(R.id.ivClose);
                                        ivClose.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                singleUrlModePreference.setChecked(false);
                                                DeviceUtil.putBooleanSetting(getActivity(), "single_url_mode", !isEnable);
                                                alertDialog.dismiss();
                                            }
                                        });
                                        TextView textView = dialogView.findViewById(R.id.tvMessage);
                                        textView.setText(getString(R.string.messageof_single_url_only_one_url));
                                        TextView tvOk = dialogView.findViewById(R.id.tvOk);
                                        int primaryColor = DeviceUtil.getIntSetting(getActivity(), "strPrimaryColor", 0);
                                        if (primaryColor == 0)
                                            tvOk.setTextColor(Color.parseColor("#990D00"));
                                        else
                                            tvOk.setTextColor(primaryColor);
                                        tvOk.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                singleUrlModePreference.setChecked(false);
                                                DeviceUtil.putBooleanSetting(getActivity(), "single_url_mode", !isEnable);
                                                alertDialog.dismiss();
                                            }
                                        });
                                    } else {
                                        if (getActivity() == null) {
                                            return true;
                                        }
                                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogStyle);
                                        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.custom_alert, null);
                                        builder.setView(dialogView);
                                        dialog = builder.create();
                                        final AlertDialog alertDialog = dialog;
                                        ImageView ivClose = dialogView.findViewById(R.id.ivClose);
                                        ivClose.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                singleUrlModePreference.setChecked(false);
                                                DeviceUtil.putBooleanSetting(getActivity(), "single_url_mode", !isEnable);
                                                alertDialog.dismiss();
                                            }
                                        });
                                        TextView textView = dialogView.findViewById(R.id.tvMessage);
                                        textView.setText(getString(R.string.messageof_single_url_only_one_url));
                                        TextView tvOk = dialogView.findViewById(R.id.tvOk);
                                        int primaryColor = DeviceUtil.getIntSetting(getActivity(), "strPrimaryColor", 0);
                                        if (primaryColor == 0)
                                            tvOk.setTextColor(Color.parseColor("#990D00"));
                                        else
                                            tvOk.setTextColor(primaryColor);
                                        tvOk.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                singleUrlModePreference.setChecked(false);
                                                DeviceUtil.putBooleanSetting(getActivity(), "single_url_mode", !isEnable);
                                                alertDialog.dismiss();
                                            }
                                        });
                                    }
                                    // Closed once the dialog's views are built; none of the
                                    // handlers read this cursor.
                                    websiteNames.close();
                                }
                            } else if (appNumber > 0) {
                                if (getActivity() == null) {
                                    return true;
                                }
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogStyle);
                                View dialogView = getActivity().getLayoutInflater().inflate(R.layout.custom_alert, null);
                                builder.setView(dialogView);
                                dialog = builder.create();
                                final AlertDialog alertDialog = dialog;
                                ImageView ivClose = dialogView.findViewById(R.id.ivClose);
                                ivClose.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        singleUrlModePreference.setChecked(false);
                                        DeviceUtil.putBooleanSetting(getActivity(), "single_url_mode", !isEnable);
                                        alertDialog.dismiss();
                                    }
                                });
                                TextView textView = dialogView.findViewById(R.id.tvMessage);
                                textView.setText(getString(R.string.message_of_single_url_mode));
                                TextView tvOk = dialogView.findViewById(R.id.tvOk);
                                int primaryColor = DeviceUtil.getIntSetting(getActivity(), "strPrimaryColor", 0);
                                if (primaryColor == 0)
                                    tvOk.setTextColor(Color.parseColor("#990D00"));
                                else
                                    tvOk.setTextColor(primaryColor);
                                tvOk.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        singleUrlModePreference.setChecked(false);
                                        DeviceUtil.putBooleanSetting(getActivity(), "single_url_mode", !isEnable);
                                        alertDialog.dismiss();
                                    }
                                });
                            } else {
                                // No counted app and no flag: the number of websites decides, as
                                // in the flag-set branch.
                                Cursor websiteNames = packageDb.getWebsiteNames();
                                if (websiteNames.getCount() == 1) {
                                    if (getActivity() == null) {
                                        return true;
                                    }
                                    // As in the flag-set branch, true is stored before the message
                                    // is shown and close reverts it.
                                    DeviceUtil.putBooleanSetting(getActivity(), "single_url_mode", isEnable);
                                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogStyle);
                                    View dialogView = getActivity().getLayoutInflater().inflate(R.layout.custom_alert, null);
                                    builder.setView(dialogView);
                                    dialog = builder.create();
                                    final AlertDialog alertDialog = dialog;
                                    ImageView ivClose = dialogView.findViewById(R.id.ivClose);
                                    ivClose.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            singleUrlModePreference.setChecked(false);
                                            DeviceUtil.putBooleanSetting(getActivity(), "single_url_mode", !isEnable);
                                            alertDialog.dismiss();
                                        }
                                    });
                                    TextView textView = dialogView.findViewById(R.id.tvMessage);
                                    textView.setText(getString(R.string.message_of_single_url_mode_one_app_dialog));
                                    TextView tvOk = dialogView.findViewById(R.id.tvOk);
                                    int primaryColor = DeviceUtil.getIntSetting(getActivity(), "strPrimaryColor", 0);
                                    if (primaryColor == 0)
                                        tvOk.setTextColor(Color.parseColor("#990D00"));
                                    else
                                        tvOk.setTextColor(primaryColor);
                                    tvOk.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            singleUrlModePreference.setChecked(true);
                                            // Unlike the flag-set path, OK here stores true again
                                            // as well as rechecking the box.
                                            DeviceUtil.putBooleanSetting(getActivity(), "single_url_mode", isEnable);
                                            alertDialog.dismiss();
                                        }
                                    });
                                } else if (websiteNames.getCount() == 0) {
                                    if (getActivity() == null) {
                                        return true;
                                    }
                                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogStyle);
                                    View dialogView = getActivity().getLayoutInflater().inflate(R.layout.custom_alert, null);
                                    builder.setView(dialogView);
                                    dialog = builder.create();
                                    final AlertDialog alertDialog = dialog;
                                    ImageView ivClose = dialogView.findViewById(R.id.ivClose);
                                    ivClose.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            singleUrlModePreference.setChecked(false);
                                            DeviceUtil.putBooleanSetting(getActivity(), "single_url_mode", !isEnable);
                                            alertDialog.dismiss();
                                        }
                                    });
                                    TextView tvOk = dialogView.findViewById(R.id.tvOk);
                                    int primaryColor = DeviceUtil.getIntSetting(getActivity(), "strPrimaryColor", 0);
                                    if (primaryColor == 0)
                                        tvOk.setTextColor(Color.parseColor("#990D00"));
                                    else
                                        tvOk.setTextColor(primaryColor);
                                    tvOk.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            singleUrlModePreference.setChecked(false);
                                            DeviceUtil.putBooleanSetting(getActivity(), "single_url_mode", !isEnable);
                                            alertDialog.dismiss();
                                        }
                                    });
                                } else {
                                    if (getActivity() == null) {
                                        return true;
                                    }
                                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogStyle);
                                    View dialogView = getActivity().getLayoutInflater().inflate(R.layout.custom_alert, null);
                                    builder.setView(dialogView);
                                    dialog = builder.create();
                                    final AlertDialog alertDialog = dialog;
                                    ImageView ivClose = dialogView.findViewById(R.id.ivClose);
                                    ivClose.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            singleUrlModePreference.setChecked(false);
                                            DeviceUtil.putBooleanSetting(getActivity(), "single_url_mode", !isEnable);
                                            alertDialog.dismiss();
                                        }
                                    });
                                    TextView textView = dialogView.findViewById(R.id.tvMessage);
                                    textView.setText(getString(R.string.messageof_single_url_only_one_url));
                                    TextView tvOk = dialogView.findViewById(R.id.tvOk);
                                    int primaryColor = DeviceUtil.getIntSetting(getActivity(), "strPrimaryColor", 0);
                                    if (primaryColor == 0)
                                        tvOk.setTextColor(Color.parseColor("#990D00"));
                                    else
                                        tvOk.setTextColor(primaryColor);
                                    tvOk.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            singleUrlModePreference.setChecked(false);
                                            DeviceUtil.putBooleanSetting(getActivity(), "single_url_mode", !isEnable);
                                            alertDialog.dismiss();
                                        }
                                    });
                                }
                                websiteNames.close();
                            }


                            // Every branch above either assigns dialog or returns, which meets
                            // Java's definite-assignment rule and lets the dialog be shown here.
                            dialog.show();
                        } else {
                            // Unticking stores false. The setChecked(false) matches the value the
                            // framework applies once this returns true.
                            DeviceUtil.putBooleanSetting(getActivity(), "single_url_mode", isEnable);
                            singleUrlModePreference.setChecked(false);
                        }
                        return true;
                    }
                });
            // Turning the option off also zeroes the stored timeout and greys out the timeout
            // entry, so the value starts from 0 after it is turned back on until a new one is
            // saved. Turning it on only enables the entry.
            if (idlePageTimeoutPreference != null)
                idlePageTimeoutPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        final boolean isEnable = (boolean) newValue;
                        if (isEnable) {
                            DeviceUtil.putBooleanSetting(getActivity(), "idle_page_time_out", isEnable);
                            idlePageTimeoutPreference.setChecked(true);
                            timeoutPreference.setEnabled(true);
                        } else {
                            DeviceUtil.putBooleanSetting(getActivity(), "idle_page_time_out", false);
                            DeviceUtil.putIntSetting(getActivity(), "timeout", 0);
                            idlePageTimeoutPreference.setChecked(false);
                            timeoutPreference.setEnabled(false);
                        }
                        return true;
                    }
                });


            // A plain toggle that writes its DeviceUtil key straight from newValue. The setChecked
            // calls match the state the framework applies after the listener returns true. The
            // toolbar, home icon, restart, cookie, form and network toggles below follow the same
            // pattern.
            if (fullScreenPreference != null)
                fullScreenPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        final boolean isEnable = (boolean) newValue;
                        DeviceUtil.putBooleanSetting(getActivity(), "full_screen_mode", isEnable);
                        if (isEnable) {
                            fullScreenPreference.setChecked(true);
                        } else {
                            fullScreenPreference.setChecked(false);
                        }
                        return true;
                    }
                });

            // Stored under hide_toolbar. No link to the swipe-down option is enforced here; the
            // two keys change independently.
            if (hideToolbarPreference != null)
                hideToolbarPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        final boolean isEnable = (boolean) newValue;
                        DeviceUtil.putBooleanSetting(getActivity(), "hide_toolbar", isEnable);
                        if (isEnable) {
                            hideToolbarPreference.setChecked(true);
                        } else {
                            hideToolbarPreference.setChecked(false);
                        }
                        return true;
                    }
                });

            if (swipeToolbarPreference != null)
                swipeToolbarPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        final boolean isEnable = (boolean) newValue;
                        DeviceUtil.putBooleanSetting(getActivity(), "show_toolbar_on_swipe_down", isEnable);
                        if (isEnable) {
                            swipeToolbarPreference.setChecked(true);
                        } else {
                            swipeToolbarPreference.setChecked(false);
                        }
                        return true;
                    }
                });

            // Same pattern as the idle timeout toggle, applied to the screensaver flag,
            // screensaver_timeout and the screensaver timeout entry.
            if (screensaverPreference != null)
                screensaverPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        final boolean isEnable = (boolean) newValue;
                        if (isEnable) {
                            DeviceUtil.putBooleanSetting(getActivity(), "screensaver", isEnable);
                            screensaverPreference.setChecked(true);
                            screensaverTimeoutPreference.setEnabled(true);
                        } else {
                            DeviceUtil.putBooleanSetting(getActivity(), "screensaver", false);
                            DeviceUtil.putIntSetting(getActivity(), "screensaver_timeout", 0);
                            screensaverPreference.setChecked(false);
                            screensaverTimeoutPreference.setEnabled(false);
                        }
                        return true;
                    }
                });

            if (homeIconPreference != null)
                homeIconPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        final boolean isEnable = (boolean) newValue;
                        DeviceUtil.putBooleanSetting(getActivity(), "homeicon", isEnable);
                        if (isEnable) {
                            homeIconPreference.setChecked(true);
                        } else {
                            homeIconPreference.setChecked(false);
                        }
                        return true;
                    }
                });

            // Besides storing hideUrl, the new state is passed to ScheduleManager as the string
            // "true" or "false".
            if (enableZoomPreference != null)
                enableZoomPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        final boolean isEnable = (boolean) newValue;
                        if (isEnable) {
                            DeviceUtil.putBooleanSetting(getActivity(), "hideUrl", true);
                            enableZoomPreference.setChecked(true);
                            ScheduleManager.getInstance().setZoomWeb(String.valueOf(true));
                        } else {
                            DeviceUtil.putBooleanSetting(getActivity(), "hideUrl", false);
                            enableZoomPreference.setChecked(false);
                            ScheduleManager.getInstance().setZoomWeb(String.valueOf(false));
                        }
                        return true;
                    }
                });

            if (restartAppPreference != null)
                restartAppPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        final boolean isEnable = (boolean) newValue;
                        DeviceUtil.putBooleanSetting(getActivity(), "show_restart_app", isEnable);
                        if (isEnable) {
                            restartAppPreference.setChecked(true);
                        } else {
                            restartAppPreference.setChecked(false);
                        }
                        return true;
                    }
                });
            if (clearCookiesPreference != null)
                clearCookiesPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        final boolean isEnable = (boolean) newValue;
                        DeviceUtil.putBooleanSetting(getActivity(), "clear_cookies", isEnable);
                        if (isEnable) {
                            clearCookiesPreference.setChecked(true);
                        } else {
                            clearCookiesPreference.setChecked(false);
                        }
                        return true;
                    }
                });
            if (clearFormsPreference != null)
                clearFormsPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        final boolean isEnable = (boolean) newValue;
                        DeviceUtil.putBooleanSetting(getActivity(), "clear_forms", isEnable);
                        if (isEnable) {
                            clearFormsPreference.setChecked(true);
                        } else {
                            clearFormsPreference.setChecked(false);
                        }
                        return true;
                    }
                });
            if (reloadOnNetworkPreference != null)
                reloadOnNetworkPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        final boolean isEnable = (boolean) newValue;
                        DeviceUtil.putBooleanSetting(getActivity(), "reload_on_network_connect", isEnable);
                        if (isEnable) {
                            reloadOnNetworkPreference.setChecked(true);
                        } else {
                            reloadOnNetworkPreference.setChecked(false);
                        }
                        return true;
                    }
                });
            // Enables or disables the blacklist URL entry in step with the checkbox. The blacklist
            // dialog also reads enable_blacklist to decide whether its field can be edited.
            if (enableBlacklistPreference != null)
                enableBlacklistPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        final boolean isEnable = (boolean) newValue;
                        DeviceUtil.putBooleanSetting(getActivity(), "enable_blacklist", isEnable);
                        if (isEnable) {
                            enableBlacklistPreference.setChecked(true);
                            blacklistPreference.setEnabled(true);
                        } else {
                            enableBlacklistPreference.setChecked(false);
                            blacklistPreference.setEnabled(false);
                        }
                        return true;
                    }
                });
        }

        /**
         * Registered in onCreate for the website list preference. Any other key is logged and
         * ignored, and the click is still reported as handled.
         */
        @Override
        public boolean onPreferenceClick(Preference preference) {
            // Logs the key at error level on every click.
            Log.e("Key is", preference.getKey());

            // Both conditions must hold: the key must match and the guard must be set. The guard
            // is cleared before startActivity so a quick second tap finds it false.
            if (preference.getKey().equals(getString(R.string.pref_key_white_list_website)) && whiteListClickable) {
                whiteListClickable = false;
                Intent intent = new Intent(getActivity(), ManageWebsitesActivity.class);
                startActivity(intent);
            }
            return true;
        }

        /**
         * Returning false tells the framework to reject a change made through this listener. The
         * checkboxes get their own listeners in onCreate.
         */
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            return false;
        }

        /**
         * Runs after onCreate and again on each return to this screen, for example back from
         * ManageWebsitesActivity. It re-enables the website list entry and reapplies the single
         * URL mode check against the current database.
         */
        @Override
        public void onResume() {
            super.onResume();
            whiteListClickable = true;
            // Same app and website count as onCreate. If websites were added or removed elsewhere,
            // the mode is turned off here when the new counts break the rule.
            Cursor apps = packageDb.getApps();
            apps.moveToFirst();
            int appNumber = 0;
            while (!apps.isAfterLast()) {
                if (apps.getString(apps.getColumnIndex("package_name")).equals("net.pelvoza.enterprisedevicekiosklockdown")) {
                    PrefsStore.getInstance(activityContext).setEnterpriseStoreExists(true);
                }
                // systemApps does not count toward app number limit
                if (apps.getInt(apps.getColumnIndex("is_system_app")) == 0) {
                    appNumber++;
                }
                apps.moveToNext();
            }
            apps.close();
            Cursor websites = packageDb.getWebsiteNames();
            int websiteCount = websites.getCount();
            websites.close();
            // With the Enterprise Store entry present one app is allowed, otherwise none; either way exactly one website
            if ((PrefsStore.getInstance(activityContext).isEnterpriseStoreExists() ? appNumber > 1 : appNumber > 0)
                    || websiteCount != 1) {
                singleUrlModePreference.setChecked(false);
                DeviceUtil.putBooleanSetting(getActivity(), "single_url_mode", false);
            }
        }
    }
    /**
     * Shows the orientation chooser with four options and ticks the stored one, or "Portrait" if
     * none is stored. Tapping an option ticks it, stores its name under orientation, copies it
     * into the preference summary and closes the dialog. The close icon dismisses without storing
     * anything.
     */
    private static void showOrientationDialog(Preference orientationPreference, Activity activity) {
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity, R.style.MyDialogStyle1);
        LayoutInflater inflater = activity.getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.web_orientation_xml, null);
        dialogBuilder.setView(dialogView);
        final AlertDialog dialog = dialogBuilder.create();
        ImageView landscape = dialogView.findViewById(R.id.iv_landscape);
        ImageView portrait = dialogView.findViewById(R.id.iv_portrait);
        ImageView reversePortrait = dialogView.findViewById(R.id.iv_portrait_reverse);
        ImageView cancle = dialogView.findViewById(R.id.iv_cancle);
        LinearLayout layout_landscape = dialogView.findViewById(R.id.layout_landscape);
        LinearLayout layout_portrait = dialogView.findViewById(R.id.layout_portrait);
        LinearLayout layout_portrait_reverse = dialogView.findViewById(R.id.layout_portrait_reverse);
        LinearLayout layout_landscape_reverse = dialogView.findViewById(R.id.layout_landscape_reverse);
        ImageView reverse_landscape = dialogView.findViewById(R.id.iv_landscape_reverse);

        // Only four exact strings are recognised. Any other stored value leaves the icons as the
        // layout draws them and writes nothing. A recognised value is written back unchanged and
        // set as the summary again.
        String orientationText = DeviceUtil.getSettingString(activity, "orientation", "Portrait");
        if (orientationText.equals("Reverse Portrait")) {
            reverse_landscape.setImageDrawable(activity.getDrawable(R.drawable.ic_uncheck_icon));
            reversePortrait.setImageDrawable(activity.getDrawable(R.drawable.ic_check_icon));
            landscape.setImageDrawable(activity.getDrawable(R.drawable.ic_uncheck_icon));
            portrait.setImageDrawable(activity.getDrawable(R.drawable.ic_uncheck_icon));
            DeviceUtil.putStringSetting(activity, "orientation", "Reverse Portrait");
            orientationPreference.setSummary("Reverse Portrait");
        } else if (orientationText.equals("Portrait")) {
            reverse_landscape.setImageDrawable(activity.getDrawable(R.drawable.ic_uncheck_icon));
            reversePortrait.setImageDrawable(activity.getDrawable(R.drawable.ic_uncheck_icon));
            landscape.setImageDrawable(activity.getDrawable(R.drawable.ic_uncheck_icon));
            portrait.setImageDrawable(activity.getDrawable(R.drawable.ic_check_icon));
            DeviceUtil.putStringSetting(activity, "orientation", "Portrait");
            orientationPreference.setSummary("Portrait");
        } else if (orientationText.equals("Landscape")) {
            reverse_landscape.setImageDrawable(activity.getDrawable(R.drawable.ic_uncheck_icon));
            reversePortrait.setImageDrawable(activity.getDrawable(R.drawable.ic_uncheck_icon));
            landscape.setImageDrawable(activity.getDrawable(R.drawable.ic_check_icon));
            portrait.setImageDrawable(activity.getDrawable(R.drawable.ic_uncheck_icon));
            DeviceUtil.putStringSetting(activity, "orientation", "Landscape");
            orientationPreference.setSummary("Landscape");
        } else if (orientationText.equals("Reverse Landscape")) {
            reverse_landscape.setImageDrawable(activity.getDrawable(R.drawable.ic_check_icon));
            reversePortrait.setImageDrawable(activity.getDrawable(R.drawable.ic_uncheck_icon));
            landscape.setImageDrawable(activity.getDrawable(R.drawable.ic_uncheck_icon));
            portrait.setImageDrawable(activity.getDrawable(R.drawable.ic_uncheck_icon));
            DeviceUtil.putStringSetting(activity, "orientation", "Reverse Landscape");
            orientationPreference.setSummary("Reverse Landscape");
        }
        // Each option's whole row is clickable, not just its icon. The icons are updated even
        // though the dialog closes immediately after.
        layout_portrait_reverse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reverse_landscape.setImageDrawable(activity.getDrawable(R.drawable.ic_uncheck_icon));
                reversePortrait.setImageDrawable(activity.getDrawable(R.drawable.ic_check_icon));
                landscape.setImageDrawable(activity.getDrawable(R.drawable.ic_uncheck_icon));
                portrait.setImageDrawable(activity.getDrawable(R.drawable.ic_uncheck_icon));
                DeviceUtil.putStringSetting(activity, "orientation", "Reverse Portrait");
                orientationPreference.setSummary("Reverse Portrait");
                dialog.dismiss();
            }
        });

        layout_landscape_reverse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reverse_landscape.setImageDrawable(activity.getDrawable(R.drawable.ic_check_icon));
                reversePortrait.setImageDrawable(activity.getDrawable(R.drawable.ic_uncheck_icon));
                landscape.setImageDrawable(activity.getDrawable(R.drawable.ic_uncheck_icon));
                portrait.setImageDrawable(activity.getDrawable(R.drawable.ic_uncheck_icon));
                DeviceUtil.putStringSetting(activity, "orientation", "Reverse Landscape");
                orientationPreference.setSummary("Reverse Landscape");
                dialog.dismiss();
            }
        });

        layout_portrait.setOnClickListener(new View.OnClickListener() {
            // The lint warning about Activity.getDrawable is silenced on this handler and the
            // landscape one only; the other two handlers make the same calls without it.
            @SuppressLint("UseCompatLoadingForDrawables")
            @Override
            public void onClick(View view) {
                reverse_landscape.setImageDrawable(activity.getDrawable(R.drawable.ic_uncheck_icon));
                reversePortrait.setImageDrawable(activity.getDrawable(R.drawable.ic_uncheck_icon));
                landscape.setImageDrawable(activity.getDrawable(R.drawable.ic_uncheck_icon));
                portrait.setImageDrawable(activity.getDrawable(R.drawable.ic_check_icon));
                DeviceUtil.putStringSetting(activity, "orientation", "Portrait");
                orientationPreference.setSummary("Portrait");
                dialog.dismiss();
            }
        });
        layout_landscape.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("UseCompatLoadingForDrawables")
            @Override
            public void onClick(View view) {
                reverse_landscape.setImageDrawable(activity.getDrawable(R.drawable.ic_uncheck_icon));
                reversePortrait.setImageDrawable(activity.getDrawable(R.drawable.ic_uncheck_icon));
                landscape.setImageDrawable(activity.getDrawable(R.drawable.ic_check_icon));
                portrait.setImageDrawable(activity.getDrawable(R.drawable.ic_uncheck_icon));
                DeviceUtil.putStringSetting(activity, "orientation", "Landscape");
                orientationPreference.setSummary("Landscape");
                dialog.dismiss();
            }
        });
        // Leaves the stored orientation and the summary as they were.
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // Shown here directly, unlike the create*Dialog factories, which leave showing to their
        // caller.
        dialog.show();
    }
}
