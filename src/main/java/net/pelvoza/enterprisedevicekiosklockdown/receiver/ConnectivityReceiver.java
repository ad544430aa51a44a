/*
 * Reacts to connectivity changes. It works out whether a network is connected or connecting, tells
 * the static listener, and, when both activation code and device token are set, writes Online to
 * deviceStatus under the device's device_details node. This receiver never writes an offline
 * status.
 */
package net.pelvoza.enterprisedevicekiosklockdown.receiver;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.settings.DeviceUtil;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

public class ConnectivityReceiver extends BroadcastReceiver {
    FirebaseDatabase database;
    DatabaseReference deviceReference;

    /**
     * Static, so only the last assigned listener is called; when it is null, nobody is notified.
     */
    public static ConnectivityListener listener;

    @Override
    @SuppressLint({"UnsafeProtectedBroadcastReceiver"})
    public void onReceive(Context context, Intent intent) {
        try {

            String activation_code = DeviceUtil.getSettingString(context,"activation_code","");

            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            // A null active network means there is no network, so the result is false.
            boolean isConnected = (activeNetwork != null && activeNetwork.isConnectedOrConnecting());

            // The listener is told before the activation checks, so it hears every change even on
            // a device that is not activated.
            if (listener != null)
                listener.onConnectivityChanged(isConnected);

            if (activation_code != null && !activation_code.trim().isEmpty()) {

                String deviceToken = DeviceUtil.getDeviceToken(context);

                if (deviceToken != null && !deviceToken.trim().isEmpty()) {

                    database = FirebaseDatabase.getInstance();
                    database.goOnline();

                    deviceReference = database.getReference(activation_code).child(deviceToken).child("device_details");

                    // Only the connected case is written; a disconnect leaves the stored status as
                    // it was.
                    if (isConnected)
                        deviceReference.child("deviceStatus").setValue("Online");

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives true when a network is connected or connecting, false otherwise.
     */
    public interface ConnectivityListener {
        void onConnectivityChanged(boolean connected);
    }
}
