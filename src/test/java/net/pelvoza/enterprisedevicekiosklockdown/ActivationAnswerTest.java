/*
 * Checks how ActivateAppActivity handles the licence answer without any network.
 * ShadowRequestQueue keeps each request in its static requests list instead of sending it, and
 * answerLast feeds a JSON body to the newest one. open empties that list before each test so
 * earlier requests are not counted. One test shows an empty code stopped locally; the other
 * answers with status 1 and checks the stored settings and the started service.
 */
package net.pelvoza.enterprisedevicekiosklockdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import app.settings.DeviceUtil;

import net.pelvoza.enterprisedevicekiosklockdown.service.ExpService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Behind the licence check: requests are kept (ShadowRequestQueue) and answered by the test. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRequestQueue.class, instrumentedPackages = "com.android.volley")
public class ActivationAnswerTest {

    private ActivateAppActivity activity;

    @Before
    public void open() {
        ShadowRequestQueue.requests.clear();
        activity = Robolectric.buildActivity(ActivateAppActivity.class).setup().get();
    }

    @Test
    public void emptyCodeIsRefusedBeforeAnyRequest() {
        activity.findViewById(R.id.btnOk).performClick();

        assertEquals("You can not leave this empty", ShadowToast.getTextOfLatestToast());
        // An empty queue shows the empty-code check runs before any request is built.
        assertTrue(ShadowRequestQueue.requests.isEmpty());
    }

    @Test
    public void acceptedCodeStoresTheLicenceAndStartsTheExpiryCheck() throws Exception {
        ((EditText) activity.findViewById(R.id.editActivateCode)).setText("123456");
        activity.findViewById(R.id.btnOk).performClick();
        // Thirty days in milliseconds is 2,592,000,000, above int's maximum of 2,147,483,647,
        // hence the long literal.
        long expiry = System.currentTimeMillis() + 30L * 24 * 60 * 60 * 1000;
        // status 1 marks acceptance; exp_date is sent as a quoted string of milliseconds.
        ShadowRequestQueue.answerLast("{\"status\":1,\"msg\":\"Activated\",\"email\":\"owner@example.com\",\"exp_date\":\""
                + expiry + "\",\"is_trial\":0,\"is_subscribe\":0,\"realtime_db_node\":\"node-1\"}");

        assertEquals(1, DeviceUtil.getIntSetting(activity, "activation_status", 0));
        assertEquals("123456", DeviceUtil.getSettingString(activity, "activation_code", ""));
        // The expiry is kept exactly as the string received.
        assertEquals(String.valueOf(expiry), DeviceUtil.getSettingString(activity, "activation_expire_date", ""));
        // upgrade_status becomes "1" even though the answer has is_trial and is_subscribe both 0.
        assertEquals("1", DeviceUtil.getSettingString(activity, "upgrade_status", "0"));
        assertEquals("owner@example.com", DeviceUtil.getDeviceDetails(activity).getEmailId());
        // The service start is recorded on the application's shadow, and the next started one must
        // be ExpService.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ExpService.class.getName(), started.getComponent().getClassName());
    }
}
