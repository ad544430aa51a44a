/*
 * Handles a remove-app broadcast. When the activation code and device token are set, it queries
 * the device's application_details node for records whose appPackageName equals the PACKAGE extra
 * and deletes each one. A single package can have several such records, one per launcher activity,
 * and all of them are removed.
 */
package net.pelvoza.enterprisedevicekiosklockdown.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.settings.DeviceUtil;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class RemoveApp extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        // A broadcast with no action is ignored.
        if (action != null) {

            if (action.equalsIgnoreCase("net.pelvoza.enterprisedevicekiosklockdown.REMOVE_APP")) {

                String activation_code = DeviceUtil.getSettingString(context, "activation_code", "");

                if (activation_code != null && !activation_code.trim().isEmpty()) {

                    String packageName = intent.getStringExtra("PACKAGE");

                    String deviceToken = DeviceUtil.getDeviceToken(context);

                    if (deviceToken != null && !deviceToken.trim().isEmpty()) {

                        FirebaseDatabase database = FirebaseDatabase.getInstance();
                        database.goOnline();

                        database.getReference(activation_code)
                                .child(deviceToken)
                                .child("application_details")
                                .orderByChild("appPackageName")
                                .equalTo(packageName)
                                .addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {

                                        // Each matching child is removed on its own; an empty
                                        // result removes nothing.
                                        for (DataSnapshot appSnapshot : dataSnapshot.getChildren()) {
                                            appSnapshot.getRef().removeValue();
                                        }
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {
                                        // A cancelled query, such as one denied by database rules,
                                        // is only logged and nothing is removed.
                                        Log.e("Realtime", "onCancelled", databaseError.toException());
                                    }
                                });
                    }
                }
            }
        }

    }
}
