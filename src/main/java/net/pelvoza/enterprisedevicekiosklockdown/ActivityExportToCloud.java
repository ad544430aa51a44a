/*
 * Exports the device's settings to a remote service. Tapping the new-ID button checks the network,
 * builds the settings JSON and posts it with Volley as form fields, together with the activation
 * code and a device reference. A status 1 reply stores the returned cloud ID in the local history
 * and shows a dialog that can copy the ID. The existing-ID button opens the import/export screen
 * instead. The exportEnabled flag blocks repeat taps until a response arrives or the screen
 * resumes. The database is opened in onCreate and onResume and closed in onPause, and the request
 * queue is stopped in onDestroy.
 */
package net.pelvoza.enterprisedevicekiosklockdown;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.drawable.DrawableCompat;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.Volley;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import app.database.KioskDatabase;
import app.settings.DeviceUtil;

import androidx.appcompat.app.ActionBar;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import com.android.volley.toolbox.StringRequest;

import net.pelvoza.enterprisedevicekiosklockdown.customview.ThemeManager;

import org.json.JSONObject;

import com.google.android.gms.analytics.HitBuilders;

public class ActivityExportToCloud extends AppCompatActivity implements
        View.OnClickListener {

    private static String logTag = "ExportCloudSettings";
    Context context;
    Button existingIdButton;
    AppCompatButton newIdButton, closeButton;
    protected KioskDatabase database;
    ActionBar actionBar;
    /**
     * Set to false while an export request is pending or after the existing-ID screen is launched.
     * Both Volley callbacks and onResume set it back to true.
     */
    boolean exportEnabled = true;
    ImageView downloadIcon;
    ThemeManager themeHelper;

    /**
     * Static; created and shown in exportSettings before the request is queued, so both callbacks
     * can dismiss it.
     */
    static ProgressDialog progressDialog;
    /**
     * Created on the first export and reused for later ones.
     */
    RequestQueue rQueue;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(DeviceUtil.themeResId);
        setContentView(R.layout.activity_export_to_cloud);
        context = this;

        database = new KioskDatabase(getApplicationContext());
        database.open();
        if (!DeviceUtil.getBooleanSetting(getApplicationContext(), "screen_timeout", false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // Opening this screen writes user_mode 1 and turns admin_mode off in the stored settings.
        DeviceUtil.putIntSetting(getApplicationContext(), "user_mode", 1);

        DeviceUtil.putBooleanSetting(getApplicationContext(), "admin_mode", false);
        DeviceUtil.putBooleanSetting(getApplicationContext(), "admin_mode", false);
        String upgradeStatus = DeviceUtil.getSettingString(getApplicationContext(), "upgrade_status", "0");

        // Any upgrade_status other than "0" logs the view under a different analytics event
        // category.
        if (!upgradeStatus.equalsIgnoreCase("0")) {
            GoKioskApp.getTracker().send(new HitBuilders.EventBuilder("Activiy-ExportToCloud-Settings", "View").setLabel("IExport To Cloud").build());
        } else {
            GoKioskApp.getTracker().send(new HitBuilders.EventBuilder("Activiy-Export-ToCloud", "View").setLabel("IExport To Cloud").build());
        }
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        themeHelper = new ThemeManager(this);
        ThemeManager.styleWindow(this.getWindow(), this.actionBar);

        downloadIcon = findViewById(R.id.ivDownload);
        newIdButton = findViewById(R.id.btnExportToNewId);
        existingIdButton = findViewById(R.id.btnExportToExistingId);
        closeButton = findViewById(R.id.btnCloseCloudSettings);

        newIdButton.setOnClickListener(this);
        existingIdButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);


        // A stored value of 0 means no primary color is set, so a fixed fallback color is used.
        // One wrapped drawable is shared by both buttons, so the tint applies to both; the new-ID
        // button is not tinted.
        int primaryColor = DeviceUtil.getIntSetting(this, "strPrimaryColor", 0);
        if (primaryColor != 0) {
            downloadIcon.setColorFilter(primaryColor);
            Drawable wrappedDrawable = DrawableCompat.wrap(AppCompatResources.getDrawable(getApplicationContext(), R.drawable.button_bg));
            DrawableCompat.setTint(wrappedDrawable, primaryColor);
            closeButton.setBackgroundDrawable(wrappedDrawable);
            existingIdButton.setBackgroundDrawable(wrappedDrawable);
        } else {
            downloadIcon.setColorFilter(Color.parseColor("#990D00"));
            Drawable wrappedDrawable = DrawableCompat.wrap(AppCompatResources.getDrawable(getApplicationContext(), R.drawable.button_bg));
            DrawableCompat.setTint(wrappedDrawable, Color.parseColor("#990D00"));
            closeButton.setBackgroundDrawable(wrappedDrawable);
            existingIdButton.setBackgroundDrawable(wrappedDrawable);
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnExportToNewId:

                // Without a connection only an error dialog is shown, and the flag is left
                // unchanged.
                if (DeviceUtil.isNetworkConnected(context)) {
                    // The flag is cleared before the request starts, so a second tap during the
                    // request does nothing.
                    if (exportEnabled) {
                        exportEnabled = false;
                        CloudExporter exporter = new CloudExporter();
                        exporter.export();
                    }
                } else {
                    UserSettingsActivity.showErrorDialog(getString(R.string.message_of_activation_fail_from_server_dialog), context);
                }
                break;
            case R.id.btnExportToExistingId:
                if (exportEnabled) {
                    exportEnabled = false;
                    // Passes is_from_export set to true; FLAG_ACTIVITY_NEW_TASK starts the target
                    // in a new task.
                    Intent intent = new Intent(context, ActivityImportOrExportSettings.class);
                    intent.putExtra("is_from_export", true);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }

                break;
            case R.id.btnCloseCloudSettings:
                finish();
                break;
        }

    }

    /**
     * Builds the settings JSON from DeviceUtil and hands it straight to exportSettings.
     */
    private class CloudExporter {
        //Exporting existing settings
        public void export() {
            JSONObject settingsFileJSON = DeviceUtil
                    .buildSettingsJson(context);
            exportSettings(settingsFileJSON);
        }
    }

    /**
     * Builds a POST request whose form fields come from getParams, shows a non-cancelable progress
     * dialog, then queues the request. The result arrives on either the response listener or the
     * error listener, and each one re-enables export and dismisses the dialog.
     */
    public void exportSettings(JSONObject settingsFileJSON) {
        String activation_code = DeviceUtil.getSettingString(context, "activation_code", "");
        Request<String> request = new StringRequest(Request.Method.POST, "https://settings-cloud.example/app-cloud-settings/create", new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                // Re-enabled first, so a parse failure below still lets the user try again.
                exportEnabled = true;
                    if (progressDialog.isShowing()) {
                        try {
                            progressDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                // Any parse error or missing field in the response is printed and a generic error
                // dialog is shown.
                try {
                    JSONObject object = new JSONObject(response);
                        Log.i(logTag, object.toString() + "Status");
                        int status = object.getInt("status");
                        String message = object.getString("message");
                        // On status 1, both cloud_id and qr_code_img_url must be present, or the
                        // catch shows the generic error. A status other than 0 or 1 shows no
                        // dialog at all.
                        if (status == 1) {
                            String cloud_id = object.getString("cloud_id");
                            String qr_code_img = object.getString("qr_code_img_url");
                            Log.i(logTag, "Successfully inserted");

                            // onPause may have closed the database while the request was in
                            // flight, so it is reopened before the ID is saved.
                            if (database != null) {
                                if (!database.isOpen()) {
                                    database.open();
                                }
                                database.saveCloudHistory(cloud_id, "1");

                            }
                            Dialog cloudIdDialog = createCloudIdDialog(context, cloud_id);
                            cloudIdDialog.show();

                        } else if (object.getInt("status") == 0) {
                            Log.i(logTag, "Successfully Not");
                            UserSettingsActivity.showErrorDialog(message, context);
                        }
                }catch(Exception e){
                    e.printStackTrace();
                    UserSettingsActivity.showErrorDialog(context.getString(R.string.something_went_wrong), context);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors, timeouts and HTTP error codes all end here with the generic
                // error dialog.
                exportEnabled = true;
                Log.i(logTag, "onErrorResponse: "+error.toString());
                if (progressDialog.isShowing()) {
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                Log.e(logTag, "Server response null");
                UserSettingsActivity.showErrorDialog(context.getString(R.string.something_went_wrong), context);

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> maps = new HashMap<>();
                maps.put("activation_code", activation_code);
                maps.put("settings_file", settingsFileJSON.toString());
                maps.put("reference", DeviceUtil.getImeiOrAndroidId(getApplicationContext()));
                maps.put("type", "1");
                maps.put("product_type", "1");
                return maps;
            }
        };


            // The dialog is shown before the request is added to the queue, so it already exists
            // when either callback checks isShowing.
            progressDialog = new ProgressDialog(this);
            progressDialog.setTitle(getString(R.string.pref_title_export_cloud));
            progressDialog.setMessage(getString(R.string.exporting_your_device_settngs));
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
            progressDialog.show();

        if (rQueue == null) {
            rQueue = Volley.newRequestQueue(context);
        }
        // A zero initial timeout and zero retries, so one failed attempt goes straight to the
        // error listener.
        request.setRetryPolicy(new DefaultRetryPolicy(0, 0,
                1.0f));
        rQueue.add(request);

    }
    /**
     * Builds, without showing it, a dialog that cannot be cancelled by back or outside taps. The
     * copy button dismisses it and puts the cloud ID on the clipboard as plain text; the close
     * icon only dismisses it.
     */
    public Dialog createCloudIdDialog(Context context, String cloudId) {
        final Dialog exportResultDialog = new Dialog(context);
        exportResultDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        exportResultDialog.setCancelable(false);
        exportResultDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        exportResultDialog.setContentView(R.layout.custom_cloud_id_dialog);
        TextView txtTtile = exportResultDialog.findViewById(R.id.txtTitle);
        TextView txtMessage = exportResultDialog.findViewById(R.id.txtMessage);
        TextView txtCloudId = exportResultDialog.findViewById(R.id.txtCloudId);
        AppCompatButton btnRed = exportResultDialog.findViewById(R.id.btn_red);
        ImageView imgClose = exportResultDialog.findViewById(R.id.imgCloseDialog);
        txtTtile.setText(getString(R.string.pref_title_export_cloud));
        txtMessage.setText(getString(R.string.settings_exported_to_cloud));
        txtCloudId.setText(String.format("Cloud ID: %s", cloudId));
        btnRed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exportResultDialog.dismiss();
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData clip = null;
                clip = ClipData.newPlainText("label", cloudId);
                // getSystemService can return null, so the clip is set only when a clipboard
                // service exists.
                if (clipboard != null) {
                    clipboard.setPrimaryClip(clip);
                }
            }
        });
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exportResultDialog.dismiss();
            }
        });
        return exportResultDialog;
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Re-enables both buttons when the user comes back from the existing-ID screen.
        exportEnabled = true;
        if (database != null) {
            if (!database.isOpen()) {
                database.open();
            }
        }
        // The theme and window styling are applied again on every resume.
        setTheme(DeviceUtil.themeResId);

        themeHelper = new ThemeManager(this);
        ThemeManager.styleWindow(this.getWindow(), this.actionBar);

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (database != null) {
            // Closed on every pause; onResume and the success callback reopen it.
            database.close();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (rQueue != null) {
            // Stops the queue's dispatchers when the screen is destroyed.
            rQueue.stop();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is routed to onBackPressed and consumed by returning true.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.i(logTag, "Back Pressed");
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        // Returns true for every item; only the home item has an action.
        return true;
    }

}
