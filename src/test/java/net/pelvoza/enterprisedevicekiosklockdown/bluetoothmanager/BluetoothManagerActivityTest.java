/*
 * Exercises BluetoothManagerActivity with Robolectric's Bluetooth shadows by sending it the system
 * broadcasts an adapter sends: discovery started, device found and bond state changed. The first
 * test follows one device from the scan list R.id.list through the pairing dialog into the paired
 * list R.id.rvPaired. The second starts without Bluetooth permissions and shows the paired list is
 * filled from the bonded devices only after onRequestPermissionsResult reports them granted.
 * RecyclerViews are measured and laid out by hand before their children are read, since rows exist
 * only after layout.
 */
package net.pelvoza.enterprisedevicekiosklockdown.bluetoothmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;

import net.pelvoza.enterprisedevicekiosklockdown.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BluetoothManagerActivityTest {

    @Test
    public void listsFoundDeviceAndPairsIt() {
        Application app = RuntimeEnvironment.getApplication();
        // Granting scan and connect first lets the activity start without waiting on a permission
        // request.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BluetoothManagerActivity activity = Robolectric.buildActivity(BluetoothManagerActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.list);

        BluetoothDevice headset = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        shadowOf(headset).setName("Headset");
        // Makes createBond() on this device report success, so tapping its row can start pairing.
        shadowOf(headset).setCreatedBond(true);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, headset));
        // The broadcasts are delivered to the activity's receivers when the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        // The scan button reads STOP once the discovery-started broadcast has arrived.
        assertEquals("STOP", ((TextView) activity.findViewById(R.id.tvScan)).getText().toString());
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);

        assertEquals(1, list.getAdapter().getItemCount());
        TextView name = list.getChildAt(0).findViewById(R.id.device_name);
        assertEquals("Headset", name.getText().toString());

        // Tapping the found device starts bonding and shows the pairing dialog.
        list.getChildAt(0).performClick();
        Dialog pairing = ShadowDialog.getLatestDialog();
        assertTrue(pairing.isShowing());

        // The device's own bond state and the broadcast extra both report BOND_BONDED, so the
        // activity sees the bond whichever it reads.
        shadowOf(headset).setBondState(BluetoothDevice.BOND_BONDED);
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, headset)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED));
        shadowOf(Looper.getMainLooper()).idle();

        // A completed bond closes the pairing dialog and adds the device to the paired list.
        assertFalse(pairing.isShowing());
        RecyclerView paired = activity.findViewById(R.id.rvPaired);
        assertEquals(1, paired.getAdapter().getItemCount());
    }

    @Test
    public void firstLaunchWaitsForTheBluetoothPermissions() {
        Application app = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice speaker = adapter.getRemoteDevice("00:11:22:33:44:66");
        shadowOf(speaker).setName("Speaker");
        // Makes the device's getters throw SecurityException when permission is missing, so
        // reading its name before the grant would fail.
        shadowOf(speaker).setShouldThrowSecurityExceptions(true);
        shadowOf(adapter).setBondedDevices(Collections.singleton(speaker));
        ActivityController<BluetoothManagerActivity> controller = Robolectric.buildActivity(BluetoothManagerActivity.class).setup();
        RecyclerView paired = controller.get().findViewById(R.id.rvPaired);
        paired.measure(0, 0);
        paired.layout(0, 0, 1000, 1000);

        // Reuses the request code and permissions the activity itself asked for, so its result
        // handler accepts the answer.
        ShadowActivity.PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();
        // Grants in the application shadow as well, so permission checks made after the callback
        // pass.
        shadowOf(app).grantPermissions(request.requestedPermissions);
        controller.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();

        // Looked up and laid out again so the rows created after the grant exist and can be read.
        paired = controller.get().findViewById(R.id.rvPaired);
        paired.measure(0, 0);
        paired.layout(0, 0, 1000, 1000);
        assertEquals("Speaker", ((TextView) paired.getChildAt(0).findViewById(R.id.tvDeviceName)).getText().toString());
    }
}
