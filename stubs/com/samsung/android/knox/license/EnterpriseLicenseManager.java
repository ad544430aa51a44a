// Stand-in for Samsung Knox's com.samsung.android.knox.license.EnterpriseLicenseManager (the Knox
// SDK can't be had here). On a Knox device (EnterpriseDeviceManager.knoxDeviceForTest) an
// activation is answered with the licence-status broadcast, always a refusal (Samsung's licence
// server can't be had): ERROR_INVALID_LICENSE for a key, ERROR_NULL_PARAMS for an empty one.
// Elsewhere it throws SecurityException.
package com.samsung.android.knox.license;

import android.content.Context;
import android.content.Intent;

import com.samsung.android.knox.EnterpriseDeviceManager;

public class EnterpriseLicenseManager {
    public static final String ACTION_LICENSE_STATUS = "com.samsung.android.knox.intent.action.LICENSE_STATUS";
    public static final String EXTRA_LICENSE_STATUS = "com.samsung.android.knox.intent.extra.LICENSE_STATUS";
    public static final String EXTRA_LICENSE_ERROR_CODE = "com.samsung.android.knox.intent.extra.LICENSE_ERROR_CODE";
    public static final String EXTRA_LICENSE_RESULT_TYPE = "com.samsung.android.knox.intent.extra.LICENSE_RESULT_TYPE";

    public static final int ERROR_NULL_PARAMS = 101;
    public static final int ERROR_UNKNOWN = 102;
    public static final int ERROR_INVALID_LICENSE = 201;
    public static final int ERROR_LICENSE_TERMINATED = 203;
    public static final int ERROR_INVALID_PACKAGE_NAME = 204;
    public static final int ERROR_NOT_CURRENT_DATE = 205;
    public static final int ERROR_SIGNATURE_MISMATCH = 206;
    public static final int ERROR_VERSION_CODE_MISMATCH = 207;
    public static final int ERROR_INTERNAL = 301;
    public static final int ERROR_INTERNAL_SERVER = 401;
    public static final int ERROR_NETWORK_DISCONNECTED = 501;
    public static final int ERROR_NETWORK_GENERAL = 502;
    public static final int ERROR_USER_DISAGREES_LICENSE_AGREEMENT = 601;

    private final Context context;

    private EnterpriseLicenseManager(Context context) {
        this.context = context;
    }

    public static EnterpriseLicenseManager getInstance(Context context) {
        return new EnterpriseLicenseManager(context);
    }

    public void activateLicense(String licenseKey) {
        answer(context, licenseKey, ACTION_LICENSE_STATUS, EXTRA_LICENSE_ERROR_CODE, EXTRA_LICENSE_RESULT_TYPE,
                EXTRA_LICENSE_STATUS, 800);
    }

    /** Sends the licence-status broadcast for an activation (800) or deactivation (802). */
    static void answer(Context context, String key, String action, String codeExtra, String typeExtra,
                       String statusExtra, int resultType) {
        if (!EnterpriseDeviceManager.knoxDeviceForTest) {
            throw new SecurityException("Not a Knox device");
        }
        Intent intent = new Intent(action).setPackage(context.getPackageName());
        intent.putExtra(codeExtra, key != null && !key.isEmpty() ? ERROR_INVALID_LICENSE : ERROR_NULL_PARAMS);
        intent.putExtra(typeExtra, resultType);
        intent.putExtra(statusExtra, "fail");
        context.sendBroadcast(intent);
    }
}
