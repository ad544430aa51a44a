package net.pelvoza.enterprisedevicekiosklockdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.GridView;

import app.database.KioskDatabase;
import app.settings.DeviceUtil;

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

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    Application app;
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
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("Beta", home.items.get(1).label);
        assertEquals(MonitorLockService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        grid.performItemClick(null, 1, 1);
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(new ComponentName("com.example.beta", "com.example.beta.Main"), started.getComponent());
        assertEquals(Intent.ACTION_MAIN, started.getAction());

        grid.performItemClick(null, 2, 2);
        started = shadowOf(home).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("https://www.example.com", started.getStringExtra("www.intricare.net"));
        assertEquals(1, started.getIntExtra("subdomain", 0));
    }

    @Test
    public void adminPasswordWrongIsRefusedRightOpensUserSettings() {
        DeviceUtil.putIntSetting(app, "blocked_status", 3);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        for (int i = 0; i < 3; i++) {
            home.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText password = dialog.findViewById(R.id.EditText_Password);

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
        DeviceUtil.putBooleanSetting(app, "single_app_mode", true);
        addApp("Alpha", "com.example.alpha", 0);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(SingleModeProgressBar.class.getName(), started.getComponent().getClassName());
        assertEquals("SingleApp", started.getStringExtra("key"));

        SingleModeProgressBar progress = Robolectric.buildActivity(SingleModeProgressBar.class, started).setup().get();
        progress.onValuesChanged(100, 100);
        assertEquals(new ComponentName("com.example.alpha", "com.example.alpha.Main"),
                shadowOf(progress).getNextStartedActivity().getComponent());
    }
}
