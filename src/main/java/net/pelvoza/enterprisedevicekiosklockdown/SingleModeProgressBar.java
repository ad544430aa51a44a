/*
 * Shows a timed progress screen, usually at startup, after which the device either drops into the
 * configured single app or single website or opens the admin user settings. A worker thread posts
 * one progress step per delayMillis to the main thread, and when the bar reports its maximum,
 * onValuesChanged chooses the outcome from launchMode and passwordEntered, then finishes. Tapping
 * the screen quickly the number of times stored in blocked_status, or tapping clickAdminText,
 * opens a password dialog checked against the database login password. A correct password makes
 * the end of the progress open UserSettingsActivity instead of the locked-down target. Back and
 * other key presses are swallowed so the screen cannot be left early.
 */
package net.pelvoza.enterprisedevicekiosklockdown;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.database.KioskDatabase;
import app.settings.DeviceUtil;
import app.settings.PrefsStore;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Arrays;

import net.pelvoza.allowedwebsites.WebViewActivity;
import net.pelvoza.enterprisedevicekiosklockdown.customview.NumberProgressBar;
import net.pelvoza.enterprisedevicekiosklockdown.customview.ValuePairListener;

public class SingleModeProgressBar extends AppCompatActivity implements ValuePairListener {

    Context context;
    TextView loadingText;
    TextView enteringAdminText;

    TextView clickAdminText;
    PackageManager packageManager;

    protected KioskDatabase database;

    /**
     * Sleep in ms between the 100 progress steps, so 300 gives about 30 seconds before the launch;
     * onCreate picks the tier and each admin dialog opened by tapping adds 20.
     */
    int delayMillis = 300;

    /**
     * Window in ms, measured from the first tap of a sequence, within which taps keep counting
     * toward the admin dialog.
     */
    int tapTimeoutMillis = 8000;
    /**
     * Set by a correct password; read once when progress completes to open user settings instead
     * of launching.
     */
    boolean passwordEntered = false;
    private AlertDialog passwordDialog;
    private Handler handler = new Handler();
    /**
     * Static copy of the "key" intent extra; it must be non-null by the time progress completes,
     * since equalsIgnoreCase is called on it.
     */
    public static String launchMode = "";
    /**
     * Touched only by the worker thread, which stops after 100 steps.
     */
    private int progressCounter = 0;
    SingleModeProgressBar self;
    private int tapCount = 0;
    private long lastTapTime = 0;
    private NumberProgressBar progressBar;
    String TAG = "BootUpProgressBarAct";

    private String getPassword() {
        return database.getLoginPassword();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        database.close();
    }

    /**
     * Left empty so the back key cannot leave the screen during the countdown.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Acts only when single_app_mode is on. It counts user rows (is_system_app 0) and launches
     * only if the count matches the expected one. If the count is wrong nothing is started, but
     * the caller still finishes this activity.
     */
    private void launchSingleAppMode() {

        if (DeviceUtil.getBooleanSetting(context, "single_app_mode", false)) {
            if (!database.isOpen()) {
                database.open();
            }
            Cursor cursor = database.getApps();
            cursor.moveToFirst();
            int total = 0;
            while (!cursor.isAfterLast()) {
                int isSystemApp = cursor.getInt(cursor.getColumnIndex("is_system_app"));
                if (isSystemApp == 0) {
                    total++;
                }
                cursor.moveToNext();
            }
            if (PrefsStore.getInstance(context).isEnterpriseStoreExists()) {
                // With the kiosk's own package listed, 2 user apps are required, and every row
                // except the kiosk's own package is launched, system rows included.
                if (total == 2) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        try {
                            String packageName = cursor.getString(cursor.getColumnIndex("package_name"));
                            String componentName = cursor.getString(cursor.getColumnIndex("component_name"));

                            if (!packageName.equals("net.pelvoza.enterprisedevicekiosklockdown")) {
                                Intent launchIntent = null;
                                // A stored component name gives an explicit launcher intent;
                                // otherwise the package manager's default launch intent for the
                                // package is used.
                                if (componentName != null && !componentName.trim().isEmpty()) {
                                    ComponentName cn = new ComponentName(packageName, componentName);
                                    launchIntent = new Intent(Intent.ACTION_MAIN);
                                    launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                                    // These flags start the target in its own task or bring its
                                    // existing task forward.
                                    launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                                    launchIntent.setComponent(cn);

                                    context.startActivity(launchIntent);
                                } else {
                                    launchIntent = packageManager.getLaunchIntentForPackage(packageName);
                                    context.startActivity(launchIntent);
                                }

                            }
                        } catch (Exception e) {
                            // Errors are caught per row, so a row that cannot be launched does not
                            // stop the loop from reaching later rows.
                            e.printStackTrace();
                        }

                        cursor.moveToNext();
                    }
                }
            } else {
                // Without the kiosk's package, exactly 1 user app is required, and every row,
                // system rows included, is launched.
                if (total == 1) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        try {
                            String packageName = cursor.getString(cursor.getColumnIndex("package_name"));
                            String componentName = cursor.getString(cursor.getColumnIndex("component_name"));
                            Intent launchIntent = null;
                            if (componentName != null && !componentName.trim().isEmpty()) {
                                ComponentName cn = new ComponentName(packageName, componentName);
                                launchIntent = new Intent(Intent.ACTION_MAIN);
                                launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                                launchIntent.setComponent(cn);

                                context.startActivity(launchIntent);
                            }else {
                                launchIntent = packageManager.getLaunchIntentForPackage(packageName);
                                context.startActivity(launchIntent);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        cursor.moveToNext();
                    }
                }
            }
            cursor.close();
        }
    }

    /**
     * Acts only when single_url_mode is on and exactly one website is stored. A link found in
     * DeviceUtil.emptyArray is refused with a toast. Otherwise WebViewActivity gets the link, name
     * and subdomain under the extra keys shown.
     */
    public void launchSingleUrlMode() {
        if (DeviceUtil.getBooleanSetting(context, "single_url_mode", false)) {
            Cursor websites = database.getWebsiteNames();
            if (websites.getCount() == 1) {
                websites.moveToFirst();
                if (Arrays.asList(DeviceUtil.emptyArray).contains(websites.getString(websites
                        .getColumnIndex("websitelink")))) {
                    Toast.makeText(context, "Blocked Urls", Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("www.intricare.net", websites.getString(websites
                            .getColumnIndex("websitelink")));
                    intent.putExtra("intricare", websites.getString(websites
                            .getColumnIndex("websitename")));
                    // The subdomain column must hold an integer string; parseInt throws on
                    // anything else, and nothing here catches it.
                    intent.putExtra("subdomain", Integer.parseInt(websites.getString(websites
                            .getColumnIndex("subdomain"))));
                    context.startActivity(intent);
                }
            }
            websites.close();
        }

    }

    /**
     * Builds a fresh dialog each time and keeps it in passwordDialog so the button listeners can
     * dismiss it.
     */
    public void showPasswordDialog() {
        passwordDialog = createPasswordDialog();
        passwordDialog.setCanceledOnTouchOutside(false);
        passwordDialog.show();
    }

    void openUserSettings() {
        Intent openUserSetting = new Intent(this, UserSettingsActivity.class);
        startActivity(openUserSetting);
    }

    /**
     * Builds the admin password dialog tinted with the stored primary color; a stored 0 falls back
     * to the fixed default.
     */
    public AlertDialog createPasswordDialog() {
        LayoutInflater inflater = (LayoutInflater) self
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater
                .inflate(R.layout.dialog_passoword, (ViewGroup) self.findViewById(R.id.root));
        final EditText passwordInput = layout
                .findViewById(R.id.EditText_Password);
        ImageView img =  layout.findViewById(R.id.imgCloseDialog);
        Button goToAdminSettings = layout.findViewById(R.id.btnGoToAdminSettings);
        int color = DeviceUtil.getIntSetting(self, "strPrimaryColor", 0);
        if (color == (0)) {
            color = Color.parseColor("#990D00");
            goToAdminSettings.setBackgroundColor(color);
        } else {
            goToAdminSettings.setBackgroundColor(color);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(self);

        builder.setView(layout);
        AlertDialog alertDialog = builder.create();
        // If the window cannot be reached, the error is only logged and the dialog is still
        // returned.
        try {
            alertDialog.getWindow()
                    .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);

        goToAdminSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A match dismisses the dialog and sets passwordEntered, so the launch is replaced
                // by user settings when progress ends. A mismatch shows a toast and rebuilds the
                // dialog, so the user stays prompted until they match or close it.
                if (passwordInput.getText().toString().equals(getPassword())) {
                    DeviceUtil.putBooleanSetting(context, "hint_llappsetting", false);
                    enteringAdminText.setVisibility(View.VISIBLE);
                    passwordDialog.dismiss();
                    passwordEntered = true;
                } else {
                    Toast.makeText(getApplication(), getString(R.string.toast_wrongpassword),
                            Toast.LENGTH_SHORT).show();
                    passwordDialog.dismiss();
                    showPasswordDialog();
                }
            }
        });

        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordDialog.dismiss();
                // Closing the dialog clears the admin_mode flag that the tap sequence set.
                if(DeviceUtil.getBooleanSetting(context,"admin_mode",false)){
                    DeviceUtil.putBooleanSetting(context,"admin_mode",false);
                }
            }
        });

        /**
         * Opens up the onScreen Keyboard while Entering PassWord Dialog is shown
         */
        InputMethodManager softInput = (InputMethodManager) this.getApplicationContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Asks for the keyboard on the password field right away; the soft input mode set above
        // keeps it visible when the dialog opens.
        if (softInput != null) {
            softInput.showSoftInput(passwordInput, 0);
        }
        return alertDialog;
    }

    /**
     * Reads the launch mode, keeps the screen on unless screen_timeout is on, and picks timing
     * from blocked_status. It then opens the database and starts the progress thread before
     * colouring the views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_singlemode_progressbar);
        launchMode = getIntent().getStringExtra("key");
        self = this;
        if(DeviceUtil.getBooleanSetting(getApplicationContext(),"screen_timeout",false)){
        }else{
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        loadingText = findViewById(R.id.tvLoading);
        clickAdminText = findViewById(R.id.tvClickAdmin);
        enteringAdminText = findViewById(R.id.txtEnteringAdmin);


        // Reads blocked_status, the tap count, with a default of 5. It falls in the first tier,
        // 300 ms per step and an 8 s tap window. A value of 25 gives 500 ms and 24 s, and values
        // above 50 keep the field defaults of 300 and 8000.
        if (DeviceUtil.getIntSetting(getApplicationContext(), "blocked_status",5)   <=10){
            delayMillis = 300;
            tapTimeoutMillis = 8000;
        }else if (DeviceUtil.getIntSetting(getApplicationContext(), "blocked_status",5)  <=20){
            delayMillis = 400;
            tapTimeoutMillis = 14000;
        }else if (DeviceUtil.getIntSetting(getApplicationContext(), "blocked_status",5)  <=30){
            delayMillis = 500;
            tapTimeoutMillis = 24000;
        }else if (DeviceUtil.getIntSetting(getApplicationContext(), "blocked_status",5)  <=50){
            delayMillis = 700;
            tapTimeoutMillis = 30000;
        }


        packageManager = getPackageManager();

        context = this;
        database = new KioskDatabase(this);
        database.open();
        progressBar = findViewById(R.id.numberProgressbar);
        progressBar.setOnProgressBarListener(this);
        // Background thread for the countdown; the progress view itself is only touched inside
        // runnables posted to handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (progressCounter < 100) {
                    progressCounter += 1;
                    // handler was created while the activity was being built on the main thread,
                    // so these posts run on the main thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.incrementProgressBy(1);
                        }
                    });
                    try {
                        // delayMillis is read on every step, so a change made by a tap takes
                        // effect on the next sleep.
                        Thread.sleep(delayMillis);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            }
        }).start();
        setTheme(DeviceUtil.themeResId);
        // A stored 0 means no color was chosen; the fixed default is used for the status bar, the
        // texts and the filled part of the bar.
        int color = DeviceUtil.getIntSetting(self, "strPrimaryColor", 0);
        if (color == (0)) {
            getWindow().setStatusBarColor(DeviceUtil.darkenColor(Color.parseColor("#990D00")));
            enteringAdminText.setTextColor(Color.parseColor("#990D00"));
            loadingText.setTextColor(Color.parseColor("#990D00"));
            progressBar.setReachedBarColor(Color.parseColor("#990D00"));
        } else {
            getWindow().setStatusBarColor(DeviceUtil.darkenColor(color));
            enteringAdminText.setTextColor(color);
            loadingText.setTextColor(color);
            progressBar.setReachedBarColor(color);
        }
    }

    /**
     * Returns false without calling super, so the activity's default key handling is skipped.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Counts taps on finger release. The check runs before the count is updated, so with
     * blocked_status 5, taps 1 to 5 within the window bring tapCount to 5, and the sixth tap opens
     * the dialog. Every ACTION_UP is consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            long currentTime = System.currentTimeMillis();

            // Sets admin_mode and opens the password dialog. Each time this happens the countdown
            // slows by 20 ms per step, giving more time to type.
            if (tapCount == DeviceUtil.getIntSetting(getApplicationContext(),"blocked_status",5)) {
                DeviceUtil.putBooleanSetting(getApplicationContext(),"admin_mode",true);
                showPasswordDialog();
                delayMillis = delayMillis + (20);
            }

            Log.i(TAG,"TimeOut Expire ["+tapTimeoutMillis+" ]");
            // lastTapTime moves only when a new sequence starts, so the timeout is measured from
            // the first tap, not the previous one.
            if (lastTapTime == 0 || currentTime - lastTapTime > tapTimeoutMillis) {
                lastTapTime = currentTime;
                tapCount = 1;

            } else {
                tapCount++;
                Log.i(TAG,"Tap Counts ["+tapCount+" ]");

            }

            return true;
        }

        return false; // Event not consumed
    }

    /**
     * Runs on every progress report. At the maximum it clears the matching first-launch flag, then
     * opens user settings if a password was accepted or launches the app or URL for launchMode,
     * and finishes in every case.
     */
    @Override
    public void onValuesChanged(int value, int maxValue) {
        if (value == maxValue) {
            Log.i("data", "onProgressChange: ");
            if (launchMode.equalsIgnoreCase("SingleApp")) {
                PrefsStore.getInstance(this).setAppLaunchFirstTime(false);
            } else if (launchMode.equalsIgnoreCase("SingleURL")) {
                PrefsStore.getInstance(this).setWebLaunchFirstTime(false);
            }
            // The flag is reset before opening settings so it cannot carry over.
            if (passwordEntered != false) {
                passwordEntered = false;
                openUserSettings();
                Log.i("data", "onProgressChange: PasswordEntered");
            } else {
                if (launchMode.equalsIgnoreCase("SingleApp")) {
                    Log.i("data", "onProgressChange: else");
                    launchSingleAppMode();
                } else if (launchMode.equalsIgnoreCase("SingleURL")) {
                    launchSingleUrlMode();
                }
            }
            // Finishes even when nothing was launched, for example when the app count did not
            // match.
            finish();
        }
        // The listener is assigned again on each progress report, so clickAdminText opens the
        // password dialog only after the first report arrives.
        clickAdminText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPasswordDialog();
            }
        });
    }
}
