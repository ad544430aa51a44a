/*
 * Starts MyFirebaseMessagingService with message data as intent extras and checks what each
 * command title leaves behind. The effects checked are app_setting preferences, KioskDatabase
 * rows, HomeActivity's component state, started activities, and Volley requests captured by
 * ShadowRequestQueue. push turns key/value pairs into extras, runs create and one startCommand,
 * then idles the main looper so posted work finishes before the asserts. A real KioskDatabase is
 * opened before and closed after each test.
 */
package net.pelvoza.enterprisedevicekiosklockdown.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import app.database.KioskDatabase;
import app.settings.DeviceUtil;

import com.google.firebase.messaging.FirebaseMessagingService;

import net.pelvoza.enterprisedevicekiosklockdown.ActivityAdminMessage;
import net.pelvoza.enterprisedevicekiosklockdown.AdminMessageDialog;
import net.pelvoza.enterprisedevicekiosklockdown.HomeActivity;
import net.pelvoza.enterprisedevicekiosklockdown.R;
import net.pelvoza.enterprisedevicekiosklockdown.ShadowRequestQueue;
import net.pelvoza.enterprisedevicekiosklockdown.pojo.WebsiteNames;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/** Push messages are delivered as the messaging stand-in does: the service started with the data as extras. */
@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
    Application app;
    KioskDatabase database;
    /**
     * The app_setting preferences the service writes its settings and flags into.
     */
    SharedPreferences settings;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        database = new KioskDatabase(app);
        database.open();
        settings = app.getSharedPreferences("app_setting", Context.MODE_PRIVATE);
    }

    @After
    public void tearDown() {
        database.close();
    }

    /**
     * Arguments are read in pairs, key then value; an odd count throws on the last key.
     * push("title", "delete_data", "delete_weburl", "x") adds two extras.
     */
    void push(String... keyValues) {
        Intent intent = new Intent(app, MyFirebaseMessagingService.class);
        for (int i = 0; i < keyValues.length; i += 2) {
            intent.putExtra(keyValues[i], keyValues[i + 1]);
        }
        // Flags 0 and start id 1: a single plain start of the service.
        Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void browserSettingUpdateStoresTheSixteenSettingsAndRestartsHome() {
        // browser_data uses unquoted keys and single quotes, and each key lands in one preference,
        // e.g. idletime:1 gives idle_page_time_out true and timout:30 gives timeout 30.
        push("title", "browser_setting_update", "browser_data", "{idletime:1,timout:30,screenmode:1,toolbarhide:0,"
                + "swipetoolbar:1,orientation:'Landscape',screensaver:1,screensavertimeout:60,homeicon:1,restartapp:0,"
                + "clearcookies:1,clearform:0,reloadon:1,delayload:5,enableblacklist:1,blacklisturl:'bad.example'}");

        assertTrue(settings.getBoolean("idle_page_time_out", false));
        assertEquals(30, settings.getInt("timeout", 0));
        assertTrue(settings.getBoolean("full_screen_mode", false));
        // Each default below is the opposite of the expected value, so a setting that was never
        // written fails the assert.
        assertFalse(settings.getBoolean("hide_toolbar", true));
        assertTrue(settings.getBoolean("show_toolbar_on_swipe_down", false));
        assertEquals("Landscape", settings.getString("orientation", ""));
        assertTrue(settings.getBoolean("screensaver", false));
        assertEquals(60, settings.getInt("screensaver_timeout", 0));
        assertTrue(settings.getBoolean("homeicon", false));
        assertFalse(settings.getBoolean("show_restart_app", true));
        assertTrue(settings.getBoolean("clear_cookies", false));
        assertFalse(settings.getBoolean("clear_forms", true));
        assertTrue(settings.getBoolean("reload_on_network_connect", false));
        assertEquals(5, settings.getInt("delayed_load_on_startup", 0));
        assertTrue(settings.getBoolean("enable_blacklist", false));
        assertEquals("bad.example", settings.getString("black_list_urls", ""));
        // After the settings are stored, HomeActivity is started again.
        assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deleteDataRemovesTheWebsiteAndItsLinkSetting() {
        WebsiteNames site = new WebsiteNames();
        site.setWebsiteName("https://shop.example");
        site.setWebsiteDisplay("Shop");
        int id = (int) database.insertWebsiteName(site);
        // Gives the site a link setting row keyed by its id, so the command must remove both rows.
        database.insertWebsiteLinkSetting(id, 1, 1, 0);

        push("title", "delete_data", "delete_weburl", "https://shop.example");

        assertEquals(0, database.getWebsiteByLink("https://shop.example").getCount());
        assertEquals(0, database.getWebsiteLinkSetting(id).getCount());
        // The reflect_view flag is set to true along with the deletion.
        assertTrue(settings.getBoolean(app.getString(R.string.reflect_view), false));
        assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void adminMessagePopsUpOverTheKioskAndLeadsToTheList() {
        push("title", "admin_message", "job_id", "7", "admin_name", "Ops", "message_from_admin", "Café closes at 5");

        Intent started = shadowOf(app).getNextStartedActivity();
        // FLAG_ACTIVITY_NEW_TASK is needed because the popup is started from a service rather than
        // an activity.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        AdminMessageDialog popup = Robolectric.buildActivity(AdminMessageDialog.class, started).setup().get();
        assertEquals("Café closes at 5", ((TextView) popup.findViewById(R.id.tvAdminMessage)).getText().toString());

        popup.findViewById(R.id.btnViewMessages).performClick();
        ActivityAdminMessage list = Robolectric.buildActivity(ActivityAdminMessage.class,
                shadowOf(popup).getNextStartedActivity()).setup().get();
        // The message was also saved to the database, so the list shows one entry.
        assertEquals(1, ((ListView) list.findViewById(R.id.listAdminMessage)).getAdapter().getCount());
        list.onBackPressed();
        // Backing out of the list finishes the popup under it too.
        assertTrue(list.isFinishing() && popup.isFinishing());
    }

    @Test
    public void unlockDisablesHomeAndLockEnablesItAgain() {
        PackageManager pm = app.getPackageManager();
        ComponentName home = new ComponentName(app, HomeActivity.class);

        // Unlock and Lock arrive under gcm.notification.title, not under title.
        push("gcm.notification.title", "Unlock");
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(home));
        // Unlocking disables the HomeActivity component and sets the exit preference.
        assertTrue(settings.getBoolean(app.getString(R.string.pref_keyvalue_exit), false));

        push("gcm.notification.title", "Lock");
        // Locking re-enables HomeActivity and starts it.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(home));
        assertEquals(home, shadowOf(app).getNextStartedActivity().getComponent());
    }

    @Test
    public void refreshedTokenIsKeptWhereTheReceiversReadIt() {
        // A new-token intent with the token extra is handled by onNewToken, which stores the token
        // where DeviceUtil.getDeviceToken reads it.
        Intent intent = new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", "tok-2");
        Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
        assertEquals("tok-2", DeviceUtil.getDeviceToken(app));
    }

    @Test
    @Config(shadows = ShadowRequestQueue.class, instrumentedPackages = "com.android.volley")
    public void revokeLicenseDeactivatesOnlyOnTheServersSuccessAnswer() throws Exception {
        // The captured request list is static and shared by tests, so it is emptied first.
        ShadowRequestQueue.requests.clear();
        DeviceUtil.putStringSetting(app, "activation_code", "CODE9");
        // A non-default password, so the reset to 0000 on success is visible.
        database.updateLoginPassword("1357");

        push("title", "revoke_license");
        assertEquals("CODE9", ShadowRequestQueue.params(ShadowRequestQueue.requests.get(0)).get("activated_code"));

        // answerLast hands this body to the last captured request; status 0 keeps the activation
        // code and toasts the msg text.
        ShadowRequestQueue.answerLast("{\"status\":0,\"msg\":\"Refused\"}");
        assertEquals("CODE9", DeviceUtil.getSettingString(app, "activation_code", ""));
        assertEquals("Refused", ShadowToast.getTextOfLatestToast());

        // The same request is answered again with status 1, which clears the code, resets the
        // password to 0000 and restarts HomeActivity.
        ShadowRequestQueue.answerLast("{\"status\":1,\"msg\":\"Deactivated\"}");
        assertEquals("", DeviceUtil.getSettingString(app, "activation_code", ""));
        assertEquals("0000", database.getLoginPassword());
        assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deviceCommandRunsWhileTheKioskIsLocked() {
        push("title", "get_location");

        // The file_create flag shows the get_location command ran with no earlier setup.
        assertTrue(settings.getBoolean("file_create", false));
    }

    @Test
    public void unknownTitleChangesNothing() {
        // Copies the preferences so the later comparison is against values from before the push.
        Map<String, ?> before = new HashMap<>(settings.getAll());

        // An unknown title and an unknown notification title together must touch no preferences,
        // activities, admin messages or component state.
        push("title", "format_disk", "gcm.notification.title", "Reboot");

        assertEquals(before, settings.getAll());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(0, database.getAdminMessages().getCount());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT,
                app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, HomeActivity.class)));
    }
}
