/*
 * Tests the look-and-feel preference screen: the tap count that guards the home screen, and the
 * rows that are enabled only after an upgrade. open builds the activity and takes its
 * LookFeelFragment from android.R.id.content. row looks up a preference by the string resource
 * that holds its key. Results are read back through DeviceUtil or the preference objects, and a
 * new fragment is opened after the upgrade flag changes.
 */
package net.pelvoza.enterprisedevicekiosklockdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.preference.Preference;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.settings.DeviceUtil;

@RunWith(RobolectricTestRunner.class)
public class CustomizeLookFeelActivityTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    private CustomizeLookFeelActivity.LookFeelFragment open() {
        CustomizeLookFeelActivity a = Robolectric.buildActivity(CustomizeLookFeelActivity.class).setup().get();
        return (CustomizeLookFeelActivity.LookFeelFragment) a.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /**
     * Preference keys live in string resources, so the resource id is resolved through the context
     * before the lookup.
     */
    private Preference row(CustomizeLookFeelActivity.LookFeelFragment f, int key) {
        return f.findPreference(ctx.getString(key));
    }

    @Test
    public void homeTapCountIsKeptWithin5And50() {
        CustomizeLookFeelActivity.LookFeelFragment f = open();
        // Calling onPreferenceClick directly opens the tap-count dialog, which the test then
        // reaches through ShadowDialog.
        f.onPreferenceClick(row(f, R.string.pref_key_customize_number_of_taps));
        Dialog d = ShadowDialog.getLatestDialog();
        EditText taps = d.findViewById(R.id.EditText_Password);

        // Both 51 and 4 fall outside 5..50. Because 5 is also passed as the read fallback, the
        // value of 5 read below cannot tell a refusal from a setting that was never written; the
        // toast is what shows the refusal.
        taps.setText("51");
        d.findViewById(R.id.ok_btn).performClick();
        taps.setText("4");
        d.findViewById(R.id.ok_btn).performClick();
        assertEquals(5, DeviceUtil.getIntSetting(ctx, "blocked_status", 5));
        assertEquals(ctx.getString(R.string.toast_wrongtapcounts), ShadowToast.getTextOfLatestToast());

        // 50, the upper bound, is accepted: it is stored and the dialog closes.
        taps.setText("50");
        d.findViewById(R.id.ok_btn).performClick();
        assertEquals(50, DeviceUtil.getIntSetting(ctx, "blocked_status", 5));
        assertFalse(d.isShowing());
    }

    @Test
    public void freeUserProRowsAreDisabledAndActivationEnablesThem() {
        // The six rows that a free install must disable.
        int[] pro = {R.string.pref_key_wall_set, R.string.pref_key_lock_screen, R.string.pref_key_customize_home_text,
                R.string.pref_key_advance_setting, R.string.pref_key_customize_home_screen_timeout, R.string.pref_key_enable_full_screen};
        CustomizeLookFeelActivity.LookFeelFragment free = open();
        for (int key : pro) {
            assertFalse(row(free, key).isEnabled());
        }
        // Disabled rows also switch to the _disable layouts, one for plain rows and one for switch
        // rows.
        assertEquals(R.layout.preference_raw_disable, row(free, R.string.pref_key_wall_set).getLayoutResource());
        assertEquals(R.layout.switch_pref_row_disable, row(free, R.string.pref_key_enable_full_screen).getLayoutResource());

        // A fresh fragment is opened after the flag is set, because the existing one was built
        // while the device was still free.
        DeviceUtil.putStringSetting(ctx, "upgrade_status", "1");
        CustomizeLookFeelActivity.LookFeelFragment paid = open();
        for (int key : pro) {
            assertTrue(row(paid, key).isEnabled());
        }
    }
}
