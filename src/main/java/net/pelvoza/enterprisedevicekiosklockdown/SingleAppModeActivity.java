/*
 * Hosts a preference screen that turns single app mode on or off and restores its checkbox from
 * stored settings. The activity sets up the toolbar and window, opens a KioskDatabase and stores
 * itself in the static appContext before committing SingleAppModeFragment. The fragment reads
 * appContext, database and dialog through the enclosing class's static fields, so the activity's
 * onCreate must run first. The fragment counts rows of database.getApps() whose is_system_app is 0
 * and accepts the mode only when that count is 2 with the kiosk's own package flagged as listed,
 * or 1 without it. The result is written to the single_app_mode_checkbox, single_app_mode and
 * is_singlemode_app_active settings and explained in a dialog.
 */
package net.pelvoza.enterprisedevicekiosklockdown;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import app.database.KioskDatabase;
import app.settings.DeviceUtil;
import app.settings.PrefsStore;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import net.pelvoza.enterprisedevicekiosklockdown.customview.ThemeManager;

/**
 * shows all the setting related to Single_App_Mode
 */
public class SingleAppModeActivity extends AppCompatActivity {
    private static String TAG = SingleAppModeActivity.class.getSimpleName();
    /**
     * Private "app_setting" preferences, assigned in the fragment's onCreate; static, so the last
     * fragment created owns it.
     */
    private static SharedPreferences appSettings;
    static ActionBar toolbarController;
    /**
     * Static and shared with the fragment; the activity opens it, the fragment uses it while it
     * is open, and the activity closes it in onDestroy.
     */
    protected static KioskDatabase database;

    ThemeManager statusBarStyler;
    /**
     * Assigned in onCreate before the fragment is committed; createDialog and the PrefsStore calls
     * in the fragment read it and would fail if it were still null.
     */
    static Context appContext;
    /**
     * Holds the dialog most recently shown by showDialog; the OK button closes this field's dialog
     * rather than a captured reference.
     */
    public static AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        appContext = this;
        super.onCreate(savedInstanceState);
        setTheme(DeviceUtil.themeResId);

        toolbarController = getSupportActionBar();
        if (toolbarController != null) {
            toolbarController.setDisplayHomeAsUpEnabled(true); // sets up the back button
        }
        statusBarStyler = new ThemeManager(this);
        ThemeManager.styleWindow(this.getWindow(), toolbarController);
        setTitle(R.string.activity_title_singleAppMode);

        /**
         * Keeps the screen on unless screen timeout is enabled
         */
        if(!DeviceUtil.getBooleanSetting(getApplicationContext(),"screen_timeout",false)){
            Log.i(TAG,"Screen Timeout");
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        /**
         * Android Database
         */
        database = new KioskDatabase(this);
        database.open();

        /**
         * Stores this activity as the context used by the fragment
         */
        appContext = this;

        /**
         * Shows the Single App Mode preferences
         */
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, new SingleAppModeFragment())
                .commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        database.close();
        if (appContext == this) {
            appContext = null;
        }
    }

    /**
     * The home arrow is routed to onBackPressed; every other item also returns true, so it is
     * reported as handled without any action.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return true;
    }


/**
 * Preference screen loaded from R.xml.single_app_mode; it listens for clicks on the single app
 * checkbox and the help entry and decides the checkbox state from the app count.
 */
public static class SingleAppModeFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {


    Preference howItWorksPreference;
    CheckBoxPreference singleAppCheckbox;

    /**
     * Called by the close icon, so the icon always closes the dialog it was built into.
     */
    private static void dismissDialog(AlertDialog alertDialog, View view){
        alertDialog.dismiss();
    }
    /**
     * Called by the OK button; it closes whatever dialog showDialog last stored in the static
     * field.
     */
    private static void dismissSingleAppDialog(View view) {
        dialog.dismiss();
    }

    /**
     * Inflates the custom layout, fills in the header and description, and tints the OK button
     * with the stored primary color. It builds the dialog with appContext, not the fragment's
     * activity, so the activity must already have set that field.
     */
    public AlertDialog createDialog(String header, String description) {
        LayoutInflater layoutInflater = (LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = layoutInflater.inflate(R.layout.single_app_mode_item_layout, null);
        AppCompatButton okButton = layout.findViewById(R.id.ok_btn);
        ImageView imgCloseDialog = layout.findViewById(R.id.imgCloseDialog);
        TextView descriptionTextView = layout.findViewById(R.id.content_desc_id);
        TextView headerTextView = layout.findViewById(R.id.title_id);
        headerTextView.setText(header);
        descriptionTextView.setText(description);
        AlertDialog.Builder builder = new AlertDialog.Builder(appContext,R.style.MyDialogStyle1);
        // Set the view for the dialog
        builder.setView(layout);

        int color = DeviceUtil.getIntSetting(appContext,"strPrimaryColor",0);
        Log.i("color","=="+color);
        // A stored value of 0 means no color was chosen, so a fixed default is used; any other int
        // is used as the color directly.
        if(color == (0)){
            color = Color.parseColor("#990D00");
            okButton.setTextColor(color);
        }else {
            okButton.setTextColor(color);
        }

        final AlertDialog alertDialog = builder.create();
        // If the window cannot be reached, the error is only logged and the dialog is still
        // returned.
        try{
            alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }catch (Exception e){
            e.printStackTrace();
        }

        /**
         * Disables Dismissal by clicking outside
         */
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);


        imgCloseDialog.setOnClickListener(view -> dismissDialog(alertDialog,view));
        okButton.setOnClickListener(view -> dismissSingleAppDialog(view));
        return alertDialog;
    }

    /**
     * Replaces the static dialog with a new one each time, so the OK button on an older dialog
     * that is still open would close the newest one instead.
     */
    public void showDialog(String header, String description) {
        dialog = createDialog(header, description);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity's open database is used; another is made only when none is open.
        if (database == null || !database.isOpen()) {
            database = new KioskDatabase(getActivity());
        }
        database.open();
        // A second open call is made only if the first one left the database closed.
        if (!database.isOpen()) {
            database.open();
        }
        addPreferencesFromResource(R.xml.single_app_mode);
        appSettings = getActivity().getSharedPreferences("app_setting", Context.MODE_PRIVATE);

        singleAppCheckbox = (CheckBoxPreference) findPreference(getString(R.string.pref_key_single_app_mode));
        singleAppCheckbox.setOnPreferenceClickListener(this);



        howItWorksPreference = findPreference(getString(R.string.pref_key_how_single_mode_app_works));
        howItWorksPreference.setOnPreferenceClickListener(this);

        /**
         * Check Total No. of Enabled Apps
         */
        Cursor cursor = database.getApps();
        // Counts rows whose is_system_app is 0. An empty cursor leaves the loop at once with total
        // 0.
        cursor.moveToFirst();
        int total = 0;
        while (!cursor.isAfterLast()) {
            int isSystemApp = cursor.getInt(cursor.getColumnIndex("is_system_app"));
            if (isSystemApp == 0) {
                total++;
            }
            cursor.moveToNext();
        }
        cursor.close();

        // With the kiosk's own package listed, 2 user apps is the valid case. Total 1 unchecks the
        // box and stores false. Totals 0 or 2 follow the stored flag, and anything above 2
        // unchecks the box without changing the stored flag.
        if(PrefsStore.getInstance(appContext).isEnterpriseStoreExists()){
            if(total == 1){
                singleAppCheckbox.setChecked(false);
                DeviceUtil.putBooleanSetting(getActivity(),"single_app_mode_checkbox",false);
            }else if(total <=2){
                // With 2 user apps and an unset flag, the checkbox is unchecked.
                if(total == 2 && !DeviceUtil.getBooleanSetting(getActivity(),"single_app_mode_checkbox",false) ){
                    singleAppCheckbox.setChecked(false);
                }else if(DeviceUtil.getBooleanSetting(getActivity(),"single_app_mode_checkbox",false)){
                    singleAppCheckbox.setChecked(true);
                }

            }else{
                singleAppCheckbox.setChecked(false);
            }
        }else{
            // Without the kiosk's package, 1 user app is the valid case. For example, total 0
            // unchecks and stores false, total 1 mirrors the stored flag, and total 3 unchecks the
            // box.
            if(total ==0){
                singleAppCheckbox.setChecked(false);
                DeviceUtil.putBooleanSetting(getActivity(),"single_app_mode_checkbox",false);
            }else if(total <=1){
                if(total ==1 && !DeviceUtil.getBooleanSetting(getActivity(),"single_app_mode_checkbox",false) ){
                    singleAppCheckbox.setChecked(false);
                }else if(DeviceUtil.getBooleanSetting(getActivity(),"single_app_mode_checkbox",false)){
                    singleAppCheckbox.setChecked(true);
                }
            }else{
                singleAppCheckbox.setChecked(false);
            }
        }
    }


    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * Accepts every new value; the key comparison performs no action.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {

        if (preference.getKey().equals(getString(R.string.pref_key_single_app_mode))) {
        }
        return true;
    }


    /**
     * For a CheckBoxPreference the framework toggles the checked state before calling this
     * listener, so isChecked already holds the value the user just picked.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {


        if (preference.getKey().equals(getString(R.string.pref_key_single_app_mode))) {

            // Turning the mode on recounts user apps and records whether the kiosk's own package
            // is among them. The flag is only ever set to true here and is cleared only when the
            // mode is switched off.
            if(singleAppCheckbox.isChecked()){
                Cursor cursor = database.getApps();
                cursor.moveToFirst();
                int total = 0;
                while (!cursor.isAfterLast()){
                    String pkgName = cursor.getString(cursor.getColumnIndex("package_name"));
                    if(pkgName.equals("net.pelvoza.enterprisedevicekiosklockdown")){
                        PrefsStore.getInstance(appContext).setEnterpriseStoreExists(true);
                    }
                    int isSystemApp = cursor.getInt(cursor.getColumnIndex("is_system_app"));
                    if (isSystemApp == 0) { total++; }
                    cursor.moveToNext();
                }
                cursor.close();
                if(PrefsStore.getInstance(appContext).isEnterpriseStoreExists()) {
                    // For example, the kiosk package plus one other user app gives total 2, so all
                    // three settings become true and the one-app message is shown. Total 3 shows
                    // the more-than-one-app message and unchecks the box.
                    if(total == 2){
                        DeviceUtil.putBooleanSetting(getActivity(),"single_app_mode_checkbox",true);
                        DeviceUtil.putBooleanSetting(getActivity(), "single_app_mode", true);
                        DeviceUtil.putBooleanSetting(getActivity(), "is_singlemode_app_active", true);

                        showDialog(getString(R.string.title_of_single_app_mode_dialog), getString(R.string.message_of_single_app_mode_one_app_dialog));
                        singleAppCheckbox.setChecked(true);

                    }else{
                        // Only is_singlemode_app_active is cleared here; single_app_mode and
                        // single_app_mode_checkbox keep their previous values.
                        showDialog(getString(R.string.title_of_single_app_mode_dialog), getString(R.string.message_of_single_app_mode_more_than_one_app_dialog));
                        singleAppCheckbox.setChecked(false);
                        DeviceUtil.putBooleanSetting(getActivity(), "is_singlemode_app_active", false);
                    }
                }else{
                    // Same decision as above, but without the kiosk's own package exactly one user
                    // app is required.
                    if(total == 1){
                        DeviceUtil.putBooleanSetting(getActivity(),"single_app_mode_checkbox",true);
                        DeviceUtil.putBooleanSetting(getActivity(), "single_app_mode", true);
                        DeviceUtil.putBooleanSetting(getActivity(), "is_singlemode_app_active", true);

                        showDialog(getString(R.string.title_of_single_app_mode_dialog), getString(R.string.message_of_single_app_mode_one_app_dialog));
                        singleAppCheckbox.setChecked(true);

                    }else{
                        showDialog(getString(R.string.title_of_single_app_mode_dialog), getString(R.string.message_of_single_app_mode_more_than_one_app_dialog));
                        singleAppCheckbox.setChecked(false);
                        DeviceUtil.putBooleanSetting(getActivity(), "is_singlemode_app_active", false);
                    }
                }
            }else{
                // Switching the mode off clears all three settings and the enterprise-store flag,
                // so the next attempt to turn it on rescans for the kiosk's package.
                DeviceUtil.putBooleanSetting(getActivity(),"single_app_mode_checkbox",false);
                DeviceUtil.putBooleanSetting(getActivity(), "single_app_mode", false);
                DeviceUtil.putBooleanSetting(getActivity(), "is_singlemode_app_active", false);
                singleAppCheckbox.setChecked(false);
                PrefsStore.getInstance(appContext).setEnterpriseStoreExists(false);
            }
        }





        // The help entry is checked independently of the branch above, so a click on either key
        // falls through to return true.
        if (preference.getKey().equals(getString(R.string.pref_key_how_single_mode_app_works))) {
            showDialog("How to exit from Single App Mode", "To disable Single App Mode follow these steps " + "\n\n"+
                    "1. Reboot Device" + "\n\n"+
                    "2. You will see a screen with loading icon for 10 seconds.\nTap this " +
                    "screen for number of times Defined to open Admin Settings (Default: 5 times)" + "\n\n"+
                    "3. From Admin setting you can disable Single Application Mode" + "\n\n"+
                    "For further help contact support@vendor.example");
        }

        // Returning true marks every click as handled.
        return true;
    }


    /**
     * Reopens the shared static database if it was closed while the fragment was paused.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!database.isOpen()) {
            database.open();
        }
    }
}

}
