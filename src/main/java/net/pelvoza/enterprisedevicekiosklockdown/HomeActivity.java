/*
 * The kiosk home screen (MAIN/HOME). It shows the allowed apps of table apps (except those hidden
 * from the home screen), the websites of table websitenames and the saved shortcuts, each launched
 * on a tap. Tapping the screen blocked_status times quickly opens the admin password dialog; the
 * right password opens UserSettingsActivity. In single app / single URL mode it hands over to
 * SingleModeProgressBar. The static helpers send the cloud broadcasts its callers ask for.
 */
package net.pelvoza.enterprisedevicekiosklockdown;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.database.KioskDatabase;
import app.schedule.ScheduleManager;
import app.settings.DeviceUtil;
import db.ShortcutItem;

import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.pelvoza.allowedsettings.PeripheralSettingsActivity;
import net.pelvoza.allowedwebsites.WebViewActivity;
import net.pelvoza.enterprisedevicekiosklockdown.receiver.ConnectivityReceiver;
import net.pelvoza.enterprisedevicekiosklockdown.receiver.SendAllApps;
import net.pelvoza.enterprisedevicekiosklockdown.receiver.SendDeviceDetails;
import net.pelvoza.enterprisedevicekiosklockdown.receiver.UpdatePassword;
import net.pelvoza.enterprisedevicekiosklockdown.receiver.UpdatePeripheralReceiver;
import net.pelvoza.enterprisedevicekiosklockdown.service.MonitorLockService;

/**
 * The kiosk home screen: it rebuilds its grid of apps, websites and shortcuts on each resume,
 * swallows the back key, and opens the admin password dialog after a burst of taps. It also
 * listens for connectivity changes and expiry broadcasts, binds the app-lock monitor, and shows or
 * removes the status bar overlay. In single app or single URL mode it passes control to
 * SingleModeProgressBar.
 */
public class HomeActivity extends AppCompatActivity implements ConnectivityReceiver.ConnectivityListener {

    /**
     * Prefix of every cloud broadcast action sent by the static helpers below, for example PACKAGE
     * + ".UPDATE_PASSWORD".
     */
    private static final String PACKAGE = "net.pelvoza.enterprisedevicekiosklockdown";

    /** The running home screen, or null. */
    public static HomeActivity instance;
    /** The home screen's logo; CustmizationActivity posts wallpaper previews through it. */
    public static ImageView logoView;
    /** The view laid over the status bar in user mode, or null. */
    private static View statusBarOverlay;

    /** One entry of the home grid: an app row, a website row or a shortcut. */
    static class HomeItem {
        String label;
        Drawable icon;
        Intent intent;
    }

    /**
     * Rebuilt in place by loadItems, so a grid position always indexes the list the adapter was
     * built from, and the click listener reads items.get(position).
     */
    final List<HomeItem> items = new ArrayList<>();
    KioskDatabase database;
    GridView grid;
    TextView titleText;
    ImageView wallpaperView;
    AlertDialog passwordDialog;
    AlertDialog expiredDialog;
    /**
     * Tap burst state used by dispatchTouchEvent. lastTapTime 0 means no burst is in progress. The
     * 8000 ms window is measured from the first tap of a burst, not from the previous tap.
     */
    private int tapCount = 0;
    private long lastTapTime = 0;
    private int tapTimeoutMillis = 8000;

    /** ExpService's expiry announcements. */
    private final ConnectivityReceiver connectivityReceiver = new ConnectivityReceiver();

    /** Hands the app-lock monitor its callback: it checks the front app only while it has one. */
    private final ServiceConnection monitorConnection = new ServiceConnection() {
        // The callback set here stays with the service only while it is bound; onDestroy unbinds
        // it.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Robolectric connects with a null binder when no service is registered for binding.
            if (service != null) {
                ((MonitorLockService.LocalBinder) service).getService().setCallback((resultCode, resultData) ->
                        Log.i("HomeActivity", "Blocked " + resultData.getString("blocked package name")));
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    /**
     * Handles the three expiry actions registered in onCreate; any other action falls through all
     * branches and does nothing.
     */
    private final BroadcastReceiver expiryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // An expiry_day extra equal to "expire_day" selects the "expires today" text; any
            // other value, including a missing extra, selects "tomorrow".
            if ("trial_nearto_expire".equals(action)) {
                new AlertDialog.Builder(HomeActivity.this)
                        .setMessage("expire_day".equals(intent.getStringExtra("expiry_day"))
                                ? R.string.home_expires_today : R.string.home_expires_tomorrow)
                        .setPositiveButton(android.R.string.ok, null).show();
            } else if ("trial_expire".equals(action)) {
                // A repeated trial_expire broadcast reuses the dialog that is already showing
                // instead of stacking another on top of it.
                if (expiredDialog == null || !expiredDialog.isShowing()) {
                    expiredDialog = new ActivateAppActivity().createExpiredDialog(HomeActivity.this, HomeActivity.this);
                    expiredDialog.setCanceledOnTouchOutside(false);
                    expiredDialog.show();
                }
            } else if ("expiry_process".equals(action)) {
                // expiry_process closes the expired dialog once the expiry has been dealt with; it
                // is a no-op when no dialog was ever created.
                if (expiredDialog != null && expiredDialog.isShowing()) {
                    expiredDialog.dismiss();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // The static handle is overwritten by each new instance; onDestroy clears it only when it
        // still points at this one.
        instance = this;
        database = new KioskDatabase(this);
        database.open();
        grid = findViewById(R.id.gridHome);
        titleText = findViewById(R.id.tvHomeTitle);
        wallpaperView = findViewById(R.id.ivHomeWallpaper);
        logoView = findViewById(R.id.ivHomeLogo);
        grid.setOnItemClickListener((parent, view, position, id) -> launch(items.get(position)));
        // Connectivity changes reach onConnectivityChanged through this static listener, which is
        // cleared together with instance.
        ConnectivityReceiver.listener = this;
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        bindService(new Intent(this, MonitorLockService.class), monitorConnection, BIND_AUTO_CREATE);
        // The schedules set on the admin panel reach the alarms through these listeners.
        ScheduleManager scheduleManager = ScheduleManager.getInstance();
        scheduleManager.init(this);
        // Listeners are attached only when ScheduleManager already has a settings reference;
        // otherwise only init runs.
        if (ScheduleManager.settingRef != null) {
            scheduleManager.attachListeners();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("trial_nearto_expire");
        filter.addAction("trial_expire");
        filter.addAction("expiry_process");
        // From API 33 the receiver is registered as not exported, so only broadcasts sent from
        // this app reach it.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(expiryReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(expiryReceiver, filter);
        }

        // single_app_mode is checked first, so when both flags are set only the single app screen
        // is started.
        if (DeviceUtil.getBooleanSetting(this, "single_app_mode", false)) {
            startActivity(new Intent(this, SingleModeProgressBar.class).putExtra("key", "SingleApp"));
        } else if (DeviceUtil.getBooleanSetting(this, "single_url_mode", false)) {
            startActivity(new Intent(this, SingleModeProgressBar.class).putExtra("key", "SingleURL"));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        applyLook();
        loadItems();
        // The monitor applies its rules only in user mode (user_mode other than 1, the value the
        // settings screen sets while the admin works); the status bar is blocked likewise.
        startService(new Intent(this, MonitorLockService.class));
        // A missing user_mode reads as 1, so no overlay is added until a different value has been
        // saved.
        if (DeviceUtil.getIntSetting(this, "user_mode", 1) != 1) {
            addStatusBarOverlay();
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(expiryReceiver);
        unregisterReceiver(connectivityReceiver);
        unbindService(monitorConnection);
        database.close();
        // An older instance destroyed after a newer one was created must not clear the newer
        // instance's statics.
        if (instance == this) {
            instance = null;
            ConnectivityReceiver.listener = null;
        }
        super.onDestroy();
    }

    /** The home screen cannot be left with back. */
    @Override
    public void onBackPressed() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true for KEYCODE_BACK consumes the key; every other key goes to the default
        // handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    /** Title, colours, sizes and wallpaper saved by the look-and-feel screens. */
    void applyLook() {
        titleText.setText(DeviceUtil.getSettingString(this, "gokiosk_admin", "GoKiosk"));
        int color = DeviceUtil.getIntSetting(this, "strPrimaryColor", 0);
        // A stored colour of 0 means none was chosen, so the default red is used for the title,
        // and darkenColor gives the status bar a darker shade.
        if (color == 0) {
            color = Color.parseColor("#990D00");
        }
        titleText.setBackgroundColor(color);
        getWindow().setStatusBarColor(DeviceUtil.darkenColor(color));
        // A blank or non-numeric spacing falls back to 5, converted to pixels by dp; for example
        // "8" at density 2.0 gives 16 px of spacing.
        int spacing = parseInt(DeviceUtil.getSettingString(this, "spacing_between_icon", "5"), 5);
        grid.setHorizontalSpacing(dp(spacing));
        grid.setVerticalSpacing(dp(spacing));
        String wallpaper = DeviceUtil.getSettingString(this, "select_setting", "");
        String imagePath = DeviceUtil.getSettingString(this, "image_path", "");
        // Only a fill_type equal to "Center" in any letter case uses CENTER_INSIDE; every other
        // value, including empty, crops to fill the view.
        wallpaperView.setScaleType("Center".equalsIgnoreCase(DeviceUtil.getSettingString(this, "fill_type", ""))
                ? ImageView.ScaleType.CENTER_INSIDE : ImageView.ScaleType.CENTER_CROP);
        // The wallpaper mode picks the system wallpaper, a saved image URI (only when image_path
        // is non-empty), or no image at all. A failed system wallpaper read is only logged and
        // leaves the previous image in place.
        if ("system_wallpaper".equals(wallpaper)) {
            try {
                wallpaperView.setImageDrawable(WallpaperManager.getInstance(this).getDrawable());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("set_wallpaper".equals(wallpaper) && imagePath != null && !imagePath.isEmpty()) {
            wallpaperView.setImageURI(android.net.Uri.parse(imagePath));
        } else {
            wallpaperView.setImageDrawable(null);
        }
    }

    /** Allowed apps, websites, shortcuts and, while the admin allows any, the peripheral settings. */
    void loadItems() {
        // Called on each onResume, so the list is cleared first to avoid duplicate entries.
        items.clear();
        PackageManager pm = getPackageManager();
        Cursor apps = database.getApps();
        while (apps.moveToNext()) {
            // Apps flagged 1 in hide_iconin_homescreen stay allowed in the table but get no home
            // grid entry.
            if (apps.getInt(apps.getColumnIndex("hide_iconin_homescreen")) == 1) {
                continue;
            }
            String packageName = apps.getString(apps.getColumnIndex("package_name"));
            String componentName = apps.getString(apps.getColumnIndex("component_name"));
            HomeItem item = new HomeItem();
            item.label = apps.getString(apps.getColumnIndex("label"));
            // A stored component name yields an explicit launcher intent for that activity;
            // without one the package's default launch intent is used, which can be null and then
            // makes launch show a toast instead of starting anything.
            if (componentName != null && !componentName.trim().isEmpty()) {
                item.intent = new Intent(Intent.ACTION_MAIN);
                item.intent.addCategory(Intent.CATEGORY_LAUNCHER);
                item.intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                item.intent.setComponent(new ComponentName(packageName, componentName));
            } else {
                item.intent = pm.getLaunchIntentForPackage(packageName);
            }
            // A package that is no longer installed still gets an entry, drawn with the default
            // activity icon.
            try {
                item.icon = pm.getApplicationIcon(packageName);
            } catch (PackageManager.NameNotFoundException e) {
                item.icon = pm.getDefaultActivityIcon();
            }
            items.add(item);
        }
        apps.close();
        Cursor websites = database.getWebsiteNames();
        while (websites.moveToNext()) {
            String link = websites.getString(websites.getColumnIndex("websitelink"));
            HomeItem item = new HomeItem();
            item.label = websites.getString(websites.getColumnIndex("websitename"));
            item.icon = getDrawable(android.R.drawable.ic_menu_view);
            // A link listed in DeviceUtil.emptyArray gets no intent, so tapping that entry only
            // shows the toast in launch.
            if (!Arrays.asList(DeviceUtil.emptyArray).contains(link)) {
                item.intent = new Intent(this, WebViewActivity.class);
                item.intent.putExtra("www.intricare.net", link);
                item.intent.putExtra("intricare", item.label);
                // A blank or non-numeric subdomain value is passed as 0.
                item.intent.putExtra("subdomain", parseInt(websites.getString(websites.getColumnIndex("subdomain")), 0));
            }
            items.add(item);
        }
        websites.close();
        // Saved shortcuts are launched by their action string alone, in a new task; a null list
        // adds nothing.
        ArrayList<ShortcutItem> shortcuts = DeviceUtil.loadItemList(this, "manageArray_hideIcon");
        if (shortcuts != null) {
            for (ShortcutItem shortcut : shortcuts) {
                HomeItem item = new HomeItem();
                item.label = shortcut.getShortcutName();
                item.icon = getDrawable(android.R.drawable.ic_menu_send);
                item.intent = new Intent(shortcut.getAction()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                items.add(item);
            }
        }
        // The peripheral settings entry is added last, when either the peripheral setting or the
        // Bluetooth manager setting is on.
        if (DeviceUtil.isPeripheralEnabled(this) || DeviceUtil.getBooleanSetting(this, "Bluetooth Manager", false)) {
            HomeItem item = new HomeItem();
            item.label = getString(R.string.activity_title_periheralsetting);
            item.icon = getDrawable(R.drawable.wifi_icon);
            item.intent = new Intent(this, PeripheralSettingsActivity.class);
            items.add(item);
        }
        // With the default size at density 2.0: iconPx = dp(55) = 110 and dp(41) = 82, so each
        // column is 192 px, which is 96dp.
        ItemAdapter adapter = new ItemAdapter();
        // 96dp columns around the default 55dp icon, growing with it.
        grid.setColumnWidth(adapter.iconPx + dp(41));
        grid.setAdapter(adapter);
    }

    void launch(HomeItem item) {
        // A null intent comes from a blocked link or from a package without a launch intent;
        // either way nothing is started.
        if (item.intent == null) {
            Toast.makeText(this, "Blocked Urls", Toast.LENGTH_LONG).show();
            return;
        }
        // A failed start, for example an activity that no longer exists, is logged rather than
        // crashing the home screen.
        try {
            startActivity(item.intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Icons and labels in the sizes and text colour the look screens saved. Sizes are stored as
     * percentages and drawn as the look screens' previews draw them: 55dp icons and 14sp labels at 100.
     */
    class ItemAdapter extends BaseAdapter {
        /**
         * Stored percentage, default 100, scaled with integer division. For example, 80 gives 80 *
         * 55 / 100 = 44dp, and at density 2.0 that is 88 px.
         */
        final int iconPx = dp(parseInt(DeviceUtil.getSettingString(HomeActivity.this, "icon_size_dp", ""), 100) * 55 / 100);
        /**
         * For example, 120 gives 120 * 14 / 100 = 16sp after integer division.
         */
        final int textSp = parseInt(DeviceUtil.getSettingString(HomeActivity.this, "text_size_sp", ""), 100) * 14 / 100;
        final int textColor = textColor();

        public int getCount() {
            return items.size();
        }

        public Object getItem(int position) {
            return items.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.item_home, parent, false);
            }
            ImageView icon = view.findViewById(R.id.ivItemIcon);
            TextView label = view.findViewById(R.id.tvItemLabel);
            // The size is set on every bind, because a recycled view keeps the layout params from
            // its previous position.
            icon.setLayoutParams(new android.widget.LinearLayout.LayoutParams(iconPx, iconPx));
            icon.setImageDrawable(items.get(position).icon);
            label.setText(items.get(position).label);
            label.setTextSize(textSp);
            label.setTextColor(textColor);
            return view;
        }
    }

    int textColor() {
        try {
            // Lowercasing and removing spaces turns a saved name such as "Light Gray" into
            // "lightgray" before parsing. Any name parseColor rejects falls back to black.
            return Color.parseColor(DeviceUtil.getSettingString(this, "text_color", "Black").toLowerCase().replace(" ", ""));
        } catch (Exception e) {
            return Color.BLACK;
        }
    }

    int dp(int value) {
        // The cast truncates; for example, 55 at density 2.625 is 144.375, which becomes 144 px.
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    static int parseInt(String text, int fallback) {
        try {
            // Surrounding spaces are allowed; null or non-numeric text returns the fallback.
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return fallback;
        }
    }

    /**
     * Counts taps on release anywhere on the screen; blocked_status taps within the window open
     * the admin password dialog.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            long now = System.currentTimeMillis();
            // A new burst starts on the first tap or once more than tapTimeoutMillis has passed
            // since the burst's first tap. For example, with the default 5, taps at 0, 2000, 4000,
            // 6000 and 7900 ms open the dialog, but a fifth tap at 8100 ms starts a new burst at
            // count 1.
            if (lastTapTime == 0 || now - lastTapTime > tapTimeoutMillis) {
                lastTapTime = now;
                tapCount = 1;
            } else {
                tapCount++;
            }
            // The threshold is read on each tap, so a changed blocked_status takes effect at once.
            if (tapCount >= DeviceUtil.getIntSetting(this, "blocked_status", 5)) {
                tapCount = 0;
                lastTapTime = 0;
                showPasswordDialog();
                // Consuming the release that completes the burst keeps it from also clicking the
                // grid item under the finger.
                return true;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /** The admin password dialog, checked against table login as SingleModeProgressBar does. */
    public void showPasswordDialog() {
        View layout = getLayoutInflater().inflate(R.layout.dialog_passoword, null);
        final EditText passwordInput = layout.findViewById(R.id.EditText_Password);
        Button goToAdminSettings = layout.findViewById(R.id.btnGoToAdminSettings);
        int color = DeviceUtil.getIntSetting(this, "strPrimaryColor", 0);
        goToAdminSettings.setBackgroundColor(color == 0 ? Color.parseColor("#990D00") : color);
        passwordDialog = new AlertDialog.Builder(this).setView(layout).create();
        passwordDialog.setCanceledOnTouchOutside(false);
        layout.findViewById(R.id.imgCloseDialog).setOnClickListener(v -> passwordDialog.dismiss());
        goToAdminSettings.setOnClickListener(v -> {
            // The typed text must equal the stored login password exactly; a null stored password
            // never matches.
            if (passwordInput.getText().toString().equals(database.getLoginPassword())) {
                passwordDialog.dismiss();
                startActivity(new Intent(HomeActivity.this, UserSettingsActivity.class));
            } else {
                Toast.makeText(getApplication(), getString(R.string.toast_wrongpassword),
                        Toast.LENGTH_SHORT).show();
            }
        });
        passwordDialog.show();
    }

    /** A thin view over the status bar so the notification drawer cannot be pulled down. */
    void addStatusBarOverlay() {
        // The overlay is static, so only one is added per process even across instances, and
        // nothing is added without overlay permission.
        if (statusBarOverlay != null || !canDrawOverlays(this)) {
            return;
        }
        // The height comes from setting_drawer in dp (default 25). The window type is chosen by
        // API level, and FLAG_NOT_FOCUSABLE lets key input reach the window behind while the strip
        // still catches touches.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                dp(DeviceUtil.getIntSetting(this, "setting_drawer", 25)),
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSPARENT);
        params.gravity = Gravity.TOP;
        View overlay = new View(getApplicationContext());
        try {
            ((WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE)).addView(overlay, params);
            // The field is set only after addView succeeds, so a failed add is tried again on the
            // next onResume.
            statusBarOverlay = overlay;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Removes the status bar overlay; true when one was removed. */
    public static boolean removeStatusBarOverlay() {
        if (statusBarOverlay == null) {
            return false;
        }
        try {
            ((WindowManager) statusBarOverlay.getContext().getSystemService(WINDOW_SERVICE)).removeView(statusBarOverlay);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The reference is cleared even when removeView throws, so the return value reports only
        // that an overlay was recorded.
        statusBarOverlay = null;
        return true;
    }

    public static boolean canDrawOverlays(Context context) {
        // Below API 23 the permission comes with the install, so true is returned without asking
        // Settings.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    /** Removes this device's node <activation code>/<device token> from the realtime database. */
    public static void clearCloudData(Context context, String activationCode) {
        String deviceToken = DeviceUtil.getDeviceToken(context);
        // Without both an activation code and a device token there is no node to address, so
        // nothing is removed.
        if (activationCode == null || activationCode.trim().isEmpty() || deviceToken == null || deviceToken.trim().isEmpty()) {
            return;
        }
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        // goOnline reconnects the database in case it was taken offline before the node is
        // removed.
        database.goOnline();
        database.getReference(activationCode).child(deviceToken).removeValue();
    }

    /** Uploads the list of installed apps (receiver SendAllApps). */
    public static void sendAllAppsBroadcast(Context context) {
        // Setting the receiver class makes each of these broadcasts explicit, so only that
        // receiver in this app gets it; the action string only labels the intent.
        context.sendBroadcast(new Intent(PACKAGE + ".SEND_DEVICE_DETAILS").setClass(context, SendAllApps.class));
    }

    /** Uploads device details and settings (receiver SendDeviceDetails). */
    public static void sendDeviceDetailsBroadcast(Context context) {
        context.sendBroadcast(new Intent(PACKAGE + ".DEVICE_DETAILS").setClass(context, SendDeviceDetails.class));
    }

    public static void sendPasswordUpdate(Context context, String password) {
        // The new password travels in the "PASSWORD" extra for UpdatePassword.
        context.sendBroadcast(new Intent(PACKAGE + ".UPDATE_PASSWORD").setClass(context, UpdatePassword.class)
                .putExtra("PASSWORD", password));
    }

    public static void sendPeripheralSettings(Context context) {
        context.sendBroadcast(new Intent(PACKAGE + ".PERIPHERAL_SETTINGS").setClass(context, UpdatePeripheralReceiver.class));
    }

    /** Stamps this device's cloud node with the time of the last upload. */
    public static void syncCloudSettings(Context context) {
        String activationCode = DeviceUtil.getSettingString(context, "activation_code", "");
        String deviceToken = DeviceUtil.getDeviceToken(context);
        if (activationCode == null || activationCode.trim().isEmpty() || deviceToken == null || deviceToken.trim().isEmpty()) {
            return;
        }
        // Only the date under device_details is written; the other device details in the node are
        // left unchanged.
        FirebaseDatabase.getInstance().getReference(activationCode).child(deviceToken)
                .child("device_details").child("date").setValue(DeviceUtil.getCurrentTimestamp());
    }

    /** Writes the device's Online/Offline status to its cloud node. */
    public void updateNetworkState(boolean isConnected, Context context) {
        String activationCode = DeviceUtil.getSettingString(context, "activation_code", "");
        String deviceToken = DeviceUtil.getDeviceToken(context);
        // A blank activation code or token skips the write; otherwise the status goes to
        // <activation code>/<token>/device_details/deviceStatus.
        if (activationCode == null || activationCode.trim().isEmpty() || deviceToken == null || deviceToken.trim().isEmpty()) {
            return;
        }
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        database.goOnline();
        database.getReference(activationCode).child(deviceToken).child("device_details")
                .child("deviceStatus").setValue(isConnected ? "Online" : "Offline");
    }

    @Override
    public void onConnectivityChanged(boolean connected) {
        // Called by ConnectivityReceiver through its static listener whenever connectivity
        // changes.
        updateNetworkState(connected, this);
    }
}
