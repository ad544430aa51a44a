/*
 * Shows Bluetooth devices found by a scan as RecyclerView rows and also acts as the Bluetooth view
 * that a controller reports to. Discovery callbacks empty or fill the device list and redraw the
 * whole list. Pairing-state changes are read back from the controller and passed on to the
 * selection listener. Each row shows the device's name, its address and a paired or unpaired icon,
 * and a tap hands that row's device to the listener. setPresenter must be called before rows are
 * bound or state callbacks arrive, because those steps read the controller.
 */
package net.pelvoza.enterprisedevicekiosklockdown.bluetoothmanager;

import android.bluetooth.BluetoothDevice;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.pelvoza.enterprisedevicekiosklockdown.R;

import bluetooth.BluetoothController;
import bluetooth.BluetoothView;
import bluetooth.DeviceSelectionListener;

public class DeviceListAdapter extends RecyclerView.Adapter<DeviceListAdapter.DeviceViewHolder> implements BluetoothView {

    /**
     * Only the click path checks this for null; the discovery and pairing callbacks call it
     * directly, so those need a non-null listener.
     */
    private final DeviceSelectionListener listener;
    /**
     * Rows appear in the order the devices were found; the same device is not added twice.
     */
    private final List<BluetoothDevice> devices = new ArrayList<>();
    private BluetoothController presenter;

    public DeviceListAdapter(DeviceSelectionListener listener) {
        this.listener = listener;
    }

    public void clearDevices() {
        devices.clear();
        notifyDataSetChanged();
    }

    public int getDeviceIcon(BluetoothDevice device) {
        // Reads the controller, so it fails if setPresenter has not been called yet.
        return presenter.isAlreadyPaired(device)
                ? R.drawable.ic_device_connected
                : R.drawable.ic_device_disconnected;
    }

    @Override
    public void onBindViewHolder(final DeviceViewHolder holder, int position) {
        // The device is kept on the holder so that a click reports the device the recycled row
        // currently shows, not the one it showed when it was first bound.
        holder.device = devices.get(position);
        // The icon is looked up from this holder's own row view so each row shows its own state.
        ((ImageView) holder.root.findViewById(R.id.device_icon)).setImageResource(getDeviceIcon(devices.get(position)));
        holder.nameView.setText(devices.get(position).getName());
        holder.addressView.setText(devices.get(position).getAddress());
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.onDeviceSelected(holder.device);
                }
            }
        });
    }

    @Override
    public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_device_item, parent, false);
        return new DeviceViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    @Override
    public void onStart() {
        listener.onDiscoveryStarted();
    }

    @Override
    public void onBluetoothStateChanged() {
        // State changes are ignored unless the controller reports a pairing in progress, and any
        // bond state other than these two cases reaches no one.
        if (presenter.isPairing()) {
            BluetoothDevice connecting = presenter.getPairingDevice();
            int bondState = presenter.getBondState();
            switch (bondState) {
                case BluetoothDevice.BOND_NONE:
                    listener.onPairingResult(true, connecting);
                    break;
                case BluetoothDevice.BOND_BONDED:
                    listener.onPairingResult(false, connecting);
                    // Redraws every row so the icon lookup picks up the newly bonded device.
                    notifyDataSetChanged();
                    break;
            }
        }
    }

    @Override
    public void onDiscoveryStarted() {
        // A new scan empties the list before notifying the listener, so the listener sees an empty
        // list.
        clearDevices();
        listener.onDiscoveryStarted();
    }

    @Override
    public void onDeviceFound(BluetoothDevice device) {
        // The scan goes on: its progress stays until the discovery finishes.
        Log.e("device", "onDeviceDiscovered: " + device);
        // In a non-empty list the contains check keeps duplicates out; after the first add the
        // check is true, so the loop adds the device at most once. An empty list takes the device
        // directly.
        if (devices!=null&&!devices.isEmpty()){
            for (int i=0;i<devices.size();i++){
                if (!devices.contains(device)){
                    devices.add(device);
                }
            }
        }else {
            devices.add(device);
        }
        // Redraws the whole list, not only the new row.
        notifyDataSetChanged();
    }

    @Override
    public void onDiscoveryFinished() {
        listener.onDiscoveryFinished(false);
    }

    @Override
    public void onRefreshRequested() {
        presenter.refresh();
    }

    @Override
    public void setPresenter(BluetoothController presenter) {
        this.presenter = presenter;
    }


    public static class DeviceViewHolder extends RecyclerView.ViewHolder {

        final View root;
        public static ImageView deviceIcon;
        final TextView nameView;
        final TextView addressView;
        BluetoothDevice device;

        DeviceViewHolder(View root) {
            super(root);
            this.root = root;
            deviceIcon = root.findViewById(R.id.device_icon);
            nameView = root.findViewById(R.id.device_name);
            addressView = root.findViewById(R.id.device_address);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + BluetoothController.deviceToString(device) + "'";
        }
    }
}
