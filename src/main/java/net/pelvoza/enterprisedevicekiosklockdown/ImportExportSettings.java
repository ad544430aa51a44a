/*
 * Activity screen that lets an administrator export the kiosk configuration to a local file or to
 * a server as a cloud ID, and import it back from a file or the cloud. A preference fragment
 * checks distribution, admin access and activation for each tap, then writes the file, starts
 * another activity, or posts settings to the server. Results return as intents with the custom
 * actions goto_view_qr and import_from_storage, which cloudIdReceiver turns into the QR screen or
 * an activation-code prompt. A confirmed code triggers activateDevice, whose success handler
 * replaces stored apps, websites and preferences from the settings JSON and reopens HomeActivity.
 * Static fields hold state shared by the fragment, the server callbacks and the nested classes, so
 * onCreate must run before any of them is used.
 */
package net.pelvoza.enterprisedevicekiosklockdown;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;

import app.database.KioskDatabase;
import app.settings.DeviceUtil;
import app.settings.PrefsStore;
import app.settings.SettingsFile;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.android.volley.toolbox.StringRequest;

import net.pelvoza.enterprisedevicekiosklockdown.customview.ThemeManager;
import net.pelvoza.enterprisedevicekiosklockdown.pojo.DeviceDetails;
import net.pelvoza.enterprisedevicekiosklockdown.pojo.KioskAppDetail;
import net.pelvoza.enterprisedevicekiosklockdown.pojo.ResponseBean;
import net.pelvoza.enterprisedevicekiosklockdown.pojo.WebsiteNames;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host activity for SettingsFragment, and the place where imports are applied. Most of its
 * state is static, so the fragment's static context can reach it and so can instances made with
 * new.
 */
public class ImportExportSettings extends AppCompatActivity {
    /**
     * Set in onCreate. The activation success handler finishes this instance once HomeActivity has
     * been started.
     */
    public static ImportExportSettings instance = null;

    /**
     * Opened in onCreate, closed in onPause and reopened in onResume. The server callbacks reopen
     * it themselves, because a response can arrive while the activity is paused.
     */
    protected static KioskDatabase kioskDatabase;

    private static String TAG = ImportExportSettings.class.getSimpleName();
    /**
     * Intent extra keys. cloudIdKey holds the same text as the "cloud_id" literal used by the
     * receiver and by createCloudSettings, so changing one without the other breaks the hand-off.
     */
    public static String cloudIdKey = "cloud_id", isFromCidQrKey = "is_from_cid_qr";
    /**
     * Custom action sent after a successful cloud export. cloudIdReceiver answers it by opening
     * ActivityViewQRCloudID.
     */
    public static String gotoViewQrAction = "goto_view_qr";
    /**
     * Custom action sent after the settings file has been read. It carries the file content in the
     * "settings_json" extra, and cloudIdReceiver handles it.
     */
    public static String importFromStorageAction = "import_from_storage";
    /**
     * Assigned this activity in onCreate. The static fragment, the server callbacks and the
     * dialogs use it as their Context.
     */
    static android.content.Context appContext;
    RequestQueue rQueue;
    /**
     * Also this activity. The fragment uses it for the permission checks, for the rationale dialog
     * and as the parent of the contact-sales dialog.
     */
    static Activity currentActivity;
    /**
     * Shared and reassigned by every dialog builder in this file before it inflates a layout. Its
     * last value therefore depends on which dialog was built most recently.
     */
    public static  LayoutInflater layoutInflater;

    ActionBar actionBar;

    ThemeManager themeManager;

    /**
     * Guards against repeated taps. It is cleared before an export or import activity is launched
     * or a cloud export starts. The fragment's onResume sets it back, and so do both server
     * callbacks in createCloudSettings.
     */
    static boolean canProceed = true;
    /**
     * Shared by createCloudSettings and activateDevice. Each creates and shows a new one before
     * queuing its request, and both response and error callbacks dismiss it. Only one such request
     * is expected at a time.
     */
    static ProgressDialog progressDialog;

    /**
     * Receives the two custom actions registered at the end of onCreate. A cloud ID opens the QR
     * viewer, and file content from storage leads to the activation-code dialog before anything is
     * imported.
     */
    BroadcastReceiver cloudIdReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(android.content.Context context, Intent intent) {
            if(intent.getAction().equals(gotoViewQrAction)){
                // The extra is read with the literal "cloud_id", which matches the key put by
                // createCloudSettings.
                String cloudId= intent.getStringExtra("cloud_id");
                Intent intent1=new Intent(appContext,ActivityViewQRCloudID.class);
                intent1.putExtra(cloudIdKey,cloudId);
                intent1.putExtra(isFromCidQrKey,true);
                // Request code 200 is matched in onActivityResult. There, a result code of 201
                // leads to showCloudIdDialog with the cloud ID the viewer sends back.
                startActivityForResult(intent1,200);
            }else if(intent.getAction().equals(importFromStorageAction)){
                // A null extra is ignored. The string "0" is the value this handler treats as
                // "file not found". Anything else is parsed as the settings JSON.
                String settings = intent.getStringExtra("settings_json");
                if( settings!= null ){
                    if(settings.equals("0")){
                        Toast.makeText(appContext, getString(R.string.settings_file_not_found), Toast.LENGTH_LONG).show();
                    }else {
                        JSONObject settingsObj;
                        try {
                            // A malformed file, or a missing activation_code key, throws
                            // JSONException. The catch below only logs it, so the user sees no
                            // message in that case.
                            settingsObj = new JSONObject(settings);
                            // Checked before the code is read because the import ends in a server
                            // activation call. When offline, the activation-failure message is
                            // shown instead.
                            if (DeviceUtil.isNetworkConnected(appContext)) {
                                // The activation code stored inside the file, not the one stored
                                // on this device. The dialog asks the user to confirm its last
                                // three characters.
                                String activationCode = settingsObj.getString("activation_code");
                                Dialog codeDialog;
                                if (activationCode != null) {
                                    // A code that is empty after trimming shows the not-found
                                    // message and returns before any dialog is created.
                                    if(!(activationCode.trim().isEmpty())) {
                                        codeDialog = showActivationCodeDialog(activationCode, settingsObj);
                                    }else{
                                        UserSettingsActivity.showErrorDialog(appContext.getString(R.string.activation_code_not_found),appContext);
                                        return;
                                    }
                                } else {
                                    UserSettingsActivity.showErrorDialog(appContext.getString(R.string.activation_code_not_found),appContext);
                                    return;
                                }
                                // Only a tap outside the dialog is blocked. The dialog's own close
                                // icon can still dismiss it.
                                codeDialog.setCanceledOnTouchOutside(false);
                                codeDialog.show();
                            } else {
                                // The same activation-failure text is used here for the offline
                                // case, because the import cannot go on without the server.
                                UserSettingsActivity.showErrorDialog(getString(R.string.message_of_activation_fail_from_server_dialog),appContext);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme comes from DeviceUtil.themeResId and is applied again in onResume, together
        // with window styling, so a change made elsewhere shows up on return.
        setTheme(DeviceUtil.themeResId);
        // The screen is kept on unless the saved "screen_timeout" flag is true. An import sets
        // that flag from use_system_screen_timeout.
        if (!DeviceUtil.getBooleanSetting(getApplicationContext(), "screen_timeout", false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // Entering this screen writes user_mode 1 and admin_mode false to the stored settings.
        DeviceUtil.putIntSetting(getApplicationContext(), "user_mode", 1);
        DeviceUtil.putBooleanSetting(getApplicationContext(), "admin_mode", false);
        DeviceUtil.putBooleanSetting(getApplicationContext(),"admin_mode",false);
        // A new database is created on every onCreate and stored in the static field, replacing
        // any earlier instance.
        kioskDatabase = new KioskDatabase(getApplicationContext());
        kioskDatabase.open();
        instance = this;
        layoutInflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);


        // The label string sent to the tracker depends on whether upgrade_status is anything other
        // than "0". After a successful activation, activateDevice sets that value to "1".
        String upgradeStatus = DeviceUtil.getSettingString(getApplicationContext(),"upgrade_status","0").toString();
        if(!upgradeStatus.equalsIgnoreCase("0")){
            GoKioskApp.getTracker().send(new HitBuilders.EventBuilder("Activiy-Import-Export-Settings", "View").setLabel("Import Export Settings").build());
        }else{
            GoKioskApp.getTracker().send(new HitBuilders.EventBuilder("Activiy-Import-Export", "View").setLabel("Import Export Settings").build());
        }

        actionBar =getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        themeManager = new ThemeManager(this);
        ThemeManager.styleWindow(getWindow(), actionBar);
        setTitle(R.string.pref_title_import_export_setting);
        // These statics must be set before the fragment is created, because its click handler
        // reads appContext and currentActivity directly.
        appContext=this;
        currentActivity = this;
        // Display the fragment as the main content.
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, new SettingsFragment())
                .commit();
        // The filter adds the two custom actions to ACTION_VIEW. cloudIdReceiver acts only on the
        // two custom ones.
        IntentFilter filter=new IntentFilter(Intent.ACTION_VIEW);
        filter.addAction(gotoViewQrAction);
        filter.addAction(importFromStorageAction);
        // The receiver is handed over together with the filter. The call in onDestroy reverses
        // this.
        LocalBroadcastManager.getInstance(this).registerReceiver(cloudIdReceiver,filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the last line of onCreate. The receiver captures this activity, so it is
        // released here.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(cloudIdReceiver);
        if (rQueue != null) {
            rQueue.stop();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key code 4 is handled as back, as the log line states. It is routed to onBackPressed,
        // and the event is consumed.
        if (keyCode == 4)
        {
            Log.i(TAG, "Back Pressed");
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setTheme(DeviceUtil.themeResId);
        themeManager = new ThemeManager(this);
        ThemeManager.styleWindow(getWindow(), actionBar);
        // Reopens the database that onPause closed. The null check covers the case where onCreate
        // has not yet assigned it.
        if(kioskDatabase != null  && !kioskDatabase.isOpen()) {
            kioskDatabase.open();
        }
    }


    @Override
    public void onPause(){
        super.onPause();
        // Closing on every pause means any code that runs between pause and resume must reopen the
        // database first. The server callbacks do that.
        if(kioskDatabase != null) {
            kioskDatabase.close();
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request codes 100 (write) and 300 (read) are the ones used by the fragment and by
        // showStoragePermissionRationale. Other codes go to super.
        switch (requestCode){
            case 100:
                // If the grant fails, the code reaches the break and ends at the shared denied
                // toast below.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    // Export is repeated here only for an activated device. A blank or missing
                    // code shows the activation prompt message instead.
                    String activationCode = DeviceUtil.getSettingString(appContext,"activation_code","");
                    if(activationCode != null && !(activationCode.trim().isEmpty())) {
                        exportSettingsFile(false, appContext);
                    }else{
                        UserSettingsActivity.showErrorDialog(appContext.getString(R.string.please_activate_app),appContext);
                    }
                    return;
                }
                break;
            case 300:
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    // After a read grant, the file is read and re-sent as importFromStorageAction.
                    // cloudIdReceiver then continues exactly as it does after a direct import tap.
                    SettingsFile settingsFile = new SettingsFile();
                    String settings = settingsFile.readSettings(appContext);

                    Intent intent = new Intent();
                    intent.putExtra("settings_json", settings);
                    intent.setAction(importFromStorageAction);
                    LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);

                    return;
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                return;
        }
        // Reached only by the break of a denied 100 or 300 request. Both cases share this one
        // toast.
        Toast.makeText(getApplicationContext(), getString(R.string.required_permission_denied), Toast.LENGTH_LONG).show();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button behaves like back. Every item returns true, so no item is passed on to
        // super.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return true;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 200:
                // Only result code 201 from the QR viewer opens the cloud ID dialog. Any other
                // result, including back, is ignored. data is read without a null check on this
                // path.
                if (resultCode == 201) {
                    String cloudId=data.getStringExtra(cloudIdKey);
                    Dialog dialog;
                    dialog=showCloudIdDialog(appContext,cloudId);
                    dialog.show();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }
    /**
     * Builds the dialog without showing it and returns it. The caller calls show().
     */
    public Dialog showCloudIdDialog(Context context, final String cloudId){
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.custom_cloud_id_dialog);

        TextView txtTitle=dialog.findViewById(R.id.txtTitle);
        TextView txtMessage=dialog.findViewById(R.id.txtMessage);
        TextView txtCloudId=dialog.findViewById(R.id.txtCloudId);
        AppCompatButton okBtn=dialog.findViewById(R.id.btn_red);
        ImageView btnclose=dialog.findViewById(R.id.imgCloseDialog);
        txtTitle.setText(getString(R.string.pref_title_export_cloud));
        txtMessage.setText(getString(R.string.settings_exported_to_cloud));
        txtCloudId.setText("Cloud ID: "+cloudId);
        // OK closes the dialog and copies the cloud ID as plain text with the label "label". A
        // null clipboard service skips the copy silently.
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ClipboardManager clipboard = (ClipboardManager)
                        getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("label", cloudId);
                if (clipboard != null) {
                    clipboard.setPrimaryClip(clip);
                }
            }
        });

        // The close icon dismisses without copying anything.
        btnclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * Preference list with five actions. Every tap goes through onPreferenceClick, which uses the
     * activity's static fields, because this static nested class holds no reference to its host.
     */
    public static class SettingsFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener {
        /**
         * Each is looked up in onCreate by its string-resource key. onPreferenceClick matches taps
         * against those same keys.
         */
        Preference exportFilePreference, exportCloudPreference, exportCloudQrPreference, importFilePreference, importCloudPreference;
        PreferenceScreen preferenceScreen;

        /**
         * Shown when a tap reaches the end of onPreferenceClick because admin_panel_access is not
         * 1. It returns the dialog without showing it.
         */
        public static AlertDialog showContactSalesDialog(final Activity activity )
        {
            // This overwrites the activity's shared layoutInflater, so later dialogs must fetch
            // their own inflater before using it.
            layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = (View) layoutInflater.inflate(net.pelvoza.enterprisedevicekiosklockdown.R.layout.dialog_contact_sales, (ViewGroup) activity.findViewById(net.pelvoza.enterprisedevicekiosklockdown.R.id.root));

            final TextView txtEmailAddress = view.findViewById(net.pelvoza.enterprisedevicekiosklockdown.R.id.txtEmailAddress);
            // strPrimaryColor defaults to Color.TRANSPARENT, which is 0. A 0, whether stored or
            // defaulted, falls back to the fixed colour in the else branch.
            int nClr = DeviceUtil.getIntSetting(activity, "strPrimaryColor", Color.TRANSPARENT);
            if (nClr != 0) {
                txtEmailAddress.setTextColor(nClr);
            } else {
                txtEmailAddress.setTextColor(Color.parseColor("#990D00"));
            }

            // add underline effect text view
            txtEmailAddress.setPaintFlags(txtEmailAddress.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            txtEmailAddress.setText("sales@vendor.example");

            TextView ok = view.findViewById(net.pelvoza.enterprisedevicekiosklockdown.R.id.tvOk);
            ImageView imgCloseDialog = view.findViewById(net.pelvoza.enterprisedevicekiosklockdown.R.id.imgCloseDialog);
            // The dialog uses MyDialogStyle, and the OK text gets the same colour choice as the
            // email text.
            AlertDialog.Builder builder1 = new AlertDialog.Builder(activity, net.pelvoza.enterprisedevicekiosklockdown.R.style.MyDialogStyle);
            builder1.setView(view);
            final AlertDialog dialog = builder1.create();
            ok.setTextColor(nClr == 0 ? Color.parseColor("#990D00") : nClr);
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            imgCloseDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            // Blocks both back and outside taps. The dialog closes only through OK, the close
            // icon, or a tap on the email link.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            // A tap on the email text closes the dialog and opens a chooser for an ACTION_SEND
            // intent with the address pre-filled. If no app can handle it, a toast appears.
            txtEmailAddress.setOnClickListener(v -> {
                dialog.dismiss();
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("message/rfc822");
                emailIntent.putExtra(Intent.EXTRA_EMAIL,new String[]{"sales@vendor.example"});
                try {
                    activity.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                }
                catch (ActivityNotFoundException e) {
                    Toast.makeText(activity, "There are no email clients installed.", Toast.LENGTH_LONG).show();
                }
            });
            return dialog;
        }

        /**
         * Both error handlers show the same short toast and ignore the DexterError details.
         */
        private void onWriteStorageError(DexterError error) {
            Toast.makeText(getActivity(), "Error occurred! ", Toast.LENGTH_SHORT).show();
        }

        private void onReadStorageError(DexterError error) {
            Toast.makeText(getActivity(), "Error occurred! ", Toast.LENGTH_SHORT).show();
        }

        /**
         * Returns a builder, and the caller shows it. On OK, the write or read permission is
         * requested with code 100 or 300. The result lands in the activity's
         * onRequestPermissionsResult.
         */
        public AlertDialog.Builder showStoragePermissionRationale(String message, final Activity context, final boolean isWrite) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(getString(R.string.app_name)).setMessage(message);
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (isWrite) {
                        ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
                    } else {
                        ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 300);
                    }
                }
            });
            return builder;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Each lookup below dereferences its result, so every key in these resources must
            // exist in import_export_settings.xml, or onCreate throws.
            addPreferencesFromResource(R.xml.import_export_settings);
            preferenceScreen=(PreferenceScreen)findPreference(getString(R.string.pref_key_import_export_settings));
            exportFilePreference=findPreference(getString(R.string.pref_key_export_file));
            exportFilePreference.setOnPreferenceClickListener(this);
            exportCloudPreference=findPreference(getString(R.string.pref_key_export_cloud));
            exportCloudPreference.setOnPreferenceClickListener(this);
            exportCloudQrPreference=findPreference(getString(R.string.pref_key_export_cloud_qr));
            exportCloudQrPreference.setOnPreferenceClickListener(this);
            importFilePreference=findPreference(getString(R.string.pref_key_import_file));
            importFilePreference.setOnPreferenceClickListener(this);
            importCloudPreference=findPreference(getString(R.string.pref_key_import_cloud));
            importCloudPreference.setOnPreferenceClickListener(this);


        }

        /**
         * Each branch returns early when the distribution type is not 1. A branch falls through to
         * the contact-sales dialog at the end when admin_panel_access is not 1, or when export to
         * cloud or cloud QR has a null code. The return value is passed back to the preference
         * framework.
         */
        @Override
        public boolean onPreferenceClick(Preference preference) {
            // Read once per tap and compared with 1 in each branch. Any other value makes the tap
            // a no-op that returns true.
            int distribution = DeviceUtil.getDistributionType(appContext);
            if (preference.getKey().equals(getString(R.string.pref_key_export_file))) {
                if (distribution != 1) {
                    return true;
                }
                // A stored value of 1 unlocks the action. activateDevice writes this setting from
                // the server's admin_panel_access field.
                if (DeviceUtil.getIntSetting(getActivity(),"admin_panel_access",0)== 1) {
                    // On Android 13 and later, Dexter requests the listed permissions on the same
                    // thread. The rationale callback continues the request without a prompt of its
                    // own, and errors produce a toast.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                    {
                        SettingsFragment thisFragment = this;
                        Dexter.withContext(getActivity())
                                .withPermissions(
                                        Manifest.permission.RECORD_AUDIO,
                                        Manifest.permission.READ_MEDIA_IMAGES,
                                        Manifest.permission.READ_MEDIA_VIDEO,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                                ).withListener(new MultiplePermissionsListener() {
                            @Override
                            public void onPermissionsChecked(MultiplePermissionsReport multiplePermissionsReport) {
                            }
                            @Override
                            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken permissionToken) {
                                permissionToken.continuePermissionRequest();
                            }
                        }).withErrorListener(error -> {
                            // Handle requesting permissions error
                            thisFragment.onWriteStorageError(error);
                        })
                                .onSameThread()
                                .check();
                    }else if (ContextCompat.checkSelfPermission(currentActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        // If shouldShowRequestPermissionRationale reports true, the rationale dialog is shown first. Otherwise
                        // code 100 is requested directly. In both cases export resumes in
                        // onRequestPermissionsResult.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(currentActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            showStoragePermissionRationale(appContext.getString(R.string.write_storage_permission), currentActivity, true).show();
                        } else {
                            ActivityCompat.requestPermissions(currentActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
                        }
                        // False is returned while permission is pending. The export below runs
                        // only when the check passes.
                        return false;
                    }
                    // Export needs an activation code that is not blank, because the file's
                    // activation_code is what a later import checks.
                    String activationCode = DeviceUtil.getSettingString(appContext,"activation_code","");
                    if(activationCode != null && !(activationCode.trim().isEmpty())) {
                        // The method is called on a freshly constructed instance. It relies on the
                        // static appContext and currentActivity fields for its dialogs.
                        new ImportExportSettings().exportSettingsFile(false, appContext);
                    }else{
                        UserSettingsActivity.showErrorDialog(appContext.getString(R.string.please_activate_app),appContext);
                    }
                    return true;
                }
            }
            else if (preference.getKey().equals(getString(R.string.pref_key_export_cloud))) {
                if (distribution != 1) {
                    return true;
                }
                // Cloud export requires admin access and an activation code that is not blank. The
                // export activity is launched only while canProceed is true.
                if (DeviceUtil.getIntSetting(getActivity(),"admin_panel_access",0)== 1) {
                    String activationCode = DeviceUtil.getSettingString(appContext,"activation_code","");
                    if(activationCode != null) {
                        if(!(activationCode.trim().isEmpty())) {
                            if(canProceed) {
                                // Cleared before the launch, so a second tap does nothing until
                                // the fragment's onResume sets it back after returning from
                                // ActivityExportToCloud.
                                canProceed = false;
                                // FLAG_ACTIVITY_NEW_TASK is set on this intent.
                                Intent intent=new Intent(getActivity(),ActivityExportToCloud.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                getActivity().startActivity(intent);
                            }
                        }else{
                            UserSettingsActivity.showErrorDialog(appContext.getString(R.string.please_activate_app),appContext);
                        }
                        return true;
                    }
                }
            }
            else if (preference.getKey().equals(getString(R.string.pref_key_export_cloud_qr))) {
                if (distribution != 1) {
                    return true;
                }
                if (DeviceUtil.getIntSetting(getActivity(),"admin_panel_access",0)== 1) {
                    String activationCode = DeviceUtil.getSettingString(appContext,"activation_code","");
                    if(activationCode != null) {
                        if(!(activationCode.trim().isEmpty())) {
                            // Unlike the plain cloud export, this path checks the network here
                            // because it posts directly from this screen.
                            if(DeviceUtil.isNetworkConnected(appContext) ) {
                                if(canProceed) {
                                    // createCloudSettings sets this back in both its success and
                                    // error callbacks, so a failed post does not block later taps.
                                    canProceed = false;
                                    // CloudExporter is an inner class, so an enclosing
                                    // ImportExportSettings instance is constructed just to create
                                    // it. Its work uses only the static fields.
                                    ImportExportSettings.CloudExporter cloudExporter = new ImportExportSettings().new CloudExporter();
                                    cloudExporter.exportToCloud();
                                }
                            }else{
                                UserSettingsActivity.showErrorDialog(getString(R.string.message_of_activation_fail_from_server_dialog),appContext);
                            }
                        }else{
                            UserSettingsActivity.showErrorDialog(appContext.getString(R.string.please_activate_app),appContext);
                        }
                        return true;
                    }
                }
            }else if (preference.getKey().equals(getString(R.string.pref_key_import_file))) {
                if (distribution != 1) {
                    return true;
                }
                if (DeviceUtil.getIntSetting(getActivity(),"admin_panel_access",0)== 1) {
                    // Same permission flow as export on Android 13 and later, with
                    // READ_EXTERNAL_STORAGE in the list. Below that version, code 300 is used and
                    // the read is resumed in onRequestPermissionsResult.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                    {
                        SettingsFragment thisFragment = this;
                        Dexter.withContext(getActivity())
                                .withPermissions(
                                        Manifest.permission.RECORD_AUDIO,
                                        Manifest.permission.READ_MEDIA_IMAGES,
                                        Manifest.permission.READ_MEDIA_VIDEO,
                                        Manifest.permission.READ_EXTERNAL_STORAGE
                                ).withListener(new MultiplePermissionsListener() {
                            @Override
                            public void onPermissionsChecked(MultiplePermissionsReport multiplePermissionsReport) {
                            }
                            @Override
                            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken permissionToken) {
                                permissionToken.continuePermissionRequest();
                            }
                        }).withErrorListener(error -> {
                            // Handle requesting permissions error
                            thisFragment.onReadStorageError(error);
                        })
                                .onSameThread()
                                .check();
                    }else if (ContextCompat.checkSelfPermission(currentActivity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(currentActivity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            showStoragePermissionRationale(getString(R.string.read_storage_permission), currentActivity, false).show();
                        } else {
                            ActivityCompat.requestPermissions(currentActivity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 300);
                        }
                        // Returns false while the read permission is pending. The import then
                        // continues from the case 300 handler.
                        return false;
                    }
                    // The file content, or "0" when it is missing as cloudIdReceiver treats it, is
                    // sent as importFromStorageAction rather than handled here. That keeps this
                    // path and the post-permission path identical.
                    String settings = new SettingsFile().readSettings(appContext);
                    Intent intent = new Intent();
                    intent.putExtra("settings_json", settings);
                    intent.setAction(importFromStorageAction);
                    LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
                    return true;
                }
            }else if (preference.getKey().equals(getString(R.string.pref_key_import_cloud))) {
                if (distribution != 1) {
                    return true;
                }
                if (DeviceUtil.getIntSetting(getActivity(),"admin_panel_access",0)== 1) {
                    // The cloud import screen opens with is_from_export false. Like cloud export,
                    // it is gated by canProceed until this fragment resumes.
                    if(canProceed) {
                        canProceed = false;
                        Intent intent = new Intent(appContext, ActivityImportOrExportSettings.class);
                        intent.putExtra("is_from_export", false);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }

                    return true;
                }
            }else {
                // Taps on any preference other than the five known keys are consumed without
                // action.
                return true;
            }

            // Reached only when a recognised key did not return earlier, mainly because admin
            // access is missing.
            showContactSalesDialog(currentActivity).show();
            return true;
        }

        @Override
        public void onResume()
        {
            super.onResume();
            // Resetting here lets the user start another export or import after returning from a
            // launched activity.
            canProceed = true;
        }
    }


    /**
     * Collects the current settings and hands them to createCloudSettings. The activationCode
     * field is filled but not passed on. createCloudSettings reads the code again itself.
     */
    private class CloudExporter{
        String activationCode;
        public void exportToCloud(){
            activationCode=DeviceUtil.getSettingString(appContext,"activation_code","");
            // DeviceUtil.buildSettingsJson is also used by exportSettingsFile, so the file and the
            // cloud upload carry the same JSON.
            JSONObject settings = DeviceUtil.buildSettingsJson(appContext);
            createCloudSettings(settings);
        }
    }


    /**
     * Posts the settings JSON with the activation code and device reference. On status 1, it
     * stores the returned cloud ID and sends gotoViewQrAction, so cloudIdReceiver opens the QR
     * viewer. On status 0, it shows the server message. Any failure shows a generic error. Both
     * paths dismiss the progress dialog and reset canProceed.
     */
    public void createCloudSettings(JSONObject settings){
        final String act_code=DeviceUtil.getSettingString(appContext,"activation_code","");

        String url = "https://app.vendor.example/app-cloud-settings/create";
        // The JSON is turned into a string once, outside the request, so getParams() sends exactly what
        // was built at call time.
        final String settingsJson = settings.toString();

        final String activation_code=act_code;
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Reset first, so the next export is allowed even if parsing below throws.
                        canProceed = true;
                        // The dismiss is wrapped in a try block because it can throw if the window
                        // behind the dialog is gone. The exception is only logged.
                        if (progressDialog.isShowing()) {
                            try {
                                progressDialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        try {
                            JSONObject jsonObject=new JSONObject(response);
                            String message;
                            // status and message are required. A missing key throws and is caught
                            // at the end, so the user sees nothing.
                            int status=jsonObject.getInt("status");
                            message = jsonObject.getString("message");
                            // Only status 1 or 0 lead to any visible result. Any other status
                            // value falls through silently.
                            if (status == 1) {
                                String cloudId=jsonObject.getString("cloud_id");
                                Log.i(TAG,"Successfully inserted");
                                if (kioskDatabase != null) {
                                    if(!kioskDatabase.isOpen()) {
                                        kioskDatabase.open();
                                    }
                                    // The history row is written with "1" as its second argument
                                    // before the QR screen is reached, so the ID is stored even if
                                    // the broadcast goes unhandled.
                                    kioskDatabase.saveCloudHistory(cloudId,"1");
                                }
                                // The cloud ID is not shown here. This broadcast makes
                                // cloudIdReceiver open ActivityViewQRCloudID, which can return the
                                // ID for showCloudIdDialog.
                                Intent intent = new Intent();
                                intent.putExtra("cloud_id", cloudId);
                                intent.setAction(gotoViewQrAction);
                                LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
                            }else if(jsonObject.getInt("status")== 0){
                                Log.i(TAG,"Successfully Not");
                                UserSettingsActivity.showErrorDialog(message,appContext);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Any request error resets the flag, dismisses the progress dialog, and
                        // shows something_went_wrong. The error details are only logged as a fixed
                        // text.
                        canProceed = true;
                        if (progressDialog.isShowing()) {
                            try {
                                progressDialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        Log.e(TAG, "Server response null");
                        UserSettingsActivity.showErrorDialog(appContext.getString(R.string.something_went_wrong),appContext);
                    }
                }){
            // Supplies the form fields of the request. type and product_type are both fixed at
            // "1", and reference comes from DeviceUtil.getImeiOrAndroidId.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("activation_code",activation_code);
                params.put("settings_file",settingsJson);
                params.put("reference", DeviceUtil.getImeiOrAndroidId(appContext));
                params.put("type","1");
                params.put("product_type","1");
                return params;
            }
        };

        // The dialog is created and shown before the request is queued, so the callbacks always
        // find a showing dialog to dismiss. It cannot be cancelled by the user.
        progressDialog = new ProgressDialog(appContext);
        progressDialog.setTitle(appContext.getString(R.string.export_settings_and_generate_cid));
        progressDialog.setMessage(appContext.getString(R.string.exporting_settings_to_cid_qr));
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
        progressDialog.show();
        // The request gets a DefaultRetryPolicy built with 0, 0 and 1.0f before it is added to the queue.
        if (rQueue == null) {
            rQueue = Volley.newRequestQueue(appContext);
        }
        RequestQueue requestQueue = rQueue;
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0,0,1.0f));
        requestQueue.add(stringRequest);
    }

    /**
     * Shown when exportSettingsFile gets status 2. OK calls it again with isOverwrite true, which
     * ends the exists → confirm → overwrite cycle.
     */
    public void showOverwriteDialog(Context context){
        layoutInflater = (LayoutInflater)appContext.getSystemService(LAYOUT_INFLATER_SERVICE);
        // The view is inflated against currentActivity's root, while the builder uses appContext.
        // Both point to this activity once onCreate has run.
        View view = (View)layoutInflater.inflate(R.layout.file_exist_dialog, (ViewGroup)currentActivity.findViewById(R.id.root));

        TextView first_detail = view.findViewById(R.id.txtViewId1);
        TextView second_detail = view.findViewById(R.id.txtViewId2);
        TextView ok = view.findViewById(R.id.tvOk);
        TextView no = view.findViewById(R.id.tvNo);
        ImageView imgCloseDialog = view.findViewById(R.id.imgCloseDialog);
        final AlertDialog.Builder builder1 = new AlertDialog.Builder(appContext, net.pelvoza.enterprisedevicekiosklockdown.R.style.MyDialogStyle);
        builder1.setView(view);
        final AlertDialog dialog = builder1.create();
        // The file name in this message is fixed text. It must match the name used by SettingsFile
        // for the message to stay accurate.
        String firstHelpMsg = "Another file with name "
                + "Gokiosk.settings"
                + "\n"
                + "already exist.";
        String secondHelpMsg = "Do you want to overwrite the existing\n"
                + "file?";
        first_detail.setText(firstHelpMsg);
        second_detail.setText(secondHelpMsg);
        // Same colour rule as elsewhere: 0, including the transparent default, falls back to the
        // fixed hex colour.
        int nClr = DeviceUtil.getIntSetting(appContext, "strPrimaryColor", Color.TRANSPARENT);
        Log.i("color","=="+nClr);

        ok.setTextColor(nClr == 0 ? Color.parseColor("#990D00") : nClr);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries the write with overwrite enabled. A second failure shows the generic
                // error toast from exportSettingsFile.
                exportSettingsFile(true,context);
                dialog.dismiss();
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        imgCloseDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Asks the user to confirm an imported activation code. The dialog shows everything except the
     * last three characters and expects those three in three single-character fields. A match runs
     * activateDevice with the file's settings. A mismatch shows a toast and a new copy of this
     * dialog.
     */
    public AlertDialog showActivationCodeDialog(final String activationCode, final JSONObject settingsObj){
        layoutInflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = (View)layoutInflater.inflate(R.layout.qr_activation_dialog, (ViewGroup)findViewById(R.id.root));
        final EditText editText1=(EditText)view.findViewById(R.id.edtTxtLastActCode1);
        final EditText editText2=(EditText)view.findViewById(R.id.edtTxtLastActCode2);
        final EditText editText3=(EditText)view.findViewById(R.id.edtTxtLastActCode3);
        TextView txtActivationCode = (TextView)view.findViewById(R.id.txtActivationCode);
        TextView ok=(TextView)view.findViewById(R.id.tvOk);
        ImageView imgCloseDialog = (ImageView)view.findViewById(R.id.imgCloseDialog);
        // The code must have at least three characters, or substring throws. Example: for
        // "ABCD1234", the dialog shows "ABCD1" and expects "234".
        String actCode1 = activationCode.substring(0,activationCode.length()-3);
        final  String actCode2 = activationCode.substring(activationCode.length()-3 , activationCode.length());
        // Typing one character moves focus to the next field. Emptying a field moves focus back,
        // so the three fields act like one input for three characters.
        editText1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(editText1.getText().toString().length() == 1)
                    editText2.requestFocus();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        editText2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The middle field moves focus both ways: one character goes forward to editText3,
                // and empty goes back to editText1.
                if(editText2.getText().toString().length() == 1)
                    editText3.requestFocus();
                else if(editText2.getText().toString().length() == 0)
                    editText1.requestFocus();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        editText3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The last field only moves backward, to editText2, when it is cleared.
                if(editText3.getText().toString().length() == 0)
                    editText2.requestFocus();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Only the leading part is shown. The hidden last three characters are kept in actCode2
        // for the check on OK.
        txtActivationCode.setText(actCode1);
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setView(view);
        Log.i(TAG,"returning builder!");
        final AlertDialog dialog = builder1.create();
        // The keyboard is requested as soon as the dialog shows, so the code fields can be typed
        // into at once.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        int nClr = DeviceUtil.getIntSetting(appContext, "strPrimaryColor", Color.TRANSPARENT);
        Log.i("color","=="+nClr);
        ok.setTextColor(nClr==0?Color.parseColor("#990D00"):nClr);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The three fields are joined in order. Example: "2", "3", "4" gives "234", which
                // must equal actCode2 exactly.
                String strInputCode=editText1.getText().toString()+editText2.getText().toString()+editText3.getText().toString();
                // A match is case-sensitive. Empty fields give a shorter string, which cannot
                // match the three-character suffix.
                if(strInputCode.equals(actCode2)){
                    dialog.dismiss();
                    if(DeviceUtil.isNetworkConnected(appContext)){
                        // Network is checked again here because the dialog may have been open a
                        // long time since the receiver's check.
                        new ActivationCaller().activate(activationCode, settingsObj);
                    }else {
                        UserSettingsActivity.showErrorDialog(getString(R.string.message_of_activation_fail_from_server_dialog),appContext);
                    }
                }else {
                    // A wrong code shows a toast and opens a new dialog built from the same
                    // arguments. The fields start empty again.
                    Toast.makeText(getApplication(), getString(R.string.invalid_activation_code), Toast.LENGTH_SHORT).show();
                    Dialog codeDialog = showActivationCodeDialog(activationCode,settingsObj);
                    codeDialog.setCanceledOnTouchOutside(false);
                    codeDialog.show();
                }
            }
        });

        imgCloseDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return  dialog;
    }


    /**
     * Thin wrapper that forwards the code and the settings JSON to activateDevice on the enclosing
     * instance.
     */
    private class ActivationCaller{

        public ActivationCaller(){

        }
        public void activate(String activationCode, JSONObject settings_file){
            activateDevice(activationCode,settings_file);
        }
    }

    /**
     * Activates the code with the server and, on success, applies the imported settings. Apps are
     * replaced, websites are replaced when present, and the admin password and many preference
     * values are overwritten. Then HomeActivity is started. Every value written before a missing
     * required key stays written, because a JSONException stops the handler at that point.
     */
    public void activateDevice(final String act_code, final JSONObject settingsObj)
    {
        // Device details are collected once, before the request, and getParams() reads from this snapshot
        // when the form is built.
        final DeviceDetails objDto = DeviceUtil.getDeviceDetails(appContext);
        String url = "https://app.vendor.example/realtime_activated_device.php";
        StringRequest stringRequest = new StringRequest(1,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Unlike createCloudSettings, canProceed is not touched here. This path is
                        // not gated by that flag.
                        if (progressDialog.isShowing()) {
                            try {
                                progressDialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        try {
                            Gson gson = new Gson();
                            ResponseBean objResponse = new ResponseBean();
                            // The response is mapped onto ResponseBean through Gson. A body that
                            // cannot be mapped throws into the catch at the end, and nothing is
                            // shown.
                            objResponse = gson.fromJson(response, objResponse.getClass());
                            if (objResponse != null) {
                                Log.i(TAG,objResponse.getStatus() + "Status");
                                String message;
                                // Statuses 1 and 2 both count as success, 4 opens an activation
                                // dialog, and 0 or any other value shows the server's message.
                                switch (objResponse.getStatus()) {
                                    case 1:
                                    case 2:
                                        // Activation state is written first, so it stays set even
                                        // if applying the settings below fails partway.
                                        DeviceUtil.putIntSetting(appContext,"activation_status",1);
                                        DeviceUtil.putStringSetting(appContext,"upgrade_status","1");
                                        String activationCode = DeviceUtil.getSettingString(appContext,"activation_code","");
                                        // The imported code is stored only when the device has
                                        // none. A device with its own stored code keeps it.
                                        if(activationCode.equals("")){
                                            DeviceUtil.putStringSetting(appContext,"activation_code", act_code);
                                        }
                                        DeviceUtil.putDefaultString(getApplicationContext(),"email",objResponse.getEmail());
                                        DeviceUtil.putStringSetting(appContext,"activation_expire_date",objResponse.getExpDate());
                                        DeviceUtil.putIntSetting(appContext,"activation_trail_status",objResponse.getIsTrial());
                                        Spanned message1;
                                        message1 = Html.fromHtml(objResponse.getMsg());
                                        Toast.makeText(appContext, message1, Toast.LENGTH_LONG).show();
                                        DeviceUtil.putIntSetting(appContext, "subscribe_for_web", objResponse.getIsSubscribeForWeb());
                                        DeviceUtil.putIntSetting(getApplicationContext(),"admin_panel_access",objResponse.getAdmin_panel_access());

                                        DeviceUtil.putIntSetting(appContext, "is_subscribe", objResponse.getIs_subscribe());

                                        // The realtime node is filled from the response only when
                                        // none is stored or the stored one is blank.
                                        String getRealtimeDbNode = PrefsStore.getInstance(appContext).getRealtimeDbNode();
                                        if(getRealtimeDbNode == null || getRealtimeDbNode.trim().isEmpty()) {
                                            PrefsStore.getInstance(appContext).setRealtimeDbNode(objResponse.getRealtime_db_node());
                                        }

                                        // For subscribed devices, HomeActivity.clearCloudData is
                                        // called with the imported code before the local data is
                                        // replaced. The matching uploads come at the end.
                                        if (DeviceUtil.getIntSetting(appContext, "is_subscribe", 0) == 1) {
                                            HomeActivity.clearCloudData(appContext, act_code);
                                        }

                                        // allowed_apps is required. Its absence throws here, after
                                        // the activation values above are saved but before any app
                                        // data changes.
                                        JSONArray kioskAppsArray = settingsObj.getJSONArray("allowed_apps");

                                        if(kioskDatabase != null) {
                                            if(!kioskDatabase.isOpen()) {
                                                kioskDatabase.open();
                                            }
                                            // All apps are deleted before inserting, so an import
                                            // replaces the app list rather than merging with it.
                                            // An empty array leaves no apps.
                                            kioskDatabase.deleteAllApps();
                                        }

                                        // In each entry, folderId, packageName, appLabel, appIcon,
                                        // appPassword and the three flag fields are required.
                                        // componentName may be missing and is then stored as null.
                                        for(int i = 0; i < kioskAppsArray.length(); i++)
                                        {
                                            JSONObject obj = kioskAppsArray.getJSONObject(i);
                                            int folderId = obj.getInt("folderId");
                                            String packageName = obj.getString("packageName");
                                            String appLable = obj.getString("appLabel");
                                            int appIcon = obj.getInt("appIcon");
                                            String appPass = obj.getString("appPassword");
                                            int hideInHomeScreen = obj.getInt("hideIconInHomescreen");
                                            int launchAtStartup = obj.getInt("launchAppAtStartup");
                                            int restartOnRelaunch = obj.getInt("restartAppOnRelaunch");
                                            String componentName = null;
                                            if(obj.has("componentName"))
                                            {
                                                componentName = obj.getString("componentName");
                                            }

                                            KioskAppDetail appDet = new KioskAppDetail();
                                            appDet.setFoderId(folderId);
                                            appDet.setPackageName(packageName);
                                            appDet.setAppLable(appLable);
                                            appDet.setAppIcon(appIcon);
                                            appDet.setAppPassword(appPass);
                                            appDet.setHideIconinHomescreen(hideInHomeScreen);
                                            appDet.setLaunchatStartup(launchAtStartup);
                                            appDet.setRestartAppOnRelaunch(restartOnRelaunch);
                                            appDet.setComponentName(componentName);

                                            // When isSystemApp is missing, 0 is stored.
                                            if(obj.has("isSystemApp"))
                                            {
                                                int issysapp = obj.getInt("isSystemApp");
                                                appDet.setSystemApp(issysapp);
                                            }
                                            else
                                            {
                                                appDet.setSystemApp(0);
                                            }

                                            if(kioskDatabase != null) {
                                                if(!kioskDatabase.isOpen()) {
                                                    kioskDatabase.open();
                                                }
                                                kioskDatabase.insertApp(appDet);
                                            }
                                        }

                                        // Websites are touched only when the key is present.
                                        // Without it, the existing website names and link settings
                                        // stay as they were.
                                        if(settingsObj.has("allowed_websites"))
                                        {
                                            JSONArray kioskwebsiteArray = settingsObj.getJSONArray("allowed_websites");
                                            if (kioskDatabase != null) {
                                                if(!kioskDatabase.isOpen()) {
                                                    kioskDatabase.open();
                                                }
                                                // Both website tables are cleared together, because
                                                // each link-setting row refers to a website row
                                                // through the id returned on insert.
                                                kioskDatabase.deleteWebsiteNames();
                                                kioskDatabase.deleteWebsiteLinkSettings();
                                            }
                                            for(int i = 0; i < kioskwebsiteArray.length(); i++)
                                            {
                                                JSONObject obj = kioskwebsiteArray.getJSONObject(i);
                                                // subdomain, protocol, startup, websitelink and
                                                // websitename are required. iconpath defaults to "",
                                                // and the three link settings below default to 0.
                                                int subdomain = obj.getInt("subdomain");
                                                int protocol = obj.getInt("protocol");
                                                int startup = obj.getInt("startup");
                                                String websiteLink = obj.getString("websitelink");
                                                String alias = obj.getString("websitename");
                                                String iconpath = "";
                                                if(obj.has("iconpath")) {
                                                    iconpath = obj.getString("iconpath");
                                                }

                                                WebsiteNames webName = new WebsiteNames();
                                                webName.setWebsiteProtocol(protocol);
                                                webName.setStartup(startup);
                                                webName.setSubdomain(subdomain);
                                                webName.setWebsiteDisplay(alias);
                                                webName.setWebsiteName(websiteLink);
                                                webName.setIconImagePath(iconpath);

                                                int location_setting = 0;
                                                if(obj.has("location_setting")) {
                                                    location_setting = obj.getInt("location_setting");
                                                }
                                                int audiovideo_setting = 0;
                                                if(obj.has("audiovideo_setting")) {
                                                    audiovideo_setting = obj.getInt("audiovideo_setting");
                                                }
                                                int incognito_mode=0;
                                                if(obj.has("incognito_mode")){
                                                    incognito_mode = obj.getInt("incognito_mode");
                                                }

                                                if(kioskDatabase != null) {
                                                    if(!kioskDatabase.isOpen()) {
                                                        kioskDatabase.open();
                                                    }

                                                    // The row id returned for the new website name is
                                                    // cast to int and used to link its location,
                                                    // audio/video and incognito settings.
                                                    int websiteId = (int)kioskDatabase.insertWebsiteName(webName);
                                                    kioskDatabase.insertWebsiteLinkSetting(websiteId, location_setting, audiovideo_setting,incognito_mode);
                                                }
                                            }
                                        }
                                        // admin_password is required and replaces the stored login
                                        // password through updateLoginPassword.
                                        String admin_password = settingsObj.getString("admin_password");
                                        if(kioskDatabase != null) {
                                            if(!kioskDatabase.isOpen()) {
                                                kioskDatabase.open();
                                            }
                                            kioskDatabase.updateLoginPassword(admin_password);
                                        }

                                        // Optional block. Each array entry writes the same
                                        // preference keys, so with several entries the last one's
                                        // values are the ones that remain.
                                        if (settingsObj.has("browser_setting")) {
                                            JSONArray kioskbrowserArray = settingsObj.getJSONArray("browser_setting");
                                            for (int i = 0; i < kioskbrowserArray.length(); i++) {
                                                JSONObject obj = kioskbrowserArray.getJSONObject(i);
                                                // All these fields are required inside each entry.
                                                // Several JSON names differ from the preference keys
                                                // they feed: always_hide_toolbar becomes
                                                // hide_toolbar, show_toolbar becomes
                                                // show_toolbar_on_swipe_down, home_icon becomes
                                                // homeicon, restart_app becomes show_restart_app,
                                                // reload_on_network becomes
                                                // reload_on_network_connect, and blacklisturls
                                                // becomes black_list_urls.
                                                boolean singlemode = obj.getBoolean("single_url_mode");
                                                boolean timeout_status =obj.getBoolean("idle_page_time_out");
                                                int timeoutlength = obj.getInt("timeout");
                                                boolean fullScreen = obj.getBoolean("full_screen_mode");
                                                boolean hidetoolbar = obj.getBoolean("always_hide_toolbar");
                                                boolean show_toolbar_swipe_down = obj.getBoolean("show_toolbar");
                                                String orientation = obj.getString("orientation");
                                                boolean screen_saver = obj.getBoolean("screensaver");
                                                int saver_timeout_length = obj.getInt("screensaver_timeout");
                                                boolean show_home_icon = obj.getBoolean("home_icon");
                                                boolean show_restart_status = obj.getBoolean("restart_app");
                                                boolean clear_cookies = obj.getBoolean("clear_cookies");
                                                boolean clear_forms = obj.getBoolean("clear_forms");
                                                boolean reload_no_network = obj.getBoolean("reload_on_network");
                                                int delay_timeout_after_startup = obj.getInt("delayed_load_on_startup");
                                                boolean enable_black_list_urls = obj.getBoolean("enable_blacklist");
                                                String black_list_urls = obj.getString("blacklisturls");

                                                DeviceUtil.putBooleanSetting(appContext, "single_url_mode", singlemode);
                                                DeviceUtil.putBooleanSetting(appContext, "idle_page_time_out",timeout_status);
                                                DeviceUtil.putIntSetting(appContext, "timeout", timeoutlength);
                                                DeviceUtil.putBooleanSetting(appContext, "full_screen_mode",fullScreen);
                                                DeviceUtil.putBooleanSetting(appContext, "hide_toolbar",hidetoolbar);
                                                DeviceUtil.putBooleanSetting(appContext, "show_toolbar_on_swipe_down",show_toolbar_swipe_down);
                                                DeviceUtil.putStringSetting(appContext, "orientation", orientation);
                                                DeviceUtil.putBooleanSetting(appContext, "screensaver",screen_saver);
                                                DeviceUtil.putIntSetting(appContext, "screensaver_timeout", saver_timeout_length);
                                                DeviceUtil.putBooleanSetting(appContext, "homeicon",show_home_icon);
                                                DeviceUtil.putBooleanSetting(appContext, "show_restart_app",show_restart_status);
                                                DeviceUtil.putBooleanSetting(appContext, "clear_cookies",clear_cookies);
                                                DeviceUtil.putBooleanSetting(appContext, "clear_forms",clear_forms);
                                                DeviceUtil.putBooleanSetting(appContext, "reload_on_network_connect",reload_no_network);
                                                DeviceUtil.putIntSetting(appContext, "delayed_load_on_startup",delay_timeout_after_startup);
                                                DeviceUtil.putBooleanSetting(appContext, "enable_blacklist",enable_black_list_urls);
                                                DeviceUtil.putStringSetting(appContext, "black_list_urls",black_list_urls);
                                            }
                                        }

                                        // peripheral_settings is required. As with the browser
                                        // block, later entries overwrite earlier ones under the
                                        // same three keys.
                                        JSONArray kioskperipheralArray = settingsObj.getJSONArray("peripheral_settings");
                                        for (int i = 0; i < kioskperipheralArray.length(); i++) {
                                            JSONObject obj = kioskperipheralArray.getJSONObject(i);
                                            boolean wifi_setting_status = obj.getBoolean("wifi");
                                            boolean bluetooth_setting_status =obj.getBoolean("bluetooth");
                                            boolean datawifi_setting_status = obj.getBoolean("mobiledata");

                                            // These fixed labels are the preference keys for the
                                            // three peripheral flags. They are written in the
                                            // order wifi, bluetooth, mobiledata.
                                            String[] peripheralsconstants = {
                                                    "Wifi Setting",
                                                    "Bluetooth Setting",
                                                    "Mobile Data Setting"
                                            };

                                            DeviceUtil.putBooleanSetting(appContext, peripheralsconstants[0], wifi_setting_status);
                                            DeviceUtil.putBooleanSetting(appContext, peripheralsconstants[1], bluetooth_setting_status);
                                            DeviceUtil.putBooleanSetting(appContext, peripheralsconstants[2], datawifi_setting_status);
                                        }


                                        // Both flags are required keys. use_system_screen_timeout
                                        // feeds the same "screen_timeout" flag that onCreate reads
                                        // to decide whether to keep the screen on.
                                        boolean singleapp_status = settingsObj.getBoolean("single_mode_app");
                                        DeviceUtil.putBooleanSetting(appContext, "single_app_mode", singleapp_status);

                                        boolean screentimeout_status = settingsObj.getBoolean("use_system_screen_timeout");
                                        DeviceUtil.putBooleanSetting(appContext, "screen_timeout", screentimeout_status);

                                        // Optional. When the key is missing, the existing
                                        // enable_full_screen value is kept.
                                        if(settingsObj.has("enable_full_screen"))
                                        {
                                            boolean fullscreen_status = settingsObj.getBoolean("enable_full_screen");
                                            DeviceUtil.putBooleanSetting(appContext, "enable_full_screen", fullscreen_status);
                                        }

                                        if(settingsObj.has("homescreen_orientation"))
                                        {
                                            String orientationval = settingsObj.getString("homescreen_orientation");
                                            DeviceUtil.putStringSetting(appContext, "home_screen_orientation", orientationval);
                                        }

                                        // homescreen_wallpaper is required, and its values go to
                                        // select_setting, image_path, fill_type and text_color.
                                        JSONArray homscreenwallArray = settingsObj.getJSONArray("homescreen_wallpaper");
                                        for (int i = 0; i < homscreenwallArray.length(); i++) {
                                            JSONObject obj = homscreenwallArray.getJSONObject(0);
                                            String select_setting_status = obj.getString("systemWallpaper");
                                            String image_path_val = obj.getString("path");
                                            String fill_type = obj.getString("fillType");
                                            String text_color = obj.getString("textColor");

                                            DeviceUtil.putStringSetting(appContext, "select_setting", select_setting_status);
                                            DeviceUtil.putStringSetting(appContext, "image_path", image_path_val);
                                            DeviceUtil.putStringSetting(appContext, "fill_type", fill_type);
                                            DeviceUtil.putStringSetting(appContext, "text_color", text_color);
                                        }

                                        // branding_status is required, and only its first element
                                        // is read. An empty array throws here, which stops the
                                        // rest of the import.
                                        JSONArray brandingStatusArray = settingsObj.getJSONArray("branding_status");
                                        // homeScreenTitle is stored under "gokiosk_admin" and
                                        // backgroundColor under "color_code".
                                        JSONObject obj = brandingStatusArray.getJSONObject(0);
                                        boolean branding_status = obj.getBoolean("status");
                                        String backgroundColor = obj.getString("backgroundColor");
                                        String homeScreentitle = obj.getString("homeScreenTitle");

                                        DeviceUtil.putBooleanSetting(appContext, "enable_brandng", branding_status);
                                        DeviceUtil.putStringSetting(appContext, "gokiosk_admin", homeScreentitle);
                                        DeviceUtil.putStringSetting(appContext, "color_code", backgroundColor);

                                        // Optional. Here too the JSON names differ from the stored
                                        // keys: text_size becomes text_size_sp,
                                        // selected_textsize_text becomes text_size, icon_size
                                        // becomes icon_size_dp, and selected_icon_text becomes
                                        // icon_size.
                                        if(settingsObj.has("display_settings")) {
                                            JSONArray displaysArray = settingsObj.getJSONArray("display_settings");
                                            for (int i = 0; i < displaysArray.length(); i++) {
                                                JSONObject objdisplay = displaysArray.getJSONObject(i);
                                                String selected_text_size_txtval = objdisplay.getString("selected_textsize_text");
                                                String text_size_val = objdisplay.getString("text_size");
                                                String icon_select_val = objdisplay.getString("selected_icon_text");
                                                String icon_size_val = objdisplay.getString("icon_size");
                                                String spacing_icon_val = objdisplay.getString("spacing_between_icons");

                                                DeviceUtil.putStringSetting(appContext, "text_size_sp", text_size_val);
                                                DeviceUtil.putStringSetting(appContext, "text_size", selected_text_size_txtval);
                                                DeviceUtil.putStringSetting(appContext, "icon_size_dp", icon_size_val);
                                                DeviceUtil.putStringSetting(appContext, "icon_size", icon_select_val);
                                                DeviceUtil.putStringSetting(appContext, "spacing_between_icon", spacing_icon_val);
                                            }
                                        }


                                        // Both values are required. notification_drawer_limit is
                                        // stored as setting_drawer and number_of_taps as
                                        // blocked_status.
                                        int notification_drawer_limit = settingsObj.getInt("notification_drawer_limit");
                                        DeviceUtil.putIntSetting(appContext, "setting_drawer", notification_drawer_limit);

                                        int number_of_taps = settingsObj.getInt("number_of_taps");
                                        DeviceUtil.putIntSetting(appContext, "blocked_status", number_of_taps);


                                        // Read again after the response wrote is_subscribe. A
                                        // subscribed device uploads the newly applied settings and
                                        // apps after clearing its cloud data earlier.
                                        if (DeviceUtil.getIntSetting(getApplicationContext(), "is_subscribe", 0) == 1) {

                                            HomeActivity.sendDeviceDetailsBroadcast(appContext);
                                            HomeActivity.sendAllAppsBroadcast(appContext);
                                        }


                                        // HomeActivity is started in a new task from appContext,
                                        // and then the activity saved in instance is finished.
                                        Intent intent=new Intent(appContext, HomeActivity.class);
                                        // RESULT_OK is set on the activity this method runs on,
                                        // before the instance saved in onCreate is finished.
                                        setResult(RESULT_OK);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        appContext.startActivity(intent);
                                        if(instance != null){
                                            instance.finish();
                                        }
                                        break;
                                    // Status 4 builds an activation dialog through
                                    // ActivateAppActivity with currentActivity and appContext, and
                                    // shows it without applying any settings.
                                    case 4:
                                        Dialog dialog = new ActivateAppActivity().createExpiredDialog(currentActivity,appContext);
                                        dialog.setCanceledOnTouchOutside(false);
                                        dialog.show();
                                        break;
                                    // Status 0 and any unlisted status show the server's msg text.
                                    // A null msg throws into the catch, and nothing is shown.
                                    case 0:
                                    default:
                                        Log.i(TAG,"Successfully Not inserted");
                                        message = objResponse.getMsg().toString();
                                        UserSettingsActivity.showErrorDialog(message,appContext);
                                        break;
                                }


                            } else {
                                // A null mapping result resets activation_status to 0 and shows
                                // the could-not-connect message.
                                Log.e(TAG, "Server response null");
                                DeviceUtil.putIntSetting(appContext,"activation_status",0);
                                UserSettingsActivity.showErrorDialog(getString(R.string.toast_could_not_connect),appContext);
                            }
                        }
                        catch (Exception e){
                            // Any exception, such as a missing required key or a response that
                            // cannot be parsed, ends here. Settings written before the failure
                            // stay applied, and no message is shown.
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network or server errors only dismiss the progress dialog and show the
                        // generic message. No stored setting is changed.
                        if (progressDialog.isShowing()) {
                            try {
                                progressDialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        Log.e(TAG, "Server response null");
                        UserSettingsActivity.showErrorDialog(appContext.getString(R.string.something_went_wrong),appContext);
                    }
                }){
            @Override
            protected Map<String, String> getParams() {
                // Form fields for the activation request. They come from the DeviceDetails
                // snapshot, with product_type fixed at "1". extra_info carries the email from the
                // details.
                Map<String, String> params = new HashMap<String, String>();
                params.put("activated_code", act_code);
                params.put("os",objDto.getMobileOsVersion());
                params.put("device_model", objDto.getMobileModel());
                params.put("imei", objDto.getImeiId());
                params.put("wifi_mac", objDto.getMacId());
                params.put("ipaddress",objDto.getIp());
                params.put("extra_info",objDto.getEmailId());
                params.put("device_token",objDto.getDeviceToken());
                params.put("version_code",objDto.getAppVersionCode());
                params.put("version_name",objDto.getAppVersionName());
                params.put("product_type","1");

                return params;
            }
        };
        // The import's progress dialog replaces the shared static one. It is shown before queuing,
        // so both callbacks can dismiss it.
        progressDialog = new ProgressDialog(appContext);
        progressDialog.setTitle(getString(R.string.import_from_file));
        progressDialog.setMessage(getString(R.string.activation_in_progress));
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
        progressDialog.show();
        // The same queue setup as createCloudSettings, including the DefaultRetryPolicy built with 0, 0 and
        // 1.0f.
        RequestQueue requestQueue = Volley.newRequestQueue(appContext);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0,0,1.0f));
        requestQueue.add(stringRequest);
    }

    /**
     * Writes the current settings JSON through SettingsFile. Success shows a toast, an existing
     * file with isOverwrite false opens showOverwriteDialog, and any other status shows a generic
     * error.
     */
    public void exportSettingsFile(boolean isOverwrite, Context context)
    {
        // The same builder as the cloud export, so a file written here has the shape the import
        // path reads, including activation_code.
        JSONObject settings = DeviceUtil.buildSettingsJson(context);
        SettingsFile settingsFile = new SettingsFile();
        int writeStatus = settingsFile.writeSettings(settings.toString(), isOverwrite, context);
        // 1: written, 2: file already exists
        if(writeStatus == 1) {
            Toast.makeText(context, context.getString(R.string.settings_saved_successfully), Toast.LENGTH_SHORT).show();
        }
        else if(writeStatus == 2)
        {
            // Only reached when isOverwrite was false. The dialog's OK calls this method again
            // with true, so an overwrite needs explicit confirmation.
            showOverwriteDialog(context);
        }
        else
        {
            // Any status other than 1 or 2 ends up here. The context passed in is used for the
            // toast.
            Toast.makeText(context, context.getString(R.string.some_error_occurred), Toast.LENGTH_SHORT).show();
        }
    }


}
