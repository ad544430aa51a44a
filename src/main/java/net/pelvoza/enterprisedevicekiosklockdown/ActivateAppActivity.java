/*
 * Activates the device licence against a remote server, shows the stored licence and device
 * details once it is active, and reacts to subscription purchases. An activation code can come
 * from the input field, from a data URI's last path segment, from a "SubscriptionActivation"
 * extra, or from the re-activate dialog. Each of these routes goes through startActivation, which
 * refreshes the push token before activateOnServer posts the device details. On success,
 * activateOnServer persists the licence settings, resets schedules and starts services.
 * BillingHelper delivers product pricing, which is cached in the inapp fields, and purchase
 * updates; for an expired licence with autorenew on, reportPurchase posts the purchase and, on
 * success, activates again. The canActivate flag blocks repeat activation taps while a request is
 * pending, and onResume clears it.
 */
package net.pelvoza.enterprisedevicekiosklockdown;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.pelvoza.enterprisedevicekiosklockdown.customview.ThemeManager;
import net.pelvoza.enterprisedevicekiosklockdown.iaps.BillingHelper;
import net.pelvoza.enterprisedevicekiosklockdown.iaps.ManageSubscriptionActivity;
import net.pelvoza.enterprisedevicekiosklockdown.pojo.DeviceDetails;
import net.pelvoza.enterprisedevicekiosklockdown.pojo.ResponseBean;
import net.pelvoza.enterprisedevicekiosklockdown.service.CheckExpireService;
import net.pelvoza.enterprisedevicekiosklockdown.service.ExpService;

import app.schedule.ScheduleManager;
import app.settings.DeviceUtil;
import app.settings.PrefsStore;

/**
 * Serves as the click listener for its own buttons and as BillingHelper's purchase listener. The
 * static appContext and currentActivity are set in onCreate and used later by asynchronous
 * callbacks.
 */
public class ActivateAppActivity extends AppCompatActivity implements View.OnClickListener, BillingHelper.PurchaseListener {


    /**
     * Holds the most recently created instance because it is static; activateOnServer uses it as
     * the context for the ExpService intent and for the expired dialog.
     */
    static Context appContext;
    /**
     * Owner of the progress dialog and of the support-plan expired dialog; assigned in onCreate,
     * so it names the newest instance rather than necessarily this one.
     */
    static Activity currentActivity ;
    public LayoutInflater layoutInflater;
    /**
     * Kept in a field so that the Cancel button built inside createReActivateDialog can dismiss
     * it; the btnReActivateLicense click assigns it just before showing.
     */
    public AlertDialog reActivateDialog;

    /**
     * Recreated on every activateOnServer call and dismissed by either response listener; a second
     * call before a reply replaces the reference, so only the latest dialog gets dismissed.
     */
    ProgressDialog progressDialog;
    
    /**
     * Push token refreshed by startActivation and onResume; both set it to an empty string rather
     * than null when no token is available.
     */
    String deviceToken = "";
    
    ActionBar actionBar;

    //for normal activation
    LinearLayout activationCodeLayout,activatedLayout,linearEmail, manageLayout,deviceTokenLayout;
    LinearLayout deactivateLayout,linearReActivate,linearTrialExpire;

    EditText activationCodeInput;
    Button okButton,cancelButton,deactivateButton,deviceTokenButton,reActivateButton;
    TextInputLayout activationCodeInputLayout;
    
    //for activated
    TextView textViewActivationcode,textViewIMEI, textViewModel, textViewMacId;
    TextView textViewIp,textViewEmailId;
    
    /**
     * Loaded from the activation_code setting in onCreate and replaced by startActivation;
     * updateLicenseViews displays it, and btnDeviceToken re-sends whatever that display shows.
     */
    String activationCode = "";

    /**
     * Built once in onCreate; its getters supply the POST parameters in activateOnServer and the
     * texts in updateLicenseViews, so both need onCreate to have run first.
     */
    DeviceDetails deviceDetails;
    /**
     * Guards btnOk and btnDeviceToken against a second activation while one is pending; those
     * buttons clear it, and both response listeners plus onResume set it back to true.
     */
    boolean canActivate = true;
    ThemeManager themeHelper;


    //Purchase
    BillingHelper billingHelper;

    /**
     * Filled by onProductDetails from the first pricing phase and forwarded by onPurchasesUpdated
     * to reportPurchase; they stay null until product details arrive. Going by the code,
     * inappPriceFormatted holds the currency code and inappCurrencyCode holds the billing period.
     */
    String inappTitle,inappDescription,inappCurrencyCode,inappPrice,inappPriceFormatted;

    /**
     * Subscription product IDs, handed to BillingHelper through productIds and compared with the
     * stored order_product setting in onProductDetails.
     */
    final String goldMonthProduct = "gokiosk.gold.month";
    final String goldYearProduct = "gokiosk.gold.year";
    final String platinumMonthProduct = "gokiosk.platinum.month";
    final String platinumYearProduct = "gokiosk.platinum.year";

    List<String> productIds = Arrays.asList(goldMonthProduct,goldYearProduct, platinumMonthProduct, platinumYearProduct);

    /**
     * Set only when onCreate receives the SubscriptionActivation extra while online;
     * activateOnServer then stores DeviceUtil.yesValue under DeviceUtil.subscriptionKey instead of
     * "NO".
     */
    boolean fromSubscription = false;


    /**
     * Posts a purchase record built from the stored activation code, the device info text and the
     * cached product data. Status 1 shows a success toast, stores DeviceUtil.counterB under
     * DeviceUtil.zeroText, sets upgrade_status to "1", then activates again with the code the
     * server returns. Any other status stores counterC and sets upgrade_status to "0". A body Gson
     * parses to null, or a network error, changes nothing.
     */
    private void reportPurchase(final String productId, final String token, final String time, final String inappTitle, 
                                final String inappName, final String inappDescription, final String inappPrice,
                                final String inappPriceFormatted, final String inappPriceCurrencyCode, final String orderType, final String orderStatus){
        String url = "https://api.vendor.example/subscription_prodPlayStore.php";
        
        StringRequest stringRequest = new StringRequest(Request.Method.POST,url , new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.e("Response:Sam=>",response);


                // Gson returns null for an empty body, and in that case neither branch runs, so no
                // toast or setting follows.
                ResponseBean response_bean = new Gson().fromJson(response, ResponseBean.class);

                if (response_bean != null) {

                    try {
                        if (response_bean.getStatus() == 1) {

                            Toast.makeText(getApplicationContext(), R.string.purchase_success_toastmsg, Toast.LENGTH_LONG).show();

                            DeviceUtil.putIntSetting(getApplicationContext(), DeviceUtil.zeroText, DeviceUtil.counterB);

                            DeviceUtil.putStringSetting(getApplicationContext(), "upgrade_status", "1");

                            // The code here comes from the server reply, not the input field;
                            // finish=true makes activateOnServer close this screen at the end of a
                            // successful activation.
                            activateOnServer(response_bean.getActivation_code(), true);

                        } else {


                            Toast.makeText(getApplicationContext(), R.string.purchase_fail_toastmsg, Toast.LENGTH_LONG).show();


                            DeviceUtil.putIntSetting(getApplicationContext(), DeviceUtil.zeroText, DeviceUtil.counterC);

                            DeviceUtil.putStringSetting(getApplicationContext(), "upgrade_status", "0");

                        }

                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }
            }
        }, new Response.ErrorListener() {
            // Network and server errors are ignored here: no toast appears and upgrade_status
            // keeps its previous value.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The activation code sent is the licence stored on the device, not anything taken
                // from the purchase.
                params.put("activation_code", DeviceUtil.getSettingString(getApplicationContext(), "activation_code", ""));
                params.put("purchase_type", productId);
                params.put("purchase_token", token);
                params.put("purchase_date", time);
                params.put("product_type", "1");
                params.put("note", DeviceUtil.buildDeviceInfoText(getApplicationContext()));

                params.put("inapp_title", inappTitle);
                params.put("inapp_name", inappName);
                params.put("inapp_description", inappDescription);
                params.put("inapp_price", inappPrice);
                // The currency code goes under inapp_price_currency_code and the billing period
                // under inapp_subscriptionPeriod, because the caller passes inappPriceFormatted
                // and inappCurrencyCode as onProductDetails filled them.
                params.put("inapp_price_currency_code", inappPriceFormatted);
                params.put("inapp_subscriptionPeriod", inappPriceCurrencyCode);
                params.put("order_type", orderType);
                params.put("order_status", orderStatus);



                return params;
            }
        };


        // Each call builds its own request queue; the retry policy allows zero retries, so a
        // failed post is not sent again.
        RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1.0f));
        requestQueue.add(stringRequest);

    }
    /**
     * Takes the expiry as epoch milliseconds and shows the re-activate row, the trial-expired row
     * and the re-activate button when it lies before now, hiding all three otherwise. Example:
     * expiry 1000 against any current clock shows them. An expiry equal to the current millisecond
     * hides them, because the test is strictly less-than.
     */
    private void updateExpiryViews(long exp_date) {
        
        Long today = System.currentTimeMillis();
        if (exp_date < today) {
            linearReActivate.setVisibility(View.VISIBLE);
            linearTrialExpire.setVisibility(View.VISIBLE);
            reActivateButton.setVisibility(View.VISIBLE);
        }else {
            linearReActivate.setVisibility(View.GONE);
            linearTrialExpire.setVisibility(View.GONE);
            reActivateButton.setVisibility(View.GONE);
        }
    }

    /**
     * Finds a service by comparing class names across running services; used before stopping
     * CheckExpireService. Since API 26 getRunningServices reports only the caller's own services,
     * which covers this check because the service belongs to this app.
     */
    private boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Common entry point for every activation route: it records the code and stores the current
     * push token under device_token, using an empty string when there is none. Only a non-empty
     * token is copied into deviceDetails, so with no token deviceDetails keeps the token it was
     * built with. Then the post goes out with finish=false.
     */
    public void startActivation(String code){
        activationCode = code;
        deviceToken = DeviceUtil.fetchFcmToken();
        if(TextUtils.isEmpty(deviceToken)) {
            deviceToken = "";
            DeviceUtil.putStringSetting(getApplicationContext(), "device_token", "");
        }
        else{
            DeviceUtil.putStringSetting(getApplicationContext(), "device_token", deviceToken);
            deviceDetails.setDeviceToken(deviceToken);

        }
        activateOnServer(activationCode,false);
    }

    /**
     * Caches title, description and first-phase pricing from the product list BillingHelper
     * delivers, for later use by onPurchasesUpdated.
     */
    @Override
    public void onProductDetails(List<ProductDetails> productDetails) {


        for (ProductDetails skuDetails : productDetails) {

            // The test reads the stored order_product setting, not this product's own ID, so
            // whenever that setting matches any of the four IDs the first product in the list
            // supplies the pricing and the loop stops.
            if (DeviceUtil.getSettingString(getApplicationContext(), "order_product", "").equals(goldMonthProduct) || DeviceUtil.getSettingString(getApplicationContext(), "order_product", "").equals(goldYearProduct) || DeviceUtil.getSettingString(getApplicationContext(), "order_product", "").equals(platinumMonthProduct) || DeviceUtil.getSettingString(getApplicationContext(), "order_product", "").equals(platinumYearProduct)) {


                // Micros are divided by 1,000,000 to get units: 4990000 micros gives 4.99. The
                // value comes from the first pricing phase of the first offer, and the result is a
                // float, so it is approximate.
                float priceAsFloat = Float.parseFloat(String.valueOf(skuDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceAmountMicros())) / 1000000.0f;
                inappTitle = skuDetails.getTitle();
                inappDescription = skuDetails.getDescription();
                inappPrice = String.valueOf(priceAsFloat);
                // formatPrice returns its argument unchanged, so this stores the currency code,
                // and the next line stores the billing period as an ISO 8601 string such as P1M.
                inappPriceFormatted = formatPrice(skuDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceCurrencyCode());
                inappCurrencyCode = skuDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getBillingPeriod();
                break;
            }



        }
    }

    /**
     * Posts the code with deviceDetails and handles the reply by status. Status 1 or 2 persists
     * the licence and completes setup, status 4 shows the support-plan expired dialog, and 0 or
     * any other value shows the server message. A null body or a network error stores
     * activation_status 0 and shows a connection error. The finish flag adds a closing finish()
     * call at the end of the success path.
     */
    public void activateOnServer(final String code,final boolean finish){

        // Built on currentActivity and shown only while this activity is not finishing; the
        // request is still sent either way.
        progressDialog = new ProgressDialog(currentActivity);
        progressDialog.setMessage("Loading ...");
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
        
        if(!isFinishing()) {
            progressDialog.show();
        }


        StringRequest stringRequest = new StringRequest(Request.Method.POST,"https://api.vendor.example/realtime_activated_device.php" , new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Re-enabled before parsing, so the buttons work again even if the handling below
                // throws into the outer catch.
                canActivate = true;

                Log.e("onResponse: ", "==" + response);
                
                try{
                    if(progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    
                    ResponseBean response_bean = new Gson().fromJson(response, ResponseBean.class);
                    if(response_bean != null) {

                        
                        // default sits before case 0, so any status other than 1, 2 or 4 falls
                        // into the error dialog. Example: status 3 shows getMsg() as the error,
                        // and its OK button closes the screen.
                        switch (response_bean.getStatus()) {
                            default:
                            case 0:
                                showErrorDialog(response_bean.getMsg());
                                break;
                            case 1:
                            case 2:
                                if (fromSubscription) {
                                    DeviceUtil.putStringSetting(getApplicationContext(), DeviceUtil.subscriptionKey, DeviceUtil.yesValue);
                                } else {
                                    DeviceUtil.putStringSetting(getApplicationContext(), DeviceUtil.subscriptionKey, "NO");
                                }
                                // These settings form the persisted licence state: onCreate shows
                                // the activated layout when activation_status is 1, and onResume
                                // and updateLicenseViews read activation_expire_date as epoch
                                // milliseconds.
                                DeviceUtil.putDefaultString(getApplicationContext(), "email", response_bean.getEmail());
                                DeviceUtil.putIntSetting(getApplicationContext(), "activation_status", 1);
                                DeviceUtil.putStringSetting(getApplicationContext(), "upgrade_status", "1");
                                DeviceUtil.putStringSetting(getApplicationContext(), "activation_code", code);
                                DeviceUtil.putStringSetting(getApplicationContext(), "activation_expire_date", response_bean.getExpDate());
                                DeviceUtil.putIntSetting(getApplicationContext(), "activation_trail_status", response_bean.getIsTrial());
                                DeviceUtil.putIntSetting(getApplicationContext(), "subscribe_for_web", response_bean.getIsSubscribeForWeb());
                                DeviceUtil.putIntSetting(getApplicationContext(), "is_subscribe", response_bean.getIs_subscribe());
                                DeviceUtil.putBooleanSetting(getApplicationContext(), "suport_plan_expire", false);
                                DeviceUtil.putBooleanSetting(getApplicationContext(), "hideUrl", true);
                                DeviceUtil.putIntSetting(getApplicationContext(), "admin_panel_access", response_bean.getAdmin_panel_access());

                                // The realtime database node from the server is stored only when
                                // none is saved yet, so a later activation never replaces an
                                // existing node. A blank or whitespace-only value counts as none.
                                String existingNode = PrefsStore.getInstance(getApplicationContext()).getRealtimeDbNode();
                                if (existingNode == null || existingNode.trim().isEmpty()) {
                                    PrefsStore.getInstance(getApplicationContext()).setRealtimeDbNode(response_bean.getRealtime_db_node());
                                }


                                // The server message is HTML; it is shown through a custom toast
                                // layout anchored at the bottom, offset 100 pixels upward.
                                Spanned spanned = Html.fromHtml(response_bean.getMsg());
                                Log.e("Message is", String.valueOf(spanned));

                                LayoutInflater inflater = getLayoutInflater();
                                View layout = inflater.inflate(R.layout.toast_layout,
                                        (ViewGroup) findViewById(R.id.toast_layout_root));

                                TextView text = layout.findViewById(R.id.text);
                                text.setText(spanned);

                                Toast toast = new Toast(getApplicationContext());
                                toast.setGravity(Gravity.BOTTOM, 0, 100);
                                toast.setDuration(Toast.LENGTH_LONG);
                                toast.setView(layout);
                                toast.show();

                                // finish() only requests closing; the rest of this callback still
                                // runs, updating views and starting services before the activity
                                // goes away.
                                finish();
                                
                                // hiding activation code layout
                                activationCodeLayout.setVisibility(View.GONE);
                                
                                // updating remaining views
                                updateLicenseViews();

                                // Once a licence is active, the expiry-check service is stopped if
                                // it is running.
                                if (isServiceRunning(CheckExpireService.class)) {
                                    stopService(new Intent(getBaseContext(), CheckExpireService.class));
                                }

                                // When the manufacturer matches, ActivitySamsungKnoxSettings opens
                                // next with ActiveApp=true; NO_HISTORY keeps it off the back stack
                                // once the user leaves it.
                                if(Build.MANUFACTURER.equalsIgnoreCase("samsung")){
                                    Intent knoxSettings = new Intent(getApplicationContext(), ActivitySamsungKnoxSettings.class);
                                    knoxSettings.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                    knoxSettings.putExtra("ActiveApp",true);
                                    startActivity(knoxSettings);
                                }
                                // Schedules are re-initialised against this activity, all
                                // disabled, and then have listeners attached, in that order.
                                ScheduleManager.getInstance().init(ActivateAppActivity.this);
                                ScheduleManager.getInstance().disableAll();
                                ScheduleManager.getInstance().attachListeners();
                                try {
                                    // Reads back the expiry just stored. A past date resets
                                    // upgrade_status to "0" right after it was set to "1". A
                                    // non-numeric string makes Long.valueOf throw, and the catch
                                    // below takes it.
                                    String dateString = DeviceUtil.getSettingString(getApplicationContext(), "activation_expire_date", "");

                                    if (dateString != null && !dateString.trim().isEmpty()) {


                                        Long exp_date_long = Long.valueOf(dateString);
                                        Long today = System.currentTimeMillis();
                                        if (exp_date_long < today) {

                                            DeviceUtil.putStringSetting(getApplicationContext(), "upgrade_status", "0");

                                        } else {

                                            // With is_subscribe 1, the cloud data for this code is
                                            // cleared and the app list and device details are
                                            // broadcast again. ExpService starts only for a
                                            // stored, unexpired date; an empty date skips it.
                                            if (response_bean.getIs_subscribe() == 1) {
                                                HomeActivity.clearCloudData(getApplicationContext(), code);

                                                HomeActivity.sendAllAppsBroadcast(getApplicationContext());
                                                HomeActivity.sendDeviceDetailsBroadcast(getApplicationContext());

                                            }

                                            // appContext is the activity instance assigned in
                                            // onCreate.
                                            Intent servic = new Intent(appContext, ExpService.class);
                                            startService(servic);

                                        }
                                    } else {

                                        if (response_bean.getIs_subscribe() == 1) {
                                            HomeActivity.clearCloudData(getApplicationContext(), code);

                                            HomeActivity.sendAllAppsBroadcast(getApplicationContext());
                                            HomeActivity.sendDeviceDetailsBroadcast(getApplicationContext());
                                        }
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                if (finish) {
                                    finish();
                                }
                                break;

                            // Status 4 leaves every activation setting untouched and only shows
                            // the support-plan expired dialog, built on the static activity and
                            // context.
                            case 4:
                                AlertDialog expiredDialog = createExpiredDialog(currentActivity, appContext);
                                expiredDialog.setCanceledOnTouchOutside(false);
                                expiredDialog.show();
                                break;
                        }
                        
                    } else {
                        // A body that Gson parses to null, such as an empty response, is treated
                        // like a failed connection: the device is marked not activated.
                        DeviceUtil.putIntSetting(getApplicationContext(), "activation_status", 0);

                        showErrorDialog(getString(R.string.toast_could_not_connect));
                        
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors release the activation guard, close the spinner and mark the device not
                // activated; the error dialog's OK button then closes the screen.
                canActivate = true;

                if(progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                DeviceUtil.putIntSetting(getApplicationContext(), "activation_status", 0);
                showErrorDialog(getString(R.string.toast_could_not_connect));

            }
        }) {

            // Volley calls this when the request is sent, so it reads deviceDetails at that
            // moment, after startActivation has copied any new token. extra_info carries the email
            // ID.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("activated_code",code);
                params.put("os",deviceDetails.getMobileOsVersion());
                params.put("device_model",deviceDetails.getMobileModel());
                params.put("imei",deviceDetails.getImeiId());
                params.put("wifi_mac",deviceDetails.getMacId());
                params.put("ipaddress",deviceDetails.getIp());
                params.put("extra_info",deviceDetails.getEmailId());
                params.put("device_token",deviceDetails.getDeviceToken());
                params.put("version_code", deviceDetails.getAppVersionCode());
                params.put("version_name",deviceDetails.getAppVersionName()); 
                params.put("product_type", "1");

                return params;
            }
        };
        
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1.0f));
        requestQueue.add(stringRequest);
    }

    /**
     * Returns its argument unchanged; onProductDetails passes it the currency code.
     */
    public String formatPrice(String price) {

        return price;
    }

    /**
     * Builds, but does not show, the support-plan expired dialog from the given activity; it can't
     * be cancelled by back or by an outside touch. Contact opens a mail chooser, the close icon
     * dismisses it, and check status relaunches this activity with an activate: URI carrying the
     * code, which that new instance's onCreate sends.
     */
    public AlertDialog createExpiredDialog(final Activity activity,final Context context) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View alertLayout = inflater.inflate(R.layout.dialog_support_plan_is_expired, (ViewGroup) activity.findViewById(R.id.root));

        AppCompatButton btnContact = alertLayout.findViewById(R.id.btnContact);
        ImageView btnCancel = alertLayout.findViewById(R.id.btnCancel);

        AppCompatButton btnCheckStatus = alertLayout.findViewById(R.id.btnCheckStatus);

        DeviceUtil.getIntSetting(activity, "strPrimaryColor", 0);

        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setView(alertLayout);

        final AlertDialog dialog = alert.create();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);


        btnContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                // ACTION_SEND with the message/rfc822 type asks for mail-capable apps. If starting
                // the chooser throws ActivityNotFoundException, a toast reports that no mail
                // client is installed.
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("message/rfc822");
                i.putExtra(Intent.EXTRA_EMAIL  , new String[]{"sales@vendor.example"});
                try {
                    activity.startActivity(Intent.createChooser(i, "Send mail..."));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(activity, "There are no email clients installed.", Toast.LENGTH_LONG).show();
                }
            }
        });
        
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        btnCheckStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();

                // The stored code takes priority; the input field is read only when no code is
                // saved and the field exists.
                String codeText = DeviceUtil.getSettingString(context, "activation_code", "");

                // The dialog may be built on an instance that was never started: the
                // activation screen is started with the code, which its onCreate sends.
                if(codeText.trim().isEmpty() && activationCodeInput != null) {
                    codeText = activationCodeInput.getText().toString().trim();
                }

                // Example: code 12345 gives activate:/12345, whose last path segment, 12345, is
                // what onCreate fills in and activates.
                activity.startActivity(new Intent(activity, ActivateAppActivity.class).setData(Uri.parse("activate:/" + codeText)));
            }
        });


        return dialog;
    }

    /**
     * Shows an HTML message. Only its OK button also finishes this activity, so an acknowledged
     * error ends the screen, while back closes just the dialog. An outside touch does nothing, and
     * nothing is shown if the activity is already finishing.
     */
    public void showErrorDialog(String message) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage(Html.fromHtml(message));

        alertDialog.setCancelable(true);
        alertDialog.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                finish();
            }
        });

        AlertDialog dialog = alertDialog.create();
        dialog.setCanceledOnTouchOutside(false);

        if(!isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Shows a plain title and message with Cancel and OK buttons, each of which only closes the
     * dialog.
     */
    public void showConfirmDialog(String title,String message) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);

        alertDialog.setCancelable(true);
        alertDialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        alertDialog.create().show();
    }


    /**
     * Builds, but does not show, a dialog prefilled with the currently displayed code, with the
     * cursor placed at its end. OK passes the entered text, untrimmed, to startActivation when it
     * is non-empty and shows a toast otherwise; canActivate is not consulted on this route. Cancel
     * dismisses through the reActivateDialog field, so the caller must assign the result there
     * first.
     */
    public AlertDialog createReActivateDialog(){
        layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final View alertlayout = layoutInflater.inflate(R.layout.dialog_homesccreen_title_change, (ViewGroup) findViewById(R.id.root_home_title));

        final EditText editHomeName = alertlayout.findViewById(R.id.editHomeName);



        String activatedCode = textViewActivationcode.getText().toString();


        final TextInputLayout input_layout_editWebSite = alertlayout.findViewById(R.id.input_layout_editWebSite);


        editHomeName.setText(activatedCode);
        editHomeName.setSelection(editHomeName.getText().length());

        // The number input type gives a digit keyboard and accepts digits only, so codes with
        // letters can't be entered here.
        editHomeName.setInputType(InputType.TYPE_CLASS_NUMBER);

        input_layout_editWebSite.setHint("Use this activation code or enter new activation code");


        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Enter Activation Code");
        alert.setView(alertlayout);

        alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                reActivateDialog.dismiss();
            }
        });
        alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String homeTitle = editHomeName.getText().toString();
                if (!homeTitle.isEmpty()) {
                    startActivation(homeTitle);
                } else {
                    Toast.makeText(ActivateAppActivity.this, "You can not leave this empty.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        final AlertDialog dialog = alert.create();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }

        return dialog;
    }

    /**
     * Switches to the activated view: shows the activated, manage, device-token and deactivate
     * sections and fills them from activationCode and deviceDetails. Placeholder IMEI and MAC
     * strings made of X's display as not available, and an empty email hides the email row. The
     * expiry rows follow the stored expiry date and are hidden when none is stored.
     */
    public void updateLicenseViews(){

        
        activatedLayout.setVisibility(View.VISIBLE);  
        
        // the result of this check is not used; the manage layout is always shown
        DeviceUtil.getSettingString(getApplicationContext(),"order_product","").equalsIgnoreCase("");
        manageLayout.setVisibility(View.VISIBLE);

        deviceTokenLayout.setVisibility(View.VISIBLE);
        deactivateLayout.setVisibility(View.VISIBLE);
        
        textViewActivationcode.setText(activationCode);
        if(deviceDetails.getImeiId().equalsIgnoreCase("XXXXXXXXXXXXXXX")){
            textViewIMEI.setText("IMEI not available");
        } else {
            textViewIMEI.setText(deviceDetails.getImeiId());
        }
        textViewModel.setText(deviceDetails.getMobileModel());
        if("XXXXXXXXXXXX".equalsIgnoreCase(deviceDetails.getMacId())){
            textViewMacId.setText("MAC id not available");
        } else {
            textViewMacId.setText(deviceDetails.getMacId());
        }
        textViewIp.setText(deviceDetails.getIp());


        if (deviceDetails.getEmailId().isEmpty()) {
            linearEmail.setVisibility(View.GONE);
        } else {
            textViewEmailId.setText(deviceDetails.getEmailId());
        }

        String dateString = DeviceUtil.getSettingString(getApplicationContext(), "activation_expire_date", "");

        if (dateString != null && !dateString.trim().isEmpty()) {

            Long exp_date_long = Long.valueOf(dateString);
            updateExpiryViews(exp_date_long);
        } else {
            linearReActivate.setVisibility(View.GONE);
            linearTrialExpire.setVisibility(View.GONE);
            reActivateButton.setVisibility(View.GONE);
        }
        
    }

    /**
     * Left empty; purchase handling happens in onPurchasesUpdated.
     */
    @Override
    public void onPurchaseSuccess(Purchase purchase) {

    }

    /**
     * Runs its work on the UI thread because it changes views. For each purchase, an expired
     * stored licence shows the re-activate views and a toast. When the autorenew setting is the
     * string "true", it also reports the purchase with order type "2" and status "Success". An
     * unexpired licence hides those views, and with no stored date nothing happens.
     */
    @Override
    public void onPurchasesUpdated(final List<Purchase> purchases) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each purchase is handled separately, so several purchases against an expired
                // licence send several reports.
                for (Purchase arrayPurchases : purchases){

                    String dateString = DeviceUtil.getSettingString(getApplicationContext(), "activation_expire_date", "");

                    if (dateString != null && !dateString.trim().isEmpty()) {
                        Long exp_date_l = Long.valueOf(dateString);
                        Long today = System.currentTimeMillis();
                        if (exp_date_l < today) {

                            linearReActivate.setVisibility(View.VISIBLE);
                            linearTrialExpire.setVisibility(View.VISIBLE);
                            reActivateButton.setVisibility(View.VISIBLE);
                            Long tsLong = System.currentTimeMillis();
                            // This timestamp, formatted in the device's time zone, becomes the
                            // purchase_date text sent with the report.
                            Calendar cal = Calendar.getInstance(Locale.ENGLISH);
                            cal.setTimeInMillis(tsLong);
                            String date = DateFormat.format("yyyy-MM-dd HH:mm:ss", cal).toString();


                            Toast.makeText(getApplicationContext(), "Sorry Your Licence expired", Toast.LENGTH_SHORT).show();


                            if(DeviceUtil.getSettingString(getApplicationContext(),"autorenew","false").equals("true")){
                                // The product ID is the first of the purchase's products. The
                                // title is passed as both inapp_title and inapp_name, and the
                                // inapp fields are null if product details never arrived.
                                reportPurchase(arrayPurchases.getProducts().get(0),arrayPurchases.getPurchaseToken(),date,inappTitle, inappTitle,inappDescription,inappPrice,inappPriceFormatted,inappCurrencyCode,"2","Success");
                            }
                            else{
                                Toast.makeText(getApplicationContext(), "Sorry Your Licence expired", Toast.LENGTH_SHORT).show();                            }

                        }
                        else{
                            linearReActivate.setVisibility(View.GONE);
                            linearTrialExpire.setVisibility(View.GONE);
                            reActivateButton.setVisibility(View.GONE);

                        }


                    }
                  }


            }
        });

    }

    /**
     * Dispatches every button the layout registers. Network-dependent actions check connectivity
     * first and show an error dialog, whose OK closes the screen, when offline.
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnOk:
                if(!DeviceUtil.isNetworkConnected(getApplicationContext())) {
                    showErrorDialog(getString(R.string.message_of_activation_fail_from_server_dialog));
                } else {
                    // Input is trimmed, so a field of only spaces counts as empty. A non-empty
                    // code is sent only if no activation is pending, and the flag is cleared
                    // before sending.
                    final String code = activationCodeInput.getText().toString().trim();
                    if(code.isEmpty()){
                        Toast.makeText(ActivateAppActivity.this,"You can not leave this empty",Toast.LENGTH_LONG).show();
                    } else {
                        if(canActivate) {
                            canActivate = false;
                            startActivation(code);
                        }
                    }
                }
                break;
            
            case R.id.btnDeviceToken:
                if(!canActivate) {
                    return;
                }
                
                // Here the flag is cleared before the network and empty checks, so after an
                // offline attempt or an empty code it stays false until a response or onResume
                // resets it.
                canActivate = false;
                
                if(!DeviceUtil.isNetworkConnected(getApplicationContext())) {
                    showErrorDialog(getString(R.string.message_of_activation_fail_from_server_dialog));
                } else {
                    // Re-sends the code shown in the activated view, so the server receives the
                    // push token that startActivation reads fresh.
                    String code = textViewActivationcode.getText().toString();
                    if(code.isEmpty()){
                        Toast.makeText(this,"Something went wrong. Please try after some time.",Toast.LENGTH_LONG).show();
                    } else {
                        startActivation(code);
                    }
                }
                break; 
                
            case R.id.btnDeactivate:
                if(!DeviceUtil.isNetworkConnected(getApplicationContext())) {
                    showErrorDialog(getString(R.string.message_of_activation_fail_from_server_dialog));
                } else {
                    // Deactivation only shows the confirmation dialog; neither of its buttons
                    // sends a request.
                    showConfirmDialog(getString(R.string.title_of_deactivate_device_dialog), "Are you sure? You want to deactivate the device.\n\nPlease confirm, if you would like to de-activate the license?");
                }
                break;
                
            case R.id.btnCancel:
                finish();
                break;
                
            case R.id.btnReActivateLicense:
                if(!DeviceUtil.isNetworkConnected(getApplicationContext())) {
                    showErrorDialog(getString(R.string.message_of_activation_fail_from_server_dialog));
                } else {
                    reActivateDialog = createReActivateDialog();
                    reActivateDialog.setCanceledOnTouchOutside(true);
                    reActivateDialog.show();
                }
                break;
            // The manage row is a LinearLayout registered as a click target; it opens the
            // subscription management screen in a new task.
            case R.id.linearManage:

                Intent intent = new Intent(getApplicationContext(), ManageSubscriptionActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;

        }
    }

    /**
     * Applies the theme, binds views, loads the stored code and device details, and shows the
     * activated layout when activation_status is 1. A data URI and a SubscriptionActivation extra
     * each start an activation at once, so both run if both are present. Click listeners are
     * attached last.
     */
    @SuppressLint("RestrictedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        //initialize theme settings
        setTheme(DeviceUtil.themeResId);
        // setContentView follows setTheme so the layout inflates with that theme.
        setContentView(R.layout.activity_activate_app);
        setTitle(R.string.title_activity_activation);

        // Static references read later by activateOnServer; from here on they point at this
        // instance.
        currentActivity = ActivateAppActivity.this;
        appContext = ActivateAppActivity.this;

        actionBar = getSupportActionBar();

        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        themeHelper = new ThemeManager(this);
        ThemeManager.styleWindow(getWindow(), actionBar);

        // keep the screen on unless a screen timeout is configured
        if (!DeviceUtil.getBooleanSetting(getApplicationContext(), "screen_timeout", false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // This activity is passed as BillingHelper's PurchaseListener along with the four product
        // IDs, so pricing and purchase callbacks arrive in onProductDetails and
        // onPurchasesUpdated.
        billingHelper = new BillingHelper(this, this, productIds);

        layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        

        activationCodeLayout = (LinearLayout) findViewById(R.id.linearActivationCode);
        deviceTokenLayout = (LinearLayout) findViewById(R.id.linearDeviceToken);
        activatedLayout = (LinearLayout)findViewById(R.id.linearActivated);
        manageLayout = (LinearLayout)findViewById(R.id.linearManage);
        linearEmail = (LinearLayout)findViewById(R.id.linearEmail);
        deactivateLayout = (LinearLayout) findViewById(R.id.linearDeactivate);
        
        linearReActivate = (LinearLayout) findViewById(R.id.linearReActivate);
        linearTrialExpire = (LinearLayout) findViewById(R.id.linearTrialExpire);

        activationCodeInputLayout = (TextInputLayout) findViewById(R.id.input_layout_activationCode);
        activationCodeInput = (EditText) findViewById(R.id.editActivateCode);
        okButton = (Button) findViewById(R.id.btnOk);
        cancelButton = (Button) findViewById(R.id.btnCancel);
        deactivateButton = (Button) findViewById(R.id.btnDeactivate);
        deviceTokenButton = (Button) findViewById(R.id.btnDeviceToken);
        reActivateButton = (Button) findViewById(R.id.btnReActivateLicense);
        
        activationCode = DeviceUtil.getSettingString(getApplicationContext(), "activation_code", "");
        textViewActivationcode = (TextView) findViewById(R.id.textViewActivationcode);
        textViewIMEI = (TextView) findViewById(R.id.textViewIMEI);
        textViewModel = (TextView) findViewById(R.id.textViewModel);
        textViewMacId = (TextView) findViewById(R.id.textViewMacId);
        textViewIp = (TextView) findViewById(R.id.textViewIp);
        textViewEmailId = (TextView) findViewById(R.id.textViewEmailId);

        // Must be loaded before updateLicenseViews and any startActivation call, because both read
        // it.
        deviceDetails = DeviceUtil.getDeviceDetails(getApplicationContext());


        if (DeviceUtil.getIntSetting(getApplicationContext(), "activation_status", 0) == 1) {
            
            // hiding activation code layout
            activationCodeLayout.setVisibility(View.GONE);
            
            // updating remaining views
            updateLicenseViews();
            
        }

        // A non-zero stored primary colour tints the input's hint and underline. The state list
        // gives the same colour whether checked or not, so the tint is constant; 0 leaves the
        // theme's colours.
        int theme = DeviceUtil.getIntSetting(this, "strPrimaryColor", 0);
        if(theme != 0) {
            ColorStateList colorStateList = new ColorStateList(new int[][]{new int[]{-android.R.attr.state_checked}, new int[]{android.R.attr.state_checked}}, new int[]{theme, theme});
            activationCodeInputLayout.setDefaultHintTextColor(colorStateList);

            ((AppCompatEditText) activationCodeInput).setSupportBackgroundTintList(ColorStateList.valueOf(theme));
        }


        // A data URI fills the input with its last path segment and activates at once when online;
        // offline shows an error whose OK closes the screen.
        Uri data = getIntent().getData();
        if(data != null) {
            String deepCode = data.getLastPathSegment();
            activationCodeInput.setText(deepCode);

            if(!DeviceUtil.isNetworkConnected(getApplicationContext())) {
                showErrorDialog(getString(R.string.message_of_activation_fail_from_server_dialog));
            } else {
                startActivation(deepCode);
            }
        }


        // The extra's value is the code itself; fromSubscription is set only in the online branch,
        // just before activating.
        String from_subscription = getIntent().getStringExtra("SubscriptionActivation");
        if(from_subscription != null){
            if(!DeviceUtil.isNetworkConnected(getApplicationContext())) {
                showErrorDialog(getString(R.string.message_of_activation_fail_from_server_dialog));
            } else {
                fromSubscription = true;
                startActivation(from_subscription);
            }
        }

        
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        deactivateButton.setOnClickListener(this);
        deviceTokenButton.setOnClickListener(this);
        reActivateButton.setOnClickListener(this);
        manageLayout .setOnClickListener(this);

    }

    
    /**
     * The toolbar up arrow acts like back. True is returned for any item ID, so every selection
     * reports as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                break;

        }
        return true;
    }



    @Override
    public void onRequestPermissionsResult(int requestCode,String[] permissions,int[] grantResults) {
        // Only request code 0 with exactly one result reaches the read; other request codes are
        // ignored.
        switch (requestCode) {
            case 0:
            {
                // the result is read but no action is taken on it
                if (grantResults.length == 1) {
                    int grantResult = grantResults[0];
                }
                break;
            }
        }
    }

    /**
     * Each time the screen returns to the foreground, this re-enables activation, reapplies the
     * theme, refreshes the stored push token and updates the expiry rows, so a licence that
     * expired while away shows the re-activate controls. Unlike startActivation, it does not copy
     * the token into deviceDetails.
     */
    @Override
    protected void onResume() {
        super.onResume();
        canActivate = true;
        setTheme(DeviceUtil.themeResId);
        themeHelper = new ThemeManager(this);
        ThemeManager.styleWindow(getWindow(), actionBar);
        
        deviceToken = DeviceUtil.fetchFcmToken();
        if(TextUtils.isEmpty(deviceToken)) {
            deviceToken = "";
            DeviceUtil.putStringSetting(getApplicationContext(), "device_token", "");
        } else {
            DeviceUtil.putStringSetting(getApplicationContext(), "device_token", deviceToken);
        }

        String dateString = DeviceUtil.getSettingString(getApplicationContext(), "activation_expire_date", "");

        if (dateString != null && !dateString.trim().isEmpty()) {
            Long exp_date_long = Long.valueOf(dateString);
            updateExpiryViews(exp_date_long);
        } else {
            linearReActivate.setVisibility(View.GONE);
            linearTrialExpire.setVisibility(View.GONE);
            reActivateButton.setVisibility(View.GONE);
        }
        
    }

}
