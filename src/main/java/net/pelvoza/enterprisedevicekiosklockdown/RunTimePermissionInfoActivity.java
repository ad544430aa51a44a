/*
 * Runs the setup screen that takes a user through the permissions a kiosk launcher needs: usage
 * access, drawing over other apps, device admin, an accessibility service on API 31 and later, and
 * an optional Samsung Knox license. onCreate binds each card's views, reads the current grant
 * state, shows a check for anything already granted, and registers licenseReceiver for Knox
 * license results. In onClick, each card opens the matching system settings screen with a request
 * code. onActivityResult then re-reads that grant and sets a check or a warning icon. The shared
 * lastClickTime debounces the buttons, and btnCompleteSetup opens onboarding only after its
 * required grants pass.
 */
package net.pelvoza.enterprisedevicekiosklockdown;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.settings.LicenseKeys;
import app.settings.DeviceUtil;

import androidx.core.graphics.drawable.DrawableCompat;

import com.samsung.android.knox.EnterpriseDeviceManager;
import com.samsung.android.knox.license.EnterpriseLicenseManager;
import com.samsung.android.knox.license.KnoxEnterpriseLicenseManager;

import androidx.appcompat.app.AppCompatActivity;

import androidx.appcompat.content.res.AppCompatResources;

import net.pelvoza.enterprisedevicekiosklockdown.receiver.AdminReceiver;
import net.pelvoza.enterprisedevicekiosklockdown.service.GlobalActionBarService;

/**
 * Implements View.OnClickListener so one onClick switch serves every card row, the status bar
 * button, the completion button and the back arrow.
 */
public class RunTimePermissionInfoActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Set to this activity in onCreate. The dialog builders and permission checks read it, so they
     * must run only after onCreate has assigned it.
     */
    private static ContextWrapper activityContext;
    /**
     * Public and static. It is assigned in onCreate and assigned again each time one of the
     * dialogs below is built.
     */
    public static LayoutInflater inflater;
    ComponentName adminComponent;
    DevicePolicyManager devicePolicyManager;
    Toolbar toolbar;
    /**
     * Each permission card has a check image, an action button and a message. When a grant is
     * detected, the message and button are hidden and the check is shown. After a failed attempt,
     * the check shows a warning icon instead.
     */
    ImageView usageAccessCheck, permitDrawingCheck, deviceAdminCheck, knoxCheck, backButton;
    ImageView usageAccessButton, permitDrawingButton, deviceAdminButton, knoxButton;
    TextView usageAccessMessage, permitDrawingMessage, setupGoKioskMessage, deviceAdminMessage, knoxActivatedMessage;
    TextView completeSetupButton;
    LinearLayout usageAccessCard, permitDrawingCard, statusBarCard, deviceAdminCard, knoxCard;
    /**
     * Clickable rows of each card. onCreate registers this activity as the click listener of most
     * of them.
     */
    public LinearLayout usageAccessLayout, statusBarLayout, permitDrawerLayout, deviceAdminLayout, setupGoKioskLayout,
            knoxLayout;
    ImageView statusBarCheck, statusBarButton;
    /**
     * Gate checked by the usage, overlay and device admin rows. Dialog buttons and onResume set it
     * back to true.
     */
    boolean clickEnabled = true;
    String title = "Permission Info";
    /**
     * Knox SDK API level, read in onCreate only on Samsung devices, so elsewhere it stays 0.
     * licenseReceiver compares it with LOLLIPOP_MR1 after a Knox activation.
     */
    int apiLevel;
    /**
     * Spinner shown while a Knox license activates. licenseReceiver dismisses it when any result
     * arrives.
     */
    ProgressDialog progressDialog = null;
    /**
     * Elapsed-realtime milliseconds of the last accepted click. It is shared by every debounced
     * button, so a click on one card also blocks a different card for one second.
     */
    private long lastClickTime = 0;

    private final int defaultRequestCode=-1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // SetContentView before everything
        setContentView(R.layout.activity_permission_info);
        // Must be assigned before showPolicyDetailsAccessDialog and the permission checks below,
        // because they all go through activityContext.
        activityContext = this;

        setTheme(DeviceUtil.themeResId);

        toolbar = findViewById(R.id.toolbar);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        usageAccessCard = findViewById(R.id.CVAllowUsageAccess);
        permitDrawingCard = findViewById(R.id.CVPermitDrawing);
        deviceAdminCard = findViewById(R.id.cvDeviceAdmin);
        knoxCard = findViewById(R.id.cvSamsungKnox);
        statusBarCard = findViewById(R.id.CVStatusAccess);


        usageAccessLayout = findViewById(R.id.ll_allow_usage);
        statusBarLayout = findViewById(R.id.ll_allow_statusbar);
        permitDrawerLayout = findViewById(R.id.ll_permit_drawer);
        deviceAdminLayout = findViewById(R.id.ll_activate_device_admin);
        setupGoKioskLayout = findViewById(R.id.ll_setupGokiosk);
        knoxLayout = findViewById(R.id.ll_samsung_knox);
        usageAccessMessage = findViewById(R.id.txtMsgAllowUsageAccess);
        permitDrawingMessage = findViewById(R.id.txtMsgPermitDrawing);
        deviceAdminMessage = findViewById(R.id.txtMsgActiveDeviceAdmin);
        knoxActivatedMessage = findViewById(R.id.txtMsgActiveSamsungKNOX);
        setupGoKioskMessage = findViewById(R.id.txtMsgSetUpGoKiosk);

        usageAccessCheck = findViewById(R.id.imgGreenUsageAccess);
        permitDrawingCheck = findViewById(R.id.imgGreenPermitDrawing);
        deviceAdminCheck = findViewById(R.id.imgGreenDeviceAdmin);
        knoxCheck = findViewById(R.id.imgGreenSamsungKNOX);
        backButton = findViewById(R.id.ivBack);

        statusBarCheck = findViewById(R.id.imgGreenStatusAccess);
        statusBarButton = findViewById(R.id.btnStatusBarAccess);
        // The status bar button gets its own listener, and it shares a branch in onClick with its
        // row.
        statusBarButton.setOnClickListener(this);
        usageAccessButton = findViewById(R.id.btnAllowUsageAccess);
        permitDrawingButton = findViewById(R.id.btnPermitDrawing);
        deviceAdminButton = findViewById(R.id.btnActiveDeviceAdmin);
        knoxButton = findViewById(R.id.btnActiveSamsungKNOX);
        completeSetupButton = findViewById(R.id.btnCompleteSetup);

        usageAccessLayout.setOnClickListener(this);
        statusBarLayout.setOnClickListener(this);
        permitDrawerLayout.setOnClickListener(this);
        deviceAdminLayout.setOnClickListener(this);
        knoxLayout.setOnClickListener(this);
        completeSetupButton.setOnClickListener(this);
        backButton.setOnClickListener(this);


        // Shown each time onCreate runs. Its Accept button only re-enables clicks and dismisses
        // it.
        showPolicyDetailsAccessDialog();

        // A stored value of 0 means no custom color was saved, so the else branch uses a fixed
        // fallback color. In both branches one color tints the completion button text and the
        // toolbar background, and a darkened version of it colors the status bar.
        int primaryColor = DeviceUtil.getIntSetting(this, "strPrimaryColor", 0);
        if (primaryColor != 0) {
            completeSetupButton.setTextColor(primaryColor);
            Window window = this.getWindow();
            window.setStatusBarColor(DeviceUtil.darkenColor(primaryColor));
            // The drawable is wrapped before tinting so DrawableCompat can apply the tint. A
            // missing drawable leaves the toolbar background as it was.
            Drawable unwrappedDrawable = AppCompatResources.getDrawable(getApplicationContext(), R.drawable.actionbar_bg);

            if (unwrappedDrawable != null) {
                Drawable wrappedDrawable = DrawableCompat.wrap(unwrappedDrawable);
                DrawableCompat.setTint(wrappedDrawable, primaryColor);
                toolbar.setBackgroundDrawable(wrappedDrawable);
            }
        } else {
            completeSetupButton.setTextColor(Color.parseColor("#990D00"));
            Window window = this.getWindow();
            window.setStatusBarColor(DeviceUtil.darkenColor(Color.parseColor("#990D00")));
            Drawable unwrappedDrawable = AppCompatResources.getDrawable(getApplicationContext(), R.drawable.actionbar_bg);
            if (unwrappedDrawable != null) {
                Drawable wrappedDrawable = DrawableCompat.wrap(unwrappedDrawable);
                DrawableCompat.setTint(wrappedDrawable, Color.parseColor("#990D00"));
                toolbar.setBackgroundDrawable(wrappedDrawable);
            }
        }

        try {
            // The manufacturer match ignores case, so "Samsung" and "SAMSUNG" both show the Knox
            // card. On any other device apiLevel stays 0 and the Knox card is hidden.
            if (Build.MANUFACTURER != null && !Build.MANUFACTURER.trim().isEmpty()
                    && Build.MANUFACTURER.equalsIgnoreCase("samsung")) {

                // If this Knox call throws, the catch below hides the Knox card. The
                // distribution-type check is then skipped, and the device admin card keeps its
                // layout visibility.
                apiLevel = EnterpriseDeviceManager.getAPILevel();
                knoxCard.setVisibility(View.VISIBLE);
                // A license activated earlier is remembered in the enableKnox setting, so the card
                // opens already done without another activation.
                if (DeviceUtil.getBooleanSetting(this, "enableKnox", false)) {
                    knoxActivatedMessage.setVisibility(View.GONE);
                    knoxCheck.setVisibility(View.VISIBLE);
                    knoxButton.setVisibility(View.GONE);

                }
            } else {
                knoxCard.setVisibility(View.GONE);
            }

            // A distribution type of 1 hides the device admin card. Any other value shows it.
            if (DeviceUtil.getDistributionType(this.getApplicationContext()) == 1) {
                deviceAdminCard.setVisibility(View.GONE);
            } else {
                deviceAdminCard.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            // Any exception in this block, Knox-related or not, also hides the Knox card and only
            // prints the trace.
            knoxCard.setVisibility(View.GONE);
            e.printStackTrace();
        }
        // Html.fromHtml turns the b tags into bold spans and the br tags into line breaks inside
        // the TextView.
        setupGoKioskMessage.setText(
                Html.fromHtml("Please be sure to choose <b>Always</b> button after you select <b>GoKiosk</b>."
                        + "<br><br>Or if there is no <b>Always</b> button then<br><br>check <b>&ldquo;Use by default for this action&ldquo;</b> checkbox and after that select <b>GoKiosk</b>."));

        // The device admin checks in onClick, refreshSetupStatus and the dialog buttons use these
        // two fields, so they depend on onCreate having reached this point.
        devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        adminComponent = new ComponentName(this, AdminReceiver.class);
        // An admin that is already active hides the explanation and button and shows the check, so
        // the card opens in its done state.
        if (devicePolicyManager.isAdminActive(adminComponent)) {
            deviceAdminMessage.setVisibility(View.GONE);
            deviceAdminCheck.setVisibility(View.VISIBLE);
            deviceAdminButton.setVisibility(View.GONE);

        }

        // Both grants are read once here. Later changes are picked up only by onActivityResult,
        // refreshSetupStatus or the completion button.
        boolean usageAccessAllowed = DeviceUtil.hasUsageStatsData(activityContext);
        boolean permitDrawingAllowed = HomeActivity.canDrawOverlays(activityContext);

        if (usageAccessAllowed) {
            usageAccessMessage.setVisibility(View.GONE);
            usageAccessCheck.setVisibility(View.VISIBLE);
            usageAccessButton.setVisibility(View.GONE);
        }

        if (permitDrawingAllowed) {
            permitDrawingMessage.setVisibility(View.GONE);
            permitDrawingCheck.setVisibility(View.VISIBLE);
            permitDrawingButton.setVisibility(View.GONE);
        }

        // SDK_INT greater than R means API 31 or later. On API 31 the status bar card appears and
        // the completion check requires the service. On API 30 the card stays hidden and the
        // completion check skips it.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            statusBarCard.setVisibility(View.VISIBLE);
            // Detecting the accessibility service as enabled puts the card straight into its
            // checked state.
            if (DeviceUtil.isAccessibilityServiceEnabled(activityContext, GlobalActionBarService.class)) {

                statusBarCheck.setVisibility(View.GONE);
                statusBarCheck.setVisibility(View.VISIBLE);
                statusBarButton.setVisibility(View.GONE);
                statusBarCheck.setImageResource(R.drawable.ic_check_icon);
            }
        } else {
            statusBarCard.setVisibility(View.GONE);
        }

        // device OREO and above

        IntentFilter filter = new IntentFilter();
        // Only the Knox license status action is added to the filter. RECEIVER_NOT_EXPORTED keeps
        // other apps from sending to this receiver.
        filter.addAction("com.samsung.android.knox.intent.action.KNOX_LICENSE_STATUS");
        // Below API O the receiver is not registered here, so license results do not reach this
        // screen on those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(licenseReceiver, filter, RECEIVER_NOT_EXPORTED);
        }
    }

    /**
     * Handles license activation results for both the older enterprise license and the Knox
     * license. On success it stores enableKnox and marks the Knox card checked. On failure it
     * shows a warning icon and a toast chosen from the error code.
     */
    BroadcastReceiver licenseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent resultIntent) {
            // Dismissed before the intent is checked, so the spinner closes even for a null intent
            // or one with no action.
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            if (resultIntent == null) {
                showResultToast(context, R.string.no_intent);
                return;
            }
            String action = resultIntent.getAction();
            if (action == null) {
                showResultToast(context, R.string.no_intent_action);
                return;
            }
            // Stays -1 only on paths that return early. Every path that reaches the final log has
            // set a real string id.
            int resultToastId = -1;
            if (action.equals(EnterpriseLicenseManager.ACTION_LICENSE_STATUS)) {
                // A missing error code reads as -1, which is not 0, so it takes the failure path.
                int errorCode = resultIntent.getIntExtra(EnterpriseLicenseManager.EXTRA_LICENSE_ERROR_CODE, -1);
                // Zero means success. The flag is saved first so a later onCreate shows the card
                // as done, then the card switches to its checked state.
                if (errorCode == 0) {
                    DeviceUtil.putBooleanSetting(RunTimePermissionInfoActivity.this, "enableKnox", true);
                    knoxActivatedMessage.setVisibility(View.GONE);
                    knoxCheck.setVisibility(View.VISIBLE);
                    knoxButton.setVisibility(View.GONE);
                    knoxCheck.setImageResource(R.drawable.ic_check_icon);
                    resultToastId = R.string.backwards_compatible_key_activated_succesfully;
                } else {
                    knoxCheck.setVisibility(View.VISIBLE);
                    knoxCheck.setImageResource(R.drawable.ic_warning_icon);
                    // Known error codes map to their own message strings. The mapped id is shown
                    // once after the switch.
                    switch (errorCode) {
                        case EnterpriseLicenseManager.ERROR_NULL_PARAMS:
                            resultToastId = R.string.err_license_null_params;
                            break;
                        case EnterpriseLicenseManager.ERROR_UNKNOWN:
                            resultToastId = R.string.err_license_unknown;
                            break;
                        case EnterpriseLicenseManager.ERROR_INVALID_LICENSE:
                            resultToastId = R.string.err_licence_invalid_license;
                            break;
                        case EnterpriseLicenseManager.ERROR_LICENSE_TERMINATED:
                            resultToastId = R.string.err_license_licence_terminated;
                            break;
                        case EnterpriseLicenseManager.ERROR_INVALID_PACKAGE_NAME:
                            resultToastId = R.string.err_license_invalid_package_name;
                            break;
                        case EnterpriseLicenseManager.ERROR_NOT_CURRENT_DATE:
                            resultToastId = R.string.err_license_not_current_date;
                            break;
                        case EnterpriseLicenseManager.ERROR_SIGNATURE_MISMATCH:
                            resultToastId = R.string.err_license_sig_mismatch;
                            break;
                        case EnterpriseLicenseManager.ERROR_VERSION_CODE_MISMATCH:
                            resultToastId = R.string.err_license_ver_code_mismatch;
                            break;
                        case EnterpriseLicenseManager.ERROR_INTERNAL:
                            resultToastId = R.string.err_license_internal;
                            break;
                        case EnterpriseLicenseManager.ERROR_INTERNAL_SERVER:
                            resultToastId = R.string.err_license_internal_server;
                            break;
                        case EnterpriseLicenseManager.ERROR_USER_DISAGREES_LICENSE_AGREEMENT:
                            resultToastId = R.string.err_license_user_disagrees_license_agreement;
                            break;
                        case EnterpriseLicenseManager.ERROR_NETWORK_DISCONNECTED:
                            resultToastId = R.string.err_license_network_disconnected;
                            break;
                        case EnterpriseLicenseManager.ERROR_NETWORK_GENERAL:
                            resultToastId = R.string.err_license_network_general;
                            break;
                        default:
                            // A code with no case builds a message from the numeric code and the
                            // status extra. It shows that message and returns before the final log
                            // line.
                            String status = resultIntent.getStringExtra(EnterpriseLicenseManager.EXTRA_LICENSE_STATUS);
                            String msg = context.getResources().getString(R.string.err_license_code_unknown, Integer.toString(errorCode), status);
                            showMessageToast(context, msg);
                            Log.i("SampleLicenseReceiver", msg);
                            return;
                    }
                    showResultToast(context, resultToastId);
                }
            } else if (action.equals(KnoxEnterpriseLicenseManager.ACTION_KNOX_LICENSE_STATUS)) {
                // The result type is read with a default of -1, so a missing extra never equals
                // 800 and skips the extra activation below.
                int resultType = resultIntent.getIntExtra(KnoxEnterpriseLicenseManager.EXTRA_KNOX_LICENSE_RESULT_TYPE, -1);
                int errorCode = resultIntent.getIntExtra(KnoxEnterpriseLicenseManager.EXTRA_KNOX_LICENSE_ERROR_CODE, -1);
                if (errorCode == 0) {
                    // After a successful Knox activation with result type 800, the older
                    // enterprise license is also activated when the Knox API level is below
                    // LOLLIPOP_MR1. For example, apiLevel 21 triggers it and apiLevel 30 does not.
                    if (resultType == 800) {
                        if (apiLevel < Build.VERSION_CODES.LOLLIPOP_MR1) {
                            try {
                                activateEnterpriseLicense();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // The card is marked done whether or not the extra activation above ran or
                    // threw, because that failure is only printed.
                    DeviceUtil.putBooleanSetting(RunTimePermissionInfoActivity.this, "enableKnox", true);
                    knoxActivatedMessage.setVisibility(View.GONE);
                    knoxCheck.setVisibility(View.VISIBLE);
                    knoxButton.setVisibility(View.GONE);
                    knoxCheck.setImageResource(R.drawable.ic_check_icon);
                    resultToastId = R.string.license_key_activated_successfully;
                } else {
                    knoxCheck.setVisibility(View.VISIBLE);
                    knoxCheck.setImageResource(R.drawable.ic_warning_icon);
                    // As in the branch above, a code that matches no case goes to default, which
                    // shows the raw code and status instead of a mapped string.
                    switch (errorCode) {
                        case EnterpriseLicenseManager.ERROR_NULL_PARAMS:
                            resultToastId = R.string.err_license_null_params;
                            break;
                        case EnterpriseLicenseManager.ERROR_UNKNOWN:
                            resultToastId = R.string.err_license_unknown;
                            break;
                        case EnterpriseLicenseManager.ERROR_INVALID_LICENSE:
                            resultToastId = R.string.err_licence_invalid_license;
                            break;
                        case EnterpriseLicenseManager.ERROR_LICENSE_TERMINATED:
                            resultToastId = R.string.err_license_licence_terminated;
                            break;
                        case EnterpriseLicenseManager.ERROR_INVALID_PACKAGE_NAME:
                            resultToastId = R.string.err_license_invalid_package_name;
                            break;
                        case EnterpriseLicenseManager.ERROR_NOT_CURRENT_DATE:
                            resultToastId = R.string.err_license_not_current_date;
                            break;
                        case EnterpriseLicenseManager.ERROR_INTERNAL:
                            resultToastId = R.string.err_license_internal;
                            break;
                        case EnterpriseLicenseManager.ERROR_INTERNAL_SERVER:
                            resultToastId = R.string.err_license_internal_server;
                            break;
                        case EnterpriseLicenseManager.ERROR_USER_DISAGREES_LICENSE_AGREEMENT:
                            resultToastId = R.string.err_license_user_disagrees_license_agreement;
                            break;
                        case EnterpriseLicenseManager.ERROR_NETWORK_DISCONNECTED:
                            resultToastId = R.string.err_license_network_disconnected;
                            break;
                        case EnterpriseLicenseManager.ERROR_NETWORK_GENERAL:
                            resultToastId = R.string.err_license_network_general;
                            break;
                        default:
                            String status = resultIntent.getStringExtra(KnoxEnterpriseLicenseManager.EXTRA_KNOX_LICENSE_STATUS);
                            String msg = context.getResources().getString(R.string.err_license_code_unknown, Integer.toString(errorCode), status);
                            showMessageToast(context, msg);
                            Log.i("SampleLicenseReceiver", msg);
                            return;
                    }
                    showResultToast(context, resultToastId);
                }
            } else {
                // Any other action is ignored, with no toast and no log.
                return;
            }
            // Logs the same string the toast showed, for both success and mapped failures.
            Log.i("SampleLicenseReceiver", context.getString(resultToastId));
        }
    };

    /**
     * Starts activation of the older enterprise license with the key blob from LicenseKeys. Its
     * outcome comes back later by broadcast, and any exception here is only printed.
     */
    private void activateEnterpriseLicense() {
        try {
            EnterpriseLicenseManager.getInstance(RunTimePermissionInfoActivity.this)
                    .activateLicense(LicenseKeys.licenseBlob);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from the Knox card click while the progress dialog is showing, and the result later
     * reaches licenseReceiver, which closes that dialog. An exception here is only printed and
     * does not close the spinner, which the user can cancel.
     */
    private void activateKnoxLicense() {
        try {
            KnoxEnterpriseLicenseManager licenseManager =
                    KnoxEnterpriseLicenseManager.getInstance(RunTimePermissionInfoActivity.this);
            licenseManager.activateLicense(LicenseKeys.licenseKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds, without showing, the device admin explanation dialog. The caller makes it
     * non-cancelable and shows it. OK opens the system add-admin screen with request code 102, and
     * onActivityResult handles its result.
     */
    private AlertDialog createDeviceAdminDialog() {
        inflater = (LayoutInflater) activityContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.dialog_device_admin, null);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activityContext);
        alertDialog.setView(view);

        alertDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                clickEnabled = true;
                // Checked again at click time, so an admin that became active in the meantime does
                // not open the system screen a second time.
                if (!devicePolicyManager.isAdminActive(adminComponent)) {
                    Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                    intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
                    intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, "Administrator description");
                    // Request code 102 ties this launch to the device admin case in
                    // onActivityResult.
                    startActivityForResult(intent, 102);
                }
            }
        });

        AlertDialog ppDialog = alertDialog.create();
        // The window exists once create has run, so the soft input mode can be set before the
        // dialog is shown.
        ppDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        return ppDialog;
    }

    /**
     * Looks up the string id in the given context's resources and shows it as a short toast.
     */
    private void showResultToast(Context context, int resultToastId) {
        String msg = context.getResources().getString(resultToastId);
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    private void showMessageToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Request code for the accessibility settings screen. onActivityResult matches it to re-check
     * the status bar service.
     */
    final private int ENABLE_BLOCK_STATUSBAR_REQUEST = 111;

    /**
     * Builds the policy details dialog from activityContext and shows it right away. Taps outside
     * it do not close it.
     */
    private void showPolicyDetailsAccessDialog() {
        inflater = (LayoutInflater) activityContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.show_policy_details_access_dialog, null);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activityContext);
        alertDialog.setView(view);
        final AlertDialog accessDialog = alertDialog.create();
        accessDialog.setCanceledOnTouchOutside(false);

        accessDialog.setButton("Accept", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                clickEnabled = true;
                accessDialog.dismiss();
            }
        });
        accessDialog.show();
    }

    public void showAlreadyConfiguredToast() {
        Toast.makeText(getApplicationContext(), "Already configured", Toast.LENGTH_LONG).show();
    }

    /**
     * Opened from the status bar card when the accessibility service is off. Accept opens the
     * accessibility settings list with ENABLE_BLOCK_STATUSBAR_REQUEST, and Cancel only dismisses.
     * Both buttons set clickEnabled back to true.
     */
    public void showAccessibilityDialog() {
        inflater = (LayoutInflater) activityContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.accessibility_permission_dialog, null);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activityContext);
        alertDialog.setView(view);
        TextView allowMessage = view.findViewById(R.id.txtMsgAllowUsageAccessDialog);
        final AlertDialog dialog = alertDialog.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setButton("Accept", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                clickEnabled = true;
                Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                startActivityForResult(intent, ENABLE_BLOCK_STATUSBAR_REQUEST);
            }
        });
        dialog.setButton2("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                clickEnabled = true;
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * finish closes this screen. finishAffinity also closes the activities below it in the task
     * that share its affinity, so pressing back from onboarding does not return here.
     */
    public void openOnboarding() {
        startActivity(new Intent(this, OnboardActivity.class));
        finish();
        finishAffinity();
    }

    /**
     * Checks usage access, then overlay, then device admin, and stops at the first one missing,
     * recoloring the completion button. When all three are granted nothing changes. For example,
     * with usage granted and overlay missing, the button gets colorPrimary1 and the admin check is
     * never reached.
     */
    public void refreshSetupStatus() {
        boolean isUsageAllowed = DeviceUtil.hasUsageStatsData(activityContext);
        boolean isDrawAllowed = HomeActivity.canDrawOverlays(activityContext);


        if (!isUsageAllowed) {

            // runOnUiThread runs the Runnable at once when already on the main thread, and posts
            // it otherwise.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    completeSetupButton.setTextColor(getResources().getColor(R.color.colorPrimary1));
                }
            });
        }

        if (!isUsageAllowed) {
            return;
        }

        if (!isDrawAllowed) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    completeSetupButton.setTextColor(getResources().getColor(R.color.colorPrimary1));
                }
            });
        }

        if (!isDrawAllowed) {
            return;
        }

        // On the main thread the Runnable below runs immediately, and the next statement then
        // replaces its color with gokiosk_red, so a missing admin leaves the button in that color.
        if (!devicePolicyManager.isAdminActive(adminComponent)) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    completeSetupButton.setTextColor(getResources().getColor(R.color.colorPrimary1));
                }
            });
            completeSetupButton.setTextColor(getResources().getColor(R.color.gokiosk_red));
            return;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Runnable task;
        switch (requestCode) {
            // The status bar case updates its views directly and returns without using task. A
            // failure shows the warning and runs refreshSetupStatus.
            case ENABLE_BLOCK_STATUSBAR_REQUEST:
                boolean isBlockStatusBarAllowed = DeviceUtil.isAccessibilityServiceEnabled(activityContext, GlobalActionBarService.class);
                if (isBlockStatusBarAllowed) {
                    statusBarCheck.setVisibility(View.GONE);
                    statusBarCheck.setVisibility(View.VISIBLE);
                    statusBarButton.setVisibility(View.GONE);
                    statusBarCheck.setImageResource(R.drawable.ic_check_icon);
                } else {
                    statusBarCheck.setVisibility(View.VISIBLE);
                    statusBarCheck.setImageResource(R.drawable.ic_warning_icon);
                    refreshSetupStatus();
                }
                return;
            // 101 is the usage access settings request sent from the usage card.
            case 101:

                task = new Runnable() {
                    @Override
                    public void run() {
                        usageAccessMessage.setVisibility(View.GONE);
                        usageAccessCheck.setVisibility(View.VISIBLE);
                        usageAccessButton.setVisibility(View.GONE);
                        usageAccessCheck.setImageResource(R.drawable.ic_check_icon);
                        refreshSetupStatus();
                    }
                };

                // When usage data is available, the success task above is kept. Otherwise the
                // warning task replaces it.
                if (DeviceUtil.hasUsageStatsData(activityContext)) {

                } else {
                    task = new Runnable() {
                        @Override
                        public void run() {
                            usageAccessCheck.setVisibility(View.VISIBLE);
                            usageAccessCheck.setImageResource(R.drawable.ic_warning_icon);
                        }
                    };

                }
                break;
            // 102 is the add-device-admin request. The admin state is read when the task runs, not
            // here.
            case 102:
                task = new Runnable() {
                    @Override
                    public void run() {
                        if (devicePolicyManager.isAdminActive(adminComponent)) {

                            deviceAdminMessage.setVisibility(View.GONE);
                            deviceAdminCheck.setVisibility(View.VISIBLE);
                            deviceAdminButton.setVisibility(View.GONE);
                            deviceAdminCheck.setImageResource(R.drawable.ic_check_icon);
                            refreshSetupStatus();
                        } else {
                            deviceAdminCheck.setVisibility(View.VISIBLE);
                            deviceAdminCheck.setImageResource(R.drawable.ic_warning_icon);
                        }
                    }
                };
                break;
            // 105 is the overlay permission request for this package. The success task is replaced
            // by the warning task when drawing over other apps is still not allowed.
            case 105:
                task = new Runnable() {
                    @Override
                    public void run() {
                        permitDrawingMessage.setVisibility(View.GONE);
                        permitDrawingCheck.setVisibility(View.VISIBLE);
                        permitDrawingButton.setVisibility(View.GONE);

                        permitDrawingCheck.setImageResource(R.drawable.ic_check_icon);
                        refreshSetupStatus();
                    }
                };
                if (!HomeActivity.canDrawOverlays(activityContext)) {
                    task = new Runnable() {
                        @Override
                        public void run() {
                            permitDrawingCheck.setVisibility(View.VISIBLE);
                            permitDrawingCheck.setImageResource(R.drawable.ic_warning_icon);
                        }
                    };

                }
                break;
            default:
                return;
        }

        // Reached only by the three cases that break. Every other case has already returned.
        runOnUiThread(task);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_allow_usage:
                if (clickEnabled) {
                    clickEnabled = true;

                    // Example: an accepted click at elapsed 5000 ms sets lastClickTime to 5000. A
                    // click at 5600 returns because 600 < 1000, and one at 6100 passes. Because
                    // lastClickTime starts at 0, the first click passes once the device has been
                    // up for at least one second.
                    if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                        return;
                    }
                    lastClickTime = SystemClock.elapsedRealtime();

                    // The settings screen opens only while the grant is missing. Otherwise a toast
                    // says it is already configured.
                    if (!DeviceUtil.hasUsageStatsData(activityContext)) {
                        Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                        startActivityForResult(intent, 101);
                    } else {
                        showAlreadyConfiguredToast();
                    }
                }
                break;

            case R.id.ll_permit_drawer:
                if (clickEnabled) {
                    clickEnabled = true;
                    if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                        return;
                    }
                    lastClickTime = SystemClock.elapsedRealtime();

                    if (!HomeActivity.canDrawOverlays(activityContext)) {
                        // The package URI opens the overlay setting for this app directly instead
                        // of the full app list.
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                        startActivityForResult(intent, 105);
                    } else {
                        showAlreadyConfiguredToast();
                    }
                }

                break;
            case R.id.ll_activate_device_admin:
                if (clickEnabled) {
                    clickEnabled = true;
                    if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                        return;
                    }
                    lastClickTime = SystemClock.elapsedRealtime();
                    // Device admin is requested through the explanation dialog rather than by
                    // opening the system screen directly.
                    if (!devicePolicyManager.isAdminActive(adminComponent)) {
                        AlertDialog ppDialog = createDeviceAdminDialog();
                        ppDialog.setCancelable(false);
                        ppDialog.show();
                    } else {
                        showAlreadyConfiguredToast();
                    }
                }
                break;

            case R.id.ll_samsung_knox:
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                // Knox activation starts only when device admin is active. Without it, an
                // explanation dialog appears, and both of its buttons just close it.
                if (devicePolicyManager.isAdminActive(adminComponent)) {
                    // Kept in the field so licenseReceiver can dismiss it. It is cancelable, so
                    // the user can close it if no result arrives.
                    progressDialog = new android.app.ProgressDialog(activityContext);
                    progressDialog.setMessage("Activating Samsung KNOX...");
                    progressDialog.setCancelable(true);
                    progressDialog.setCanceledOnTouchOutside(true);
                    progressDialog.setIndeterminate(true);
                    try {
                        progressDialog.show();
                        activateKnoxLicense();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(R.string.message_knox).setTitle("Samsung KNOX features").setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.cancel();
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
                break;
            case R.id.btnCompleteSetup:


                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                // Completion requires usage access, then the status bar service on API 31 and
                // later, then overlay. Device admin is not checked here. The first missing grant
                // shows a warning icon and a toast and stops the click.
                boolean isUsageAllowed = DeviceUtil.hasUsageStatsData(activityContext);
                boolean isDrawAllowed = HomeActivity.canDrawOverlays(activityContext);

                if (!isUsageAllowed) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            usageAccessCheck.setVisibility(View.VISIBLE);
                            usageAccessCheck.setImageResource(R.drawable.ic_warning_icon);
                        }
                    });
                }

                if (!isUsageAllowed) {
                    Toast.makeText(getApplicationContext(), "Please enable Usage Access Permission to continue", Toast.LENGTH_LONG).show();
                    return;

                }

                boolean isBlockStatusBarAllowed = DeviceUtil.isAccessibilityServiceEnabled(activityContext, GlobalActionBarService.class);

                // The version test comes first in meaning: on API 30 and below a disabled service
                // does not block completion.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R && !isBlockStatusBarAllowed) {
                    Toast.makeText(getApplicationContext(), "Please enable StatusBar accessibility Permission ", Toast.LENGTH_LONG).show();
                    statusBarCheck.setVisibility(View.VISIBLE);
                    statusBarCheck.setImageResource(R.drawable.ic_warning_icon);
                    return;

                }

                if (!isDrawAllowed) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            permitDrawingCheck.setVisibility(View.VISIBLE);
                            permitDrawingCheck.setImageResource(R.drawable.ic_warning_icon);
                        }
                    });
                }
                if (!isDrawAllowed) {
                    Toast.makeText(getApplicationContext(), "Please enable Permit Drawing Over Other Apps Permission to continue", Toast.LENGTH_LONG).show();
                    return;

                }


                // Reached only when every required grant passed.
                openOnboarding();


                break;

            // The row and its button share this branch. On API 30 and below it only updates
            // lastClickTime.
            case R.id.ll_allow_statusbar:
            case R.id.btnStatusBarAccess:

                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                boolean isStatusBarAllowed = DeviceUtil.isAccessibilityServiceEnabled(activityContext, GlobalActionBarService.class);
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                    if (!isStatusBarAllowed) {
                        showAccessibilityDialog();
                    } else {
                        showAlreadyConfiguredToast();
                    }
                }

                break;
            // The back arrow skips the debounce and closes the screen.
            case R.id.ivBack:
                finish();
                break;
        }
    }

    /**
     * Opens the privacy policy page through an ACTION_VIEW intent, so whichever app handles web
     * links shows it.
     */
    public void openPolicy(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://www.kiosk-vendor.example/privacy-policy/"));
        startActivity(intent);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (licenseReceiver != null) {
            unregisterReceiver(licenseReceiver);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        clickEnabled = true;
    }
}
