/*
 * Serializable user record holding identity and contact fields, device identifiers, location and
 * geofencing values, an organization name, several JSON payloads kept as raw strings, a
 * message/status/title trio and an int job id. Every value except jobId is a String, coordinates
 * included, so callers parse numbers and JSON themselves. Fields are public and are also reachable
 * through getters and setters; the class keeps no rule linking one field to another.
 */
package net.pelvoza.enterprisedevicekiosklockdown.pojo;

public class User implements java.io.Serializable {

    /**
     * The capitalized field names are what the setters write. For example, setId assigns Id
     * without "this.", which works because the parameter id differs from the field in case.
     */
    public String Id;
    public String UserName;
    public String ContactNo;
    public String Email;
    /**
     * IMEI and IMEIORMAC are separate fields with no link in this class; setting one leaves the
     * other unchanged.
     */
    public String IMEI;
    /**
     * The JsonString fields hold JSON text exactly as given. Nothing here checks or parses it, so
     * a malformed string is stored and returned unchanged.
     */
    public String JsonStringLocation;
    public String JsonStringMobileDetails;
    public String JsonStringAllApps;
    public String JsonStringAllowedApps;
    /**
     * Coordinates are stored as text, so a value such as "12.5" must be parsed by the reader, and
     * an unset one returns null.
     */
    public String Longitude;
    public String Latitude;
    public String IMEIORMAC;
    public String ActivationCode;
    public String CheckGeofencing;
    public String OrgName;
    public String msg;
    public String status;
    public String title;
    /**
     * jobId is the only primitive field and reads 0 until setJobId is called, while every String
     * field reads null.
     */
    public int jobId;

    public String getActivationCode() {
        return ActivationCode;
    }

    public String getCheckGeofencing() {
        return CheckGeofencing;
    }

    public String getContactNo() {
        return ContactNo;
    }

    public String getEmail() {
        return Email;
    }

    public String getIMEI() {
        return IMEI;
    }

    public String getIMEIORMAC() {
        return IMEIORMAC;
    }

    public String getId() {
        return Id;
    }

    public int getJobId() {
        return jobId;
    }

    public String getJsonStringAllApps() {
        return JsonStringAllApps;
    }

    public String getJsonStringAllowedApps() {
        return JsonStringAllowedApps;
    }

    public String getJsonStringLocation() {
        return JsonStringLocation;
    }

    public String getJsonStringMobileDetails() {
        return JsonStringMobileDetails;
    }

    public String getLatitude() {
        return Latitude;
    }

    public String getLongitude() {
        return Longitude;
    }

    public String getMsg() {
        return msg;
    }

    public String getOrgName() {
        return OrgName;
    }

    public String getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public String getUserName() {
        return UserName;
    }

    public void setActivationCode(String activationCode) {
        ActivationCode = activationCode;
    }

    public void setCheckGeofencing(String checkGeofencing) {
        CheckGeofencing = checkGeofencing;
    }

    public void setContactNo(String contactNo) {
        ContactNo = contactNo;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public void setIMEI(String IMEI) {
        this.IMEI = IMEI;
    }

    public void setIMEIORMAC(String IMEIORMAC) {
        this.IMEIORMAC = IMEIORMAC;
    }

    public void setId(String id) {
        Id = id;
    }

    public void setJobId(int jobId) {
        this.jobId = jobId;
    }

    public void setJsonStringAllApps(String jsonStringAllApps) {
        JsonStringAllApps = jsonStringAllApps;
    }

    public void setJsonStringAllowedApps(String jsonStringAllowedApps) {
        JsonStringAllowedApps = jsonStringAllowedApps;
    }

    public void setJsonStringLocation(String jsonStringLocation) {
        JsonStringLocation = jsonStringLocation;
    }

    public void setJsonStringMobileDetails(String jsonStringMobileDetails) {
        JsonStringMobileDetails = jsonStringMobileDetails;
    }

    public void setLatitude(String latitude) {
        Latitude = latitude;
    }

    public void setLongitude(String longitude) {
        Longitude = longitude;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setOrgName(String orgName) {
        OrgName = orgName;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }
}
