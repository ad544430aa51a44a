/*
 * Holds the license key and license blob as mutable static strings.
 */
package app.settings;

public class LicenseKeys {

    public static String licenseKey = "LICENSE_KEY_PLACEHOLDER";
    public static String licenseBlob = "LICENSE_BLOB_PLACEHOLDER";

}
