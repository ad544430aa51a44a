/*
 * Mirrors a device's schedule settings between a per-device Firebase tree and local preferences,
 * and turns them into alarms, power receivers and a keep-screen-on flag on the current Activity.
 * Callers get the shared instance with getInstance, call init with an Activity to resolve the
 * database references from the stored activation code and device token, then attachListeners. Each
 * listener stores incoming values locally, schedules or cancels alarms through AlarmScheduler, and
 * refreshes the settings screen when the Activity is a ScheduledSetting. The setter methods only
 * write to the database, so their effect on the device arrives back through these listeners.
 */
package app.schedule;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import app.settings.AlarmScheduler;
import app.settings.DeviceUtil;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import net.pelvoza.enterprisedevicekiosklockdown.ScheduledSetting;
import net.pelvoza.enterprisedevicekiosklockdown.receiver.MyAlarmReceiver;
import net.pelvoza.enterprisedevicekiosklockdown.receiver.PlugInControlReceiver;

@SuppressLint("StaticFieldLeak")
public class ScheduleManager {
    /**
     * Shared instance created lazily by getInstance; nothing else assigns it.
     */
    public static ScheduleManager ourInstance = null;
    /**
     * Activity used for preferences, alarms, receiver registration, the window flag and the
     * settings fragment; set by init and replaced when init gets a different Activity.
     */
    public Activity context;
    /**
     * Filled from the stored activation code by init once that code is non-blank.
     */
    public String activationCode = "";
    /**
     * Static references under <activation code>/<device token>, set by init only when both values
     * are non-blank; until then they stay null and the guarded setters write nothing.
     */
    public static DatabaseReference settingRef,browserRef,appRef;
    public static FirebaseDatabase database;

    /**
     * Kept so removeListeners can detach the same listener objects that the listen methods
     * registered.
     */
    public static ValueEventListener sleepListener,wakeUpListener,rebootListener,appRestartListener,powerConnectListener,powerDisconnectListener,alwaysWakeUpListener;
    /**
     * Receivers for power connected and disconnected; they are registered on context, so they are
     * moved whenever init switches to another Activity.
     */
    PlugInControlReceiver powerReceiver = new PlugInControlReceiver();
    PlugInControlReceiver powerDisconnectReceiver = new PlugInControlReceiver();

    public static ScheduleManager getInstance(){
        if (null == ourInstance){
            ourInstance = new ScheduleManager();
        }
        // Runs on every call, not just the first, so init can rely on database only after
        // getInstance has been called at least once.
        database = FirebaseDatabase.getInstance();
        return ourInstance;
    }

    /**
     * Returns the first moment after now at the given "HH:mm", seconds and milliseconds zeroed, on
     * the weekday the key ends with, in the default time zone. For example, on a Friday
     * "sleep_monday" at "22:30" gives next Monday at 22:30:00.000; a key without a weekday
     * ("restart_time") gives today, or tomorrow once the time has passed.
     */
    public static long parseTimeMillis(String key, String time, long now){
        // Stays 0 when time is null or parsing throws, and callers treat 0 as "schedule no alarm".
        long milliseconds = 0;
        try {
            if (time!=null){
                // Minutes come from after the last colon and hours from before the first, so
                // "7:05" gives hour 7 and minute 5; a string with no colon makes substring throw,
                // which the catch turns into 0.
                String minutes = time.substring(time.lastIndexOf(":")+1);
                String hour = time.substring(0, time.indexOf(':'));
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(now);
                calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour));
                calendar.set(Calendar.MINUTE, Integer.parseInt(minutes));
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                // 1 (Calendar.SUNDAY) to 7 for a weekday key, 0 for none.
                int weekday = Arrays.asList("sunday", "monday", "tuesday", "wednesday", "thursday", "friday", "saturday")
                        .indexOf(key.substring(key.lastIndexOf('_') + 1)) + 1;
                // The time is first set on today's date; a time at or before now moves forward one
                // day, and a weekday key keeps moving until that weekday matches. The weekday
                // lookup is case-sensitive, so "sleep_Monday" gets 0 and is treated like a key
                // without a weekday.
                while (calendar.getTimeInMillis() <= now || (weekday > 0 && calendar.get(Calendar.DAY_OF_WEEK) != weekday)) {
                    calendar.add(Calendar.DAY_OF_MONTH, 1);
                }
                Date currentLocalTime = calendar.getTime();
                SimpleDateFormat date = new SimpleDateFormat("HH:mm", Locale.getDefault());
                // parse throws on text that does not start with HH:mm, which sends control to the
                // catch so the result stays 0.
                Date parsedTime = date.parse(time);
                if (parsedTime != null){
                    milliseconds = currentLocalTime.getTime();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return milliseconds;
    }

    /**
     * Writes a plain "true"/"false" string; listenPowerDisconnect picks up the change and
     * registers or unregisters its receiver.
     */
    public void setPowerDisconnect(String enable){
        try {
            if (settingRef != null){
                settingRef.child("schedule").child("schedule_power_disconnect").setValue(enable);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * The isenable child is what the reboot listener checks, and "false" there cancels every
     * reboot day found in the snapshot.
     */
    public void setRebootEnabled(String enable){
        try {
            if (settingRef != null){
                settingRef.child("schedule").child("schedule_reboot").child("isenable").setValue(enable);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * day is the child key and also the local preference key and alarm key used by listenReboot,
     * and its weekday suffix picks the alarm day in parseTimeMillis.
     */
    public void setRebootSchedule(String day, String time){
        try {
            if (settingRef != null){
                settingRef.child("schedule").child("schedule_reboot").child(day).setValue(time);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Toggles the isenable child that listenSleep checks after its day loop.
     */
    public void setSleepEnabled(String enable){
        try {
            if (settingRef != null){
                settingRef.child("schedule").child("schedule_sleep").child("isenable").setValue(enable);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * A changed time makes listenSleep cancel the day's old alarm and schedule the new one with a
     * weekly repeat.
     */
    public void setSleepSchedule(String day, String time){
        try {
            if (settingRef != null){
                settingRef.child("schedule").child("schedule_sleep").child(day).setValue(time);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Picked up by listenWakeUp, which reschedules the day only when the new string differs from
     * the locally stored one.
     */
    public void setWakeUpSchedule(String day, String time){
        try {
            if (settingRef != null){
                settingRef.child("schedule").child("schedule_wake_up").child(day).setValue(time);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * "false" makes listenWakeUp cancel every day key in the snapshot and reset their stored times
     * to "0".
     */
    public void setWakeUpEnabled(String enable){
        try {
            if (settingRef != null){
                settingRef.child("schedule").child("schedule_wake_up").child("isenable").setValue(enable);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    // Web Browser Method
    public void setZoomWeb(String zoom) {
        // Writes the browser zoom value under Browser_Setting; this class does not listen to that
        // node.
        try {
            if (browserRef != null) {
                browserRef.child("zoomweb").setValue(zoom);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Detaches every listener that was attached, then unregisters both power receivers. The
     * listener fields are not cleared, so a second call detaches the same objects again.
     */
    public void removeListeners(){
        if (sleepListener != null)
            settingRef.child("schedule").child("schedule_sleep").removeEventListener(sleepListener);
        if (wakeUpListener != null)
            settingRef.child("schedule").child("schedule_wake_up").removeEventListener(wakeUpListener);
        if (rebootListener != null)
            settingRef.child("schedule").child("schedule_reboot").removeEventListener(rebootListener);
        if (appRestartListener != null)
            settingRef.child("schedule").child("schedule_app_restart").removeEventListener(appRestartListener);
        if (powerConnectListener != null)
            settingRef.child("schedule").child("schedule_power_connect").removeEventListener(powerConnectListener);
        if (powerDisconnectListener != null)
            settingRef.child("schedule").child("schedule_power_disconnect").removeEventListener(powerDisconnectListener);
        if (alwaysWakeUpListener != null)
            settingRef.child("schedule").child("schedule_always_wake_up").removeEventListener(alwaysWakeUpListener);
        unregisterPowerReceivers();
    }
    /**
     * Unregistering a receiver that is not registered throws IllegalArgumentException, so each
     * call has its own catch and a failure on one does not skip the other.
     */
    private void unregisterPowerReceivers(){
        if (context == null) return;
        try { context.unregisterReceiver(powerReceiver); } catch (Exception e) { e.printStackTrace(); }
        try { context.unregisterReceiver(powerDisconnectReceiver); } catch (Exception e) { e.printStackTrace(); }
    }
    /**
     * Restores the receivers on the current context from the locally stored flags, which the power
     * listeners write whenever a value arrives.
     */
    private void registerStoredPowerReceivers(){
        if (DeviceUtil.getBooleanSetting(context,"schedule_power_connect",false))
            context.registerReceiver(powerReceiver,new IntentFilter(Intent.ACTION_POWER_CONNECTED));
        if (DeviceUtil.getBooleanSetting(context,"schedule_power_disconnect",false))
            context.registerReceiver(powerDisconnectReceiver,new IntentFilter(Intent.ACTION_POWER_DISCONNECTED));
    }
    /**
     * Writes "false" to every schedule flag and to hideUrl; nothing is cancelled here, because the
     * attached listeners see these writes and cancel alarms, unregister receivers and clear the
     * screen flag. Needs init to have set settingRef and browserRef.
     */
    public void disableAll(){
        settingRef.child("schedule").child("schedule_wake_up").child("isenable").setValue("false");
        settingRef.child("schedule").child("schedule_sleep").child("isenable").setValue("false");
        settingRef.child("schedule").child("schedule_app_restart").child("isenable").setValue("false");
        settingRef.child("schedule").child("schedule_always_wake_up").setValue("false");
        settingRef.child("schedule").child("schedule_power_disconnect").setValue("false");
        settingRef.child("schedule").child("schedule_power_connect").setValue("false");
        settingRef.child("schedule").child("schedule_reboot").child("isenable").setValue("false");
        browserRef.child("hideUrl").setValue("false");
    }
    /**
     * Each listen method catches its own exceptions, so one that fails, for example while
     * settingRef is null, does not stop the later ones from being attached.
     */
    public void attachListeners(){
        try {
            // Schedule Listeners
            listenSleep();
            listenWakeUp();
            listenReboot();
            listenAppRestart();
            listenAlwaysWakeUp();
            listenPowerDisconnect();
            listenPowerConnect();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Listeners are removed before preferences are cleared so that no handler writes preferences
     * again after they have been cleared.
     */
    public void stop(){
        removeListeners();
        DeviceUtil.clearAllPreferences(context);
    }
    public Activity getActivity(){
        return context;
    }
    /**
     * Each day's time is read from local preferences. A value of "0" means no time was stored, and
     * that day is skipped. A cancelled day's time goes back to "0", so that switching the section
     * on again schedules it anew.
     */
    public void cancelAlarms(ArrayList<String> days){
        for (int i = 0; i < days.size(); i++) {
            String defTime = DeviceUtil.getSettingString(getActivity(),days.get(i),"0");
            if (!defTime.equalsIgnoreCase("0")){
                // The intent carries the same extras as the one built when the alarm was
                // scheduled.
                Intent intent = new Intent(context, MyAlarmReceiver.class);
                intent.putExtra("schedule",days.get(i));
                intent.putExtra("timeString",defTime);
                AlarmScheduler.cancelAllAlarms(context,intent,days.get(i));
                DeviceUtil.putStringSetting(getActivity(),days.get(i),"0");
            }
        }
    }
    /**
     * Writing "" first lets listenAppRestart see the day with an empty time and cancel its alarm;
     * removeValue then deletes the child, and a day that is missing from a snapshot is never
     * visited, so its alarm would otherwise be left in place.
     */
    public void removeAppRestart(String day){
        try {
            if (settingRef != null){
                settingRef.child("schedule").child("schedule_app_restart").child(day).setValue("");
                settingRef.child("schedule").child("schedule_app_restart").child(day).removeValue();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Same two-step removal as removeAppRestart: the "" write cancels the reboot alarm through
     * listenReboot before the child is deleted.
     */
    public void removeReboot(String day){
        try {
            if (settingRef != null){
                settingRef.child("schedule").child("schedule_reboot").child(day).setValue("");
                settingRef.child("schedule").child("schedule_reboot").child(day).removeValue();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Same two-step removal for a sleep day, so listenSleep cancels its alarm before the key
     * disappears.
     */
    public void removeSleep(String day){
        try {
            if (settingRef != null){
                settingRef.child("schedule").child("schedule_sleep").child(day).setValue("");
                settingRef.child("schedule").child("schedule_sleep").child(day).removeValue();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Same two-step removal for a wake-up day through listenWakeUp.
     */
    public void removeWakeUp(String day){
        try {
            if (settingRef != null){
                settingRef.child("schedule").child("schedule_wake_up").child(day).setValue("");
                settingRef.child("schedule").child("schedule_wake_up").child(day).removeValue();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * The value is a single "true"/"false" string instead of a node with isenable and day
     * children; a null value (node missing) changes nothing.
     */
    public void listenAlwaysWakeUp(){
        try {
            alwaysWakeUpListener = settingRef.child("schedule").child("schedule_always_wake_up").addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    // Stored locally as "schedule_always_wakeup", while the checkbox and database
                    // key is "schedule_always_wake_up".
                    String alwaysWakeUpStr = dataSnapshot.getValue(String.class);
                    if (alwaysWakeUpStr != null){
                        boolean alwaysWakeUp = Boolean.parseBoolean(alwaysWakeUpStr);
                        DeviceUtil.putBooleanSetting(context,"schedule_always_wakeup",alwaysWakeUp);
                        if (alwaysWakeUp){
                            // FLAG_KEEP_SCREEN_ON keeps the screen on only while this Activity's
                            // window is visible; a different Activity passed to init does not get
                            // the flag until the value changes again.
                            context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                            setCheckedPreference("schedule_always_wake_up","true");
                        }else{
                            context.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                            setCheckedPreference("schedule_always_wake_up","false");
                        }
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * A null value, for example a missing node, leaves the receiver and the checkbox unchanged;
     * any string other than "true" (case-insensitive) counts as false.
     */
    public void listenPowerConnect(){
        try {
            // Power-connect and power-disconnect each use their own receiver instance, so disabling
            // one leaves the other registered.
            powerConnectListener = settingRef.child("schedule").child("schedule_power_connect").addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    // The local flag is written before the receiver changes, and
                    // registerStoredPowerReceivers reads it when init moves to a new Activity.
                    String powerConnectStr = dataSnapshot.getValue(String.class);
                    if (powerConnectStr !=null){
                        boolean powerConnectVal = Boolean.parseBoolean(powerConnectStr);
                        DeviceUtil.putBooleanSetting(context,"schedule_power_connect",powerConnectVal);
                        if (powerConnectVal){
                            IntentFilter intentFilter = new IntentFilter();
                            intentFilter.addAction(Intent.ACTION_POWER_CONNECTED);
                            // Registers on the current context every time "true" arrives,
                            // including the first snapshot Firebase delivers on attach.
                            context.registerReceiver(powerReceiver,intentFilter);
                            setCheckedPreference("schedule_power_connect","true");
                        }else{
                            try {
                                // Caught because disabling may come when the receiver was never
                                // registered, such as an initial "false" snapshot.
                                context.unregisterReceiver(powerReceiver);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            setCheckedPreference("schedule_power_connect","false");
                        }
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Same as listenPowerConnect but for ACTION_POWER_DISCONNECTED and powerDisconnectReceiver,
     * with its own local flag.
     */
    public void listenPowerDisconnect(){
        try {
            powerDisconnectListener = settingRef.child("schedule").child("schedule_power_disconnect").addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    String powerDisconnectStr = dataSnapshot.getValue(String.class);
                    if (powerDisconnectStr !=null){
                        boolean powerDisconnectVal = Boolean.parseBoolean(powerDisconnectStr);
                        DeviceUtil.putBooleanSetting(context,"schedule_power_disconnect",powerDisconnectVal);
                        if (powerDisconnectVal){
                            IntentFilter intentFilter = new IntentFilter();
                            intentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
                            context.registerReceiver(powerDisconnectReceiver,intentFilter);
                            setCheckedPreference("schedule_power_disconnect","true");
                        }else{
                            try {
                                context.unregisterReceiver(powerDisconnectReceiver);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            setCheckedPreference("schedule_power_disconnect","false");
                        }
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Children other than isenable are day keys holding "HH:mm" strings. A day is rescheduled only
     * when its time differs from the one stored locally, so repeated snapshots with unchanged
     * times set no duplicate alarms.
     */
    public void listenReboot(){
        try {
            rebootListener = settingRef.child("schedule").child("schedule_reboot").addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    ArrayList<String> days = new ArrayList<>();
                    for (DataSnapshot dataSnapshot:snapshot.getChildren()){
                        String timeString = dataSnapshot.getValue(String.class);
                        String key = dataSnapshot.getKey();
                        // "0" is the default for a day never stored, and also what cancelAlarms
                        // writes back, so after a disable and re-enable every time counts as
                        // changed.
                        String defTime = DeviceUtil.getSettingString(context,key,"0");
                        if(key!=null && !key.equalsIgnoreCase("isenable")) {
                            long milliSeconds = parseTimeMillis(key, timeString, System.currentTimeMillis());
                            days.add(key);
                            // Compared case-insensitively. With a stored "22:30" and an incoming
                            // "22:30", nothing is done; with "23:00" the preference, default
                            // string, alarm and summary are all updated.
                            if (!defTime.equalsIgnoreCase(timeString)) {
                                DeviceUtil.putStringSetting(context, key, timeString);
                                DeviceUtil.putDefaultString(context,key,timeString);
                                Intent intent = new Intent(context, MyAlarmReceiver.class);
                                intent.putExtra("schedule", key);
                                intent.putExtra("timeString", timeString);
                                // Keeps only the low 32 bits of the clock, so the value can be
                                // negative and changes from one call to the next.
                                int requestCode = (int) System.currentTimeMillis();
                                // Alarm ids are stored under the full day key, the key
                                // cancelAlarms cancels them under.
                                String tzKey = key;
                                // The key's earlier alarm is cancelled, so a changed time leaves one
                                // alarm. A removed day's time ("") parses to 0: none is set. A day's
                                // alarm repeats weekly.
                                AlarmScheduler.cancelAllAlarms(context, intent, tzKey);
                                if (milliSeconds != 0) {
                                    AlarmScheduler.scheduleAlarm(context, intent,requestCode,milliSeconds, AlarmManager.INTERVAL_DAY * 7, tzKey);
                                }
                                updateSummary(key,timeString);
                            }
                        }else{
                            // The isenable value is saved under its plain key; the enable check
                            // below reads it from the snapshot instead.
                            DeviceUtil.putStringSetting(context,key,timeString);
                        }
                    }
                    // Runs after the day loop, so when one snapshot changes a time and also
                    // carries isenable "false", the new alarm is scheduled and then cancelled
                    // right away.
                    String enable = snapshot.child("isenable").getValue(String.class);
                    if (snapshot.child("isenable").getKey()!=null && enable!=null && enable.equalsIgnoreCase("false")){
                        cancelAlarms(days);
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Same flow as listenReboot, but on schedule_app_restart with a daily repeat; since these keys
     * usually have no weekday suffix, parseTimeMillis returns the next occurrence today or
     * tomorrow.
     */
    public void listenAppRestart(){
        try {
            appRestartListener = settingRef.child("schedule").child("schedule_app_restart").addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    ArrayList<String> days = new ArrayList<>();
                    for (DataSnapshot dataSnapshot:snapshot.getChildren()){
                        String timeString = dataSnapshot.getValue(String.class);
                        String key = dataSnapshot.getKey();
                        String defTime = DeviceUtil.getSettingString(context,key,"0");
                        if(key!=null && !key.equalsIgnoreCase("isenable")) {
                            // Computed before the change check, so it is worked out even for days
                            // that end up unchanged.
                            long milliSeconds = parseTimeMillis(key, timeString, System.currentTimeMillis());
                            days.add(key);
                            if (!defTime.equalsIgnoreCase(timeString)) {
                                DeviceUtil.putStringSetting(context, key, timeString);
                                DeviceUtil.putDefaultString(context,key,timeString);
                                Intent intent = new Intent(context, MyAlarmReceiver.class);
                                intent.putExtra("schedule", key);
                                intent.putExtra("timeString", timeString);
                                int requestCode = (int) System.currentTimeMillis();
                                String tzKey = key;
                                // The restart time has no weekday: it repeats daily.
                                AlarmScheduler.cancelAllAlarms(context, intent, tzKey);
                                if (milliSeconds != 0) {
                                    AlarmScheduler.scheduleAlarm(context, intent,requestCode,milliSeconds, AlarmManager.INTERVAL_DAY, tzKey);
                                }
                                updateSummary(key,timeString);
                            }
                        }else{
                            DeviceUtil.putStringSetting(context,key,timeString);
                        }
                    }
                    String enable = snapshot.child("isenable").getValue(String.class);
                    // A missing isenable child or any value other than "false" leaves the alarms
                    // in place.
                    if (snapshot.child("isenable").getKey()!=null && enable!=null && enable.equalsIgnoreCase("false")){
                        cancelAlarms(days);
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Same flow as listenReboot on schedule_sleep: each changed day gets its old alarm cancelled
     * and a new one that repeats every 7 days from the next matching weekday.
     */
    public void listenSleep(){
        try {
            sleepListener = settingRef.child("schedule").child("schedule_sleep").addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    ArrayList<String> days = new ArrayList<>();
                    for (DataSnapshot dataSnapshot:snapshot.getChildren()){
                        String timeString = dataSnapshot.getValue(String.class);
                        String key = dataSnapshot.getKey();
                        String defTime = DeviceUtil.getSettingString(context,key,"0");
                        if(key!=null && !key.equalsIgnoreCase("isenable")) {
                            long milliSeconds = parseTimeMillis(key, timeString, System.currentTimeMillis());
                            days.add(key);
                            // An empty time from a removal also differs from the stored one, so it
                            // is stored as "", its alarm is cancelled, and no new one is set.
                            if (!defTime.equalsIgnoreCase(timeString)) {
                                DeviceUtil.putStringSetting(context, key, timeString);
                                DeviceUtil.putDefaultString(context,key,timeString);
                                Intent intent = new Intent(context, MyAlarmReceiver.class);
                                intent.putExtra("schedule", key);
                                intent.putExtra("timeString", timeString);
                                int requestCode = (int) System.currentTimeMillis();
                                String tzKey = key;
                                AlarmScheduler.cancelAllAlarms(context, intent, tzKey);
                                if (milliSeconds != 0) {
                                    AlarmScheduler.scheduleAlarm(context, intent,requestCode,milliSeconds, AlarmManager.INTERVAL_DAY * 7, tzKey);
                                }
                                updateSummary(key,timeString);
                            }
                        }else{
                            DeviceUtil.putStringSetting(context,key,timeString);
                        }
                    }
                    String enable = snapshot.child("isenable").getValue(String.class);
                    if (snapshot.child("isenable").getKey()!=null && enable!=null && enable.equalsIgnoreCase("false")){
                        cancelAlarms(days);
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Same flow as listenSleep on schedule_wake_up, with weekly alarms keyed by the day key.
     */
    public void listenWakeUp(){
        try {
            wakeUpListener = settingRef.child("schedule").child("schedule_wake_up").addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    ArrayList<String> days = new ArrayList<>();
                    for (DataSnapshot dataSnapshot:snapshot.getChildren()){
                        String timeString = dataSnapshot.getValue(String.class);
                        String key = dataSnapshot.getKey();
                        String defTime = DeviceUtil.getSettingString(context,key,"0");
                        if(key!=null && !key.equalsIgnoreCase("isenable")) {
                            long milliSeconds = parseTimeMillis(key, timeString, System.currentTimeMillis());
                            days.add(key);
                            // After stop clears preferences, or after cancelAlarms resets a day to
                            // "0", the stored value differs again and the day is rescheduled.
                            if (!defTime.equalsIgnoreCase(timeString)) {
                                DeviceUtil.putStringSetting(context, key, timeString);
                                DeviceUtil.putDefaultString(context,key,timeString);
                                Intent intent = new Intent(context, MyAlarmReceiver.class);
                                intent.putExtra("schedule", key);
                                intent.putExtra("timeString", timeString);
                                int requestCode = (int) System.currentTimeMillis();
                                String tzKey = key;
                                AlarmScheduler.cancelAllAlarms(context, intent, tzKey);
                                if (milliSeconds != 0) {
                                    AlarmScheduler.scheduleAlarm(context, intent,requestCode,milliSeconds, AlarmManager.INTERVAL_DAY * 7, tzKey);
                                }
                                updateSummary(key,timeString);
                            }
                        }else{
                            DeviceUtil.putStringSetting(context,key,timeString);
                        }
                    }
                    String enable = snapshot.child("isenable").getValue(String.class);
                    if (snapshot.child("isenable").getKey()!=null && enable!=null && enable.equalsIgnoreCase("false")){
                        cancelAlarms(days);
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Only assigns context and the database references; listeners are attached separately through
     * attachListeners, after this has set settingRef.
     */
    public void init(Activity activity) {
        // Receivers registered on an Activity belong to it, so when the Activity changes they are
        // unregistered from the old one and registered again from stored flags. context is
        // assigned first because registerStoredPowerReceivers uses it.
        if (context != null && context != activity) {
            unregisterPowerReceivers();
            context = activity;
            registerStoredPowerReceivers();
        }
        context = activity;
        // A blank activation code or device token returns early and leaves the static references
        // as they were, which may still be null.
        String code = DeviceUtil.getSettingString(activity,"activation_code","");
        if (code == null || code.trim().isEmpty()){
            return;
        }
        activationCode = code;
        String deviceToken = DeviceUtil.getDeviceToken(activity);
        if (deviceToken == null || deviceToken.trim().isEmpty()){
            return;
        }
        // Reconnects the shared database client in case it was taken offline, before the
        // references are used.
        database.goOnline();
        settingRef = database.getReference(code).child(deviceToken).child("Setting");
        browserRef = database.getReference(code).child(deviceToken).child("Browser_Setting");
        appRef = database.getReference(code).child(deviceToken).child("App_setting");
        // keepSynced keeps these nodes cached and updated locally even when no listener is
        // attached to them.
        settingRef.keepSynced(true);
        browserRef.keepSynced(true);
        appRef.keepSynced(true);
    }
    /**
     * Only acts when context is the ScheduledSetting activity; key must be the preference key in
     * the fragment tagged "ScheduledSettingFragment", and the raw time string becomes its summary.
     */
    public void updateSummary(String key, String timeString) {
        if (context instanceof ScheduledSetting){
            ScheduledSetting.ScheduledSettingFragment scheduledSettingFragment =
                    (ScheduledSetting.ScheduledSettingFragment)context.getFragmentManager().findFragmentByTag("ScheduledSettingFragment");
            Preference pref = scheduledSettingFragment.findPreference(key);
            pref.setSummary(timeString);
        }
    }
    /**
     * yesNo is read with Boolean.parseBoolean, so anything other than "true" (case-insensitive)
     * unchecks; a key with no matching preference is ignored.
     */
    public void setCheckedPreference(String key,String yesNo){
        if (context instanceof ScheduledSetting){
            boolean isChecked = Boolean.parseBoolean(yesNo);
            ScheduledSetting.ScheduledSettingFragment scheduledSettingFragment =
                    (ScheduledSetting.ScheduledSettingFragment)context.getFragmentManager().findFragmentByTag("ScheduledSettingFragment");
            CheckBoxPreference pref = (CheckBoxPreference)scheduledSettingFragment.findPreference(key);
            if (pref != null) {
                pref.setChecked(isChecked);
            }
        }
    }
    /**
     * Picked up by listenAlwaysWakeUp, which sets or clears the keep-screen-on flag and the local
     * setting.
     */
    public void setAlwaysWakeUp(String enable){
        try {
            if (settingRef != null) {
                settingRef.child("schedule").child("schedule_always_wake_up").setValue(enable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * "false" here makes listenAppRestart cancel every restart day present in the snapshot.
     */
    public void setAppRestartEnabled(String enable){
        try {
            if (settingRef != null){
                settingRef.child("schedule").child("schedule_app_restart").child("isenable").setValue(enable);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * The stored time repeats daily once listenAppRestart schedules it.
     */
    public void setAppRestartSchedule(String day, String time){
        try {
            if (settingRef != null){
                settingRef.child("schedule").child("schedule_app_restart").child(day).setValue(time);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Both branches write enable to schedule_power_connect when settingRef is set, so the stored
     * flag read first does not change what is written; listenPowerConnect then applies it.
     */
    public void setPowerConnect(String enable) {
        try {
            if (DeviceUtil.getBooleanSetting(context,"schedule_power_connect",DeviceUtil.trueFlag5)) {
                if (settingRef == null) {
                    return;
                }
                settingRef.child("schedule").child("schedule_power_connect").setValue(enable);
            } else {
                if (settingRef == null) {
                    return;
                }
                settingRef.child("schedule").child("schedule_power_connect").setValue(enable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
