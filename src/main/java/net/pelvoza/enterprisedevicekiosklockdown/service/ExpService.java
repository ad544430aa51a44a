/*
 * Checks the stored activation expiry every twelve hours on the handler's thread. Near expiry it
 * broadcasts a warning. After expiry, trial users get a trial_expire broadcast at once, while
 * other users get a grace period counted in ticks. After the grace period the device is rechecked
 * with the server, or is sent trial_expire when offline. The recheck in sendActivationRequest
 * stores the reply as CheckExpireService does. For a future or missing expiry, it stops
 * CheckExpireService if that service is running and broadcasts expiry_process.
 */
package net.pelvoza.enterprisedevicekiosklockdown.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import app.settings.DeviceUtil;
import app.settings.PrefsStore;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.pelvoza.enterprisedevicekiosklockdown.R;
import net.pelvoza.enterprisedevicekiosklockdown.pojo.DeviceDetails;
import net.pelvoza.enterprisedevicekiosklockdown.pojo.ResponseBean;

public class ExpService extends Service {
    String logTag = "ExpService";

    /**
     * POSTs the same form fields as CheckExpireService and stores a status 1 or 2 reply the same
     * way; only the expiry decision after storing differs.
     */
    private void sendActivationRequest(final DeviceDetails deviceDetails, final Context context) {
        final String activation_code = DeviceUtil.getSettingString(context, "activation_code", "");
        Request<String> PostRequest = new StringRequest(Request.Method.POST, "https://app.kiosk-vendor.example/realtime_activated_device.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Gson gson = new Gson();
                    ResponseBean responseBean = new ResponseBean();
                    responseBean = gson.fromJson(response, ResponseBean.class);
                    if (responseBean != null) {
                        switch (responseBean.getStatus()) {
                            case 1:

                            case 2:

                                DeviceUtil.putDefaultString(getApplicationContext(), "email", responseBean.getEmail());
                                DeviceUtil.putIntSetting(getApplicationContext(), "activation_status", 1);
                                DeviceUtil.putStringSetting(getApplicationContext(), "upgrade_status", "1");
                                DeviceUtil.putStringSetting(getApplicationContext(), "activation_code", activation_code);
                                DeviceUtil.putStringSetting(getApplicationContext(), "activation_expire_date", responseBean.getExpDate());
                                DeviceUtil.putIntSetting(getApplicationContext(), "activation_trail_status", responseBean.getIsTrial());

                                DeviceUtil.putIntSetting(getApplicationContext(), "subscribe_for_web", responseBean.getIsSubscribeForWeb());
                                DeviceUtil.putIntSetting(getApplicationContext(), "is_subscribe", responseBean.getIs_subscribe());
                                DeviceUtil.putIntSetting(getApplicationContext(), "admin_panel_access", responseBean.getAdmin_panel_access());

                                // The realtime DB node is set only when none is stored yet, so an
                                // existing value is kept.
                                String dbNode = PrefsStore.getInstance(getApplicationContext()).getRealtimeDbNode();
                                if (dbNode == null || dbNode.trim().isEmpty()) {
                                    PrefsStore.getInstance(getApplicationContext()).setRealtimeDbNode(responseBean.getRealtime_db_node());
                                }


                                String expire = responseBean.getExpDate();
                                long deviceTime = System.currentTimeMillis();
                                // The expiry, in epoch milliseconds, decides the outcome. A future
                                // value stops CheckExpireService and broadcasts expiry_process, a
                                // value at or before now broadcasts trial_expire, and null or
                                // empty behave like a future value. Example: with now at 9,000, an
                                // expiry of 12,000 gives expiry_process, while an expiry of 9,000
                                // gives trial_expire.
                                if (expire != null) {
                                    if (!expire.trim().isEmpty()) {
                                        long exiredate = Long.valueOf(expire);
                                        if (exiredate > deviceTime) {

                                            //check check expiry service running or not
                                            if (!isServiceRunning(CheckExpireService.class)) return;
                                            // Reached only when CheckExpireService is running;
                                            // otherwise onResponse returns before stopping
                                            // anything, and no broadcast is sent.
                                            stopService(new Intent(getBaseContext(), CheckExpireService.class));
                                            Intent intent = new Intent();
                                            intent.setAction("expiry_process");
                                            sendBroadcast(intent);
                                        } else {
                                            Intent intent = new Intent();
                                            // Sent whenever the server's expiry is not after now,
                                            // whether or not CheckExpireService is running.
                                            intent.setAction("trial_expire");
                                            sendBroadcast(intent);

                                        }

                                    } else {
                                        //check check expiry service running or not
                                        if (!isServiceRunning(CheckExpireService.class)) return;
                                        stopService(new Intent(getBaseContext(), CheckExpireService.class));
                                        Intent i = new Intent();
                                        i.setAction("expiry_process");
                                        sendBroadcast(i);
                                    }
                                } else {
                                    //check check expiry service running or not
                                    if (!isServiceRunning(CheckExpireService.class)) return;
                                    stopService(new Intent(getBaseContext(), CheckExpireService.class));
                                    Intent intent = new Intent();
                                    intent.setAction("expiry_process");
                                    sendBroadcast(intent);
                                }

                                break;

                            default:
                                Log.i(logTag, "Successfully Not inserted");

                        }
                    } else {
                        Log.e(logTag, "Server response null");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are only logged. Nothing is retried or broadcast, so the device state
                // stays as it was until a later tick.
                String massg = null;
                massg = getResources().getString(R.string.toast_could_not_connect);
                Log.i("onErrorResponse:Ex: ", massg);

            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("activated_code", activation_code);
                params.put("os", deviceDetails.getMobileOsVersion());
                params.put("device_model", deviceDetails.getMobileModel());
                params.put("imei", deviceDetails.getImeiId());
                params.put("wifi_mac", deviceDetails.getMacId());
                params.put("ipaddress", deviceDetails.getIp());
                params.put("extra_info", deviceDetails.getEmailId());
                params.put("device_token", deviceDetails.getDeviceToken());
                params.put("version_code", deviceDetails.getAppVersionCode());
                params.put("version_name", deviceDetails.getAppVersionName());
                params.put("product_type", "1");
                return params;
            }
        };
        RequestQueue requestQueue = Volley.newRequestQueue(context);
        int socketTimeout = 0;
        // With zero retries, Volley does not resend a failed request.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        PostRequest.setRetryPolicy(policy);
        requestQueue.add(PostRequest);

    }

    /**
     * Returns true when a running service's component class name equals the fully qualified name
     * of serviceClass; an empty list gives false.
     */
    private boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE puts no cap on how many entries are returned.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Follows the same loading steps as CheckExpireService's loader: it fills in a missing push
     * token, saves it, and hands the details to sendActivationRequest. Any exception is logged and
     * drops this attempt.
     */
    private class ExpDeviceInfoLoader {

        String activationCode;
        String deviceToken;

        public void load(Context context) {
            DeviceDetails details = null;
            try {

                details = DeviceUtil.getDeviceDetails(getApplicationContext());
                //get activation code
                activationCode = DeviceUtil.getSettingString(getApplicationContext(),
                        "activation_code", "");
                //get device token
                if (details.getDeviceToken().isEmpty()) {

                    deviceToken = DeviceUtil.fetchFcmToken();
                    if (TextUtils.isEmpty(deviceToken)) {
                        deviceToken = "";
                        DeviceUtil.putStringSetting(context,
                                "device_token", "");

                    } else {
                        DeviceUtil.putStringSetting(context,
                                "device_token", deviceToken);

                        details.setDeviceToken(deviceToken);
                    }
                }

                //call function check device exp status
                sendActivationRequest(details, context);


            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Runs every 12 hours on the Timer thread and posts the check to handler, so all the expiry
     * decisions below run on the handler's thread.
     */
    class ExpiryCheckTask extends TimerTask {
        @Override
        public void run() {
            handler.post(new Runnable() {
                @Override
                public void run() {

                    try {
                        String expDate = DeviceUtil.getSettingString(getApplicationContext(), "activation_expire_date", "");
                        // With no stored expiry there is nothing to check on this tick.
                        if (expDate == null || expDate.trim().isEmpty())
                            return;
                        // A non-numeric value throws NumberFormatException, which is caught at the
                        // end, so that tick does nothing.
                        long expLong = Long.valueOf(expDate);
                        long today = System.currentTimeMillis();
                        // The warning window covers the 86,400,000 ms (24 h) before expiry,
                        // inclusive at both ends. A tick exactly at expiry still counts as the day
                        // before, so the next branch needs now to be strictly after it. Example:
                        // with an expiry of 100,000,000, the window starts at 13,600,000, so a now
                        // of 20,000,000 falls in the warning branch.
                        if (today >= (expLong - 24 * 60 * 60 * 1000) && today <= expLong) {
                            //day before expiry

                            int trialStatus = DeviceUtil.getIntSetting(getApplicationContext(), "activation_trail_status", 0);
                            boolean singleApp = DeviceUtil.getBooleanSetting(getApplicationContext(), "single_app_mode", false);
                            boolean singleUrl = DeviceUtil.getBooleanSetting(getApplicationContext(), "single_url_mode", false);
                            // No warning is sent when the trial status is non-zero or when both
                            // single-app and single-URL modes are on. Only trial status 0 without
                            // both modes gets trial_nearto_expire with expiry_day=day_before.
                            if (trialStatus != 0 || (singleApp && singleUrl == true)) {
                            } else {
                                Intent intent = new Intent();
                                intent.putExtra("expiry_day", "day_before");
                                intent.setAction("trial_nearto_expire");
                                sendBroadcast(intent);
                            }


                        } else if (today >= expLong) {
                            //day of expiry

                            int trialStatus = DeviceUtil.getIntSetting(getApplicationContext(), "activation_trail_status", 0);

                            // Trial status 1 gets trial_expire on every tick past expiry; any
                            // other value goes through the grace counter.
                            if (trialStatus == 1) {
                                //trial user
                                Intent intent = new Intent();
                                intent.setAction("trial_expire");
                                sendBroadcast(intent);
                            } else {
                                //paid users
                                int day = PrefsStore.getInstance(getApplicationContext()).getExpiryDate();
                                // The value kept through setExpiryDate is used here as a count of
                                // ticks past expiry, and the stored count is incremented before
                                // the old value is examined. Counts 0, 1, 2 and 3 lead to: grace
                                // on plus an expire_day warning, silence, silence, then grace off
                                // with the count reset to 0 and a server recheck or trial_expire.
                                // At 12 hours per tick, the recheck comes 36 hours after the first
                                // grace tick, and the cycle then starts again.
                                PrefsStore.getInstance(getApplicationContext()).setExpiryDate(day + 1);

                                if (day == 0) {
                                    //enable grace period
                                    PrefsStore.getInstance(getApplicationContext()).setGracePeriod(true);
                                    Intent intent = new Intent();
                                    intent.putExtra("expiry_day", "expire_day");
                                    intent.setAction("trial_nearto_expire");
                                    sendBroadcast(intent);

                                } else if (day <= 2) {
                                    //on grace period
                                    return;

                                } else {
                                    //clear grace period
                                    PrefsStore.getInstance(getApplicationContext()).setGracePeriod(false);
                                    //clear grace period day count
                                    PrefsStore.getInstance(getApplicationContext()).setExpiryDate(0);

                                    // With a connection, the server decides through
                                    // ExpDeviceInfoLoader; without one, trial_expire is broadcast
                                    // straight away.
                                    boolean connect = DeviceUtil.isNetworkConnected(getApplicationContext());
                                    if (connect) {
                                        //network connection enable so lock device if expired
                                        new ExpDeviceInfoLoader().load(getApplicationContext());

                                    } else {
                                        Intent intent = new Intent();
                                        intent.setAction("trial_expire");
                                        sendBroadcast(intent);
                                    }
                                }

                            }
                        }
                    } catch (NumberFormatException e) {
                        // Only parse errors are caught here, and they end this tick without any
                        // broadcast.
                        e.printStackTrace();
                    }
                }

            });
        }


    }

    /*POLL DATA FUNCTIONALITY */
    private final Handler handler = new Handler();
    /**
     * Created in onCreate and cancelled in onDestroy. The handler above is built with the service,
     * so posted checks run on its looper rather than on the Timer thread.
     */
    private Timer timer = null;

    @Override
    public void onCreate() {
        super.onCreate();
        if (timer != null) {
            timer.cancel();
        } else {
            timer = new Timer();
        }
        // 1000 × 60 × 60 × 12 = 43,200,000 ms (12 h), which is within int range; the first check
        // runs immediately.
        long interval = 1000 * 60 * 60 * 12;
        timer.scheduleAtFixedRate(new ExpiryCheckTask(), 0,
                interval);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            // Stops further checks, but a request already in flight can still deliver its reply.
            timer.cancel();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
