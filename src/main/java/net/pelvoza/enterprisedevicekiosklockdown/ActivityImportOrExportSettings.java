/*
 * Lets a user either push this device's current kiosk settings to a cloud ID or pull settings back
 * from one; the "is_from_export" intent extra picks the direction. Export snapshots the settings
 * with DeviceUtil.buildSettingsJson and sends them with the cloud ID. Import sends the cloud ID,
 * then asks the user to confirm the last three characters of the returned activation code. After
 * that, activateDevice sends the device details and, on success, rewrites the app and website
 * tables and many preferences from the returned settings before opening HomeActivity. Every cloud
 * ID that succeeds is stored in KioskDatabase as history and listed in the recycler, where a tap
 * copies it back into the input. The actionAvailable flag makes repeat taps do nothing while an
 * export or another screen is pending, and onResume re-arms it.
 */
package net.pelvoza.enterprisedevicekiosklockdown;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.drawable.DrawableCompat;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.analytics.HitBuilders;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.CloudHistoryAdapter;
import app.database.KioskDatabase;
import app.session.HistoryClickListener;
import app.settings.DeviceUtil;
import app.settings.PrefsStore;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.pelvoza.enterprisedevicekiosklockdown.customview.ThemeManager;
import net.pelvoza.enterprisedevicekiosklockdown.pojo.DeviceDetails;
import net.pelvoza.enterprisedevicekiosklockdown.pojo.EntitiesCloudHistory;
import net.pelvoza.enterprisedevicekiosklockdown.pojo.KioskAppDetail;
import net.pelvoza.enterprisedevicekiosklockdown.pojo.ResponseBean;
import net.pelvoza.enterprisedevicekiosklockdown.pojo.WebsiteNames;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One activity serves both directions. It registers itself as the click listener for all four
 * buttons and the clear-history label, and onClick dispatches on the view id. All network replies
 * come back into anonymous handlers that use the fields below.
 */
public class ActivityImportOrExportSettings extends AppCompatActivity implements View.OnClickListener {

    TextView titleText;
    EditText cloudIdInput;
    RecyclerView historyRecycler;
    TextView clearHistoryText;
    Button importExportButton;
    Button scanQrButton;
    Button showQrButton;
    Button cancelButton;

    ActionBar toolbar;
    ThemeManager themeManager;


    /**
     * Static, so the inflater is reachable beyond this instance. onCreate sets it, and
     * createActivationCodeDialog sets it again just before inflating the activation dialog layout.
     */
    public static LayoutInflater layoutInflater;


    private CloudHistoryAdapter historyAdapter;
    RequestQueue rQueue;

    /**
     * Passed to requestPermissions for CAMERA, both directly and from the rationale dialog, and
     * matched in onRequestPermissionsResult. Results with any other request code are passed to
     * super without handling.
     */
    private final int cameraPermissionRequestCode = 1002;

    Context context;
    String fcmToken = "";
    /**
     * True only when the launching intent carries is_from_export=true; a missing extra means
     * import. onCreate uses it to set the title and the button label that onClick later compares
     * against.
     */
    boolean isExportMode = false;

    /**
     * Cleared before starting an export, the scanner or the QR screen, so further taps on those
     * buttons do nothing. It is set back to true by onResume, by both export reply handlers and by
     * the export setup's catch block. The import path neither reads nor changes it.
     */
    boolean actionAvailable = true;

    /**
     * Links the scanner launch to onActivityResult; both the click path and the permission-grant
     * path start the scanner with this value.
     */
    public static int scanRequestCode = 1001;

    /**
     * Replaced in onCreate by the list loadCloudHistory builds, and emptied in place by the
     * clear-history dialog. The item-click listener reads this field when a click happens, so a
     * position always indexes whatever list the field holds at that moment.
     */
    private ArrayList<EntitiesCloudHistory> historyItems = new ArrayList<EntitiesCloudHistory>();

    /**
     * Holds the entry loadCloudHistory built last. Because that method walks the cursor backwards,
     * this is the cursor's first row.
     */
    EntitiesCloudHistory lastHistoryItem;

    /**
     * Set in onCreate. activateDevice calls finish through it after starting HomeActivity,
     * together with ImportExportSettings.instance.
     */
    public static ActivityImportOrExportSettings activeInstance = null;

    /**
     * Opened in onCreate, closed in onPause and reopened in onResume. Every method and handler
     * that touches it reopens it first if it is closed, because network replies can arrive while
     * the activity is paused.
     */
    protected KioskDatabase database;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from the scanner counts. A cancelled scan, null data or another
        // request code leaves the input unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == scanRequestCode) {
            if (data != null) {
                String cloudId = data.getStringExtra("cloud_id");
                // Setting the text fires the input's TextWatcher, so the import/export button is
                // recoloured exactly as if the ID had been typed.
                this.cloudIdInput.setText(cloudId);
            }
        }
    }

    /**
     * Asks before wiping all stored cloud IDs. The dialog is not cancelable, so Back or a tap
     * outside cannot close it; the user must answer Yes or No.
     */
    private void confirmClearHistory(Context context) {
        new AlertDialog.Builder(context)
                .setTitle(getString(R.string.clear_history))
                .setMessage(getString(R.string.clear_all_cid))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The history rows are deleted from the database even if the in-memory
                        // list is empty. The on-screen refresh below runs only when the list held
                        // entries.
                        if (database != null) {
                            if (!database.isOpen()) {
                                database.open();
                            }
                            database.deleteCloudHistory();
                        }
                        if (historyItems != null && historyItems.size() > 0) {
                            historyItems.clear();
                            // The emptied list is wrapped in a new CloudHistoryAdapter, which then
                            // replaces the recycler's adapter so the screen shows no entries.
                            historyAdapter = new CloudHistoryAdapter(historyItems);
                            historyAdapter.notifyDataSetChanged();
                            historyRecycler.setAdapter(historyAdapter);
                        }

                        dialog.dismiss();
                    }
                })
                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    @Override
    public void onClick(View view) {
        // All clickable views share this handler. Ids that are not listed fall through to default
        // and are ignored.
        switch (view.getId()) {
            case R.id.btnCancel: {
                // Cancel just closes the screen. Nothing is written, and any request already sent
                // keeps running with its handlers.
                finish();
            }
            break;
            case R.id.btnImportExport: {
                // The action is chosen by the button's literal label, which onCreate sets to
                // "Export" or "Import". If that label text changes without these comparisons
                // changing too, the button does nothing.
                if (importExportButton.getText().toString().equals("Export")) {
                    // The ID is trimmed before use, so whitespace-only input counts as empty. For
                    // example, "  ab12 " is sent as "ab12".
                    String scannedText = cloudIdInput.getText().toString().trim();
                    if (!scannedText.trim().isEmpty()) {
                        // Without a connection, no request is built and the server-failure dialog
                        // is shown instead.
                        if (DeviceUtil.isNetworkConnected(this.context)) {
                            if (actionAvailable) {
                                // Cleared before the request is built, so further Export taps are
                                // ignored until one of the reply handlers resets it.
                                actionAvailable = false;
                                exportCloudSettings(scannedText);
                            }
                        } else {
                            UserSettingsActivity.showErrorDialog(getString(R.string.message_of_activation_fail_from_server_dialog), this.context);
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.enter_cid_or_select), Toast.LENGTH_LONG).show();
                    }
                } else if (importExportButton.getText().toString().equals("Import")) {
                    String scannedText = cloudIdInput.getText().toString().trim();
                    if (!scannedText.trim().isEmpty()) {
                        if (DeviceUtil.isNetworkConnected(this.context)) {
                            // Import does not check actionAvailable. Each tap with a valid ID and
                            // a connection builds its own request and progress dialog.
                            importCloudSettings(scannedText);
                        } else {
                            UserSettingsActivity.showErrorDialog(getString(R.string.message_of_activation_fail_from_server_dialog), this.context);
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.enter_cid_or_select), Toast.LENGTH_LONG).show();
                    }
                }
            }
            break;
            case R.id.btnScanQR: {
                // The scan button takes its selected look before the permission check, so it stays
                // highlighted even if the camera permission is refused.
                scanQrButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.scheduled_select_bg1));
                scanQrButton.setTextColor(Color.WHITE);
                // 0 is PackageManager.PERMISSION_GRANTED, so any other value means the camera is
                // not allowed yet.
                if (ContextCompat.checkSelfPermission(this, "android.permission.CAMERA") != 0) {
                    // When the system says an explanation should be shown, the custom dialog
                    // explains first and then requests. Otherwise the request goes out at once.
                    // Either way the answer arrives in onRequestPermissionsResult.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.CAMERA")) {
                        createCameraPermissionDialog(this).show();
                    } else {
                        ActivityCompat.requestPermissions(this, new String[]{"android.permission.CAMERA"}, cameraPermissionRequestCode);
                    }
                }else{
                    // With the permission held, the scanner opens once per flag cycle. The scanned
                    // ID comes back as the cloud_id extra through onActivityResult.
                    if (actionAvailable) {
                        actionAvailable = false;
                        Intent intent = new Intent(this, ScannerActivity.class);
                        ActivityImportOrExportSettings.this.startActivityForResult(intent, scanRequestCode);
                    }
                }
            }
            break;
            case R.id.btnShowQR: {
                // Showing a QR code uses the same trimmed-input and network checks as export and
                // import.
                String scannedText = cloudIdInput.getText().toString().trim();
                if (!scannedText.trim().isEmpty()) {
                    if (DeviceUtil.isNetworkConnected(this.context)) {
                        if (actionAvailable) {
                            actionAvailable = false;
                            // The trimmed ID goes to the QR screen under
                            // ImportExportSettings.cloudIdKey, with isFromCidQrKey set to false.
                            // actionAvailable stays false until onResume runs on return.
                            Intent intent = new Intent(this, ActivityViewQRCloudID.class);
                            intent.putExtra(ImportExportSettings.cloudIdKey, scannedText);
                            intent.putExtra(ImportExportSettings.isFromCidQrKey, false);
                            startActivity(intent);
                        }
                    } else {
                        UserSettingsActivity.showErrorDialog(getString(R.string.message_of_activation_fail_from_server_dialog), this.context);
                    }
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.enter_cid_or_select), Toast.LENGTH_LONG).show();
                }
            }
            break;
            case R.id.txtClearHistory: {
                // An empty history gets a toast instead of the confirmation dialog, so the
                // database is never cleared from this branch when nothing is loaded.
                if (historyItems != null && historyItems.size() > 0) {
                    confirmClearHistory(context);
                } else {
                    Toast.makeText(context, getString(R.string.no_any_data_found), Toast.LENGTH_LONG).show();
                }

            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the camera request is handled. On a grant the scanner opens at once without
        // checking actionAvailable. A denial, or an empty result array as from an interrupted
        // request, shows a toast.
        if (requestCode == cameraPermissionRequestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(this, ScannerActivity.class);
                startActivityForResult(intent, scanRequestCode);
            } else {
                Toast.makeText(this, getString(R.string.required_permission_denied), Toast.LENGTH_SHORT).show();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme comes from DeviceUtil.themeResId. onResume applies it again along with the
        // window styling.
        setTheme(DeviceUtil.themeResId);
        setContentView(R.layout.activity_export_settings);
        // Kept as a field because the reply handlers and dialogs built later use it as their
        // context.
        this.context = this;
        activeInstance = this;
        // A missing extra defaults to false, which means import mode.
        isExportMode = getIntent().getBooleanExtra("is_from_export", false);

        // The database has to be open before loadCloudHistory runs further down; onPause and
        // onResume manage it afterwards.
        database = new KioskDatabase(getApplicationContext());
        database.open();

        layoutInflater = (LayoutInflater) this.context.getSystemService(LAYOUT_INFLATER_SERVICE);
        // Adds the keep-screen-on flag only when the stored screen_timeout preference is false.
        // activateDevice writes that preference from use_system_screen_timeout.
        if (!DeviceUtil.getBooleanSetting(this.getApplicationContext(), "screen_timeout", false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // Every visit to this screen stores user_mode 1 and admin_mode false in the settings
        // store.
        DeviceUtil.putIntSetting(getApplicationContext(), "user_mode", 1);
        DeviceUtil.putBooleanSetting(getApplicationContext(), "admin_mode", false);
        DeviceUtil.putBooleanSetting(getApplicationContext(), "admin_mode", false);

        // An upgrade_status of "0" selects the demo label for the tracked view event, and any
        // other stored value selects the plain label. A successful activateDevice sets it to "1".
        if (!DeviceUtil.getSettingString(getApplicationContext(), "upgrade_status", "0").equalsIgnoreCase("0")) {
            GoKioskApp.getTracker().send(new HitBuilders.EventBuilder("Activiy-ImportORExport", "View").setLabel("IExport To Cloud").build());

        } else {
            GoKioskApp.getTracker().send(new HitBuilders.EventBuilder("Activiy-ImportORExport-Demo", "View").setLabel("IExport To Cloud").build());

        }

        toolbar = getSupportActionBar();
        if (toolbar != null) {
            toolbar.setDisplayHomeAsUpEnabled(true);
        }
        themeManager = new ThemeManager(this);
        ThemeManager.styleWindow(getWindow(), toolbar);

        cloudIdInput = findViewById(R.id.edtTxtCloudID);

        titleText = findViewById(R.id.txtTitle);
        clearHistoryText = findViewById(R.id.txtClearHistory);
        // The underline span covers the whole clear-history label, from index 0 to its length.
        SpannableString spanString = new SpannableString(this.getString(R.string.clear_history));
        spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
        clearHistoryText.setText(spanString);

        historyRecycler = findViewById(R.id.listHistory);

        importExportButton = findViewById(R.id.btnImportExport);
        scanQrButton = findViewById(R.id.btnScanQR);
        showQrButton = findViewById(R.id.btnShowQR);
        cancelButton = findViewById(R.id.btnCancel);

        importExportButton.setOnClickListener(this);
        scanQrButton.setOnClickListener(this);
        showQrButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        clearHistoryText.setOnClickListener(this);

        if (isExportMode) {
            titleText.setText("Export Settings");
            importExportButton.setText("Export");
        } else {
            titleText.setText("Import Settings");
            importExportButton.setText("Import");
        }


        // An adapter over the still-empty list is attached as soon as the layout manager is set.
        // It is replaced below once the history has been loaded.
        historyAdapter = new CloudHistoryAdapter(historyItems);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        historyRecycler.setLayoutManager(mLayoutManager);
        historyRecycler.setItemAnimator(new DefaultItemAnimator());
        historyRecycler.setAdapter(historyAdapter);

        // loadCloudHistory returns a new list, so from here on the field no longer points at the
        // list the first adapter was given.
        historyItems = loadCloudHistory();

        // Tapping a history entry puts its cloud ID in the input and recolours the button the same
        // way the TextWatcher does, so either path leaves the same look.
        historyAdapter = new CloudHistoryAdapter(this.context, historyItems, new HistoryClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                String cloudId = historyItems.get(position).getCloudId();
                cloudIdInput.setText(cloudId);
                Drawable drawable;
                if (cloudIdInput.getText().toString().length() > 0) {
                    // A stored strPrimaryColor of 0, the default when unset, selects the fixed
                    // fallback colour. Any other value is used for the button_bg background.
                    int primaryColor = DeviceUtil.getIntSetting(ActivityImportOrExportSettings.this, "strPrimaryColor", 0);
                    if (primaryColor != 0) {
                        drawable = AppCompatResources.getDrawable(ActivityImportOrExportSettings.this, R.drawable.button_bg);
                        drawable = DrawableCompat.wrap(drawable);
                        DrawableCompat.setTint(drawable, primaryColor);
                        importExportButton.setBackgroundDrawable(drawable);
                    } else {
                        drawable = AppCompatResources.getDrawable(ActivityImportOrExportSettings.this, R.drawable.button_bg);
                        drawable = DrawableCompat.wrap(drawable);
                        DrawableCompat.setTint(drawable, Color.parseColor("#990D00"));
                        importExportButton.setBackgroundDrawable(drawable);
                    }
                } else {
                    // An empty input shows the gray background. The button stays clickable, and
                    // onClick reports the empty ID with a toast.
                    importExportButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.import_full_gray));
                }
            }
        });

        historyRecycler.setAdapter(historyAdapter);

        // Recolours the button on every change, including text set from code by onActivityResult
        // and by history taps.
        cloudIdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Drawable drawable;
                // The length is measured before trimming, so a single space already gives the
                // coloured background even though onClick would reject it as empty.
                if (s.length() > 0) {
                    int primaryColor = DeviceUtil.getIntSetting(ActivityImportOrExportSettings.this, "strPrimaryColor", 0);
                    if (primaryColor != 0) {
                        drawable = AppCompatResources.getDrawable(ActivityImportOrExportSettings.this, R.drawable.button_bg);
                        drawable = DrawableCompat.wrap(drawable);
                        DrawableCompat.setTint(drawable, primaryColor);
                        importExportButton.setBackgroundDrawable(drawable);
                    } else {
                        drawable = AppCompatResources.getDrawable(ActivityImportOrExportSettings.this, R.drawable.button_bg);
                        drawable = DrawableCompat.wrap(drawable);
                        DrawableCompat.setTint(drawable, Color.parseColor("#990D00"));
                        importExportButton.setBackgroundDrawable(drawable);
                    }
                } else {
                    importExportButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.import_full_gray));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed through onBackPressed and reported as handled, so the default key
        // handling never sees it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.i("ExportSettings", "Back Pressed");
            this.onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar's home item navigates back. The method returns true for every item, so
        // none reach the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
                return true;
        }

        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Because the database is closed here, reply handlers that run while the activity is
        // paused must reopen it, and they do.
        if (database != null)
            database.close();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (rQueue != null) {
            rQueue.stop();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-arms the buttons after returning from the scanner or QR screen, since both left
        // actionAvailable false when they started.
        actionAvailable = true;

        // The theme and window styling are applied again on each resume, so changes made on other
        // screens show up here.
        setTheme(DeviceUtil.themeResId);
        themeManager = new ThemeManager(this);
        ThemeManager.styleWindow(getWindow(), toolbar);


        if (database != null) {
            // Reopens only if onPause closed it. A null database, which cannot happen after
            // onCreate, is skipped.
            if (!database.isOpen()) {
                database.open();
            }
        }
    }

    /**
     * Builds, but does not show, the dialog asking for the last three characters of
     * activationCode; the caller shows it. exportSetting is the settings_file object from the
     * import reply, and it reaches activateDevice only after the characters match. The code must
     * have at least three characters, since a negative len makes substring throw.
     */
    public AlertDialog createActivationCodeDialog(String activationCode, JSONObject exportSetting) {
        final JSONObject jsonObj = exportSetting;
        ActivityImportOrExportSettings.layoutInflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        // The dialog layout is inflated with this activity's R.id.root view as the parent.
        final View layout = ActivityImportOrExportSettings.layoutInflater.inflate(R.layout.qr_activation_dialog, (ViewGroup) this.findViewById(R.id.root));
        final EditText actEditText1 = (EditText) layout.findViewById(R.id.edtTxtLastActCode1);
        final EditText actEditText2 = (EditText) layout.findViewById(R.id.edtTxtLastActCode2);
        final EditText actEditText3 = (EditText) layout.findViewById(R.id.edtTxtLastActCode3);
        final TextView actCode = (TextView) layout.findViewById(R.id.txtActivationCode);
        // The user has to confirm the last three characters of the activation code
        int len = activationCode.length() - 3;
        actCode.setText(activationCode.substring(0, len));

        final TextView txtOk = (TextView) layout.findViewById(R.id.tvOk);
        final ImageView cross_img = (ImageView) layout.findViewById(R.id.imgCloseDialog);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(layout);

        Log.i("ExportSettings", "returning builder!");
        final AlertDialog dialog = builder.create();
        // The soft keyboard opens together with the dialog, so the user can type into the first
        // box straight away.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        // Each box takes one character. Typing one moves focus forward, and emptying the second or
        // third box moves focus back, so the three boxes act like one short entry field.
        actEditText1.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (actEditText1.getText().toString().length() == 1) {
                    actEditText2.requestFocus();
                }
            }
        });
        actEditText2.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (actEditText2.getText().toString().length() == 1) {
                    actEditText3.requestFocus();
                } else if (actEditText2.getText().toString().length() == 0) {
                    actEditText1.requestFocus();
                }
            }
        });
        actEditText3.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (actEditText3.getText().toString().length() == 0) {
                    actEditText2.requestFocus();
                }
            }
        });

        txtOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The three boxes are joined in order. For example, for the code "K7Q29XM" (length
                // 7), len is 4, so the expected text is "9XM" and the boxes must hold "9", "X" and
                // "M". The comparison is case-sensitive.
                String strExtraCode = actEditText1.getText().toString() + actEditText2.getText().toString() + actEditText3.getText().toString();
                Log.e("act", strExtraCode);
                // On a match the dialog closes and activation starts only if a connection exists.
                // Otherwise the failure dialog is shown and the whole import has to be started
                // again.
                if (strExtraCode.equals(activationCode.substring(len))) {
                    dialog.dismiss();
                    if (DeviceUtil.isNetworkConnected(ActivityImportOrExportSettings.this.context)) {
                        activateDevice(jsonObj, activationCode);
                    } else {
                        UserSettingsActivity.showErrorDialog(getString(R.string.message_of_activation_fail_from_server_dialog), context);
                    }

                } else {
                    // On a mismatch a toast is shown and a new dialog is built from the same code
                    // and settings, so the user can retry without importing again.
                    Toast.makeText(getApplication(), getString(R.string.invalid_activation_code), Toast.LENGTH_SHORT).show();
                    AlertDialog dlg = createActivationCodeDialog(activationCode, jsonObj);
                    dlg.setCanceledOnTouchOutside(false);
                    dlg.show();
                }
            }
        });

        // The close icon only dismisses. Nothing is stored and activateDevice is never called.
        cross_img.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * Returns the builder without showing it; onClick displays it. Its OK listener dismisses the
     * dialog and requests CAMERA with cameraPermissionRequestCode, so the answer lands in
     * onRequestPermissionsResult just like a direct request.
     */
    public androidx.appcompat.app.AlertDialog.Builder createCameraPermissionDialog(Context context) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
        builder.setTitle(getString(R.string.app_name)).setMessage(getString(R.string.camera_permission));
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ActivityCompat.requestPermissions(ActivityImportOrExportSettings.this, new String[]{"android.permission.CAMERA"}, cameraPermissionRequestCode);
            }
        });
        return builder;
    }

    /**
     * Shows the cloud ID that an export just succeeded for. The dialog is not cancelable, so it
     * closes only through its two controls.
     */
    public Dialog createCloudIdDialog(Context context, String cloudId) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.custom_cloud_id_dialog);

        final TextView txtTitle = dialog.findViewById(R.id.txtTitle);
        final TextView txtMessage = dialog.findViewById(R.id.txtMessage);
        final TextView txtCloudId = dialog.findViewById(R.id.txtCloudId);
        final AppCompatButton positiveButton = dialog.findViewById(R.id.btn_red);
        final ImageView cross_img = dialog.findViewById(R.id.imgCloseDialog);

        // Title and message are fixed strings. Only the Cloud ID line changes, filled through
        // String.format with the given ID.
        txtTitle.setText(getString(R.string.pref_title_export_cloud));
        txtMessage.setText(getString(R.string.settings_exported_to_cloud));
        txtCloudId.setText(String.format("Cloud ID: %s", cloudId));

        // The red button dismisses the dialog and copies the cloud ID to the clipboard as plain
        // text under the label "label". The copy is skipped if no clipboard service is returned.
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("label", cloudId);
                if (clipboard != null)
                    clipboard.setPrimaryClip(clip);
            }
        });

        cross_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * Reads every history row into a new list. A null database or a null cursor gives an empty
     * list.
     */
    private ArrayList<EntitiesCloudHistory> loadCloudHistory() {
        ArrayList<EntitiesCloudHistory> historyItems = new ArrayList<>();
        if (database != null) {
            if (!database.isOpen()) {
                database.open();
            }
            Cursor curCloudHistory = database.getCloudHistory();
            if (curCloudHistory != null) {
                // Walking from the last row back to the first gives the reverse of cursor order.
                // On an empty cursor, moveToLast leaves the position before the first row, so the
                // loop never runs.
                curCloudHistory.moveToLast();
                while (curCloudHistory.isBeforeFirst() == false) {
                    String cloudId = curCloudHistory.getString(curCloudHistory
                            .getColumnIndex("cloud_id"));
                    String _updatedDate = curCloudHistory
                            .getString(curCloudHistory
                                    .getColumnIndex("updated_at"));
                    String _type = curCloudHistory.getString(curCloudHistory
                            .getColumnIndex("type"));
                    // The type column is parsed as an integer. Rows are written with "1" after an
                    // export and "2" after an import, and a non-numeric value would throw out of
                    // this method.
                    lastHistoryItem = new EntitiesCloudHistory(cloudId, _updatedDate, Integer.parseInt(_type));
                    historyItems.add(lastHistoryItem);
                    curCloudHistory.moveToPrevious();

                }
                // The cursor is closed only after the loop ends normally.
                curCloudHistory.close();
            }
        }
        return historyItems;
    }


    /**
     * Sends the cloud ID for lookup. On status 1 it records the ID in history and opens the
     * activation-code dialog built from the returned settings_file. It never reads or resets
     * actionAvailable.
     */
    public void importCloudSettings(String cloudID) {
        try {
            final String cloudIdText = cloudID;
            // The progress dialog cannot be cancelled by the user. Each reply handler dismisses it
            // before doing anything else.
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setTitle(getString(R.string.pref_title_import_cloud));
            progressDialog.setMessage(getString(R.string.importing_settings));
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
            progressDialog.show();

            Request<String> postReq = new StringRequest(Request.Method.POST, "https://app.vendor.example/app-cloud-settings/import", new Response.Listener<String>() {

                @Override
                public void onResponse(String result) {
                    // The reply must be a JSON object with an integer status and a string message.
                    // A missing key or an unparsable body throws into the catch below, which only
                    // prints the trace, so the user sees no message.
                    try {
                        // The dialog is dismissed before parsing, so the spinner goes away even
                        // when the reply turns out to be malformed.
                        if (progressDialog.isShowing()) {
                            try {
                                progressDialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        JSONObject jObj = new JSONObject(result);
                        Log.i("ExportSettings", jObj.optInt("status") + "Status");
                        int status = jObj.getInt("status");
                        String message = jObj.getString("message");
                        if (status == 1) {
                            Log.i("ExportSettings", "Successfully inserted");
                            if (database != null) {
                                if (!database.isOpen()) {
                                    database.open();
                                }
                                // The history row takes the input's current text and type "2". It
                                // is written before settings_file is checked, so the ID stays in
                                // history even if the activation code turns out to be missing.
                                database.saveCloudHistory(cloudIdInput.getText().toString(), "2");
                            }

                            // settings_file is required on status 1. Its activation_code decides
                            // the next step, and the whole object is kept so activateDevice can
                            // apply it later.
                            JSONObject settingFile = jObj.getJSONObject("settings_file");


                            String activation_code = settingFile.getString("activation_code");
                            if (activation_code != null) {
                                // A blank code, such as one made only of spaces, gets the
                                // not-found message instead of the dialog.
                                if (!activation_code.trim().isEmpty()) {
                                    Dialog activationCodeDialog = createActivationCodeDialog(activation_code, settingFile);
                                    activationCodeDialog.setCanceledOnTouchOutside(false);
                                    activationCodeDialog.show();
                                } else {
                                    UserSettingsActivity.showErrorDialog(context.getString(R.string.activation_code_not_found), context);
                                }
                            } else {
                                UserSettingsActivity.showErrorDialog(context.getString(R.string.activation_code_not_found), context);
                            }
                        } else {
                            Log.i("ExportSettings", "Successfully Not");
                            // Any status other than 1 shows the server's own message text.
                            UserSettingsActivity.showErrorDialog(message, context);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // This handler never inspects the reply body. It only closes the spinner and
                    // shows a generic error message.
                    if (progressDialog.isShowing()) {
                        try {
                            progressDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    Log.e("ExportSettings", "Server response null");
                    UserSettingsActivity.showErrorDialog(getString(R.string.something_went_wrong), context);

                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    // Posting parameters to post url
                    Map<String, String> params = new HashMap<String, String>();
                    // The trimmed cloud ID goes out with type "2", which marks an import, and
                    // product_type "1". Export sends type "1" instead.
                    params.put("cloud_id", cloudIdText);
                    params.put("type", "2");
                    params.put("product_type", "1");
                    return params;
                }
            };
            // Nothing after these calls waits for the reply, so the method returns with the
            // progress dialog still showing, and the handlers above finish the work.
            if (rQueue == null) {
                rQueue = Volley.newRequestQueue(this);
            }
            RequestQueue queue = rQueue;
            postReq.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1.0F));
            queue.add(postReq);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Snapshots the device's settings as JSON, sends them with the cloud ID, and on status 1
     * records the ID in history and shows it in createCloudIdDialog.
     */
    public void exportCloudSettings(String cloudID) {
        try {
            DeviceUtil.getSettingString(getApplicationContext(), "activation_code", "");
            final String cloudIdText = cloudID;
            // The settings are built before the request, so the upload carries the configuration
            // as it was when Export was tapped.
            final JSONObject jsonObj = DeviceUtil.buildSettingsJson(this.context);
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setTitle(getString(R.string.pref_title_export_cloud));
            progressDialog.setMessage(getString(R.string.exporting_your_device_settngs));
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
            progressDialog.show();

            Request<String> postReq = new StringRequest(Request.Method.POST, "https://app.vendor.example/app-cloud-settings/update", new Response.Listener<String>() {

                @Override
                public void onResponse(String result) {
                    // Reset first, so Export works again whatever the reply holds; the error
                    // handler and the outer catch block reset it the same way.
                    actionAvailable = true;
                    try {
                        if (progressDialog.isShowing()) {
                            try {
                                progressDialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        JSONObject jObj = new JSONObject(result);
                        Log.i("ExportSettings", jObj + "Status");
                        int status = jObj.getInt("status");
                        String message = jObj.getString("message");
                        if (status == 1) {
                            Log.i("ExportSettings", "Successfully inserted");
                            if (database != null) {
                                if (!database.isOpen()) {
                                    database.open();
                                }
                                // Type "1" marks an export in history; loadCloudHistory reads it
                                // back with Integer.parseInt.
                                database.saveCloudHistory(cloudIdInput.getText().toString(), "1");
                            }
                            // The dialog shows the input's current text, the same value just
                            // written to history.
                            Dialog dlg = createCloudIdDialog(context, cloudIdInput.getText().toString());
                            dlg.show();

                        } else if (jObj.getInt("status") == 0) {
                            // Status 0 shows the server's message. Any other status only closes
                            // the spinner and shows nothing.
                            Log.i("ExportSettings", "Successfully Not");
                            UserSettingsActivity.showErrorDialog(message, ActivityImportOrExportSettings.this.context);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    actionAvailable = true;
                    if (progressDialog.isShowing()) {
                        try {
                            progressDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    Log.e("ExportSettings", "Server response null");
                    UserSettingsActivity.showErrorDialog(getString(R.string.something_went_wrong), ActivityImportOrExportSettings.this.context);
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    // Posting parameters to post url
                    Map<String, String> params = new HashMap<String, String>();
                    // The uploaded settings travel as one JSON string under settings_file,
                    // together with the cloud ID, type "1" and product_type "1".
                    params.put("cloud_id", cloudIdText);
                    params.put("settings_file", jsonObj.toString());
                    params.put("type", "1");
                    params.put("product_type", "1");
                    return params;
                }
            };
            if (rQueue == null) {
                rQueue = Volley.newRequestQueue(this);
            }
            RequestQueue queue = rQueue;
            postReq.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1.0F));
            queue.add(postReq);
        } catch (Exception e) {
            // If building the snapshot or the request throws, the flag is reset so Export can be
            // tried again.
            actionAvailable = true;
            e.printStackTrace();
        }


    }


    /**
     * Sends the device details with the activation code. On a status 1 or 2 reply, it replaces the
     * local configuration with jsonObj, the settings_file from the import reply, then opens
     * HomeActivity and finishes both settings screens.
     */
    public void activateDevice(JSONObject jsonObj, String act_code) {
        final String activationCode = act_code;
        DeviceDetails mDeviceDetails = DeviceUtil.getDeviceDetails(this.context);
        try {
            DeviceDetails deviceDetails = mDeviceDetails;
            String mFCMTOken = deviceDetails.getDeviceToken();
            // When no device token is stored, a fresh one is fetched. An empty result stores ""
            // under device_token. A non-empty one is stored and copied into deviceDetails, so the
            // request parameters carry it.
            if (mFCMTOken.isEmpty()) {
                this.fcmToken = DeviceUtil.fetchFcmToken();
                if (TextUtils.isEmpty(this.fcmToken)) {
                    this.fcmToken = "";
                    DeviceUtil.putStringSetting(getApplicationContext(), "device_token", "");
                } else {
                    DeviceUtil.putStringSetting(getApplicationContext(), "device_token", this.fcmToken);
                    mFCMTOken = this.fcmToken;
                    deviceDetails.setDeviceToken(mFCMTOken);
                }
            }
            // The progress dialog is not cancelable, and both reply handlers dismiss it first.
            final ProgressDialog progressDialog = new ProgressDialog(this.context);
            progressDialog.setTitle(getString(R.string.pref_title_import_file));
            progressDialog.setMessage(getString(R.string.activation_in_progress));
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
            progressDialog.show();
            Request<String> singleReq = new StringRequest(1, "https://app.vendor.example/realtime_activated_device.php", new Response.Listener<String>() {
                public void onResponse(String response) {
                    if (progressDialog.isShowing()) {
                        try {
                            progressDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        Gson gson = new Gson();
                        ResponseBean mResponseJSON = new ResponseBean();
                        // The reply is mapped onto ResponseBean with Gson. A null result, for
                        // example from an empty body, takes the branch near the end that resets
                        // activation_status to 0.
                        mResponseJSON = (ResponseBean) gson.fromJson(response, ResponseBean.class);
                        if (mResponseJSON != null) {
                            Log.i("ExportSettings", mResponseJSON.getStatus() + "Status");
                            // Status 1 and status 2 run the same full sequence. Status 4 shows the
                            // expired dialog, and any other value shows the server's msg.
                            if (mResponseJSON.getStatus() == 1) {
                                // The activation state from the reply is saved first, so it stays
                                // saved even if a later step of the settings import throws.
                                DeviceUtil.putIntSetting(ActivityImportOrExportSettings.this.getApplicationContext(), "is_subscribe", mResponseJSON.getIs_subscribe());
                                DeviceUtil.putIntSetting(ActivityImportOrExportSettings.this.context, "activation_status", 1);
                                DeviceUtil.putStringSetting(ActivityImportOrExportSettings.this.context, "upgrade_status", "1");
                                // An activation code that is already stored is kept; the imported
                                // code is saved only when none exists.
                                if(DeviceUtil.getSettingString(ActivityImportOrExportSettings.this.context,"activation_code","").equals("")){
                                    DeviceUtil.putStringSetting(ActivityImportOrExportSettings.this.context, "activation_code", activationCode);
                                }
                                DeviceUtil.putDefaultString(ActivityImportOrExportSettings.this.getApplicationContext(), "email", mResponseJSON.getEmail());
                                DeviceUtil.putStringSetting(ActivityImportOrExportSettings.this.context, "activation_expire_date", mResponseJSON.getExpDate());
                                DeviceUtil.putIntSetting(ActivityImportOrExportSettings.this.context, "activation_trail_status", mResponseJSON.getIsTrial());
                                Spanned tSpanned = Html.fromHtml(mResponseJSON.getMsg());
                                // A duration of 1 is Toast.LENGTH_LONG. The server's msg is
                                // rendered as HTML before display.
                                Toast.makeText(ActivityImportOrExportSettings.this.context, tSpanned, 1).show();
                                DeviceUtil.putIntSetting(ActivityImportOrExportSettings.this.context, "subscribe_for_web", mResponseJSON.getIsSubscribeForWeb());
                                DeviceUtil.putIntSetting(ActivityImportOrExportSettings.this.getApplicationContext(), "admin_panel_access", mResponseJSON.getAdmin_panel_access());

                                // An existing realtime node is kept; the reply's node is stored
                                // only when none is set or it is blank.
                                String realtimeNode = PrefsStore.getInstance(context).getRealtimeDbNode();
                                if (realtimeNode == null || realtimeNode.trim().isEmpty()) {
                                    PrefsStore.getInstance(context).setRealtimeDbNode(mResponseJSON.getRealtime_db_node());

                                }
                                // Reads back the is_subscribe value written just above, so
                                // clearCloudData runs only when this reply marked the device as
                                // subscribed.
                                if (DeviceUtil.getIntSetting(context, "is_subscribe", 0) == 1) {
                                    HomeActivity.clearCloudData(context, activationCode);
                                }

                                // allowed_apps is required. It is read before the table is wiped,
                                // so a missing key throws before any app row is removed.
                                JSONArray allowed_apps = jsonObj.getJSONArray("allowed_apps");

                                if (database != null) {
                                    if (!database.isOpen()) {
                                        database.open();
                                    }
                                    // The app table is emptied and then refilled, so the imported
                                    // list replaces the old one instead of merging with it.
                                    database.deleteAllApps();
                                }
                                for (int a = 0; a < allowed_apps.length(); a++) {
                                    JSONObject app = allowed_apps.getJSONObject(a);
                                    // Every key except componentName and isSystemApp is required.
                                    // A missing one throws into the outer catch, and the apps
                                    // inserted so far stay, along with every preference already
                                    // written.
                                    int folderId = app.getInt("folderId");
                                    String packageName = app.getString("packageName");
                                    String appLabel = app.getString("appLabel");
                                    int appIcon = app.getInt("appIcon");
                                    String appPassword = app.getString("appPassword");
                                    int hideIcon = app.getInt("hideIconInHomescreen");
                                    int launchAtStartup = app.getInt("launchAppAtStartup");
                                    int restartOnRelaunch = app.getInt("restartAppOnRelaunch");
                                    String componentName = null;
                                    if (app.has("componentName")) {
                                        componentName = app.getString("componentName");
                                    }
                                    KioskAppDetail appDetail = new KioskAppDetail();
                                    appDetail.setFoderId(folderId);
                                    appDetail.setPackageName(packageName);
                                    appDetail.setAppLable(appLabel);
                                    appDetail.setAppIcon(appIcon);
                                    appDetail.setAppPassword(appPassword);
                                    appDetail.setHideIconinHomescreen(hideIcon);
                                    appDetail.setLaunchatStartup(launchAtStartup);
                                    appDetail.setRestartAppOnRelaunch(restartOnRelaunch);
                                    appDetail.setComponentName(componentName);
                                    // isSystemApp defaults to 0 when absent, and componentName
                                    // above stays null when absent.
                                    if (app.has("isSystemApp")) {
                                        int isSystemApp = app.getInt("isSystemApp");
                                        appDetail.setSystemApp(isSystemApp);
                                    } else {
                                        appDetail.setSystemApp(0);
                                    }
                                    if (database != null) {
                                        if (!database.isOpen()) {
                                            database.open();
                                        }
                                        database.insertApp(appDetail);
                                    }

                                }

                                // Websites are replaced only if the key exists. Without it, the
                                // current website tables are left as they are.
                                if (jsonObj.has("allowed_websites")) {
                                    JSONArray allowed_website = jsonObj.getJSONArray("allowed_websites");

                                    if (database != null) {
                                        if (!database.isOpen()) {
                                            database.open();
                                        }
                                        // Both the websites and their per-site settings are
                                        // cleared before the new entries go in, so no settings row
                                        // is left pointing at a removed site.
                                        database.deleteWebsiteNames();
                                        database.deleteWebsiteLinkSettings();
                                    }
                                    for (int a = 0; a < allowed_website.length(); a++) {
                                        JSONObject website = allowed_website.getJSONObject(a);
                                        int sub_domain = website.getInt("subdomain");
                                        int protocol = website.getInt("protocol");
                                        int startup = website.getInt("startup");
                                        String website_link = website.getString("websitelink");
                                        String website_name = website.getString("websitename");
                                        // iconpath is optional and defaults to "". subdomain,
                                        // protocol, startup, websitelink and websitename are
                                        // required.
                                        String iconpath = "";
                                        if (website.has("iconpath")) {
                                            iconpath = website.getString("iconpath");
                                        }
                                        WebsiteNames websiteNames = new WebsiteNames();

                                        websiteNames.setWebsiteProtocol(protocol);
                                        websiteNames.setStartup(startup);
                                        websiteNames.setSubdomain(sub_domain);
                                        websiteNames.setWebsiteDisplay(website_name);
                                        // The mapping crosses over: the websitelink value goes
                                        // into setWebsiteName, and websitename goes into
                                        // setWebsiteDisplay.
                                        websiteNames.setWebsiteName(website_link);
                                        websiteNames.setIconImagePath(iconpath);

                                        // The location, audio-video and incognito values each
                                        // default to 0 when the entry lacks them.
                                        int location_setting = 0;
                                        if (website.has("location_setting")) {
                                            location_setting = website.getInt("location_setting");
                                        }
                                        int audiovideo_setting = 0;
                                        if (website.has("audiovideo_setting")) {
                                            audiovideo_setting = website.getInt("audiovideo_setting");
                                        }
                                        int incognito_mode = 0;
                                        if (website.has("incognito_mode")) {
                                            incognito_mode = website.getInt("incognito_mode");
                                        }
                                        if (database != null) {
                                            if (!database.isOpen()) {
                                                database.open();
                                            }
                                            // The row id returned by insertWebsiteName, cast to int,
                                            // links each site's settings row to that site.
                                            long id = database.insertWebsiteName(websiteNames);
                                            database.insertWebsiteLinkSetting((int) id, location_setting, audiovideo_setting, incognito_mode);
                                        }
                                    }
                                }
                                // admin_password is required and goes into the database through
                                // updateLoginPassword, not into the preference store.
                                String admin_password = jsonObj.getString("admin_password");
                                if (database != null) {
                                    if (!database.isOpen()) {
                                        database.open();
                                    }
                                    database.updateLoginPassword(admin_password);
                                }


                                // browser_setting is optional. Every entry writes the same
                                // preference keys, so with several entries the last one wins.
                                // Inside an entry, every listed key is required.
                                if (jsonObj.has("browser_setting")) {
                                    JSONArray browser_settings = jsonObj.getJSONArray("browser_setting");
                                    for (int a = 0; a < browser_settings.length(); a++) {
                                        JSONObject browser_setting = browser_settings.getJSONObject(a);
                                        boolean single_url_mode = browser_setting.getBoolean("single_url_mode");
                                        boolean idle_page_time_out = browser_setting.getBoolean("idle_page_time_out");
                                        int time_out = browser_setting.getInt("timeout");
                                        boolean full_screen_mode = browser_setting.getBoolean("full_screen_mode");
                                        boolean always_hide_toolbar = browser_setting.getBoolean("always_hide_toolbar");
                                        boolean show_toolbar_on_swipe_down = browser_setting.getBoolean("show_toolbar");
                                        String orientation = browser_setting.getString("orientation");
                                        boolean screensaver = browser_setting.getBoolean("screensaver");
                                        int screensaver_timeout = browser_setting.getInt("screensaver_timeout");
                                        boolean home_icon = browser_setting.getBoolean("home_icon");
                                        boolean restart_app = browser_setting.getBoolean("restart_app");
                                        boolean clear_cookies = browser_setting.getBoolean("clear_cookies");
                                        boolean clear_forms = browser_setting.getBoolean("clear_forms");
                                        boolean reload_on_network_connect = browser_setting.getBoolean("reload_on_network");
                                        int delayed_load_on_startup = browser_setting.getInt("delayed_load_on_startup");
                                        boolean enable_blacklist = browser_setting.getBoolean("enable_blacklist");
                                        String blacklisturls = browser_setting.getString("blacklisturls");

                                        // Several JSON names differ from the preference keys.
                                        // show_toolbar becomes show_toolbar_on_swipe_down,
                                        // always_hide_toolbar becomes hide_toolbar, home_icon
                                        // becomes homeicon, restart_app becomes show_restart_app,
                                        // reload_on_network becomes reload_on_network_connect, and
                                        // blacklisturls becomes black_list_urls.
                                        DeviceUtil.putBooleanSetting(ActivityImportOrExportSettings.this.context, "single_url_mode", single_url_mode);
                                        DeviceUtil.putBooleanSetting(ActivityImportOrExportSettings.this.context, "idle_page_time_out", idle_page_time_out);
                                        DeviceUtil.putIntSetting(ActivityImportOrExportSettings.this.context, "timeout", time_out);
                                        DeviceUtil.putBooleanSetting(ActivityImportOrExportSettings.this.context, "full_screen_mode", full_screen_mode);
                                        DeviceUtil.putBooleanSetting(ActivityImportOrExportSettings.this.context, "hide_toolbar", always_hide_toolbar);
                                        DeviceUtil.putBooleanSetting(ActivityImportOrExportSettings.this.context, "show_toolbar_on_swipe_down", show_toolbar_on_swipe_down);
                                        DeviceUtil.putStringSetting(ActivityImportOrExportSettings.this.context, "orientation", orientation);
                                        DeviceUtil.putBooleanSetting(ActivityImportOrExportSettings.this.context, "screensaver", screensaver);
                                        DeviceUtil.putIntSetting(ActivityImportOrExportSettings.this.context, "screensaver_timeout", screensaver_timeout);
                                        DeviceUtil.putBooleanSetting(ActivityImportOrExportSettings.this.context, "homeicon", home_icon);
                                        DeviceUtil.putBooleanSetting(ActivityImportOrExportSettings.this.context, "show_restart_app", restart_app);
                                        DeviceUtil.putBooleanSetting(ActivityImportOrExportSettings.this.context, "clear_cookies", clear_cookies);
                                        DeviceUtil.putBooleanSetting(ActivityImportOrExportSettings.this.context, "clear_forms", clear_forms);
                                        DeviceUtil.putBooleanSetting(ActivityImportOrExportSettings.this.context, "reload_on_network_connect", reload_on_network_connect);
                                        DeviceUtil.putIntSetting(ActivityImportOrExportSettings.this.context, "delayed_load_on_startup", delayed_load_on_startup);
                                        DeviceUtil.putBooleanSetting(ActivityImportOrExportSettings.this.context, "enable_blacklist", enable_blacklist);
                                        DeviceUtil.putStringSetting(ActivityImportOrExportSettings.this.context, "black_list_urls", blacklisturls);
                                    }
                                }
                                // peripheral_settings is required. Its wifi, bluetooth and
                                // mobiledata flags are stored under the three fixed keys in the
                                // array below, and the last entry wins.
                                JSONArray peripheral_settings = jsonObj.getJSONArray("peripheral_settings");
                                for (int a = 0; a < peripheral_settings.length(); a++) {
                                    JSONObject peripheral_setting = peripheral_settings.getJSONObject(a);
                                    boolean wifi = peripheral_setting.getBoolean("wifi");
                                    boolean bluetooth = peripheral_setting.getBoolean("bluetooth");
                                    boolean mobile_data = peripheral_setting.getBoolean("mobiledata");
                                    String[] settings = new String[]{"Wifi Setting", "Bluetooth Setting",
                                            "Mobile Data Setting"};

                                    DeviceUtil.putBooleanSetting(ActivityImportOrExportSettings.this.context, settings[0], wifi);
                                    DeviceUtil.putBooleanSetting(ActivityImportOrExportSettings.this.context, settings[1], bluetooth);
                                    DeviceUtil.putBooleanSetting(ActivityImportOrExportSettings.this.context, settings[2], mobile_data);
                                }
                                // single_mode_app is stored as single_app_mode.
                                // use_system_screen_timeout is stored as screen_timeout, the key
                                // onCreate reads to decide on keep-screen-on. Both are required.
                                boolean single_mode_app = jsonObj.getBoolean("single_mode_app");
                                DeviceUtil.putBooleanSetting(ActivityImportOrExportSettings.this.context, "single_app_mode", single_mode_app);
                                boolean use_system_screen_timeout = jsonObj.getBoolean("use_system_screen_timeout");
                                DeviceUtil.putBooleanSetting(ActivityImportOrExportSettings.this.context, "screen_timeout", use_system_screen_timeout);
                                // enable_full_screen and homescreen_orientation are optional; when
                                // absent, their stored values are left unchanged.
                                if (jsonObj.has("enable_full_screen")) {
                                    boolean enable_full_screen = jsonObj.getBoolean("enable_full_screen");
                                    DeviceUtil.putBooleanSetting(ActivityImportOrExportSettings.this.context, "enable_full_screen", enable_full_screen);
                                }
                                if (jsonObj.has("homescreen_orientation")) {
                                    String homescreen_orientation = jsonObj.getString("homescreen_orientation");
                                    DeviceUtil.putStringSetting(ActivityImportOrExportSettings.this.context, "home_screen_orientation", homescreen_orientation);
                                }
                                // homescreen_wallpaper is required. Its systemWallpaper, path,
                                // fillType and textColor values are saved under select_setting,
                                // image_path, fill_type and text_color.
                                JSONArray wallPaper_array = jsonObj.getJSONArray("homescreen_wallpaper");
                                for (int a = 0; a < wallPaper_array.length(); a++) {
                                    JSONObject wallPaper_setting = wallPaper_array.getJSONObject(0);
                                    String system_wallpaper = wallPaper_setting.getString("systemWallpaper");
                                    String path = wallPaper_setting.getString("path");
                                    String fill_type = wallPaper_setting.getString("fillType");
                                    String text_color = wallPaper_setting.getString("textColor");
                                    DeviceUtil.putStringSetting(ActivityImportOrExportSettings.this.context, "select_setting", system_wallpaper);
                                    DeviceUtil.putStringSetting(ActivityImportOrExportSettings.this.context, "image_path", path);
                                    DeviceUtil.putStringSetting(ActivityImportOrExportSettings.this.context, "fill_type", fill_type);
                                    DeviceUtil.putStringSetting(ActivityImportOrExportSettings.this.context, "text_color", text_color);
                                }
                                // branding_status is required and must have at least one entry.
                                // Its status, homeScreenTitle and backgroundColor go to
                                // enable_brandng, gokiosk_admin and color_code.
                                JSONArray brandingStatus_array = jsonObj.getJSONArray("branding_status");
                                JSONObject brandingStatus_setting = brandingStatus_array.getJSONObject(0);
                                boolean status = brandingStatus_setting.getBoolean("status");
                                String backgroundColor = brandingStatus_setting.getString("backgroundColor");
                                String homeScreenTitle = brandingStatus_setting.getString("homeScreenTitle");
                                DeviceUtil.putBooleanSetting(ActivityImportOrExportSettings.this.context, "enable_brandng", status);
                                DeviceUtil.putStringSetting(ActivityImportOrExportSettings.this.context, "gokiosk_admin", homeScreenTitle);
                                DeviceUtil.putStringSetting(ActivityImportOrExportSettings.this.context, "color_code", backgroundColor);
                                // display_settings is optional. The JSON text_size value goes to
                                // text_size_sp, while selected_textsize_text goes to text_size.
                                // Likewise icon_size goes to icon_size_dp and selected_icon_text
                                // goes to icon_size.
                                if (jsonObj.has("display_settings")) {
                                    JSONArray displaySettings = jsonObj.getJSONArray("display_settings");
                                    for (int a = 0; a < displaySettings.length(); a++) {
                                        JSONObject displaySettinObj = displaySettings.getJSONObject(a);
                                        String selected_textsize_text = displaySettinObj.getString("selected_textsize_text");
                                        String text_size = displaySettinObj.getString("text_size");
                                        String selected_icon_text = displaySettinObj.getString("selected_icon_text");
                                        String icon_size = displaySettinObj.getString("icon_size");
                                        String spacing_between_icons = displaySettinObj.getString("spacing_between_icons");

                                        DeviceUtil.putStringSetting(ActivityImportOrExportSettings.this.context, "text_size_sp", text_size);
                                        DeviceUtil.putStringSetting(ActivityImportOrExportSettings.this.context, "text_size", selected_textsize_text);
                                        DeviceUtil.putStringSetting(ActivityImportOrExportSettings.this.context, "icon_size_dp", icon_size);
                                        DeviceUtil.putStringSetting(ActivityImportOrExportSettings.this.context, "icon_size", selected_icon_text);
                                        DeviceUtil.putStringSetting(ActivityImportOrExportSettings.this.context, "spacing_between_icon", spacing_between_icons);
                                    }
                                }
                                // notification_drawer_limit and number_of_taps are required and
                                // stored as setting_drawer and blocked_status.
                                int setting_drawer = jsonObj.getInt("notification_drawer_limit");
                                DeviceUtil.putIntSetting(ActivityImportOrExportSettings.this.context, "setting_drawer", setting_drawer);
                                int blocked_status = jsonObj.getInt("number_of_taps");
                                DeviceUtil.putIntSetting(ActivityImportOrExportSettings.this.context, "blocked_status", blocked_status);

                                Intent mainIntent = new Intent(ActivityImportOrExportSettings.this.context, HomeActivity.class);
                                // -1 is Activity.RESULT_OK, reported to whichever screen started
                                // this one for a result.
                                ActivityImportOrExportSettings.this.setResult(-1);
                                mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                ActivityImportOrExportSettings.this.context.startActivity(mainIntent);


                                // Closing both the ImportExportSettings screen and this one leaves
                                // HomeActivity as the screen in front.
                                if (ImportExportSettings.instance != null)
                                    ImportExportSettings.instance.finish();

                                if (ActivityImportOrExportSettings.activeInstance != null)
                                    ActivityImportOrExportSettings.activeInstance.finish();

                                // Subscription data is synced and the services started only after
                                // HomeActivity has been launched, and only when the reply marked
                                // the device as subscribed.
                                if (DeviceUtil.getIntSetting(getApplicationContext(), "is_subscribe", 0) == 1) {
                                    HomeActivity.sendDeviceDetailsBroadcast(ActivityImportOrExportSettings.this.context);
                                    HomeActivity.sendAllAppsBroadcast(ActivityImportOrExportSettings.this.context);
                                }
                                // Returning here skips the failure message at the end of the
                                // handler.
                                return;

                            }
                            // Status 4 stores nothing. It shows the expired dialog, built from a
                            // new ActivateAppActivity object with this activity as the host.
                            if (mResponseJSON.getStatus() == 4) {
                                ActivateAppActivity ateInst = new ActivateAppActivity();
                                Dialog dlg = ateInst.createExpiredDialog(ActivityImportOrExportSettings.this, context);
                                dlg.setCanceledOnTouchOutside(false);
                                dlg.show();
                                return;
                            }
                            // Status 2 repeats the status 1 sequence step by step, so a change to
                            // how settings are applied has to be made in both branches.
                            if (mResponseJSON.getStatus() == 2) {
                                DeviceUtil.putIntSetting(ActivityImportOrExportSettings.this.getApplicationContext(), "is_subscribe", mResponseJSON.getIs_subscribe());
                                DeviceUtil.putIntSetting(ActivityImportOrExportSettings.this.context, "activation_status", 1);
                                DeviceUtil.putStringSetting(ActivityImportOrExportSettings.this.context, "upgrade_status", "1");
                                if(DeviceUtil.getSettingString(ActivityImportOrExportSettings.this.context,"activation_code","").equals("")){
                                    DeviceUtil.putStringSetting(ActivityImportOrExportSettings.this.context, "activation_code", activationCode);
                                }
                                DeviceUtil.putDefaultString(ActivityImportOrExportSettings.this.getApplicationContext(), "email", mResponseJSON.getEmail());
                                DeviceUtil.putStringSetting(ActivityImportOrExportSettings.this.context, "activation_expire_date", mResponseJSON.getExpDate());
                                DeviceUtil.putIntSetting(ActivityImportOrExportSettings.this.context, "activation_trail_status", mResponseJSON.getIsTrial());
                                Spanned tSpanned = Html.fromHtml(mResponseJSON.getMsg());
                                Toast.makeText(ActivityImportOrExportSettings.this.context, tSpanned, 1).show();
                                DeviceUtil.putIntSetting(ActivityImportOrExportSettings.this.context, "subscribe_for_web", mResponseJSON.getIsSubscribeForWeb());
                                DeviceUtil.putIntSetting(ActivityImportOrExportSettings.this.getApplicationContext(), "admin_panel_access", mResponseJSON.getAdmin_panel_access());

                                String realtimeNode = PrefsStore.getInstance(context).getRealtimeDbNode();
                                if (realtimeNode == null || realtimeNode.trim().isEmpty()) {
                                    PrefsStore.getInstance(context).setRealtimeDbNode(mResponseJSON.getRealtime_db_node());

                                }
                                if (DeviceUtil.getIntSetting(context, "is_subscribe", 0) == 1) {
                                    HomeActivity.clearCloudData(context, activationCode);
                                }

                                // As in the status 1 branch, the app list is read before the wipe,
                                // so a missing allowed_apps key leaves the table as it was.
                                JSONArray allowed_apps = jsonObj.getJSONArray("allowed_apps");

                                if (database != null) {
                                    if (!database.isOpen()) {
                                        database.open();
                                    }
                                    database.deleteAllApps();
                                }
                                for (int a = 0; a < allowed_apps.length(); a++) {
                                    JSONObject app = allowed_apps.getJSONObject(a);
                                    int folderId = app.getInt("folderId");
                                    String packageName = app.getString("packageName");
                                    String appLabel = app.getString("appLabel");
                                    int appIcon = app.getInt("appIcon");
                                    String appPassword = app.getString("appPassword");
                                    int hideIcon = app.getInt("hideIconInHomescreen");
                                    int launchAtStartup = app.getInt("launchAppAtStartup");
                                    int restartOnRelaunch = app.getInt("restartAppOnRelaunch");
                                    String componentName = null;
                                    if (app.has("componentName")) {
                                        componentName = app.getString("componentName");
                                    }
                                    KioskAppDetail appDetail = new KioskAppDetail();
                                    appDetail.setFoderId(folderId);
                                    appDetail.setPackageName(packageName);
                                    appDetail.setAppLable(appLabel);
                                    appDetail.setAppIcon(appIcon);
                                    appDetail.setAppPassword(appPassword);
                                    appDetail.setHideIconinHomescreen(hideIcon);
                                    appDetail.setLaunchatStartup(launchAtStartup);
                                    appDetail.setRestartAppOnRelaunch(restartOnRelaunch);
                                    appDetail.setComponentName(componentName);
                                    if (app.has("isSystemApp")) {
                                        int isSystemApp = app.getInt("isSystemApp");
                                        appDetail.setSystemApp(isSystemApp);
                                    } else {
                                        appDetail.setSystemApp(0);
                                    }

                                    if (database != null) {
                                        if (!database.isOpen()) {
                                            database.open();
                                        }
                                        database.insertApp(appDetail);
                                    }
                                }

                                // Websites and their settings are replaced only when
                                // allowed_websites is present, using the same key crossover and
                                // zero defaults as above.
                                if (jsonObj.has("allowed_websites")) {
                                    JSONArray allowed_website = jsonObj.getJSONArray("allowed_websites");
                                    if (database != null) {
                                        if (!database.isOpen()) {
                                            database.open();
                                        }
                                        database.deleteWebsiteNames();
                                        database.deleteWebsiteLinkSettings();
                                    }
                                    for (int a = 0; a < allowed_website.length(); a++) {
                                        JSONObject website = allowed_website.getJSONObject(a);
                                        int sub_domain = website.getInt("subdomain");
                                        int protocol = website.getInt("protocol");
                                        int startup = website.getInt("startup");
                                        String website_link = website.getString("websitelink");
                                        String website_name = website.getString("websitename");
                                        String iconpath = "";
                                        if (website.has("iconpath")) {
                                            iconpath = website.getString("iconpath");
                                        }
                                        WebsiteNames websiteNames = new WebsiteNames();
                                        websiteNames.setWebsiteProtocol(protocol);
                                        websiteNames.setStartup(startup);
                                        websiteNames.setSubdomain(sub_domain);
                                        websiteNames.setWebsiteDisplay(website_name);
                                        websiteNames.setWebsiteName(website_link);
                                        websiteNames.setIconImagePath(iconpath);

                                        int location_setting = 0;
                                        if (website.has("location_setting")) {
                                            location_setting = website.getInt("location_setting");
                                        }
                                        int audiovideo_setting = 0;
                                        if (website.has("audiovideo_setting")) {
                                            audiovideo_setting = website.getInt("audiovideo_setting");
                                        }
                                        int incognito_mode = 0;
                                        if (website.has("incognito_mode")) {
                                            incognito_mode = website.getInt("incognito_mode");
                                        }
                                        if (database != null) {
                                            if (!database.isOpen()) {
                                                database.open();
                                            }
                                            long id = database.insertWebsiteName(websiteNames);
                                            database.insertWebsiteLinkSetting((int) id, location_setting, audiovideo_setting, incognito_mode);

                                        }
                                    }
                                }
                                // The admin password is required here as well. A missing key
                                // throws after apps and websites have already been replaced.
                                String admin_password = jsonObj.getString("admin_password");
                                if (database != null) {
                                    if (!database.isOpen()) {
                                        database.open();
                                    }
                                    database.updateLoginPassword(admin_password);
                                }


                                // With several browser_setting entries the last one wins, because
                                // each writes the same keys.
                                if (jsonObj.has("browser_setting")) {
                                    JSONArray browser_settings = jsonObj.getJSONArray("browser_setting");
                                    for (int a = 0; a < browser_settings.length(); a++) {
                                        JSONObject browser_setting = browser_settings.getJSONObject(a);
                                        boolean single_url_mode = browser_setting.getBoolean("single_url_mode");
                                        boolean idle_page_time_out = browser_setting.getBoolean("idle_page_time_out");
                                        int time_out = browser_setting.getInt("timeout");
                                        boolean full_screen_mode = browser_setting.getBoolean("full_screen_mode");
                                        boolean always_hide_toolbar = browser_setting.getBoolean("always_hide_toolbar");
                                        boolean show_toolbar_on_swipe_down = browser_setting.getBoolean("show_toolbar");
                                        String orientation = browser_setting.getString("orientation");
                                        boolean screensaver = browser_setting.getBoolean("screensaver");
                                        int screensaver_timeout = browser_setting.getInt("screensaver_timeout");
                                        boolean home_icon = browser_setting.getBoolean("home_icon");
                                        boolean restart_app = browser_setting.getBoolean("restart_app");
                                        boolean clear_cookies = browser_setting.getBoolean("clear_cookies");
                                        boolean clear_forms = browser_setting.getBoolean("clear_forms");
                                        boolean reload_on_network_connect = browser_setting.getBoolean("reload_on_network");
                                        int delayed_load_on_startup = browser_setting.getInt("delayed_load_on_startup");
                                        boolean enable_blacklist = browser_setting.getBoolean("enable_blacklist");
                                        String blacklisturls = browser_setting.getString("blacklisturls");

                                        DeviceUtil.putBooleanSetting(ActivityImportOrExportSettings.this.context, "single_url_mode", single_url_mode);
                                        DeviceUtil.putBooleanSetting(ActivityImportOrExportSettings.this.context, "idle_page_time_out", idle_page_time_out);
                                        DeviceUtil.putIntSetting(ActivityImportOrExportSettings.this.context, "timeout", time_out);
                                        DeviceUtil.putBooleanSetting(ActivityImportOrExportSettings.this.context, "full_screen_mode", full_screen_mode);
                                        DeviceUtil.putBooleanSetting(ActivityImportOrExportSettings.this.context, "hide_toolbar", always_hide_toolbar);
                                        DeviceUtil.putBooleanSetting(ActivityImportOrExportSettings.this.context, "show_toolbar_on_swipe_down", show_toolbar_on_swipe_down);
                                        DeviceUtil.putStringSetting(ActivityImportOrExportSettings.this.context, "orientation", orientation);
                                        DeviceUtil.putBooleanSetting(ActivityImportOrExportSettings.this.context, "screensaver", screensaver);
                                        DeviceUtil.putIntSetting(ActivityImportOrExportSettings.this.context, "screensaver_timeout", screensaver_timeout);
                                        DeviceUtil.putBooleanSetting(ActivityImportOrExportSettings.this.context, "homeicon", home_icon);
                                        DeviceUtil.putBooleanSetting(ActivityImportOrExportSettings.this.context, "show_restart_app", restart_app);
                                        DeviceUtil.putBooleanSetting(ActivityImportOrExportSettings.this.context, "clear_cookies", clear_cookies);
                                        DeviceUtil.putBooleanSetting(ActivityImportOrExportSettings.this.context, "clear_forms", clear_forms);
                                        DeviceUtil.putBooleanSetting(ActivityImportOrExportSettings.this.context, "reload_on_network_connect", reload_on_network_connect);
                                        DeviceUtil.putIntSetting(ActivityImportOrExportSettings.this.context, "delayed_load_on_startup", delayed_load_on_startup);
                                        DeviceUtil.putBooleanSetting(ActivityImportOrExportSettings.this.context, "enable_blacklist", enable_blacklist);
                                        DeviceUtil.putStringSetting(ActivityImportOrExportSettings.this.context, "black_list_urls", blacklisturls);
                                    }
                                }
                                // The peripheral flags use the same three fixed keys as the status
                                // 1 branch.
                                JSONArray peripheral_settings = jsonObj.getJSONArray("peripheral_settings");
                                for (int a = 0; a < peripheral_settings.length(); a++) {
                                    JSONObject peripheral_setting = peripheral_settings.getJSONObject(a);
                                    boolean wifi = peripheral_setting.getBoolean("wifi");
                                    boolean bluetooth = peripheral_setting.getBoolean("bluetooth");
                                    boolean mobile_data = peripheral_setting.getBoolean("mobiledata");
                                    String[] settings = new String[]{"Wifi Setting", "Bluetooth Setting",
                                            "Mobile Data Setting"};
                                    DeviceUtil.putBooleanSetting(ActivityImportOrExportSettings.this.context, settings[0], wifi);
                                    DeviceUtil.putBooleanSetting(ActivityImportOrExportSettings.this.context, settings[1], bluetooth);
                                    DeviceUtil.putBooleanSetting(ActivityImportOrExportSettings.this.context, settings[2], mobile_data);
                                }
                                boolean single_mode_app = jsonObj.getBoolean("single_mode_app");
                                DeviceUtil.putBooleanSetting(ActivityImportOrExportSettings.this.context, "single_app_mode", single_mode_app);
                                boolean use_system_screen_timeout = jsonObj.getBoolean("use_system_screen_timeout");
                                DeviceUtil.putBooleanSetting(ActivityImportOrExportSettings.this.context, "screen_timeout", use_system_screen_timeout);
                                if (jsonObj.has("enable_full_screen")) {
                                    boolean enable_full_screen = jsonObj.getBoolean("enable_full_screen");
                                    DeviceUtil.putBooleanSetting(ActivityImportOrExportSettings.this.context, "enable_full_screen", enable_full_screen);
                                }
                                if (jsonObj.has("homescreen_orientation")) {
                                    String homescreen_orientation = jsonObj.getString("homescreen_orientation");
                                    DeviceUtil.putStringSetting(ActivityImportOrExportSettings.this.context, "home_screen_orientation", homescreen_orientation);
                                }
                                // The wallpaper array is required in this branch too, with the
                                // same key mapping.
                                JSONArray wallPaper_array = jsonObj.getJSONArray("homescreen_wallpaper");
                                for (int a = 0; a < wallPaper_array.length(); a++) {
                                    JSONObject wallPaper_setting = wallPaper_array.getJSONObject(0);
                                    String system_wallpaper = wallPaper_setting.getString("systemWallpaper");
                                    String path = wallPaper_setting.getString("path");
                                    String fill_type = wallPaper_setting.getString("fillType");
                                    String text_color = wallPaper_setting.getString("textColor");
                                    DeviceUtil.putStringSetting(ActivityImportOrExportSettings.this.context, "select_setting", system_wallpaper);
                                    DeviceUtil.putStringSetting(ActivityImportOrExportSettings.this.context, "image_path", path);
                                    DeviceUtil.putStringSetting(ActivityImportOrExportSettings.this.context, "fill_type", fill_type);
                                    DeviceUtil.putStringSetting(ActivityImportOrExportSettings.this.context, "text_color", text_color);
                                }
                                // Branding needs at least one entry here as well; an empty array
                                // throws into the outer catch.
                                JSONArray brandingStatus_array = jsonObj.getJSONArray("branding_status");
                                JSONObject brandingStatus_setting = brandingStatus_array.getJSONObject(0);
                                boolean status = brandingStatus_setting.getBoolean("status");
                                String backgroundColor = brandingStatus_setting.getString("backgroundColor");
                                String homeScreenTitle = brandingStatus_setting.getString("homeScreenTitle");
                                DeviceUtil.putBooleanSetting(ActivityImportOrExportSettings.this.context, "enable_brandng", status);
                                DeviceUtil.putStringSetting(ActivityImportOrExportSettings.this.context, "gokiosk_admin", homeScreenTitle);
                                DeviceUtil.putStringSetting(ActivityImportOrExportSettings.this.context, "color_code", backgroundColor);
                                // Display sizes follow the same crossed mapping between JSON names
                                // and preference keys.
                                if (jsonObj.has("display_settings")) {
                                    JSONArray displaySettings = jsonObj.getJSONArray("display_settings");
                                    for (int a = 0; a < displaySettings.length(); a++) {
                                        JSONObject displaySettinObj = displaySettings.getJSONObject(a);
                                        String selected_textsize_text = displaySettinObj.getString("selected_textsize_text");
                                        String text_size = displaySettinObj.getString("text_size");
                                        String selected_icon_text = displaySettinObj.getString("selected_icon_text");
                                        String icon_size = displaySettinObj.getString("icon_size");
                                        String spacing_between_icons = displaySettinObj.getString("spacing_between_icons");
                                        DeviceUtil.putStringSetting(ActivityImportOrExportSettings.this.context, "text_size_sp", text_size);
                                        DeviceUtil.putStringSetting(ActivityImportOrExportSettings.this.context, "text_size", selected_textsize_text);
                                        DeviceUtil.putStringSetting(ActivityImportOrExportSettings.this.context, "icon_size_dp", icon_size);
                                        DeviceUtil.putStringSetting(ActivityImportOrExportSettings.this.context, "icon_size", selected_icon_text);
                                        DeviceUtil.putStringSetting(ActivityImportOrExportSettings.this.context, "spacing_between_icon", spacing_between_icons);
                                    }
                                }

                                int setting_drawer = jsonObj.getInt("notification_drawer_limit");
                                DeviceUtil.putIntSetting(ActivityImportOrExportSettings.this.context, "setting_drawer", setting_drawer);


                                int blocked_status = jsonObj.getInt("number_of_taps");
                                DeviceUtil.putIntSetting(ActivityImportOrExportSettings.this.context, "blocked_status", blocked_status);

                                // HomeActivity is started, RESULT_OK is set and both settings
                                // screens are closed, exactly as for status 1.
                                Intent mainIntent = new Intent(ActivityImportOrExportSettings.this.context, HomeActivity.class);
                                ActivityImportOrExportSettings.this.setResult(-1);
                                mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                ActivityImportOrExportSettings.this.context.startActivity(mainIntent);


                                if (ImportExportSettings.instance != null)
                                    ImportExportSettings.instance.finish();

                                if (ActivityImportOrExportSettings.activeInstance != null)
                                    ActivityImportOrExportSettings.activeInstance.finish();

                                // The same subscription follow-up as status 1 runs after the
                                // hand-over.
                                if (DeviceUtil.getIntSetting(getApplicationContext(), "is_subscribe", 0) == 1) {
                                    HomeActivity.sendDeviceDetailsBroadcast(ActivityImportOrExportSettings.this.context);
                                    HomeActivity.sendAllAppsBroadcast(ActivityImportOrExportSettings.this.context);
                                }
                                return;
                            }
                            // Any other status stores nothing and shows the server's msg.
                            Log.i("ExportSettings", "Successfully Not inserted");
                            UserSettingsActivity.showErrorDialog(mResponseJSON.getMsg(), context);
                            return;
                        }
                        Log.e("ExportSettings", "Server response null");
                        // A null bean marks the device as not activated and shows the generic
                        // activation-failure dialog.
                        DeviceUtil.putIntSetting(ActivityImportOrExportSettings.this.context, "activation_status", 0);
                        UserSettingsActivity.showErrorDialog(getString(R.string.message_of_activation_fail_from_server_dialog), context);

                    } catch (Exception e) {
                        // Anything thrown after the spinner closed is only printed. The user sees
                        // no failure dialog, and whatever was saved before the error stays saved.
                        e.printStackTrace();
                    }
                    return;
                }
            }, new Response.ErrorListener() {
                // On a transport failure the reply is never parsed. activation_status is set to 0
                // and the same failure dialog as for a null bean is shown.
                public void onErrorResponse(VolleyError error) {
                    if (progressDialog.isShowing()) {
                        try {
                            progressDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    Log.e("ExportSettings", "Server response null");
                    DeviceUtil.putIntSetting(ActivityImportOrExportSettings.this.context, "activation_status", 0);
                    UserSettingsActivity.showErrorDialog(getString(R.string.message_of_activation_fail_from_server_dialog), context);
                }
            }) {
                // The parameters are read from deviceDetails when getParams() is called, so the token
                // filled in above is included. extra_info carries getEmailId, and product_type is
                // "1" as in the other requests.
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap();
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
            // Nothing here waits for the reply, so the method returns while the progress dialog is
            // showing, and the handlers above finish the work.
            RequestQueue queue = Volley.newRequestQueue(this);
            singleReq.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1.0F));
            queue.add(singleReq);
            return;
        } catch (Exception e) {
            // A failure while fetching the token or building the request is only printed. No
            // progress dialog is left behind if it had not been shown yet.
            e.printStackTrace();
            return;
        }
    }


}
