/*
 * Builds a screen in code where the user can enter an activation code or go on to purchase. If the
 * app is already activated, it instead starts ActivateAppActivity and finishes at once. Otherwise
 * onCreate reads stored device identifiers and device details into fields, builds a scroll view
 * holding an activation card and a purchase card, and wires both buttons to PurchaseClickListener
 * instances that share this activity. It then starts an activation request with an
 * ActivationCallback. The request is cancelled when the activity stops or is destroyed, and
 * showError is the shared path for reporting a failure on the activation card.
 */
package net.pelvoza.enterprisedevicekiosklockdown;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import compat.BaseActivity;
import helpers.ActivationRequest;
import helpers.ActivationService;
import helpers.ActivationState;
import helpers.PreferenceStore;
import listeners.ActivationCallback;
import listeners.ActivationCodeWatcher;
import listeners.PurchaseClickListener;
import net.pelvoza.enterprisedevicekiosklockdown.pojo.DeviceDetails;

public class WebsitePurchaseActivity extends BaseActivity {

    public static final int DEFAULT_STATE = 0;

    /**
     * Each card is a vertical panel with 16dp padding on every side and a light grey fill; the
     * caller sets its margins.
     */
    public final LinearLayout createCardLayout() {
        LinearLayout card = new LinearLayout(this);
        card.setOrientation(LinearLayout.VERTICAL);
        int padding = dpToPx(16);
        card.setPadding(padding, padding, padding, padding);
        card.setBackgroundColor(Color.rgb(247, 248, 250));
        return card;
    }

    /**
     * sp goes straight to setTextSize, which reads a plain number as scaled pixels. Bold is
     * applied only when asked for, otherwise the default typeface stays.
     */
    public final TextView createTextView(String text, int sp, int color, boolean bold) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setTextSize(sp);
        view.setTextColor(color);
        if (bold) view.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        return view;
    }

    /**
     * Returns fresh params on every call, so a caller can set topMargin for one view without
     * changing any other.
     */
    public static LinearLayout.LayoutParams matchParentWidthParams() {
        return new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Multiplies by the screen density and rounds to the nearest pixel. At density 2.625, 16dp
     * gives 42px, and 22dp gives 57.75, which rounds to 58px.
     */
    public final int dpToPx(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Returns right after finish, so none of the layout or the request below is set up. The
        // view and request fields then stay null, which the null checks in onStop and onDestroy
        // allow for.
        if (ActivationState.isActivated(this)) {
            Intent intent = new Intent(this, ActivateAppActivity.class);
            startActivity(intent);
            finish();
            return;
        }

        setTitle("GoKiosk Pro");
        PreferenceStore store = PreferenceStore.getInstance(getApplicationContext());
        SharedPreferences pref = (SharedPreferences) store.preferences;
        // Previous identifiers take priority; the current imei or wifi_mac key fills in only when
        // the previous value is missing or empty. Every read defaults to "", so neither field ends
        // up null.
        previousImei = pref.getString("previous_imei", "");
        previousWifiMac = pref.getString("previous_wifi_mac", "");
        if (TextUtils.isEmpty(previousImei)) previousImei = pref.getString("imei", "");
        if (TextUtils.isEmpty(previousWifiMac)) previousWifiMac = pref.getString("wifi_mac", "");
        deviceDetails = ActivationState.getDeviceDetails(getApplicationContext());

        ScrollView scrollView = new ScrollView(this);
        // setFillViewport stretches the content to at least the scroll view's height, so a short
        // layout still fills the screen.
        scrollView.setFillViewport(true);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int outerPad = dpToPx(22);
        // Uses the same 22dp on both sides, 18dp at the top and 28dp at the bottom.
        root.setPadding(outerPad, dpToPx(18), outerPad, dpToPx(28));
        scrollView.addView(root, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        TextView eyebrow = createTextView("GOKIOSK PRO", 12, Color.rgb(29, 44, 97), true);
        eyebrow.setLetterSpacing(0.12f);
        root.addView(eyebrow, matchParentWidthParams());

        TextView heading = createTextView("Unlock reliable kiosk management", 26, Color.rgb(25, 35, 45), true);
        LinearLayout.LayoutParams headingParams = matchParentWidthParams();
        headingParams.topMargin = dpToPx(8);
        root.addView(heading, headingParams);

        TextView subheading = createTextView(
                "Use an activation code you already have, or purchase a Pro plan securely on the GoKiosk website.",
                15,
                Color.rgb(85, 95, 105),
                false);
        LinearLayout.LayoutParams subParams = matchParentWidthParams();
        subParams.topMargin = dpToPx(8);
        root.addView(subheading, subParams);

        LinearLayout activationCard = createCardLayout();
        LinearLayout.LayoutParams cardParams = matchParentWidthParams();
        cardParams.topMargin = dpToPx(22);
        root.addView(activationCard, cardParams);

        TextView cardTitle = createTextView("Have an activation code?", 18, Color.rgb(25, 35, 45), true);
        activationCard.addView(cardTitle, matchParentWidthParams());

        TextView cardText = createTextView("Enter it here and we will link this device to your Pro licence.", 14, Color.rgb(95, 100, 108), false);
        LinearLayout.LayoutParams textParams = matchParentWidthParams();
        textParams.topMargin = dpToPx(5);
        activationCard.addView(cardText, textParams);

        activationCode = new EditText(this);
        activationCode.setSingleLine(true);
        // TYPE_CLASS_NUMBER asks for a numeric keyboard, and single-line mode keeps the code on
        // one line.
        activationCode.setInputType(InputType.TYPE_CLASS_NUMBER);
        activationCode.setHint("Activation code");
        activationCode.setPadding(dpToPx(12), dpToPx(10), dpToPx(12), dpToPx(10));
        LinearLayout.LayoutParams codeParams = matchParentWidthParams();
        codeParams.topMargin = dpToPx(14);
        activationCard.addView(activationCode, codeParams);

        activateButton = new Button(this);
        activateButton.setText("Activate Pro");
        activateButton.setAllCaps(false);
        activateButton.setTextColor(Color.WHITE);
        activateButton.setBackgroundColor(Color.rgb(29, 44, 97));
        LinearLayout.LayoutParams activateParams = matchParentWidthParams();
        activateParams.topMargin = dpToPx(12);
        activationCard.addView(activateButton, activateParams);

        // The error line starts empty and GONE, so it takes no space until showError fills it and
        // makes it visible.
        errorView = createTextView("", 14, Color.rgb(180, 45, 45), false);
        errorView.setVisibility(View.GONE);
        LinearLayout.LayoutParams errorParams = matchParentWidthParams();
        errorParams.topMargin = dpToPx(10);
        activationCard.addView(errorView, errorParams);

        LinearLayout purchaseCard = createCardLayout();
        LinearLayout.LayoutParams purchaseParams = matchParentWidthParams();
        purchaseParams.topMargin = dpToPx(14);
        root.addView(purchaseCard, purchaseParams);

        TextView purchaseTitle = createTextView("Need a licence?", 18, Color.rgb(25, 35, 45), true);
        purchaseCard.addView(purchaseTitle, matchParentWidthParams());

        TextView purchaseText = createTextView(
                "Choose a plan and complete checkout on our website. Your activation code will be sent by email.",
                14,
                Color.rgb(95, 100, 108),
                false);
        LinearLayout.LayoutParams purchaseTextParams = matchParentWidthParams();
        purchaseTextParams.topMargin = dpToPx(5);
        purchaseCard.addView(purchaseText, purchaseTextParams);

        Button purchaseButton = new Button(this);
        purchaseButton.setText("Open purchase website");
        purchaseButton.setAllCaps(false);
        purchaseButton.setTextColor(Color.rgb(29, 44, 97));
        LinearLayout.LayoutParams webParams = matchParentWidthParams();
        webParams.topMargin = dpToPx(14);
        purchaseCard.addView(purchaseButton, webParams);

        // Both buttons use the same listener class. The second argument, 0 for activate and 1 for
        // purchase, is the only thing that tells them apart here.
        activateButton.setOnClickListener(new PurchaseClickListener(this, 0));
        purchaseButton.setOnClickListener(new PurchaseClickListener(this, 1));

        setContentView(scrollView);

        activationCode.addTextChangedListener(new ActivationCodeWatcher());

        // Runs last, once every view field above is assigned. The handle is kept so that onStop
        // and onDestroy can cancel it.
        activationRequest = ActivationService.start(getApplicationContext(), new ActivationCallback(this));
    }

    @Override
    public final void onDestroy() {
        // Repeats the cancel from onStop. The showing progress dialog is dismissed before
        // super.onDestroy so it is not left attached to a window that is going away.
        if (activationRequest != null) activationRequest.cancel();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public final void onStop() {
        if (activationRequest != null) activationRequest.cancel();
        super.onStop();
    }

    /**
     * Valid only after onCreate has built the layout, because it uses activateButton and
     * errorView. It closes any progress dialog that is showing, re-enables the button so the user
     * can try again, and shows the message in red under the button. A null or empty message is
     * replaced by the toast_could_not_connect string resource.
     */
    public final void showError(String message) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        activateButton.setEnabled(true);
        if (TextUtils.isEmpty(message)) {
            message = getString(R.string.toast_could_not_connect);
        }
        errorView.setText(message);
        errorView.setVisibility(View.VISIBLE);
    }

    /**
     * Handle returned by ActivationService.start; it stays null when onCreate returns early.
     */
    public ActivationRequest activationRequest;
    public DeviceDetails deviceDetails;
    /**
     * Both identifiers start as "" and stay non-null after onCreate, because every preference read
     * defaults to "".
     */
    public String previousImei = "";
    public String previousWifiMac = "";
    public TextView errorView;
    public EditText activationCode;
    /**
     * Every use checks it for null and for being shown before dismissing it.
     */
    public ProgressDialog progressDialog;
    public Button activateButton;
}
