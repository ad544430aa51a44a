/*
 * Robolectric tests of the browser settings screen. They call its preference listeners directly
 * instead of tapping, and then read the stored settings. They cover the idle timeout and its
 * number dialog, the blacklist switch and its URL dialog, and single-URL mode, which is refused
 * while no website is stored. They also check that opening the screen with single-URL mode on, no
 * website and the enterprise store present turns the mode off.
 */
package net.pelvoza.enterprisedevicekiosklockdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.EditText;

import app.database.KioskDatabase;
import app.settings.DeviceUtil;
import app.settings.PrefsStore;

import net.pelvoza.enterprisedevicekiosklockdown.pojo.WebsiteNames;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The browser settings the kiosk browser reads: idle timeout and blacklist. */
@RunWith(RobolectricTestRunner.class)
public class BrowserSettingActivityTest {

    @Test
    public void idleTimeoutAndBlacklistAreStoredFromTheirDialogs() {
        BrowserSettingActivity activity = Robolectric.buildActivity(BrowserSettingActivity.class).setup().get();
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);

        Preference idle = fragment.findPreference(activity.getString(R.string.pref_key_idle_page_timeout));
        // The listener is called directly, and its boolean result is ignored, so only its side
        // effects on storage count.
        idle.getOnPreferenceChangeListener().onPreferenceChange(idle, true);
        Preference timeout = fragment.findPreference(activity.getString(R.string.pref_key_customize_timeout));
        timeout.getOnPreferenceClickListener().onPreferenceClick(timeout);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // More digits than an int holds are refused like a blank entry.
        ((EditText) dialog.findViewById(R.id.EditText_Password)).setText("99999999999");
        dialog.findViewById(R.id.ok_btn).performClick();
        assertEquals(0, DeviceUtil.getIntSetting(activity, "timeout", 0));
        ((EditText) dialog.findViewById(R.id.EditText_Password)).setText("2");
        dialog.findViewById(R.id.ok_btn).performClick();
        assertTrue(DeviceUtil.getBooleanSetting(activity, "idle_page_time_out", false));
        // "2" is accepted and stored as 2, together with the idle flag that was switched on first.
        assertEquals(2, DeviceUtil.getIntSetting(activity, "timeout", 0));

        Preference enable = fragment.findPreference(activity.getString(R.string.pref_key_enable_blacklist));
        enable.getOnPreferenceChangeListener().onPreferenceChange(enable, true);
        Preference urls = fragment.findPreference(activity.getString(R.string.pref_key_blacklist_urls1));
        urls.getOnPreferenceClickListener().onPreferenceClick(urls);
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.EditText_Password)).setText("blocked.test,ads.test");
        // This dialog confirms with tvOk, while the timeout dialog uses ok_btn.
        dialog.findViewById(R.id.tvOk).performClick();
        assertTrue(DeviceUtil.getBooleanSetting(activity, "enable_blacklist", false));
        // The URLs are stored exactly as typed, still joined by commas.
        assertEquals("blocked.test,ads.test", DeviceUtil.getSettingString(activity, "black_list_urls", ""));

        idle.getOnPreferenceChangeListener().onPreferenceChange(idle, false);
        assertFalse(DeviceUtil.getBooleanSetting(activity, "idle_page_time_out", true));
        // The default here is -1, so 0 proves that switching the idle timeout off also stored a
        // timeout of 0.
        assertEquals(0, DeviceUtil.getIntSetting(activity, "timeout", -1));
    }

    @Test
    public void singleUrlModeNeedsExactlyOneWebsite() {
        BrowserSettingActivity activity = Robolectric.buildActivity(BrowserSettingActivity.class).setup().get();
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
        Preference single = fragment.findPreference(activity.getString(R.string.pref_key_single_url_mode));
        single.getOnPreferenceChangeListener().onPreferenceChange(single, true);
        // With no website in the database, the change is refused and the mode stays off.
        assertFalse(DeviceUtil.getBooleanSetting(activity, "single_url_mode", false));

        KioskDatabase db = new KioskDatabase(activity);
        db.open();
        WebsiteNames site = new WebsiteNames();
        site.setWebsiteName("http://localhost:8765/");
        site.setWebsiteDisplay("Local");
        site.setIconImagePath("");
        // With one website stored, the same change below is accepted.
        db.insertWebsiteName(site);
        single.getOnPreferenceChangeListener().onPreferenceChange(single, true);
        assertTrue(DeviceUtil.getBooleanSetting(activity, "single_url_mode", false));
    }

    @Test
    public void singleUrlModeLeftOnWithoutAWebsiteIsTurnedOffWithTheStorePresent() {
        DeviceUtil.putBooleanSetting(RuntimeEnvironment.getApplication(), "single_url_mode", true);
        // Both values are set before the screen opens, since it is the opening of the screen that
        // is checked.
        PrefsStore.getInstance(RuntimeEnvironment.getApplication()).setEnterpriseStoreExists(true);
        BrowserSettingActivity activity = Robolectric.buildActivity(BrowserSettingActivity.class).setup().get();
        // Opening the screen turned the mode off because no website was stored.
        assertFalse(DeviceUtil.getBooleanSetting(activity, "single_url_mode", true));
    }
}
