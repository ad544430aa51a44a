/*
 * Checks that HomeActivity's static send methods, and the connectivity change it listens for,
 * write under CODE1/tok1 in FirebaseDatabase, the path made from the stored activation code and
 * device token. setUp clears the root, stores those two values and runs AsyncTasks inline. read
 * returns a node's data by capturing the snapshot handed to a single-value listener. Launcher apps
 * are faked through the shadow package manager, and allowed apps are rows in KioskDatabase.
 */
package net.pelvoza.enterprisedevicekiosklockdown.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.CellSignalStrength;
import android.telephony.TelephonyManager;

import app.database.KioskDatabase;
import app.settings.DeviceUtil;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import net.pelvoza.enterprisedevicekiosklockdown.HomeActivity;
import net.pelvoza.enterprisedevicekiosklockdown.pojo.ApplicationDetails;
import net.pelvoza.enterprisedevicekiosklockdown.pojo.KioskAppDetail;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.SignalStrengthBuilder;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

/** The broadcasts HomeActivity sends write this device's node in the realtime database stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CloudSyncReceiversTest {
    Application app;
    DatabaseReference device;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Clears the whole tree so data written by earlier tests cannot satisfy these asserts.
        FirebaseDatabase.getInstance().getReference().removeValue();
        DeviceUtil.putStringSetting(app, "activation_code", "CODE1");
        DeviceUtil.putStringSetting(app, "device_token", "tok1");
        // The device node sits under the activation code, then the device token.
        device = FirebaseDatabase.getInstance().getReference("CODE1").child("tok1");
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Returns null if the listener has not been called by the time addListenerForSingleValueEvent
     * returns.
     */
    DataSnapshot read(DatabaseReference ref) {
        DataSnapshot[] out = new DataSnapshot[1];
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                out[0] = snapshot;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        return out[0];
    }

    /**
     * Registers a MAIN/LAUNCHER match with the label set directly, so launcher-app queries list
     * the package.
     */
    void addLauncherApp(String label, String pkg) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Main";
        info.activityInfo.nonLocalizedLabel = label;
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = pkg;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info);
    }

    @Test
    public void appsBroadcastWritesEveryLauncherAppMarkingTheAllowedOnes() {
        addLauncherApp("Alpha", "com.example.alpha");
        addLauncherApp("Beta", "com.example.beta");
        KioskAppDetail allowed = new KioskAppDetail();
        allowed.setAppLable("Alpha");
        allowed.setPackageName("com.example.alpha");
        allowed.setComponentName("com.example.alpha.Main");
        KioskDatabase database = new KioskDatabase(app);
        database.open();
        database.insertApp(allowed);
        database.close();

        HomeActivity.sendAllAppsBroadcast(app);
        shadowOf(Looper.getMainLooper()).idle();
        // A second sync replaces the first set of entries.
        HomeActivity.sendAllAppsBroadcast(app);
        shadowOf(Looper.getMainLooper()).idle();

        Map<String, Boolean> allowedByPackage = new TreeMap<>();
        int entries = 0;
        for (DataSnapshot entry : read(device.child("application_details")).getChildren()) {
            ApplicationDetails details = entry.getValue(ApplicationDetails.class);
            allowedByPackage.put(details.getAppPackageName(), details.isAllowedApp());
            entries++;
        }
        // TreeMap sorts by package, so the string is stable: alpha is allowed, beta is not.
        assertEquals("{com.example.alpha=true, com.example.beta=false}", allowedByPackage.toString());
        // Two entries, not four, shows the second sync replaced the first set instead of adding to
        // it.
        assertEquals(2, entries);
    }

    @Test
    public void detailsBroadcastReportsTheMobileSignal() {
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // An LTE cell with RSRP -90 dBm is the only signal the telephony shadow reports.
        CellSignalStrength good = CellSignalStrengthLteBuilder.newBuilder().setRsrp(-90).build();
        shadowOf(telephony).setSignalStrength(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(Collections.singletonList(good)).build());

        HomeActivity.sendDeviceDetailsBroadcast(app);
        shadowOf(Looper.getMainLooper()).idle();

        // The signal is stored as the string "3" for that cell.
        assertEquals("3", read(device.child("device_details")).child("mobileNetworkSignal").getValue());
    }

    @Test
    public void passwordBroadcastWritesThePassword() {
        HomeActivity.sendPasswordUpdate(app, "2468");
        shadowOf(Looper.getMainLooper()).idle();

        DataSnapshot details = read(device.child("device_details"));
        assertEquals("2468", details.child("adminPassword").getValue());
        // The same password is written to both adminPassword and adminPendingPassword.
        assertEquals("2468", details.child("adminPendingPassword").getValue());
    }

    @Test
    public void homeReportsALostConnectionThroughTheConnectivityReceiver() {
        // Building HomeActivity registers its connectivity receiver; with no active network, the
        // next connectivity broadcast counts as a lost connection.
        Robolectric.buildActivity(HomeActivity.class).setup();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);

        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();

        // A lost connection is written as deviceStatus "Offline".
        assertEquals("Offline", read(device.child("device_details")).child("deviceStatus").getValue());
    }
}
