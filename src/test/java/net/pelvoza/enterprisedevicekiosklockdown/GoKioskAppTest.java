/*
 * Checks that the application Robolectric starts is GoKioskApp, and that its startup left
 * Crashlytics, the static analytics tracker and the Firebase client ready for use.
 */
package net.pelvoza.enterprisedevicekiosklockdown;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GoKioskAppTest {

    @Test
    public void applicationStartsWithFirebaseAnalyticsAndCrashReporting() {
        // Robolectric builds the application class named in the manifest, so this confirms that
        // GoKioskApp is the one declared there.
        assertTrue(RuntimeEnvironment.getApplication() instanceof GoKioskApp);
        assertNotNull(FirebaseCrashlytics.getInstance());
        assertNotNull(GoKioskApp.getTracker());
        // Firebase.setAndroidContext ran: a reference can be built without an IllegalStateException.
        assertNotNull(new com.firebase.client.Firebase("https://kiosk.firebaseio.example/"));
    }
}
