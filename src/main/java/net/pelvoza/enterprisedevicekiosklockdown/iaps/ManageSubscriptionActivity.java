/*
 * Shows the device's subscription status and the plans on sale, and runs a purchase through
 * BillingHelper. onCreate binds the views and creates the helper. Product details arrive in
 * onProductDetails and fill the plan list, and picking a plan calls onPlanSelected, which starts
 * the billing flow and remembers the plan's title, description, price, currency and period. When
 * BillingHelper reports a completed purchase, handlePurchase stores the order in settings and
 * posts it to a server together with the remembered plan data and the contact details from the
 * launching intent. A success reply marks the app upgraded and opens the activation screen, and
 * onResume redraws the status from stored settings.
 */
package net.pelvoza.enterprisedevicekiosklockdown.iaps;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.ActionBar;

import app.billing.PlanSelectionListener;
import app.billing.SubscriptionAdapter;
import app.billing.SubscriptionInfo;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.google.android.material.textfield.TextInputEditText;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.pelvoza.enterprisedevicekiosklockdown.ActivateAppActivity;
import net.pelvoza.enterprisedevicekiosklockdown.R;
import net.pelvoza.enterprisedevicekiosklockdown.UpgradToProUserDetails;
import net.pelvoza.enterprisedevicekiosklockdown.customview.ThemeManager;
import net.pelvoza.enterprisedevicekiosklockdown.pojo.ResponseBean;

import app.settings.DeviceUtil;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Acts as the billing listener, as the plan-selection listener for the adapter and as the click
 * handler for the manage and browse layouts.
 */
public class ManageSubscriptionActivity extends AppCompatActivity implements BillingHelper.PurchaseListener, PlanSelectionListener, View.OnClickListener {

    ThemeManager windowStyler;
    TextView orderIdText, orderDateText, macIdText, activationCodeText, statusText, upgradeText, platinumEmailText, manageSubscriptionText;
    TextInputEditText activationCodeEditText, expiryDateEditText, statusEditText, macIdEditText, upgradeEditText, orderEditText, dateEditText;
    ImageView upArrowImage, downArrowImage;
    TextView planTitleText, planDetailText;
    ActionBar actionBar;
    LinearLayout browseLayout, mainSubscriptionLayout, currentPlanLayout;

    RecyclerView recyclerView;

    SubscriptionAdapter productAdapter;
    LinearLayout manageButtonLayout;
    LinearLayoutManager layoutManager;
    String macId;
    /**
     * The contact fields are replaced by intent extras in onCreate and become null when an extra
     * is absent. purchaseOrderId is set in handlePurchase.
     */
    String personName = "", organizationName = "", emailAddress = "", contactNo = "", purchaseOrderId = "";

    /**
     * The order of these IDs in productIds matters, because BillingHelper queries positions 0 to
     * 3.
     */
    final String goldMonthSku = "gokiosk.gold.month";
    final String goldYearSku = "gokiosk.gold.year";
    final String platinumMonthSku = "gokiosk.platinum.month";
    final String platinumYearSku = "gokiosk.platinum.year";
    /**
     * Replaced by the list from onProductDetails. Until then it is empty and onPlanSelected does
     * nothing.
     */
    List<ProductDetails> productDetailsList = new ArrayList<>();
    List<String> productIds = Arrays.asList(goldMonthSku, goldYearSku, platinumMonthSku, platinumYearSku);
    BillingHelper billingHelper;

    /**
     * Set in onPlanSelected and read by handlePurchase for the server report. selectedProductId
     * holds the product title and selectedProductTitle holds its description. They stay null if a
     * purchase completes without a plan being picked in this activity instance.
     */
    String currencyCode;

    String subscriptionPeriod;
    String selectedProductId;
    String selectedProductTitle;
    String selectedProductPrice;

    /**
     * Sends the purchase as form fields in a POST (method 1). The last eight arguments map in
     * order to inapp_title, inapp_name, inapp_description, inapp_price, inapp_price_currency_code,
     * inapp_subscriptionPeriod, order_type and order_status.
     */
    private void savePurchaseToServer(String purchaseType, String purchaseToken, String purchaseOrderId, String purchaseDate, String purchaseMacId, String sec, String th, String fr, String fi, String si, String se, String ei, String ni) {
        StringRequest stringRequest = new StringRequest(1, "https://api.vendor.example/subscription_prodPlayStore.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Gson gson = new Gson();
                        // An empty body makes Gson return null, and the reply is then ignored.
                        ResponseBean responseBean = gson.fromJson(response, ResponseBean.class);
                        if (responseBean != null) {
                            try {
                                // Status 1 stores the success counter and upgrade_status "1",
                                // passes the returned activation code to the activation screen and
                                // closes this one.
                                if (responseBean.getStatus() == 1) {
                                    Toast.makeText(getApplicationContext(), R.string.purchase_success_toastmsg, Toast.LENGTH_LONG).show();
                                    DeviceUtil.putIntSetting(getApplicationContext(), DeviceUtil.zeroText, DeviceUtil.counterB);
                                    DeviceUtil.putStringSetting(getApplicationContext(), "upgrade_status", "1");
                                    Intent intent = new Intent(getApplicationContext(), ActivateAppActivity.class);
                                    intent.putExtra("SubscriptionActivation", responseBean.getActivation_code());
                                    startActivity(intent);
                                    finish();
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
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("order_id", purchaseOrderId);
                params.put("purchase_type", purchaseType);
                params.put("purchase_token", purchaseToken);
                params.put("purchase_date", purchaseDate);
                params.put("mac_id", purchaseMacId);
                params.put("product_type", "1");
                params.put("note", DeviceUtil.buildDeviceInfoText(getApplicationContext()));
                params.put("name", personName);
                params.put("company_name", organizationName);
                params.put("contactno", contactNo);
                params.put("email", emailAddress);
                params.put("inapp_title", sec);
                params.put("inapp_name", th);
                params.put("inapp_description", fr);
                params.put("inapp_price", fi);
                params.put("inapp_price_currency_code", si);
                params.put("inapp_subscriptionPeriod", se);
                params.put("order_type", ei);
                params.put("order_status", ni);

                return params;
            }
        };

        RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());
        // Zero retries, so a failed send is not repeated.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1));
        requestQueue.add(stringRequest);
    }

    @SuppressLint("SetTextI18n")
    private void updateButtonStatus() {
        // Check if subscription is already active.
        String autoRenewing = DeviceUtil.getSettingString(getApplicationContext(), "autorenew", "false");
        if (autoRenewing.equals("true")) {
            mainSubscriptionLayout.setVisibility(View.VISIBLE);
            String active_upto = DeviceUtil.getSettingString(getApplicationContext(), "activation_expire_date", "");
            // activation_expire_date holds epoch milliseconds as text, with "0" meaning no date. A
            // value that does not parse, including the empty default, throws and leaves the field
            // unchanged. A parsed value is shown in the device's default time zone.
            if (!active_upto.equalsIgnoreCase("0")) {
                try {
                    active_upto = DeviceUtil.getSettingString(getApplicationContext(), "activation_expire_date", "");
                    Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
                    calendar.setTimeInMillis(Long.parseLong(active_upto));
                    active_upto = DateFormat.format("dd-MM-yyyy HH:mm:ss", calendar).toString();
                    expiryDateEditText.setText(active_upto);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            } else {
                expiryDateEditText.setText("");
            }
            // Each of these fields is filled only when its stored value is non-empty; otherwise it
            // keeps its earlier text.
            if (!DeviceUtil.getSettingString(getApplicationContext(), "upgrade_status", "0").equalsIgnoreCase("0")) {
                statusText.setText("Subscribed to Pro Version");
                statusEditText.setText("Subscribed to Pro Version");
            }
            if (!DeviceUtil.getSettingString(getApplicationContext(), "order_id", "").equalsIgnoreCase("")) {
                orderIdText.setText(DeviceUtil.getSettingString(getApplicationContext(), "order_id", ""));
                orderEditText.setText(DeviceUtil.getSettingString(getApplicationContext(), "order_id", ""));
            }
            if (!DeviceUtil.getSettingString(getApplicationContext(), "order_date", "").equalsIgnoreCase("")) {
                orderDateText.setText(DeviceUtil.getSettingString(getApplicationContext(), "order_date", ""));
                dateEditText.setText(DeviceUtil.getSettingString(getApplicationContext(), "order_date", ""));
            }
            if (!DeviceUtil.getSettingString(getApplicationContext(), "order_product", "").equalsIgnoreCase("")) {
                upgradeText.setText(DeviceUtil.getSettingString(getApplicationContext(), "order_product", ""));
                upgradeEditText.setText(DeviceUtil.getSettingString(getApplicationContext(), "order_product", ""));
            }
        } else {
            mainSubscriptionLayout.setVisibility(View.GONE);
        }

        // An admin_panel_access value of 1 shows the notice with the stored email; any other value
        // hides it.
        int adminPanel = DeviceUtil.getIntSetting(getApplicationContext(), "admin_panel_access", 0);
        if (adminPanel != 1) {
            platinumEmailText.setVisibility(View.GONE);
        } else {
            platinumEmailText.setVisibility(View.VISIBLE);
            platinumEmailText.setText("Activation code and admin panel has been send to your registered emailid " + DeviceUtil.getDefaultString(getApplicationContext(), "email", "email"));
        }
        // Always written, so the fields become empty when no code is stored.
        String activationCode = DeviceUtil.getSettingString(getApplicationContext(), "activation_code", "");
        activationCodeText.setText(activationCode);
        activationCodeEditText.setText(activationCode);
    }

    /**
     * Runs on the UI thread because it updates views. It stores the order ID, date, product, token
     * and auto-renew flag, shows the order, saves a SubscriptionInfo, then posts it all to the
     * server. The server call passes selectedProductId for both inapp_title and inapp_name, with
     * order_type "0" and order_status "Success".
     */
    private void handlePurchase(Purchase purchase) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String purchaseToken = purchase.getPurchaseToken();
                String productId = purchase.getProducts().get(0);
                // Keep the order ID for the server request.
                purchaseOrderId = purchase.getOrderId();
                // Format the purchase time as a date string
                Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
                calendar.setTimeInMillis(purchase.getPurchaseTime());
                // Purchase time is epoch milliseconds, formatted in the default time zone for both
                // the stored order_date and the server's purchase_date.
                String formattedDate = DateFormat.format("yyyy-MM-dd HH:mm:ss", calendar).toString();
                DeviceUtil.putStringSetting(getApplicationContext(), "order_id", purchase.getOrderId());
                DeviceUtil.putStringSetting(getApplicationContext(), "order_date", formattedDate);
                DeviceUtil.putStringSetting(getApplicationContext(), "order_product", productId);
                DeviceUtil.putStringSetting(getApplicationContext(), "order_purchase_token", purchaseToken);
                // Stored as "true" or "false", the text that updateButtonStatus compares with
                // "true".
                DeviceUtil.putStringSetting(getApplicationContext(), "autorenew", String.valueOf(purchase.isAutoRenewing()));
                orderIdText.setText(purchase.getOrderId());
                orderEditText.setText(purchase.getOrderId());
                orderDateText.setText(formattedDate);
                dateEditText.setText(formattedDate);
                // The setters are filled as the code shows: expiry time gets the purchase time,
                // quantity gets the purchase state, level gets the quantity, active gets the
                // auto-renew flag and auto-renew gets the acknowledged flag. onProductDetails
                // reads this expiry time, which is non-zero for any real purchase.
                SubscriptionInfo subscriptionInfo = new SubscriptionInfo();
                subscriptionInfo.setOrderId(purchase.getOrderId());
                subscriptionInfo.setProductName(purchase.getPackageName());
                subscriptionInfo.setSku(purchase.getProducts().get(0));
                subscriptionInfo.setExpiryTime(purchase.getPurchaseTime());
                subscriptionInfo.setQuantity(purchase.getPurchaseState());
                subscriptionInfo.setToken(purchase.getPurchaseToken());
                subscriptionInfo.setLevel(purchase.getQuantity());
                subscriptionInfo.setActive(purchase.isAutoRenewing());
                subscriptionInfo.setAutoRenew(purchase.isAcknowledged());
                DeviceUtil.saveLastEvent(ManageSubscriptionActivity.this.getApplicationContext(), subscriptionInfo);
                DeviceUtil.putStringSetting(getApplicationContext(), "order_product", purchase.getProducts().get(0));
                // Report the purchase to the server.
                savePurchaseToServer(productId, purchaseToken, purchaseOrderId, formattedDate, DeviceUtil.getImeiOrAndroidId(getApplicationContext()), selectedProductId, selectedProductId, selectedProductTitle, selectedProductPrice, currencyCode, subscriptionPeriod, "0", "Success");
            }
        });
    }

    @Override
    public void onProductDetails(List<ProductDetails> productDetails) {
        // Read once, before the list is shown. A saved event with expiry time 0 is treated as no
        // current plan.
        SubscriptionInfo subscriptionInfo = DeviceUtil.getLastEvent(getApplicationContext());
        productDetailsList = productDetails;
        runOnUiThread(new Runnable() {
            @SuppressLint("SetTextI18n")
            @Override
            public void run() {

                productAdapter = new SubscriptionAdapter(ManageSubscriptionActivity.this, productDetailsList, ManageSubscriptionActivity.this);
                recyclerView.setAdapter(productAdapter);
                // When the saved expiry time is non-zero, the first product in the list whose ID
                // is one of the four known IDs sets the title and the method returns. The plan
                // shown therefore follows the list order, and the saved SKU is not compared. An
                // empty list leaves both texts unchanged.
                for (ProductDetails productDetail : productDetails) {
                    // The first product matching a known plan is shown as the current plan.
                    if (subscriptionInfo.getExpiryTime() != 0) {
                        if (productDetail.getProductId().equalsIgnoreCase(platinumMonthSku)) {
                            planTitleText.setText("Platinum Monthly");
                            // The detail text is the description, a space, and the formatted price
                            // of the first pricing phase of the first offer.
                            planDetailText.setText(productDetail.getDescription() + " " + ((ProductDetails.PricingPhase) ((ProductDetails.SubscriptionOfferDetails) productDetail.getSubscriptionOfferDetails().get(0)).getPricingPhases().getPricingPhaseList().get(0)).getFormattedPrice());
                            return;
                        } else if (productDetail.getProductId().equalsIgnoreCase(platinumYearSku)) {
                            planTitleText.setText("Platinum Yearly");
                            planDetailText.setText(productDetail.getDescription() + " " + ((ProductDetails.PricingPhase) ((ProductDetails.SubscriptionOfferDetails) productDetail.getSubscriptionOfferDetails().get(0)).getPricingPhases().getPricingPhaseList().get(0)).getFormattedPrice());
                            return;
                        } else if (productDetail.getProductId().equalsIgnoreCase(goldYearSku)) {
                            planTitleText.setText("Gold Yearly");
                            planDetailText.setText(productDetail.getDescription() + " " + ((ProductDetails.PricingPhase) ((ProductDetails.SubscriptionOfferDetails) productDetail.getSubscriptionOfferDetails().get(0)).getPricingPhases().getPricingPhaseList().get(0)).getFormattedPrice());
                            return;
                        } else if (productDetail.getProductId().equalsIgnoreCase(goldMonthSku)) {
                            planTitleText.setText("Gold Monthly");
                            planDetailText.setText(productDetail.getDescription() + " " + ((ProductDetails.PricingPhase) ((ProductDetails.SubscriptionOfferDetails) productDetail.getSubscriptionOfferDetails().get(0)).getPricingPhases().getPricingPhaseList().get(0)).getFormattedPrice());
                            return;
                        }
                    }
                    // Reached for a product when the saved expiry time is 0 or its ID is not one
                    // of the four, and later products set the same text again.
                    planTitleText.setText("You have no current plan");
                    planDetailText.setText("Please Subscribe Premium features.");
                }
            }
        });
    }

    /**
     * Returns its argument unchanged.
     */
    public String identityValue(String value) {
        return value;
    }

    @Override
    public void onPlanSelected(ProductDetails productDetails) {

        if (!productDetailsList.isEmpty()) {

            billingHelper.launchPurchaseFlow(productDetails);

            // The price is read in micros and divided by one million; for example 4990000 gives
            // 4.99, stored as "4.99".
            float price = Float.parseFloat(String.valueOf(((ProductDetails.PricingPhase) ((ProductDetails.SubscriptionOfferDetails) productDetails.getSubscriptionOfferDetails().get(0)).getPricingPhases().getPricingPhaseList().get(0)).getPriceAmountMicros())) / 1000000.0f;
            selectedProductId = productDetails.getTitle();
            selectedProductTitle = productDetails.getDescription();
            selectedProductPrice = String.valueOf(price);
            currencyCode = identityValue(((ProductDetails.PricingPhase) ((ProductDetails.SubscriptionOfferDetails) productDetails.getSubscriptionOfferDetails().get(0)).getPricingPhases().getPricingPhaseList().get(0)).getPriceCurrencyCode());
            // The billing period is an ISO 8601 duration such as P1M.
            subscriptionPeriod = ((ProductDetails.PricingPhase) ((ProductDetails.SubscriptionOfferDetails) productDetails.getSubscriptionOfferDetails().get(0)).getPricingPhases().getPricingPhaseList().get(0)).getBillingPeriod();
        }
    }

    @Override
    public void onPurchasesUpdated(List<Purchase> purchases) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (purchases.size() > 0) {
                    for (Purchase purchase : purchases) {
                        SubscriptionInfo subscriptionInfo = new SubscriptionInfo();
                        subscriptionInfo.setOrderId(purchase.getOrderId());
                        subscriptionInfo.setProductName(purchase.getPackageName());
                        subscriptionInfo.setSku(purchase.getProducts().get(0));
                        subscriptionInfo.setExpiryTime(purchase.getPurchaseTime());
                        subscriptionInfo.setQuantity(purchase.getPurchaseState());
                        subscriptionInfo.setToken(purchase.getPurchaseToken());
                        subscriptionInfo.setLevel(purchase.getQuantity());
                        subscriptionInfo.setActive(purchase.isAutoRenewing());
                        subscriptionInfo.setAutoRenew(purchase.isAcknowledged());
                        DeviceUtil.saveLastEvent(ManageSubscriptionActivity.this.getApplicationContext(), subscriptionInfo);
                        DeviceUtil.putStringSetting(getApplicationContext(), "order_product", purchase.getProducts().get(0));
                    }
                } else {
                    DeviceUtil.saveLastEvent(ManageSubscriptionActivity.this.getApplicationContext(), null);
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.linearManage) {
            // Redirect to the Google Play Store subscriptions page for this app.
            String packageName = getPackageName();
            // With no stored product the general Play Store subscriptions page opens. Otherwise
            // the link is narrowed to that product and this package.
            String skuDetails = DeviceUtil.getSettingString(getApplicationContext(), "order_product", "");
            String accountUrl = null;
            if (skuDetails.equals("")) {
                accountUrl = "https://play.google.com/store/account/subscriptions";
            } else {
                accountUrl =
                        "https://play.google.com/store/account/subscriptions?sku=" + skuDetails +
                                "&package=" + packageName;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(accountUrl));
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle inBundle) {
        super.onCreate(inBundle);
        setTheme(DeviceUtil.themeResId);
        setContentView(R.layout.activity_subscription);

        // Finishes the activity held in that class's static instance field when one is set.
        if (UpgradToProUserDetails.instance != null) {
            UpgradToProUserDetails.instance.finish();
        }

        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        windowStyler = new ThemeManager(this);
        ThemeManager.styleWindow(getWindow(), actionBar);
        setTitle(R.string.activity_title_subscribe);
        boolean screen_timeout = DeviceUtil.getBooleanSetting(getApplicationContext(),
                "screen_timeout", false);
        if (!screen_timeout) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // The helper starts connecting here, and its later product and purchase callbacks use the
        // views bound below.
        billingHelper = new BillingHelper(this, this, productIds);

        personName = getIntent().getStringExtra("personName");
        organizationName = getIntent().getStringExtra("organizationName");
        emailAddress = getIntent().getStringExtra("emailAddress");
        contactNo = getIntent().getStringExtra("contactNo");
        macId = DeviceUtil.getImeiOrAndroidId(getApplicationContext());
        platinumEmailText = (TextView) findViewById(R.id.tvPlatinumEmail);
        planTitleText = (TextView) findViewById(R.id.tvSTitle);
        planDetailText = (TextView) findViewById(R.id.tvSDetail);
        upArrowImage = (ImageView) findViewById(R.id.ivUpArraow);
        downArrowImage = (ImageView) findViewById(R.id.ivDownArraow);
        browseLayout = (LinearLayout) findViewById(R.id.llBrowse);
        macIdEditText = (TextInputEditText) findViewById(R.id.edtTxtId);
        activationCodeEditText = (TextInputEditText) findViewById(R.id.edtTxtactivationcode);
        upgradeEditText = (TextInputEditText) findViewById(R.id.edtTxtupgrade);
        statusEditText = (TextInputEditText) findViewById(R.id.edtTxtStatus);
        orderEditText = (TextInputEditText) findViewById(R.id.edtTxtorder);
        dateEditText = (TextInputEditText) findViewById(R.id.edtTxtdate);
        expiryDateEditText = (TextInputEditText) findViewById(R.id.edtExpDate);
        macIdText = (TextView) findViewById(R.id.textmacid);
        activationCodeText = (TextView) findViewById(R.id.textactivationcode);
        upgradeText = (TextView) findViewById(R.id.textupgrade);
        statusText = (TextView) findViewById(R.id.txtStatus);
        manageSubscriptionText = (TextView) findViewById(R.id.txt_manage_subscription);
        currentPlanLayout = (LinearLayout) findViewById(R.id.llCurrentPlan);
        manageSubscriptionText.setVisibility(View.VISIBLE);
        currentPlanLayout.setVisibility(View.VISIBLE);
        orderIdText = (TextView) findViewById(R.id.textorder);
        orderIdText.setText("");
        orderDateText = (TextView) findViewById(R.id.textdate);
        orderDateText.setText("");
        dateEditText.setText("");
        recyclerView = findViewById(R.id.rvData);
        layoutManager = new LinearLayoutManager(ManageSubscriptionActivity.this);
        recyclerView.setHasFixedSize(false);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(layoutManager);
        manageButtonLayout = findViewById(R.id.linearManage);
        mainSubscriptionLayout = findViewById(R.id.llMainSubscription);
        macIdText.setText(macId);
        macIdEditText.setText(macId);
        // Both layouts route their clicks to onClick.
        manageButtonLayout.setOnClickListener(this);
        browseLayout.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (billingHelper != null) {
            billingHelper.endConnection();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                DeviceUtil.readyFlag = true;
                this.onBackPressed();
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        final int themeResId = DeviceUtil.themeResId;
        setTheme(themeResId);
        windowStyler = new ThemeManager(this);
        ThemeManager.styleWindow(getWindow(), actionBar);
        updateButtonStatus();
    }

    @Override
    public void onPurchaseSuccess(Purchase purchase) {
        Toast.makeText(getApplicationContext(), "Subscription activated, Enjoy!", Toast.LENGTH_SHORT).show();
        // Store the purchase and report it to the server.
        handlePurchase(purchase);
    }
}
