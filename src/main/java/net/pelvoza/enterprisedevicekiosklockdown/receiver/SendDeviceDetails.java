/*
 * Answers the DEVICE_DETAILS broadcast by writing a snapshot of the device's state to the Firebase
 * Realtime Database under <activationCode>/<deviceToken>. A one-time read of the device node seeds
 * import_export defaults only when that child is absent. device_details, peripheral_settings,
 * samsung_knox and its hardware_keys child are overwritten on every broadcast. The builder methods
 * read the context and packageManager fields, so onReceive must set those before calling them.
 */
package net.pelvoza.enterprisedevicekiosklockdown.receiver;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.format.Formatter;

import app.database.KioskDatabase;
import app.settings.DeviceUtil;
import app.settings.PrefsStore;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import net.pelvoza.enterprisedevicekiosklockdown.HomeActivity;
import net.pelvoza.enterprisedevicekiosklockdown.pojo.DeviceDetailsRealtimeDB;
import net.pelvoza.enterprisedevicekiosklockdown.pojo.HardwareKeys;
import net.pelvoza.enterprisedevicekiosklockdown.pojo.ImportExportRealtime;
import net.pelvoza.enterprisedevicekiosklockdown.pojo.PeripheralSettings;
import net.pelvoza.enterprisedevicekiosklockdown.pojo.SamsungKNOX;

public class SendDeviceDetails extends BroadcastReceiver {

    Context context;
    FirebaseDatabase database;
    /**
     * References are rebuilt on every broadcast from the current activation code and device token.
     */
    DatabaseReference deviceDetailsRef, peripheralSettingsRef, userRef, importExportRef, samsungKnoxRef, hardwareKeysRef;
    private PackageManager packageManager = null;

    /**
     * Default import/export state: pull and push 0 and both cloud ids "00000". It is written only
     * when the device node has no import_export child, so values already stored are kept.
     */
    private ImportExportRealtime buildImportExportSettings() {
        ImportExportRealtime importExportRealtimeDB = new ImportExportRealtime();

        importExportRealtimeDB.setPull(0);
        importExportRealtimeDB.setPush(0);
        importExportRealtimeDB.setCloudIdPull("00000");
        importExportRealtimeDB.setCloudIdPush("00000");

        return importExportRealtimeDB;
    }

    private HardwareKeys buildHardwareKeys() {
        return new HardwareKeys();
    }

    private SamsungKNOX buildSamsungKnox(Context context) {
        return new SamsungKNOX(context);
    }

    /**
     * Gathers model, OS version, app version code, identifiers, network, battery and storage
     * figures, and the local login password into one object. Every step sits in a single try
     * block, so if one throws, the fields set after it stay unset and the partly filled object is
     * still returned. Location is always written as 0.0 for both coordinates, status as "Online"
     * and exitSingleMode as the string "false".
     */
    public DeviceDetailsRealtimeDB buildDeviceDetails(Context appContext) {
        DeviceDetailsRealtimeDB deviceDetails = new DeviceDetailsRealtimeDB();

        try {

            PackageInfo packageInfo = packageManager.getPackageInfo(appContext.getPackageName(), 0);
            @SuppressLint("WifiManagerLeak") WifiManager wifiManager = (WifiManager) appContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // formatIpAddress turns the int IPv4 address from WifiInfo into dotted form; with no
            // address the int is 0, giving 0.0.0.0.
            String ipAddress = Formatter.formatIpAddress(wifiManager.getConnectionInfo().getIpAddress());

            // Uses the context field set in onReceive, not the appContext parameter.
            KioskDatabase appDbHelper = new KioskDatabase(context);
            appDbHelper.open();
            String password = appDbHelper.getLoginPassword();
            appDbHelper.close();

            deviceDetails.setDeviceName(Build.MODEL);
            deviceDetails.setOperatingSystem(DeviceUtil.getAndroidVersionName());
            // The integer versionCode is stored as a string.
            deviceDetails.setAppVersion(String.valueOf(packageInfo.versionCode));
            deviceDetails.setMacAddress(DeviceUtil.getAndStoreAndroidIdFallback(appContext));
            deviceDetails.setIpAddress(ipAddress);
            deviceDetails.setWifiSignal(String.valueOf(DeviceUtil.getWifiSignalPercent(appContext)));
            String wifiSSID = DeviceUtil.getWifiSsid(appContext);
            deviceDetails.setWifiName(wifiSSID);
            deviceDetails.setMobileNetworkName(DeviceUtil.getNetworkOperator(appContext));
            deviceDetails.setMobileNetworkSignal(String.valueOf(DeviceUtil.getMobileSignalLevel(appContext)));
            deviceDetails.setBatteryPercentage(String.valueOf(DeviceUtil.getBatteryLevel(appContext)));
            deviceDetails.setTotalMemoryStorage(DeviceUtil.getStorageSize());
            deviceDetails.setAvailableMemoryStorage(DeviceUtil.getAvailableStorage());
            deviceDetails.setLocationLatitude(String.valueOf(0.0));
            deviceDetails.setLocationLongitude(String.valueOf(0.0));
            deviceDetails.setDeviceId(DeviceUtil.getSettingString(appContext, "device_token",""));
            deviceDetails.setImei(DeviceUtil.getImeiOrAndroidId(appContext));
            deviceDetails.setDate(DeviceUtil.getCurrentTimestamp());
            deviceDetails.setAdminPassword(password);
            deviceDetails.setHardware(Build.HARDWARE);
            deviceDetails.setDeviceStatus("Online");
            deviceDetails.setExitSingleMode("false");

        } catch (Exception e) {
            e.printStackTrace();
        }

        return deviceDetails;

    }

    /**
     * Copies four boolean settings, each false when unset, and the Wi-Fi and Bluetooth status
     * strings from PrefsStore into one object. Each if/else stores the same value the setting
     * returned.
     */
    public PeripheralSettings buildPeripheralSettings(Context appContext) {
        PeripheralSettings peripheralSettings = new PeripheralSettings();

        if (DeviceUtil.getBooleanSetting(appContext, "Wifi Setting", false))
            peripheralSettings.setWifiSettings(true);
        else
            peripheralSettings.setWifiSettings(false);

        if (DeviceUtil.getBooleanSetting(appContext, "Bluetooth Setting", false))
            peripheralSettings.setBluetoothSettings(true);
        else
            peripheralSettings.setBluetoothSettings(false);

        if (DeviceUtil.getBooleanSetting(appContext, "Mobile Data Setting", false))
            peripheralSettings.setMobileDataSettings(true);
        else
            peripheralSettings.setMobileDataSettings(false);

        if (DeviceUtil.getBooleanSetting(appContext, "Bluetooth Manager", false))
            peripheralSettings.setBluetoothManager(true);
        else
            peripheralSettings.setBluetoothManager(false);


        String wifiStatus = PrefsStore.getInstance(appContext).getWifiStatus();
        String bluetoothStatus = PrefsStore.getInstance(appContext).getBluetoothStatus();

        peripheralSettings.setWifiStatus(wifiStatus);
        peripheralSettings.setBluetoothStatus(bluetoothStatus);

        return peripheralSettings;

    }

    @Override
    public void onReceive(Context appContext, Intent intent) {
        // Stored in a field because buildDeviceDetails opens KioskDatabase with it.
        context = appContext;

        String action = intent.getAction();

        if (action != null && action.equalsIgnoreCase("net.pelvoza.enterprisedevicekiosklockdown.DEVICE_DETAILS")) {

            packageManager = context.getPackageManager();

            String activationCode = DeviceUtil.getSettingString(appContext, "activation_code", "");

            // Without a stored activation code, or with no device token below, nothing is written.
            if (activationCode != null && !activationCode.trim().isEmpty()) {

                String deviceToken = DeviceUtil.getDeviceToken(context);

                if (deviceToken != null && !deviceToken.trim().isEmpty()) {

                    database = FirebaseDatabase.getInstance();
                    database.goOnline();

                    deviceDetailsRef = database.getReference(activationCode).child(deviceToken).child("device_details");
                    peripheralSettingsRef = database.getReference(activationCode).child(deviceToken).child("peripheral_settings");
                    importExportRef = database.getReference(activationCode).child(deviceToken).child("import_export");
                    userRef = database.getReference(activationCode).child(deviceToken);
                    samsungKnoxRef = database.getReference(activationCode).child(deviceToken).child("samsung_knox");
                    // hardware_keys lives inside the samsung_knox node.
                    hardwareKeysRef = samsungKnoxRef.child("hardware_keys");

                    // A single read of the whole device node decides whether import_export needs
                    // seeding. The callback runs asynchronously, possibly after the writes below.
                    userRef.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            if (!dataSnapshot.hasChild("import_export")) {
                                ImportExportRealtime importExportRealtimeDB = buildImportExportSettings();
                                importExportRef.child("import_export_child").setValue(importExportRealtimeDB);
                            }

                        }

                        // A failed read is ignored, and then no import_export defaults are
                        // written.
                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                        }

                    });

                    DeviceDetailsRealtimeDB deviceDetailsRealtimeDB = buildDeviceDetails(context);
                    PeripheralSettings peripheralSettingsRealtimeDB = buildPeripheralSettings(context);
                    SamsungKNOX samsungKNOXRealtimeDB = buildSamsungKnox(context);
                    HardwareKeys hardwareKeysRealtimeDB = buildHardwareKeys();

                    deviceDetailsRef.setValue(deviceDetailsRealtimeDB);
                    peripheralSettingsRef.setValue(peripheralSettingsRealtimeDB);
                    samsungKnoxRef.setValue(samsungKNOXRealtimeDB);
                    // Written after the samsung_knox write, because setValue on a parent replaces
                    // its whole subtree, hardware_keys included.
                    hardwareKeysRef.setValue(hardwareKeysRealtimeDB);

                    // Called after the writes are queued; Firebase sends them asynchronously.
                    HomeActivity.syncCloudSettings(context);

                }

            }

        }

    }
}
