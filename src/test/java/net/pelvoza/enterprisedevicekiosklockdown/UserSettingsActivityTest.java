/*
 * Exercises the settings hub's reset, exit, back key, link rows, licence deactivation and search.
 * Each is checked through shared preferences, the database, started intents and dialogs. open
 * writes the licence state into app_setting before the hub is built and then drains the intents
 * the hub started, so later started() calls return only what the test's own clicks caused. click
 * calls a preference's listener directly, then idles the main looper.
 */
package net.pelvoza.enterprisedevicekiosklockdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.database.KioskDatabase;
import app.schedule.ScheduleManager;
import net.pelvoza.enterprisedevicekiosklockdown.service.MonitorLockService;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UserSettingsActivityTest {
    Application app;
    SharedPreferences settings;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Mode 0 is the private mode; open() writes to this same file, and the tests read their
        // results back from it.
        settings = app.getSharedPreferences("app_setting", 0);
    }

    /** Opens the hub as a free (pro = false) or licensed website customer (pro = true). */
    UserSettingsActivity open(boolean pro) {
        // commit writes synchronously, so the activity built next already reads these values; a
        // free customer gets an empty code and token.
        settings.edit().putString("upgrade_status", pro ? "1" : "0")
                .putString("activation_code", pro ? "CODE1" : "").putString("device_token", pro ? "TOKEN1" : "").commit();
        UserSettingsActivity activity = Robolectric.buildActivity(UserSettingsActivity.class).setup().get();
        started();
        return activity;
    }

    void click(UserSettingsActivity activity, int keyId) {
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
        Preference preference = fragment.findPreference(activity.getString(keyId));
        // Calls the listener instead of tapping the list, so a preference without a click listener
        // throws here instead of being skipped.
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
        shadowOf(Looper.getMainLooper()).idle();
    }

    List<Intent> started() {
        List<Intent> intents = new ArrayList<Intent>();
        // Drains the application's started-activity queue in order, leaving it empty for the next
        // call.
        for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity())
            intents.add(i);
        return intents;
    }

    static boolean opens(List<Intent> intents, Class<?> screen) {
        for (Intent i : intents)
            if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName()))
                return true;
        return false;
    }

    @Test
    public void resetWritesDefaultsAndPassword0000() {
        UserSettingsActivity activity = open(true);
        ScheduleManager.getInstance().init(activity);
        // A separate connection to the same database, used to set a non-default password before
        // the reset and read the result after it.
        KioskDatabase db = new KioskDatabase(app);
        db.open();
        db.updateLoginPassword("4321");
        // These values differ from the defaults, so the assertions below pass only if reset writes
        // the defaults back; the getBoolean default of true means a missing key also fails.
        settings.edit().putString("color_code", "#000000").putBoolean("single_app_mode", true).commit();

        click(activity, R.string.pref_key_reset_settings);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvOk).performClick();

        assertEquals("0000", db.getLoginPassword());
        assertEquals("#990D00", settings.getString("color_code", ""));
        assertFalse(settings.getBoolean("single_app_mode", true));
        assertTrue(opens(started(), HomeActivity.class));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void exitStopsServicesDisablesHomeAndOpensSystemHome() {
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, MonitorLockService.class);
        // Reports MonitorLockService as running so that the exit path finds a service to stop.
        shadowOf((ActivityManager) app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));
        UserSettingsActivity activity = open(false);
        click(activity, R.string.pref_key_exit);

        SecurityManager previous = System.getSecurityManager();
        // Permits every permission check but turns System.exit into a SecurityException, so the
        // process survives the exit button and the test can inspect what happened before it; the
        // previous manager is restored in finally.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
            // Reached only if no exit was attempted.
            fail("Exit ends the process");
        } catch (SecurityException expected) {
        } finally {
            System.setSecurityManager(previous);
        }

        assertEquals(MonitorLockService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, HomeActivity.class)));
        // The first intent started after exit must be the plain MAIN/HOME request for the system
        // home.
        Intent home = started().get(0);
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertTrue(settings.getBoolean(app.getString(R.string.pref_keyvalue_exit), false));
    }

    @Test
    public void backLeavesUserModeForHome() {
        UserSettingsActivity activity = open(false);
        // Opening the hub sets user_mode to 1; each getInt default is the opposite of the expected
        // value, so a missing key fails.
        assertEquals(1, settings.getInt("user_mode", 0));
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(0, settings.getInt("user_mode", 1));
        assertTrue(opens(started(), HomeActivity.class));
    }

    @Test
    public void linksOpenTheirScreens() {
        UserSettingsActivity activity = open(true);
        click(activity, R.string.pref_key_comp_name);
        assertTrue(opens(started(), AppInfoActivity.class));

        click(activity, R.string.pref_key_other_gobrowser);
        // The other-app row opens a store details URI for the listed package.
        assertEquals("market://details?id=net.intricare.gobrowserkiosklockdown", started().get(0).getDataString());

        click(activity, R.string.pref_key_support_email);
        Intent mail = started().get(0);
        // The mail intent is wrapped in a chooser, and the subject sits on the inner intent held
        // in EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
        assertEquals("Support for GoKiosk App", ((Intent) mail.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void deactivateShowsTheLicenceServersRefusal() {
        StubServer.start();
        UserSettingsActivity activity = open(true);
        click(activity, R.string.pref_key_deactivate_license);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvOk).performClick();

        String shown = null;
        // Polls up to 200 times at 50 ms each, about ten seconds, idling the main looper every
        // round so that a response handled there can show its toast or error dialog; an interrupt
        // ends the wait early.
        for (int i = 0; i < 200 && shown == null; i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                break;
            }
            shadowOf(Looper.getMainLooper()).idle();
            if (ShadowToast.getTextOfLatestToast() != null)
                shown = ShadowToast.getTextOfLatestToast();
            else if (UserSettingsActivity.errorDialog != null && UserSettingsActivity.errorDialog.isShowing())
                shown = ((TextView) UserSettingsActivity.errorDialog.findViewById(R.id.txtViewId)).getText().toString();
        }
        assertNotNull("the server's answer is shown", shown);
        assertTrue(shown, shown.contains("refused"));
        // A refused deactivation leaves the licence state as open(true) wrote it.
        assertEquals("1", settings.getString("upgrade_status", ""));
        assertEquals("CODE1", settings.getString("activation_code", ""));
    }

    @Test
    public void searchListsEnabledRowsByTitleAndOpensTheChosen() {
        open(true);
        SearchViewActivity search = Robolectric.buildActivity(SearchViewActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.search_text)).setText("password");
        ListView list = search.findViewById(R.id.search_list);
        // Typing "password" above filters the searchable rows by title down to a single row.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(app.getString(R.string.pref_password_title), list.getAdapter().getItem(0));

        list.performItemClick(null, 0, 0);
        // Choosing a row finishes the search screen and starts that row's screen.
        assertTrue(search.isFinishing());
        assertTrue(opens(started(), Change_Password.class));
    }
}
