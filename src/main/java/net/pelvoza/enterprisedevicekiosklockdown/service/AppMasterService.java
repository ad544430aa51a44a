/*
 * Keeps the AppLockMonitorService singleton running inside a started service. onCreate starts it
 * with this service and the application, and each start command drives one onTimerTick.
 */
package net.pelvoza.enterprisedevicekiosklockdown.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class AppMasterService extends Service {

    AppLockMonitorService appMaster;

    @Override
    public void onCreate() {
        super.onCreate();
        appMaster = AppLockMonitorService.getInstance();
        appMaster.start(this, getApplication());
    }

    @Override
    public void onDestroy() {
        Log.e("PrivacyServices", "onDestroy");
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @SuppressLint("WrongConstant")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        appMaster.onTimerTick();
        // Each startService call triggers one tick; START_STICKY asks the system to recreate the
        // service after it is killed.
        return START_STICKY;
    }

}
