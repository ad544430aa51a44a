/*
 * Covers the kiosk home screen and the MonitorLockService that guards it. Each test shares a
 * KioskDatabase, opened in setUp and closed in tearDown, and writes its rows and DeviceUtil
 * settings before building HomeActivity. Tests then check the grid contents, the launch intents,
 * the tap-opened admin dialog and single-app mode. Two tests drive the monitor directly. One fakes
 * a foreground app through UsageStatsManager and waits for the home to be brought back. The other
 * checks that the allowed-app list drops a package that is not installed.
 */
package net.pelvoza.enterprisedevicekiosklockdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import app.database.KioskDatabase;
import app.settings.DeviceUtil;

import java.util.List;

import net.pelvoza.allowedwebsites.WebViewActivity;
import net.pelvoza.enterprisedevicekiosklockdown.pojo.KioskAppDetail;
import net.pelvoza.enterprisedevicekiosklockdown.pojo.WebsiteNames;
import net.pelvoza.enterprisedevicekiosklockdown.service.MonitorLockService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    Application app;
    /**
     * The test's own handle on the database the home screen reads; rows are written through it
     * before any activity is built.
     */
    KioskDatabase database;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        database = new KioskDatabase(app);
        database.open();
    }

    @After
    public void tearDown() {
        database.close();
    }

    /**
     * Each app is stored with the component pkg + ".Main", which is the class the home launches; a
     * hidden value of 1 keeps the icon off the grid.
     */
    void addApp(String label, String pkg, int hidden) {
        KioskAppDetail detail = new KioskAppDetail();
        detail.setAppLable(label);
        detail.setPackageName(pkg);
        detail.setComponentName(pkg + ".Main");
        detail.setHideIconinHomescreen(hidden);
        database.insertApp(detail);
    }

    @Test
    public void homeShowsAllowedAppsAndWebsiteAndLaunchesThemOnTap() {
        addApp("Alpha", "com.example.alpha", 0);
        addApp("Beta", "com.example.beta", 0);
        addApp("Hidden", "com.example.hidden", 1);
        WebsiteNames site = new WebsiteNames();
        site.setWebsiteName("https://www.example.com");
        site.setWebsiteDisplay("Example");
        site.setSubdomain(1);
        database.insertWebsiteName(site);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        GridView grid = home.findViewById(R.id.gridHome);
        // Three tiles appear: Alpha, Beta and the website; the hidden app is left out.
        assertEquals(3, grid.getAdapter().getCount());
        // Beta sits at index 1, which is why the tap on position 1 below must launch it.
        assertEquals("Beta", home.items.get(1).label);
        // Building the home also starts MonitorLockService.
        assertEquals(MonitorLockService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Tapping an app tile starts an ACTION_MAIN intent aimed at the stored package and
        // component.
        grid.performItemClick(null, 1, 1);
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(new ComponentName("com.example.beta", "com.example.beta.Main"), started.getComponent());
        assertEquals(Intent.ACTION_MAIN, started.getAction());

        // Tile 2 is the website, which opens in WebViewActivity with the stored URL and subdomain
        // flag passed as extras.
        grid.performItemClick(null, 2, 2);
        started = shadowOf(home).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("https://www.example.com", started.getStringExtra("www.intricare.net"));
        assertEquals(1, started.getIntExtra("subdomain", 0));
    }

    @Test
    public void monitorBringsTheHomeBackWhenADisallowedAppIsInFront() throws Exception {
        DeviceUtil.putIntSetting(app, "user_mode", 0);
        MonitorLockService monitor = Robolectric.buildService(MonitorLockService.class).create().get();
        // Binding to the monitor returns this instance's binder, so the home talks to the same
        // service object the test drives.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MonitorLockService.class), monitor.onBind(null));
        Robolectric.buildActivity(HomeActivity.class).setup();
        // Idling the main looper lets the binding and startup finish; the activities already
        // started are then cleared, so only the monitor's restart is seen.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(app).clearNextStartedActivities();
        long now = System.currentTimeMillis();
        // A usage record for a package not in the allowed list, last used now, makes that package
        // look like the app in front.
        shadowOf(app.getSystemService(UsageStatsManager.class)).addUsageStats(UsageStatsManager.INTERVAL_DAILY,
                UsageStatsBuilder.newBuilder().setPackageName("com.example.game").setFirstTimeStamp(now - 1000)
                        .setLastTimeStamp(now + 60000).setLastTimeUsed(now).build());

        monitor.onStartCommand(null, 0, 1);
        Intent started = null;
        for (int i = 0; i < 100 && started == null; i++) {  // the monitor polls on its own timer
            // Up to 100 waits of 50 ms, about five seconds. If nothing starts, started stays null
            // and the assertion fails when getComponent is called on it.
            Thread.sleep(50);
            started = shadowOf(app).getNextStartedActivity();
        }
        // The monitor is destroyed before the assertion, so its timer is stopped even if the check
        // then fails.
        monitor.onDestroy();
        assertEquals(HomeActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void monitorKeepsTheOtherAllowedAppsWhenOneIsUninstalled() throws Exception {
        // com.example.gone is not installed in Robolectric's package manager, while the test app's
        // own package is.
        addApp("Gone", "com.example.gone", 0);
        addApp("Own", app.getPackageName(), 0);
        // The service is created first; the static fetchKioskApplications call comes only after
        // that.
        Robolectric.buildService(MonitorLockService.class).create();

        // Of the two stored packages, only the installed one comes back.
        List<ApplicationInfo> allowed = MonitorLockService.fetchKioskApplications(null);
        assertEquals(1, allowed.size());
        assertEquals(app.getPackageName(), allowed.get(0).packageName);
    }

    @Test
    public void iconAndTextSizesAreThePreviewsPercentages() {
        // 200 is stored for both sizes and is used as a percentage of base sizes: 200% gives a 110
        // dp icon and 28 sp text, so the bases are 55 dp and 14 sp.
        DeviceUtil.putStringSetting(app, "icon_size_dp", "200");
        DeviceUtil.putStringSetting(app, "text_size_sp", "200");
        addApp("Alpha", "com.example.alpha", 0);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        GridView grid = home.findViewById(R.id.gridHome);
        View tile = grid.getAdapter().getView(0, null, grid);
        float density = home.getResources().getDisplayMetrics().density;
        // Layout params are in pixels, so the expected width is 110 dp times the density,
        // truncated to an int.
        int iconPx = (int) (110 * density);
        assertEquals(iconPx, tile.findViewById(R.id.ivItemIcon).getLayoutParams().width);
        assertEquals(28 * density, ((TextView) tile.findViewById(R.id.tvItemLabel)).getTextSize(), 0.5);
        // The requested column width must exceed the icon width.
        assertTrue(grid.getRequestedColumnWidth() > iconPx);
    }

    @Test
    public void adminPasswordWrongIsRefusedRightOpensUserSettings() {
        // blocked_status is the tap count that opens the admin dialog, set here to 3.
        DeviceUtil.putIntSetting(app, "blocked_status", 3);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        for (int i = 0; i < 3; i++) {
            // Three ACTION_UP touches at the same point reach that count and open the password
            // dialog.
            home.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText password = dialog.findViewById(R.id.EditText_Password);

        // A wrong password shows a toast and starts nothing; the default "0000" then opens
        // UserSettingsActivity.
        password.setText("1234");
        dialog.findViewById(R.id.btnGoToAdminSettings).performClick();
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());

        password.setText("0000");
        dialog.findViewById(R.id.btnGoToAdminSettings).performClick();
        assertEquals(UserSettingsActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void singleAppModeOpensProgressBarWhichLaunchesTheOneApp() {
        // With single-app mode on and exactly one allowed app, the home hands over to
        // SingleModeProgressBar with the key "SingleApp".
        DeviceUtil.putBooleanSetting(app, "single_app_mode", true);
        addApp("Alpha", "com.example.alpha", 0);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(SingleModeProgressBar.class.getName(), started.getComponent().getClassName());
        assertEquals("SingleApp", started.getStringExtra("key"));

        SingleModeProgressBar progress = Robolectric.buildActivity(SingleModeProgressBar.class, started).setup().get();
        // Reporting progress of 100 out of 100 makes the progress screen launch the one app's
        // component.
        progress.onValuesChanged(100, 100);
        assertEquals(new ComponentName("com.example.alpha", "com.example.alpha.Main"),
                shadowOf(progress).getNextStartedActivity().getComponent());
    }
}
