/*
 * Drives the schedule settings screen as an admin would and checks what it produces: the chosen
 * time under the device's database node, weekly alarms in AlarmManager, and broadcast receivers
 * for power events. setUp empties the database, stores the activation code and device token that
 * form the node path, builds the screen and attaches the schedule listeners; tearDown detaches
 * them. Clicks go through the preference list and the time dialogs, and the main looper is idled
 * around each one so their handlers have run before the assertions.
 */
package net.pelvoza.enterprisedevicekiosklockdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TimePicker;

import app.schedule.ScheduleManager;
import app.settings.DeviceUtil;

import com.google.firebase.database.FirebaseDatabase;

import java.util.Calendar;
import java.util.List;

import net.pelvoza.enterprisedevicekiosklockdown.receiver.PlugInControlReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

/** The admin's schedules, set on the schedule screen, reach the database and the alarms. */
@RunWith(RobolectricTestRunner.class)
public class ScheduledSettingTest {
    private Context app;
    private ScheduledSetting activity;
    private PreferenceFragment fragment;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Clears every node so a time written by an earlier test cannot satisfy this test's reads.
        FirebaseDatabase.getInstance().getReference().removeValue();
        // Together with the token below, this gives the CODE1/token1 prefix that readTime and the
        // power test use.
        DeviceUtil.putStringSetting(app, "activation_code", "CODE1");
        DeviceUtil.putStringSetting(app, "device_token", "token1");
        activity = Robolectric.buildActivity(ScheduledSetting.class).setup().get();
        // The activation (or upgrade) screen attaches the schedule listeners.
        ScheduleManager.getInstance().attachListeners();
        fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentByTag("ScheduledSettingFragment");
    }

    @After
    public void tearDown() {
        // ScheduleManager is reached through getInstance, so the listeners attached in setUp are
        // removed here before the next test attaches its own.
        ScheduleManager.getInstance().removeListeners();
    }

    private void click(int keyRes) {
        shadowOf(Looper.getMainLooper()).idle();
        Preference pref = fragment.findPreference(activity.getString(keyRes));
        ListView list = fragment.getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        // Finds the row whose item is this exact preference and clicks it as a tap on the list
        // would; a preference not in the adapter gets no click and raises no error.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == pref) {
                list.performItemClick(null, i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void setTime(int dayKeyRes, int hour, int minute) {
        click(dayKeyRes);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TimePicker picker = dialog.findViewById(R.id.time_piker);
        picker.setHour(hour);
        picker.setMinute(minute);
        // tv_schedule_txt is pressed only after the picker holds the hour and minute, and the
        // saved time is what the assertions read back.
        dialog.findViewById(R.id.tv_schedule_txt).performClick();
    }

    @Test
    public void sleepTimeForOneDaySetsOneWeeklyAlarmAndRemovingItCancelsIt() {
        // The first click switches the sleep schedule on; the second test switches it off and on
        // again through the same key.
        click(R.string.schedule_sleep_key);
        setTime(R.string.sleep_monday_key, 22, 30);

        assertEquals("22:30", readTime());
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        List<ScheduledAlarm> alarms = shadowOf(am).getScheduledAlarms();
        assertEquals(1, alarms.size());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarms.get(0).triggerAtTime);
        assertEquals(Calendar.MONDAY, at.get(Calendar.DAY_OF_WEEK));
        assertEquals(22, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        assertTrue(at.getTimeInMillis() > System.currentTimeMillis());
        // A seven-day interval makes the alarm repeat on the same weekday each week.
        assertEquals(7 * AlarmManager.INTERVAL_DAY, alarms.get(0).interval);
        // The intent saved in the alarm's PendingIntent carries the schedule key and the time
        // string as extras.
        Intent fired = shadowOf(alarms.get(0).operation).getSavedIntent();
        assertEquals("sleep_monday", fired.getStringExtra("schedule"));
        assertEquals("22:30", fired.getStringExtra("timeString"));

        click(R.string.sleep_monday_key);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_schedule_delete_txt).performClick();

        // Removal is checked both ways: the original PendingIntent is cancelled, and AlarmManager
        // holds no alarm.
        assertTrue(shadowOf(alarms.get(0).operation).isCanceled());
        assertEquals(0, shadowOf(am).getScheduledAlarms().size());
    }

    @Test
    public void changedTimeReplacesTheAlarmAndSwitchingOffThenOnSetsItAgain() {
        click(R.string.schedule_sleep_key);
        setTime(R.string.sleep_friday_key, 22, 30);
        // Saving Friday again at 23:10 must replace the 22:30 alarm, leaving one alarm whose extra
        // carries the new time.
        setTime(R.string.sleep_friday_key, 23, 10);
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertEquals(1, shadowOf(am).getScheduledAlarms().size());
        ScheduledAlarm alarm = shadowOf(am).getScheduledAlarms().get(0);
        assertEquals("23:10", shadowOf(alarm.operation).getSavedIntent().getStringExtra("timeString"));

        click(R.string.schedule_sleep_key);
        assertTrue(shadowOf(alarm.operation).isCanceled());
        assertEquals(0, shadowOf(am).getScheduledAlarms().size());

        // Switching back on sets the alarm again from the stored 23:10, without opening the day's
        // dialog.
        click(R.string.schedule_sleep_key);
        assertEquals(1, shadowOf(am).getScheduledAlarms().size());
        alarm = shadowOf(am).getScheduledAlarms().get(0);
        assertEquals("23:10", shadowOf(alarm.operation).getSavedIntent().getStringExtra("timeString"));
    }

    @Test
    public void alarmTimeIsTheNextOccurrenceOnTheKeysWeekday() {
        long fridayAt13 = at(18, 13, 0);
        // With Friday 13:00 as now, Monday 22:30 is three days on and Sunday 06:45 two days on.
        // Friday 22:30 falls later the same day. Friday 12:00 has already passed, so it moves a
        // full week on. restart_time has no weekday in its key and falls on the next day, because
        // 12:05 has passed.
        assertEquals(at(21, 22, 30), ScheduleManager.parseTimeMillis("sleep_monday", "22:30", fridayAt13));
        assertEquals(at(20, 6, 45), ScheduleManager.parseTimeMillis("wakeup_sunday", "06:45", fridayAt13));
        assertEquals(at(18, 22, 30), ScheduleManager.parseTimeMillis("sleep_friday", "22:30", fridayAt13));
        assertEquals(at(25, 12, 0), ScheduleManager.parseTimeMillis("reboot_friday", "12:00", fridayAt13));
        assertEquals(at(19, 12, 5), ScheduleManager.parseTimeMillis("restart_time", "12:05", fridayAt13));
    }

    /** December 2026: the 18th is a Friday. */
    private static long at(int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(2026, Calendar.DECEMBER, day, hour, minute, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    private String readTime() {
        // A one-slot array lets the anonymous listener hand its value out; the method returns
        // right after registering, so it yields null unless the listener has run by then.
        final String[] out = new String[1];
        FirebaseDatabase.getInstance().getReference("CODE1/token1/Setting/schedule/schedule_sleep/sleep_monday")
                .addListenerForSingleValueEvent(new com.google.firebase.database.ValueEventListener() {
                    @Override
                    public void onDataChange(com.google.firebase.database.DataSnapshot s) {
                        out[0] = s.getValue(String.class);
                    }

                    @Override
                    public void onCancelled(com.google.firebase.database.DatabaseError e) {
                    }
                });
        return out[0];
    }

    @Test
    public void powerConnectOnRegistersTheReceiverAndOffUnregistersIt() {
        // Switched on remotely (the admin console writes the node): the screen's checkbox follows.
        FirebaseDatabase.getInstance().getReference("CODE1/token1/Setting/schedule/schedule_power_connect").setValue("true");
        // Both nodes are set to "true" so that switching off the connect schedule can be shown to
        // leave the disconnect receiver registered.
        FirebaseDatabase.getInstance().getReference("CODE1/token1/Setting/schedule/schedule_power_disconnect").setValue("true");
        assertTrue(hasPowerReceiver(Intent.ACTION_POWER_CONNECTED));
        assertTrue(((CheckBoxPreference) fragment.findPreference(activity.getString(R.string.sleep_on_power_connect_key))).isChecked());

        click(R.string.sleep_on_power_connect_key);
        assertFalse(hasPowerReceiver(Intent.ACTION_POWER_CONNECTED));
        // The power-disconnect schedule, still on, keeps its own receiver.
        assertTrue(hasPowerReceiver(Intent.ACTION_POWER_DISCONNECTED));
    }

    private boolean hasPowerReceiver(String action) {
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            // Only PlugInControlReceiver instances whose filter holds the action count, so other
            // receivers the app registers are ignored.
            if (w.broadcastReceiver instanceof PlugInControlReceiver && w.intentFilter.hasAction(action)) {
                return true;
            }
        }
        return false;
    }
}
