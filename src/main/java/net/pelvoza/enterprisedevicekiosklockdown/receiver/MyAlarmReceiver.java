/*
 * Acts on a scheduled alarm according to its schedule extra, compared ignoring case against string
 * resources. Any of the seven sleep-day keys locks the screen through device admin, and the
 * restart key starts HomeActivity in a fresh task. Any of the seven day keys wakes the screen
 * briefly. Any other non-null value asks the system to reboot. A null schedule does nothing.
 */
package net.pelvoza.enterprisedevicekiosklockdown.receiver;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;

import java.util.concurrent.Executors;

import net.pelvoza.enterprisedevicekiosklockdown.HomeActivity;
import net.pelvoza.enterprisedevicekiosklockdown.R;
import net.pelvoza.enterprisedevicekiosklockdown.service.GlobalActionBarService;

public class MyAlarmReceiver extends BroadcastReceiver {

    DevicePolicyManager devicePolicyManager;
    ActivityManager activityManager;
    String wakeupTime;
    String schedule;

    @SuppressLint("StaticFieldLeak")
    @Override
    public void onReceive(final Context context, Intent intent) {

        // Both values come from the intent extras, and only schedule chooses the branch below.
        schedule = intent.getExtras().getString("schedule");
        wakeupTime = intent.getExtras().getString("timeString");

        if (schedule != null) {

            if (schedule.equalsIgnoreCase(context.getResources().getString(R.string.sleep_sunday_key)) || schedule.equalsIgnoreCase(context.getResources().getString(R.string.sleep_monday_key)) ||
                    schedule.equalsIgnoreCase(context.getResources().getString(R.string.sleep_tuesday_key)) || schedule.equalsIgnoreCase(context.getResources().getString(R.string.sleep_wednesday_key))
                    || schedule.equalsIgnoreCase(context.getResources().getString(R.string.sleep_thursday_key)) || schedule.equalsIgnoreCase(context.getResources().getString(R.string.sleep_friday_key)) || schedule.equalsIgnoreCase(context.getResources().getString(R.string.sleep_saturday_key))) {

                devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
                // lockNow is allowed only for an active device admin, so it is called only when
                // AdminReceiver is active.
                boolean active = devicePolicyManager.isAdminActive(new ComponentName(context, AdminReceiver.class));
                activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

                if (active) {
                    devicePolicyManager.lockNow();
                }

            } else if (schedule.equalsIgnoreCase(context.getResources().getString(R.string.restart_time_key_schedule_app))) {
                Intent i = new Intent(context, HomeActivity.class);
                // CLEAR_TASK together with NEW_TASK clears the existing task before HomeActivity
                // starts, so the activity restarts from a clean stack.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            } else if (schedule.equalsIgnoreCase(context.getResources().getString(R.string.sunday_key)) || schedule.equalsIgnoreCase(context.getResources().getString(R.string.monday_key)) ||
                    schedule.equalsIgnoreCase(context.getResources().getString(R.string.tuesday_key)) || schedule.equalsIgnoreCase(context.getResources().getString(R.string.wednesday_key))
                    || schedule.equalsIgnoreCase(context.getResources().getString(R.string.thursday_key)) || schedule.equalsIgnoreCase(context.getResources().getString(R.string.friday_key)) || schedule.equalsIgnoreCase(context.getResources().getString(R.string.saturday_key))) {

                PowerManager pm11 = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
                if (pm11 != null) {
                    // FULL_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on when acquired.
                    // The lock is released a few lines later, after which the normal screen
                    // timeout applies again.
                    PowerManager.WakeLock mWakeLocks = pm11.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "gobrowser:TAG");
                    mWakeLocks.acquire();

                    // Above API level 30 it also clicks the button held statically by
                    // GlobalActionBarService. Any exception, including a null button, is caught so
                    // that the wake lock is still released.
                    if (Build.VERSION.SDK_INT > 30) {
                        try {
                            GlobalActionBarService.secondSwipeButton.performClick();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    mWakeLocks.release();
                }
            } else {
                // The reboot runs on a new single-thread executor, off the receiver's thread.
                // PowerManager.reboot needs the REBOOT permission, and a SecurityException lands
                // in the catch; a null reason asks for a normal reboot.
                Executors.newSingleThreadExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                            if (pm != null) {
                                pm.reboot(null);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }
}
