/*
 * Runs three seconds after a successful deactivation and erases the device through the device
 * policy service, only when the listener's wipeData flag is set.
 */
package net.pelvoza.enterprisedevicekiosklockdown.firebase;

import android.app.admin.DevicePolicyManager;
import android.content.Context;

class WipeDataTask implements Runnable {
    final DeactivateResponseListener listener;

    WipeDataTask(DeactivateResponseListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            if(listener.wipeData){
                DevicePolicyManager mDevicePolicyManager = (DevicePolicyManager)
                        listener.context.getSystemService(Context.DEVICE_POLICY_SERVICE);
                // Flag 0 requests a plain wipe; any failure is printed.
                mDevicePolicyManager.wipeData(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
