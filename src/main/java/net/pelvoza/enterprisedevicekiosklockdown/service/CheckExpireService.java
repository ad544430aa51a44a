/*
 * Polls the activation server every two hours while the exit preference is unset. PollTask hands
 * each tick to the handler, DeviceInfoLoader gathers device details and fills in a missing push
 * token, and checkActivation POSTs them with the stored activation code. A status 1 or 2 reply is
 * saved into settings. Unless the returned expiry time has already passed, the service then stops
 * itself and broadcasts expiry_process. The timer is created in onCreate and cancelled in
 * onDestroy.
 */
package net.pelvoza.enterprisedevicekiosklockdown.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

public class CheckExpireService extends Service {
    String logTag = "ExpireService";
    
    /**
     * Runs on the Timer thread and only posts the work to handler, so the preference read and the
     * request are started from the handler's thread.
     */
    class PollTask extends TimerTask {
        @Override
        public void run() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    SharedPreferences sharedPreferences = getSharedPreferences("app_setting", Context.MODE_PRIVATE);
                    // While the exit flag in app_setting is true, polling is skipped but not
                    // stopped; the timer keeps firing and checks the flag again on the next tick.
                    if (!sharedPreferences.getBoolean(getString(R.string.pref_keyvalue_exit), false)) {
                        new DeviceInfoLoader().load(getApplicationContext());
                    }
                }
            });
        }
    }

    /**
     * Sends the device details as form fields, and Volley delivers the reply or the error to the
     * listeners below. The activation code is read once here and captured, so getParams and the
     * success branch use the same value even if the setting changes in between.
     */
    private void checkActivation(final DeviceDetails deviceDetails, final Context context){

        final String activation_code = DeviceUtil.getSettingString(context, "activation_code", "");
        Request<String> PostRequest = new StringRequest(Request.Method.POST, "https://app.kiosk-vendor.example/realtime_activated_device.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Gson gson = new Gson();
                    ResponseBean responseBean = new ResponseBean();
                    // Gson returns null for an empty reply and throws on malformed JSON; the outer
                    // catch only logs the exception.
                    responseBean = gson.fromJson(response, ResponseBean.class);
                    if(responseBean != null) {
                        Log.i(logTag, responseBean.getStatus()+"Status");
                        switch (responseBean.getStatus()) {
                            // Statuses 1 and 2 fall through to the same handling; any other status
                            // is only logged.
                            case 1:
                            case 2:
                                Log.i(logTag, "Successfully insrted");
                                DeviceUtil.putDefaultString(getApplicationContext(), "email", responseBean.getEmail());
                                DeviceUtil.putIntSetting(getApplicationContext(), "activation_status", 1);
                                DeviceUtil.putStringSetting(getApplicationContext(), "upgrade_status", "1");
                                DeviceUtil.putStringSetting(getApplicationContext(), "activation_code", activation_code);
                                // The expiry string is stored before it is parsed. A non-numeric
                                // value is therefore still saved, even though the parse below then
                                // throws and skips the rest of this branch.
                                DeviceUtil.putStringSetting(getApplicationContext(), "activation_expire_date", responseBean.getExpDate());
                                DeviceUtil.putIntSetting(getApplicationContext(), "activation_trail_status", responseBean.getIsTrial());
                                DeviceUtil.putIntSetting(getApplicationContext(), "subscribe_for_web", responseBean.getIsSubscribeForWeb());
                                DeviceUtil.putIntSetting(getApplicationContext(), "is_subscribe", responseBean.getIs_subscribe());
                                DeviceUtil.putIntSetting(getApplicationContext(), "admin_panel_access", responseBean.getAdmin_panel_access());


                                String dbNode = PrefsStore.getInstance(getApplicationContext()).getRealtimeDbNode();
                                // The realtime DB node is written only when none is stored, so a
                                // server value never replaces an existing one.
                                if(dbNode == null || dbNode.trim().isEmpty()){
                                    PrefsStore.getInstance(getApplicationContext()).setRealtimeDbNode(responseBean.getRealtime_db_node());
                                }

                                String expire = responseBean.getExpDate();
                                long deviceTime = System.currentTimeMillis();
                                // Expiry is compared as epoch milliseconds. A future value, an
                                // empty string or null all stop this service and broadcast
                                // expiry_process; only a value at or before now keeps polling. For
                                // example, with now at 9,000, an expiry of 12,000 stops the
                                // service, while 5,000 leaves it running.
                                if(expire != null){
                                    if(!expire.trim().isEmpty()){
                                        long exiredate = Long.valueOf(expire);
                                        if(exiredate > deviceTime) {
                                            // stopService ends this service, and its onDestroy
                                            // cancels the timer, so no further polls run.
                                            stopService(new Intent(getBaseContext(), CheckExpireService.class));
                                            Intent intent = new Intent();
                                            intent.setAction("expiry_process");
                                            sendBroadcast(intent);

                                        }

                                    }else{
                                        stopService(new Intent(getBaseContext(), CheckExpireService.class));
                                        Intent i = new Intent();
                                        i.setAction("expiry_process");
                                        sendBroadcast(i);
                                    }
                                }else{
                                    stopService(new Intent(getBaseContext(), CheckExpireService.class));
                                    Intent intent = new Intent();
                                    intent.setAction("expiry_process");
                                    sendBroadcast(intent);
                                }

                                try {
                                    Log.e(logTag, "In checking");
                                    // Reads back the value stored above. When it lies before
                                    // deviceTime, upgrade_status is put back to 0 after being set
                                    // to 1 earlier in this branch.
                                    String expDate = DeviceUtil.getSettingString(getApplicationContext(), "activation_expire_date", "");
                                    if (expDate != null) {
                                        if (!expDate.trim().isEmpty()) {
                                            if (Long.valueOf(expDate) < deviceTime) {
                                                DeviceUtil.putStringSetting(getApplicationContext(), "upgrade_status", "0");

                                            }
                                        }
                                    }
                                }catch (NumberFormatException e){
                                    e.printStackTrace();
                                }



                                break;

                            default:
                                Log.i(logTag, "Successfully Not inserted");

                        }
                    } else {
                        Log.e(logTag, "Server response null");
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            // Failures are only logged and nothing is retried here, so the next timer tick is the
            // next attempt.
            String massg = null;
                massg = getResources().getString(R.string.toast_could_not_connect);
                Log.i("onErrorResponse: ",massg);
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
        // With zero retries, Volley does not resend a failed request; socketTimeout is passed as
        // the initial timeout.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        PostRequest.setRetryPolicy(policy);
        requestQueue.add(PostRequest);

    }

    /**
     * Collects the details for one poll. When the stored token is empty, it fetches a push token
     * and saves it to device_token, writing an empty string when none is returned. It copies a
     * non-empty token into the details before checkActivation sends them.
     */
    private class DeviceInfoLoader{

        String activationCode;
        String deviceToken;
        public void load(Context context) {
            DeviceDetails details = null;
            try {

                // Any exception in these steps is caught below and only logged, so that poll sends
                // no request.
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

                //call function  check device exp status
                checkActivation(details,context);


            }catch (Exception e){
                e.printStackTrace();
            }


        }
    }
     /*POLL DATA FUNCTIONALITY */
    private final Handler handler = new Handler();
    /**
     * Set in onCreate and cancelled in onDestroy. A Timer runs its tasks on its own background
     * thread, which is why PollTask posts to the handler created with the service.
     */
    private Timer timer = null;

    @Override
    public void onCreate() {

        if (timer != null) {
            timer.cancel();
        } else {
            timer = new Timer();
        }
        // 1000 × 60 × 60 × 2 = 7,200,000 ms, which is two hours and fits in an int. The first poll
        // runs at once, with a delay of 0.
        long interval = 1000 * 60 * 60 * 2;
        timer.scheduleAtFixedRate(new CheckExpireService.PollTask(), 0,
                interval);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            // Cancelling stops future ticks, but a request already queued can still deliver its
            // response.
            timer.cancel();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
