/*
 * Answers the UPDATE_PASSWORD broadcast by writing the PASSWORD extra to both adminPassword and
 * adminPendingPassword under <activationCode>/<deviceToken>/device_details in the Firebase
 * Realtime Database, provided an activation code and device token are stored.
 */
package net.pelvoza.enterprisedevicekiosklockdown.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.settings.DeviceUtil;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

public class UpdatePassword  extends BroadcastReceiver {

    FirebaseDatabase database;
    DatabaseReference deviceDetailsRef;

    @Override
    public void onReceive(Context appContext, Intent intent) {

        String action = intent.getAction();

        if (action != null && action.equalsIgnoreCase("net.pelvoza.enterprisedevicekiosklockdown.UPDATE_PASSWORD")) {

            String activationCode = DeviceUtil.getSettingString(appContext, "activation_code", "");

            if (activationCode != null && !activationCode.trim().isEmpty()) {

                String deviceToken = DeviceUtil.getDeviceToken(appContext);

                if (deviceToken != null && !deviceToken.trim().isEmpty()) {

                    // When the extra is absent this is null, and setValue(null) deletes both
                    // children.
                    String adminPendingPassword = intent.getStringExtra("PASSWORD");

                    database = FirebaseDatabase.getInstance();
                    database.goOnline();
                    deviceDetailsRef = database.getReference(activationCode).child(deviceToken).child("device_details");
                    // Child-level writes change only these two fields, whereas SendDeviceDetails
                    // replaces the whole device_details node.
                    deviceDetailsRef.child("adminPassword").setValue(adminPendingPassword);
                    deviceDetailsRef.child("adminPendingPassword").setValue(adminPendingPassword);

                }

            }
        }

    }
}
