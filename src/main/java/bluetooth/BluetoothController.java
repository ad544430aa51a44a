/*
 * Wraps the BluetoothAdapter for the Bluetooth manager screen and acts as the BroadcastReceiver
 * for discovery, adapter-state and bond-state broadcasts. It forwards each broadcast to its
 * BluetoothView. The view gets the controller through setPresenter and calls back into it to scan,
 * pair and unpair. Pairing state is tracked for one device at a time: pair sets pairingDevice, and
 * bond broadcasts for that device update bondState until bonding ends. turnOnBluetoothAndScan sets
 * a pending-scan flag that refresh acts on once the adapter reports enabled.
 */
package bluetooth;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

/**
 * Wraps the BluetoothAdapter for the Bluetooth manager screen: registers for the system's
 * Bluetooth broadcasts (device found, discovery started/finished, adapter state, bond state) and
 * hands each to its view. Scanning, pairing and unpairing go through it.
 */
@SuppressLint("MissingPermission")
public class BluetoothController extends BroadcastReceiver {

    private static final String TAG = "BluetoothController";
    private final BluetoothAdapter adapter;
    private final BluetoothView view;
    /**
     * The single device whose bonding is being followed; null when none is. Bond broadcasts for
     * other devices are ignored.
     */
    private BluetoothDevice pairingDevice;
    /**
     * The last bond state seen for pairingDevice. It keeps its value after pairingDevice clears,
     * so the view can read the final outcome.
     */
    private int bondState = BluetoothDevice.BOND_NONE;
    /**
     * Set by turnOnBluetoothAndScan and cleared by refresh once the adapter is on, so the scan
     * runs once per request.
     */
    private boolean scanAfterTurnOn;

    public BluetoothController(Activity activity, BluetoothAdapter adapter, BluetoothView view) {
        this.adapter = adapter;
        this.view = view;
        // The view gets the controller before the receiver is registered, so it can already call
        // back when the first broadcast arrives.
        view.setPresenter(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        // Tied to the activity passed in, so broadcasts arrive only while that registration holds;
        // the activity must unregister this receiver before it is destroyed.
        activity.registerReceiver(this, filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (BluetoothDevice.ACTION_FOUND.equals(action)) {
            view.onDeviceFound((BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE));
        } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
            view.onDiscoveryStarted();
        } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
            view.onDiscoveryFinished();
        } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
            view.onRefreshRequested();
        } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (pairingDevice != null && pairingDevice.equals(device)) {
                // ERROR is used when the broadcast lacks the bond state extra.
                bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
                view.onBluetoothStateChanged();
                // Bonding has ended in either BONDED or NONE, the failed or cancelled case, so
                // tracking stops; while still BONDING the device stays tracked.
                if (bondState != BluetoothDevice.BOND_BONDING) {
                    pairingDevice = null;
                }
            }
        }
    }

    public boolean isBluetoothEnabled() {
        return adapter.isEnabled();
    }

    public boolean isDiscovering() {
        return adapter.isDiscovering();
    }

    public void startDiscovery() {
        // Cancelling first restarts a running scan instead of leaving the old one going.
        if (adapter.isDiscovering()) {
            adapter.cancelDiscovery();
        }
        adapter.startDiscovery();
    }

    public void cancelDiscovery() {
        adapter.cancelDiscovery();
    }

    public void turnOnBluetoothAndScan() {
        view.onStart();
        scanAfterTurnOn = true;
        // enable returns before the adapter is on; the scan waits for refresh, which is reached
        // through the adapter state broadcast path.
        adapter.enable();
    }

    /** Adapter state changed: runs the scan turnOnBluetoothAndScan asked for once it is on. */
    public void refresh() {
        if (scanAfterTurnOn && adapter.isEnabled()) {
            scanAfterTurnOn = false;
            startDiscovery();
        }
    }

    public boolean isAlreadyPaired(BluetoothDevice device) {
        return adapter.getBondedDevices().contains(device);
    }

    public boolean pair(BluetoothDevice device) {
        // Discovery is stopped first because an active scan slows or disrupts bonding.
        cancelDiscovery();
        pairingDevice = device;
        boolean started = device.createBond();
        // createBond returns false when bonding cannot start, so tracking is dropped at once.
        if (!started) {
            pairingDevice = null;
        }
        return started;
    }

    public void unpair(BluetoothDevice device) {
        try {
            // removeBond is not public API and is reached by reflection; any failure is only
            // logged, and the device stays paired.
            device.getClass().getMethod("removeBond").invoke(device);
        } catch (Exception e) {
            Log.e(TAG, "removeBond failed", e);
        }
    }

    public boolean isPairing() {
        return pairingDevice != null;
    }

    public BluetoothDevice getPairingDevice() {
        return pairingDevice;
    }

    public int getBondState() {
        return bondState;
    }

    public static String getDeviceName(BluetoothDevice device) {
        String name = device.getName();
        // Falls back to the MAC address when the device has not reported a name.
        return name != null ? name : device.getAddress();
    }

    public static String deviceToString(BluetoothDevice device) {
        return device == null ? "null" : "[Address: " + device.getAddress() + ", Name: " + device.getName() + "]";
    }
}
