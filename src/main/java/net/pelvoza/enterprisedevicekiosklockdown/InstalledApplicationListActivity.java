/*
 * Lets the user pick installed apps to add to the kiosk home screen and writes the picks to the
 * kiosk database. onCreate sets up the toolbar, tabs, a free-tier warning, an analytics event and
 * the colours, then starts LoadAppsTask. That task lists, in the background, launcher activities
 * and system packages that are not yet stored, and hands both lists to the pager adapter. The add
 * button reads the current selection from the shared DeviceUtil.appList and inserts it, with a cap
 * enforced by an upgrade dialog unless upgrade_status is "1". The search box filters the list on
 * the visible tab.
 */
package net.pelvoza.enterprisedevicekiosklockdown;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.drawable.DrawableCompat;
import com.google.android.gms.analytics.HitBuilders;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.settings.DeviceUtil;

import com.google.android.material.tabs.TabLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.database.KioskDatabase;
import app.adapter.AppsPagerAdapter;
import app.apps.InstalledAppsFragment;
import app.apps.SystemAppsFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.pelvoza.enterprisedevicekiosklockdown.customview.ThemeManager;
import net.pelvoza.enterprisedevicekiosklockdown.pojo.AppDetails;
import net.pelvoza.enterprisedevicekiosklockdown.pojo.KioskAppDetail;
import net.pelvoza.enterprisedevicekiosklockdown.pojo.PkgComponent;
import net.pelvoza.enterprisedevicekiosklockdown.receiver.UpdateAppReceiver;

/**
 * Implements OnClickListener so the add and cancel buttons share the single onClick handler below.
 */
public class InstalledApplicationListActivity extends AppCompatActivity implements View.OnClickListener
{
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Created only in LoadAppsTask.onPostExecute, once both app lists are ready.
     */
    private AppsPagerAdapter pagerAdapter;
    /**
     * Opened in onCreate and again on each onResume; getLaunchableAppsNotInKiosk reopens it if it
     * is closed before querying.
     */
    protected KioskDatabase dbHelper;
    ThemeManager themeManager;
    ActionBar actionBar;

    /**
     * Replaced on the background thread by the filtered launcher list and passed to the pager
     * adapter in onPostExecute; until then it is the empty list set here and in onCreate.
     */
    public ArrayList<AppDetails> launchableApps = new ArrayList<>();
    /**
     * Stays null until doInBackground assigns it, so the adapter is built with null if that method
     * throws before the assignment.
     */
    public ArrayList<AppDetails> systemApps = null;


    AppCompatButton addButton;
    AppCompatButton cancelButton;

    private ProgressDialog loadingDialog;
    /**
     * Free-tier tally of stored rows plus the current selection, compared against 3 in onClick.
     */
    int existingAppCount;
    /**
     * Set in onCreate before LoadAppsTask starts; getLaunchableAppsNotInKiosk uses it on the
     * background thread to load labels.
     */
    private PackageManager packageManager = null;
    private List<ResolveInfo> launcherActivities = null;
    private List<String> packageNames = null;
    private List<String> componentNames=null;

    /**
     * Package and component pairs already in the kiosk table, rebuilt on each call to
     * getLaunchableAppsNotInKiosk and read afterwards by getSystemAppsNotInKiosk.
     */
    private List<PkgComponent> existingComponents=null;
    /**
     * Static so the tab listener can reach it; assigned in onCreate after that listener is
     * registered, but before any tab exists, since tabs are attached only in onPostExecute.
     */
    public static LinearLayout buttonContainer;

    // Method to get launchable apps (Non-kiosk apps)
    private ArrayList<AppDetails> getLaunchableAppsNotInKiosk(final List<ResolveInfo> apps)
    {
        // Reads every stored row into existingComponents first, then keeps each launcher activity
        // whose package and component do not both match a stored pair.
        packageNames = new ArrayList<>();
        componentNames=new ArrayList<>();
        existingComponents = new ArrayList<>();
        ArrayList<AppDetails> installedApps = new ArrayList<>();
        if (!dbHelper.isOpen())
        dbHelper.open();
        Cursor dbApps = dbHelper.getApps();
        // On an empty table moveToFirst leaves the cursor after the last row, so the loop body
        // never runs and every launcher activity is kept.
        dbApps.moveToFirst();
        while (!dbApps.isAfterLast())
        {
            String packageName = dbApps.getString(dbApps.getColumnIndex("package_name"));
            String componentName = dbApps.getString(dbApps.getColumnIndex("component_name"));

            packageNames.add(packageName);
            componentNames.add(componentName);
            existingComponents.add(new PkgComponent(packageName, componentName));
            dbApps.moveToNext();
        }
        dbApps.close();
        ArrayList<ResolveInfo> filteredApps = new ArrayList<>();
        for (ResolveInfo app : apps)
        {
            try
            {
                String appPackageName = app.activityInfo.packageName;
                String appComponentName = app.activityInfo.name;
                // Any exception while reading one entry is caught below, so only that entry is
                // skipped and the loop moves on to the next.
                String appLabel = app.activityInfo.loadLabel(packageManager).toString();
                boolean appExistsInDb = false;

                // This app's own RunTimePermissionInfoActivity is never offered as a kiosk app.
                if (appPackageName.equalsIgnoreCase("net.pelvoza.enterprisedevicekiosklockdown") && appComponentName.equalsIgnoreCase("net.pelvoza.enterprisedevicekiosklockdown.RunTimePermissionInfoActivity"))
                continue;

                if (existingComponents != null && !existingComponents.isEmpty())
                {
                    for (int index = 0; index < existingComponents.size(); index++)
                    {
                        String pkgName = existingComponents.get(index).getPackageName();
                        String cmpName = existingComponents.get(index).getComponentName();

                        // Both compares ignore case: a stored pair (com.example.mail,
                        // com.example.mail.Main) hides an activity reported as COM.EXAMPLE.MAIL
                        // with component com.example.mail.main.
                        if (appPackageName.equalsIgnoreCase(pkgName) && appComponentName.equalsIgnoreCase(cmpName))
                        {
                            appExistsInDb = true;
                            break;
                        }
                    }
                }

                if (!appExistsInDb)
                {
                    filteredApps.add(app);
                    // The result keeps the display-name order of the sorted list passed in.
                    installedApps.add(new AppDetails(appPackageName, appLabel, appComponentName));
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return installedApps;
    }

    private ArrayList<AppDetails> getSystemAppsNotInKiosk(ArrayList<AppDetails> launchableAppsNotInKiosk)
    {
        String systemAppName = "";
        // Same list object as the argument, not a copy; this method only reads it.
        ArrayList<AppDetails> filteredLaunchableApps = launchableAppsNotInKiosk;
        // Flag 0 requests every installed package with no extra details; only those with
        // FLAG_SYSTEM set are considered below.
        List<PackageInfo> systemApps = this.getPackageManager().getInstalledPackages(0);

        ArrayList<AppDetails> installedSystemApps = new ArrayList<>();

        for (int packageItr = 0; packageItr < systemApps.size(); packageItr++)
        {
            try
            {
                PackageInfo sysApp = systemApps.get(packageItr);

                if (isSystemApp2(sysApp))
                {
                    systemAppName = sysApp.applicationInfo.loadLabel(getPackageManager()).toString();
                    String systemAppPackageName = sysApp.packageName;
                    // applicationInfo.name is the package's Application class name, not an
                    // activity name as used for the launchable entries.
                    String systemAppComponentName = sysApp.applicationInfo.name;
                    AppDetails appDetails = new AppDetails(systemAppPackageName, systemAppName, systemAppComponentName);
                    Log.i("=appComponentName==", "==" + systemAppComponentName);
                    boolean Is_system = false;
                    // Is_system becomes true only when both the package and the component match a
                    // launchable entry, ignoring case.
                    for (int i = 0; i < filteredLaunchableApps.size(); i++)
                    {
                        if (systemAppPackageName.equalsIgnoreCase(filteredLaunchableApps.get(i).getPackageName()) && systemAppComponentName.equalsIgnoreCase(filteredLaunchableApps.get(i).getComponentName()))
                        {
                            Is_system = true;
                            break;
                        }
                    }
                    // Stays false when the kiosk table is empty. It matches on the package alone,
                    // as a stored entry holds an activity or the Application class name. The loop
                    // breaks on the first match, so the else branch only resets a value that is
                    // already false.
                    Boolean appExistsInDb = false;
                    if (existingComponents != null && !existingComponents.isEmpty())
                    {
                        for (int index = 0; index < existingComponents.size(); index++)
                        {
                            String pkgName = existingComponents.get(index).getPackageName();

                            if (systemAppPackageName.equalsIgnoreCase(pkgName))
                            {
                                appExistsInDb = true;
                                break;
                            } else
                            {
                                appExistsInDb = false;
                            }
                        }
                    }

                    // A system app is left out when it is already in the kiosk table or it
                    // matched an entry in the launchable list passed in. Otherwise it is offered
                    // on the system tab, even if the same package also appears on the launchable
                    // tab.
                    if (!(appExistsInDb || Is_system))
                    {
                        installedSystemApps.add(appDetails);
                    }
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return installedSystemApps;
    }

    private boolean isSystemApp2(PackageInfo pkgInfo)
    {
        // Tests the FLAG_SYSTEM bit alone: flags with that bit set give a nonzero AND and so true,
        // whatever other bits are set.
        return (pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    private static void dismissDialog(final AlertDialog alertDialog1, View v)
    {
        alertDialog1.dismiss();
    }

    private void dismissDialogAndExit(final AlertDialog alertDialog1, View v)
    {
        // Dismisses first, then opens the upgrade screen and closes this picker, so the user
        // leaves without adding any apps.
        alertDialog1.dismiss();
        DeviceUtil.openUpgradeScreen(getApplicationContext());
        InstalledApplicationListActivity.this.finish();
    }

    public AlertDialog showUpgradeDialog(String title, String content)
    {
        // The layout is inflated with no parent; the dialog window hosts it once setView is
        // applied.
        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View alertLayout = inflater.inflate(R.layout.upgread_plan_dailog, null);
        Button okButton = alertLayout.findViewById(R.id.ok_btn);
        ImageView closeButton = alertLayout.findViewById(R.id.imgCloseDialog);
        TextView contentTextView = alertLayout.findViewById(R.id.content_desc_id);
        TextView titleTextView = alertLayout.findViewById(R.id.title_id);

        titleTextView.setText(title);
        contentTextView.setText(content);

        AlertDialog.Builder builder = new AlertDialog.Builder(InstalledApplicationListActivity.this, R.style.MyDialogStyle1);
        builder.setView(alertLayout);
        // Returned unshown; both callers call show themselves.
        final AlertDialog alertDialog1 = builder.create();
        try
        {
            // Any exception from setting the soft-input mode is only logged, so the dialog is
            // still returned.
            alertDialog1.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        // Neither back nor an outside touch closes it, so only the close icon or the OK button
        // dismisses it.
        alertDialog1.setCancelable(false);
        alertDialog1.setCanceledOnTouchOutside(false);

        // The close icon only dismisses, leaving the user on this screen with the selection
        // untouched.
        closeButton.setOnClickListener(view -> dismissDialog(alertDialog1, view));
        int primaryColor = DeviceUtil.getIntSetting(getApplicationContext(), "strPrimaryColor", 0);
        // A stored primary colour of 0 means none was chosen, so a fixed fallback colour is used
        // for the button text.
        okButton.setTextColor((primaryColor == 0 ? Color.parseColor("#990D00") : primaryColor));
        okButton.setText("Upgrade Now");
        okButton.setOnClickListener(view -> dismissDialogAndExit(alertDialog1, view));

        return alertDialog1;
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view)
    {
        // The add case has two paths keyed on the upgrade_status setting: "1" inserts the whole
        // selection with no cap, and any other value applies the free-tier limit.
        switch (view.getId())
        {
            case R.id.button_appslist_add:
                if (!dbHelper.isOpen()) dbHelper.open();
                String appUpgradeStatus = DeviceUtil.getSettingString(getApplicationContext(), "upgrade_status", "0");
                if (appUpgradeStatus.equalsIgnoreCase("1"))
                {
                    // DeviceUtil.appList holds the current selection. It is cleared in
                    // onCreate, so it only contains choices made on this screen.
                    ArrayList<AppDetails> cmpAppList = DeviceUtil.appList;

                    // An empty selection only shows a toast and keeps the screen open.
                    if (cmpAppList.size() > 0)
                    {
                        for (int index = 0; index < cmpAppList.size(); index++)
                        {
                            KioskAppDetail kioskApp;
                            kioskApp = new KioskAppDetail();
                            kioskApp.setPackageName(cmpAppList.get(index).getPackageName());
                            kioskApp.setAppLable(cmpAppList.get(index).getAppLable());
                            kioskApp.setLaunchatStartup(0);
                            kioskApp.setDefaultAppIcon(null);
                            kioskApp.setComponentName(cmpAppList.get(index).getComponentName());
                            kioskApp.setSystemApp(cmpAppList.get(index).isSystemApp());
                            kioskApp.setHideIconinHomescreen(cmpAppList.get(index).getHideIconinHomescreen());

                            // Each selected app becomes a row with launch-at-startup off and no
                            // custom icon, carrying over its system flag and hide-icon setting.
                            dbHelper.insertApp(kioskApp);
                        }
                        dbHelper.close();
                        // RESULT_OK tells the caller that rows were added; finish only schedules
                        // the close, so the broadcast below still runs.
                        setResult(RESULT_OK, null);
                        finish();

                        // Only when is_subscribe is 1 is an explicit broadcast sent to
                        // UpdateAppReceiver so the kiosk list refreshes.
                        boolean isSubscribed = (DeviceUtil.getIntSetting(getApplicationContext(), "is_subscribe", 0) == 1);

                        if (isSubscribed)
                        {
                            // Update the list on Kiosk.
                            Intent updateAppIntent = new Intent("net.pelvoza.enterprisedevicekiosklockdown.UPDATE_APP");
                            updateAppIntent.setClass(getApplicationContext(), UpdateAppReceiver.class);
                            sendBroadcast(updateAppIntent);
                        }
                    } else
                    {
                        Toast.makeText(getApplicationContext(), "Please select at least one app.", Toast.LENGTH_LONG).show();
                    }
                    break;
                } else
                {
                    // Free path: counts stored rows, then adds one for each selected app.
                    Cursor existingApps = dbHelper.getApps();
                    existingAppCount = existingApps.getCount();
                    existingApps.close();
                    ArrayList<AppDetails> cmpAppList = DeviceUtil.appList;
                    for (int index = 0; index < cmpAppList.size(); index++)
                        existingAppCount = existingAppCount + 1;

                    // For example, 1 stored plus 2 selected makes 3, which shows the upgrade
                    // dialog and inserts nothing, while 1 stored plus 1 selected makes 2 and
                    // passes.
                    if (existingAppCount >= 3)
                    {
                        existingAppCount = 0;
                        final AlertDialog alertDialog = showUpgradeDialog("Upgrade Now!!", "In free version you can add 2 application to Kiosk home screen.\n\nTo remove limitation and other Pro features, kindly Upgrade. ");
                        alertDialog.setCanceledOnTouchOutside(false);
                        alertDialog.show();
                        break;
                    } else
                    {
                        // Uses the same row mapping as the paid path, but the database stays open
                        // and no refresh broadcast is sent.
                        ArrayList<AppDetails> cmpAppList1 = DeviceUtil.appList;
                        for (int index = 0; index < cmpAppList1.size(); index++)
                        {

                            KioskAppDetail kioskApp;
                            kioskApp = new KioskAppDetail();
                            kioskApp.setPackageName(cmpAppList1.get(index).getPackageName());
                            kioskApp.setAppLable(cmpAppList1.get(index).getAppLable());
                            kioskApp.setLaunchatStartup(0);
                            kioskApp.setDefaultAppIcon(null);
                            kioskApp.setComponentName(cmpAppList1.get(index).getComponentName());
                            kioskApp.setSystemApp(cmpAppList1.get(index).isSystemApp());
                            kioskApp.setHideIconinHomescreen(cmpAppList1.get(index).getHideIconinHomescreen());
                            dbHelper.insertApp(kioskApp);
                        }

                        // No break follows, so control falls into the cancel case and finish
                        // closes the screen after the inserts.
                        setResult(RESULT_OK, null);
                    }
                }

            case R.id.button_appslist_cancel:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_installed_app);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setTitle(R.string.activity_title_all_applications);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        tabLayout = findViewById(R.id.tabs);
        viewPager = findViewById(R.id.pager);
        addButton = findViewById(R.id.button_appslist_add);
        cancelButton = findViewById(R.id.button_appslist_cancel);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Log.e("Tab", String.valueOf(tab.getPosition()));
                // Position 2 hides the add and cancel bar; any other tab shows it.
                if (tab.getPosition() == 2)
                    buttonContainer.setVisibility(View.GONE);
                else
                    buttonContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
        });

        // Applies DeviceUtil.themeResId as it stands now; the colour switch below may change it,
        // and onResume applies it again.
        setTheme(DeviceUtil.themeResId);
        themeManager = new ThemeManager(this);
        ThemeManager.styleWindow(getWindow(), actionBar);

        DeviceUtil.appList.clear();
        buttonContainer = findViewById(R.id.linear_button);


        // Enable Keep Awake feature
        boolean keepAwake = DeviceUtil.getBooleanSetting(getApplicationContext(), "screen_timeout", false);
        // FLAG_KEEP_SCREEN_ON is added when screen_timeout is false or missing, and left off when
        // it is true.
        if (!keepAwake) getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        dbHelper = new KioskDatabase(this);
        dbHelper.open();

        // Read only to count stored apps for the free-tier warning, and closed once that check is
        // done.
        Cursor dbApps = dbHelper.getApps();

        launchableApps = new ArrayList<>();

        String appUpgradeStatus = DeviceUtil.getSettingString(getApplicationContext(), "upgrade_status", "0");
        // Any value other than "0" counts as paid here; the analytics event category differs
        // between the two cases.
        if (appUpgradeStatus.equalsIgnoreCase("0"))
        {
            GoKioskApp.getTracker().send(
                    new HitBuilders.EventBuilder("Activity", "View")
                            .setLabel("All Applications")
                            .build()
            );

            // A free user who already holds more than 2 stored apps, for example 3 rows, gets the
            // upgrade prompt as soon as the screen opens.
            if (dbApps.getCount() > 2)
            {
                final AlertDialog alertDialog = showUpgradeDialog("Upgrade Now!!", "In free version you can add 2 application to Kiosk home screen.\n\nTo remove limitation and other Pro features, kindly Upgrade. ");
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.show();
            }
        } else
        {
            GoKioskApp.getTracker().send(
                    new HitBuilders.EventBuilder("Activiy-Pro", "View")
                            .setLabel("All Applications")
                            .build()
            );
        }

        dbApps.close();

        addButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);


        packageManager = getPackageManager();

        try
        {
            // execute runs onPreExecute on this thread, which shows the loading dialog, then does
            // the app queries on a background thread.
            new LoadAppsTask().execute();

        } catch (Exception e)
        {
            e.printStackTrace();
        }

        // Set Colors
        int primaryColor = DeviceUtil.getIntSetting(this, "strPrimaryColor", 0);
        if (primaryColor != 0) {
            Drawable drawable = AppCompatResources.getDrawable(getApplicationContext(), R.drawable.app_theme_bg_tab);
            Drawable originalDrawable = null;
            if (drawable != null) {
                originalDrawable = DrawableCompat.wrap(drawable);
                DrawableCompat.setTint(originalDrawable, primaryColor);
                tabLayout.setBackground(originalDrawable);
            }

            drawable = AppCompatResources.getDrawable(getApplicationContext(), R.drawable.actionbar_bg1);
            originalDrawable = null;
            if (drawable != null) {
                originalDrawable = DrawableCompat.wrap(drawable);
                DrawableCompat.setTint(originalDrawable, primaryColor);
            }
            // Called even when the drawable is missing, in which case the action bar background is
            // set to null.
            actionBar.setBackgroundDrawable(originalDrawable);

            // Reads the same setting again; each listed value picks a theme for
            // DeviceUtil.themeResId and a matching add-button background.
            switch (DeviceUtil.getIntSetting(getApplicationContext(), "strPrimaryColor", 0)) {
                case -16777216: {
                    DeviceUtil.themeResId = R.style.AppTheme_Black;
                    addButton.setBackground(getResources().getDrawable(R.drawable.app_theme_black_bg_19));

                }
                break;
                case -6746880: {
                    DeviceUtil.themeResId = R.style.AppTheme;
                    addButton.setBackground(getResources().getDrawable(R.drawable.app_theme_bg_1));
                }
                break;
                case -1762269: {
                    DeviceUtil.themeResId = R.style.AppTheme_Red;
                    addButton.setBackground(getResources().getDrawable(R.drawable.app_theme_red_bg_2));
                }
                break;
                case -6543440: {
                    DeviceUtil.themeResId = R.style.AppTheme_Violet;
                    addButton.setBackground(getResources().getDrawable(R.drawable.app_theme_violet_bg_4));
                }
                break;
                case -11110404: {
                    DeviceUtil.themeResId = R.style.AppTheme_Blue;
                    addButton.setBackground(getResources().getDrawable(R.drawable.app_theme_blue_bg_6));

                }
                break;
                case -10011977: {
                    DeviceUtil.themeResId = R.style.AppTheme_Indigo;
                    addButton.setBackground(getResources().getDrawable(R.drawable.app_theme_indigo_bg_5));
                }
                break;
                case -16537100: {
                    DeviceUtil.themeResId = R.style.AppTheme_SkyBlue;
                    addButton.setBackground(getResources().getDrawable(R.drawable.app_theme_skyblue_bg_7));
                }
                break;

                case -16728876: {
                    DeviceUtil.themeResId = R.style.AppTheme_Cyan;
                    addButton.setBackground(getResources().getDrawable(R.drawable.app_theme_cyan_bg_8));

                }
                break;
                case -16738680: {
                    DeviceUtil.themeResId = R.style.AppTheme_Teal;
                    addButton.setBackground(getResources().getDrawable(R.drawable.app__theme_teal_bg_9));

                }
                break;
                case -14312668: {
                    DeviceUtil.themeResId = R.style.AppTheme_Green;
                    addButton.setBackground(getResources().getDrawable(R.drawable.app_theme_green_bg_10));
                }
                break;
                case -7617718: {
                    DeviceUtil.themeResId = R.style.AppTheme_LightGreen;
                    addButton.setBackground(getResources().getDrawable(R.drawable.app_theme_light_green_bg_11));

                }
                break;
                case -5317: {
                    DeviceUtil.themeResId = R.style.AppTheme_Yellow;
                    addButton.setBackground(getResources().getDrawable(R.drawable.app_theme_yellow_bg_12));

                }
                break;
                case -26624: {
                    DeviceUtil.themeResId = R.style.AppTheme_LightOrange;
                    addButton.setBackground(getResources().getDrawable(R.drawable.app_theme_light_orange_13));

                }
                break;
                case -43230: {
                    DeviceUtil.themeResId = R.style.AppTheme_Orange;
                    addButton.setBackground(getResources().getDrawable(R.drawable.app_theme_orange_bg_14));

                }
                break;

                case -8825528: {
                    DeviceUtil.themeResId = R.style.AppTheme_Brown;
                    addButton.setBackground(getResources().getDrawable(R.drawable.app_theme_brown_bg_15));
                }
                break;
                case -6381922: {
                    DeviceUtil.themeResId = R.style.AppTheme_Gray;
                    addButton.setBackground(getResources().getDrawable(R.drawable.app_theme_gray_bg_16));

                }
                break;
                case -10453621: {
                    DeviceUtil.themeResId = R.style.AppTheme_BlueGrey;
                    addButton.setBackground(getResources().getDrawable(R.drawable.app_theme_blue_gray_bg_17));
                }
                break;
                case -144437: {
                    DeviceUtil.themeResId = R.style.AppTheme_LightPink;
                    addButton.setBackground(getResources().getDrawable(R.drawable.app_theme_light_pink_bg_18));

                }
                break;
                case -3285959:
                {
                    DeviceUtil.themeResId = R.style.AppTheme_Lime;
                    addButton.setBackground(getResources().getDrawable(R.drawable.app_theme_lime_bg_20));
                }
                break;
                case -1499549:
                {
                    DeviceUtil.themeResId = R.style.AppTheme_DarkPink;
                    addButton.setBackground(getResources().getDrawable(R.drawable.app_theme_darkpink_bg_3));

                }
                break;
                // An unlisted value falls back to AppTheme, stores a strPrimaryDarkColor value and
                // returns from onCreate; the add button keeps its layout background, while the tab
                // and action bar tints set above stay.
                default: {
                    DeviceUtil.themeResId = R.style.AppTheme;
                    DeviceUtil.putIntSettingApply(getApplicationContext(), "strPrimaryDarkColor", -3840487);
                    return;
                }
            }
        } else {
            // No stored colour: the default button background, plus one fixed tint for both the
            // tab strip and the action bar.
            addButton.setBackground(getResources().getDrawable(R.drawable.app_theme_bg_1));

            Drawable drawable = AppCompatResources.getDrawable(getApplicationContext(), R.drawable.app_theme_bg_tab);
            Drawable originalDrawable = null;
            if (drawable != null) {
                originalDrawable = DrawableCompat.wrap(drawable);
                DrawableCompat.setTint(originalDrawable, Color.parseColor("#990D00"));
                tabLayout.setBackground(originalDrawable);

            }

            drawable = AppCompatResources.getDrawable(getApplicationContext(), R.drawable.actionbar_bg1);
            if (drawable != null) {
                originalDrawable = DrawableCompat.wrap(drawable);
                DrawableCompat.setTint(originalDrawable, Color.parseColor("#990D00"));
                actionBar.setBackgroundDrawable(originalDrawable);
            }
        }

    }

    @SuppressLint("StaticFieldLeak")
    private class LoadAppsTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Collects launcher-category activities sorted by display name, drops those
                // already stored, derives the system apps from that result, and sorts them by
                // label.
                PackageManager pm = getPackageManager();
                Intent intent = new Intent(Intent.ACTION_MAIN, null);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                launcherActivities = pm.queryIntentActivities(intent, 0);
                Collections.sort(launcherActivities, new ResolveInfo.DisplayNameComparator(pm));

                // Must run before getSystemAppsNotInKiosk, because it refills existingComponents
                // from the database, which the second call reads.
                launchableApps = getLaunchableAppsNotInKiosk((List<ResolveInfo>) launcherActivities);

                systemApps = getSystemAppsNotInKiosk(launchableApps);

                Collections.sort(systemApps, new Comparator<AppDetails>() {
                    public int compare(final AppDetails object1, final AppDetails object2) {
                        // Label order ignores case, so "alarm" sorts before "Browser".
                        return object1.getAppLable().compareToIgnoreCase(object2.getAppLable());
                    }
                });

            } catch (Exception e) {
                // An exception keeps whatever lists were already assigned; onPostExecute still
                // builds the pager from them.
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            try {
                // Converts 4dp to pixels for the screen density, so a density of 2.0 gives 8px.
                float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
                viewPager.setPageMargin((int) px);
                // The adapter receives both lists built in the background; setupWithViewPager then
                // creates the tabs from it.
                pagerAdapter = new AppsPagerAdapter(getSupportFragmentManager(), launchableApps, systemApps);
                viewPager.setAdapter(pagerAdapter);
                tabLayout.setupWithViewPager(viewPager);

                // The loading dialog stays up for 3000 ms after the pages are attached before it
                // is dismissed.
                if (loadingDialog.isShowing()) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                        }
                    }, 3000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onPostExecute(result);
        }

        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        protected void onCancelled() {
            super.onCancelled();
        }

        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // Shown on the UI thread before the background work starts; onPostExecute uses
                // this field to dismiss it.
                loadingDialog = ProgressDialog.show(InstalledApplicationListActivity.this, "", getResources().getString(R.string.dialog_app_loading_message));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.search_menu, menu);
        MenuItem searchitem = menu.findItem(R.id.action_search);
        // Expanded and focused as soon as the menu is built, so the search field is open without a
        // tap.
        SearchView searchView = (SearchView) searchitem.getActionView();
        searchView.setQueryHint("Search");
        searchView.setActivated(true);
        searchView.onActionViewExpanded();
        searchView.setIconified(false);
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.requestFocus();

        SearchView.OnQueryTextListener querytextlistener = new SearchView.OnQueryTextListener()
        {
            @Override
            public boolean onQueryTextChange(String newText)
            {
                // ViewPager fragments are tagged "android:switcher:<pager id>:<position>"
                Fragment f = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + viewPager.getCurrentItem());

                // Page 0 filters the installed-apps fragment and page 1 the system-apps fragment;
                // other pages, or a fragment not yet created, are left unfiltered.
                if (viewPager.getCurrentItem()==0 && f !=null)
                ((InstalledAppsFragment)f).adapter.filter(newText);

                if (viewPager.getCurrentItem()==1 && f !=null)
                ((SystemAppsFragment)f).adapter.filter(newText);

                // Returning true marks each text change as handled.
                return true;
            }
            @Override
            public boolean onQueryTextSubmit(String query)
            {
                // Returning false leaves submit to the SearchView's default handling; filtering
                // already happens on every text change.
                return false;
            }
        };

        searchView.setOnQueryTextListener(querytextlistener);

        return super.onCreateOptionsMenu(menu);
    }


    @SuppressLint("NonConstantResourceId")
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        switch (id)
        {
            case R.id.action_search:
                // Asks for the keyboard on whichever view holds focus when the search item is
                // tapped.
                InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputManager!=null)
                inputManager.showSoftInput(getWindow().getCurrentFocus(), 0);
                break;
            case android.R.id.home:
                onBackPressed();
                break;
            default:
        }

        // Returns true for every item, including ones not handled above, so none reach the
        // superclass handler.
        return true;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Reapplies DeviceUtil.themeResId, which the colour switch in onCreate may have just
        // changed.
        setTheme(DeviceUtil.themeResId);
        themeManager = new ThemeManager(this);
        ThemeManager.styleWindow(getWindow(), actionBar);
        // Opens the database on each resume, on top of the open in onCreate.
        dbHelper.open();
    }
}
