/*
 * Tests MyAlarmReceiver under Robolectric by calling onReceive directly with intents built by
 * alarm(), each naming one schedule through a string resource. Each test then reads the result
 * back through Android services or Robolectric shadows: a sleep alarm leaves the keyguard locked,
 * a wake-up alarm leaves a released wake lock, and an app-restart alarm starts HomeActivity with
 * its task cleared.
 */
package net.pelvoza.enterprisedevicekiosklockdown.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import net.pelvoza.enterprisedevicekiosklockdown.HomeActivity;
import net.pelvoza.enterprisedevicekiosklockdown.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

/** An alarm carries its schedule out: sleep locks the screen, app restart brings back the home screen. */
@RunWith(RobolectricTestRunner.class)
public class MyAlarmReceiverTest {
    /**
     * Shared application context; no broadcast is ever sent, so the receiver sees only what each
     * test passes to onReceive.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * The "schedule" extra holds the resource string's text, not its id, and every alarm carries
     * the same fixed "timeString".
     */
    private Intent alarm(int keyRes) {
        return new Intent(app, MyAlarmReceiver.class)
                .putExtra("schedule", app.getString(keyRes))
                .putExtra("timeString", "22:30");
    }

    @Test
    public void sleepAlarmLocksTheScreen() {
        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // Registers AdminReceiver as an active admin in the shadow DevicePolicyManager before the
        // alarm arrives; only the sleep test sets this up.
        shadowOf(dpm).setActiveAdmin(new ComponentName(app, AdminReceiver.class));

        new MyAlarmReceiver().onReceive(app, alarm(R.string.sleep_monday_key));

        // The lock is checked through KeyguardManager, not the DevicePolicyManager the admin was
        // registered with.
        assertTrue(((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked());
    }

    @Test
    public void wakeUpAlarmWakesTheScreenAndLetsItSleepAgain() {
        new MyAlarmReceiver().onReceive(app, alarm(R.string.monday_key));

        // getLatestWakeLock returns the last wake lock made in this test; non-null shows the
        // receiver made one, and isHeld false shows it let go before onReceive returned.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertNotNull(lock);
        assertFalse(lock.isHeld());
    }

    @Test
    public void appRestartAlarmStartsHomeActivity() {
        new MyAlarmReceiver().onReceive(app, alarm(R.string.restart_time_key_schedule_app));

        // Read from the application's shadow because the receiver was handed the application
        // context.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), started.getComponent().getClassName());
        // Masked with & so the test still passes when other flags are set alongside
        // FLAG_ACTIVITY_CLEAR_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }
}
