/*
 * Robolectric tests of the peripheral-settings grid. Its Realtime Database node is
 * CODE/TOKEN/peripheral_settings, set up from the activation code and device token. Save stores
 * each grid entry as a boolean setting keyed by its display name, and the values then reach the
 * node, written by a receiver. While the screen is open, remote changes to the node are applied
 * locally, including a wifiStatus that switches Wi-Fi off through WifiManager. After the screen is
 * destroyed, remote changes no longer reach the settings.
 */
package net.pelvoza.enterprisedevicekiosklockdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.GridView;

import app.settings.DeviceUtil;
import app.settings.PrefsStore;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import net.pelvoza.enterprisedevicekiosklockdown.pojo.PeripheralSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AllowedSettingsActivityTest {
    Application app;
    DatabaseReference node;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Wipes the whole tree so that nodes from an earlier test cannot reach this one.
        FirebaseDatabase.getInstance().getReference().removeValue();
        DeviceUtil.putStringSetting(app, "activation_code", "CODE");
        DeviceUtil.putStringSetting(app, "device_token", "TOKEN");
        node = FirebaseDatabase.getInstance().getReference("CODE").child("TOKEN").child("peripheral_settings");
    }

    @Test
    public void saveStoresFlagsAndReceiverWritesThemToRealtimeDatabase() {
        AllowedSettingsActivity activity = Robolectric.buildActivity(AllowedSettingsActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.list);
        // Laying out the grid creates the cells that getChildAt returns; without it the clicks
        // would get null views.
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 2000);
        grid.performItemClick(grid.getChildAt(2), 2, 2); // Wifi Setting
        grid.performItemClick(grid.getChildAt(3), 3, 3); // Bluetooth Manager
        activity.findViewById(R.id.buttonSave).performClick();
        // Idles the main looper so the write to the database, done after the save, has taken place
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(DeviceUtil.getBooleanSetting(app, "Wifi Setting", false));
        assertTrue(DeviceUtil.getBooleanSetting(app, "Bluetooth Manager", false));
        // The default here is true, so getting false proves that false was actually stored for an
        // unticked entry.
        assertFalse(DeviceUtil.getBooleanSetting(app, "Bluetooth Setting", true));
        assertFalse(DeviceUtil.getBooleanSetting(app, "Mobile Data Setting", true));
        assertTrue(activity.isFinishing());
        final PeripheralSettings[] remote = new PeripheralSettings[1];
        node.addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot s) { remote[0] = s.getValue(PeripheralSettings.class); }
            public void onCancelled(DatabaseError e) { }
        });
        // The value is read synchronously, as in the checks above it; the remote object keeps the
        // ticked Wi-Fi and Bluetooth Manager entries and the unticked Bluetooth Setting.
        assertTrue(remote[0].wifiSettings);
        assertTrue(remote[0].bluetoothManager);
        assertFalse(remote[0].bluetoothSettings);
    }

    @Test
    public void remoteWifiStatusAlwaysOffTurnsWifiOff() {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi starts on, so a later false can only come from the remote change.
        wifi.setWifiEnabled(true);
        node.child("wifiStatus").setValue(app.getString(R.string.pref_summary_dont_care));
        Robolectric.buildActivity(AllowedSettingsActivity.class).setup();

        // This change arrives while the screen from the line above is still open.
        node.child("wifiStatus").setValue(app.getString(R.string.pref_summary_always_off));

        assertFalse(wifi.isWifiEnabled());
        // The remote status is also saved to PrefsStore, not only applied to the radio.
        assertEquals(app.getString(R.string.pref_summary_always_off), PrefsStore.getInstance(app).getWifiStatus());
    }

    @Test
    public void untickAfterRemoteReloadIsSaved() {
        DeviceUtil.putBooleanSetting(app, "Wifi Setting", true);
        // The value before opening is false and changes to true after opening, so the screen must
        // reload it while it is shown.
        node.child("bluetoothSettings").setValue(false);
        AllowedSettingsActivity activity = Robolectric.buildActivity(AllowedSettingsActivity.class).setup().get();
        node.child("bluetoothSettings").setValue(true);
        GridView grid = activity.findViewById(R.id.list);
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 2000);

        grid.performItemClick(grid.getChildAt(2), 2, 2); // untick Wifi Setting
        activity.findViewById(R.id.buttonSave).performClick();

        assertFalse(DeviceUtil.getBooleanSetting(app, "Wifi Setting", true));
        // The saved value is the remote true, not the false the screen loaded when it opened, so
        // Save stores the remote reload together with the local untick.
        assertTrue(DeviceUtil.getBooleanSetting(app, "Bluetooth Setting", false));
    }

    @Test
    public void remoteChangeAfterTheScreenIsClosedIsNotApplied() {
        node.child("bluetoothSettings").setValue(false);
        // Destroying the screen must stop its listener, so the remote write below changes nothing.
        Robolectric.buildActivity(AllowedSettingsActivity.class).setup().destroy();

        node.child("bluetoothSettings").setValue(true);

        // The default is false, so this passes only while no value has been stored.
        assertFalse(DeviceUtil.getBooleanSetting(app, "Bluetooth Setting", false));
    }
}
