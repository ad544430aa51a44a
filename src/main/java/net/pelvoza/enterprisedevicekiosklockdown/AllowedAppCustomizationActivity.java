/*
 * Shows and edits the kiosk settings of one allowed app: its label, launch-at-startup and
 * hide-icon flags. onCreate reads the package and component names from the launching intent, opens
 * KioskDatabase and calls loadAppDetails. loadAppDetails queries the stored row, and
 * showAppDetails fills the widgets and picks an icon. The save button builds a KioskAppDetail from
 * the widgets, passes it to updateApp and finishes. The database handle is closed in onPause and
 * reopened in onResume, so each database call must happen while the activity is resumed.
 */
package net.pelvoza.enterprisedevicekiosklockdown;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import app.settings.DeviceUtil;

import app.database.KioskDatabase;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import net.pelvoza.enterprisedevicekiosklockdown.customview.ThemeManager;
import net.pelvoza.enterprisedevicekiosklockdown.pojo.KioskAppDetail;

/**
 * Activity for customizing app settings.
 */
public class AllowedAppCustomizationActivity extends AppCompatActivity implements View.OnClickListener {

    TextView appName;
    TextView appPackageName;
    ImageView appIcon;
    CheckBox launchAtStartupBox, hideIconBox;
    Button saveButton, cancelButton, browseIconButton;
    EditText iconEditText, labelEditText, passwordEditText;
    private String logTag = AllowedAppCustomizationActivity.class.getSimpleName();
    /**
     * Filled from intent extras in onCreate; these are the values written back on save, not the
     * ones read from the database row.
     */
    private String packageName;
    private String appLabel;
    /**
     * When non-blank, the row is looked up by this component; otherwise it is looked up by
     * packageName.
     */
    private String componentName;
    int appId;
    /**
     * Opened in onCreate and onResume and closed in onPause.
     */
    private KioskDatabase dbHelper;
    Spinner spinner;
    private PackageManager packageManager;
    Context context;
    ThemeManager themeHelper;
    ActionBar actionBar;
    /**
     * Copied from the stored row and passed back unchanged on save; the value 1 locks the editable
     * widgets in showAppDetails.
     */
    int isSystemApp;

    /**
     * Load app details from the database.
     */
    private void loadAppDetails() {
        // Reads the single stored row for this app and hands it to showAppDetails as a
        // KioskAppDetail.
        Cursor cursor = null;

        // onPause closes the handle, so the handle is reopened here if this runs while it is
        // closed.
        if (dbHelper.isOpen() == false) {
            dbHelper.open();
        }

        // For example, a component name such as "x.Main" queries with the flag true; a null or
        // blank one falls back to the package query with the flag false.
        if (componentName != null && componentName.trim().isEmpty() == false) {
            cursor = dbHelper.getAppCursor(componentName, true);
        } else {
            cursor = dbHelper.getAppCursor(packageName, false);
        }

        // Only the first row is used; when nothing matches, the widgets keep their layout
        // defaults.
        if (cursor != null && cursor.getCount() > 0) {
            // Finding a stored row also turns off the single_app_mode_checkbox setting.
            DeviceUtil.putBooleanSetting(getApplicationContext(), "single_app_mode_checkbox", false);
            cursor.moveToFirst();

            KioskAppDetail appDetail = new KioskAppDetail();
            appDetail.setPackageName(cursor.getString(cursor.getColumnIndex("package_name")));
            appDetail.setAppLable(cursor.getString(cursor.getColumnIndex("label")));
            appDetail.setId(cursor.getInt(cursor.getColumnIndex("_id")));
            appDetail.setLaunchatStartup(cursor.getInt(cursor
                    .getColumnIndex("launch_at_startup")));
            appDetail.setComponentName(cursor.getString(cursor
                    .getColumnIndex("component_name")));
            appDetail.setHideIconinHomescreen(cursor.getInt(cursor
                    .getColumnIndex("hide_iconin_homescreen")));
            isSystemApp = cursor.getInt(cursor.getColumnIndex("is_system_app"));
            appDetail.setSystemApp(isSystemApp);

            showAppDetails(appDetail);
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Display app details in the UI.
     * @param appDetail Details of the app to show.
     */
    public void showAppDetails(KioskAppDetail appDetail) {
        // Copies the stored values into the widgets and resolves an icon, trying the saved
        // component, then the package's launcher activity, then the application icon.
        Drawable icon = null;
        try {
            appName.setText(appDetail.getAppLable());
            appPackageName.setText(appDetail.getPackageName());
            labelEditText.setText(appDetail.getAppLable());
            // The flags are stored as ints, and only 1 counts as checked.
            launchAtStartupBox.setChecked(appDetail.getLaunchatStartup() == 1 ? true : false);
            hideIconBox.setChecked(appDetail.getHideIconinHomescreen() == 1 ? true : false);

            // These locals shadow the fields of the same name, so the fallback below never changes
            // the component that is saved.
            String packageName = appDetail.getPackageName();
            String componentName = appDetail.getComponentName();
            // With no component stored, the application icon is used directly.
            if (componentName == null || componentName.trim().isEmpty()) {
                ApplicationInfo ai = packageManager.getApplicationInfo(
                        appDetail.getPackageName(), 0);
                icon = ai.loadIcon(packageManager);
                appIcon.setImageDrawable(icon);
            } else {
                Intent i = new Intent();
                i.setComponent(new ComponentName(packageName, componentName));
                // The saved component may no longer exist, for example after an app update renames
                // it; a null result triggers the fallback.
                ResolveInfo resolveInfo = getPackageManager().resolveActivity(i, 0);
                if (resolveInfo != null) {
                    icon = resolveInfo.activityInfo.loadIcon(packageManager);
                    appIcon.setImageDrawable(icon);
                } else {
                    // Fall back to the launcher activity, then to the application icon
                    try {
                        // A package with no launcher activity gives a null intent; the resulting
                        // exception is caught, leaving componentName null and the application icon
                        // as the fallback.
                        Intent intent =
                                context.getPackageManager().getLaunchIntentForPackage(packageName);
                        componentName = intent.getComponent().getClassName();
                    } catch (Exception e) {
                        e.printStackTrace();
                        componentName = null;
                    }
                    if (componentName != null) {
                        i = new Intent();
                        i.setComponent(new ComponentName(packageName, componentName));
                        resolveInfo = packageManager.resolveActivity(i, 0);
                        if (resolveInfo != null) {
                            icon = resolveInfo.activityInfo.loadIcon(context.getPackageManager());
                        } else {
                            ApplicationInfo ai = packageManager.getApplicationInfo(appDetail.getPackageName(), 0);
                            icon = ai.loadIcon(packageManager);
                        }
                    } else {
                        ApplicationInfo ai = packageManager.getApplicationInfo(appDetail.getPackageName(), 0);
                        icon = ai.loadIcon(packageManager);
                    }
                    appIcon.setImageDrawable(icon);
                }
            }
            
            // System apps are shown read-only, so their label and flags cannot be edited from this
            // screen.
            if (appDetail.isSystemApp() == 1) {
                appName.setEnabled(false);
                appPackageName.setEnabled(false);
                labelEditText.setEnabled(false);
                launchAtStartupBox.setEnabled(false);
                hideIconBox.setEnabled(false);
            } else {
                appName.setEnabled(true);
                appPackageName.setEnabled(true);
                labelEditText.setEnabled(true);
                launchAtStartupBox.setEnabled(true);
                hideIconBox.setEnabled(true);
                // Places the cursor at the end of the label so typing appends.
                labelEditText.setSelection(labelEditText.getText().length());
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonSaveApp:
                KioskAppDetail appUpdate = new KioskAppDetail();
                // An empty label field leaves the label unset on the update object rather than
                // storing an empty string.
                if (!TextUtils.isEmpty(labelEditText.getText().toString())) {
                    appUpdate.setAppLable(labelEditText.getText().toString());
                }

                // The package and component come from the intent extras, so the update targets the
                // same app the caller opened.
                appUpdate.setPackageName(packageName);
                appUpdate
                        .setLaunchatStartup(launchAtStartupBox.isChecked() == true ? 1 : 0);
                appUpdate.setComponentName(componentName);
                appUpdate
                        .setHideIconinHomescreen(hideIconBox.isChecked() == true ? 1 : 0);
                appUpdate.setSystemApp(isSystemApp);
                // finish returns control to the list activity, whose onActivityResult reloads the
                // list.
                dbHelper.updateApp(appUpdate);
                finish();
                break;
            case R.id.buttonCancel:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate so that it applies to this window.
        setTheme(DeviceUtil.themeResId);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_allowed_app_customization);
        context = this;

        // The screen is kept on unless the screen_timeout setting is true.
        if ((DeviceUtil.getBooleanSetting(getApplicationContext(), "screen_timeout", false)) == false) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        themeHelper = new ThemeManager(this);
        ThemeManager.styleWindow(getWindow(), actionBar);
        appIcon = findViewById(R.id.app_icon);
        appName = findViewById(R.id.app_name);
        appPackageName = findViewById(R.id.app_package_name);
        iconEditText = findViewById(R.id.editTextChangeAppIcon);
        labelEditText = findViewById(R.id.editTextChangeAppLabel);
        passwordEditText = findViewById(R.id.editTextPassword);
        browseIconButton = findViewById(R.id.buttonBrowseIcon);

        saveButton = findViewById(R.id.buttonSaveApp);
        saveButton.setOnClickListener(this);

        cancelButton = findViewById(R.id.buttonCancel);
        cancelButton.setOnClickListener(this);

        launchAtStartupBox = findViewById(R.id.checkBoxLaunchAtStartup);
        hideIconBox = findViewById(R.id.chkHideAtHomeScreen);
        spinner = findViewById(R.id.spinnerStartupDelay);
        // This runs before loadAppDetails fills the checkbox, so it records the box's state from
        // the layout.
        if (launchAtStartupBox.isChecked()) {
            DeviceUtil.putBooleanSetting(getApplicationContext(), "admin_of_app", true);
        } else {
            DeviceUtil.putBooleanSetting(getApplicationContext(), "admin_of_app", false);
        }

        dbHelper = new KioskDatabase(this);
        dbHelper.open();
        packageManager = getPackageManager();

        Intent intent = getIntent();
        // These extra keys must match the ones the list activity puts in its intent.
        packageName = intent.getStringExtra("extrapkgname");
        appId = intent.getIntExtra("extraappid", 0);
        appLabel = intent.getStringExtra("extrappname");
        componentName = intent.getStringExtra("extracomponentname");
        loadAppDetails();

        // A stored value of 0 means no primary color was chosen, so the fixed fallback color below
        // is used.
        int primaryColor = DeviceUtil.getIntSetting(this, "strPrimaryColor", 0);
        if (primaryColor != 0) {
            cancelButton.setBackgroundColor(primaryColor);
            saveButton.setBackgroundColor(primaryColor);
            // The checked and unchecked states get the same color, so the checkbox tint does not
            // change when it is toggled.
            ColorStateList colorStateList = new ColorStateList(
                    new int[][]{
                            new int[]{-android.R.attr.state_checked},
                            new int[]{android.R.attr.state_checked}
                    },
                    new int[] { primaryColor, primaryColor }
            );
            androidx.core.widget.CompoundButtonCompat.setButtonTintList(launchAtStartupBox, colorStateList);
            androidx.core.widget.CompoundButtonCompat.setButtonTintList(hideIconBox, colorStateList);
            
            // mutate gives this field its own drawable state, so the color filter does not spread
            // to other views that share the background.
            labelEditText.getBackground().mutate().setColorFilter(primaryColor, PorterDuff.Mode.SRC_ATOP);
        } else {
            // The same fixed fallback color is applied to both buttons, both checkbox states and
            // the label underline.
            cancelButton.setBackgroundColor(Color.parseColor("#990D00"));
            saveButton.setBackgroundColor(Color.parseColor("#990D00"));
            ColorStateList colorStateList = new ColorStateList(
                    new int[][]{
                            new int[]{-android.R.attr.state_checked},
                            new int[]{android.R.attr.state_checked}
                    },
                    new int[] { Color.parseColor("#990D00"), Color.parseColor("#990D00") }
            );
            androidx.core.widget.CompoundButtonCompat.setButtonTintList(launchAtStartupBox, colorStateList);
            androidx.core.widget.CompoundButtonCompat.setButtonTintList(hideIconBox, colorStateList);
           
            labelEditText.getBackground().mutate().setColorFilter(Color.parseColor("#990D00"), PorterDuff.Mode.SRC_ATOP);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts like the back button; true is returned for every item, so no menu item
        // is passed on.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        dbHelper.close();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The theme and window style are applied again on every resume, so settings changed
        // elsewhere are picked up.
        setTheme(DeviceUtil.themeResId);
        themeHelper = new ThemeManager(this);
        ThemeManager.styleWindow(getWindow(), actionBar);
        dbHelper.open();
    }
}
