/*
 * Runs a kiosk web browser that only follows links whose host matches one of the allowed websites
 * read from the kiosk database, minus an optional comma-separated block list. onCreate reads the
 * start URL, display name and per-site flags from the launching intent and the database, then
 * applies device settings such as orientation, full screen, cookie clearing and timeouts. It opens
 * the start page through openUrl, which installs fresh WebView clients on every load. Every
 * in-page navigation then passes through shouldOverrideUrlLoading, which combines isAllowedUrl,
 * isBlockedUrl and the per-site subdomain flag, with URLs containing the app's package name let
 * through where those checks fail. Two handlers drive an idle reload and a wallpaper screensaver;
 * both are restarted on resume and on each user interaction, and cancelled in onStop.
 */
package net.pelvoza.allowedwebsites;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.HttpAuthHandler;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.webkit.WebViewDatabase;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import app.database.KioskDatabase;
import app.settings.DeviceUtil;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.pelvoza.enterprisedevicekiosklockdown.HomeActivity;
import net.pelvoza.enterprisedevicekiosklockdown.customview.NumberProgressBar;
import net.pelvoza.enterprisedevicekiosklockdown.customview.ThemeManager;
import net.pelvoza.enterprisedevicekiosklockdown.pojo.WebsiteNames;
import net.pelvoza.enterprisedevicekiosklockdown.receiver.ConnectivityReceiver;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Kiosk browser activity restricted to the allowed websites.
 */
public class WebViewActivity extends AppCompatActivity implements ConnectivityReceiver.ConnectivityListener {

    // start URL, replaced by the value passed in the calling intent
    public static String currentUrl = "GOBROWSER.EXTRA_URL";
    /**
     * Display name of the current website, read from the launching intent in onCreate and used as
     * the toolbar title on every load and back navigation; static, so it is shared by all
     * instances.
     */
    public static String urlExtraName = "GOBROWSER.EXTRA_URL_NAME";
    /**
     * Per-site flag from the intent: 1 lets shouldOverrideUrlLoading open any allowed URL; any
     * other value limits navigation to links that contain the start URL.
     */
    public static int subdomainEnabled;
    // Toolbar helper
    public static ActionBar toolbarHelper;
    /**
     * Set in onCreate to the most recently created instance and its context.
     */
    public static Context activityContext;
    public static String logTag = "WebView Activity";
    /**
     * True between onStart and onStop.
     */
    public static boolean isStarted;
    public static WebViewActivity instance;
    public static LayoutInflater layoutInflater;
    /**
     * Static so that the static loadWebsites can reach it; it must be opened before loadWebsites
     * runs, which is why onCreate opens it first.
     */
    protected static KioskDatabase dbHelper;
    /**
     * Allowed websites, loaded once in onCreate; isAllowedUrl iterates over this list, so an empty
     * list denies every URL.
     */
    private static List<WebsiteNames> websites;
    /**
     * Block list fragments filled in onCreate from the "black_list_urls" setting; isBlockedUrl
     * matches them as case-insensitive substrings.
     */
    private final ArrayList<String> blockedUrls = new ArrayList<>();
    Context context;
    ThemeManager themeHelper;
    NumberProgressBar progressBar;
    ImageView screensaverView;
    LinearLayout freeVersionLayout;
    WebSettings webSettings;
    /**
     * Read by position from columns 2, 3 and 4 of the start website's link-setting row, and left
     * at 0 when no row exists. userAgentSpoof also decides whether page permission requests are
     * granted, and clearDataOnLoad wipes cookies, cache and form data at start.
     */
    int userFlag;
    int userAgentSpoof;
    int clearDataOnLoad;
    /**
     * Built without an explicit Looper, so it binds to the thread that constructs the activity; it
     * is only used to post inactivityRunnable with a delay, so handleMessage stays empty.
     */
    @SuppressLint("HandlerLeak")
    private final Handler inactivityHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    /**
     * Separate handler for screensaverRunnable, so each timer can be removed without touching the
     * other.
     */
    private final Handler screensaverHandler = new Handler() {
        @SuppressLint("HandlerLeak")
        @Override
        public void handleMessage(Message msg) {
        }
    };
    /**
     * The same support action bar as toolbarHelper; it is handed to ThemeManager.styleWindow at
     * the end of onCreate.
     */
    public ActionBar menuHelper;
    /**
     * Database id of the start website, looked up by its link in onCreate; it stays 0 when the
     * link is not found.
     */
    int websiteId;
    /**
     * Timeouts in milliseconds, computed in onCreate from minute settings; 0 means the timer is
     * off, and the restart methods then post nothing.
     */
    public long idleTimeoutMillis = 0;
    public long screensaverTimeoutMillis = 0;
    /**
     * Visibility of the home and restart menu items, applied in onPrepareOptionsMenu.
     */
    Boolean homeIconVisible = Boolean.FALSE;
    Boolean restartAppVisible = Boolean.FALSE;
    // Camera request
    private ValueCallback<Uri[]> filePathCallback;
    /**
     * A "file:" URI string for the latest photo target created in onShowFileChooser;
     * onActivityResult returns it when the camera reply carries no data.
     */
    private String cameraFilePath;
    public Boolean defaultAllowed = true;
    /*
     * Shows the device wallpaper as screensaver once the screensaver timeout has passed
     * */
    private final Runnable screensaverRunnable = new Runnable() {
        @Override
        public void run() {
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(getApplicationContext());
            // The request branch is taken only when all four storage and media permissions are
            // denied. In that case the permissions are requested only on API 33 and above, using
            // code 1001 (shared with the camera request), and nothing is shown; below API 33
            // nothing happens at all. When any one permission is granted, the wallpaper replaces
            // the WebView, the window goes full screen and the toolbar is hidden until
            // onUserInteraction restores them. The runnable does not reschedule itself.
            if (ContextCompat.checkSelfPermission(WebViewActivity.this.context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(WebViewActivity.this.context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(WebViewActivity.this.context, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(WebViewActivity.this.context, Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED
            ) {

                if (Build.VERSION.SDK_INT >= 33) {
                    ActivityCompat.requestPermissions((Activity) WebViewActivity.this.context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO}, 1001);

                }
            } else {
                Drawable wallpaperDrawable = wallpaperManager.getDrawable();
                WebViewActivity.this.screensaverView.setVisibility(View.VISIBLE);
                WebViewActivity.this.webView.setVisibility(View.GONE);
                WebViewActivity.this.screensaverView.setImageDrawable(wallpaperDrawable);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                toolbarHelper.hide();
            }
        }
    };

    /*
     *   Checks whether the host of the url matches the host of one of the allowed websites
     * **/
    public boolean isAllowedUrl(String url) {
        boolean isAllowed = false;
        // Each allowed entry is parsed on its own, so an exception only skips that entry. The
        // method returns true only from inside the loop; a null url or an empty list falls through
        // to false.
        for (int i = 0; i < websites.size(); i++) {
            try {
                if (url != null) {
                    // Both strings are lowercased before parsing, so hosts compare
                    // case-insensitively. java.net.URI gives a null host for a string without a
                    // scheme, such as "example.com", and hostMatches rejects null hosts, so an
                    // entry needs a scheme to match anything.
                    URI webUri = new URI(url.toLowerCase());
                    URI webSiteUri = new URI(websites.get(i).getWebsiteName().toLowerCase());

                    String webUrl = webUri.getHost();
                    String originalUrl = webSiteUri.getHost();

                    if (url.startsWith("https://www.m.") || url.startsWith("https://m.") || url.startsWith("www.m.")) {
                        webUrl = webUrl.replace("m.", "");
                    }

                    if (hostMatches(webUrl, originalUrl)) {
                        return true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isAllowed;
    }

    /*
     *   True if both hosts are the same domain or one is a subdomain of the other
     * **/
    private static boolean hostMatches(String host, String allowedHost) {
        // Null hosts, for example from scheme-less URLs, never match.
        if (host == null || allowedHost == null) {
            return false;
        }
        if (host.startsWith("www.")) {
            host = host.substring(4);
        }
        if (allowedHost.startsWith("www.")) {
            allowedHost = allowedHost.substring(4);
        }
        // Hosts left empty after stripping are rejected, so two empty strings never count as a
        // match.
        if (host.isEmpty() || allowedHost.isEmpty()) {
            return false;
        }
        // Matches work in either direction. Host "shop.example.com" passes against allowed
        // "example.com" through the first endsWith, and host "example.com" passes against allowed
        // "shop.example.com" through the second. The leading dot keeps "myexample.com" from
        // matching "example.com".
        return host.equals(allowedHost) || host.endsWith("." + allowedHost) || allowedHost.endsWith("." + host);
    }

    /**
     * Called through ConnectivityReceiver's static listener, registered at the end of onCreate,
     * and acts only when connected and "reload_on_network_connect" is on. An allowed current URL
     * is reloaded through openUrl. Otherwise a denial toast naming the start URL is shown, unless
     * the URL contains the app's package name, in which case it is still reloaded.
     * isAllowedUrl(null) is false, so a null URL always ends at the toast.
     */
    @Override
    public void onConnectivityChanged(boolean isConnected) {
        // reload page on network connect
        if (isConnected && DeviceUtil.getBooleanSetting(context, "reload_on_network_connect", false)) {
            String refreshUrl = webView.getUrl();
            if (isAllowedUrl(refreshUrl) && refreshUrl != null) {
                Log.i(logTag, "Web View Refresh Url [" + refreshUrl + "]");
            } else {
                if (refreshUrl == null || !refreshUrl.contains("net.pelvoza.enterprisedevicekiosklockdown")) {
                    Toast toast = Toast.makeText(getApplicationContext(), "Access denied [ " + WebViewActivity.currentUrl + " ]", Toast.LENGTH_SHORT);
                    toast.show();
                    return;
                }
            }
            this.openUrl(refreshUrl);
        }
    }

    /*
     *  Restarts the runnable that reloads the page after the idle timeout
     * **/

    public void restartInactivityTimer() {
        // Removing the pending runnable first keeps at most one reload queued, so each call pushes
        // the deadline back by the full timeout instead of stacking runnables.
        inactivityHandler.removeCallbacks(inactivityRunnable);
        if (idleTimeoutMillis != 0) {
            inactivityHandler.postDelayed(inactivityRunnable, idleTimeoutMillis);
        }
    }

    /*
     * Result handling of the file chooser: take a picture, pick a file, or cancel
     *
     * */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request code 100 is the chooser started in onShowFileChooser. A camera reply has no data
        // Uri, so the stored cameraFilePath is returned; a picked file returns its data string; if
        // neither is available the callback receives null. Any other request code or a non-OK
        // result takes the else branch and answers the callback with null. The field is cleared in
        // both branches, so onShowFileChooser does not answer it a second time.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            if (filePathCallback == null) {
                return;
            }
            Uri results[] = null;
            // Check that the response is a good picture capture
            if (resultCode == Activity.RESULT_OK) {
                // if there's no data then the result is a photo
                if (intent == null || intent.getData() == null) {
                    if (cameraFilePath != null) {
                        results = new Uri[]{Uri.parse(cameraFilePath)};
                    }
                } else {
                    String dataString = intent.getDataString();
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                }
            }

            filePathCallback.onReceiveValue(results);
            filePathCallback = null;
        } else {
            // cancelled - we have to send the same type of object back as it was sent as.
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
        }
    }

    /*
     * Go back if possible
     * */
    @Override
    public void onBackPressed() {
        // The previous history entry sits at the current index minus one, and canGoBack guarantees
        // it exists. The title and subtitle are set before goBack, so the toolbar shows the page
        // being returned to. With no history, the default back handling of the activity runs
        // instead. Exceptions are only logged.
        try {
            if (webView.canGoBack()) {
                Log.i(logTag, "On Back Pressed");
                WebBackForwardList webBackForwardList = webView.copyBackForwardList();
                int backIndex = webBackForwardList.getCurrentIndex() - 1;

                String backUrl = webBackForwardList.getItemAtIndex(backIndex).getUrl();
                Log.i(logTag, "History Url" + backUrl);
                toolbarHelper.setTitle(WebViewActivity.urlExtraName);
                toolbarHelper.setSubtitle(backUrl);

                webView.goBack();
            } else {
                super.onBackPressed();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets up the WebView and the device settings, then decides whether the start URL may be
     * loaded. Order matters: the database must be open before loadWebsites, toolbarHelper must be
     * set before openUrl, and the settings must be read before the start decision.
     */
    @SuppressLint({"SourceLockedOrientationActivity", "Range", "SetJavaScriptEnabled"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before any content is added, so these calls come
        // before setContentView; they back the setProgress calls in onProgressChanged.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        requestWindowFeature(Window.FEATURE_PROGRESS);
        super.onCreate(savedInstanceState);
        setContentView(net.pelvoza.enterprisedevicekiosklockdown.R.layout.activity_web_view);
        // Opened here because loadWebsites, a few lines below, reads through the static dbHelper.
        dbHelper = new KioskDatabase(this);
        dbHelper.open();
        context = this;
        activityContext = this;
        instance = this;
        Toolbar myToolbar = findViewById(net.pelvoza.enterprisedevicekiosklockdown.R.id.toolbar);
        setSupportActionBar(myToolbar);
        websites = loadWebsites();
        // With "screen_timeout" off, the screen stays on while this activity is shown; with it on,
        // the flag is cleared and the system timeout applies.
        if (!DeviceUtil.getBooleanSetting(getApplicationContext(), "screen_timeout", false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        dbHelper = new KioskDatabase(this);
        dbHelper.open();
        if (!DeviceUtil.isNetworkConnected(getApplicationContext())) {
            Toast toast = Toast.makeText(this, net.pelvoza.enterprisedevicekiosklockdown.R.string.toast_nointernet_connection, Toast.LENGTH_LONG);
            toast.show();
        }
        // The start URL, display name and subdomain flag come from the launching intent's extras;
        // the static fields are overwritten each time an instance is created.
        currentUrl = getIntent().getStringExtra("www.intricare.net");
        urlExtraName = getIntent().getStringExtra("intricare");
        subdomainEnabled = getIntent().getIntExtra("subdomain", 0);
        Log.i(logTag, "is subdomain enable [" + subdomainEnabled + "]");
        setProgressBarIndeterminateVisibility(Boolean.TRUE);
        setProgressBarVisibility(true);
        // Maps the start URL to its website row; the cursor is closed whether or not a row was
        // found.
        Cursor webId = dbHelper.getWebsiteByLink(currentUrl);
        if (webId != null && webId.getCount() > 0) {
            webId.moveToFirst();
            websiteId = webId.getInt(webId.getColumnIndex("_id"));
        }
        if (webId != null)
            webId.close();
        // Read by column position: 2 is the user flag, 3 the user-agent spoof, 4 clear-on-load.
        // With no row the three stay 0.
        Cursor settings = dbHelper.getWebsiteLinkSetting(websiteId);
        if (settings != null && settings.getCount() > 0) {
            settings.moveToFirst();
            userFlag = settings.getInt(2);
            userAgentSpoof = settings.getInt(3);
            clearDataOnLoad = settings.getInt(4);
        }
        if (settings != null)
            settings.close();

        freeVersionLayout = findViewById(net.pelvoza.enterprisedevicekiosklockdown.R.id.linearFreeVersion);
        // The banner is hidden only when "upgrade_status" is the string "1"; the default "0" shows
        // it.
        String upgradeStatus = DeviceUtil.getSettingString(getApplicationContext(), "upgrade_status", "0");
        if (upgradeStatus.equals("1")) {
            freeVersionLayout.setVisibility(View.GONE);
        } else {
            freeVersionLayout.setVisibility(View.VISIBLE);
        }

        screensaverView = findViewById(net.pelvoza.enterprisedevicekiosklockdown.R.id.screensaver);
        webView = findViewById(net.pelvoza.enterprisedevicekiosklockdown.R.id.activity_main_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSavePassword(true);
        webView.getSettings().setSaveFormData(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);

        webView.getSettings().setDisplayZoomControls(false);
        // With "hideUrl" off, pinch zoom is disabled. With it on, zoom uses the built-in controls,
        // whose on-screen buttons stay hidden because of setDisplayZoomControls(false) above.
        if (!DeviceUtil.getBooleanSetting(getApplicationContext(), "hideUrl", false)) {
            webView.getSettings().setSupportZoom(false);
            webView.getSettings().setBuiltInZoomControls(false);
        } else {
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setBuiltInZoomControls(true);
        }
        // An initial scale of 1, together with overview mode and a wide viewport, lets the page
        // start zoomed out to the screen width.
        webView.setInitialScale(1);
        webSettings = webView.getSettings();
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(false);

        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setAllowContentAccess(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        // Third-party cookies are accepted for this WebView.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptThirdPartyCookies(webView, true);
        /*
         * USER SPOOF AGENT CHECK
         *
         * GETTING CURRENT USER AGENT AND SPOOF USER AGENT BASED ON TOGGLE, CHECK TOGGLE .
         * */
        if (userAgentSpoof == 1) {
            // Replaces the first parenthesised platform part of the default user agent with a
            // fixed desktop Linux token. For example, "Mozilla/5.0 (Linux; Android 13; Pixel 7)
            // AppleWebKit/537.36 ..." becomes "Mozilla/5.0 (X11; U; Linux x86_64; en-CA)
            // AppleWebKit/537.36 ...".
            String currentUserAgent = webView.getSettings().getUserAgentString();
            String subString = webView.getSettings().getUserAgentString().substring(currentUserAgent.indexOf("("), currentUserAgent.indexOf(")") + 1);
            Log.i("useragent", "onCreate: " + subString);
            String userAgentString2 = webView.getSettings().getUserAgentString().replace(subString, "(X11; U; Linux x86_64; en-CA)");
            webView.getSettings().setUserAgentString(userAgentString2);
            Log.i("useragent1", "onCreate: " + userAgentString2);
        }
        // toolbarHelper is assigned here, and openUrl, onBackPressed and the screensaver all use
        // it, so none of them may run before this point.
        toolbarHelper = getSupportActionBar();
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // Full-screen mode hides both the status bar and the toolbar, while "hide_toolbar"
            // hides only the toolbar; any failure in this block is swallowed.
            if (DeviceUtil.getBooleanSetting(context, "full_screen_mode", false)) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                toolbarHelper.hide();
            }
            if (DeviceUtil.getBooleanSetting(context, "hide_toolbar", false)) {
                toolbarHelper.hide();
            }
            DeviceUtil.getBooleanSetting(context, "show_toolbar_on_swipe_down", false);
        } catch (Exception e) {
            e.getMessage();
        }
        // Compared case-insensitively, with "Portrait" as the default; any value other than the
        // four listed leaves the requested orientation unchanged.
        if (DeviceUtil.getSettingString(context, "orientation", "Portrait").equalsIgnoreCase("Landscape")) {
            setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (DeviceUtil.getSettingString(context, "orientation", "Portrait").equalsIgnoreCase("Reverse Landscape")) {
            setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        } else if (DeviceUtil.getSettingString(context, "orientation", "Portrait").equalsIgnoreCase("Portrait")) {
            setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (DeviceUtil.getSettingString(context, "orientation", "Portrait").equalsIgnoreCase("Reverse Portrait")) {
            setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        }

        // Removes every cookie on each start and stops the WebView from saving passwords.
        if (DeviceUtil.getBooleanSetting(context, "clear_cookies", false)) {
            CookieSyncManager.createInstance(this);
            CookieManager.getInstance().removeAllCookie();
            webView.getSettings().setSavePassword(false);
        }
        // Stops saving form data and clears what is already stored.
        if (DeviceUtil.getBooleanSetting(context, "clear_forms", false)) {
            webView.getSettings().setSaveFormData(false);
            webView.clearFormData();
        }
        // preparing inactivity timeout

        if (DeviceUtil.getBooleanSetting(context, "idle_page_time_out", false)) {
            // Minutes are converted to milliseconds, and 60L makes the product a long. For
            // example, a setting of 5 gives 60 * 5 * 1000 = 300000 ms. The value stays 0 when the
            // feature is off or the setting is 0.
            if (DeviceUtil.getIntSetting(context, "timeout", 0) != 0) {
                idleTimeoutMillis = 60L * DeviceUtil.getIntSetting(context, "timeout", 0) * 1000;
            }
        }
        // homeicon
        if (DeviceUtil.getBooleanSetting(context, "homeicon", false)) {
            homeIconVisible = true;
        } else {
            homeIconVisible = false;
        }
        // preparing screensaver timeout
        if (DeviceUtil.getBooleanSetting(context, "screensaver", false)) {
            if (DeviceUtil.getIntSetting(context, "screensaver_timeout", 0) != 0) {
                // Same minute-to-millisecond conversion for the screensaver delay.
                screensaverTimeoutMillis = 60L * DeviceUtil.getIntSetting(context, "screensaver_timeout", 0) * 1000;
            }
        }
        // action restart app
        if (DeviceUtil.getBooleanSetting(context, "show_restart_app", false)) {
            restartAppVisible = true;
        } else {
            restartAppVisible = false;
        }
        // black listed urls
        if (DeviceUtil.getBooleanSetting(context, "enable_blacklist", false)) {
            // When the value contains a comma, each piece is kept only if Patterns.WEB_URL matches
            // it as a whole; pieces are not trimmed. Without a comma, the whole value is added
            // unchecked. An empty setting adds nothing.
            String url_blocked_list = DeviceUtil.getSettingString(context, "black_list_urls", "");
            if (!url_blocked_list.equals("")) {
                if (url_blocked_list != null) {
                    if (url_blocked_list.contains(",")) {
                        List<String> blocked_list_urls = Arrays.asList(url_blocked_list.split(","));
                        for (String s : blocked_list_urls) {
                            if (Patterns.WEB_URL.matcher(s).matches()) {
                                blockedUrls.add(s);
                            }
                        }
                    } else {
                        blockedUrls.add(url_blocked_list);
                    }
                }
            }
        }
        /* Data clearing */
        if (clearDataOnLoad == 1) {
            // black toolbar background
            toolbarHelper.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
            // Removes cookies, cache, history and saved form data, and turns off caching and
            // saving, so this site starts from a clean state on every creation.
            CookieManager cookie_manger = CookieManager.getInstance();
            cookie_manger.removeAllCookie();
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            webView.clearHistory();
            webView.clearCache(true);
            webView.clearFormData();
            webView.getSettings().setSavePassword(false);
            webView.getSettings().setSaveFormData(false);
            WebViewDatabase.getInstance(WebViewActivity.this).clearFormData();
        }

        // No network
        if (!DeviceUtil.isNetworkConnected(getApplicationContext())) {
            // Without a network connection only the toast is shown, and no page is loaded in this
            // pass.
            Toast toast = Toast.makeText(this, net.pelvoza.enterprisedevicekiosklockdown.R.string.toast_nointernet_connection, Toast.LENGTH_LONG);
            toast.show();

        } else if (isAllowedUrl(currentUrl)) {
            // An allowed, unblocked start URL is loaded only on a fresh start; on recreation the
            // page comes back through onRestoreInstanceState.
            if (!isBlockedUrl(currentUrl)) {
                if (savedInstanceState == null) {
                    String homeUrl = currentUrl;
                    if (homeUrl != null) {
                        this.openUrl(homeUrl);
                    }
                }
            } else {
                // For a blocked start URL the toolbar still shows it, but it loads only if it
                // contains the app's package name.
                toolbarHelper.setTitle(WebViewActivity.urlExtraName);
                toolbarHelper.setSubtitle(currentUrl);
                if (!currentUrl.contains("net.pelvoza.enterprisedevicekiosklockdown")) {
                    Toast toast = Toast.makeText(getApplicationContext(), "Access Denied: This website is blocked", Toast.LENGTH_SHORT);
                    toast.show();
                } else {
                    String homeUrl = currentUrl;
                    if (homeUrl != null) {
                        this.openUrl(homeUrl);
                    }
                }
            }

        } else {
            // A start URL that is not allowed is handled the same way: a denial toast unless it
            // contains the app's package name.
            toolbarHelper.setTitle(WebViewActivity.urlExtraName);
            toolbarHelper.setSubtitle(currentUrl);
            if (!currentUrl.contains("net.pelvoza.enterprisedevicekiosklockdown")) {
                Toast toast = Toast.makeText(getApplicationContext(), "Access denied [ " + currentUrl + " ]", Toast.LENGTH_SHORT);
                toast.show();
            } else {
                String homeUrl = currentUrl;
                if (homeUrl != null) {
                    this.openUrl(homeUrl);
                }
            }
        }
        menuHelper = getSupportActionBar();

        // apply style to app
        setTheme(DeviceUtil.themeResId);

        // Styling is applied last, after the action bar exists.
        themeHelper = new ThemeManager(this);
        ThemeManager.styleWindow(getWindow(), menuHelper);
        // ConnectivityReceiver keeps one static listener, so the most recently created activity
        // receives the callbacks.
        setConnectivityListener(this);// set network connect listener
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(net.pelvoza.enterprisedevicekiosklockdown.R.menu.menu_webview, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // The database is closed here; onResume opens it again.
        super.onDestroy();
        try {
            dbHelper.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every case returns true, and so does the fall-through after the default case.
        switch (item.getItemId()) {
            case net.pelvoza.enterprisedevicekiosklockdown.R.id.action_refresh_settings:
                Toast toast;
                // Refresh reloads the current page through openUrl under the same rules as
                // onConnectivityChanged; without a network it only shows a toast.
                if (DeviceUtil.isNetworkConnected(getApplicationContext())) {
                    String refreshUrl = webView.getUrl();
                    if (isAllowedUrl(refreshUrl) && refreshUrl != null) {
                        Log.i(logTag, "Web View Refresh Url [" + refreshUrl + "]");
                        this.openUrl(refreshUrl);
                    } else {
                        if (refreshUrl != null && refreshUrl.contains("net.pelvoza.enterprisedevicekiosklockdown")) {
                            this.openUrl(refreshUrl);
                        } else {
                            toast = Toast.makeText(getApplicationContext(), "Access denied [ " + WebViewActivity.currentUrl + " ]", Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    }
                } else {
                    toast = Toast.makeText(this, net.pelvoza.enterprisedevicekiosklockdown.R.string.toast_nointernet_connection, Toast.LENGTH_LONG);
                    toast.show();
                }
                return true;
            case android.R.id.home:
                // The Up arrow finishes this activity.
                finish();
                return true;
            case net.pelvoza.enterprisedevicekiosklockdown.R.id.restart_app:
                // Starts HomeActivity as a fresh task and clears the existing one, so this
                // activity is removed as well.
                Intent intent = new Intent(context, HomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
                return true;

            case net.pelvoza.enterprisedevicekiosklockdown.R.id.home_icon:
                // Home reloads the start URL taken from the intent.
                String homeUrl = WebViewActivity.currentUrl;
                if (homeUrl != null) {
                    this.openUrl(homeUrl);
                }
                return true;
            default:
                break;
        }

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Both items come from menu_webview and are used without null checks, so that menu must
        // define them.
        MenuItem homeItem = menu.findItem(net.pelvoza.enterprisedevicekiosklockdown.R.id.home_icon);
        MenuItem restartiteam = menu.findItem(net.pelvoza.enterprisedevicekiosklockdown.R.id.restart_app);
        homeItem.setVisible(homeIconVisible);
        restartiteam.setVisible(restartAppVisible);
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permission, int[] grantResult) {
        super.onRequestPermissionsResult(requestCode, permission, grantResult);
        // Code 1001 is shared by the camera request and the storage request; only the first result
        // is checked, and a denial asks for the camera permission again.
        if (requestCode == 1001) {
            if (grantResult.length > 0 && grantResult[0] != PackageManager.PERMISSION_GRANTED) {
                // permission denied, ask for the camera again
                requestCameraPermission();
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The WebView restores its own history here, and the savedInstanceState check in onCreate
        // skips loading the start URL again.
        webView.restoreState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both timers restart with their full timeouts whenever the activity returns to the
        // foreground, and the database is reopened after onDestroy or a pause.
        restartInactivityTimer();
        restartScreensaverTimer();
        try {
            dbHelper.open();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        webView.saveState(outState);
    }

    /* ****************************************************************************************** */
    /* Idle / Screensaver */

    @Override
    protected void onStart() {
        super.onStart();
        // Cleared again in onStop.
        WebViewActivity.isStarted = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        // The pending reload and screensaver are removed, so neither fires while the activity is
        // stopped.
        cancelInactivityTimer();
        cancelScreensaverTimer();
        WebViewActivity.isStarted = false;
    }

    @Override
    public void onUserInteraction() {
        // Activity calls this for each touch, key or trackball event. When the screensaver is
        // enabled, the WebView is shown again and the window is restored by settings. In
        // full-screen mode the status bar and toolbar stay hidden; with only "hide_toolbar", the
        // status bar returns but the toolbar stays hidden; with neither, both are shown.
        if (screensaverTimeoutMillis != 0) {
            this.screensaverView.setVisibility(View.GONE);
            this.webView.setVisibility(View.VISIBLE);
            if(DeviceUtil.getBooleanSetting(context, "full_screen_mode", false)){
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                toolbarHelper.hide();
            }
            if (DeviceUtil.getBooleanSetting(context, "hide_toolbar", false) && !DeviceUtil.getBooleanSetting(context, "full_screen_mode", false)) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            if (!DeviceUtil.getBooleanSetting(context, "full_screen_mode", false) && !DeviceUtil.getBooleanSetting(context, "hide_toolbar", false)) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                toolbarHelper.show();
            }
        }
        // Each interaction postpones both the idle reload and the screensaver.
        restartInactivityTimer();
        restartScreensaverTimer();
    }

    /*
     * Restarts the runnable that shows the screensaver after the screensaver timeout
     * **/
    public void restartScreensaverTimer() {
        // Like restartInactivityTimer, this removes before posting, so only one screensaver run is
        // ever pending.
        screensaverHandler.removeCallbacks(screensaverRunnable);
        if (screensaverTimeoutMillis != 0) {
            screensaverHandler.postDelayed(screensaverRunnable, screensaverTimeoutMillis);
        }
    }

    /* ****************************************************************************************** */
    /* Helper methods */

    /*
     * Sets the listener notified by the ConnectivityReceiver
     */
    public void setConnectivityListener(ConnectivityReceiver.ConnectivityListener listener) {
        // Assigns the receiver's single static listener, replacing any earlier one.
        ConnectivityReceiver.listener = listener;
    }

    public void showAuthDialog(Context context, WebView view, final HttpAuthHandler handler) {

        // The inflated sign-in view shows the start URL as its title, not the host asking for
        // credentials.
        layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") final View addView = layoutInflater.inflate(net.pelvoza.enterprisedevicekiosklockdown.R.layout.basic_auth_signin, null);

        TextView titleurl = addView.findViewById(net.pelvoza.enterprisedevicekiosklockdown.R.id.titleurl);
        final EditText username = addView.findViewById(net.pelvoza.enterprisedevicekiosklockdown.R.id.username);
        final EditText password = addView.findViewById(net.pelvoza.enterprisedevicekiosklockdown.R.id.password);
        titleurl.setText(currentUrl);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(addView);
        // Cancel dismisses the dialog and cancels the authentication, so the WebView stops waiting
        // for credentials.
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                handler.cancel();
            }
        });
        // Passes the entered username and password to the WebView's handler; AlertDialog buttons
        // dismiss the dialog themselves.
        builder.setPositiveButton("Sign in", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String strUrl = username.getText().toString();
                String strPassword = password.getText().toString();
                handler.proceed(strUrl, strPassword);
            }
        });
        final Dialog dialog = builder.create();
        // Makes the soft keyboard appear at once, so the user can type immediately.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dialog.show();
    }

    /**
     * Both cancel methods only remove pending runnables; they leave the timeout values unchanged.
     */
    public void cancelInactivityTimer() {
        inactivityHandler.removeCallbacks(inactivityRunnable);
    }

    public void cancelScreensaverTimer() {
        screensaverHandler.removeCallbacks(screensaverRunnable);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void openUrl(String url) {
        // mailto:, tel: and sms: links are handed to an outside app through ACTION_VIEW, and sms:
        // links get an empty "sms_body" extra. A failure, such as no app to handle the link, is
        // only logged. Every other URL loads in the WebView.
        if (url != null && (url.startsWith("mailto:") || url.startsWith("tel:") || url.startsWith("sms:"))) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (url.startsWith("sms:")) {
                intent.putExtra("sms_body", "");
            }
            try {
                this.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // The progress bar is reset and shown for every load, and the toolbar subtitle shows
            // the URL being opened.
            progressBar = findViewById(net.pelvoza.enterprisedevicekiosklockdown.R.id.progressBar);
            progressBar.setProgress(0);
            progressBar.setVisibility(View.VISIBLE);
            Log.i(logTag, url+" Url before");
            toolbarHelper.setTitle(WebViewActivity.urlExtraName);
            toolbarHelper.setSubtitle(url);
            // These settings are reapplied on every load, and mixed HTTP content on HTTPS pages is
            // always allowed.
            webSettings = this.webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setAllowFileAccess(true);
            webSettings.setAllowContentAccess(true);
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
            webSettings.setMediaPlaybackRequiresUserGesture(false);
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            // Each openUrl call installs new chrome and view clients, replacing the previous ones.
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onPermissionRequest(final PermissionRequest permissionRequest) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Grants every resource the page asks for only when userAgentSpoof is
                            // 1; otherwise neither grant nor deny is called.
                            if (userAgentSpoof == 1) {
                                permissionRequest.grant(permissionRequest.getResources());
                            }
                        }
                    });
                }

                @Override
                public void onProgressChanged(WebView view, int progress) {
                    // Window progress runs from 0 to 10000, so WebView progress 40 becomes 4000,
                    // while the custom bar takes 0 to 100 directly. At 100, every indicator is
                    // hidden.
                    WebViewActivity.this.setProgress(progress * 100);
                    WebViewActivity.this.progressBar.setProgress(progress);
                    WebViewActivity.this.setProgressBarVisibility(true);
                    if (progress == 100) {
                        WebViewActivity.this.setProgressBarIndeterminateVisibility(Boolean.FALSE);
                        WebViewActivity.this.setProgressBarVisibility(false);
                        WebViewActivity.this.progressBar.setVisibility(View.GONE);
                    }
                }

                @Override
                public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                    // A chooser still waiting is answered with null before it is replaced, so the
                    // earlier request is not left pending.
                    if (WebViewActivity.this.filePathCallback != null) {
                        WebViewActivity.this.filePathCallback.onReceiveValue(null);
                    }
                    WebViewActivity.this.filePathCallback = filePathCallback;
                    // The camera permission request is asynchronous, and the chooser is started
                    // right away without waiting for its result.
                    requestCameraPermission();
                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                        File imageFile = null;
                        try {
                            imageFile = createImageFile();
                            takePictureIntent.putExtra("PhotoPath", WebViewActivity.this.cameraFilePath);
                        } catch (Exception e) {
                            // error occurred while creating the File
                        }
                        if (imageFile != null) {

                            // Stored as "file:" plus the absolute path, which onActivityResult
                            // parses back into a Uri, while the camera app receives a content Uri
                            // from FileProvider for the same file.
                            WebViewActivity.this.cameraFilePath = "file:" + imageFile.getAbsolutePath();
                            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(WebViewActivity.this,
                                    "net.pelvoza.enterprisedevicekiosklockdown.provider", imageFile));
                        } else {
                            // If the image file could not be created, the camera option is dropped
                            // and the chooser offers only content selection.
                            takePictureIntent = null;
                        }
                    }

                    Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
                    contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
                    contentSelectionIntent.setType("*/*");

                    Intent[] intentArray;
                    if (takePictureIntent != null) {
                        intentArray = new Intent[]{takePictureIntent};
                    } else {
                        intentArray = new Intent[0];
                    }

                    Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                    chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
                    chooserIntent.putExtra(Intent.EXTRA_TITLE, "File Chooser");
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
                    WebViewActivity.this.startActivityForResult(chooserIntent, 100);
                    return true;
                }
            });
            this.webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView webView, String url) {
                    super.onPageFinished(webView, url);

                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    Log.i(logTag, "onPageStarted [" + url + "]");
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                }

                @Override
                public void onReceivedHttpAuthRequest(WebView view, final HttpAuthHandler handler, String host, String realm) {
                    // Basic HTTP authentication is answered through the sign-in dialog.
                    showAuthDialog(WebViewActivity.this.context, view, handler);
                }

                @Override
                public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                    // The message is chosen from the primary error, and any code not listed keeps
                    // "Certificate error.". Proceed continues loading the page, and Cancel stops
                    // it. Exceptions are only logged.
                    try {
                        Log.i("CHECK", "onReceivedSslError");
                        androidx.appcompat.app.AlertDialog alertDialog = new androidx.appcompat.app.AlertDialog.Builder(WebViewActivity.this).create();
                        String errorMessage = "Certificate error.";
                        switch (error.getPrimaryError()) {
                            case SslError.SSL_NOTYETVALID:
                                errorMessage = "The certificate is not yet valid.";
                                break;
                            case SslError.SSL_EXPIRED:
                                errorMessage = "The certificate has expired.";
                                break;
                            case SslError.SSL_IDMISMATCH:
                                errorMessage = "The certificate Hostname mismatch.";
                                break;
                            case SslError.SSL_UNTRUSTED:
                                errorMessage = "The certificate authority is not trusted.";
                                break;
                        }
                        errorMessage += " Page will not displayed. Please Check the Page url.";
                        alertDialog.setTitle("SSL Certificate Error");
                        alertDialog.setMessage(errorMessage);
                        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Proceed", new DialogInterface.OnClickListener() {
                            @SuppressLint("WebViewClientOnReceivedSslError")
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                handler.proceed();

                            }
                        });
                        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                handler.cancel();
                            }
                        });

                        alertDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @SuppressWarnings("deprecation")
                @Override
                public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                    // Returning true stops the WebView from loading the URL itself, and false lets
                    // it continue. Disallowed or blocked URLs get a denial toast and true, unless
                    // they contain the app's package name, in which case openUrl loads them.
                    if (isAllowedUrl(url)) {
                        if (isBlockedUrl(url)) {
                            if (url.contains("net.pelvoza.enterprisedevicekiosklockdown")) {
                                WebViewActivity.this.openUrl(url);
                            } else {
                                Toast.makeText(getApplicationContext(), "Access denied [ " + url + " ]", Toast.LENGTH_SHORT).show();
                            }
                            return true;
                        } else {
                            if (subdomainEnabled != 1) {
                                if (url.contains(getSubDomain(currentUrl))) {
                                    if (url.contains(currentUrl)) {
                                        WebViewActivity.this.openUrl(url);
                                        return true;
                                    } else if (url.contains("net.pelvoza.enterprisedevicekiosklockdown")) {
                                        WebViewActivity.this.openUrl(url);
                                    } else {
                                        Toast.makeText(getApplicationContext(), "Access denied [ " + url + " ]", Toast.LENGTH_SHORT).show();
                                    }
                                    return true;
                                } else {
                                    WebViewActivity.this.openUrl(url);
                                    return false;
                                }
                            } else {
                                if (url != null) {
                                    // With subdomains enabled, every allowed and unblocked URL is
                                    // opened through openUrl, and false is returned.
                                    WebViewActivity.this.openUrl(url);
                                }
                                return false;
                            }
                        }
                    } else {
                        if (url.contains("net.pelvoza.enterprisedevicekiosklockdown")) {
                            WebViewActivity.this.openUrl(url);
                        } else {
                            Toast.makeText(getApplicationContext(), "Access denied [ " + url + " ]", Toast.LENGTH_SHORT).show();
                        }
                        return true;
                    }
                }
            });
            this.webView.loadUrl(url);
        }
    }

    private void requestCameraPermission() {
        // Asks only when the permission is not already granted; the answer arrives in
        // onRequestPermissionsResult with code 1001.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // requesting permissions
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1001);
        }
    }

    private boolean isBlockedUrl(final String url) {
        Log.i(logTag, "checkURL to block[" + url + "]");
        for (String blockedUrl : blockedUrls) {
            if (url != null && url.toLowerCase().contains(blockedUrl.toLowerCase())) {

                return true;
            }
        }
        Log.i(logTag, "checkURL to bloc status[false]");
        return false;
    }

    private File createImageFile() throws IOException {
        // The prefix holds a second-resolution timestamp, and createTempFile adds random digits
        // and ".jpg", so two photos taken in the same second still get distinct names. The file is
        // created in the public Pictures directory.
        @SuppressLint("SimpleDateFormat") String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "img_" + timeStamp + "_";
        File storageDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return File.createTempFile(imageFileName, ".jpg", storageDirectory);
    }

    /*
     * Reads the allowed websites from the database
     * */
    @SuppressLint("Range")
    public static List<WebsiteNames> loadWebsites() {
        // Static, and reads through dbHelper, so the database must already be open. The
        // "websitelink" column is stored through setWebsiteName, which is what isAllowedUrl parses
        // as a URL, and "websitename" becomes the display text. The subdomain and startup columns
        // are read as text and parsed to int. An empty cursor gives an empty list. Only
        // IllegalStateException is caught, and then the entries read so far are returned.
        ArrayList<WebsiteNames> websiteList = new ArrayList<>();
        try {
            Cursor cursor = dbHelper.getWebsiteNames();
            Log.i("limit of cursor", cursor.getCount() + "--cursor");
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                String websiteLink = cursor.getString(cursor.getColumnIndex("websitelink"));
                String websiteName = cursor.getString(cursor.getColumnIndex("websitename"));
                int subdomain = Integer.parseInt(cursor.getString(cursor.getColumnIndex("subdomain")));
                int startup = Integer.parseInt(cursor.getString(cursor.getColumnIndex("startup")));
                WebsiteNames website = new WebsiteNames();
                website.setId(id);
                website.setWebsiteName(websiteLink);
                website.setWebsiteDisplay(websiteName);
                website.setSubdomain(subdomain);
                website.setStartup(startup);
                websiteList.add(website);
                cursor.moveToNext();
            }
            cursor.close();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return websiteList;
    }

    /*
     * Extracts the host of a url, without scheme, credentials and leading "www."
     * */
    private String getSubDomain(String url) {
        Matcher matcher = Pattern.compile("^(?:https?:\\/\\/)?(?:[^@\\n]+@)?(?:www\\.)?([^:\\/\\n]+)").matcher(url);
        matcher.find();
        String subDomain = "";
        try {
            subDomain = matcher.group(1);
            Log.i(logTag, "subDomainFromUrl. Original URL [" + url + "]");
            Log.i(logTag, "subDomainFromUrl. Subdomain [" + subDomain + "]");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return subDomain;
    }

    /*
     * Reloads the current page once the idle timeout has passed
     * */
    private final Runnable inactivityRunnable = new Runnable() {
        @Override
        public void run() {
            // Without a network it only shows a toast and does not reschedule, so idle reloads
            // stop until the next interaction or resume. When connected, it reloads the current
            // page and reschedules itself, so the reload repeats at each timeout while the user
            // stays idle.
            Log.i("data", "run: User Inactivity");
            if (!DeviceUtil.isNetworkConnected(getApplicationContext())) {
                Toast toast = Toast.makeText(getApplicationContext(), net.pelvoza.enterprisedevicekiosklockdown.R.string.toast_nointernet_connection, Toast.LENGTH_LONG);
                toast.show();
            } else {
                String refreshUrl = webView.getUrl();
                Log.i(logTag, "Web View Refresh Url [" + refreshUrl + "]");
                if (refreshUrl != null) {
                    openUrl(refreshUrl);
                }
                restartInactivityTimer();
            }

        }
    };
    /**
     * Assigned in onCreate; every WebView call in this class relies on that assignment.
     */
    private WebView webView;
    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Acts only on an intent whose action equals "connectivity_change", ignoring case, and
            // only when the setting is on. Unlike onConnectivityChanged, it does not call
            // isAllowedUrl: any non-null current URL is reloaded, and a null one shows a toast
            // naming the start URL.
            if (intent.getAction().equalsIgnoreCase("connectivity_change") && DeviceUtil.getBooleanSetting(WebViewActivity.this.context, "reload_on_network_connect", false)) {
                String refreshUrl = webView.getUrl();
                if (refreshUrl != null) {
                    Log.i(logTag, "Web View Refresh Url [" + refreshUrl + "]");
                } else {
                    if (refreshUrl == null || !refreshUrl.contains("net.pelvoza.enterprisedevicekiosklockdown")) {
                        Toast toast = Toast.makeText(getApplicationContext(), "Access denied [ " + WebViewActivity.currentUrl + " ]", Toast.LENGTH_SHORT);
                        toast.show();
                        return;
                    }
                }
                openUrl(refreshUrl);
            }
        }
    };

}
