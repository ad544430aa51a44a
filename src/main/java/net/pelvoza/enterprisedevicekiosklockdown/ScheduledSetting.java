/*
 * Shows the device's schedule settings: wake-up, sleep and reboot rows for each weekday, an app
 * restart time row, and three option switches for always waking and for sleeping on power connect
 * or disconnect. The activity sets up the theme and toolbar, stores itself in a static context
 * that its nested fragment reads, and starts ScheduleManager on resume once an activation code is
 * stored. The fragment takes each group's start state from DeviceUtil flags and the checkbox
 * state. On each toggle it writes the flag, shows or hides that group's rows, and passes the new
 * state to ScheduleManager as text.
 */
package net.pelvoza.enterprisedevicekiosklockdown;

import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.MenuItem;

import app.schedule.ScheduleManager;
import app.settings.DeviceUtil;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import net.pelvoza.enterprisedevicekiosklockdown.customview.ThemeManager;
import net.pelvoza.enterprisedevicekiosklockdown.receiver.PlugInControlReceiver;

/**
 * Hosts ScheduledSettingFragment as its whole content. The static fields below are shared with
 * that fragment and belong to the class, not to any one activity instance, so a later activity
 * overwrites them.
 */
public class ScheduledSetting extends AppCompatActivity {
    /**
     * Assigned in onCreate before the fragment transaction is committed, because the fragment's
     * onCreate reads it for string lookups and DeviceUtil calls. The commit is carried out after
     * this activity's onCreate returns, so the value is in place by then.
     */
    public static Context activityContext;
    public ActionBar actionBar;
    ThemeManager windowStyler;
    /**
     * Filled from DeviceUtil.getAndroidId during the fragment's setup, and only when a non-blank
     * activation code is stored; otherwise it keeps whatever value an earlier run left.
     */
    public static String accountName;
    public static String deviceKey; // Child node of this device under the activation code node
    public static String activationCode; // Root node of the device settings in the database
    /**
     * onDestroy removes each of these from scheduleRef when it is non-null, so each one that is
     * set needs scheduleRef to have been set as well.
     */
    public static ChildEventListener wakeUpListener, sleepListener, appRestartListener, rebootListener;
    /**
     * Points at <activationCode>/<deviceKey>/Setting/schedule. It is assigned only when the
     * fragment finds both a non-blank activation code and a non-blank device token; otherwise it
     * stays null or keeps an earlier value.
     */
    static DatabaseReference scheduleRef;
    /**
     * Taken from FirebaseDatabase.getInstance() in the same guarded block as scheduleRef, so it is
     * set only under the same conditions.
     */
    static FirebaseDatabase database;

    /**
     * Treats null, the four-letter text "null" and the empty string as "no value"; anything else
     * counts as a value. Callers usually pass "" + summary, which turns a null summary into
     * "null", so both cases come out false: null → "null" → false, "abc" → true. Text made only of
     * spaces, such as " ", is not trimmed and therefore counts as a value.
     */
    public static boolean isValidValue(Object value){
        return !(value == null || value.equals("null") || value.equals(""));
    }

    /**
     * Order matters here: the theme is applied after super.onCreate but before the fragment is
     * attached, so the preference views are inflated with it. The static context is set before the
     * fragment is created, and the toolbar is styled before the content is replaced.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set theme style to the activity
        setTheme(DeviceUtil.themeResId);

        // Must come before the fragment transaction below. The fragment's onCreate calls
        // activityContext.getString and passes activityContext to DeviceUtil, and would fail on a
        // null context.
        activityContext = this;

        setTitle(R.string.scheduled_setting_activity); // Set toolbar header title
        // The up arrow is only turned on when the theme provides an action bar. With none, the
        // null bar is still handed to ThemeManager.styleWindow on the lines below.
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // styleWindow is called on the class, not on the windowStyler instance. It gets the
        // activity window and the action bar, which may be null.
        windowStyler=new ThemeManager(this);
        ThemeManager.styleWindow(getWindow(),actionBar);

        // Replace the activity content with the settings fragment
        FragmentManager fragmentManager = getFragmentManager();
        // The fragment replaces everything in android.R.id.content, so it is the activity's entire
        // view. The "ScheduledSettingFragment" tag lets it be looked up by name through the
        // FragmentManager.
        ScheduledSettingFragment fragment = new ScheduledSettingFragment();
        fragmentManager.beginTransaction().replace(android.R.id.content, fragment, "ScheduledSettingFragment").commit();
    }

    @Override
    protected void onDestroy() {
        // Each listener field is checked on its own, so one unset listener does not stop the
        // others from being removed.
        super.onDestroy();
        // Remove the database listeners
        if (wakeUpListener!=null){scheduleRef.removeEventListener(wakeUpListener);}
        if (sleepListener!=null){scheduleRef.removeEventListener(sleepListener);}
        if (appRestartListener!=null){scheduleRef.removeEventListener(appRestartListener);}
        if (rebootListener!=null){scheduleRef.removeEventListener(rebootListener);}
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Home is the toolbar's up arrow and behaves like the back key. Every item, whether
        // handled or not, is reported as consumed, because the method always returns true.
        switch (id){
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }

    /**
     * Runs each time the activity comes to the front, so ScheduleManager.init is called again on
     * every resume. It is skipped when the stored code is null or blank: "" and "   " both fail
     * the trim check, while a code such as "A1" passes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        String code = DeviceUtil.getSettingString(getApplicationContext(), "activation_code", "");
        if (code != null && !code.trim().isEmpty()) {
            ScheduleManager.getInstance().init(this);
        }
    }

    /**
     * Shows the schedule preferences and keeps them in sync with the stored
     * and the remote schedule settings.
     */
    public static class ScheduledSettingFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener{
        /**
         * Preference rows in three weekday groups (wake, sleep, reboot) plus the single
         * restart-time row. saturdayPref is the Saturday row of the wake group: it is looked up
         * with saturday_key and handled alongside the wake rows everywhere.
         */
        Preference wakeSundayPref, wakeMondayPref, wakeTuesdayPref, wakeWednesdayPref, wakeThursdayPref, wakeFridayPref, saturdayPref, sleepSundayPref, sleepMondayPref, sleepTuesdayPref, sleepWednesdayPref, sleepThursdayPref, sleepFridayPref, sleepSaturdayPref, restartTimePref, rebootSundayPref, rebootMondayPref, rebootTuesdayPref, rebootWednesdayPref, rebootThursdayPref, rebootFridayPref, rebootSaturdayPref;
        /**
         * Four master switches (wake, sleep, app restart, reboot) and three option switches. All
         * of their change listeners return false, so the state shown is only what this class sets
         * through setChecked.
         */
        CheckBoxPreference wakeUpCheckBox, sleepCheckBox, appRestartCheckBox, alwaysWakeCheckBox, powerDisconnectCheckBox, powerConnectCheckBox, rebootCheckBox;
        /**
         * The category with the key "main_key". Day rows are added to it and removed from it, so a
         * group's rows are on screen only while that group is switched on.
         */
        PreferenceCategory mainCategory;
        /**
         * Looked up in onCreate by schedule_screen_key; the shown code only assigns it.
         */
        PreferenceScreen scheduleScreen;
        PlugInControlReceiver plugInReceiver = new PlugInControlReceiver();

        /**
         * Brings the wake group in line with on. It adds or removes the seven rows, sets the
         * switch, enables or disables each row, and picks each row's layout from its summary.
         * CheckBoxPreference.setChecked does not call change listeners, so calling this from a
         * listener does not loop back into it. The layout step runs in both branches, so a removed
         * row already has the right layout when it is added back.
         */
        public void updateWakeUpUi(Boolean on){
            if (on){
                mainCategory.addPreference(wakeSundayPref);
                mainCategory.addPreference(wakeMondayPref);
                mainCategory.addPreference(wakeThursdayPref);
                mainCategory.addPreference(wakeWednesdayPref);
                mainCategory.addPreference(wakeTuesdayPref);
                mainCategory.addPreference(wakeFridayPref);
                mainCategory.addPreference(saturdayPref);
                // Enabling happens only in this branch. The off branch just unchecks the switch,
                // so it stays enabled and the user can turn the group on again.
                wakeUpCheckBox.setEnabled(true);
                wakeUpCheckBox.setChecked(true);
                wakeSundayPref.setEnabled(true);
                wakeMondayPref.setEnabled(true);
                wakeTuesdayPref.setEnabled(true);
                wakeWednesdayPref.setEnabled(true);
                wakeThursdayPref.setEnabled(true);
                wakeFridayPref.setEnabled(true);
                saturdayPref.setEnabled(true);
                try {
                    // Rows with a summary get switch_pref_setting_row1, and rows without one get
                    // switch_pref_setting_row. For example, a null summary becomes "null" here,
                    // fails isValidValue and gets the plain row.
                    if (isValidValue(("" + wakeSundayPref.getSummary()))){
                        wakeSundayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                    }else { wakeSundayPref.setLayoutResource(R.layout.switch_pref_setting_row); }
                    if (isValidValue(("" + wakeMondayPref.getSummary()))){
                        wakeMondayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                    }else { wakeMondayPref.setLayoutResource(R.layout.switch_pref_setting_row); }
                    if (isValidValue(("" + wakeTuesdayPref.getSummary()))){
                        wakeTuesdayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                    }else { wakeTuesdayPref.setLayoutResource(R.layout.switch_pref_setting_row); }
                    if (isValidValue(("" + wakeWednesdayPref.getSummary()))){
                        wakeWednesdayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                    }else { wakeWednesdayPref.setLayoutResource(R.layout.switch_pref_setting_row); }
                    if (isValidValue(("" + wakeThursdayPref.getSummary()))){
                        wakeThursdayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                    }else { wakeThursdayPref.setLayoutResource(R.layout.switch_pref_setting_row); }
                    if (isValidValue(("" + wakeFridayPref.getSummary()))){
                        wakeFridayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                    }else { wakeFridayPref.setLayoutResource(R.layout.switch_pref_setting_row); }
                    if (isValidValue(("" + saturdayPref.getSummary()))){
                        saturdayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                    }else { saturdayPref.setLayoutResource(R.layout.switch_pref_setting_row); }
                }catch (Exception e)
                {
                    // An exception here is printed and the remaining rows keep their old layout.
                    // The add, enable and check steps above have already taken effect.
                    e.printStackTrace();
                }
            }else {
                // Rows are hidden by taking them out of the category. The Preference objects stay
                // in their fields with their summaries, so they can be added back later.
                mainCategory.removePreference(wakeSundayPref);
                mainCategory.removePreference(wakeMondayPref);
                mainCategory.removePreference(wakeThursdayPref);
                mainCategory.removePreference(wakeWednesdayPref);
                mainCategory.removePreference(wakeTuesdayPref);
                mainCategory.removePreference(wakeFridayPref);
                mainCategory.removePreference(saturdayPref);
                wakeUpCheckBox.setChecked(false);
                wakeSundayPref.setEnabled(false);
                wakeMondayPref.setEnabled(false);
                wakeTuesdayPref.setEnabled(false);
                wakeWednesdayPref.setEnabled(false);
                wakeThursdayPref.setEnabled(false);
                wakeFridayPref.setEnabled(false);
                saturdayPref.setEnabled(false);
                try {
                    // Layouts are chosen even though the rows are off screen, so that adding them
                    // back shows the layout that matches their summary.
                    if (isValidValue(("" + wakeSundayPref.getSummary()))){
                        wakeSundayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                    }else { wakeSundayPref.setLayoutResource(R.layout.switch_pref_setting_row); }
                    if (isValidValue(("" + wakeMondayPref.getSummary()))){
                        wakeMondayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                    }else { wakeMondayPref.setLayoutResource(R.layout.switch_pref_setting_row); }
                    if (isValidValue(("" + wakeTuesdayPref.getSummary()))){
                        wakeTuesdayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                    }else { wakeTuesdayPref.setLayoutResource(R.layout.switch_pref_setting_row); }
                    if (isValidValue(("" + wakeWednesdayPref.getSummary()))){
                        wakeWednesdayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                    }else { wakeWednesdayPref.setLayoutResource(R.layout.switch_pref_setting_row); }
                    if (isValidValue(("" + wakeThursdayPref.getSummary()))){
                        wakeThursdayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                    }else { wakeThursdayPref.setLayoutResource(R.layout.switch_pref_setting_row); }
                    if (isValidValue(("" + wakeFridayPref.getSummary()))){
                        wakeFridayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                    }else { wakeFridayPref.setLayoutResource(R.layout.switch_pref_setting_row); }
                    if (isValidValue(("" + saturdayPref.getSummary()))){
                        saturdayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                    }else { saturdayPref.setLayoutResource(R.layout.switch_pref_setting_row); }
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Same pattern as the wake group, for the seven sleep rows. The difference is that the
         * switch is checked and the rows are enabled before they are added to the category. It is
         * called at startup with the combined stored and checkbox value, and from the sleep switch
         * listener.
         */
        public void updateSleepUi(Boolean on){
            if (on){
                sleepCheckBox.setEnabled(true);
                sleepCheckBox.setChecked(true);
                sleepSundayPref.setEnabled(true);
                sleepMondayPref.setEnabled(true);
                sleepTuesdayPref.setEnabled(true);
                sleepWednesdayPref.setEnabled(true);
                sleepThursdayPref.setEnabled(true);
                sleepFridayPref.setEnabled(true);
                sleepSaturdayPref.setEnabled(true);
                mainCategory.addPreference(sleepSundayPref);
                mainCategory.addPreference(sleepMondayPref);
                mainCategory.addPreference(sleepTuesdayPref);
                mainCategory.addPreference(sleepWednesdayPref);
                mainCategory.addPreference(sleepThursdayPref);
                mainCategory.addPreference(sleepFridayPref);
                mainCategory.addPreference(sleepSaturdayPref);
                try {
                    // Same summary test as for the wake rows: a real summary gets row1, while a
                    // null or empty summary gets the plain row.
                    if (isValidValue(("" + sleepSundayPref.getSummary()))){
                        sleepSundayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                    }else { sleepSundayPref.setLayoutResource(R.layout.switch_pref_setting_row); }
                    if (isValidValue(("" + sleepMondayPref.getSummary()))){
                        sleepMondayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                    }else { sleepMondayPref.setLayoutResource(R.layout.switch_pref_setting_row); }
                    if (isValidValue(("" + sleepTuesdayPref.getSummary()))){
                        sleepTuesdayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                    }else { sleepTuesdayPref.setLayoutResource(R.layout.switch_pref_setting_row); }
                    if (isValidValue(("" + sleepWednesdayPref.getSummary()))){
                        sleepWednesdayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                    }else { sleepWednesdayPref.setLayoutResource(R.layout.switch_pref_setting_row); }
                    if (isValidValue(("" + sleepThursdayPref.getSummary()))){
                        sleepThursdayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                    }else { sleepThursdayPref.setLayoutResource(R.layout.switch_pref_setting_row); }
                    if (isValidValue(("" + sleepFridayPref.getSummary()))){
                        sleepFridayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                    }else { sleepFridayPref.setLayoutResource(R.layout.switch_pref_setting_row); }
                    if (isValidValue(("" + sleepSaturdayPref.getSummary()))){
                        sleepSaturdayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                    }else { sleepSaturdayPref.setLayoutResource(R.layout.switch_pref_setting_row); }
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
            }else {
                // The off branch removes the rows first, then unchecks the switch and disables
                // them. The switch itself stays enabled.
                mainCategory.removePreference(sleepSundayPref);
                mainCategory.removePreference(sleepMondayPref);
                mainCategory.removePreference(sleepTuesdayPref);
                mainCategory.removePreference(sleepWednesdayPref);
                mainCategory.removePreference(sleepThursdayPref);
                mainCategory.removePreference(sleepFridayPref);
                mainCategory.removePreference(sleepSaturdayPref);
                sleepCheckBox.setChecked(false);
                sleepSundayPref.setEnabled(false);
                sleepMondayPref.setEnabled(false);
                sleepTuesdayPref.setEnabled(false);
                sleepWednesdayPref.setEnabled(false);
                sleepThursdayPref.setEnabled(false);
                sleepFridayPref.setEnabled(false);
                sleepSaturdayPref.setEnabled(false);
                try {
                    if (isValidValue(("" + sleepSundayPref.getSummary()))){
                        sleepSundayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                    }else { sleepSundayPref.setLayoutResource(R.layout.switch_pref_setting_row); }
                    if (isValidValue(("" + sleepMondayPref.getSummary()))){
                        sleepMondayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                    }else { sleepMondayPref.setLayoutResource(R.layout.switch_pref_setting_row); }
                    if (isValidValue(("" + sleepTuesdayPref.getSummary()))){
                        sleepTuesdayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                    }else { sleepTuesdayPref.setLayoutResource(R.layout.switch_pref_setting_row); }
                    if (isValidValue(("" + sleepWednesdayPref.getSummary()))){
                        sleepWednesdayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                    }else { sleepWednesdayPref.setLayoutResource(R.layout.switch_pref_setting_row); }
                    if (isValidValue(("" + sleepThursdayPref.getSummary()))){
                        sleepThursdayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                    }else { sleepThursdayPref.setLayoutResource(R.layout.switch_pref_setting_row); }
                    if (isValidValue(("" + sleepFridayPref.getSummary()))){
                        sleepFridayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                    }else { sleepFridayPref.setLayoutResource(R.layout.switch_pref_setting_row); }
                    if (isValidValue(("" + sleepSaturdayPref.getSummary()))){
                        sleepSaturdayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                    }else { sleepSaturdayPref.setLayoutResource(R.layout.switch_pref_setting_row); }
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }

        /**
         * The app restart group has a single row, restartTimePref, so there is no per-day sequence
         * and no try/catch around the layout choice. For example, on=false removes the row,
         * unchecks the switch, disables the row and still sets its layout from its summary.
         */
        public void updateAppRestartUi(Boolean on){
            if (on){
                appRestartCheckBox.setEnabled(true);
                appRestartCheckBox.setChecked(true);
                restartTimePref.setEnabled(true);
                mainCategory.addPreference(restartTimePref);
                if (isValidValue(("" + restartTimePref.getSummary()))){
                    restartTimePref.setLayoutResource(R.layout.switch_pref_setting_row1);
                }else { restartTimePref.setLayoutResource(R.layout.switch_pref_setting_row); }
            }else {
                mainCategory.removePreference(restartTimePref);
                appRestartCheckBox.setChecked(false);
                restartTimePref.setEnabled(false);
                if (isValidValue(("" + restartTimePref.getSummary()))){
                    restartTimePref.setLayoutResource(R.layout.switch_pref_setting_row1);
                }else { restartTimePref.setLayoutResource(R.layout.switch_pref_setting_row); }
            }
        }

        /**
         * Same pattern as the sleep group, for the seven reboot rows. It is called at startup,
         * from the reboot switch listener, and with the switch's own state right after the startup
         * pass.
         */
        public void updateRebootUi(Boolean on){
            if (on){
                rebootCheckBox.setEnabled(true);
                rebootCheckBox.setChecked(true);
                rebootSundayPref.setEnabled(true);
                rebootMondayPref.setEnabled(true);
                rebootTuesdayPref.setEnabled(true);
                rebootWednesdayPref.setEnabled(true);
                rebootThursdayPref.setEnabled(true);
                rebootFridayPref.setEnabled(true);
                rebootSaturdayPref.setEnabled(true);
                mainCategory.addPreference(rebootSundayPref);
                mainCategory.addPreference(rebootMondayPref);
                mainCategory.addPreference(rebootTuesdayPref);
                mainCategory.addPreference(rebootWednesdayPref);
                mainCategory.addPreference(rebootThursdayPref);
                mainCategory.addPreference(rebootFridayPref);
                mainCategory.addPreference(rebootSaturdayPref);
                try {
                    // A reboot row with a summary gets row1, and one with a null or empty summary
                    // gets the plain row; the same test is used in both branches.
                    if (isValidValue(("" + rebootSundayPref.getSummary()))){
                        rebootSundayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                    }else { rebootSundayPref.setLayoutResource(R.layout.switch_pref_setting_row); }
                    if (isValidValue(("" + rebootMondayPref.getSummary()))){
                        rebootMondayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                    }else { rebootMondayPref.setLayoutResource(R.layout.switch_pref_setting_row); }
                    if (isValidValue(("" + rebootTuesdayPref.getSummary()))){
                        rebootTuesdayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                    }else { rebootTuesdayPref.setLayoutResource(R.layout.switch_pref_setting_row); }
                    if (isValidValue(("" + rebootWednesdayPref.getSummary()))){
                        rebootWednesdayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                    }else { rebootWednesdayPref.setLayoutResource(R.layout.switch_pref_setting_row); }
                    if (isValidValue(("" + rebootThursdayPref.getSummary()))){
                        rebootThursdayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                    }else { rebootThursdayPref.setLayoutResource(R.layout.switch_pref_setting_row); }
                    if (isValidValue(("" + rebootFridayPref.getSummary()))){
                        rebootFridayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                    }else { rebootFridayPref.setLayoutResource(R.layout.switch_pref_setting_row); }
                    if (isValidValue(("" + rebootSaturdayPref.getSummary()))){
                        rebootSaturdayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                    }else { rebootSaturdayPref.setLayoutResource(R.layout.switch_pref_setting_row); }
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
            }else {
                // Turning reboot off removes the rows from the category, then unchecks the switch
                // and disables every day row.
                mainCategory.removePreference(rebootSundayPref);
                mainCategory.removePreference(rebootMondayPref);
                mainCategory.removePreference(rebootTuesdayPref);
                mainCategory.removePreference(rebootWednesdayPref);
                mainCategory.removePreference(rebootThursdayPref);
                mainCategory.removePreference(rebootFridayPref);
                mainCategory.removePreference(rebootSaturdayPref);
                rebootCheckBox.setChecked(false);
                rebootSundayPref.setEnabled(false);
                rebootMondayPref.setEnabled(false);
                rebootTuesdayPref.setEnabled(false);
                rebootWednesdayPref.setEnabled(false);
                rebootThursdayPref.setEnabled(false);
                rebootFridayPref.setEnabled(false);
                rebootSaturdayPref.setEnabled(false);
                try {
                    if (isValidValue(("" + rebootSundayPref.getSummary()))){
                        rebootSundayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                    }else { rebootSundayPref.setLayoutResource(R.layout.switch_pref_setting_row); }
                    if (isValidValue(("" + rebootMondayPref.getSummary()))){
                        rebootMondayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                    }else { rebootMondayPref.setLayoutResource(R.layout.switch_pref_setting_row); }
                    if (isValidValue(("" + rebootTuesdayPref.getSummary()))){
                        rebootTuesdayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                    }else { rebootTuesdayPref.setLayoutResource(R.layout.switch_pref_setting_row); }
                    if (isValidValue(("" + rebootWednesdayPref.getSummary()))){
                        rebootWednesdayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                    }else { rebootWednesdayPref.setLayoutResource(R.layout.switch_pref_setting_row); }
                    if (isValidValue(("" + rebootThursdayPref.getSummary()))){
                        rebootThursdayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                    }else { rebootThursdayPref.setLayoutResource(R.layout.switch_pref_setting_row); }
                    if (isValidValue(("" + rebootFridayPref.getSummary()))){
                        rebootFridayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                    }else { rebootFridayPref.setLayoutResource(R.layout.switch_pref_setting_row); }
                    if (isValidValue(("" + rebootSaturdayPref.getSummary()))){
                        rebootSaturdayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                    }else { rebootSaturdayPref.setLayoutResource(R.layout.switch_pref_setting_row); }
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            // Setup runs in a fixed order: inflate the XML, look up and wire every row and switch,
            // apply the start states, attach the switch listeners, then optionally attach the
            // Firebase listeners. Each findPreference result is used at once, so every key has to
            // exist in R.xml.scheduled_setting.
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.scheduled_setting);

            // Uses activityContext rather than the fragment's getString. This works because the
            // activity sets that field before it commits this fragment.
            scheduleScreen = (PreferenceScreen) findPreference(activityContext.getString(R.string.schedule_screen_key));

            // The master switches get this fragment as their click listener here. Their change
            // listeners are attached further down, after the start state has been applied.
            wakeUpCheckBox = (CheckBoxPreference) findPreference(getString(R.string.scheduled_wakeup_key));
            wakeUpCheckBox.setOnPreferenceClickListener(this);
            wakeSundayPref = findPreference(getString(R.string.sunday_key));
            // Day rows send their changes to this fragment's onPreferenceChange, which reads the
            // new value as "<key>:<action>".
            wakeSundayPref.setOnPreferenceChangeListener(this);
            wakeMondayPref = findPreference(getString(R.string.monday_key));
            wakeMondayPref.setOnPreferenceChangeListener(this);
            wakeTuesdayPref = findPreference(getString(R.string.tuesday_key));
            wakeTuesdayPref.setOnPreferenceChangeListener(this);
            wakeWednesdayPref = findPreference(getString(R.string.wednesday_key));
            wakeWednesdayPref.setOnPreferenceChangeListener(this);
            wakeThursdayPref = findPreference(getString(R.string.thursday_key));
            wakeThursdayPref.setOnPreferenceChangeListener(this);
            wakeFridayPref = findPreference(getString(R.string.friday_key));
            wakeFridayPref.setOnPreferenceChangeListener(this);
            saturdayPref = findPreference(getString(R.string.saturday_key));
            saturdayPref.setOnPreferenceChangeListener(this);
            sleepCheckBox = (CheckBoxPreference) findPreference(getString(R.string.schedule_sleep_key));
            // The sleep switch first gets this fragment as its change listener. The anonymous
            // listener set further down replaces it, because a preference keeps only one change
            // listener.
            sleepCheckBox.setOnPreferenceChangeListener(this);
            sleepSundayPref = findPreference(getString(R.string.sleep_sunday_key));
            sleepSundayPref.setOnPreferenceChangeListener(this);
            sleepMondayPref = findPreference(getString(R.string.sleep_monday_key));
            sleepMondayPref.setOnPreferenceChangeListener(this);
            sleepTuesdayPref = findPreference(getString(R.string.sleep_tuesday_key));
            sleepTuesdayPref.setOnPreferenceChangeListener(this);
            sleepWednesdayPref = findPreference(getString(R.string.sleep_wednesday_key));
            sleepWednesdayPref.setOnPreferenceChangeListener(this);
            sleepThursdayPref = findPreference(getString(R.string.sleep_thursday_key));
            sleepThursdayPref.setOnPreferenceChangeListener(this);
            sleepFridayPref = findPreference(getString(R.string.sleep_friday_key));
            sleepFridayPref.setOnPreferenceChangeListener(this);
            sleepSaturdayPref = findPreference(getString(R.string.sleep_saturday_key));
            sleepSaturdayPref.setOnPreferenceChangeListener(this);
            appRestartCheckBox = (CheckBoxPreference) findPreference(getString(R.string.schedule_app_restart_key));
            appRestartCheckBox.setOnPreferenceClickListener(this);
            restartTimePref = findPreference(getString(R.string.restart_time_key_schedule_app));
            // The restart-time row also reports to onPreferenceChange, where its key is compared
            // with restart_time_key_schedule_app.
            restartTimePref.setOnPreferenceChangeListener(this);

            alwaysWakeCheckBox = (CheckBoxPreference) findPreference(getString(R.string.schedule_always_wake_device_key));
            // The option switches get only this fragment's click listener here; their change
            // listeners come later.
            alwaysWakeCheckBox.setOnPreferenceClickListener(this);
            powerDisconnectCheckBox = (CheckBoxPreference) findPreference(getString(R.string.sleep_on_power_disconnect_key));
            powerDisconnectCheckBox.setOnPreferenceClickListener(this);
            powerConnectCheckBox = (CheckBoxPreference) findPreference(getString(R.string.sleep_on_power_connect_key));
            powerConnectCheckBox.setOnPreferenceClickListener(this);

            rebootCheckBox = (CheckBoxPreference) findPreference(getString(R.string.schedule_reboot_key));
            rebootCheckBox.setOnPreferenceClickListener(this);
            rebootSundayPref = findPreference(getString(R.string.reboot_sunday_key));
            rebootSundayPref.setOnPreferenceChangeListener(this);
            rebootMondayPref = findPreference(getString(R.string.reboot_monday_key));
            rebootMondayPref.setOnPreferenceChangeListener(this);
            rebootTuesdayPref = findPreference(getString(R.string.reboot_tuesday_key));
            rebootTuesdayPref.setOnPreferenceChangeListener(this);
            rebootWednesdayPref = findPreference(getString(R.string.reboot_wednesday_key));
            rebootWednesdayPref.setOnPreferenceChangeListener(this);
            rebootThursdayPref = findPreference(getString(R.string.reboot_thursday_key));
            rebootThursdayPref.setOnPreferenceChangeListener(this);
            rebootFridayPref = findPreference(getString(R.string.reboot_friday_key));
            rebootFridayPref.setOnPreferenceChangeListener(this);
            rebootSaturdayPref = findPreference(getString(R.string.reboot_saturday_key));
            rebootSaturdayPref.setOnPreferenceChangeListener(this);

            // Fetched before any update*Ui call, because those calls add rows to this category and
            // remove them from it.
            mainCategory = (PreferenceCategory) findPreference("main_key");
			
			// A group starts on only if the stored flag and the checkbox's own state are both
			// true. Stored true with the box checked → true. Stored true with the box unchecked →
			// false. Stored false → false, without reading the box.
			Boolean wakeUpRecord=DeviceUtil.getBooleanSetting(getActivity(),"schedule_wake_up",false);
            if (wakeUpRecord){
                wakeUpRecord =wakeUpCheckBox.isChecked();
            }
            // After this call the wake switch shows the combined value, because updateWakeUpUi
            // sets the checked state in both branches.
            updateWakeUpUi(wakeUpRecord);
            Boolean sleepRecord=DeviceUtil.getBooleanSetting(getActivity(),"schedule_sleep",false);
            if (sleepRecord){
                sleepRecord = sleepCheckBox.isChecked();
            }
            updateSleepUi(sleepRecord);

            Boolean appRestartRecord = DeviceUtil.getBooleanSetting(getActivity(),"schedule_app_restart", false);
            if (appRestartRecord){
                appRestartRecord = appRestartCheckBox.isChecked();
            }
            updateAppRestartUi(appRestartRecord);

            // These three flags come from DeviceUtil only; the checkbox's own state is not
            // consulted.
            Boolean alwaysWakeUp = DeviceUtil.getBooleanSetting(getActivity(),"schedule_always_wakeup", false);
            // On true the box is also enabled. On false it is only unchecked and keeps whatever
            // enabled state it already had.
            if (alwaysWakeUp){
                alwaysWakeCheckBox.setEnabled(true);
                alwaysWakeCheckBox.setChecked(true);
            }else {
                alwaysWakeCheckBox.setChecked(false);
            }
            Boolean powerDisconnect = DeviceUtil.getBooleanSetting(getActivity(),"schedule_power_disconnect", false);
            if (powerDisconnect){
                powerDisconnectCheckBox.setEnabled(true);
                powerDisconnectCheckBox.setChecked(true);
            }else {
                powerDisconnectCheckBox.setChecked(false);
            }
            Boolean powerConnect = DeviceUtil.getBooleanSetting(getActivity(),"schedule_power_connect", false);
            if (powerConnect){
                powerConnectCheckBox.setEnabled(true);
                powerConnectCheckBox.setChecked(true);
            }else {
                powerConnectCheckBox.setChecked(false);
            }

            // Same rule as for the wake group: stored true and box checked gives true, and any
            // other combination gives false.
            Boolean rebootRecord = DeviceUtil.getBooleanSetting(getActivity(), "schedule_reboot", false);
            if (rebootRecord){
                rebootRecord = rebootCheckBox.isChecked();
            }
            updateRebootUi(rebootRecord);

            // Each checkbox already holds the value chosen above, because the update methods call
            // setChecked, so these two calls apply that same state again.
            updateAppRestartUi(appRestartCheckBox.isChecked());
            updateRebootUi(rebootCheckBox.isChecked());

            // Each master switch listener writes the flag to DeviceUtil, updates the rows, then
            // passes "true" or "false" to ScheduleManager.
            wakeUpCheckBox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // newValue is the Boolean the checkbox proposes, which is the opposite of its
                    // current state. For example, a checked box that is tapped gives false: the
                    // flag is stored as false, the rows are removed and ScheduleManager receives
                    // "false".
                    Boolean wakeUpOn = (Boolean) newValue;
                    // With no attached activity nothing is written or sent. Because false is
                    // returned, the box also stays as it was.
                    if (getActivity() != null) {
                        DeviceUtil.putBooleanSetting(getActivity(),"schedule_wake_up", wakeUpOn);
                        updateWakeUpUi(wakeUpOn);
                        // String.valueOf turns the Boolean into "true" or "false"; ScheduleManager
                        // takes the flag as text.
                        ScheduleManager.getInstance().setWakeUpEnabled(String.valueOf(wakeUpOn));
                    }
                    // Returning false stops the preference from saving the value itself; the
                    // checked state is set inside updateWakeUpUi and the stored value lives in
                    // DeviceUtil.
                    return false;
                }
            });
            // Replaces the fragment listener set during lookup. Sleep changes now write
            // "schedule_sleep", refresh the sleep rows and call setSleepEnabled, in that order.
            sleepCheckBox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    Boolean sleepOn = (Boolean) newValue;
                    if (getActivity() != null) {
                        DeviceUtil.putBooleanSetting(getActivity(),"schedule_sleep", sleepOn);
                        updateSleepUi(sleepOn);
                        ScheduleManager.getInstance().setSleepEnabled(String.valueOf(sleepOn));
                    }
                    return false;
                }
            });

            // Works the same way for the single restart-time row, using the "schedule_app_restart"
            // flag and setAppRestartEnabled.
            appRestartCheckBox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    Boolean appRestartOn = (Boolean) newValue;
                    if (getActivity() != null) {
                        DeviceUtil.putBooleanSetting(getActivity(),"schedule_app_restart", appRestartOn);
                        updateAppRestartUi(appRestartOn);
                        ScheduleManager.getInstance().setAppRestartEnabled(String.valueOf(appRestartOn));
                    }
                    return false;
                }
            });

            // The three option checkboxes send a "true"/"false" string to ScheduleManager before
            // writing the flag to DeviceUtil. They also return false so only that code changes
            // the checked state.
            alwaysWakeCheckBox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // All three option listeners name this value wakeUpOn. Here it is the proposed
                    // new state of alwaysWakeCheckBox.
                    Boolean wakeUpOn = (Boolean) newValue;
                    if (getActivity() != null) {

                        if (wakeUpOn){
                            alwaysWakeCheckBox.setEnabled(true);
                            alwaysWakeCheckBox.setChecked(true);
                            ScheduleManager.getInstance().setAlwaysWakeUp("true");
                        }else {
                            alwaysWakeCheckBox.setChecked(false);
                            ScheduleManager.getInstance().setAlwaysWakeUp("false");
                        }
                        DeviceUtil.putBooleanSetting(getActivity(),"schedule_always_wakeup", wakeUpOn);
                    }
                    return false;
                }
            });
            // Same shape as the always-wake listener, for the power-disconnect option and its
            // "schedule_power_disconnect" flag.
            powerDisconnectCheckBox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    Boolean wakeUpOn = (Boolean) newValue;
                    if (getActivity() != null) {

                        if (wakeUpOn){
                            powerDisconnectCheckBox.setEnabled(true);
                            powerDisconnectCheckBox.setChecked(true);
                            ScheduleManager.getInstance().setPowerDisconnect("true");
                        }else {
                            powerDisconnectCheckBox.setChecked(false);
                            ScheduleManager.getInstance().setPowerDisconnect("false");
                        }
                        DeviceUtil.putBooleanSetting(getActivity(),"schedule_power_disconnect", wakeUpOn);
                    }
                    return false;
                }
            });
            // Same shape again, for the power-connect option and its "schedule_power_connect"
            // flag.
            powerConnectCheckBox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    Boolean wakeUpOn = (Boolean) newValue;
                    if (getActivity() != null) {

                        if (wakeUpOn){
                            powerConnectCheckBox.setEnabled(true);
                            powerConnectCheckBox.setChecked(true);
                            ScheduleManager.getInstance().setPowerConnect("true");
                        }else {
                            powerConnectCheckBox.setChecked(false);
                            ScheduleManager.getInstance().setPowerConnect("false");
                        }
                        DeviceUtil.putBooleanSetting(getActivity(),"schedule_power_connect", wakeUpOn);
                    }
                    return false;
                }
            });

            // Unlike the other master switches, this one does not check getActivity() before
            // writing to DeviceUtil.
            rebootCheckBox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // rebotOn is the proposed new state. The flag is written first, then the rows
                    // are updated, then ScheduleManager is told, the same order as the other
                    // master switches.
                    Boolean rebotOn = (Boolean) newValue;
                    DeviceUtil.putBooleanSetting(getActivity(),"schedule_reboot", rebotOn);
                    updateRebootUi(rebotOn);
                    ScheduleManager.getInstance().setRebootEnabled(String.valueOf(rebotOn));
                    return false;
                }
            });

            // Read again each time the fragment is created, into the static field shared with the
            // activity. An empty or blank code skips all Firebase setup, and the screen then shows
            // only the locally stored state.
            activationCode = DeviceUtil.getSettingString(activityContext,"activation_code","");

            if (activationCode!=null && !activationCode.trim().isEmpty()) {
                // Both values come from DeviceUtil. Only the token is needed for the database path
                // below.
                deviceKey=DeviceUtil.getDeviceToken(activityContext);
                accountName=DeviceUtil.getAndroidId(activityContext);

                // A blank device token also skips Firebase, because the path below uses it as a
                // child name.
                if (deviceKey!=null&&!deviceKey.trim().isEmpty()){

                    database = FirebaseDatabase.getInstance();
                    // Builds the path <activationCode>/<deviceKey>/Setting/schedule; for example,
                    // code A1 and token T9 give A1/T9/Setting/schedule. Each group's flag sits in
                    // an "isenable" child under its own name.
                    scheduleRef=database.getReference(activationCode).child(deviceKey).child("Setting").child("schedule");

                    // A value listener fires once with the current value and again on every remote
                    // change for as long as it stays attached. Each callback runs on the main
                    // thread and changes the rows directly.
                    scheduleRef.child("schedule_wake_up").child("isenable").addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            // getValue(String.class) gives null when the node is missing, and null
                            // leaves the UI untouched. Any other text that is not exactly "true",
                            // such as "false" or "TRUE", counts as off.
                            String value= dataSnapshot.getValue(String.class);
                            if(value!=null) {
                                if (value.equals("true")) {
                                    // Same end state as updateWakeUpUi(true), except that the
                                    // switch is not enabled, the DeviceUtil flag is not written
                                    // and ScheduleManager is not called. setChecked does not fire
                                    // the change listener, so a remote change is shown but not
                                    // sent back.
                                    mainCategory.addPreference(wakeSundayPref);
                                    mainCategory.addPreference(wakeMondayPref);
                                    mainCategory.addPreference(wakeThursdayPref);
                                    mainCategory.addPreference(wakeWednesdayPref);
                                    mainCategory.addPreference(wakeTuesdayPref);
                                    mainCategory.addPreference(wakeFridayPref);
                                    mainCategory.addPreference(saturdayPref);
                                    wakeUpCheckBox.setChecked(true);
                                    wakeSundayPref.setEnabled(true);
                                    wakeMondayPref.setEnabled(true);
                                    wakeTuesdayPref.setEnabled(true);
                                    wakeWednesdayPref.setEnabled(true);
                                    wakeThursdayPref.setEnabled(true);
                                    wakeFridayPref.setEnabled(true);
                                    saturdayPref.setEnabled(true);
                                    try {
                                        // Unlike elsewhere, the raw summary is passed here without
                                        // the "" + prefix. A null summary is caught by the null
                                        // check, and the "null" and "" comparisons match only when
                                        // the summary object is itself a String.
                                        if (isValidValue(wakeSundayPref.getSummary())){
                                            wakeSundayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                                        }else { wakeSundayPref.setLayoutResource(R.layout.switch_pref_setting_row); }
                                        if (isValidValue(wakeMondayPref.getSummary())){
                                            wakeMondayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                                        }else { wakeMondayPref.setLayoutResource(R.layout.switch_pref_setting_row); }
                                        if (isValidValue(wakeTuesdayPref.getSummary())){
                                            wakeTuesdayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                                        }else { wakeTuesdayPref.setLayoutResource(R.layout.switch_pref_setting_row); }
                                        if (isValidValue(wakeWednesdayPref.getSummary())){
                                            wakeWednesdayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                                        }else { wakeWednesdayPref.setLayoutResource(R.layout.switch_pref_setting_row); }
                                        if (isValidValue(wakeThursdayPref.getSummary())){
                                            wakeThursdayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                                        }else { wakeThursdayPref.setLayoutResource(R.layout.switch_pref_setting_row); }
                                        if (isValidValue(wakeFridayPref.getSummary())){
                                            wakeFridayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                                        }else { wakeFridayPref.setLayoutResource(R.layout.switch_pref_setting_row); }
                                        if (isValidValue(saturdayPref.getSummary())){
                                            saturdayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                                        }else { saturdayPref.setLayoutResource(R.layout.switch_pref_setting_row); }
                                    }catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                } else {
                                    // The off branch unchecks the switch first, then removes and
                                    // disables the rows. It ends in the same state as
                                    // updateWakeUpUi(false).
                                    wakeUpCheckBox.setChecked(false);
                                    mainCategory.removePreference(wakeSundayPref);
                                    mainCategory.removePreference(wakeMondayPref);
                                    mainCategory.removePreference(wakeThursdayPref);
                                    mainCategory.removePreference(wakeWednesdayPref);
                                    mainCategory.removePreference(wakeTuesdayPref);
                                    mainCategory.removePreference(wakeFridayPref);
                                    mainCategory.removePreference(saturdayPref);
                                    wakeSundayPref.setEnabled(false);
                                    wakeMondayPref.setEnabled(false);
                                    wakeTuesdayPref.setEnabled(false);
                                    wakeWednesdayPref.setEnabled(false);
                                    wakeThursdayPref.setEnabled(false);
                                    wakeFridayPref.setEnabled(false);
                                    saturdayPref.setEnabled(false);
                                    try {
                                        if (isValidValue(("" + wakeSundayPref.getSummary()))){
                                            wakeSundayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                                        }else { wakeSundayPref.setLayoutResource(R.layout.switch_pref_setting_row); }
                                        if (isValidValue(("" + wakeMondayPref.getSummary()))){
                                            wakeMondayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                                        }else { wakeMondayPref.setLayoutResource(R.layout.switch_pref_setting_row); }
                                        if (isValidValue(("" + wakeTuesdayPref.getSummary()))){
                                            wakeTuesdayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                                        }else { wakeTuesdayPref.setLayoutResource(R.layout.switch_pref_setting_row); }
                                        if (isValidValue(("" + wakeWednesdayPref.getSummary()))){
                                            wakeWednesdayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                                        }else { wakeWednesdayPref.setLayoutResource(R.layout.switch_pref_setting_row); }
                                        if (isValidValue(("" + wakeThursdayPref.getSummary()))){
                                            wakeThursdayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                                        }else { wakeThursdayPref.setLayoutResource(R.layout.switch_pref_setting_row); }
                                        if (isValidValue(("" + wakeFridayPref.getSummary()))){
                                            wakeFridayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                                        }else { wakeFridayPref.setLayoutResource(R.layout.switch_pref_setting_row); }
                                        if (isValidValue(("" + saturdayPref.getSummary()))){
                                            saturdayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                                        }else { saturdayPref.setLayoutResource(R.layout.switch_pref_setting_row); }
                                    }catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                        // Cancelled reads are ignored here and in the three listeners below, so
                        // the screen keeps whatever state it already shows.
                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                        }
                    });
                    // Mirrors the remote schedule_sleep/isenable flag. Like updateSleepUi, it
                    // checks the switch and enables the rows before adding them.
                    scheduleRef.child("schedule_sleep").child("isenable").addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            String value= dataSnapshot.getValue(String.class);
                            if(value!=null) {
                                if (value.equals("true")) {
                                    sleepCheckBox.setChecked(true);
                                    sleepSundayPref.setEnabled(true);
                                    sleepMondayPref.setEnabled(true);
                                    sleepTuesdayPref.setEnabled(true);
                                    sleepWednesdayPref.setEnabled(true);
                                    sleepThursdayPref.setEnabled(true);
                                    sleepFridayPref.setEnabled(true);
                                    sleepSaturdayPref.setEnabled(true);
                                    mainCategory.addPreference(sleepSundayPref);
                                    mainCategory.addPreference(sleepMondayPref);
                                    mainCategory.addPreference(sleepTuesdayPref);
                                    mainCategory.addPreference(sleepWednesdayPref);
                                    mainCategory.addPreference(sleepThursdayPref);
                                    mainCategory.addPreference(sleepFridayPref);
                                    mainCategory.addPreference(sleepSaturdayPref);
                                    try {
                                        if (isValidValue(("" + sleepSundayPref.getSummary()))){
                                            sleepSundayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                                        }else { sleepSundayPref.setLayoutResource(R.layout.switch_pref_setting_row); }
                                        if (isValidValue(("" + sleepMondayPref.getSummary()))){
                                            sleepMondayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                                        }else { sleepMondayPref.setLayoutResource(R.layout.switch_pref_setting_row); }
                                        if (isValidValue(("" + sleepTuesdayPref.getSummary()))){
                                            sleepTuesdayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                                        }else { sleepTuesdayPref.setLayoutResource(R.layout.switch_pref_setting_row); }
                                        if (isValidValue(("" + sleepWednesdayPref.getSummary()))){
                                            sleepWednesdayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                                        }else { sleepWednesdayPref.setLayoutResource(R.layout.switch_pref_setting_row); }
                                        if (isValidValue(("" + sleepThursdayPref.getSummary()))){
                                            sleepThursdayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                                        }else { sleepThursdayPref.setLayoutResource(R.layout.switch_pref_setting_row); }
                                        if (isValidValue(("" + sleepFridayPref.getSummary()))){
                                            sleepFridayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                                        }else { sleepFridayPref.setLayoutResource(R.layout.switch_pref_setting_row); }
                                        if (isValidValue(("" + sleepSaturdayPref.getSummary()))){
                                            sleepSaturdayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                                        }else { sleepSaturdayPref.setLayoutResource(R.layout.switch_pref_setting_row); }
                                    }catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                } else {
                                    // Any non-null value other than "true" unchecks the switch,
                                    // disables the sleep rows and removes them.
                                    sleepCheckBox.setChecked(false);
                                    sleepSundayPref.setEnabled(false);
                                    sleepMondayPref.setEnabled(false);
                                    sleepTuesdayPref.setEnabled(false);
                                    sleepWednesdayPref.setEnabled(false);
                                    sleepThursdayPref.setEnabled(false);
                                    sleepFridayPref.setEnabled(false);
                                    sleepSaturdayPref.setEnabled(false);
                                    mainCategory.removePreference(sleepSundayPref);
                                    mainCategory.removePreference(sleepMondayPref);
                                    mainCategory.removePreference(sleepTuesdayPref);
                                    mainCategory.removePreference(sleepWednesdayPref);
                                    mainCategory.removePreference(sleepThursdayPref);
                                    mainCategory.removePreference(sleepFridayPref);
                                    mainCategory.removePreference(sleepSaturdayPref);
                                    try {
                                        if (isValidValue(("" + sleepSundayPref.getSummary()))){
                                            sleepSundayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                                        }else { sleepSundayPref.setLayoutResource(R.layout.switch_pref_setting_row); }
                                        if (isValidValue(("" + sleepMondayPref.getSummary()))){
                                            sleepMondayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                                        }else { sleepMondayPref.setLayoutResource(R.layout.switch_pref_setting_row); }
                                        if (isValidValue(("" + sleepTuesdayPref.getSummary()))){
                                            sleepTuesdayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                                        }else { sleepTuesdayPref.setLayoutResource(R.layout.switch_pref_setting_row); }
                                        if (isValidValue(("" + sleepWednesdayPref.getSummary()))){
                                            sleepWednesdayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                                        }else { sleepWednesdayPref.setLayoutResource(R.layout.switch_pref_setting_row); }
                                        if (isValidValue(("" + sleepThursdayPref.getSummary()))){
                                            sleepThursdayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                                        }else { sleepThursdayPref.setLayoutResource(R.layout.switch_pref_setting_row); }
                                        if (isValidValue(("" + sleepFridayPref.getSummary()))){
                                            sleepFridayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                                        }else { sleepFridayPref.setLayoutResource(R.layout.switch_pref_setting_row); }
                                        if (isValidValue(("" + sleepSaturdayPref.getSummary()))){
                                            sleepSaturdayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                                        }else { sleepSaturdayPref.setLayoutResource(R.layout.switch_pref_setting_row); }
                                    }catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                        }
                    });
                    // Mirrors schedule_app_restart/isenable onto the single restart-time row. As
                    // above, a missing node changes nothing and the flag is neither stored nor
                    // forwarded.
                    scheduleRef.child("schedule_app_restart").child("isenable").addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            String value= dataSnapshot.getValue(String.class);
                            if(value!=null) {
                                if (value.equals("true")) {
                                    appRestartCheckBox.setChecked(true);
                                    mainCategory.addPreference(restartTimePref);
                                    restartTimePref.setEnabled(true);
                                    if (isValidValue(("" + restartTimePref.getSummary()))){
                                        restartTimePref.setLayoutResource(R.layout.switch_pref_setting_row1);
                                    }else { restartTimePref.setLayoutResource(R.layout.switch_pref_setting_row); }
                                } else {
                                    mainCategory.removePreference(restartTimePref);
                                    appRestartCheckBox.setChecked(false);
                                    restartTimePref.setEnabled(false);
                                    if (isValidValue(("" + restartTimePref.getSummary()))){
                                        restartTimePref.setLayoutResource(R.layout.switch_pref_setting_row1);
                                    }else { restartTimePref.setLayoutResource(R.layout.switch_pref_setting_row); }
                                }
                            }
                        }
                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                        }
                    });
                    // Mirrors schedule_reboot/isenable onto the reboot switch and its seven rows,
                    // in the same step order as updateRebootUi.
                    scheduleRef.child("schedule_reboot").child("isenable").addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            String value= dataSnapshot.getValue(String.class);
                            if(value!=null) {
                                if (value.equals("true")) {
                                    rebootCheckBox.setChecked(true);
                                    rebootSundayPref.setEnabled(true);
                                    rebootMondayPref.setEnabled(true);
                                    rebootTuesdayPref.setEnabled(true);
                                    rebootWednesdayPref.setEnabled(true);
                                    rebootThursdayPref.setEnabled(true);
                                    rebootFridayPref.setEnabled(true);
                                    rebootSaturdayPref.setEnabled(true);
                                    mainCategory.addPreference(rebootSundayPref);
                                    mainCategory.addPreference(rebootMondayPref);
                                    mainCategory.addPreference(rebootTuesdayPref);
                                    mainCategory.addPreference(rebootWednesdayPref);
                                    mainCategory.addPreference(rebootThursdayPref);
                                    mainCategory.addPreference(rebootFridayPref);
                                    mainCategory.addPreference(rebootSaturdayPref);
                                    try {
                                        if (isValidValue(("" + rebootSundayPref.getSummary()))){
                                            rebootSundayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                                        }else { rebootSundayPref.setLayoutResource(R.layout.switch_pref_setting_row); }
                                        if (isValidValue(("" + rebootMondayPref.getSummary()))){
                                            rebootMondayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                                        }else { rebootMondayPref.setLayoutResource(R.layout.switch_pref_setting_row); }
                                        if (isValidValue(("" + rebootTuesdayPref.getSummary()))){
                                            rebootTuesdayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                                        }else { rebootTuesdayPref.setLayoutResource(R.layout.switch_pref_setting_row); }
                                        if (isValidValue(("" + rebootWednesdayPref.getSummary()))){
                                            rebootWednesdayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                                        }else { rebootWednesdayPref.setLayoutResource(R.layout.switch_pref_setting_row); }
                                        if (isValidValue(("" + rebootThursdayPref.getSummary()))){
                                            rebootThursdayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                                        }else { rebootThursdayPref.setLayoutResource(R.layout.switch_pref_setting_row); }
                                        if (isValidValue(("" + rebootFridayPref.getSummary()))){
                                            rebootFridayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                                        }else { rebootFridayPref.setLayoutResource(R.layout.switch_pref_setting_row); }
                                        if (isValidValue(("" + rebootSaturdayPref.getSummary()))){
                                            rebootSaturdayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                                        }else { rebootSaturdayPref.setLayoutResource(R.layout.switch_pref_setting_row); }
                                    }catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                } else {
                                    // On any non-"true" value the reboot rows are disabled and
                                    // then removed. Their layouts are still set so they show
                                    // correctly if added back.
                                    rebootCheckBox.setChecked(false);
                                    rebootSundayPref.setEnabled(false);
                                    rebootMondayPref.setEnabled(false);
                                    rebootTuesdayPref.setEnabled(false);
                                    rebootWednesdayPref.setEnabled(false);
                                    rebootThursdayPref.setEnabled(false);
                                    rebootFridayPref.setEnabled(false);
                                    rebootSaturdayPref.setEnabled(false);
                                    mainCategory.removePreference(rebootSundayPref);
                                    mainCategory.removePreference(rebootMondayPref);
                                    mainCategory.removePreference(rebootTuesdayPref);
                                    mainCategory.removePreference(rebootWednesdayPref);
                                    mainCategory.removePreference(rebootThursdayPref);
                                    mainCategory.removePreference(rebootFridayPref);
                                    mainCategory.removePreference(rebootSaturdayPref);
                                    try {
                                        if (isValidValue(("" + rebootSundayPref.getSummary()))){
                                            rebootSundayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                                        }else { rebootSundayPref.setLayoutResource(R.layout.switch_pref_setting_row); }
                                        if (isValidValue(("" + rebootMondayPref.getSummary()))){
                                            rebootMondayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                                        }else { rebootMondayPref.setLayoutResource(R.layout.switch_pref_setting_row); }
                                        if (isValidValue(("" + rebootTuesdayPref.getSummary()))){
                                            rebootTuesdayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                                        }else { rebootTuesdayPref.setLayoutResource(R.layout.switch_pref_setting_row); }
                                        if (isValidValue(("" + rebootWednesdayPref.getSummary()))){
                                            rebootWednesdayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                                        }else { rebootWednesdayPref.setLayoutResource(R.layout.switch_pref_setting_row); }
                                        if (isValidValue(("" + rebootThursdayPref.getSummary()))){
                                            rebootThursdayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                                        }else { rebootThursdayPref.setLayoutResource(R.layout.switch_pref_setting_row); }
                                        if (isValidValue(("" + rebootFridayPref.getSummary()))){
                                            rebootFridayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                                        }else { rebootFridayPref.setLayoutResource(R.layout.switch_pref_setting_row); }
                                        if (isValidValue(("" + rebootSaturdayPref.getSummary()))){
                                            rebootSaturdayPref.setLayoutResource(R.layout.switch_pref_setting_row1);
                                        }else { rebootSaturdayPref.setLayoutResource(R.layout.switch_pref_setting_row); }
                                    }catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                        }
                    });
                }
            }
        }

        /**
         * Returning false marks the click as not consumed, so the preference's normal click
         * handling, including toggling a checkbox, goes ahead.
         */
        @Override
        public boolean onPreferenceClick(Preference preference) {
            return false;
        }

        /**
         * Handles changes from the day rows and the restart-time row. For each group whose switch
         * is checked, it adds all of that group's rows again, then sets the layout of the one row
         * whose key matches key[0]. That row gets row1 when key[1] is "insert" and the plain row
         * for any other text. For example, getString(R.string.sleep_monday_key) + ":insert" with
         * sleep on gives sleepMondayPref row1. Returning false means the row does not store the
         * value itself.
         */
        @Override
        public boolean onPreferenceChange(Preference preference, Object o) {
            // Value is "<preference key>:<insert|other>"
            String[] key = o.toString().split(":");
            // This block runs whenever the wake switch is checked, even if the changed row belongs
            // to another group. In that case no day key matches and only the re-adding happens.
            if (wakeUpCheckBox.isChecked())
            {
                try {
                    mainCategory.addPreference(wakeSundayPref);
                    mainCategory.addPreference(wakeMondayPref);
                    mainCategory.addPreference(wakeThursdayPref);
                    mainCategory.addPreference(wakeWednesdayPref);
                    mainCategory.addPreference(wakeTuesdayPref);
                    mainCategory.addPreference(wakeFridayPref);
                    mainCategory.addPreference(saturdayPref);
                    if (key[0].equals(getString(R.string.sunday_key))){
                        if (key[1].equals("insert")) { wakeSundayPref.setLayoutResource(R.layout.switch_pref_setting_row1); }
                        else { wakeSundayPref.setLayoutResource(R.layout.switch_pref_setting_row); }
                    } else if (key[0].equals(getString(R.string.monday_key))){
                        if (key[1].equals("insert")) { wakeMondayPref.setLayoutResource(R.layout.switch_pref_setting_row1); }
                        else { wakeMondayPref.setLayoutResource(R.layout.switch_pref_setting_row); }
                    } else if (key[0].equals(getString(R.string.tuesday_key))){
                        if (key[1].equals("insert")) { wakeTuesdayPref.setLayoutResource(R.layout.switch_pref_setting_row1); }
                        else { wakeTuesdayPref.setLayoutResource(R.layout.switch_pref_setting_row); }
                    } else if (key[0].equals(getString(R.string.wednesday_key))){
                        if (key[1].equals("insert")) { wakeWednesdayPref.setLayoutResource(R.layout.switch_pref_setting_row1); }
                        else { wakeWednesdayPref.setLayoutResource(R.layout.switch_pref_setting_row); }
                    } else if (key[0].equals(getString(R.string.thursday_key))){
                        if (key[1].equals("insert")) { wakeThursdayPref.setLayoutResource(R.layout.switch_pref_setting_row1); }
                        else { wakeThursdayPref.setLayoutResource(R.layout.switch_pref_setting_row); }
                    } else if (key[0].equals(getString(R.string.friday_key))){
                        if (key[1].equals("insert")) { wakeFridayPref.setLayoutResource(R.layout.switch_pref_setting_row1); }
                        else { wakeFridayPref.setLayoutResource(R.layout.switch_pref_setting_row); }
                    } else if (key[0].equals(getString(R.string.saturday_key))){
                        if (key[1].equals("insert")) { saturdayPref.setLayoutResource(R.layout.switch_pref_setting_row1); }
                        else { saturdayPref.setLayoutResource(R.layout.switch_pref_setting_row); }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Sleep rows use their own sleep_* keys, so a wake key sent above matches nothing here
            // and only re-adds the sleep rows.
            if (sleepCheckBox.isChecked())
            {
                try {
                    mainCategory.addPreference(sleepSundayPref);
                    mainCategory.addPreference(sleepMondayPref);
                    mainCategory.addPreference(sleepTuesdayPref);
                    mainCategory.addPreference(sleepWednesdayPref);
                    mainCategory.addPreference(sleepThursdayPref);
                    mainCategory.addPreference(sleepFridayPref);
                    mainCategory.addPreference(sleepSaturdayPref);
                    if (key[0].equals(getString(R.string.sleep_sunday_key))){
                        if (key[1].equals("insert")) { sleepSundayPref.setLayoutResource(R.layout.switch_pref_setting_row1); }
                        else { sleepSundayPref.setLayoutResource(R.layout.switch_pref_setting_row); }
                    } else if (key[0].equals(getString(R.string.sleep_monday_key))){
                        if (key[1].equals("insert")) { sleepMondayPref.setLayoutResource(R.layout.switch_pref_setting_row1); }
                        else { sleepMondayPref.setLayoutResource(R.layout.switch_pref_setting_row); }
                    } else if (key[0].equals(getString(R.string.sleep_tuesday_key))){
                        if (key[1].equals("insert")) { sleepTuesdayPref.setLayoutResource(R.layout.switch_pref_setting_row1); }
                        else { sleepTuesdayPref.setLayoutResource(R.layout.switch_pref_setting_row); }
                    } else if (key[0].equals(getString(R.string.sleep_wednesday_key))){
                        if (key[1].equals("insert")) { sleepWednesdayPref.setLayoutResource(R.layout.switch_pref_setting_row1); }
                        else { sleepWednesdayPref.setLayoutResource(R.layout.switch_pref_setting_row); }
                    } else if (key[0].equals(getString(R.string.sleep_thursday_key))){
                        if (key[1].equals("insert")) { sleepThursdayPref.setLayoutResource(R.layout.switch_pref_setting_row1); }
                        else { sleepThursdayPref.setLayoutResource(R.layout.switch_pref_setting_row); }
                    } else if (key[0].equals(getString(R.string.sleep_friday_key))){
                        if (key[1].equals("insert")) { sleepFridayPref.setLayoutResource(R.layout.switch_pref_setting_row1); }
                        else { sleepFridayPref.setLayoutResource(R.layout.switch_pref_setting_row); }
                    } else if (key[0].equals(getString(R.string.sleep_saturday_key))){
                        if (key[1].equals("insert")) { sleepSaturdayPref.setLayoutResource(R.layout.switch_pref_setting_row1); }
                        else { sleepSaturdayPref.setLayoutResource(R.layout.switch_pref_setting_row); }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // restartTimePref is the only row in this group, so a single key comparison replaces
            // the day chain. key[1] is read only after key[0] has matched.
            if (appRestartCheckBox.isChecked()){
                mainCategory.addPreference(restartTimePref);
                if (key[0].equals(getString(R.string.restart_time_key_schedule_app))) {
                    if (key[1].equals("insert")) {
                        restartTimePref.setLayoutResource(R.layout.switch_pref_setting_row1);
                    } else {
                        restartTimePref.setLayoutResource(R.layout.switch_pref_setting_row);
                    }
                }
            }
            // Same handling for the reboot rows, matched against the reboot_* keys.
            if (rebootCheckBox.isChecked())
            {
                try {
                    mainCategory.addPreference(rebootSundayPref);
                    mainCategory.addPreference(rebootMondayPref);
                    mainCategory.addPreference(rebootTuesdayPref);
                    mainCategory.addPreference(rebootWednesdayPref);
                    mainCategory.addPreference(rebootThursdayPref);
                    mainCategory.addPreference(rebootFridayPref);
                    mainCategory.addPreference(rebootSaturdayPref);
                    if (key[0].equals(getString(R.string.reboot_sunday_key))){
                        if (key[1].equals("insert")) { rebootSundayPref.setLayoutResource(R.layout.switch_pref_setting_row1); }
                        else { rebootSundayPref.setLayoutResource(R.layout.switch_pref_setting_row); }
                    } else if (key[0].equals(getString(R.string.reboot_monday_key))){
                        if (key[1].equals("insert")) { rebootMondayPref.setLayoutResource(R.layout.switch_pref_setting_row1); }
                        else { rebootMondayPref.setLayoutResource(R.layout.switch_pref_setting_row); }
                    } else if (key[0].equals(getString(R.string.reboot_tuesday_key))){
                        if (key[1].equals("insert")) { rebootTuesdayPref.setLayoutResource(R.layout.switch_pref_setting_row1); }
                        else { rebootTuesdayPref.setLayoutResource(R.layout.switch_pref_setting_row); }
                    } else if (key[0].equals(getString(R.string.reboot_wednesday_key))){
                        if (key[1].equals("insert")) { rebootWednesdayPref.setLayoutResource(R.layout.switch_pref_setting_row1); }
                        else { rebootWednesdayPref.setLayoutResource(R.layout.switch_pref_setting_row); }
                    } else if (key[0].equals(getString(R.string.reboot_thursday_key))){
                        if (key[1].equals("insert")) { rebootThursdayPref.setLayoutResource(R.layout.switch_pref_setting_row1); }
                        else { rebootThursdayPref.setLayoutResource(R.layout.switch_pref_setting_row); }
                    } else if (key[0].equals(getString(R.string.reboot_friday_key))){
                        if (key[1].equals("insert")) { rebootFridayPref.setLayoutResource(R.layout.switch_pref_setting_row1); }
                        else { rebootFridayPref.setLayoutResource(R.layout.switch_pref_setting_row); }
                    } else if (key[0].equals(getString(R.string.reboot_saturday_key))){
                        if (key[1].equals("insert")) { rebootSaturdayPref.setLayoutResource(R.layout.switch_pref_setting_row1); }
                        else { rebootSaturdayPref.setLayoutResource(R.layout.switch_pref_setting_row); }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Returning false applies to every row: the new value is never saved by the
            // preference, and only the layout and visibility changes above take effect.
            return false;
        }
    }
}
