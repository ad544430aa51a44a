/*
 * Uploads the device's peripheral settings to Firebase Realtime Database when the
 * peripheral-settings broadcast arrives. onReceive checks the action and requires a stored
 * activation code and device token. It then writes the object built by collectPeripheralSettings
 * under activationCode/deviceToken/peripheral_settings and finally calls
 * HomeActivity.syncCloudSettings.
 */
package net.pelvoza.enterprisedevicekiosklockdown.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.settings.DeviceUtil;
import app.settings.PrefsStore;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import net.pelvoza.enterprisedevicekiosklockdown.HomeActivity;
import net.pelvoza.enterprisedevicekiosklockdown.pojo.PeripheralSettings;

public class UpdatePeripheralReceiver extends BroadcastReceiver {

    /**
     * Holds the Context of the latest onReceive call; the upload steps in onReceive read this
     * field rather than the parameter.
     */
    Context context;

    DatabaseReference reference;
    FirebaseDatabase database;


    /**
     * Builds the snapshot to upload from four boolean flags read with
     * DeviceUtil.getBooleanSetting, each defaulting to false when unset, plus the Wi-Fi and
     * Bluetooth status strings from PrefsStore. Each if/else copies its flag unchanged, so the
     * object mirrors the stored settings.
     */
    public PeripheralSettings collectPeripheralSettings(Context context){
        PeripheralSettings peripheral = new PeripheralSettings();

        boolean wifiSettings = DeviceUtil.getBooleanSetting(context, "Wifi Setting", false);
        if (wifiSettings) {
            peripheral.setWifiSettings(true);
        } else {
            peripheral.setWifiSettings(false);
        }

        boolean bluetoothSetting = DeviceUtil.getBooleanSetting(context, "Bluetooth Setting", false);
        if (bluetoothSetting) {
            peripheral.setBluetoothSettings(true);
        } else {
            peripheral.setBluetoothSettings(false);
        }

        boolean mobileDataSetting = DeviceUtil.getBooleanSetting(context, "Mobile Data Setting", false);
        if (mobileDataSetting) {
            peripheral.setMobileDataSettings(true);
        } else {
            peripheral.setMobileDataSettings(false);
        }


        boolean bluetoothManager = DeviceUtil.getBooleanSetting(context, "Bluetooth Manager", false);
        if (bluetoothManager) {
            peripheral.setBluetoothManager(true);
        } else {
            peripheral.setBluetoothManager(false);
        }

        // The status strings are copied into the bean as stored, without any check.
        String wifiStatus = PrefsStore.getInstance(context).getWifiStatus();
        String bluetoothStatus = PrefsStore.getInstance(context).getBluetoothStatus();
        peripheral.setWifiStatus(wifiStatus);
        peripheral.setBluetoothStatus(bluetoothStatus);
    return peripheral;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        String action = intent.getAction();
        if (action != null) {
            // The action match ignores case; any other action leaves the receiver doing nothing.
            if (action.equalsIgnoreCase("net.pelvoza.enterprisedevicekiosklockdown.PERIPHERAL_SETTINGS")) {
                String activationCode = DeviceUtil.getSettingString(context, "activation_code", "");
                // A blank activation code stops the upload, because the code names the top-level
                // database node written below.
                if (activationCode == null || activationCode.trim().isEmpty())
                    return;
                String deviceToken = DeviceUtil.getDeviceToken(this.context);
                if (deviceToken == null || deviceToken.trim().isEmpty())
                    return;
                database =  FirebaseDatabase.getInstance();
                // goOnline reconnects the shared database instance if it was taken offline, so the
                // write below can be sent.
                database.goOnline();
                // For example, code ABC and token t1 give the path ABC/t1/peripheral_settings, so
                // each device writes only under its own token.
                reference = database.getReference(activationCode).child(deviceToken).child("peripheral_settings");
                PeripheralSettings collectedPeripheralSettings = collectPeripheralSettings(this.context);
                 // setValue replaces everything at that path with the bean's fields and completes
                 // asynchronously, so syncCloudSettings below runs without waiting for the write
                 // to finish.
                 reference.setValue(collectedPeripheralSettings);
                 HomeActivity.syncCloudSettings(this.context);
            }


        }
    }
}
