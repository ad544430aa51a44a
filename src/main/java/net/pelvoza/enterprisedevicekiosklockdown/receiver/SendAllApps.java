/*
 * Answers the SEND_DEVICE_DETAILS broadcast by collecting the device's launcher activities and
 * installed system packages. It marks each one as allowed or not from the local kiosk database and
 * uploads the combined list to the Firebase Realtime Database under the activation code and device
 * token. onReceive stores the context, package manager and activation code in fields, then starts
 * an AsyncTask. The task builds the launcher list and then the system list off the main thread,
 * and onPostExecute writes the result on the main thread. The launcher list must be built first:
 * that step opens the appDbHelper the system step reads, and its package names keep system entries
 * from being listed twice.
 */
package net.pelvoza.enterprisedevicekiosklockdown.receiver;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Base64;

import app.database.KioskDatabase;
import app.settings.DeviceUtil;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.pelvoza.enterprisedevicekiosklockdown.HomeActivity;
import net.pelvoza.enterprisedevicekiosklockdown.pojo.ApplicationDetails;
import net.pelvoza.enterprisedevicekiosklockdown.pojo.PkgComponent;

public class SendAllApps extends BroadcastReceiver {

    /**
     * Set in onReceive and read by both builder methods and the task, so nothing here works before
     * onReceive has run.
     */
    Context appContext;
    private List<ResolveInfo> resolveInfos = null;
    private List <String> packageNames = null;
    private List <String> componentNames = null;
    /**
     * Package and component pairs of local apps-table rows whose is_system_app is 0, rebuilt on
     * each buildAppDetails call and compared with every launcher activity.
     */
    private List<PkgComponent> pkgComponents = null;
    /**
     * Set in onReceive and reused by the task for the launcher query, by the label sort and by
     * buildSystemAppDetails for icon loading.
     */
    private PackageManager packageManager = null;
    DatabaseReference appsRef;
    FirebaseDatabase database;
    /**
     * Opened by buildAppDetails and read again by buildSystemAppDetails without reopening.
     */
    protected KioskDatabase appDbHelper;
    /**
     * Root node of the upload path; onReceive only starts the task when this is non-blank.
     */
    String activationCode;
    /**
     * Launcher entries first, with the sorted system entries appended before upload.
     */
    private ArrayList<ApplicationDetails> appDetails;

    /**
     * Turns each launcher activity into an ApplicationDetails entry. The entry is flagged allowed
     * only when both its package and its component equal, ignoring case, a non-system row of the
     * local apps table. Example: a row (com.example, com.example.Main) with is_system_app 0 marks
     * that activity allowed, while another activity of com.example stays not allowed. An exception
     * on one activity is printed and drops only that entry.
     */
    @SuppressLint("Range")
    private ArrayList<ApplicationDetails> buildAppDetails(List<ResolveInfo> resolveInfos) {

        packageNames = new ArrayList<>();
        componentNames = new ArrayList<>();
        pkgComponents = new ArrayList<>();

        ArrayList<ApplicationDetails> appDetailsArray = new ArrayList<>();

        appDbHelper = new KioskDatabase(appContext);
        if (!appDbHelper.isOpen()) {
            // Opens the helper only if it is not already open; buildSystemAppDetails later queries
            // the same open helper.
            appDbHelper.open();
        }
        Cursor cursor = appDbHelper.getApps();
        // On an empty table moveToFirst leaves the cursor after the last row, so the loop runs
        // zero times and every launcher activity is uploaded as not allowed.
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {

            String packName = cursor.getString(cursor.getColumnIndex("package_name"));
            String comName = cursor.getString(cursor.getColumnIndex("component_name"));
            int systemApp = cursor.getInt(cursor.getColumnIndex("is_system_app"));

            // Only non-system rows take part in this match; rows with is_system_app 1 are matched
            // by package name alone in buildSystemAppDetails.
            if (systemApp == 0) {
                packageNames.add(packName);
                componentNames.add(comName);
                pkgComponents.add(new PkgComponent(packName, comName));
            }
            cursor.moveToNext();

        }
        cursor.close();

        for (ResolveInfo ri : resolveInfos) {

            try {
                ActivityInfo activityInfo = ri.activityInfo;

                String packageName = activityInfo.packageName;
                String componentName = activityInfo.name;

                packageManager = appContext.getPackageManager();

                String appName = activityInfo.loadLabel(packageManager).toString();

                boolean isAllowedApp = false;

                // Leaves out the app's own RunTimePermissionInfoActivity so it never appears in
                // the uploaded list.
                if (!(packageName.equalsIgnoreCase("net.pelvoza.enterprisedevicekiosklockdown")
                        && componentName.equalsIgnoreCase("net.pelvoza.enterprisedevicekiosklockdown.RunTimePermissionInfoActivity"))) {

                    if (pkgComponents != null && !pkgComponents.isEmpty()) {

                        for (int i = 0; i < pkgComponents.size(); i++){
                            String pkg = pkgComponents.get(i).getPackageName();
                            String comp = pkgComponents.get(i).getComponentName();

                            if (packageName.equalsIgnoreCase(pkg) && componentName.equalsIgnoreCase(comp)) {
                                isAllowedApp = true;
                                break;
                            }
                        }

                    }

                    // Uses the exact activity's icon where it resolves; an empty string comes back
                    // if no icon can be encoded.
                    final String base64Icon = loadIconBase64(packageName, componentName, packageManager);

                    // The final false marks a launcher entry, as opposed to the system entries
                    // built in buildSystemAppDetails.
                    appDetailsArray.add(new ApplicationDetails(appName, packageName, componentName, isAllowedApp, base64Icon, false));

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return appDetailsArray;

    }

    /**
     * Lists installed packages whose FLAG_SYSTEM bit is set and whose package name is not already
     * among the launcher entries passed in. Each one is flagged allowed when its package name
     * matches a local row with is_system_app 1. Example: a system package that has a launcher
     * activity is already in appDetails and is skipped, while one without a launcher activity is
     * added with system flag true.
     */
    @SuppressLint("Range")
    private ArrayList<ApplicationDetails> buildSystemAppDetails(ArrayList<ApplicationDetails> appDetails) {

        ArrayList<ApplicationDetails> appDetailsArray = new ArrayList<>();
        ArrayList <String> systemAppPackageNames = new ArrayList<>();
        Cursor cursor = appDbHelper.getApps();
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {

            String packName = cursor.getString(cursor.getColumnIndex("package_name"));
            int systemApp = cursor.getInt(cursor.getColumnIndex("is_system_app"));

            if (systemApp == 1) {
                systemAppPackageNames.add(packName);

            }
            cursor.moveToNext();

        }
        cursor.close();

        // Flags 0 return basic PackageInfo, which is enough to read applicationInfo flags and the
        // label.
        List<PackageInfo> packageNamesSystem = appContext.getPackageManager().getInstalledPackages(0);

        for (int i = 0; i < packageNamesSystem.size(); i++) {

            try {
                PackageInfo packageInfo = packageNamesSystem.get(i);

                boolean systemApp = isSystemApp3(packageInfo);

                if (systemApp) {

                  String appName = packageInfo.applicationInfo.loadLabel(appContext.getPackageManager()).toString();
                  String packName =  packageInfo.packageName;

                  boolean isAllowedApp = false;
                  boolean isPresent2 = false;

                  // System rows are matched by package name only, ignoring case, since system
                  // entries carry no component.
                  if (!systemAppPackageNames.isEmpty()) {

                    for (int j = 0; j < systemAppPackageNames.size(); j++) {

                        if (packName.equalsIgnoreCase(systemAppPackageNames.get(j))) {
                            isAllowedApp = true;
                            break;
                        }

                    }

                  }

                  // isPresent2 goes true when a launcher entry already covers this package, which
                  // keeps one package from being uploaded both ways.
                  if (!appDetails.isEmpty()) {

                      for (int k = 0; k < appDetails.size(); k++) {

                          if (packName.equalsIgnoreCase(appDetails.get(k).getAppPackageName())) {
                              isPresent2 = true;
                              break;
                          }

                      }

                  }


                  if (!isPresent2) {

                      // A null component makes loadIconBase64 use the application icon.
                      final String base64Icon = loadIconBase64(packName, null, packageManager);

                      // The component is stored as the literal string "null"; UpdateAppReceiver
                      // treats that string like a blank component and matches such entries by
                      // package alone.
                      appDetailsArray.add(new ApplicationDetails(appName, packName, "null", isAllowedApp, base64Icon, true));

                  }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

    }

        return appDetailsArray;
}

    /**
     * Returns the icon of the given activity, or of the application when the component is null,
     * blank or does not resolve, as a single-line (NO_WRAP) Base64 string of PNG bytes. It returns
     * an empty string when the icon is null or any step throws, for example when the package is
     * not installed. The quality value 70 is ignored for PNG, which is lossless.
     */
    public static String loadIconBase64(String packageName, String componentName, PackageManager pm) {
        String base64Icon = "";
        try {
            PackageItemInfo info;

            if (componentName != null && !componentName.trim().isEmpty()) {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(packageName, componentName));
                ResolveInfo resolveInfo = pm.resolveActivity(intent, 0);
                // resolveActivity yields null when the component no longer exists, so the
                // application's info is used instead.
                info = resolveInfo != null ? resolveInfo.activityInfo : pm.getApplicationInfo(packageName, 0);
            } else {
                // fallback: use application info icon
                info = pm.getApplicationInfo(packageName, 0);
            }

            Drawable icon = info.loadIcon(pm);
            if (icon != null) {
                Bitmap bitmap = DeviceUtil.drawableToBitmap(icon);
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 70, outputStream);
                byte[] imageBytes = outputStream.toByteArray();
                base64Icon = Base64.encodeToString(imageBytes, Base64.NO_WRAP);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return base64Icon;
    }


    private boolean isSystemApp3(PackageInfo pInfo) {

      // Tests only the FLAG_SYSTEM bit of the application flags.
      return (pInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;

}


    /**
     * Acts only on SEND_DEVICE_DETAILS, matched ignoring case, and only once a non-blank
     * activation code is stored; otherwise it returns without doing anything.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        appContext = context;
        String action = intent.getAction();

        if (action != null && action.equalsIgnoreCase("net.pelvoza.enterprisedevicekiosklockdown.SEND_DEVICE_DETAILS")) {

            packageManager = appContext.getPackageManager();

            activationCode = DeviceUtil.getSettingString(appContext, "activation_code", "");

            if (activationCode != null && !activationCode.trim().isEmpty()) {

                // Package scanning and icon encoding can be slow, so they run in doInBackground
                // rather than in onReceive.
                new AppSyncTask().execute();

            }

        }

    }

    /**
     * A non-static inner class, so it reads and writes the receiver's fields directly.
     */
    @SuppressLint("StaticFieldLeak")
    private class AppSyncTask extends AsyncTask<Void, Void, ArrayList<ApplicationDetails>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<ApplicationDetails> doInBackground(Void... params) {

        //Get Allowed Apps Details
            final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

            // ACTION_MAIN with CATEGORY_LAUNCHER returns one entry per launcher activity, so a
            // package with two launcher activities yields two entries.
            resolveInfos = packageManager.queryIntentActivities(mainIntent, 0);
            // Sorts by display label so launcher entries upload in label order.
            Collections.sort(resolveInfos, new ResolveInfo.DisplayNameComparator(packageManager));
            appDetails = new ArrayList<>();

            appDetails = buildAppDetails(resolveInfos);

        //SYSTEM APPS SYNC

            ArrayList<ApplicationDetails> appDetails2 = buildSystemAppDetails(appDetails);

            //Sort System Apps Array List
            Collections.sort(appDetails2, new Comparator<ApplicationDetails>() {
                @Override
                public int compare(ApplicationDetails o1, ApplicationDetails o2) {
                    return (o1.getAppLabel().compareToIgnoreCase(o2.getAppLabel()));
                }
            });

            // The final order is launcher entries by label, then system entries by label, ignoring
            // case.
            appDetails.addAll(appDetails2);

            return appDetails;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(ArrayList<ApplicationDetails> allAppDetails) {

            super.onPostExecute(allAppDetails);

            String deviceToken = DeviceUtil.getDeviceToken(appContext);

            if (deviceToken != null && !deviceToken.trim().isEmpty()) {

                database = FirebaseDatabase.getInstance();
                database.goOnline();

                // Path is <activationCode>/<deviceToken>/application_details.
                appsRef = database.getReference(activationCode).child(deviceToken).child("application_details");
                // Each sync replaces the entries of the one before.
                appsRef.removeValue();

                for (int i = 0; i < allAppDetails.size(); i++) {

                    // push() generates a new unique child key for every entry, so each sync
                    // creates fresh keys.
                    String uniqueID = appsRef.push().getKey();
                    String allAppName = allAppDetails.get(i).getAppComponentName();
                    String allAppPackage = allAppDetails.get(i).getAppPackageName();

                    // Copies only the six fields that make up the stored node into a fresh object
                    // before writing it.
                    ApplicationDetails appDetails = new ApplicationDetails();
                    appDetails.setAppPackageName(allAppPackage);
                    appDetails.setAppLabel(allAppDetails.get(i).getAppLabel());
                    appDetails.setAppComponentName(allAppName);
                    appDetails.setAllowedApp(allAppDetails.get(i).isAllowedApp());
                    appDetails.setSystemApp(allAppDetails.get(i).isSystemApp());
                    appDetails.setIconbase64(allAppDetails.get(i).getIconbase64());

                    appsRef.child(uniqueID).setValue(appDetails);
                }

                // Firebase writes are asynchronous, so this call can run before the entries reach
                // the server.
                HomeActivity.syncCloudSettings(appContext);
            }

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

}
