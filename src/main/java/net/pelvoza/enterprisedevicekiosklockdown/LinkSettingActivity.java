/*
 * Screen for the per-site options of one website entry: location, audio/video and incognito, each
 * shown as a checkbox. It receives the website in the intent extra "result" and a mode in
 * "update"; in update mode it pre-checks the boxes from the stored link settings. Every toggle
 * writes a global boolean setting at once and keeps a 0/1 copy in a field. Save writes the website
 * and those three flags to the database, then closes this screen and the add-website screen. The
 * save button's background is picked from the stored primary color.
 */
package net.pelvoza.enterprisedevicekiosklockdown;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import app.database.KioskDatabase;
import app.settings.DeviceUtil;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import net.pelvoza.enterprisedevicekiosklockdown.customview.ThemeManager;
import net.pelvoza.enterprisedevicekiosklockdown.pojo.WebsiteNames;

public class LinkSettingActivity extends AppCompatActivity {
    /**
     * Static copy of the current instance, used by the checkbox listeners to write settings; each
     * new instance replaces it.
     */
    static Context activityContext;
    CheckBox locationSwitch, audioVideoSwitch, incognitoSwitch;
    Button saveButton;
    /**
     * Current 0/1 flags written to the database on save. They start from the checkbox states and
     * the listeners then keep them in step.
     */
    int locationEnabled = 0;
    int audioVideoEnabled = 0;
    int incognitoEnabled = 0;
    WebsiteNames website;
    protected KioskDatabase dbHelper;
    int updateMode;
    /**
     * Values read from the stored link-setting row in update mode; they stay 0 when no row exists.
     */
    int locationSaved;
    int audioVideoSaved;
    int incognitoSaved;
    ActionBar actionBar;
    ThemeManager toolbarHelper;

    /**
     * Guards Save so a fast double tap cannot write the website twice; the first tap clears it and
     * onResume sets it again.
     */
    boolean canSave = true;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme comes from the static DeviceUtil value before the color switch below can
        // change it, so a change made there only reaches activities created later.
        setTheme(DeviceUtil.themeResId);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.link_setting);
        // Actionbar theme setter
        actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);
        toolbarHelper = new ThemeManager(this);
        ThemeManager.styleWindow(getWindow(), actionBar);
        setTitle(R.string.link_setting_activity);

        // ScreenTimeOut
        if (!DeviceUtil.getBooleanSetting(getApplicationContext(), "screen_timeout", false)) {
            // With screen_timeout off (default false) the window stays awake; otherwise the flag
            // is cleared explicitly so the system timeout applies.
            Log.i("data", "Screen Timeout");
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        activityContext = this;
        dbHelper = new KioskDatabase(this);
        // Opened here because both the update-mode lookup below and the save handler depend on it.
        dbHelper.open();
        Intent intent = getIntent();
        website = intent.getParcelableExtra("result");
        // Mode 1 means the website already exists and its settings row is updated. Any other
        // value, including the default 0 when the extra is absent, inserts a new website.
        updateMode = intent.getIntExtra("update", 0);
        locationSwitch = findViewById(R.id.switch1);
        audioVideoSwitch = findViewById(R.id.switch2);
        incognitoSwitch = findViewById(R.id.switch3);
        saveButton = findViewById(R.id.btn_save);
        if (updateMode == 1) {
            // Update mode needs the website extra, since its id keys this lookup.
            Cursor cursor = dbHelper.getWebsiteLinkSetting(website.getId());
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                // Columns 2, 3 and 4 of the first row hold the location, audio/video and incognito
                // flags in that order; a value of 1 checks the matching box.
                locationSaved = cursor.getInt(2);
                audioVideoSaved = cursor.getInt(3);
                incognitoSaved = cursor.getInt(4);

            }
            if (cursor != null)
                cursor.close();
            if (locationSaved == 1)
                locationSwitch.setChecked(true);
            if (audioVideoSaved == 1)
                audioVideoSwitch.setChecked(true);
            if (incognitoSaved == 1)
                incognitoSwitch.setChecked(true);
        }
        // Boxes are checked before the listeners are attached, so loading saved values does not
        // write the global settings; these lines copy the loaded state into the fields instead.
        // Example: a saved row of 1, 0, 1 gives locationEnabled 1, audioVideoEnabled 0 and
        // incognitoEnabled 1.
        if (locationSwitch.isChecked())
            locationEnabled = 1;
        if (audioVideoSwitch.isChecked())
            audioVideoEnabled = 1;
        if (incognitoSwitch.isChecked())
            incognitoEnabled = 1;
        locationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle writes its global boolean setting immediately, even if Save is never
                // pressed.
                DeviceUtil.putBooleanSetting(activityContext, "location_setting", isChecked);
                locationEnabled = isChecked ? 1 : 0;


            }
        });
        audioVideoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                DeviceUtil.putBooleanSetting(activityContext, "audio_video_settings", isChecked);
                audioVideoEnabled = isChecked ? 1 : 0;

            }
        });
        incognitoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                DeviceUtil.putBooleanSetting(activityContext, "enable_incognito_mode", isChecked);
                incognitoEnabled = isChecked ? 1 : 0;

            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: with two taps before finish takes effect, the first sets canSave to
                // false and saves, and the second is ignored.
                if (canSave) {
                    canSave = false;
                    if (updateMode == 1) {
                        // The update path keys the settings row by the website's existing id.
                        long id = dbHelper.updateWebsiteName(website);
                        Log.i("data", website.getId() + " inserted " + (id > 0 ? "successfully" : "failed"));
                        dbHelper.updateWebsiteLinkSetting(website.getId(), locationEnabled, audioVideoEnabled, incognitoEnabled);
                    } else {
                        long id = dbHelper.insertWebsiteName(website);
                        Log.i("data", website.getId() + " inserted " + (id > 0 ? "successfully" : "failed"));
                        // The insert path uses the row id returned by insertWebsiteName, narrowed
                        // to int, as the key for the new settings row.
                        dbHelper.insertWebsiteLinkSetting((int) id, locationEnabled, audioVideoEnabled, incognitoEnabled);
                    }
                    setResult(RESULT_OK);
                    // Also closes the add-website screen if it is still alive, so the user returns
                    // past it; RESULT_OK tells the caller that a save happened.
                    if (AddWebsiteActivity.instance != null)
                        AddWebsiteActivity.instance.finish();
                    finish();
                }
            }
        });

        // Set button theme color
        int primaryColor = DeviceUtil.getIntSetting(getApplicationContext(), "strPrimaryColor", 0);
        if (primaryColor != 0) {
            // Each known stored color value sets the matching app theme for later activities and a
            // matching button background.
            switch (DeviceUtil.getIntSetting(getApplicationContext(), "strPrimaryColor", 0)) {
                case -6543440:
                    DeviceUtil.themeResId = R.style.AppTheme_Violet;
                    saveButton.setBackground(getResources().getDrawable(R.drawable.app_theme_violet_bg_4));
                    break;
                case -1762269:
                    DeviceUtil.themeResId = R.style.AppTheme_Red;
                    saveButton.setBackground(getResources().getDrawable(R.drawable.app_theme_red_bg_2));
                    break;
                case -1499549:
                    DeviceUtil.themeResId = R.style.AppTheme_DarkPink;
                    saveButton.setBackground(getResources().getDrawable(R.drawable.app_theme_darkpink_bg_3));
                    break;
                case -16777216:
                    DeviceUtil.themeResId = R.style.AppTheme_Black;
                    saveButton.setBackground(getResources().getDrawable(R.drawable.app_theme_black_bg_19));
                    break;
                case -43230:
                    DeviceUtil.themeResId = R.style.AppTheme_Orange;
                    saveButton.setBackground(getResources().getDrawable(R.drawable.app_theme_orange_bg_14));
                    break;
                case -8825528:
                    DeviceUtil.themeResId = R.style.AppTheme_Brown;
                    saveButton.setBackground(getResources().getDrawable(R.drawable.app_theme_brown_bg_15));
                    break;
                case -16537100:
                    DeviceUtil.themeResId = R.style.AppTheme_SkyBlue;
                    saveButton.setBackground(getResources().getDrawable(R.drawable.app_theme_skyblue_bg_7));
                    break;
                case -16738680:
                    DeviceUtil.themeResId = R.style.AppTheme_Teal;
                    saveButton.setBackground(getResources().getDrawable(R.drawable.app__theme_teal_bg_9));
                    break;
                case -11110404:
                    DeviceUtil.themeResId = R.style.AppTheme_Blue;
                    saveButton.setBackground(getResources().getDrawable(R.drawable.app_theme_blue_bg_6));
                    break;
                case -10011977:
                    DeviceUtil.themeResId = R.style.AppTheme_Indigo;
                    saveButton.setBackground(getResources().getDrawable(R.drawable.app_theme_indigo_bg_5));
                    break;
                case -5317:
                    DeviceUtil.themeResId = R.style.AppTheme_Yellow;
                    saveButton.setBackground(getResources().getDrawable(R.drawable.app_theme_yellow_bg_12));
                    break;
                case -16728876:
                    DeviceUtil.themeResId = R.style.AppTheme_Cyan;
                    saveButton.setBackground(getResources().getDrawable(R.drawable.app_theme_cyan_bg_8));
                    break;
                case -7617718:
                    DeviceUtil.themeResId = R.style.AppTheme_LightGreen;
                    saveButton.setBackground(getResources().getDrawable(R.drawable.app_theme_light_green_bg_11));
                    break;
                case -14312668:
                    DeviceUtil.themeResId = R.style.AppTheme_Green;
                    saveButton.setBackground(getResources().getDrawable(R.drawable.app_theme_green_bg_10));
                    break;
                case -3285959:
                    DeviceUtil.themeResId = R.style.AppTheme_Lime;
                    saveButton.setBackground(getResources().getDrawable(R.drawable.app_theme_lime_bg_20));
                    break;
                case -26624:
                    DeviceUtil.themeResId = R.style.AppTheme_LightOrange;
                    saveButton.setBackground(getResources().getDrawable(R.drawable.app_theme_light_orange_13));
                    break;
                case -10453621:
                    DeviceUtil.themeResId = R.style.AppTheme_BlueGrey;
                    saveButton.setBackground(getResources().getDrawable(R.drawable.app_theme_blue_gray_bg_17));
                    break;
                case -144437:
                    DeviceUtil.themeResId = R.style.AppTheme_LightPink;
                    saveButton.setBackground(getResources().getDrawable(R.drawable.app_theme_light_pink_bg_18));
                    break;
                case -6381922:
                    DeviceUtil.themeResId = R.style.AppTheme_Gray;
                    saveButton.setBackground(getResources().getDrawable(R.drawable.app_theme_gray_bg_16));
                    break;
                case -6746880:
                    DeviceUtil.themeResId = R.style.AppTheme;
                    saveButton.setBackground(getResources().getDrawable(R.drawable.app_theme_bg_1));
                    break;
                default:
                    // An unknown color falls back to the default theme and stores a primary dark
                    // color, but leaves the button with its layout background.
                    DeviceUtil.themeResId = R.style.AppTheme;
                    DeviceUtil.putIntSettingApply(getApplicationContext(), "strPrimaryDarkColor", -3840487);
            }
        } else {
            saveButton.setBackground(getResources().getDrawable(R.drawable.app_theme_bg_1));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up acts like Back; all other items are reported as handled.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-enables Save whenever the screen returns to the foreground.
        canSave = true;
    }
}
