/*
 * Answers the UPDATE_APP_ALLOWED_REMOVE broadcast by setting allowedApp to false on matching
 * entries under <activationCode>/<deviceToken>/application_details in the Firebase Realtime
 * Database. Entries are fetched by the PACKAGE extra. When a COMPONENT extra is present, only
 * entries with that component, ignoring case, are changed; otherwise every entry fetched for the
 * package is.
 */
package net.pelvoza.enterprisedevicekiosklockdown.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.settings.DeviceUtil;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import net.pelvoza.enterprisedevicekiosklockdown.pojo.ApplicationDetails;

public class UpdateAppAfterAllowedRemoved extends BroadcastReceiver {

    @Override
    public void onReceive(Context appContext, Intent intent) {

        String action = intent.getAction();

        if (action != null && action.equalsIgnoreCase("net.pelvoza.enterprisedevicekiosklockdown.UPDATE_APP_ALLOWED_REMOVE")) {

            String activationCode = DeviceUtil.getSettingString(appContext, "activation_code", "");

            if (activationCode != null && !activationCode.trim().isEmpty()) {

                String deviceToken = DeviceUtil.getDeviceToken(appContext);

                if (deviceToken != null && !deviceToken.trim().isEmpty()) {

                    // Both extras may be absent. A null COMPONENT selects the package-only branch
                    // in the callback.
                    String packName = intent.getStringExtra("PACKAGE");
                    String componentName = intent.getStringExtra("COMPONENT");

                    FirebaseDatabase database = FirebaseDatabase.getInstance();
                    database.goOnline();
                    DatabaseReference userRef = database.getReference(activationCode);

                    // equalTo on appPackageName is an exact, case-sensitive match on the server,
                    // while the checks in the callback ignore case.
                    userRef.child(deviceToken).child("application_details").orderByChild("appPackageName").equalTo(packName)
                            .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            for (DataSnapshot dataSnapshot1 : dataSnapshot.getChildren()) {


                                ApplicationDetails appDetails = dataSnapshot1.getValue(ApplicationDetails.class);

                                // Example: PACKAGE com.example with COMPONENT com.example.Main
                                // clears only that activity's entry; a system entry for
                                // com.example with component "null" keeps its value.
                                if (componentName != null) {
                                    if (appDetails != null) {

                                        String compName = appDetails.getAppComponentName();

                                        if (componentName.equalsIgnoreCase(compName)) {
                                            String key = dataSnapshot1.getKey();
                                            userRef.child(deviceToken).child("application_details").child(key).child("allowedApp").setValue(false);
                                        }
                                    }

                                } else {

                                    // With no component given, every entry the query returned for
                                    // the package is cleared.
                                    if (appDetails != null) {
                                        String pkg = appDetails.getAppPackageName();

                                        if (pkg.equalsIgnoreCase(packName)) {
                                            String key = dataSnapshot1.getKey();
                                            userRef.child(deviceToken).child("application_details").child(key).child("allowedApp").setValue(false);
                                        }
                                    }

                                }

                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            // On a failed read nothing is changed and the error is only logged.
                            Log.e("Realtime", "onCancelled", databaseError.toException());
                        }

                    });

                }

            }
        }


    }
}
