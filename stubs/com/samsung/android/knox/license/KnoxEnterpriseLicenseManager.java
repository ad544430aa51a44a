// Stand-in for Samsung Knox's com.samsung.android.knox.license.KnoxEnterpriseLicenseManager (the
// Knox SDK can't be had here). On a Knox device (EnterpriseDeviceManager.knoxDeviceForTest) an
// activation or deactivation is answered with the broadcast KNOX_LICENSE_STATUS (result type 800
// activation, 802 deactivation), always a refusal as EnterpriseLicenseManager's. Elsewhere it throws SecurityException.
package com.samsung.android.knox.license;

import android.content.Context;

public class KnoxEnterpriseLicenseManager {
    public static final String ACTION_KNOX_LICENSE_STATUS = "com.samsung.android.knox.intent.action.KNOX_LICENSE_STATUS";
    public static final String EXTRA_KNOX_LICENSE_STATUS = "com.samsung.android.knox.intent.extra.KNOX_LICENSE_STATUS";
    public static final String EXTRA_KNOX_LICENSE_ERROR_CODE = "com.samsung.android.knox.intent.extra.KNOX_LICENSE_ERROR_CODE";
    public static final String EXTRA_KNOX_LICENSE_RESULT_TYPE = "com.samsung.android.knox.intent.extra.KNOX_LICENSE_RESULT_TYPE";

    private final Context context;

    private KnoxEnterpriseLicenseManager(Context context) {
        this.context = context;
    }

    public static KnoxEnterpriseLicenseManager getInstance(Context context) {
        return new KnoxEnterpriseLicenseManager(context);
    }

    public void activateLicense(String licenseKey) {
        EnterpriseLicenseManager.answer(context, licenseKey, ACTION_KNOX_LICENSE_STATUS, EXTRA_KNOX_LICENSE_ERROR_CODE,
                EXTRA_KNOX_LICENSE_RESULT_TYPE, EXTRA_KNOX_LICENSE_STATUS, 800);
    }

    public void deActivateLicense(String licenseKey) {
        EnterpriseLicenseManager.answer(context, licenseKey, ACTION_KNOX_LICENSE_STATUS, EXTRA_KNOX_LICENSE_ERROR_CODE,
                EXTRA_KNOX_LICENSE_RESULT_TYPE, EXTRA_KNOX_LICENSE_STATUS, 802);
    }
}
