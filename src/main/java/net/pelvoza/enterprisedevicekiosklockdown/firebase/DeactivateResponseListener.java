/*
 * Handles the server's reply to the deactivation POST sent by
 * MyFirebaseMessagingService.deactivateDevice. The body is parsed as JSON into a ResponseBean.
 * Status 1 is the only success path. On success the listener removes the device's
 * realtime-database node, returns many stored settings and PrefsStore flags to defaults, empties
 * the kiosk database tables, restarts HomeActivity and schedules WipeDataTask. Any other status,
 * or a null parse result, only shows a toast. The service, context and wipe flag passed to the
 * constructor are kept in package-private fields because WipeDataTask reads context and wipeData
 * three seconds after this listener returns.
 */
package net.pelvoza.enterprisedevicekiosklockdown.firebase;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.widget.Toast;

import app.database.KioskDatabase;
import app.settings.DeviceUtil;
import app.settings.PrefsStore;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import com.google.gson.Gson;

import com.android.volley.Response;

import net.pelvoza.enterprisedevicekiosklockdown.HomeActivity;
import net.pelvoza.enterprisedevicekiosklockdown.R;
import net.pelvoza.enterprisedevicekiosklockdown.pojo.ResponseBean;

class DeactivateResponseListener implements Response.Listener<String> {
    /**
     * Read later by WipeDataTask to reach the device policy service.
     */
    final Context context;
    /**
     * True only when the reset_factory command started the deactivation, false for revoke_license;
     * WipeDataTask erases the device only when it is true.
     */
    final boolean wipeData;
    final MyFirebaseMessagingService service;

    DeactivateResponseListener(MyFirebaseMessagingService service, Context context, boolean isWipeData) {
        this.service = service;
        this.context = context;
        this.wipeData = isWipeData;
    }

    @Override
    public void onResponse(String response) {
        try {
            Gson gson = new Gson();
            // Malformed JSON makes Gson throw, which lands in the catch at the end, so no toast is
            // shown in that case.
            ResponseBean responseBean = gson.fromJson(response, ResponseBean.class);
            Toast toast=null;
            if (responseBean != null) {
                // Everything from here to the return undoes the activation; other statuses fall
                // through to the toast code below.
                if (responseBean.getStatus() == 1) {
                    // The code has to be read here, before it is blanked further down, because it
                    // names the realtime-database node under which this device's token is stored.
                    String activationCode = DeviceUtil.getSettingString(context,"activation_code","");
                    String deviceToken = DeviceUtil.getDeviceToken(context);
                    if (deviceToken != null && !deviceToken.trim().isEmpty()) {
                        // The node is removed only for a subscribed device (is_subscribe 1) with a
                        // non-blank token; goOffline then disconnects the database client.
                        boolean isSubscribe = DeviceUtil.getIntSetting(service.getApplicationContext(),"is_subscribe",0) == 1;
                        if (isSubscribe){
                            FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
                            DatabaseReference myRef = firebaseDatabase.getReference(activationCode);
                            myRef.child(deviceToken).removeValue();
                            firebaseDatabase.goOffline();
                        }
                    }
                    // Activation and kiosk-mode settings go back to their unactivated defaults;
                    // is_subscribe is cleared only here, after it was used above.
                    DeviceUtil.putIntSetting(context,"activation_status",0);
                    DeviceUtil.putStringSetting(context,"upgrade_status","0");
                    DeviceUtil.putStringSetting(context,"activation_code","");
                    DeviceUtil.putStringSetting(context,"activation_expire_date","");
                    DeviceUtil.putIntSetting(context,"activation_trail_status",0);

                    DeviceUtil.putBooleanSetting(context, "single_app_mode", false);
                    DeviceUtil.putBooleanSetting(context, "screen_timeout", false);
                    DeviceUtil.putBooleanSetting(context, "enable_full_screen", false);
                    DeviceUtil.putStringSetting(context, "home_screen_orientation", "System Default Orientation");
                    DeviceUtil.putIntSetting(context, "subscribe_for_web", 0);
                    DeviceUtil.putIntSetting(context, "is_subscribe", 0);

                    // The server message may carry HTML markup, so it becomes styled text before
                    // the toast.
                    Spanned msg = Html.fromHtml(responseBean.getMsg());
                    Toast.makeText(context,msg,Toast.LENGTH_LONG).show();

                    // The shared static handle is replaced with a freshly opened database, whose
                    // app, website, enterprise-app and admin-message tables are then emptied and
                    // whose login password is set back to "0000".
                    MyFirebaseMessagingService.database = new KioskDatabase(context);
                    MyFirebaseMessagingService.database.open();
                    if(MyFirebaseMessagingService.database != null){
                        MyFirebaseMessagingService.database.deleteAllApps();
                        MyFirebaseMessagingService.database.updateLoginPassword("0000");
                        MyFirebaseMessagingService.database.deleteWebsiteNames();
                        MyFirebaseMessagingService.database.deleteWebsiteLinkSettings();
                        MyFirebaseMessagingService.database.deleteEnterpriseApps();
                        MyFirebaseMessagingService.database.deleteAdminMessages();
                    }
                    final String raspwifi = "Wifi Setting";
                    final String raspblueth = "Bluetooth Setting";
                    final String raspmobdata = "Mobile Data Setting";

                    // Each connectivity lock flag is stored with its display label as the key, so
                    // the three labels are cleared in a loop.
                    final String[] listOfSettings = {raspwifi,raspblueth,raspmobdata};
                    for(String setting : listOfSettings){
                        DeviceUtil.putBooleanSetting(context,setting,false);
                    }
                    DeviceUtil.putStringSetting(context,"select_setting","");
                    DeviceUtil.putStringSetting(context,"image_path","");
                    DeviceUtil.putStringSetting(context,"fill_type","");
                    // Branding and home-screen layout return to their defaults: black text,
                    // branding on, the default admin label and colour, medium icons and spacing
                    // "5".
                    DeviceUtil.putStringSetting(context,"text_color","Black");
                    DeviceUtil.putBooleanSetting(context,"enable_brandng",true);
                    DeviceUtil.putStringSetting(context,"gokiosk_admin","GoKiosk");
                    DeviceUtil.putStringSetting(context,"color_code","#990D00");

                    DeviceUtil.putIntSetting(context,"blocked_status",5);
                    DeviceUtil.putIntSetting(context,"setting_drawer",0);
                    DeviceUtil.putStringSetting(context,"text_size_sp","");
                    DeviceUtil.putStringSetting(context,"text_size","Same as Icon Size");
                    DeviceUtil.putStringSetting(context,"icon_size_dp","");
                    DeviceUtil.putStringSetting(context,"icon_size","Medium");
                    DeviceUtil.putStringSetting(context,"spacing_between_icon","5");

                    // These are the same keys the browser_setting_update message writes, so
                    // browser settings pushed earlier are undone here.
                    DeviceUtil.putBooleanSetting(context,"single_url_mode",false);
                    DeviceUtil.putBooleanSetting(context,"idle_page_time_out",false);
                    DeviceUtil.putIntSetting(context,"timeout",0);
                    DeviceUtil.putBooleanSetting(context,"full_screen_mode",false);
                    DeviceUtil.putBooleanSetting(context,"hide_toolbar",false);
                    DeviceUtil.putBooleanSetting(context,"show_toolbar_on_swipe_down",false);
                    DeviceUtil.putStringSetting(context,"orientation","Portrait");
                    DeviceUtil.putBooleanSetting(context,"screensaver",false);
                    DeviceUtil.putIntSetting(context,"screensaver_timeout",0);
                    DeviceUtil.putBooleanSetting(context,"homeicon",false);
                    DeviceUtil.putBooleanSetting(context,"show_restart_app",false);
                    DeviceUtil.putBooleanSetting(context,"clear_cookies",false);
                    DeviceUtil.putBooleanSetting(context,"clear_forms",false);
                    DeviceUtil.putBooleanSetting(context,"reload_on_network_connect",false);
                    DeviceUtil.putIntSetting(context,"delayed_load_on_startup",0);
                    DeviceUtil.putBooleanSetting(context,"enable_blacklist",false);
                    DeviceUtil.putStringSetting(context,"black_list_urls","");


                    //clear shared preference
                    PrefsStore.getInstance(context).setAppLaunchFirstTime(true);
                    PrefsStore.getInstance(context).setWebLaunchFirstTime(true);
                    PrefsStore.getInstance(context).setBootCompleted(true);
                    PrefsStore.getInstance(context).setEnterpriseStoreExists(false);
                    PrefsStore.getInstance(context).setSingleUrl(false);
                    // Expiry 0 and empty IMEI, MAC and node values drop the identifiers stored for
                    // the last activation.
                    PrefsStore.getInstance(context).setExpiryDate(0);
                    PrefsStore.getInstance(context).setExpDialogSingleUrl(false);
                    PrefsStore.getInstance(context).setExpDialogSingleApp(false);
                    PrefsStore.getInstance(context).setGracePeriod(false);
                    PrefsStore.getInstance(context).setImei("");
                    PrefsStore.getInstance(context).setWifiMac("");
                    PrefsStore.getInstance(context).setRealtimeDbNode("");

                    // HomeActivity starts in a fresh task so no earlier activity survives. The
                    // flags are distinct bits, so adding them equals OR-ing them.
                    Intent netIntent=new Intent(service.getApplicationContext(), HomeActivity.class);
                    netIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    netIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    context.startActivity(netIntent);

                    // Volley delivers responses on the main thread, so this Handler posts there.
                    // After 3000 ms WipeDataTask runs and does nothing unless wipeData is set. The
                    // return skips the toast code below.
                    new Handler().postDelayed(new WipeDataTask(this), 3000);
                    return;
                }

                // Only a status 0 message is rendered as HTML. Other non-1 statuses show the raw
                // text, so status 2 with "<b>Expired</b>" displays the tags literally.
                if (responseBean.getStatus() == 0){
                    Spanned msg = Html.fromHtml(responseBean.getMsg());
                    toast = Toast.makeText(context,msg,Toast.LENGTH_LONG);
                }else {
                    toast=Toast.makeText(context,responseBean.getMsg(),Toast.LENGTH_LONG);
                }
            } else {
                // A null bean, as Gson returns for an empty body, shows the app's own
                // activation-failure string instead of a server message.
                toast=Toast.makeText(context,service.getString(R.string.message_of_activation_fail_from_server_dialog),Toast.LENGTH_LONG);
            }
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
