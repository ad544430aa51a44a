/*
 * After this app's own package is replaced, re-registers an activated device with the server. With
 * no network it only sets support_plan_expire_pending. Otherwise DeviceRegistrar collects the
 * device details, fills in an FCM token when none is stored, and calls registerDevice. That method
 * POSTs the details and applies the server's reply to local settings. On success it may start
 * ExpService, and for subscribed devices it clears and re-sends the cloud data.
 */
package net.pelvoza.enterprisedevicekiosklockdown.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import app.settings.DeviceUtil;
import app.settings.PrefsStore;

import com.google.gson.Gson;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import net.pelvoza.enterprisedevicekiosklockdown.HomeActivity;
import net.pelvoza.enterprisedevicekiosklockdown.R;
import net.pelvoza.enterprisedevicekiosklockdown.pojo.DeviceDetails;
import net.pelvoza.enterprisedevicekiosklockdown.pojo.ResponseBean;
import net.pelvoza.enterprisedevicekiosklockdown.service.ExpService;

public class PackageReplaceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (null != action) {
            // MY_PACKAGE_REPLACED is delivered only to the app whose package was replaced.
            if ((action.equals(Intent.ACTION_MY_PACKAGE_REPLACED))) {

                String activation_code = DeviceUtil.getSettingString(context, "activation_code", "");

                // An empty activation code means the device was never activated, so there is
                // nothing to re-register.
                if (!activation_code.equals("")) {

                    if (DeviceUtil.isNetworkConnected(context)) {

                        DeviceRegistrar deviceRegistrar = new DeviceRegistrar();
                        deviceRegistrar.register(context);
                    } else DeviceUtil.putBooleanSetting(context, "support_plan_expire_pending", true);
                }
            }
        }
    }

    /**
     * Inner class, so it can call the outer registerDevice. Its fields keep the activation code
     * and token for one register call.
     */
    private class DeviceRegistrar {
        String activationCode;
        String deviceToken;

        public void register(Context context) {
            try {
                DeviceDetails device = DeviceUtil.getDeviceDetails(context);

                activationCode = DeviceUtil.getSettingString(context, "activation_code", "");

                // A token is fetched only when the stored details lack one. An empty result is
                // saved as an empty string, and the request then carries an empty device_token.
                if (device.getDeviceToken().isEmpty()) {
                    deviceToken = DeviceUtil.fetchFcmToken();

                    if (TextUtils.isEmpty(deviceToken)) {
                        deviceToken = "";
                        DeviceUtil.putStringSetting(context, "device_token", "");
                    } else {
                        DeviceUtil.putStringSetting(context, "device_token", deviceToken);
                        device.setDeviceToken(deviceToken);
                    }
                }

                registerDevice(device, context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void registerDevice(final DeviceDetails device, final Context context) {

        final String activation_code = DeviceUtil.getSettingString(context, "activation_code", "");

        // Volley sends the fields from getParams as a POST form, and the string response is parsed
        // by Gson into ResponseBean.
        String url = "https://app.kiosk-service.example/realtime_activated_device.php";
        Request<String> request =
                new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {

                            ResponseBean profile = new Gson().fromJson(response, ResponseBean.class);

                            // Gson gives null for an empty response, which sets activation_status
                            // to 0. Status 1 or 2 stores the activation settings and status 4 sets
                            // suport_plan_expire. Any other status changes nothing.
                            if (profile != null) {

                                int status = profile.getStatus();

                                if (status == 1 || status == 2) {

                                    DeviceUtil.putDefaultString(context, "email", profile.getEmail());
                                    DeviceUtil.putIntSetting(context, "activation_status", 1);
                                    DeviceUtil.putStringSetting(context, "upgrade_status", "1");
                                    // Re-saves the same activation code that was sent, so the
                                    // stored code matches the registered one.
                                    DeviceUtil.putStringSetting(context, "activation_code", activation_code);
                                    DeviceUtil.putStringSetting(context, "activation_expire_date", profile.getExpDate());
                                    DeviceUtil.putIntSetting(context, "activation_trail_status", profile.getIsTrial());
                                    DeviceUtil.putIntSetting(context, "subscribe_for_web", profile.getIsSubscribeForWeb());
                                    DeviceUtil.putIntSetting(context, "is_subscribe", profile.getIs_subscribe());
                                    DeviceUtil.putIntSetting(context, "admin_panel_access", profile.getAdmin_panel_access());
                                    // The realtime database node is set only when none is stored,
                                    // so an existing node survives re-registration.
                                    String db_node = PrefsStore.getInstance(context).getRealtimeDbNode();
                                    if (db_node == null || db_node.trim().isEmpty()) {
                                        PrefsStore.getInstance(context).setRealtimeDbNode(profile.getRealtime_db_node());
                                    }
                                    try {
                                        // This holds activation_expire_date, parsed as epoch
                                        // milliseconds. A value below System.currentTimeMillis()
                                        // sets upgrade_status to 0; a later value starts
                                        // ExpService. A non-numeric value throws
                                        // NumberFormatException into the catch.
                                        final String userEmail =
                                                DeviceUtil.getSettingString(context, "activation_expire_date", "");
                                        if (userEmail != null && !userEmail.trim().isEmpty()) {
                                            Long actDate = Long.valueOf(userEmail);
                                            if (actDate < System.currentTimeMillis()) {
                                                DeviceUtil.putStringSetting(context, "upgrade_status", "0");
                                            } else {
                                                Intent intent = new Intent(context, ExpService.class);
                                                context.startService(intent);
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    // Reads back the is_subscribe value written just above from
                                    // this response.
                                    if (DeviceUtil.getIntSetting(context,"is_subscribe",0)==1) {

                                        // The cloud data for this activation code is cleared
                                        // before the app list and device details are broadcast
                                        // again.
                                        HomeActivity.clearCloudData(context, activation_code);

                                        HomeActivity.sendAllAppsBroadcast(context);

                                        HomeActivity.sendDeviceDetailsBroadcast(context);
                                    }

                                } else if (status == 4)
                                    DeviceUtil.putBooleanSetting(context, "suport_plan_expire", true);

                            } else
                                DeviceUtil.putIntSetting(context, "activation_status", 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Any network or HTTP error only shows a toast; no setting is changed and
                        // no pending flag is set.
                        Toast.makeText(context, R.string.toast_could_not_connect, Toast.LENGTH_LONG).show();
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        // extra_info carries the device's email field, and product_type is fixed
                        // at "1".
                        Map<String, String> params = new HashMap<>();
                        params.put("activated_code", activation_code);
                        params.put("os", device.getMobileOsVersion());
                        params.put("device_model", device.getMobileModel());
                        params.put("imei", device.getImeiId());
                        params.put("wifi_mac", device.getMacId());
                        params.put("ipaddress", device.getIp());
                        params.put("extra_info", device.getEmailId());
                        params.put("device_token", device.getDeviceToken());
                        params.put("version_code", device.getAppVersionCode());
                        params.put("version_name", device.getAppVersionName());
                        params.put("product_type", "1");
                        return params;
                    }
                };
        // A new request queue is created for each registration.
        RequestQueue requestQueue = Volley.newRequestQueue(context);
        int socketTimeout = 0;
        // With zero retries the request is sent once; the socket timeout is passed as 0.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        request.setRetryPolicy(policy);
        requestQueue.add(request);
    }
}
