/*
 * Groups data about a device and the app on it as a serializable set of Strings: email id, app
 * version name and code, IP, brand, manufacturer, model, OS and API versions, IMSI, IMEI, MAC, SIM
 * operator name and a device token. No constructor is declared, so every field starts null until
 * its setter is called.
 */
package net.pelvoza.enterprisedevicekiosklockdown.pojo;

import java.io.Serializable;

public class DeviceDetails implements Serializable{
    /**
     * Every value is a String, including the version code and API version, so callers must parse
     * them before comparing numerically.
     */
    String email_id;
    String appVersionName;
    String appVersionCode;
    String ip;
    String mobileBrand;
    String mobileManufacturer;
    String mobileModel;
    String mobileOsVersion;
    String mobileOsApiVersion;
    String imsi;
    String imei;
    String mac_id;
    String mobileSimOperatorName;
    String deviceToken;

    public String getAppVersionCode() {
        return appVersionCode;
    }

    public String getAppVersionName() {
        return appVersionName;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    /**
     * Accessor names do not all match the fields they use. getEmailId and setEmailId use email_id,
     * getImeiId and getImsiId use imei and imsi, and getMacId and setMacId use mac_id. Anything
     * that maps by accessor name therefore sees emailId, imeiId, imsiId and macId.
     */
    public String getEmailId() {
        return email_id;
    }

    public String getImeiId() {
        return imei;
    }

    public String getImsiId() {
        return imsi;
    }

    public String getIp() {
        return ip;
    }

    public String getMacId() {
        return mac_id;
    }

    public String getMobileBrand() {
        return mobileBrand;
    }

    public String getMobileManufacturer() {
        return mobileManufacturer;
    }

    public String getMobileModel() {
        return mobileModel;
    }

    public String getMobileOsApiVersion() {
        return mobileOsApiVersion;
    }

    public String getMobileOsVersion() {
        return mobileOsVersion;
    }

    public String getMobileSimOperatorName() {
        return mobileSimOperatorName;
    }

    public void setAppVersionCode(String appVersionCode) {
        this.appVersionCode = appVersionCode;
    }

    public void setAppVersionName(String appVersionName) {
        this.appVersionName = appVersionName;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public void setEmailId(String email_id) {
        this.email_id = email_id;
    }

    public void setImeiId(String imei) {
        this.imei = imei;
    }

    public void setImsiId(String imsi) {
        this.imsi = imsi;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setMacId(String mac_id) {
        this.mac_id = mac_id;
    }

    public void setMobileBrand(String mobileBrand) {
        this.mobileBrand = mobileBrand;
    }

    public void setMobileManufacturer(String mobileManufacturer) {
        this.mobileManufacturer = mobileManufacturer;
    }

    public void setMobileModel(String mobileModel) {
        this.mobileModel = mobileModel;
    }

    public void setMobileOsApiVersion(String mobileOsApiVersion) {
        this.mobileOsApiVersion = mobileOsApiVersion;
    }

    public void setMobileOsVersion(String mobileOsVersion) {
        this.mobileOsVersion = mobileOsVersion;
    }

    public void setMobileSimOperatorName(String mobileSimOperatorName) {
        this.mobileSimOperatorName = mobileSimOperatorName;
    }
}
