/*
 * Mirrors a device status snapshot for Firebase Realtime Database: identity, OS and app version,
 * network, battery, storage, location, a date, hardware and status strings. Each is a public
 * String field with a matching getter and setter. Instances come either from the 21-argument
 * constructor or from the no-argument constructor, which Firebase's mapper uses before filling in
 * properties. Any key absent from the stored data leaves its field null.
 */
package net.pelvoza.enterprisedevicekiosklockdown.pojo;

import com.google.firebase.database.IgnoreExtraProperties;

import java.io.Serializable;

/**
 * During mapping, stored keys that match no field or accessor here are ignored rather than
 * reported.
 */
@IgnoreExtraProperties
public class DeviceDetailsRealtimeDB implements Serializable {

    /**
     * Every value is a String, even numeric-looking ones such as battery percentage, signal
     * levels, storage sizes and coordinates. Writers choose the formatting and readers must parse
     * it, and nothing here checks ranges or units.
     */
    public String deviceName;
    public String operatingSystem;
    public String appVersion;
    public String imei;
    public String macAddress;
    public String ipAddress;
    public String wifiSignal;
    public String wifiName;
    public String mobileNetworkName;
    public String mobileNetworkSignal;
    public String batteryPercentage;
    public String totalMemoryStorage;
    public String availableMemoryStorage;
    public String locationLatitude;
    public String locationLongitude;
    public String deviceId;
    public String date;
    public String adminPassword;
    public String hardware;
    public String deviceStatus;
    /**
     * deviceStatus and exitSingleMode are plain Strings too, so the code that reads them decides
     * which values it recognises; this class does not restrict them.
     */
    public String exitSingleMode;


    /**
     * Firebase's mapper creates instances through this constructor. It must stay public and take
     * no arguments, or objects cannot be built from database reads.
     */
    public DeviceDetailsRealtimeDB() {

    }


    /**
     * All 21 parameters are Strings taken strictly by position, so the compiler cannot catch two
     * swapped arguments. Note that wifiSignal (7th) comes before wifiName (8th), while
     * mobileNetworkName (9th) comes before mobileNetworkSignal (10th). Example: the 16th argument
     * becomes deviceId, the 17th date and the 18th adminPassword.
     */
    public DeviceDetailsRealtimeDB(String deviceName, String operatingSystem, String appVersion, String imei,
                                   String macAddress, String ipAddress, String wifiSignal, String wifiName, String mobileNetworkName,
                                   String mobileNetworkSignal, String batteryPercentage, String totalMemoryStorage, String availableMemoryStorage,
                                   String locationLatitude, String locationLongitude, String deviceId, String date,
                                   String adminPassword, String hardware, String deviceStatus, String exitSingleMode) {


        this.deviceName = deviceName;
        this.operatingSystem = operatingSystem;
        this.appVersion = appVersion;
        this.imei = imei;
        this.macAddress = macAddress;
        this.ipAddress = ipAddress;
        this.wifiSignal = wifiSignal;
        this.wifiName = wifiName;
        this.mobileNetworkName = mobileNetworkName;
        this.mobileNetworkSignal = mobileNetworkSignal;
        this.batteryPercentage = batteryPercentage;
        this.totalMemoryStorage = totalMemoryStorage;
        this.availableMemoryStorage = availableMemoryStorage;
        this.locationLatitude = locationLatitude;
        this.locationLongitude = locationLongitude;
        this.deviceId = deviceId;
        this.date = date;
        this.adminPassword = adminPassword;
        this.hardware = hardware;
        this.deviceStatus = deviceStatus;
        this.exitSingleMode = exitSingleMode;

    }


    /**
     * The getters and setters only read and write the public fields of the same names. They give
     * Firebase and callers bean-style access but add no checks, so a null or empty value passes
     * through unchanged.
     */
    public String getAdminPassword() {
        return adminPassword;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getAvailableMemoryStorage() {
        return availableMemoryStorage;
    }

    public String getBatteryPercentage() {
        return batteryPercentage;
    }

    public String getDate() {
        return date;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceStatus() {
        return deviceStatus;
    }

    public String getExitSingleMode() {
        return exitSingleMode;
    }

    public String getHardware() {
        return hardware;
    }

    public String getImei() {
        return imei;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public String getLocationLatitude() {
        return locationLatitude;
    }

    public String getLocationLongitude() {
        return locationLongitude;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getMobileNetworkName() {
        return mobileNetworkName;
    }

    public String getMobileNetworkSignal() {
        return mobileNetworkSignal;
    }

    public String getOperatingSystem() {
        return operatingSystem;
    }

    public String getTotalMemoryStorage() {
        return totalMemoryStorage;
    }

    public String getWifiName() {
        return wifiName;
    }

    public String getWifiSignal() {
        return wifiSignal;
    }

    public void setAdminPassword(String adminPassword) {
        this.adminPassword = adminPassword;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setAvailableMemoryStorage(String availableMemoryStorage) {
        this.availableMemoryStorage = availableMemoryStorage;
    }

    public void setBatteryPercentage(String batteryPercentage) {
        this.batteryPercentage = batteryPercentage;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceStatus(String deviceStatus) {
        this.deviceStatus = deviceStatus;
    }

    public void setExitSingleMode(String exitSingleMode) {
        this.exitSingleMode = exitSingleMode;
    }

    public void setHardware(String hardware) {
        this.hardware = hardware;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public void setLocationLatitude(String locationLatitude) {
        this.locationLatitude = locationLatitude;
    }

    public void setLocationLongitude(String locationLongitude) {
        this.locationLongitude = locationLongitude;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public void setMobileNetworkName(String mobileNetworkName) {
        this.mobileNetworkName = mobileNetworkName;
    }

    public void setMobileNetworkSignal(String mobileNetworkSignal) {
        this.mobileNetworkSignal = mobileNetworkSignal;
    }

    public void setOperatingSystem(String operatingSystem) {
        this.operatingSystem = operatingSystem;
    }

    public void setTotalMemoryStorage(String totalMemoryStorage) {
        this.totalMemoryStorage = totalMemoryStorage;
    }

    public void setWifiName(String wifiName) {
        this.wifiName = wifiName;
    }

    public void setWifiSignal(String wifiSignal) {
        this.wifiSignal = wifiSignal;
    }

}
