/*
 * Stores a trial expiry one minute in the past, creates ExpService under Robolectric and polls the
 * application's recorded broadcasts for a "trial_expire" action before destroying the service.
 */
package net.pelvoza.enterprisedevicekiosklockdown.service;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;


import app.settings.DeviceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class ExpServiceTest {

    /** A trial whose stored expiry date has passed is announced as expired on the first check. */
    @Test
    public void expiredTrialIsAnnounced() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The expiry is stored as a string of epoch milliseconds; subtracting 60_000 ms puts it
        // one minute before now.
        DeviceUtil.putStringSetting(app, "activation_expire_date", String.valueOf(System.currentTimeMillis() - 60_000));
        DeviceUtil.putIntSetting(app, "activation_trail_status", 1);

        ServiceController<ExpService> service = Robolectric.buildService(ExpService.class).create();
        boolean announced = false;
        // At most 50 passes of 20 ms, about one second in all, ending early once the broadcast is
        // seen.
        for (int i = 0; i < 50 && !announced; i++) {
            Thread.sleep(20);  // the first check runs at once on the service's Timer thread
            // Runs whatever has been posted to the main looper, so a broadcast sent from a posted
            // task is recorded before the scan below.
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent sent : shadowOf(app).getBroadcastIntents()) {
                // The list holds every broadcast so far, and |= keeps announced true once any of
                // them matches.
                announced |= "trial_expire".equals(sent.getAction());
            }
        }
        // The service is destroyed before the assert, so it is stopped whether or not the
        // broadcast was seen.
        service.destroy();
        assertTrue(announced);
    }
}
