/*
 * Answers the UPDATE_APP broadcast by setting allowedApp to true on each entry under
 * <activationCode>/<deviceToken>/application_details that matches a row of the local apps table.
 * The rows are read synchronously into a list before a one-time Firebase read, and the callback
 * walks the uploaded entries against that list. Entries with a real component are matched on
 * package and component; entries whose component is blank or the string "null", as system entries
 * are uploaded, are matched on package alone. Entries that do not match keep their stored value.
 */
package net.pelvoza.enterprisedevicekiosklockdown.receiver;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import app.database.KioskDatabase;
import app.settings.DeviceUtil;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

import net.pelvoza.enterprisedevicekiosklockdown.pojo.ApplicationDetails;
import net.pelvoza.enterprisedevicekiosklockdown.pojo.PkgComponent;

public class UpdateAppReceiver extends BroadcastReceiver {

    @Override
    @SuppressLint("Range")
    public void onReceive(Context appContext, Intent intent) {

        String action = intent.getAction();
        String msg;

        if (action != null && action.equalsIgnoreCase("net.pelvoza.enterprisedevicekiosklockdown.UPDATE_APP")) {

            String activationCode = DeviceUtil.getSettingString(appContext, "activation_code", "");

            if (activationCode != null && !activationCode.trim().isEmpty()) {

                String deviceToken = DeviceUtil.getDeviceToken(appContext);

                if (deviceToken != null && !deviceToken.trim().isEmpty()) {

                    FirebaseDatabase database = FirebaseDatabase.getInstance();
                    database.goOnline();
                    DatabaseReference userRef = database.getReference(activationCode).child(deviceToken).child("application_details");

                    // Holds every row of the apps table, system and non-system alike.
                    List<PkgComponent> allowedAppPackageComponent = new ArrayList<PkgComponent>();

                    final KioskDatabase appDbHelper = new KioskDatabase(appContext);
                    appDbHelper.open();

                    Cursor cursor = appDbHelper.getApps();

                    cursor.moveToFirst();

                    while(!cursor.isAfterLast()){

                        String packName = cursor.getString(cursor.getColumnIndex("package_name"));
                        String comName = cursor.getString(cursor.getColumnIndex("component_name"));
                        int systemApp = cursor.getInt(cursor.getColumnIndex("is_system_app"));


                        allowedAppPackageComponent.add(new PkgComponent(packName, comName));
                        cursor.moveToNext();

                    }

                    cursor.close();
                    // The database is closed before the asynchronous callback runs; the callback
                    // uses only this list.
                    appDbHelper.close();

                    // Number of local rows, used as the number of entries to mark before the loop
                    // stops parsing.
                    final int count = allowedAppPackageComponent.size();

                    userRef.addListenerForSingleValueEvent(
                            new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    // Counts entries set to true. Example: with 2 rows and entries
                                    // A (match), B (match), C in that order, setCount reaches 2 at
                                    // B and C is never parsed.
                                    int setCount = 0;
                                    for (DataSnapshot ds : dataSnapshot.getChildren()) {

                                        // Stop once every locally allowed app has been marked
                                        if (count != setCount) {
                                            ApplicationDetails appDetails = ds.getValue(ApplicationDetails.class);

                                            if (appDetails != null) {

                                                String packName = appDetails.getAppPackageName();
                                                String componentName = appDetails.getAppComponentName();

                                                for (int i = 0; i < allowedAppPackageComponent.size(); i++) {

                                                    PkgComponent pkgComponent = allowedAppPackageComponent.get(i);

                                                    String packageName = pkgComponent.getPackageName();
                                                    String componentNameDB = pkgComponent.getComponentName();

                                                    // A component of null, blank or the literal "null"
                                                    // sends the entry to the package-only branch.
                                                    if (componentName != null && !componentName.trim().isEmpty() && !componentName.equalsIgnoreCase("null")) {

                                                        if (packName.equalsIgnoreCase(packageName) && componentName.equalsIgnoreCase(componentNameDB)) {
                                                            String key = ds.getKey();
                                                            userRef.child(key).child("allowedApp").setValue(true);
                                                            setCount++;
                                                            // Stops at the first matching row, so each entry is
                                                            // set and counted at most once.
                                                            break;
                                                        }

                                                    } else {

                                                        // Any row with the same package, ignoring case,
                                                        // marks a package-only entry.
                                                        if (packName.equalsIgnoreCase(packageName)) {
                                                            String key = ds.getKey();
                                                            userRef.child(key).child("allowedApp").setValue(true);
                                                            setCount++;
                                                            break;
                                                        }

                                                    }

                                                }
                                            }

                                        }
                                    }

                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {
                                    // Getting Allowed App status failed, log a message
                                    Log.i("UpdateAppReceiver:", "databaseError", databaseError.toException());
                                }
                            });

                }

            } else {

                // Reached only for a blank activation code; a missing device token returns without
                // a log.
                msg = "Invalid ACTIVATION CODE!";
                Log.i("UpdateAppReceiver: ", msg);

            }

        } else {

            // Reached for any other action or a null action.
            msg = "Action Not Found!";
            Log.i("UpdateAppReceiver: ", msg);

        }

    }

}
