/*
 * Schedules, checks and cancels repeating broadcast alarms through AlarmManager, and records each
 * scheduled id in default SharedPreferences as a JSON array so they can all be cancelled later.
 * The list is stored under this app's package name concatenated with appPackage, so each
 * appPackage value has its own list. Every helper reloads the list from preferences before
 * changing it and writes the whole list back.
 */
package app.settings;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class AlarmScheduler {

    /**
     * Each alarm is keyed by alarmId and the intent, so cancelAlarm and isAlarmSet must pass an
     * intent that filter-matches this one. delayMillis is used as an absolute wall-clock time in
     * RTC_WAKEUP, not as a delay; the alarm then repeats every intervalMillis.
     */
    public static void scheduleAlarm(Context context, Intent intent, int alarmId, long delayMillis, long intervalMillis, String appPackage){
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // FLAG_UPDATE_CURRENT reuses an existing PendingIntent with the same request code and a
        // filter-matching intent. setRepeating with that same PendingIntent replaces the earlier
        // alarm, so scheduling an id again reschedules it rather than adding a second alarm.
        PendingIntent pi = PendingIntent.getBroadcast(context, alarmId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        am.setRepeating(AlarmManager.RTC_WAKEUP, delayMillis, intervalMillis, pi);
        // The id is recorded only after setRepeating returns. addScheduledId skips ids already
        // listed, so repeated scheduling leaves one entry.
        addScheduledId(context, alarmId, appPackage);
    }

    public static void cancelAlarm(Context context, Intent intent, int alarmId, String appPackage){
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // AlarmManager.cancel matches alarms by an equal PendingIntent, meaning the same request
        // code and a filter-matching intent, so the alarm set by scheduleAlarm with this id and
        // intent is removed.
        PendingIntent pi = PendingIntent.getBroadcast(context, alarmId, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        am.cancel(pi);
        // Cancelling the PendingIntent itself makes the FLAG_NO_CREATE lookup in isAlarmSet return
        // null afterwards.
        pi.cancel();
        removeScheduledId(context, alarmId, appPackage);
    }

    public static boolean isAlarmSet(Context context, Intent intent, int alarmId){
        // FLAG_NO_CREATE returns null instead of creating one, so this reports whether a matching
        // PendingIntent exists, not whether AlarmManager still holds an alarm.
        return (PendingIntent.getBroadcast(context, alarmId, intent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE) != null);
    }

    public static void cancelAllAlarms(Context context, Intent intent, String appPackage){
        List<Integer> scheduledAlarmIds = loadScheduledIds(context, appPackage);
        for(int scheduledAlarmId : scheduledAlarmIds){
            // An id is cancelled only when a matching PendingIntent exists for the given intent.
            // Ids without one stay in the stored list.
            if(isAlarmSet(context, intent, scheduledAlarmId))
                cancelAlarm(context, intent, scheduledAlarmId, appPackage);
        }
    }

    private static List<Integer> loadScheduledIds(Context context, String appPackage){
        List<Integer> alarmIds = new ArrayList<>();
        try {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            // A missing key yields "[]" and an empty list. On a parse error the exception is
            // printed and the ids read before it are returned.
            JSONArray jsonAlarmIds = new JSONArray(sharedPreferences.getString(context.getPackageName() + appPackage, "[]"));
            for(int i=0; i<jsonAlarmIds.length(); i++){
                alarmIds.add(jsonAlarmIds.getInt(i));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return alarmIds;
    }

    private static void removeScheduledId(Context context, int alarmId, String appPackage){
        List<Integer> scheduledAlarmIds = loadScheduledIds(context, appPackage);
        if(scheduledAlarmIds!=null){
            for(int i=0; i<scheduledAlarmIds.size(); i++){
                if(scheduledAlarmIds.get(i) == alarmId)
                    scheduledAlarmIds.remove(i);
            }
            saveScheduledIds(context, scheduledAlarmIds, appPackage);
        }
    }

    private static void addScheduledId(Context context, int alarmId, String appPackage){
        List<Integer> scheduledIds = loadScheduledIds(context, appPackage);
        if(scheduledIds!=null){
            if(scheduledIds.contains(alarmId))
                return;
            scheduledIds.add(alarmId);
            saveScheduledIds(context, scheduledIds, appPackage);
        }
    }

    private static void saveScheduledIds(Context context, List<Integer> alarmIds, String appPackage){
        JSONArray jsonAlarmIds = new JSONArray();
        for(int alarmId : alarmIds)
            jsonAlarmIds.put(alarmId);
        SharedPreferences.Editor preferenceEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        preferenceEditor.putString(context.getPackageName() + appPackage, jsonAlarmIds.toString());
        // apply updates the in-memory preferences at once and writes to disk asynchronously, so
        // the next loadScheduledIds already sees the change.
        preferenceEditor.apply();
    }
}
