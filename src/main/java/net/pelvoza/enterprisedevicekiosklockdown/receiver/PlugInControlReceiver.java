/*
 * Locks the screen at once on any broadcast it receives, but only when the app's AdminReceiver is
 * an active device admin; otherwise it does nothing.
 */
package net.pelvoza.enterprisedevicekiosklockdown.receiver;

import android.app.ActivityManager;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class PlugInControlReceiver extends BroadcastReceiver{

    DevicePolicyManager devicePolicyManager;
    ActivityManager activityManager;

    @Override
    public void onReceive(Context context, Intent intent) {

        devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);

        // lockNow throws a SecurityException for an app that is not an active admin, so this check
        // comes first.
        boolean active = devicePolicyManager.isAdminActive(new ComponentName(context, AdminReceiver.class));


        if (active) {

            devicePolicyManager.lockNow();

        }

    }
}
