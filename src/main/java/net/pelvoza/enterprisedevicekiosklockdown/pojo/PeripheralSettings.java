/*
 * Holds switches for the wifi, bluetooth and mobile-data settings plus two status strings, in a
 * shape the Firebase Realtime Database can map through public fields and getter/setter pairs. All
 * flags start false and both status strings start empty. The three-argument constructor leaves the
 * status strings at those defaults, and no constructor sets bluetoothManager, which only
 * setBluetoothManager changes.
 */
package net.pelvoza.enterprisedevicekiosklockdown.pojo;

import com.google.firebase.database.IgnoreExtraProperties;

/**
 * Tells the Firebase mapper to skip keys in stored data that have no matching property here
 * instead of warning about them.
 */
@IgnoreExtraProperties
public class PeripheralSettings implements java.io.Serializable{

    public boolean wifiSettings=false;
    public boolean bluetoothSettings=false;
    public boolean bluetoothManager=false;
    public boolean mobileDataSettings=false;
    public String wifiStatus="";
    public String bluetoothStatus="";

    /**
     * Empty constructor that Firebase uses to create the object before filling its properties when
     * reading data.
     */
    public PeripheralSettings(){}

    public PeripheralSettings(boolean wifiSettings, boolean bluetoothSettings, boolean mobiledataSettings){
        this.wifiSettings=wifiSettings;
        this.bluetoothSettings=bluetoothSettings;
        this.mobileDataSettings=mobiledataSettings;
    }

    public PeripheralSettings(boolean wifiSettings, boolean bluetoothSettings, boolean mobiledataSettings, String wifiStatus, String bluetoothStatus){
        this.wifiSettings=wifiSettings;
        this.bluetoothSettings=bluetoothSettings;
        this.mobileDataSettings=mobiledataSettings;
        this.wifiStatus=wifiStatus;
        this.bluetoothStatus=bluetoothStatus;
    }

    public String getBluetoothStatus() {
        return bluetoothStatus;
    }

    public String getWifiStatus() {
        return wifiStatus;
    }

    public boolean isBluetoothManager() {
        return bluetoothManager;
    }

    public boolean isBluetoothSettings() {
        return bluetoothSettings;
    }

    public boolean isMobileDataSettings() {
        return mobileDataSettings;
    }

    public boolean isWifiSettings() {
        return wifiSettings;
    }

    public void setBluetoothManager(boolean bluetoothManager) {
        this.bluetoothManager = bluetoothManager;
    }

    public void setBluetoothSettings(boolean bluetoothSettings) {
        this.bluetoothSettings = bluetoothSettings;
    }

    public void setBluetoothStatus(String bluetoothStatus) {
        this.bluetoothStatus = bluetoothStatus;
    }

    public void setMobileDataSettings(boolean mobileDataSettings) {
        this.mobileDataSettings = mobileDataSettings;
    }

    public void setWifiSettings(boolean wifiSettings) {
        this.wifiSettings = wifiSettings;
    }

    public void setWifiStatus(String wifiStatus) {
        this.wifiStatus = wifiStatus;
    }

}
