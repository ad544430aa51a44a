/*
 * Handles an add-app broadcast by finding the launcher activities of the named package and writing
 * a record for each one to Firebase Realtime Database. The broadcast's action is checked first,
 * then the stored activation code and the device token; both must be non-blank or nothing is
 * written. Records go under activation code, then device token, then application_details, and each
 * record gets a fresh push key. Any exception is caught and printed, so a failed write leaves no
 * other trace.
 */
package net.pelvoza.enterprisedevicekiosklockdown.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import app.settings.DeviceUtil;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.List;

import net.pelvoza.enterprisedevicekiosklockdown.pojo.ApplicationDetails;

public class AddApp extends BroadcastReceiver {

    /**
     * Points at the application_details node; it is reassigned on each matching broadcast and used
     * only inside onReceive.
     */
    DatabaseReference appsReference;

    @Override
    public void onReceive(Context context, Intent intent) {

        try {

            // A broadcast with no action throws here and ends in the catch below, so it is
            // ignored.
            if (intent.getAction().equalsIgnoreCase("net.pelvoza.enterprisedevicekiosklockdown.ADD_APP")) {

                String activation_code = DeviceUtil.getSettingString(context, "activation_code", "");

                if (activation_code != null && !activation_code.trim().isEmpty()) {

                    // If PACKAGE is absent this is null, and equalsIgnoreCase(null) below is
                    // false, so no record is written; IS_ALLOWED_APP defaults to false.
                    String packagename = intent.getStringExtra("PACKAGE");
                    boolean isAllowedApp = intent.getBooleanExtra("IS_ALLOWED_APP",false);

                    String deviceToken = DeviceUtil.getDeviceToken(context);

                    if (deviceToken != null && !deviceToken.trim().isEmpty()) {

                        final PackageManager pm = context.getPackageManager();

                        Intent main = new Intent(Intent.ACTION_MAIN, null);
                        main.addCategory(Intent.CATEGORY_LAUNCHER);
                        // Returns every activity that answers ACTION_MAIN with CATEGORY_LAUNCHER,
                        // so an app without a launcher entry never matches and gets no record.
                        List<ResolveInfo> newApps = pm.queryIntentActivities(main, 0);

                        FirebaseDatabase database = FirebaseDatabase.getInstance();
                        database.goOnline();

                        appsReference = database.getReference(activation_code).child(deviceToken).child("application_details");

                        for (ResolveInfo info : newApps) {

                            ActivityInfo ai = info.activityInfo;
                            String pkgName = ai.packageName;

                            // The match ignores case, and a package with two launcher activities
                            // yields two records, each under its own key.
                            if (pkgName.equalsIgnoreCase(packagename)) {

                                // push() makes a new, unique child key on the client; the record
                                // is then stored under that key.
                                DatabaseReference databaseReference = appsReference.push();
                                String key = databaseReference.getKey();

                                String cmpName = ai.name;
                                CharSequence label = ai.loadLabel(pm);
                                String launchname = label.toString();

                                String iconBase64 = SendAllApps.loadIconBase64(pkgName, cmpName, pm);

                                ApplicationDetails appDetails = new ApplicationDetails();
                                appDetails.setAppPackageName(packagename);
                                appDetails.setAppLabel(launchname);
                                appDetails.setAppComponentName(cmpName);
                                appDetails.setAllowedApp(isAllowedApp);
                                appDetails.setIconbase64(iconBase64);

                                if (key != null)
                                    appsReference.child(key).setValue(appDetails);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
