/*
 * Robolectric tests of the allowed-apps flow, using a shadow package manager with three launchable
 * apps and the kiosk database's apps table. The picker's first tab offers the installed apps that
 * are not yet stored and saves the ticked ones. The free plan refuses a third app, while a paid
 * plan saves it and broadcasts UPDATE_APP. The system tab hides apps already stored, and search
 * narrows the list without losing ticks. The allowed list edits labels in place, deletes with a
 * broadcast to UpdateAppAfterAllowedRemoved, and opens per-app customisation, whose saved label
 * reaches both the list and the home screen. AsyncTask work runs inline, and one database
 * connection is opened and closed around each test.
 */
package net.pelvoza.enterprisedevicekiosklockdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.database.KioskDatabase;
import app.settings.DeviceUtil;

import net.pelvoza.enterprisedevicekiosklockdown.pojo.KioskAppDetail;
import net.pelvoza.enterprisedevicekiosklockdown.receiver.UpdateAppAfterAllowedRemoved;
import net.pelvoza.enterprisedevicekiosklockdown.receiver.UpdateAppReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.List;

/** Allowed apps: the installed-apps picker saves into table apps; the allowed list edits and deletes. */
@RunWith(RobolectricTestRunner.class)
public class AllowedAppsTest {
    Application app;
    KioskDatabase database;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Runs AsyncTask work at once on the calling thread, so the lists are already filled when
        // setup() returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        database = new KioskDatabase(app);
        database.open();
        // Every test starts with these three launchable apps installed and table apps empty.
        install("com.example.alpha", "Alpha");
        install("com.example.beta", "Beta");
        install("com.example.gallery", "Gallery");
    }

    @After
    public void tearDown() {
        database.close();
    }

    /**
     * Registers the package, a launcher activity named pkg + ".Main", and a MAIN/LAUNCHER filter,
     * so the app shows up in launcher-intent queries.
     */
    void install(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = pkg;
        activity.name = pkg + ".Main";
        activity.nonLocalizedLabel = label;
        activity.applicationInfo = info.applicationInfo;
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app.getPackageManager()).addOrUpdateActivity(activity);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // Without this filter the activity would be installed but not found as a launcher entry.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName(pkg, pkg + ".Main"), filter);
    }

    /**
     * Writes straight into table apps, skipping the picker; the component name matches the
     * activity that install registers.
     */
    void store(String pkg, String label) {
        KioskAppDetail detail = new KioskAppDetail();
        detail.setPackageName(pkg);
        detail.setAppLable(label);
        detail.setComponentName(pkg + ".Main");
        database.insertApp(detail);
    }

    InstalledApplicationListActivity openPicker() {
        InstalledApplicationListActivity picker = Robolectric.buildActivity(InstalledApplicationListActivity.class).setup().get();
        // Idles the main looper so posted list loading finishes before the picker is used.
        shadowOf(Looper.getMainLooper()).idle();
        return picker;
    }

    RecyclerView installedTab(InstalledApplicationListActivity picker) {
        return tab(picker, 0);
    }

    RecyclerView tab(InstalledApplicationListActivity picker, int position) {
        // Pager pages are found by the "android:switcher:<pagerId>:<position>" tag; position 0 is
        // the installed tab and position 1 the system tab.
        Fragment page = picker.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
        RecyclerView list = page.getView().findViewById(R.id.rv_applist);
        // Measuring and laying out creates the row views that pick and the checks read through
        // getChildAt.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    /**
     * Only rows that are laid out are searched, so an app missing from the list fails with an
     * AssertionError instead of passing silently.
     */
    void pick(RecyclerView list, String label) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (label.equals(((TextView) row.findViewById(R.id.app_name)).getText().toString())) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("not listed: " + label);
    }

    /**
     * The cursor is closed after reading. The expected lists show that rows come back sorted by
     * label: after Alpha is renamed Mail, the order is Beta, Mail.
     */
    List<String> labels() {
        java.util.ArrayList<String> labels = new java.util.ArrayList<>();
        Cursor apps = database.getApps();
        while (apps.moveToNext()) {
            labels.add(apps.getString(apps.getColumnIndex("label")));
        }
        apps.close();
        return labels;
    }

    @Test
    public void pickingTwoInstalledAppsSavesBothAndTheAllowedListShowsThem() {
        InstalledApplicationListActivity picker = openPicker();
        RecyclerView list = installedTab(picker);
        // All three installed apps are offered because none is stored yet.
        assertEquals(3, list.getAdapter().getItemCount());
        pick(list, "Alpha");
        pick(list, "Gallery");
        picker.findViewById(R.id.button_appslist_add).performClick();

        // A successful add finishes the picker and stores both picked apps.
        assertTrue(picker.isFinishing());
        assertEquals(java.util.Arrays.asList("Alpha", "Gallery"), labels());

        AllowedApplicationListActivity allowed = Robolectric.buildActivity(AllowedApplicationListActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView rows = allowed.findViewById(android.R.id.list);
        assertEquals(2, rows.getAdapter().getCount());
        // Row 1 is Gallery because of the label order.
        View row = rows.getAdapter().getView(1, null, rows);
        assertEquals("Gallery", ((TextView) row.findViewById(R.id.app_name)).getText().toString());
    }

    @Test
    public void freePlanRefusesAThirdApp() {
        store("com.example.alpha", "Alpha");
        store("com.example.beta", "Beta");
        InstalledApplicationListActivity picker = openPicker();
        RecyclerView list = installedTab(picker);
        // The two stored apps drop out of the picker, which leaves only Gallery.
        assertEquals(1, list.getAdapter().getItemCount());
        pick(list, "Gallery");
        picker.findViewById(R.id.button_appslist_add).performClick();

        // The refusal keeps the picker open, shows an alert and leaves the table at two rows.
        assertFalse(picker.isFinishing());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(2, labels().size());
    }

    @Test
    public void paidPlanSavesAThirdAppAndSendsUpdateAppToItsReceiver() {
        store("com.example.alpha", "Alpha");
        store("com.example.beta", "Beta");
        // With these two settings, the same third pick that was refused above is saved.
        DeviceUtil.putStringSetting(app, "upgrade_status", "1");
        DeviceUtil.putIntSetting(app, "is_subscribe", 1);
        InstalledApplicationListActivity picker = openPicker();
        pick(installedTab(picker), "Gallery");
        picker.findViewById(R.id.button_appslist_add).performClick();

        assertEquals(3, labels().size());
        // The first broadcast is explicit, aimed at UpdateAppReceiver by its component.
        Intent sent = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("net.pelvoza.enterprisedevicekiosklockdown.UPDATE_APP", sent.getAction());
        assertEquals(UpdateAppReceiver.class.getName(), sent.getComponent().getClassName());
    }

    @Test
    public void systemAppWhoseActivityIsStoredIsNotOfferedAgain() {
        install("com.example.settings", "Settings");
        PackageInfo settings = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo("com.example.settings");
        // Marking the package as a system app, with an application class name, puts it on the
        // system tab.
        settings.applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
        settings.applicationInfo.name = "com.example.settings.SettingsApplication";
        store("com.example.settings", "Settings");

        RecyclerView system = tab(openPicker(), 1);

        for (int i = 0; i < system.getChildCount(); i++) {
            // The stored Settings app must not be among the system tab's rows.
            assertFalse("Settings".equals(((TextView) system.getChildAt(i).findViewById(R.id.app_name)).getText().toString()));
        }
    }

    @Test
    public void searchNarrowsThePicker() {
        InstalledApplicationListActivity picker = openPicker();
        RecyclerView list = installedTab(picker);
        Toolbar toolbar = picker.findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        pick(list, "Alpha");
        // "AL" leaves two rows, Alpha and Gallery, because the match ignores case and finds text
        // inside a label; Beta has no "al".
        search.setQuery("AL", false);
        assertEquals(2, list.getAdapter().getItemCount());
        // The filtered rows must be laid out again before getChildAt shows them.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals("Alpha", ((TextView) list.getChildAt(0).findViewById(R.id.app_name)).getText().toString());
        // The tick given before filtering is kept on the filtered row.
        assertTrue(((CheckBox) list.getChildAt(0).findViewById(R.id.cb_app)).isChecked());
        search.setQuery("", false);
        // An empty query brings back all three apps.
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void editingALabelAndDeletingAnAppChangeTableApps() {
        store("com.example.alpha", "Alpha");
        store("com.example.beta", "Beta");
        DeviceUtil.putIntSetting(app, "is_subscribe", 1);
        AllowedApplicationListActivity allowed = Robolectric.buildActivity(AllowedApplicationListActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView rows = allowed.findViewById(android.R.id.list);

        View row = rows.getAdapter().getView(0, null, rows);
        // The drop-down opens the inline edit area on that row.
        row.findViewById(R.id.layout_drop_down).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.edit_layout).getVisibility());
        ((EditText) row.findViewById(R.id.editTextChangeAppLabel)).setText("Mail");
        // Saving renames Alpha to Mail in the table, and the label order then moves it after Beta.
        row.findViewById(R.id.buttonSaveApp).performClick();
        assertEquals(java.util.Arrays.asList("Beta", "Mail"), labels());

        // After the rename, row 1 is Beta.
        row = rows.getAdapter().getView(1, null, rows);
        row.findViewById(R.id.delete_website).performClick();
        // The delete only takes effect after it is confirmed in the alert dialog.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnDelete).performClick();
        assertEquals(java.util.Arrays.asList("Mail"), labels());
        assertEquals(1, rows.getAdapter().getCount());
        row = rows.getAdapter().getView(0, null, rows);
        assertEquals("Mail", ((TextView) row.findViewById(R.id.app_name)).getText().toString());
        Intent sent = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(UpdateAppAfterAllowedRemoved.class.getName(), sent.getComponent().getClassName());
        // The removal broadcast names the deleted package in the PACKAGE extra.
        assertEquals("com.example.beta", sent.getStringExtra("PACKAGE"));
    }

    @Test
    public void tappingARowOpensThatAppsSettingsWhereASavedLabelReachesListAndHome() {
        store("com.example.alpha", "Alpha");
        AllowedApplicationListActivity allowed = Robolectric.buildActivity(AllowedApplicationListActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView rows = allowed.findViewById(android.R.id.list);
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);

        ShadowActivity.IntentForResult started = shadowOf(allowed).getNextStartedActivityForResult();
        // Tapping a row starts customisation for result with request code 1 and the package in
        // "extrapkgname".
        assertEquals(1, started.requestCode);
        assertEquals("com.example.alpha", started.intent.getStringExtra("extrapkgname"));
        AllowedAppCustomizationActivity perApp = Robolectric.buildActivity(AllowedAppCustomizationActivity.class, started.intent).setup().get();
        ((EditText) perApp.findViewById(R.id.editTextChangeAppLabel)).setText("Mail");
        perApp.findViewById(R.id.buttonSaveApp).performClick();
        assertTrue(perApp.isFinishing());

        // The result is delivered as RESULT_CANCELED, yet the list still shows the new label, so
        // the reload does not depend on RESULT_OK.
        shadowOf(allowed).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("Mail", ((TextView) row.findViewById(R.id.app_name)).getText().toString());
        // The home screen reads the same table, so it shows the renamed label too.
        assertEquals("Mail", Robolectric.buildActivity(HomeActivity.class).setup().get().items.get(0).label);
    }
}
