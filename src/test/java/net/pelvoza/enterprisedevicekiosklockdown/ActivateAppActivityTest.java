/*
 * Sends an activation code over the network and checks that the server's refusal is shown and
 * activation stays off. One test types a code and presses OK; the other stores a code, fires the
 * trial_expire broadcast at HomeActivity so its expiry dialog appears, and follows that dialog's
 * check-status button into ActivateAppActivity. Both tests start StubServer before building any
 * activity and end in assertRefusalShown, which polls for the answer dialog.
 */
package net.pelvoza.enterprisedevicekiosklockdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import app.settings.DeviceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

/**
 * The activation code goes over the network to the licence server's stand-in (stubs/stubserver,
 * reached through the hosts file and trust store the test JVM is given), which refuses it.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivateAppActivityTest {

    @Test
    public void codeIsSentToTheLicenceServerAndItsRefusalShown() throws Exception {
        StubServer.start();
        ActivateAppActivity activity = Robolectric.buildActivity(ActivateAppActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.editActivateCode)).setText("123456");
        activity.findViewById(R.id.btnOk).performClick();
        assertRefusalShown(activity);
    }

    @Test
    public void expiredDialogsCheckStatusOpensActivationWhichShowsTheRefusal() throws Exception {
        StubServer.start();
        DeviceUtil.putStringSetting(RuntimeEnvironment.getApplication(), "activation_code", "123456");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.sendBroadcast(new Intent("trial_expire"));
        // Idling the main looper delivers the broadcast, so expiredDialog exists before its button
        // is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        home.expiredDialog.findViewById(R.id.btnCheckStatus).performClick();

        Intent started = shadowOf(home).getNextStartedActivity();
        // The stored code arrives as the last path segment of the intent's data URI, so the
        // activity is built from this intent with no typing.
        assertEquals("123456", started.getData().getLastPathSegment());
        assertRefusalShown(Robolectric.buildActivity(ActivateAppActivity.class, started).setup().get());
    }

    static void assertRefusalShown(ActivateAppActivity activity) throws Exception {
        AlertDialog answer = null;
        // Up to 250 rounds of 20 ms, about 5 s, for the response; each round idles the main looper
        // so the response can be delivered on the main thread.
        for (int i = 0; i < 250 && answer == null; i++) {  // Volley sends on its own threads
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
            // The progress dialog shown while waiting is also an AlertDialog, so only a showing
            // dialog of another kind counts as the answer.
            if (latest != null && !(latest instanceof ProgressDialog) && latest.isShowing()) {
                answer = latest;
            }
        }
        assertNotNull(answer);
        // The server's own refusal message, not the "could not connect" of a failed request.
        assertEquals("The licence server refused this request.", shadowOf(answer).getMessage().toString());
        // A refused code leaves activation_status at its default 0.
        assertEquals(0, DeviceUtil.getIntSetting(activity, "activation_status", 0));
    }
}
