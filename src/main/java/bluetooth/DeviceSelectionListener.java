package bluetooth;

import android.bluetooth.BluetoothDevice;

/**
 * What the Bluetooth device list reports to its screen: a row tapped, a scan started or ended,
 * and the end of a pairing (cancelled true when the bond was not made).
 */
public interface DeviceSelectionListener<T> {

    void onDeviceSelected(T device);

    void onDiscoveryStarted();

    void onDiscoveryFinished(boolean cancelled);

    void onPairingResult(boolean cancelled, BluetoothDevice device);
}
