/*
 * Runs after a broadcast to restore kiosk state and relaunch the apps marked to start at startup.
 * It marks boot as completed, syncs cloud settings, and may start ExpService. It then reads the
 * launch-at-startup list from the local database and starts each app's launch activity. The
 * service start has its own try, so a failure there still lets the apps launch. The outer catch
 * covers everything else.
 */
package net.pelvoza.enterprisedevicekiosklockdown.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import app.database.KioskDatabase;
import app.settings.DeviceUtil;
import app.settings.PrefsStore;

import net.pelvoza.enterprisedevicekiosklockdown.HomeActivity;
import net.pelvoza.enterprisedevicekiosklockdown.service.ExpService;

public class BootUpReceiver extends BroadcastReceiver {

    /**
     * Local database helper, opened on each broadcast to read the launch-at-startup list.
     */
    KioskDatabase dbHelper;

    Context appContext;

    @Override
    public void onReceive(Context context, Intent intent) {

        try {

            if (intent != null) {

                appContext = context;

                dbHelper = new KioskDatabase(context);
                dbHelper.open();

                PrefsStore.getInstance(appContext).setBootCompleted(true);

                HomeActivity.syncCloudSettings(appContext);

                try {

                    // Despite its name, userEmail holds the activation expiry setting; ExpService
                    // starts only when that value is non-blank and single_app_mode is on.
                    final String userEmail =
                            DeviceUtil.getSettingString(
                                    appContext,
                                    "activation_expire_date",
                                    ""
                            );

                    if (userEmail != null && !userEmail.trim().isEmpty()) {

                        if (DeviceUtil.getBooleanSetting(
                                appContext,
                                "single_app_mode",
                                false
                        )) {

                            Intent startIntent =
                                    new Intent(appContext, ExpService.class);

                            appContext.startService(startIntent);
                        }
                    }

                } catch (Exception e) {

                    e.printStackTrace();
                }

                // A null cursor skips launching altogether.
                Cursor startupCursor = dbHelper.getAppsLaunchAtStartup();

                if (startupCursor != null) {

                    try {
                    // Launch the stored apps from the last row to the first
                    startupCursor.moveToLast();

                    // Walks the rows backwards, so the first row is started last. With three rows,
                    // positions 2, 1 and 0 are read; then the position becomes -1 and the break
                    // fires. On an empty cursor, moveToLast leaves it before the first row, so the
                    // loop ends at once.
                    do {

                        if (startupCursor.isBeforeFirst())
                            break;

                        String packageName =
                                startupCursor.getString(
                                        startupCursor.getColumnIndex(
                                                "package_name"
                                        )
                                );

                        // The cursor steps back before the launch so that the continue below still
                        // moves to the next row instead of reading the same one again.
                        startupCursor.moveToPrevious();

                        Intent launchAppIntent =
                                appContext
                                        .getPackageManager()
                                        .getLaunchIntentForPackage(packageName);

                        // getLaunchIntentForPackage gives null for a package that is not installed
                        // or has no launch activity; that row is skipped.
                        if (launchAppIntent == null) continue;

                        launchAppIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // NEW_TASK is required to start an activity from a receiver's non-activity
                        // context.
                        launchAppIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        appContext.startActivity(launchAppIntent);

                    } while (true);

                    } finally {
                    // The finally closes the cursor even if a launch throws partway through the
                    // rows.
                    startupCursor.close();
                    }
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
