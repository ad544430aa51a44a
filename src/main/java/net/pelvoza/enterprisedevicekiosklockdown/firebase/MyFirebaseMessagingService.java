/*
 * Receives Firebase Cloud Messaging pushes and turns them into commands for the kiosk device. Data
 * messages are routed by their "title" key. Commands for browser site data, site deletion, browser
 * settings, admin messages and licence revocation run only while the exit preference is false;
 * location, factory reset, reset permission and buzzer commands run regardless. Afterwards a
 * notification titled Unlock or Lock disables or re-enables HomeActivity as a launcher.
 * Deactivation goes through deactivateDevice, which posts to the server and hands the reply to
 * DeactivateResponseListener. That listener and several handlers here share the static database
 * field, each replacing it with a newly opened KioskDatabase.
 */
package net.pelvoza.enterprisedevicekiosklockdown.firebase;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.annotation.SuppressLint;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import app.database.KioskDatabase;
import app.settings.DeviceUtil;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.samsung.android.knox.EnterpriseDeviceManager;
import com.samsung.android.knox.restriction.RestrictionPolicy;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import net.pelvoza.enterprisedevicekiosklockdown.AdminMessageDialog;
import net.pelvoza.enterprisedevicekiosklockdown.HomeActivity;
import net.pelvoza.enterprisedevicekiosklockdown.OnboardActivity;
import net.pelvoza.enterprisedevicekiosklockdown.R;
import net.pelvoza.enterprisedevicekiosklockdown.pojo.User;
import net.pelvoza.enterprisedevicekiosklockdown.receiver.AdminReceiver;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Range is suppressed because getColumnIndex results are passed straight to cursor getters.
 */
@SuppressLint("Range")
public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Shared with DeactivateResponseListener; each writer assigns a new KioskDatabase and calls
     * open on it before use.
     */
    protected static KioskDatabase database;
    /**
     * Static so the last buzzer player is still referenced after the service instance that created
     * it goes away. Each remote_buzz releases the previous player before creating a new one.
     */
    private static  MediaPlayer buzzerPlayer;
    /**
     * Created lazily with the application context on the first deactivation and reused for every
     * later one.
     */
    private static RequestQueue deactivateQueue;
    /**
     * Loaded from the "app_setting" file at the start of each onMessageReceived; the Unlock branch
     * saves the exit flag through it.
     */
    private SharedPreferences preferences;
    /**
     * Firebase calls this when the registration token changes, and the new value overwrites the
     * stored token.
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.i("Fc Token:: ", "new token received");
        saveToken(token);
    }

    /**
     * Keeps the refreshed token under "device_token", where the cloud receivers read it.
     */
    private void saveToken(String token) {
        DeviceUtil.putStringSetting(getApplicationContext(), "device_token", token);
    }
    /**
     * Posts the stored activation code and device identifiers to the deactivation endpoint. The
     * activation code is captured when this method runs, while imei and wifi_mac are computed when
     * Volley calls getParams to build the body. A reply goes to DeactivateResponseListener, which
     * resets the app and erases the device only when isWipeData is true.
     */
    private void deactivateDevice(Context context, boolean isWipeData){
        final String activationCode = DeviceUtil.getSettingString(context,"activation_code","");
        DeviceUtil.getDeviceDetails(context);
        // Method 1 is Volley's POST, so the map from getParams is sent as the form body.
        StringRequest stringRequest = new StringRequest(1, "https://app.vendor.example/deactive_device.php",
                new DeactivateResponseListener(this, context, isWipeData), new Response.ErrorListener() {
            // Network and server errors are logged. The device then stays activated and
            // no wipe happens.
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("MyFirebaseMsgService", "Deactivation request failed: " + error);
            }
        }) {
            // POST form fields of the request
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> localHashMap = new HashMap<String, String>();
                localHashMap.put("activated_code",activationCode);
                localHashMap.put("imei",DeviceUtil.getImeiOrAndroidId(context));
                localHashMap.put("wifi_mac", DeviceUtil.getAndStoreAndroidIdFallback(context));
                localHashMap.put("product_type",String.valueOf(1));
                return localHashMap;
            }
        };
        if (deactivateQueue == null) {
            deactivateQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        RequestQueue requestQueue = deactivateQueue;
        // Zero retries: a failed request is not resent and goes straight to the error listener
        // above.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0,
                0,
                1.0F));
        requestQueue.add(stringRequest);
    }

    /**
     * Asks the Knox restriction policy to allow or block factory reset and returns its answer.
     * Without the needed Knox permission, the SecurityException is logged and false is returned.
     */
    public boolean setFactoryResetAllowed(boolean var) {
        EnterpriseDeviceManager manager=EnterpriseDeviceManager.getInstance(getApplicationContext());
        RestrictionPolicy restrictionPolicy = manager.getRestrictionPolicy();
        try {
            return restrictionPolicy.allowFactoryReset(var);
        } catch (SecurityException e) {
            Log.i("MyFirebaseMsgService", "SecurityException: "+e);
            return false;
        }
    }
    /**
     * Sets both coordinates to "0.0"; any exception, such as from a null user, is printed and
     * ignored.
     */
    public void resetLocation(User user){
        try {
            user.Latitude = String.valueOf(0.0);
            user.Longitude = String.valueOf(0.0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @SuppressLint("WrongConstant")
    @Override
    public void onMessageReceived(RemoteMessage firebaseMsg) {
        // Only the data payload is read here. A message without "title" gets an empty title and
        // matches none of the data command branches.
        Map<String, String> data = firebaseMsg.getData();
        String msgTitle = (String)data.get("title");
        if (msgTitle == null) {
            msgTitle = "";
        }
        preferences=getSharedPreferences("app_setting",Context.MODE_PRIVATE);
        // Once the exit flag is true, which the Unlock branch below sets, every command in this
        // block is ignored; the chain after it still runs.
        boolean isExit=preferences.getBoolean(getString(R.string.pref_keyvalue_exit),false);
        if(!isExit){
            if (msgTitle.equals("send_browserdata"))
            {
                    // file_create picks the log sink: false appends through appendLogLine, true
                    // writes through writeLogToFile. The other branches use the same switch.
                    boolean isWrite = DeviceUtil.getBooleanSetting(getApplicationContext(),"file_create", false);
                    if (!isWrite) {
                        DeviceUtil.appendLogLine(getApplicationContext(), "[ " + DeviceUtil.getCurrentTimestamp() + " ] : Request Executing for GoBrowser setting");
                    }else {
                        DeviceUtil.writeLogToFile("[ " + DeviceUtil.getCurrentTimestamp() + " ] : Request Executing for GoBrowser setting");
                    }
                    String websiteData = (String)data.get("data");
                    String browserSettingData = (String)data.get("browser_setting");
                    String linkSettingData = (String)data.get("link_setting");

                    // All three payload parts must be present and non-blank, otherwise nothing is
                    // sent. The local broadcast "gobrowser_view" only reaches receivers inside
                    // this app.
                    if (websiteData != null && browserSettingData != null && linkSettingData != null) {
                        if ((!websiteData.trim().isEmpty()) && (!browserSettingData.trim().isEmpty()) && (!linkSettingData.trim().isEmpty())){
                            Intent intent = new Intent();
                            intent.putExtra("website_data",websiteData);
                            intent.putExtra("browser_setting",browserSettingData);
                            intent.putExtra("link_setting",linkSettingData);
                            intent.setAction("gobrowser_view");
                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                        }
                    }
            }
            else if (msgTitle.equals("delete_data"))
            {
                    boolean isWrite = DeviceUtil.getBooleanSetting(getApplicationContext(),"file_create", false);
                    if (!isWrite) {
                        DeviceUtil.appendLogLine(getApplicationContext(), "[ " + DeviceUtil.getCurrentTimestamp() + " ] : Request Executing for delete website");
                    }else {
                        DeviceUtil.writeLogToFile("[ " + DeviceUtil.getCurrentTimestamp() + " ] : Request Executing for delete website");
                    }
                    String deleteWebUrl = (String)data.get("delete_weburl");
                    if (deleteWebUrl != null && !deleteWebUrl.trim().isEmpty()){
                        database=new KioskDatabase(getApplicationContext());
                        database.open();
                        // The row's _id is read before the deletes because the link setting is
                        // removed by that id, and the row is gone once deleteWebsiteByLink runs.
                        Cursor cursor = database.getWebsiteByLink(deleteWebUrl);
                        if (cursor.getCount() > 0){
                            cursor.moveToFirst();
                            int id = cursor.getInt(cursor.getColumnIndex("_id"));
                            cursor.close();
                            database.deleteWebsiteByLink(deleteWebUrl);
                            database.deleteWebsiteLinkSetting(id);
                            // commit writes synchronously, so reflect_view is stored before
                            // HomeActivity restarts in a cleared task.
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putBoolean(getResources().getString(R.string.reflect_view), true );
                            editor.commit();
                            Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            startActivity(intent);
                            return ;
                        }
                        // With no matching site the cursor is closed and nothing else changes.
                        cursor.close();
                    }
            }
            else if (msgTitle.equals("browser_setting_update"))
            {
                    boolean isWrite = DeviceUtil.getBooleanSetting(getApplicationContext(),"file_create", false);
                    if (!isWrite) {
                        DeviceUtil.appendLogLine(getApplicationContext(), "[ " + DeviceUtil.getCurrentTimestamp() + " ] : Request Executing for update browser setting");
                    }else {
                        DeviceUtil.writeLogToFile("[ " + DeviceUtil.getCurrentTimestamp() + " ] : Request Executing for update browser setting");
                    }
                    String gokiosk_data = (String)data.get("browser_data");
                    if (gokiosk_data != null && !gokiosk_data.trim().isEmpty()){

                        try {
                            // Every field is read before any setting is written. A missing or
                            // non-numeric key therefore throws JSONException and leaves all stored
                            // browser settings unchanged.
                            JSONObject gokiosk_data_json = new JSONObject(gokiosk_data);
                            int idletime = gokiosk_data_json.getInt("idletime");
                            int timout = gokiosk_data_json.getInt("timout");
                            int fullscreen_mode = gokiosk_data_json.getInt("screenmode");
                            int hide_toolbar =  gokiosk_data_json.getInt("toolbarhide");
                            int swipetoolbar =  gokiosk_data_json.getInt("swipetoolbar");
                            String orientation =  gokiosk_data_json.getString("orientation");
                            int screensaver =  gokiosk_data_json.getInt("screensaver");
                            int screensavertimeout =  gokiosk_data_json.getInt("screensavertimeout");
                            int homeicon =  gokiosk_data_json.getInt("homeicon");
                            int restartapp =  gokiosk_data_json.getInt("restartapp");
                            int clearcookies =  gokiosk_data_json.getInt("clearcookies");
                            int clearform =  gokiosk_data_json.getInt("clearform");
                            int reloadon =  gokiosk_data_json.getInt("reloadon");
                            int delayload =  gokiosk_data_json.getInt("delayload");
                            int enableblacklist =  gokiosk_data_json.getInt("enableblacklist");
                            String blacklisturl =  gokiosk_data_json.getString("blacklisturl");


                            // timeout is written only when idletime is 1. For example, idletime 0
                            // with timout 30 turns the idle timeout off and keeps the earlier
                            // timeout value. The screensaver timeout and blacklist URLs follow the
                            // same rule.
                            if (idletime == 1){
                                DeviceUtil.putBooleanSetting(getApplicationContext(),"idle_page_time_out",true);
                                DeviceUtil.putIntSetting(getApplicationContext(),"timeout",timout);
                            }else {
                                DeviceUtil.putBooleanSetting(getApplicationContext(),"idle_page_time_out",false);
                            }

                            if (fullscreen_mode == 1){
                                DeviceUtil.putBooleanSetting(getApplicationContext(),"full_screen_mode",true);
                            }else {
                                DeviceUtil.putBooleanSetting(getApplicationContext(),"full_screen_mode",false);
                            }
                            if (hide_toolbar == 1){
                                DeviceUtil.putBooleanSetting(getApplicationContext(),"hide_toolbar",true);
                            }else {
                                DeviceUtil.putBooleanSetting(getApplicationContext(),"hide_toolbar",false);
                            }
                            if (swipetoolbar == 1){
                                DeviceUtil.putBooleanSetting(getApplicationContext(),"show_toolbar_on_swipe_down",true);
                            }else {
                                DeviceUtil.putBooleanSetting(getApplicationContext(),"show_toolbar_on_swipe_down",false);
                            }
                            if (orientation != null) {
                                DeviceUtil.putStringSetting(getApplicationContext(),"orientation",orientation);
                            }
                            if (screensaver == 1){
                                DeviceUtil.putBooleanSetting(getApplicationContext(),"screensaver",true);
                                DeviceUtil.putIntSetting(getApplicationContext(),"screensaver_timeout",screensavertimeout);
                            }else {
                                DeviceUtil.putBooleanSetting(getApplicationContext(),"screensaver",false);
                            }
                            DeviceUtil.putBooleanSetting(getApplicationContext(),"homeicon",homeicon == 1);
                            if (restartapp == 1){
                                DeviceUtil.putBooleanSetting(getApplicationContext(),"show_restart_app",true);
                            }else {
                                DeviceUtil.putBooleanSetting(getApplicationContext(),"show_restart_app",false);
                            }

                            DeviceUtil.putBooleanSetting(getApplicationContext(),"clear_cookies",clearcookies == 1);

                            if (clearform == 1){
                                DeviceUtil.putBooleanSetting(getApplicationContext(),"clear_forms",true);
                            }else {
                                DeviceUtil.putBooleanSetting(getApplicationContext(),"clear_forms",false);
                            }
                            if (reloadon == 1){
                                DeviceUtil.putBooleanSetting(getApplicationContext(),"reload_on_network_connect",true);
                            }else {
                                DeviceUtil.putBooleanSetting(getApplicationContext(),"reload_on_network_connect",false);
                            }
                            if (delayload != 0) {
                                DeviceUtil.putIntSetting(getApplicationContext(),"delayed_load_on_startup",delayload);
                            }else {
                                DeviceUtil.putIntSetting(getApplicationContext(),"delayed_load_on_startup",delayload);
                            }
                            if (enableblacklist == 1){
                                DeviceUtil.putBooleanSetting(getApplicationContext(),"enable_blacklist",true);
                                DeviceUtil.putStringSetting(getApplicationContext(),"black_list_urls",blacklisturl);
                            }else {
                                DeviceUtil.putBooleanSetting(getApplicationContext(),"enable_blacklist",false);
                            }

                            // HomeActivity is started in a fresh, cleared task once every setting
                            // has been stored.
                            Intent  intent = new Intent(getApplicationContext(), HomeActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            getApplicationContext().startActivity(intent);


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
            }
            else if(msgTitle.equalsIgnoreCase("admin_message") ){
                // job_id must be a decimal integer. Otherwise parseInt throws before anything is
                // stored or shown.
                int jobId = Integer.parseInt(data.get("job_id"));
                String adminName = data.get("admin_name");
                String messageFromAdmin = data.get("message_from_admin");

                User user = new User();
                user.jobId=jobId;
                database = new KioskDatabase(getApplicationContext());
                database.open();
                // The message is stored Base64-encoded, as the admin message screen decodes it. The
                // receive time in epoch milliseconds is stored as a string. The trailing 0 is
                // passed as-is.
                database.insertAdminMessage(adminName,Base64.encodeToString(messageFromAdmin.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT),String.valueOf(System.currentTimeMillis()),0);
                // The local broadcast tells receivers inside this app that a message arrived. The
                // dialog needs NEW_TASK because it is started from a service, not an activity.
                Intent msgIntent = new Intent();
                msgIntent.setAction("admin_message");
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(msgIntent);
                // The popup shows the message over the kiosk.
                startActivity(new Intent(getApplicationContext(), AdminMessageDialog.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

                // The user object sent with event 13 carries only the job id.
                DeviceUtil.sendUserEvent(13,user,getApplicationContext());
            }else if(msgTitle.equalsIgnoreCase("revoke_license")){
                // Revocation deactivates without a wipe. The local reset happens in
                // DeactivateResponseListener, and only once the server answers with status 1.
                deactivateDevice(getApplicationContext(),false);
            }
        }

        // This chain runs whether or not the exit flag is set.
        if (msgTitle.equals("get_location"))
        {
            boolean isWrite = DeviceUtil.getBooleanSetting(getApplicationContext(),"file_create", false);
            if (!isWrite) {
                DeviceUtil.appendLogLine(getApplicationContext(), "[ " + DeviceUtil.getCurrentTimestamp() + " ] : Request Executing for Mobile Location");
            }else {
                DeviceUtil.writeLogToFile("[ " + DeviceUtil.getCurrentTimestamp() + " ] : Request Executing for Mobile Location");
            }

            User user = new User();
            // check_geofencing defaults to "0" when absent; the empty coordinates set next end up
            // as "0.0" after resetLocation.
            user.CheckGeofencing = data.containsKey("check_geofencing") ? data.get("check_geofencing") : "0";
            user.Latitude="";
            user.Longitude="";
            user.IMEI = DeviceUtil.getImeiOrAndroidId(getApplicationContext());
            resetLocation(user);
        }

        else if (msgTitle.equalsIgnoreCase("reset_factory")){
            try{
                DevicePolicyManager mDevicePolicyManager
                        = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
                // Only an active device admin can wipe, so without admin rights the command does
                // nothing.
                if (mDevicePolicyManager.isAdminActive(new ComponentName(getApplicationContext(), AdminReceiver.class))) {
                    // first deactive from server then wipeData
                    deactivateDevice(getApplicationContext(),true);

                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        else if(msgTitle.equalsIgnoreCase("allow_factory_reset")){
            try{
                String manufacturer = android.os.Build.MANUFACTURER;
                // The Knox call is made only when the manufacturer string matches the one checked
                // here, ignoring case.
                if(manufacturer!=null&&!manufacturer.trim().isEmpty()&&manufacturer.equalsIgnoreCase("samsung")){
                    setFactoryResetAllowed(true);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        else if(msgTitle.equalsIgnoreCase("remote_buzz")){
            try{
                // The previous player is released before the field is overwritten.
                // MediaPlayer.create returns a prepared player, so start can follow at once.
                if (buzzerPlayer != null) {
                    buzzerPlayer.release();
                }
                buzzerPlayer=MediaPlayer.create(getApplicationContext(),R.raw.buzzer6);
                buzzerPlayer.start();
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        String title="";
        try{

            // Data-only messages have no notification part, so getNotification() returns null, the
            // call throws, and title stays empty.
            title= firebaseMsg.getNotification().getTitle();
            Log.i("fcm: ",title+"#");
        }catch (Exception e){

        }

        try {
            if(title.equals("Unlock")){

                // Unlock saves the exit flag so the guarded commands above stop running.
                // HomeActivity is disabled with DONT_KILL_APP so this process keeps running, and
                // finishAffinity then closes its task.
                HomeActivity.removeStatusBarOverlay();
                preferences.edit().putBoolean(getApplicationContext().getString(R.string.pref_keyvalue_exit),true).apply();//save the value persistently
                PackageManager pm = getApplicationContext().getPackageManager();
                pm.setComponentEnabledSetting(new ComponentName(getApplicationContext(), HomeActivity.class),
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                        PackageManager.DONT_KILL_APP);

                if (OnboardActivity.currentActivity != null) {
                    OnboardActivity.finishActivity();
                }
                HomeActivity.instance.finishAffinity();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try{

            if(title.equals("Lock")){
                // Lock enables HomeActivity only if it is not already enabled, then starts it as a
                // launcher activity.
                ComponentName componentName = new ComponentName(getApplicationContext(), HomeActivity.class);
                PackageManager pm = getApplicationContext().getPackageManager();
                if (pm.getComponentEnabledSetting(componentName) != PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                    pm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                }
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                intent.setComponent(new ComponentName(getApplicationContext(), HomeActivity.class));
                try{
                    getApplicationContext().startActivity(intent);
                }catch (Exception e){
                    e.printStackTrace();
                }
                // The same start is repeated 100 ms later on the main looper. Each start has its
                // own catch, so a failure in one does not stop the other.
                Handler h = new Handler(Looper.getMainLooper());
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent i = new Intent(Intent.ACTION_MAIN);
                        i.addCategory(Intent.CATEGORY_LAUNCHER);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        i.setComponent(new ComponentName(getApplicationContext(), HomeActivity.class));
                        try{
                            getApplicationContext().startActivity(i);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }, 100);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
