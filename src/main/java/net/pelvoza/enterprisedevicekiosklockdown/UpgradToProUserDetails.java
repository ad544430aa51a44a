/*
 * Runs the upgrade screen, which offers two paths: sending contact details to request an upgrade,
 * or activating the kiosk with a code and storing the server's activation result on the device.
 * onCreate wires the form and reads a code either from the last path segment of the launching URI
 * or from a "SubscriptionActivation" extra; when the device is online it passes that code to
 * activate. activate refreshes the push token and calls sendActivationRequest, which posts
 * deviceDetails through Volley. On a success status the response is written into DeviceUtil
 * settings and PrefsStore, schedules are reset, and the expiry service may be started; other
 * statuses show the expired-plan dialog or a message. The contact form instead goes through
 * submitUserDetails, which opens ManageSubscriptionActivity when the server answers with status
 * "100".
 */
package net.pelvoza.enterprisedevicekiosklockdown;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.drawable.DrawableCompat;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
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

import app.settings.DeviceUtil;
import app.settings.PrefsStore;
import app.schedule.ScheduleManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.google.android.material.textfield.TextInputEditText;

import java.util.HashMap;
import java.util.Map;

import net.pelvoza.enterprisedevicekiosklockdown.customview.ThemeManager;
import net.pelvoza.enterprisedevicekiosklockdown.iaps.ManageSubscriptionActivity;
import net.pelvoza.enterprisedevicekiosklockdown.pojo.DeviceDetails;
import net.pelvoza.enterprisedevicekiosklockdown.pojo.ResponseBean;
import net.pelvoza.enterprisedevicekiosklockdown.service.CheckExpireService;
import net.pelvoza.enterprisedevicekiosklockdown.service.ExpService;

import org.json.JSONException;
import org.json.JSONObject;

public class UpgradToProUserDetails extends AppCompatActivity {

    /**
     * Points at the most recently created instance, set in onCreate. sendActivationRequest builds
     * its progress dialog on it, and the status-4 expired dialog is inflated against it.
     */
    static Activity activity;
    AppCompatButton proceedButton, okButton;
    ActionBar actionBar;

    ThemeManager statusBarHelper;
    private final int requestCode = 100;

    TextInputEditText orgNameInput, personNameInput, emailInput, phoneInput;
    /**
     * Seeded in onCreate from the stored "activation_code" setting, then overwritten by each call
     * to activate.
     */
    String activationCode = "";
    /**
     * Loaded once in onCreate. The activation request's getParams reads its fields when Volley
     * builds the body, so activate must not run before onCreate has assigned it.
     */
    DeviceDetails deviceDetails;
    ProgressDialog progressDialog;
    ProgressDialog activationProgress;
    TextView infoText, troubleText;
    LinearLayout purchaseFormLayout;
    boolean responseReady = true;
    /**
     * Also set in onCreate. The dialogs read the primary colour through it, and the expiry service
     * intent is built from it.
     */
    static Context appContext;
    EditText activationCodeInput;
    /**
     * Elapsed-realtime millis of the last accepted tap on the OK button, used for the one-second
     * debounce. Starting at 0 lets the first tap through once the device has been up for more than
     * a second.
     */
    long lastClickTime = 0;
    public static UpgradToProUserDetails instance;
    /**
     * Holds the latest FCM token, or an empty string when none is available. Both activate and
     * onResume refresh it.
     */
    String deviceToken = "";

    /**
     * Compares the fully qualified name of serviceClass with the class name of each
     * running-service entry and returns on the first match. It returns false when no entry matches
     * or when ActivityManager is unavailable.
     */
    private boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            // Passing Integer.MAX_VALUE as the limit asks for as many entries as the system will
            // report.
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Builds a full-width, untitled dialog that shows the sales address. Tapping the address
     * dismisses the dialog and opens an email chooser; the close icon and the close button only
     * dismiss it.
     */
    private void showEmailDialog() {
        final Dialog dialog = new Dialog(UpgradToProUserDetails.this, R.style.MyDialogStyle1);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.other_user_info_dialog);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // copyFrom keeps the dialog window's other attributes, and only width and height are
        // overridden. The dialog therefore spans the screen width and wraps its content height.
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Because the dialog is not cancelable, the back key does nothing. Only the three click
        // handlers set below can dismiss it.
        dialog.setCancelable(false);
        dialog.show();
        dialog.getWindow().setAttributes(layoutParams);

        TextView txtSendEmail = dialog.findViewById(R.id.txtSendEmail);
        txtSendEmail.setPaintFlags(txtSendEmail.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        txtSendEmail.setText("sales@vendor.example");

        ImageView btnCloseDialog = dialog.findViewById(R.id.imgCloseDialog);
        btnCloseDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        Button btnClose = dialog.findViewById(R.id.btnClosePopup);
        // A stored value of 0 means no custom primary colour, so the button falls back to the
        // fixed colour. This also means a colour that is literally 0 can never be chosen.
        int settingsPrimaryColor = DeviceUtil.getIntSetting(appContext, "strPrimaryColor", 0);

        if (settingsPrimaryColor != 0) {
            btnClose.setTextColor(settingsPrimaryColor);
        } else {
            btnClose.setTextColor(Color.parseColor("#990D00"));
        }
        txtSendEmail.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                // An ACTION_SEND intent with the message/rfc822 type lets the chooser list apps
                // that handle email. The dialog is dismissed before the chooser starts, so it is
                // gone whether or not an app is found.
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("message/rfc822");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"sales@vendor.example"});

                try {
                    startActivity(Intent.createChooser(emailIntent, "Send mail..."));

                } catch (android.content.ActivityNotFoundException ex) {
                    // When no activity can handle the intent, a short toast is shown instead of
                    // crashing.
                    Toast.makeText(UpgradToProUserDetails.this, "There are no email clients installed.",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        // if the close button is clicked, close the custom dialog
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Uses the same window setup and non-cancelable behaviour as showEmailDialog. It shows the
     * sales address and a support phone number, both underlined; only the address and the two
     * close controls have click handlers.
     */
    private void showTroubleDialog() {
        final Dialog dialog = new Dialog(UpgradToProUserDetails.this, R.style.MyDialogStyle1);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.trouble_upgrading);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.setCancelable(false);
        dialog.show();
        dialog.getWindow().setAttributes(layoutParams);

        TextView txtEmail = dialog.findViewById(R.id.txtSendEmail);
        TextView txtCallSupport = dialog.findViewById(R.id.txtCallSupport);
        AppCompatButton btnOk = dialog.findViewById(R.id.btnClosePopup);

        txtEmail.setPaintFlags(txtEmail.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        txtEmail.setText("sales@vendor.example");

        txtCallSupport.setPaintFlags(txtCallSupport.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        txtCallSupport.setText("+1-(555) 555-0100");

        ImageView btnCloseDialog = dialog.findViewById(R.id.imgCloseDialog);
        btnCloseDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Same primary-colour rule as in showEmailDialog: 0 selects the fixed fallback colour for
        // the OK button.
        int settingsPrimaryColor = DeviceUtil.getIntSetting(appContext, "strPrimaryColor", 0);
        if (settingsPrimaryColor != 0) {
            btnOk.setTextColor(settingsPrimaryColor);
        } else {
            btnOk.setTextColor(Color.parseColor("#990D00"));
        }
        txtEmail.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("message/rfc822");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"sales@vendor.example"});


                try {
                    startActivity(Intent.createChooser(emailIntent, "Send mail..."));

                } catch (android.content.ActivityNotFoundException ex) {
                    Toast.makeText(getApplicationContext(), "There are no email clients installed.",
                            Toast.LENGTH_SHORT).show();
                }

            }
        });
        // if the close button is clicked, close the custom dialog
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Stores the code, refreshes the push token and then sends the request. TextUtils.isEmpty
     * treats both null and "" as missing; in that case the stored "device_token" is cleared, but
     * deviceDetails keeps whatever token it already held, and that token is what gets sent.
     */
    public void activate(String activationCode) {
        this.activationCode = activationCode;
        deviceToken = DeviceUtil.fetchFcmToken();
        if (TextUtils.isEmpty(deviceToken)) {
            deviceToken = "";
            DeviceUtil.putStringSetting(getApplicationContext(), "device_token", "");
        } else {
            DeviceUtil.putStringSetting(getApplicationContext(), "device_token", deviceToken);
            deviceDetails.setDeviceToken(deviceToken);
        }
        sendActivationRequest(activationCode);
    }

    /**
     * Shows a non-cancelable spinner and POSTs the code along with the device fields. The response
     * is dispatched on its status: 1 or 2 count as success, 4 opens the expired-plan dialog, and
     * any other status shows the server message. Both listeners dismiss the spinner when it is
     * showing.
     */
    public void sendActivationRequest(String activationCode) {
        activationProgress = new ProgressDialog(activity);
        activationProgress.setMessage("Loading ...");
        activationProgress.setCancelable(false);
        activationProgress.setIndeterminate(true);
        // The spinner is only shown when the activity is not finishing. Showing a dialog on a
        // finishing activity can throw a window error.
        if (!isFinishing()) {
            activationProgress.show();
        }
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://app.vendor.example/realtime_activated_device.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                responseReady = true;
                Log.i("onResponse: ", "==" + response);
                try {
                    if (activationProgress != null && activationProgress.isShowing()) {
                        activationProgress.dismiss();
                    }
                    final Gson gson = new Gson();
                    ResponseBean responseBean = null;
                    // Gson returns null for an empty body, which leads to the "could not connect"
                    // branch below. Malformed JSON throws instead; the outer catch logs it, and
                    // nothing is shown beyond the dismissed spinner.
                    responseBean = gson.fromJson(response, ResponseBean.class);
                    if (responseBean != null) {
                        int status = responseBean.getStatus();
                        if (status == 1 || status == 2) {
                            // fromSubscriptionIntent is true only when onCreate received the
                            // "SubscriptionActivation" extra. In that case the subscription key is
                            // stored as DeviceUtil.yesValue; otherwise it is stored as "NO".
                            if (fromSubscriptionIntent) {
                                DeviceUtil.putStringSetting(getApplicationContext(), DeviceUtil.subscriptionKey, DeviceUtil.yesValue);
                            } else {
                                DeviceUtil.putStringSetting(getApplicationContext(), DeviceUtil.subscriptionKey, "NO");
                            }
                            DeviceUtil.putDefaultString(getApplicationContext(), "email", responseBean.getEmail());
                            DeviceUtil.putIntSetting(getApplicationContext(), "activation_status", 1);
                            DeviceUtil.putStringSetting(getApplicationContext(), "upgrade_status", "1");
                            DeviceUtil.putStringSetting(getApplicationContext(), "activation_code", activationCode);
                            DeviceUtil.putStringSetting(getApplicationContext(), "activation_expire_date", responseBean.getExpDate());
                            DeviceUtil.putIntSetting(getApplicationContext(), "activation_trail_status", responseBean.getIsTrial());
                            DeviceUtil.putIntSetting(getApplicationContext(), "subscribe_for_web", responseBean.getIsSubscribeForWeb());
                            DeviceUtil.putIntSetting(getApplicationContext(), "is_subscribe", responseBean.getIs_subscribe());
                            DeviceUtil.putBooleanSetting(getApplicationContext(), "suport_plan_expire", false);
                            DeviceUtil.putBooleanSetting(getApplicationContext(), "hideUrl", true);
                            DeviceUtil.putIntSetting(getApplicationContext(), "admin_panel_access", responseBean.getAdmin_panel_access());
                            // The realtime database node is written only when the stored one is
                            // null or blank. An already assigned node is therefore kept across
                            // reactivations.
                            String existingNode = PrefsStore.getInstance(getApplicationContext()).getRealtimeDbNode();
                            if (existingNode == null || existingNode.trim().isEmpty()) {
                                // Save the new node only if no node is already stored
                                PrefsStore.getInstance(getApplicationContext()).setRealtimeDbNode(responseBean.getRealtime_db_node());
                            }
                            // The server message may contain HTML markup, so it is parsed into
                            // styled text before the toast shows it.
                            Spanned formattedMessage = Html.fromHtml(responseBean.getMsg());
                            Toast.makeText(getApplicationContext(), formattedMessage, Toast.LENGTH_LONG).show();
                            // The expiry-check service is stopped once activation succeeds, but
                            // only when isServiceRunning finds it in the running list.
                            if (isServiceRunning(CheckExpireService.class)) {
                                stopService(new Intent(getBaseContext(), CheckExpireService.class));
                            }
                            // On devices whose manufacturer string matches,
                            // ActivitySamsungKnoxSettings is opened with the "ActiveApp" extra.
                            // NO_HISTORY keeps that screen off the back stack once the user leaves
                            // it.
                            if (android.os.Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
                                Intent samsungIntent = new Intent(getApplicationContext(),
                                        ActivitySamsungKnoxSettings.class);
                                samsungIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                samsungIntent.putExtra("ActiveApp", true);
                                startActivity(samsungIntent);
                            }
                            // These three calls on the shared ScheduleManager run in order:
                            // initialise it with this activity, disable every schedule, then
                            // attach its listeners.
                            ScheduleManager.getInstance().init(UpgradToProUserDetails.this);
                            ScheduleManager.getInstance().disableAll();
                            ScheduleManager.getInstance().attachListeners();
                            try {
                                // Reads back the expiry just stored from getExpDate() and parses
                                // it as epoch milliseconds. A non-numeric value throws
                                // NumberFormatException, which the catch below logs, and the
                                // activity stays open.
                                String expiryDate = DeviceUtil.getSettingString(getApplicationContext(), "activation_expire_date", "");
                                if (expiryDate != null) {
                                    if (!expiryDate.trim().isEmpty()) {
                                        long date = Long.valueOf(expiryDate);
                                        // Example: "1000" is far below currentTimeMillis(), so
                                        // upgrade_status is reset to "0" right after being set to
                                        // "1". No service starts, and the screen stays open.
                                        if (date < System.currentTimeMillis()) {

                                            DeviceUtil.putStringSetting(getApplicationContext(), "upgrade_status", "0");
                                        } else {
                                            // For a future expiry on a subscribed device
                                            // (is_subscribe == 1), cloud data for this code is
                                            // cleared and the app list and device details are
                                            // broadcast. After that, ExpService starts and the
                                            // activity finishes, whatever the subscription flag
                                            // was.
                                            if (responseBean.getIs_subscribe() == 1) {
                                                HomeActivity.clearCloudData(getApplicationContext(), activationCode);
                                                HomeActivity.sendAllAppsBroadcast(getApplicationContext());
                                                HomeActivity.sendDeviceDetailsBroadcast(getApplicationContext());
                                            }
                                            Intent intent = new Intent(UpgradToProUserDetails.appContext, ExpService.class);
                                            startService(intent);
                                            finish();
                                        }
                                    } else {
                                        // With a blank expiry only the subscribed-device cloud
                                        // refresh runs. ExpService is not started and the activity
                                        // does not finish.
                                        if (responseBean.getIs_subscribe() == 1) {
                                            HomeActivity.clearCloudData(getApplicationContext(), activationCode);
                                            HomeActivity.sendAllAppsBroadcast(getApplicationContext());
                                            HomeActivity.sendDeviceDetailsBroadcast(getApplicationContext());
                                        }
                                    }
                                } else {
                                    if (responseBean.getIs_subscribe() == 1) {
                                        HomeActivity.clearCloudData(getApplicationContext(), activationCode);
                                        HomeActivity.sendAllAppsBroadcast(getApplicationContext());
                                        HomeActivity.sendDeviceDetailsBroadcast(getApplicationContext());
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (status == 4) {
                            // Status 4 opens the dialog from buildExpiredDialog, whose
                            // check-status button calls activate again.
                            Dialog dialog = buildExpiredDialog(activity, appContext);
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.show();
                        } else {
                            // Every status other than 1, 2 and 4 shows the server's message as
                            // HTML in an OK dialog.
                            showMessageDialog(responseBean.getMsg());
                        }
                    } else {
                        // A null parse result counts as a failed activation: activation_status is
                        // set to 0 and the generic connection message is shown.
                        DeviceUtil.putIntSetting(getApplicationContext(), "activation_status", 0);
                        showMessageDialog(getString(R.string.toast_could_not_connect));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any network or HTTP error resets activation_status to 0, just like a null
                // response body.
                responseReady = true;
                if (activationProgress != null && activationProgress.isShowing()) {
                    activationProgress.dismiss();
                }
                DeviceUtil.putIntSetting(getApplicationContext(), "activation_status", 0);
                showMessageDialog(getString(R.string.toast_could_not_connect));
            }
        }
        ) {
            @Override
            protected Map<String, String> getParams() {
                // The form body is built from deviceDetails at the time Volley sends the request,
                // so the token set in activate is included. product_type is fixed to "1", as it is
                // in submitUserDetails.
                Map<String, String> params = new HashMap<>();
                params.put("activated_code", activationCode);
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

        // A new request queue is created on each call rather than being shared.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        // The maximum retry count is 0, so each failure reaches the error listener after a single
        // attempt.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }

    /**
     * Sends the entered user details to the server and opens the subscription screen on success.
     */
    public void submitUserDetails(String EmailAddress,
                                  String organizationname,
                                  String personName,
                                  String contactNo) {
        // The device identifier is read once, before the request is built. getParams uses this
        // captured value together with the four method arguments.
        String imeiOrMac = DeviceUtil.getImeiOrAndroidId(getApplicationContext());
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://app.vendor.example/activated-device/upgradetoprouser", new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                Log.i("TAG", "Result Response: " + result);
                try {
                    // The dismiss call is wrapped in try because the spinner's window may no
                    // longer be attached when the response arrives.
                    progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                JSONObject json = null;
                try {
                    json = new JSONObject(result);

                    // The status is compared as a string, ignoring case. Only "100" opens
                    // ManageSubscriptionActivity, and the four entered values are passed on as
                    // extras. A body without "status" throws JSONException; it is logged, and no
                    // toast is shown.
                    if (json.getString("status").equalsIgnoreCase("100")) {
                        Intent intent = new Intent(UpgradToProUserDetails.this, ManageSubscriptionActivity.class);
                        intent.putExtra("personName", personName);
                        intent.putExtra("organizationName", organizationname);
                        intent.putExtra("emailAddress", EmailAddress);
                        intent.putExtra("contactNo", contactNo);
                        startActivity(intent);
                    }
                    // Whatever "msg" the server sends is toasted, on success and failure alike.
                    if (json.has("msg")) {
                        Toast.makeText(getApplicationContext(), json.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Unlike the success listener, this one dismisses the spinner only when it is
                // showing, then toasts the connection-failure string.
                if (progressDialog.isShowing()) {
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                Toast.makeText(getApplicationContext(), R.string.toast_could_not_connect, Toast.LENGTH_LONG).show();

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("imeiormac", imeiOrMac);
                params.put("organization_name", organizationname);
                params.put("person_name", personName);
                params.put("email", EmailAddress);
                params.put("conatct_no", contactNo);
                params.put("product_type", "1");
                return params;
            }
        };

        RequestQueue requestQueue = Volley.newRequestQueue(this);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);

        // The spinner is created after the request is queued. Volley delivers callbacks on the
        // main thread, which is still running this method, so progressDialog is assigned before
        // either listener reads it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
    }

    /**
     * Builds, but does not show, a non-cancelable dialog for an expired plan. It offers three
     * actions: email sales, close, or check the status again. The caller decides when to show it.
     */
    public AlertDialog buildExpiredDialog(final Activity activity, final Context context) {
        final LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = layoutInflater.inflate(R.layout.dialog_support_plan_is_expired, (ViewGroup) activity.findViewById(R.id.root));

        AppCompatButton btnContact = (AppCompatButton) view.findViewById(R.id.btnContact);
        ImageView btnCancel = (ImageView) view.findViewById(R.id.btnCancel);
        AppCompatButton btnCheck = (AppCompatButton) view.findViewById(R.id.btnCheckStatus);
        int settingsPrimaryColor = DeviceUtil.getIntSetting(activity, "strPrimaryColor", 0);

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);

        alertDialog.setView(view);

        final AlertDialog alertDialogActivationExpired = alertDialog.create();
        alertDialogActivationExpired.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        alertDialogActivationExpired.setCancelable(false);
        alertDialogActivationExpired.setCanceledOnTouchOutside(false);

        btnContact.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alertDialogActivationExpired.dismiss();
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("message/rfc822");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"sales@vendor.example"});

                try {
                    activity.startActivity(Intent.createChooser(emailIntent, "Send mail..."));

                } catch (android.content.ActivityNotFoundException ex) {
                    Toast.makeText(activity, "There are no email clients installed.",
                            Toast.LENGTH_LONG).show();
                }

            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alertDialogActivationExpired.dismiss();
            }
        });

        btnCheck.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alertDialogActivationExpired.dismiss();
                // The check-status action prefers the stored "activation_code". When that is blank
                // it uses the trimmed text of the activation field, then runs the full activate
                // flow again.
                String activationCode = DeviceUtil.getSettingString(context, "activation_code", "");
                if (activationCode.trim().isEmpty()) {
                    activationCode = activationCodeInput.getText().toString().trim();
                }
                activate(activationCode);
            }
        });
        return alertDialogActivationExpired;
    }

    /**
     * Shows an HTML-formatted message in a cancelable dialog with a single OK button. Nothing is
     * shown if the activity is finishing, which covers responses that arrive after finish().
     */
    public void showMessageDialog(String message) {
        AlertDialog dialog;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(Html.fromHtml(message));
        builder.setCancelable(true);
        builder.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        dialog = builder.create();
        if (!isFinishing()) {
            dialog.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is set before setContentView so that the inflated layout picks up
        // DeviceUtil.themeResId.
        setTheme(DeviceUtil.themeResId);
        setContentView(R.layout.upgread_to_pro_user_details);
        // The three static references are reassigned here. They always point at the most recently
        // created instance of this screen.
        activity = this;
        appContext = this;
        instance = this;
        // The screen is kept on unless the "screen_timeout" setting is true.
        if (!DeviceUtil.getBooleanSetting(getApplicationContext(), "screen_timeout", false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        activationCode = DeviceUtil.getSettingString(getApplicationContext(), "activation_code", "");
        // deviceDetails must be loaded here, before the deep-link or extra paths below call
        // activate.
        deviceDetails = DeviceUtil.getDeviceDetails(getApplicationContext());
        proceedButton = findViewById(R.id.btnProceed);
        okButton = findViewById(R.id.btnOk);
        infoText = findViewById(R.id.txtInfo);
        troubleText = findViewById(R.id.txtTroubleUpgrading);
        orgNameInput = findViewById(R.id.edtTxtOrgName);
        personNameInput = findViewById(R.id.edtTxtYourName);
        emailInput = findViewById(R.id.edtTxtEmailAddress);
        phoneInput = findViewById(R.id.edtTxtPhoneNo);
        activationCodeInput = findViewById(R.id.editActivateCode);
        purchaseFormLayout = findViewById(R.id.llPurchase_form_id);

        purchaseFormLayout.setVisibility(View.VISIBLE);
        // Report the screen view to analytics
        GoKioskApp.getTracker().send(
                new HitBuilders.EventBuilder("Activiy", "View")
                        .setLabel("User Details Screen").build());

        proceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String EmailAddress = emailInput.getText().toString().trim();
                String orgniztionName = orgNameInput.getText().toString().trim();
                String personName = personNameInput.getText().toString().trim();
                String contactNo = phoneInput.getText().toString().trim();
                if (EmailAddress.isEmpty()) {
                    Toast.makeText(getApplicationContext(), "Please enter email address.", Toast.LENGTH_LONG).show();
                } else if (EmailAddress.matches("[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}")) {
                    submitUserDetails(EmailAddress, orgniztionName, personName, contactNo);
                } else {
                    Toast.makeText(getApplicationContext(), "Please enter valid email address.", Toast.LENGTH_LONG).show();
                }
            }
        });

        infoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEmailDialog();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // When offline, the activation-failure message is
                                            // shown and nothing is submitted.
                                            if (!DeviceUtil.isNetworkConnected(getApplicationContext())) {
                                                showMessageDialog(
                                                        getString(R.string.message_of_activation_fail_from_server_dialog));
                                            } else {
                                                if (activationCodeInput.getText().toString().trim().equals("")) {
                                                    Toast.makeText(UpgradToProUserDetails.this,
                                                            "You can not leave this empty",
                                                            Toast.LENGTH_LONG).show();
                                                } else {
                                                    // Ignore repeated taps within one second
                                                    if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                                                        return;
                                                    }
                                                    // Example: a tap at elapsed 5000 ms is accepted and
                                                    // recorded. A second tap at 5600 ms is dropped
                                                    // because 600 < 1000, and one at 6100 ms is
                                                    // accepted.
                                                    lastClickTime = SystemClock.elapsedRealtime();
                                                    Log.e("actCode", "=== activation code submitted");
                                                    // This button does not call activate itself. It
                                                    // hands the trimmed code to ActivateAppActivity
                                                    // under the "SubscriptionActivation" key, the same
                                                    // key this screen reads in onCreate, and then
                                                    // finishes.
                                                    Intent intent = new Intent(getApplicationContext(), ActivateAppActivity.class);
                                                    intent.putExtra("SubscriptionActivation", activationCodeInput.getText().toString().trim());
                                                    startActivity(intent);
                                                    finish();

                                                }


                                            }
                                        }
                                    }

        );

        troubleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTroubleDialog();
            }
        });
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Set custom title
            actionBar.setTitle("Upgrade GoKiosk");
            // Enable back button
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        statusBarHelper = new ThemeManager(this);
        // The window and action-bar styling are applied after the action bar title and up button
        // are configured.
        ThemeManager.styleWindow(getWindow(), actionBar);

        // The proceed button background is a wrapped button_bg drawable. It is tinted with the
        // stored primary colour, or with the fixed colour when that setting is 0.
        int settingsPrimaryColor = DeviceUtil.getIntSetting(this, "strPrimaryColor", 0);
        if (settingsPrimaryColor != 0) {
            Drawable pdrawable = DrawableCompat.wrap(AppCompatResources.getDrawable(getApplicationContext(), R.drawable.button_bg));
            DrawableCompat.setTint(pdrawable, settingsPrimaryColor);
            proceedButton.setBackgroundDrawable(pdrawable);
        } else {
            Drawable pdrawable = DrawableCompat.wrap(AppCompatResources.getDrawable(getApplicationContext(), R.drawable.button_bg));
            DrawableCompat.setTint(pdrawable, Color.parseColor("#990D00"));
            proceedButton.setBackgroundDrawable(pdrawable);
        }

        // A launching URI supplies its last path segment as the code. For example,
        // ".../activate/ABC123" fills the field with "ABC123" and activates immediately when the
        // device is online.
        Uri data = getIntent().getData();
        if (data != null) {
            String code = data.getLastPathSegment();
            activationCodeInput.setText(code);
            if (!DeviceUtil.isNetworkConnected(getApplicationContext())) {
                showMessageDialog(
                        getString(R.string.message_of_activation_fail_from_server_dialog));
            } else {
                activate(code);
            }
        }

        // This check runs independently of the URI check above, so an intent carrying both
        // triggers two activations.
        String SubscriptionCode = getIntent().getStringExtra("SubscriptionActivation");
        if (SubscriptionCode != null) {
            if (!DeviceUtil.isNetworkConnected(getApplicationContext())) {
                showMessageDialog(
                        getString(R.string.message_of_activation_fail_from_server_dialog));
            } else {
                // The flag must be set before activate so that a successful response stores the
                // subscription key as DeviceUtil.yesValue.
                fromSubscriptionIntent = true;
                activate(SubscriptionCode);
            }
        }
    }

    /**
     * Initialised to false when the instance is constructed, before onCreate can set it.
     */
    boolean fromSubscriptionIntent = false;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up/home item is handled, by delegating to onBackPressed. The method returns
        // true for every item, so all menu selections count as consumed here.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }

    @Override
    protected void onResume() {
        // Only the stored "device_token" setting is refreshed here. deviceDetails picks up a new
        // token only in activate.
        deviceToken = DeviceUtil.fetchFcmToken();
        if (TextUtils.isEmpty(deviceToken)) {
            deviceToken = "";
            DeviceUtil.putStringSetting(getApplicationContext(), "device_token", "");
        } else {
            DeviceUtil.putStringSetting(getApplicationContext(), "device_token", deviceToken);
        }
        super.onResume();
    }
}
