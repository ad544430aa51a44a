/*
 * Presses the upgrade screen's Buy button and checks that the purchase flow logs its
 * error-purchasing message while upgrade_status stays "0".
 */
package net.pelvoza.enterprisedevicekiosklockdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.settings.DeviceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The in-app upgrade: the old billing client's stand-in answers every purchase unpaid. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeToProActivityTest {

    @Test
    public void buyRunsThePurchaseFlowWhichEndsUnpaid() {
        UpgradeToProActivity activity = Robolectric.buildActivity(UpgradeToProActivity.class).setup().get();
        // This idle lets work posted during setup run before the click, and the idle after the
        // click lets the purchase flow's callbacks run before the logs are read.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.Buybtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(ShadowLog.getLogsForTag("InAppPurchaseGoKiosk").stream()
                .anyMatch(log -> log.msg.startsWith("**** Showing message: Error purchasing")));
        // The default is "0", so this holds whether the status was written as "0" or never
        // written.
        assertEquals("0", DeviceUtil.getSettingString(activity, "upgrade_status", "0"));
    }
}
