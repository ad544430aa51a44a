package net.pelvoza.enterprisedevicekiosklockdown.receiver;

import android.app.admin.DeviceAdminReceiver;

/**
 * The app's device administrator (policies in res/xml/device_admin.xml: force-lock, wipe-data).
 */
public class AdminReceiver extends DeviceAdminReceiver {
}
