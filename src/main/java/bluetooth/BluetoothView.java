package bluetooth;

import android.bluetooth.BluetoothDevice;

/**
 * Receives the system Bluetooth events that BluetoothController registers for.
 */
public interface BluetoothView {

    /** Bluetooth is being turned on for a scan. */
    void onStart();

    /** Discovery started. */
    void onDiscoveryStarted();

    /** Discovery finished. */
    void onDiscoveryFinished();

    void onDeviceFound(BluetoothDevice device);

    /** A device's bond state changed. */
    void onBluetoothStateChanged();

    /** The adapter was turned on or off. */
    void onRefreshRequested();

    void setPresenter(BluetoothController presenter);
}
