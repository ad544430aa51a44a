/*
 * Lets the user activate, re-activate and view the device's license by posting an activation code
 * with device details to a remote endpoint and saving the returned license state in settings.
 * onCreate binds the views, loads the device details and starts billing. It may also start
 * activation straight away from a link's last path segment, a subscription key extra or the
 * prefilled input; the buttons reach the same path through onClick. The buttons, the dialogs and
 * onCreate all call activateDevice, which refreshes the push token and then calls activateLicense,
 * whose response handler stores the license fields, restarts expiry work and closes the screen.
 * The canActivate flag is cleared before a request and set again when it ends or on resume, which
 * keeps the OK and token buttons from sending overlapping requests. Billing callbacks fill the
 * product fields and, for an expired license with auto-renew on, report the purchase through
 * submitPurchase, which reactivates when the server accepts it.
 */
package net.pelvoza.enterprisedevicekiosklockdown;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;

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

import androidx.appcompat.widget.AppCompatButton;

import app.schedule.ScheduleManager;
import app.settings.DeviceUtil;
import app.settings.PrefsStore;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.android.volley.toolbox.StringRequest;

import net.pelvoza.enterprisedevicekiosklockdown.customview.ThemeManager;
import net.pelvoza.enterprisedevicekiosklockdown.iaps.BillingHelper;
import net.pelvoza.enterprisedevicekiosklockdown.iaps.ManageSubscriptionActivity;
import net.pelvoza.enterprisedevicekiosklockdown.pojo.DeviceDetails;
import net.pelvoza.enterprisedevicekiosklockdown.pojo.ResponseBean;
import net.pelvoza.enterprisedevicekiosklockdown.service.CheckExpireService;
import net.pelvoza.enterprisedevicekiosklockdown.service.ExpService;

/**
 * Acts as its own click listener for every button and the manage row, and as the billing listener,
 * so product and purchase callbacks from BillingHelper arrive here.
 */
public class ActivateActivity extends AppCompatActivity implements View.OnClickListener, BillingHelper.PurchaseListener {
    /**
     * Set to this instance in onCreate. activateLicense builds its progress dialog on it, and the
     * status 4 branch passes it and appContext to createExpiredLicenseDialog, so both need
     * onCreate to have run.
     */
    static Activity activity;
    static Context appContext;
    String currencyCode;
    String deviceToken;
    AppCompatButton deviceTokenButton;
    TextInputEditText emailText;
    LinearLayout emailLayout;
    LinearLayout deviceTokenLayout;
    Button reActivateButton;
    TextInputEditText modelText;
    ProgressDialog progressDialog;
    String productName;
    String productDescription;
    String productPrice;
    private TextInputLayout activationCodeInputLayout;
    LinearLayout manageLayout;
    BillingHelper billingHelper;
    LinearLayout deactivateLayout;
    TextInputEditText activationCodeInput;
    Button okButton;
    Button cancelButton;
    Button deactivateButton;
    TextInputEditText imeiText;
    DeviceDetails deviceDetails;
    public LayoutInflater inflater;
    public AlertDialog actDialog;
    TextInputEditText activationCodeText;
    TextInputEditText macIdText;
    TextInputEditText ipText;
    String tag = "ActivateAppActivity";
    LinearLayout activationCodeLayout;
    LinearLayout activatedLayout;
    LinearLayout reActivateLayout;
    LinearLayout trialExpireLayout;
    /**
     * Set only by the subscription-key start in onCreate. On a successful activation it decides
     * whether the subscription setting is stored as the yes value or as NO.
     */
    boolean fromSubscription = false;
    /**
     * Holds the code from settings at start and the last code passed to activateDevice;
     * showActivatedDetails displays it.
     */
    String activationCode = "";
    String subscriptionPeriod;
    ThemeManager themeHelper;
    /**
     * Guard against double submission: OK, the token button and onCreate's final attempt send only
     * when it is true, and clear it first. Both response listeners and onResume set it back.
     */
    boolean canActivate = true;

    /**
     * Product ids of the four subscriptions. skuList hands them to BillingHelper, and
     * onProductDetails reads prices only when the stored order product equals one of them.
     */
    final String monthlyGoldSku = "gokiosk.gold.month";
    final String yearlyGoldSku = "gokiosk.gold.year";
    final String monthlyPlatinumSku = "gokiosk.platinum.month";
    final String yearlyPlatinumSku = "gokiosk.platinum.year";
    List<String> skuList = Arrays.asList(monthlyGoldSku, yearlyGoldSku, monthlyPlatinumSku, yearlyPlatinumSku);
    ActionBar actionBar;

    /**
     * Reports a purchase as a form POST. When the server answers status 1, it stores
     * upgrade_status 1 and reactivates with the code it returns, passing isShowMessage true; any
     * other status stores upgrade_status 0. The first argument is sent under purchase_type and the
     * second under purchase_token, so onPurchasesUpdated's product id and purchase token land in
     * those keys.
     */
    private void submitPurchase(final String inappOrderToken, final String inappPurchaseState, final String
            inappPurchaseTime,
                                final String inappTitle, final String inappName, final String inappDescription, final
                                String inappPrice, final String inappPriceCurrencyCode, final String
                                        inappSubscriptionPeriod,
                                final String inappPurchaseType, final String inappPurchaseStatus) {
        String url = "https://app.vendor.example/subscription_prodPlayStore.php";
        // Method 1 is Volley's POST, so the map from getParams is sent form-encoded in the request
        // body.
        StringRequest postRequest = new StringRequest(1, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Gson yields null for an empty body, which the null check below turns
                        // into a silent no-op.
                        ResponseBean activate_info = new Gson().fromJson(response, ResponseBean.class);
                        if (activate_info != null)
                            try {
                                // Only status 1 counts as an accepted purchase and leads on to
                                // activateLicense with the server's activation code.
                                if (activate_info.getStatus() == 1) {
                                    Toast.makeText(getApplicationContext(), R.string.purchase_success_toastmsg,
                                            Toast.LENGTH_LONG).show();
                                    DeviceUtil.putIntSetting(getApplicationContext(), DeviceUtil.zeroText, DeviceUtil.counterB);
                                    DeviceUtil.putStringSetting(getApplicationContext(), "upgrade_status", "1");
                                    activateLicense(activate_info.getActivation_code(), true);
                                } else {
                                    Toast.makeText(getApplicationContext(), R.string.purchase_fail_toastmsg,
                                            Toast.LENGTH_LONG).show();
                                    DeviceUtil.putIntSetting(getApplicationContext(), DeviceUtil.zeroText, DeviceUtil.counterC);
                                    DeviceUtil.putStringSetting(getApplicationContext(), "upgrade_status", "0");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The stored code is read when Volley builds the body, not when submitPurchase is
                // called.
                params.put("activation_code", DeviceUtil.getSettingString(getApplicationContext(), "activation_code", ""));
                params.put("purchase_type", inappOrderToken);
                params.put("purchase_token", inappPurchaseState);
                params.put("purchase_date", inappPurchaseTime);
                params.put("product_type", "1");
                // Device info text goes under note, next to the product fields that
                // onProductDetails captured.
                String noteText = DeviceUtil.buildDeviceInfoText(ActivateActivity.this.getApplicationContext
                        ());
                params.put("note", noteText);
                params.put("inapp_title", inappTitle);
                params.put("inapp_name", inappName);
                params.put("inapp_description", inappDescription);
                params.put("inapp_price", inappPrice);
                params.put("inapp_price_currency_code", inappPriceCurrencyCode);
                params.put("inapp_subscriptionPeriod", inappSubscriptionPeriod);
                params.put("order_type", inappPurchaseType);
                params.put("order_status", inappPurchaseStatus);
                return params;
            }

        };
        RequestQueue queue = Volley.newRequestQueue(getApplicationContext());
        // The max-retries argument is 0, so Volley makes a single attempt before calling the error
        // listener.
        postRequest.setRetryPolicy(
                new DefaultRetryPolicy(
                        0,
                        0,
                        1.0F));
        queue.add(postRequest);
    }

    /**
     * Expiry is in epoch milliseconds. The three re-activation views show when it is already past
     * and hide otherwise; for example, an expiry of 1000 is below any current clock reading, so
     * they show.
     */
    private void updateExpiryViews(long expiryTimestamp) {
        int visibility = expiryTimestamp < System.currentTimeMillis() ? View.VISIBLE : View.GONE;
        reActivateLayout.setVisibility(visibility);
        trialExpireLayout.setVisibility(visibility);
        reActivateButton.setVisibility(visibility);
    }

    /**
     * Integer.MAX_VALUE asks for the whole running-service list, compared by fully qualified class
     * name. A null ActivityManager is treated as not running.
     */
    private boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            for (ActivityManager.RunningServiceInfo serviceInfo : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.getName().equals(serviceInfo.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Remembers the code, refreshes the stored push token and then activates with isShowMessage
     * false. An empty token is saved as an empty string but leaves deviceDetails' token as it was,
     * so the request carries whatever token getDeviceDetails supplied.
     */
    public void activateDevice(String activationCode) {
        this.activationCode = activationCode;
        deviceToken = DeviceUtil.fetchFcmToken();
        if (TextUtils.isEmpty(deviceToken)) {
            deviceToken = "";
            DeviceUtil.putStringSetting(getApplicationContext(), "device_token", "");
        } else {
            DeviceUtil.putStringSetting(getApplicationContext(), "device_token", deviceToken);
            deviceDetails.setDeviceToken(deviceToken);
        }
        activateLicense(this.activationCode, false);
    }

    /**
     * The skip test reads only the stored order_product, not the current entry. When that setting
     * holds one of the four ids, the first entry's title, description and first pricing phase are
     * kept and the loop stops; otherwise no field changes. submitPurchase later sends these
     * fields.
     */
    @Override
    public void onProductDetails(List<ProductDetails> details) {
        for (ProductDetails details1 : details) {
            if (!DeviceUtil.getSettingString(getApplicationContext(), "order_product", "").equals(monthlyGoldSku)
                    && !DeviceUtil.getSettingString(getApplicationContext(), "order_product", "").equals(yearlyGoldSku) &&
                    !DeviceUtil.getSettingString(getApplicationContext(), "order_product", "").equals(monthlyPlatinumSku)
                    && !DeviceUtil.getSettingString(getApplicationContext(), "order_product", "").equals(yearlyPlatinumSku))
                continue;
            // Price is reported in micros
            float priceValue = Float.parseFloat(String.valueOf(details1.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceAmountMicros())) / 1E06F;
            productName = details1.getTitle();
            productDescription = details1.getDescription();
            // Micros divided by 1E06: for example, 4990000 becomes 4.99 and is stored as the
            // string 4.99.
            productPrice = String.valueOf(priceValue);
            currencyCode = toCurrencyCode(details1.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceCurrencyCode());
            // Billing period as the billing library reports it, an ISO 8601 duration string such
            // as P1M.
            subscriptionPeriod = details1.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0)
                    .getBillingPeriod();
            break;
        }
    }

    /**
     * Shows a blocking spinner, posts the code and device details, and branches on the returned
     * status. Status 1 or 2 activates, 4 offers the expired-license dialog and any other status
     * shows the server's message. A null parse or a network error sets activation_status to 0 and
     * shows the connection error. Both listeners reset canActivate and dismiss the spinner, which
     * is what lets the next attempt start.
     */
    public void activateLicense(final String activation_code, final boolean isShowMessage) {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("Loading ...");
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
        // The spinner is not shown while the activity is finishing; the dismiss calls below also
        // check isShowing first.
        if (!isFinishing()) progressDialog.show();

        String url = "https://app.vendor.example/realtime_activated_device.php";
        StringRequest postRequest = new StringRequest(1, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Reset before parsing, so an exception thrown further down still leaves the
                // buttons usable.
                canActivate = true;
                try {
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                    ResponseBean activate_info = new Gson().fromJson(response, ResponseBean.class);
                    if (activate_info != null) {
                        int status = activate_info.getStatus();
                        // Status 1 and 2 are both treated as a successful activation.
                        if (status == 1 || status == 2) {
                            if (fromSubscription) {
                                DeviceUtil.putStringSetting(getApplicationContext(), DeviceUtil.subscriptionKey, DeviceUtil.yesValue);
                            } else {
                                DeviceUtil.putStringSetting(getApplicationContext(), DeviceUtil.subscriptionKey, "NO");
                            }
                            // The license fields from the response are written first, so later
                            // steps in this branch, such as the expiry check, read the fresh
                            // activation_expire_date.
                            DeviceUtil.putDefaultString(getApplicationContext(), "email", activate_info.getEmail());
                            DeviceUtil.putIntSetting(getApplicationContext(), "activation_status", 1);
                            DeviceUtil.putStringSetting(getApplicationContext(), "upgrade_status", "1");
                            DeviceUtil.putStringSetting(getApplicationContext(), "activation_code", activation_code);
                            DeviceUtil.putStringSetting(getApplicationContext(), "activation_expire_date", activate_info.getExpDate());
                            DeviceUtil.putIntSetting(getApplicationContext(), "activation_trail_status", activate_info.getIsTrial());
                            DeviceUtil.putIntSetting(getApplicationContext(), "subscribe_for_web", activate_info.getIsSubscribeForWeb());
                            DeviceUtil.putIntSetting(getApplicationContext(), "is_subscribe", activate_info.getIs_subscribe());
                            DeviceUtil.putBooleanSetting(getApplicationContext(), "suport_plan_expire", false);
                            DeviceUtil.putBooleanSetting(getApplicationContext(), "hideUrl", true);
                            DeviceUtil.putIntSetting(getApplicationContext(), "admin_panel_access", activate_info
                                    .getAdmin_panel_access());
                            // The realtime database node is taken from the response only when none
                            // is stored yet, so an existing node survives re-activation.
                            String pathNode = PrefsStore.getInstance(getApplicationContext()).getRealtimeDbNode();
                            if (pathNode == null || pathNode.trim().isEmpty()) {
                                PrefsStore.getInstance(getApplicationContext()).setRealtimeDbNode(activate_info.getRealtime_db_node());
                            }
                            // The server message may contain HTML. It is rendered into a custom
                            // toast layout at the bottom with a y offset of 100.
                            Spanned spanned = Html.fromHtml(activate_info.getMsg());
                            LayoutInflater inflater = getLayoutInflater();
                            View layout = inflater.inflate(R.layout.toast_layout, (ViewGroup) findViewById(R.id.toast_layout_root));
                            TextView textView = (TextView) layout.findViewById(R.id.text);
                            textView.setText(spanned);
                            Toast toast = new Toast(getApplicationContext());
                            toast.setGravity(Gravity.BOTTOM, 0, 100);
                            toast.setDuration(Toast.LENGTH_LONG);
                            toast.setView(layout);
                            toast.show();
                            // The form is hidden and the details shown, though finish() at the end
                            // of this branch closes the screen anyway.
                            activationCodeLayout.setVisibility(View.GONE);
                            showActivatedDetails();
                            // A running CheckExpireService is stopped once a license is active.
                            if (isServiceRunning(CheckExpireService.class)) {
                                stopService(new Intent(getBaseContext(), CheckExpireService.class));
                            }
                            // On devices whose manufacturer string matches the one tested, a
                            // settings screen opens with ActiveApp true. NO_HISTORY keeps it out
                            // of the back stack once the user leaves it.
                            if (Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
                                Intent ssSettings = new Intent(getApplicationContext(), ActivitySamsungKnoxSettings.class);
                                ssSettings.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                ssSettings.putExtra("ActiveApp", true);
                                startActivity(ssSettings);
                            }
                            // Schedules are initialized with this activity, then all disabled,
                            // then their listeners re-attached, in that order.
                            ScheduleManager.getInstance().init(ActivateActivity.this);
                            ScheduleManager.getInstance().disableAll();
                            ScheduleManager.getInstance().attachListeners();

                            // The stored expiry is epoch milliseconds as text. A past value sets
                            // upgrade_status back to 0. A future value runs the subscription sync
                            // when is_subscribe is 1 and starts ExpService. With no expiry stored,
                            // only the sync runs. A non-numeric value throws
                            // NumberFormatException, which is caught here so finish() still runs.
                            try {
                                String strExpireDate = DeviceUtil.getSettingString(getApplicationContext
                                        (), "activation_expire_date", "");
                                if (strExpireDate != null && !strExpireDate.trim().isEmpty()) {
                                    if (Long.valueOf(strExpireDate) < System.currentTimeMillis()) {
                                        DeviceUtil.putStringSetting(getApplicationContext(), "upgrade_status", "0");
                                    } else {
                                        if (activate_info.getIs_subscribe() == 1) {
                                            // For subscribed licenses, clears cloud data for this
                                            // code, then broadcasts the app list and the device
                                            // details.
                                            HomeActivity.clearCloudData(getApplicationContext(), activation_code);
                                            HomeActivity.sendAllAppsBroadcast(getApplicationContext());
                                            HomeActivity.sendDeviceDetailsBroadcast(getApplicationContext());
                                        }
                                        Intent intent = new Intent(appContext, ExpService.class);
                                        ActivateActivity.this.startService(intent);
                                    }
                                } else {
                                    if (activate_info.getIs_subscribe() == 1) {
                                        HomeActivity.clearCloudData(getApplicationContext(), activation_code);
                                        HomeActivity.sendAllAppsBroadcast(getApplicationContext());
                                        HomeActivity.sendDeviceDetailsBroadcast(getApplicationContext());
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Closes the screen after every successful activation, whatever the
                            // expiry outcome.
                            finish();
                        } else if (status == 4) {
                            // Status 4 opens the expired-license dialog, whose check-status button
                            // calls activateDevice again.
                            AlertDialog alertDialog3 = createExpiredLicenseDialog(activity, appContext);
                            alertDialog3.setCanceledOnTouchOutside(false);
                            alertDialog3.show();
                        } else {
                            showErrorDialog(activate_info.getMsg());
                        }
                    } else {
                        // A null parse, such as an empty response body, is handled like a
                        // connection failure.
                        DeviceUtil.putIntSetting(getApplicationContext(), "activation_status", 0);
                        showErrorDialog(getString(R.string.toast_could_not_connect));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                canActivate = true;
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                // Any network or server error resets activation_status to 0, even when a license
                // was active before.
                DeviceUtil.putIntSetting(getApplicationContext(), "activation_status", 0);
                showErrorDialog(getString(R.string.toast_could_not_connect));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Every value comes from deviceDetails, loaded in onCreate; the extra_info key
                // carries the email.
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
        // A new request queue is created on each call; with zero retries there is one attempt
        // before the error listener runs.
        RequestQueue queue = Volley.newRequestQueue(this);
        postRequest.setRetryPolicy(
                new DefaultRetryPolicy(
                        0,
                        0,
                        1.0F));
        queue.add(postRequest);
    }

    /**
     * Returns the code unchanged; for example, USD stays USD.
     */
    public String toCurrencyCode(String priceCurrencyCode) {
        return priceCurrencyCode;
    }

    /**
     * Builds, but does not show, a dialog that cannot be cancelled by back or outside taps, with
     * three actions. Contact opens a mail chooser, the close icon dismisses, and check status
     * re-runs activation. The caller calls show().
     */
    public AlertDialog createExpiredLicenseDialog(Activity a, final Context context) {
        final Activity activity = a;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_support_plan_is_expired, (ViewGroup) activity.findViewById(R.id.root));

        final AppCompatButton btnContact = (AppCompatButton) layout.findViewById(R.id.btnContact);
        ImageView btnCancel = (ImageView) layout.findViewById(R.id.btnCancel);
        final AppCompatButton btnCheckStatus = (AppCompatButton) layout.findViewById(R.id.btnCheckStatus);

        DeviceUtil.getIntSetting(activity, "strPrimaryColor", 0);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(layout);
        final AlertDialog dialog = builder.create();

        // Keeps the soft keyboard visible while the dialog is in front.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        btnContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // An email send intent with a preset recipient; an ActivityNotFoundException from
                // starting the chooser becomes a toast.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("message/rfc822");
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"sales@vendor.example"});
                try {
                    activity.startActivity(Intent.createChooser(intent, "Send mail..."));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(activity, "There are no email clients installed.", Toast.LENGTH_LONG).show();
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btnCheckStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Prefers the stored code and falls back to the trimmed activation field when that
                // is blank; for example, a blank stored code and a field holding " 123 " give 123.
                String activate_code = DeviceUtil.getSettingString(context, "activation_code", "");
                if (activate_code.trim().isEmpty())
                    activate_code = activationCodeInput.getText().toString().trim();
                activateDevice(activate_code);
            }
        });

        return dialog;
    }

    /**
     * The message is parsed as HTML, so server messages with tags render formatted. The dialog is
     * skipped while the activity is finishing, since network callbacks can arrive after finish().
     */
    public void showErrorDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(Html.fromHtml(message));
        builder.setCancelable(true);
        builder.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = builder.create();
        if (!isFinishing()) alertDialog.show();
    }

    /**
     * Shows a titled message with cancel and OK buttons, each of which closes the dialog.
     */
    public void showConfirmDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(true);
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Prefills a number-only field with the code now displayed. OK activates with the entered
     * text, or shows a toast if it is empty. Cancel dismisses through the actDialog field, so the
     * caller must assign the returned dialog to actDialog before it can be tapped, as onClick
     * does.
     */
    public AlertDialog createActivationCodeDialog() {
        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_homesccreen_title_change, (ViewGroup)
                findViewById(R.id.root_home_title));
        final EditText editHomeName = (EditText) layout.findViewById(R.id.editHomeName);
        String activate_code = activationCodeText.getText().toString();
        final TextInputLayout input_layout_editHome = (TextInputLayout) layout.findViewById(R.id
                .input_layout_editWebSite);
        editHomeName.setText(activate_code);
        // Puts the caret after the prefilled code.
        editHomeName.setSelection(editHomeName.getText().length());
        editHomeName.setInputType(InputType.TYPE_CLASS_NUMBER);
        input_layout_editHome.setHint("Use this activation code or enter new activation code");

        AlertDialog.Builder alertDialog2 = new AlertDialog.Builder(this);
        alertDialog2.setTitle("Enter Activation Code");
        alertDialog2.setView(layout);
        alertDialog2.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                actDialog.dismiss();
            }
        });
        alertDialog2.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String activationCode = editHomeName.getText().toString();
                if (!activationCode.isEmpty()) {
                    activateDevice(activationCode);
                } else {
                    Toast.makeText(ActivateActivity.this, "You can not leave this empty.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        AlertDialog dialog = alertDialog2.create();
        Window window = dialog.getWindow();
        if (window != null)
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        return dialog;
    }


    /**
     * Reveals the activated panels and fills them from activationCode and deviceDetails, so
     * deviceDetails must be loaded first, as onCreate does before its own call. An IMEI equal to
     * the fixed placeholder string shows not-available text instead. The email row is hidden when
     * the email is empty.
     */
    public void showActivatedDetails() {
        activatedLayout.setVisibility(View.VISIBLE);
        deviceTokenLayout.setVisibility(View.VISIBLE);
        deactivateLayout.setVisibility(View.VISIBLE);
        activationCodeText.setText(activationCode);

        if (deviceDetails.getImeiId().equalsIgnoreCase("XXXXXXXXXXXXXXX"))
            imeiText.setText("IMEI not available");
        else
            imeiText.setText(deviceDetails.getImeiId());

        modelText.setText(deviceDetails.getMobileModel());

        if (deviceDetails.getImeiId().equalsIgnoreCase("XXXXXXXXXXXX"))
            macIdText.setText("MAC id not available");
        else
            macIdText.setText(deviceDetails.getMacId());

        ipText.setText(deviceDetails.getIp());
        if (deviceDetails.getEmailId().isEmpty())
            emailLayout.setVisibility(View.GONE);
        else
            emailText.setText(deviceDetails.getEmailId());
    }

    @Override
    public void onPurchaseSuccess(Purchase purchase) {

    }

    /**
     * Posted to the UI thread because it changes views. For each purchase, a past stored expiry
     * shows the re-activation views; when the autorenew setting is the string true, it also
     * reports the purchase through submitPurchase. A future expiry hides those views, and with no
     * expiry stored nothing happens. productName and the related fields stay null until
     * onProductDetails has matched a product.
     */
    @Override
    public void onPurchasesUpdated(List<Purchase> purchases) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (Purchase purchase : purchases) {
                    String ExDate = DeviceUtil.getSettingString(getApplicationContext(), "activation_expire_date", "");
                    if (ExDate != null && !ExDate.trim().isEmpty()) {
                        if (Long.valueOf(ExDate) < System.currentTimeMillis()) {
                            reActivateLayout.setVisibility(View.VISIBLE);
                            trialExpireLayout.setVisibility(View.VISIBLE);
                            reActivateButton.setVisibility(View.VISIBLE);
                            Long tsLong = System.currentTimeMillis();
                            Calendar cal = Calendar.getInstance(Locale.ENGLISH);
                            cal.setTimeInMillis(tsLong);
                            // The purchase date sent is the current device time in the pattern
                            // yyyy-MM-dd HH:mm:ss, taken from an English-locale calendar.
                            String date = DateFormat.format("yyyy-MM-dd HH:mm:ss", cal).toString();
                            Toast.makeText(getApplicationContext(), "Sorry Your Licence expired", Toast.LENGTH_SHORT)
                                    .show();
                            // Renew automatically when the user opted in
                            if (DeviceUtil.getSettingString(getApplicationContext(), "autorenew", "false")
                                    .equals("true"))
                                submitPurchase(purchase.getProducts().get(0), purchase.getPurchaseToken(), date,
                                        productName, productName, productDescription, productPrice, currencyCode,
                                        subscriptionPeriod, "2", "Success");
                            else
                                Toast.makeText(getApplicationContext(), "Sorry Your Licence expired",
                                        Toast.LENGTH_SHORT)
                                        .show();
                        } else {
                            reActivateLayout.setVisibility(View.GONE);
                            trialExpireLayout.setVisibility(View.GONE);
                            reActivateButton.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });

    }

    /**
     * Dispatches on view id. The OK, re-activate, deactivate and token actions each check the
     * network first and show the failure dialog when offline.
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        String activation_code;
        switch (v.getId()) {
            case R.id.btnOk:
                if (!DeviceUtil.isNetworkConnected(getApplicationContext()))
                    showErrorDialog(getString(R.string.message_of_activation_fail_from_server_dialog));
                else {
                    // Trimmed input; for example, " 123 " becomes 123, while a blank field only
                    // shows a toast.
                    activation_code = activationCodeInput.getText().toString().trim();
                    if (activation_code.isEmpty())
                        Toast.makeText(this, "You can not leave this empty", Toast.LENGTH_LONG).show();
                    else {
                        // Cleared before sending, so a second tap before the response arrives does
                        // nothing.
                        if (canActivate) {
                            canActivate = false;
                            activateDevice(activation_code);
                        }
                    }
                }
                break;
            case R.id.btnCancel:
                finish();
                break;
            // actDialog is assigned before show(), so the dialog's cancel button can dismiss it.
            case R.id.btnReActivateLicense:
                if (!DeviceUtil.isNetworkConnected(getApplicationContext()))
                    showErrorDialog(getString(R.string.message_of_activation_fail_from_server_dialog));
                else {
                    actDialog = createActivationCodeDialog();
                    actDialog.setCanceledOnTouchOutside(true);
                    actDialog.show();
                }
                break;
            case R.id.btnDeactivate:
                if (!DeviceUtil.isNetworkConnected(getApplicationContext()))
                    showErrorDialog(getString(R.string.message_of_activation_fail_from_server_dialog));
                else
                    showConfirmDialog(getString(R.string.title_of_deactivate_device_dialog), "Are you sure? You " +
                            "want to deactivate the device.\n\nPlease confirm, if you would like to de-activate the " +
                            "license?");
                break;
            // Re-runs activation with the code shown in the activated panel, untrimmed, which also
            // sends the freshly fetched push token.
            case R.id.btnDeviceToken:
                if (canActivate) {
                    canActivate = false;
                    if (!DeviceUtil.isNetworkConnected(getApplicationContext()))
                        showErrorDialog(getString(R.string.message_of_activation_fail_from_server_dialog));
                    else {
                        activation_code = activationCodeText.getText().toString();
                        if (activation_code.isEmpty()) {
                            Toast.makeText(this, "Something went wrong. Please try after some time.",
                                    Toast.LENGTH_LONG)
                                    .show();
                        } else {
                            activateDevice(activation_code);
                        }
                    }
                }
                break;
            case R.id.linearManage:
                // Opens the subscription management screen in a new task.
                Intent intent = new Intent(getApplicationContext(), ManageSubscriptionActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
        }
    }

    @SuppressLint("RestrictedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The stored theme is set before the layout is inflated by setContentView.
        setTheme(DeviceUtil.themeResId);
        setContentView(R.layout.activity_activate);
        setTitle(R.string.title_activity_activation);
        // Static references used by the dialogs and by the ExpService intent in activateLicense.
        activity = this;
        appContext = this;
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        themeHelper = new ThemeManager(this);
        ThemeManager.styleWindow(getWindow(), actionBar);

        // Keeps the screen on unless the screen_timeout setting is true.
        boolean isChecked = DeviceUtil.getBooleanSetting(getApplicationContext(), "screen_timeout", false);
        if (!isChecked) getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Billing starts with the four ids, and its product and purchase callbacks come back to
        // this activity.
        billingHelper = new BillingHelper(this, this, skuList);
        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        activationCodeLayout = (LinearLayout) findViewById(R.id.linearActivationCode);
        deviceTokenLayout = (LinearLayout) findViewById(R.id.linearDeviceToken);

        activatedLayout = (LinearLayout) findViewById(R.id.linearActivated);
        emailLayout = (LinearLayout) findViewById(R.id.linearEmail);
        deactivateLayout = (LinearLayout) findViewById(R.id.linearDeactivate);
        reActivateLayout = (LinearLayout) findViewById(R.id.linearReActivate);
        trialExpireLayout = (LinearLayout) findViewById(R.id.linearTrialExpire);
        activationCodeInputLayout = (TextInputLayout) findViewById(R.id.input_layout_activationCode);

        manageLayout = (LinearLayout) findViewById(R.id.linearManage);


        activationCodeInput = (TextInputEditText) findViewById(R.id.editActivateCode);
        okButton = (Button) findViewById(R.id.btnOk);
        cancelButton = (Button) findViewById(R.id.btnCancel);
        deactivateButton = (Button) findViewById(R.id.btnDeactivate);
        deviceTokenButton = (AppCompatButton) findViewById(R.id.btnDeviceToken);
        reActivateButton = (Button) findViewById(R.id.btnReActivateLicense);
        activationCode = DeviceUtil.getSettingString(getApplicationContext(), "activation_code", "");
        activationCodeText = (TextInputEditText) findViewById(R.id.textViewActivationcode);
        imeiText = (TextInputEditText) findViewById(R.id.textViewIMEI);
        modelText = (TextInputEditText) findViewById(R.id.textViewModel);
        macIdText = (TextInputEditText) findViewById(R.id.textViewMacId);
        ipText = (TextInputEditText) findViewById(R.id.textViewIp);
        emailText = (TextInputEditText) findViewById(R.id.textViewEmailId);
        // Loaded before showActivatedDetails and before any activation, both of which read it.
        deviceDetails = DeviceUtil.getDeviceDetails(getApplicationContext());

        // An activation_code extra prefills the field, and the final block of onCreate then tries
        // to activate with it.
        activationCodeInput.setText(getIntent().getStringExtra("activation_code"));
        // activation_status 1 means a license was activated earlier, so the form is hidden and the
        // saved details are shown.
        if (DeviceUtil.getIntSetting(getApplicationContext(), "activation_status", 0) == 1) {
            activationCodeLayout.setVisibility(View.GONE);
            showActivatedDetails();
        }
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        deactivateButton.setOnClickListener(this);
        deviceTokenButton.setOnClickListener(this);
        reActivateButton.setOnClickListener(this);

        manageLayout.setOnClickListener(this);
        if (!DeviceUtil.getSettingString(getApplicationContext(), "order_product", "").equalsIgnoreCase("")) {
            manageLayout.setVisibility(View.VISIBLE);
        } else manageLayout.setVisibility(View.VISIBLE);


        // A stored nonzero primary color tints the hint for both checked states and the input
        // background; 0 means none is stored, and the theme colors stay.
        int primary = DeviceUtil.getIntSetting(this, "strPrimaryColor", 0);
        if (primary != 0) {
            ColorStateList colorStateList = new ColorStateList(
                    new int[][]{
                            new int[]{-android.R.attr.state_checked},
                            new int[]{android.R.attr.state_checked}
                    },
                    new int[]{
                            primary,
                            primary
                    }
            );
            activationCodeInputLayout.setDefaultHintTextColor(colorStateList);
            activationCodeInput.setSupportBackgroundTintList(ColorStateList.valueOf(primary));
        }
        // Activation link: the code is the last path segment
        Uri data = getIntent().getData();
        // For a link whose path ends in /activate/123456 the code is 123456; it is put in the
        // field and sent at once when online.
        if (data != null) {
            String activate_code = data.getLastPathSegment();
            activationCodeInput.setText(activate_code);
            if (!DeviceUtil.isNetworkConnected(getApplicationContext()))
                showErrorDialog(getString(R.string.message_of_activation_fail_from_server_dialog));
            else {
                activateDevice(activate_code);
            }
        }
        // A SubscriptionActivation extra is used as the code and marks the attempt as coming from
        // a subscription.
        String key = getIntent().getStringExtra("SubscriptionActivation");
        if (key != null) {
            if (!DeviceUtil.isNetworkConnected(getApplicationContext()))
                showErrorDialog(getString(R.string.message_of_activation_fail_from_server_dialog));
            else {
                fromSubscription = true;
                activateDevice(key);
            }
        }

        // Final attempt with the field's trimmed text. Offline, the failure dialog shows; an empty
        // field only gives a toast.
        if (!DeviceUtil.isNetworkConnected(getApplicationContext())) {
            showErrorDialog(getString(R.string.message_of_activation_fail_from_server_dialog));
        } else {
            String activcode = activationCodeInput.getText().toString().trim();
            if (activcode.isEmpty())
                Toast.makeText(this, "You can not leave this empty", Toast.LENGTH_LONG).show();
            else {
                if (canActivate) {
                    canActivate = false;
                    activateDevice(activcode);
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home/up acts like back, and every item is reported as handled by returning true.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 0 && grantResults.length == 1) {
            int result = grantResults[0];
        }
    }

    @Override
    protected void onResume() {
        // Re-enables activation, reapplies the theme and refreshes the stored push token. It then
        // updates the re-activation views from the stored expiry, hiding them when none is stored.
        super.onResume();
        canActivate = true;
        setTheme(DeviceUtil.themeResId);
        themeHelper = new ThemeManager(this);
        ThemeManager.styleWindow(getWindow(), actionBar);
        deviceToken = DeviceUtil.fetchFcmToken();
        if (TextUtils.isEmpty(deviceToken)) {
            deviceToken = "";
            DeviceUtil.putStringSetting(getApplicationContext(), "device_token", "");
        } else {
            DeviceUtil.putStringSetting(getApplicationContext(), "device_token", deviceToken);
        }
        String strExpireDate = DeviceUtil.getSettingString(getApplicationContext(),
                "activation_expire_date", "");
        if (strExpireDate != null && !strExpireDate.trim().isEmpty()) {
            updateExpiryViews(Long.valueOf(strExpireDate));
        } else {
            reActivateLayout.setVisibility(View.GONE);
            trialExpireLayout.setVisibility(View.GONE);
            reActivateButton.setVisibility(View.GONE);
        }
    }


}
