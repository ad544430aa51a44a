/*
 * Lists the apps allowed in kiosk mode from KioskDatabase and lets the user add apps or open one
 * for customization. The list is loaded by the static LoadAppsTask, which runs loadAllowedApps in
 * the background and then sets the adapter and the empty-state image on the UI thread. The task
 * and the activity share static fields for the list, adapter, views and current activity. The add
 * button opens InstalledApplicationListActivity with request code 2, and a row tap opens
 * AllowedAppCustomizationActivity with request code 1. Returning from either screen reloads the
 * list.
 */
package net.pelvoza.enterprisedevicekiosklockdown;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.drawable.DrawableCompat;
import com.google.android.gms.analytics.HitBuilders;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.widget.AppCompatButton;

import app.settings.DeviceUtil;

import app.adapter.AllowedAppAdapter;

import app.database.KioskDatabase;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import net.pelvoza.enterprisedevicekiosklockdown.customview.ThemeManager;
import net.pelvoza.enterprisedevicekiosklockdown.pojo.AppDetails;
import net.pelvoza.enterprisedevicekiosklockdown.pojo.KioskAppDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity for allowed applications.
 * Enables the user to view the list of allowed applications.
 * Enables the user to add new applications.
 */
public class AllowedApplicationListActivity extends AppCompatActivity implements
        AdapterView.OnItemClickListener {

    AppCompatButton addAppButton;
    public static String logTag = InstalledApplicationListActivity.class.getSimpleName();
    /**
     * These static fields are shared with LoadAppsTask and loadAllowedApps and refer to the views
     * of the most recently created instance.
     */
    private static ListView listView = null;
    /** Shown when no allowed application is listed. */
    public static ImageView noDataView;
    /**
     * Built in the same loop as kioskAppList, so an adapter position is also an index into
     * kioskAppList.
     */
    private static List<AppDetails> appDetailsList = null;
    private static List<KioskAppDetail> kioskAppList = null;

    private static AllowedAppAdapter appListAdapter = null;
    public static PackageManager installedPackageManager = null;
    /**
     * Cleared when the picker opens, so a second tap does nothing until the result returns or the
     * activity resumes.
     */
    boolean isPickerEnabled = true;
    static Activity activity;
    protected static KioskDatabase dbHelper;

    ActionBar actionBar;
    ThemeManager themeHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(DeviceUtil.themeResId);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_allowed_appslist);

        // Kept statically so the task can show its dialog and build its adapter, and so
        // loadAllowedApps can reach a PackageManager.
        activity = this;
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.activity_title_allowedapplist);
        }
        themeHelper = new ThemeManager(this);
        ThemeManager.styleWindow(getWindow(), actionBar);
        listView = findViewById(android.R.id.list);
        listView.setOnItemClickListener(this);
        noDataView = findViewById(R.id.ivNoWeb);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        if ((DeviceUtil.getBooleanSetting(getApplicationContext(), "screen_timeout", false)) == false) {
            Log.i(logTag, "Screen Timeout");
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        dbHelper = new KioskDatabase(this);
        dbHelper.open();
        // Any upgrade_status other than "0" sends the view event under the Pro category.
        if (!DeviceUtil.getSettingString(getApplicationContext(), "upgrade_status", "0").equalsIgnoreCase("0")) {
            GoKioskApp.getTracker().send(new HitBuilders.EventBuilder("Activiy-Pro", "View").setLabel("Allowed Applications").build());
        } else {
            GoKioskApp.getTracker().send(new HitBuilders.EventBuilder("Activiy", "View").setLabel("Allowed Applications").build());
        }
        installedPackageManager = this.getPackageManager();
        addAppButton = findViewById(R.id.btnadd_app);
        addAppButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isPickerEnabled) {
                    isPickerEnabled = false;
                    Intent intent = new Intent(AllowedApplicationListActivity.this, InstalledApplicationListActivity.class);

                    // Request code 2 tells onActivityResult that the picker returned.
                    startActivityForResult(intent, 2);
                }
            }
        });
        reloadAppList();

        // A stored value of 0 means no primary color; the add button is then tinted with the fixed
        // fallback color instead.
        int primaryColor = DeviceUtil.getIntSetting(this, "strPrimaryColor", 0);
        if (primaryColor != 0) {
            Drawable drawable = AppCompatResources.getDrawable(getApplicationContext(), R.drawable.button_bg);
            drawable = DrawableCompat.wrap(drawable);
            DrawableCompat.setTint(drawable, primaryColor);
            addAppButton.setBackgroundDrawable(drawable);
        } else {
            Drawable drawable = AppCompatResources.getDrawable(getApplicationContext(), R.drawable.button_bg);
            drawable = DrawableCompat.wrap(drawable);
            DrawableCompat.setTint(drawable, Color.parseColor("#990D00"));
            addAppButton.setBackgroundDrawable(drawable);
        }
    }

    /**
     * Shows a progress dialog, builds the adapter in the background, then attaches it and shows
     * the empty image when it has no rows.
     */
    private static class LoadAppsTask extends AsyncTask<Void, Void, Void> {

        private ProgressDialog progressDialog = null;

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(activity, null, "Loading application info..");
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the UI thread and replaces both the list and the adapter in the static
            // fields.
            appDetailsList = loadAllowedApps();
            appListAdapter = new AllowedAppAdapter(activity, R.layout.app_list, appDetailsList);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (progressDialog != null && progressDialog.isShowing()) {
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The empty image is shown for zero rows and hidden otherwise, so a reload that finds
            // apps clears it again.
            if (appListAdapter.getCount() == 0) {
                noDataView.setVisibility(View.VISIBLE);
            } else {
                noDataView.setVisibility(View.GONE);
            }
            listView.setAdapter(appListAdapter);
            super.onPostExecute(result);
        }

        @Override
        protected void onProgressUpdate(Void... values) {

            super.onProgressUpdate(values);
        }
    }

    /**
     * Load the allowed apps from the database.
     * @return List of AppDetails for allowed apps.
     */
    public static List<AppDetails> loadAllowedApps() {
        // Turns each stored row into two parallel objects: a KioskAppDetail for row taps and an
        // AppDetails for the adapter.
        List<AppDetails> appDetailsList = new ArrayList<AppDetails>();
        try {
            String componentName;
            kioskAppList = new ArrayList<KioskAppDetail>();
            if (dbHelper.isOpen() == false) {
                dbHelper.open();
            }
            Cursor cursor = dbHelper.getApps();
            // With no rows, moveToFirst leaves the cursor after the last row, so the loop is
            // skipped and an empty list is returned.
            cursor.moveToFirst();
            while (cursor.isAfterLast() == false) {
                KioskAppDetail appDetail = new KioskAppDetail();
                String appPackageName = cursor.getString(cursor.getColumnIndex("package_name"));
                componentName = cursor.getString(cursor.getColumnIndex("component_name"));
                int isSysApp = cursor.getInt(cursor.getColumnIndex("is_system_app"));
                int isHideAtHomeScreen = cursor.getInt(cursor.getColumnIndex("hide_iconin_homescreen"));
                String appLabel = cursor.getString(cursor.getColumnIndex("label"));
                // For a user app stored without a component, including the literal text "null",
                // the class name of the package's launcher activity is used instead.
                if (isSysApp == 0 && (componentName == null || componentName.trim().isEmpty() || componentName.equalsIgnoreCase("null"))) {
                    Context context = activity;
                    Intent intent = context.getPackageManager().getLaunchIntentForPackage(appPackageName);
                    // A package with no launcher activity keeps the stored component value as it
                    // is.
                    if (intent != null) {
                        componentName = intent.getComponent().getClassName();
                    }
                }

                appDetail.setPackageName(appPackageName);
                appDetail.setAppLable(appLabel);
                appDetail.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                appDetail.setComponentName(componentName);
                appDetail.setSystemApp(isSysApp);
                appDetail.setHideIconinHomescreen(isHideAtHomeScreen);
                // Both lists get their entries in cursor order, which keeps them index-aligned.
                kioskAppList.add(appDetail);

                AppDetails appDetails = new AppDetails();
                appDetails.setPackageName(appPackageName);
                appDetails.setComponentName(componentName);
                appDetails.setAppLable(appLabel);
                appDetails.setSystemApp(isSysApp);
                appDetails.setHideIconinHomescreen(isHideAtHomeScreen);
                appDetailsList.add(appDetails);
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appDetailsList;
    }

    /**
     * Start loading the task to load allowed app list.
     */
    public static void startLoadingTask() {
        // A new task is created on each call, because an AsyncTask instance can be executed only
        // once.
        new LoadAppsTask().execute();
    }

    /**
     * Reload the application list.
     */
    private void reloadAppList() {
        startLoadingTask();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the picker (2) and the customization screen (1) can change the stored apps, so
        // either one triggers a reload and re-enables the add button.
        switch (requestCode) {
            case 2:
                reloadAppList();
                isPickerEnabled = true;
                break;
            case 1:
                reloadAppList();
                isPickerEnabled = true;
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The handle is closed only here, while onResume reopens it on every resume.
        dbHelper.close();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long row) {
        // A tap on a row opens that app's own settings; request code 1 reloads the list after.
        KioskAppDetail app = kioskAppList.get(position);
        Intent intent = new Intent(this, AllowedAppCustomizationActivity.class);
        // These extra keys are the ones AllowedAppCustomizationActivity reads in its onCreate.
        intent.putExtra("extrapkgname", app.getPackageName());
        intent.putExtra("extraappid", app.getId());
        intent.putExtra("extrappname", app.getAppLable());
        intent.putExtra("extracomponentname", app.getComponentName());
        startActivityForResult(intent, 1);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The theme is applied again on resume so that theme changes made on other screens show up
        // here.
        setTheme(DeviceUtil.themeResId);
        themeHelper = new ThemeManager(this);
        ThemeManager.styleWindow(getWindow(), actionBar);
        dbHelper.open();
        // Re-enabled on resume as well, so the add button works again even if the picker returns
        // without a result.
        isPickerEnabled = true;

    }
}
