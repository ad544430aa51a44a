/*
 * Exercises the kiosk browser's allow list, blacklist, idle reload and reload on network change.
 * setUp stores one allowed website in KioskDatabase, and open builds WebViewActivity with a URL
 * and display name as extras and returns its WebView. Robolectric's WebView records loads and
 * fetches nothing, so the tests read the shadow's last loaded URL and current WebViewClient, drive
 * the client's shouldOverrideUrlLoading and the main looper's clock, and read toasts to see what
 * was refused.
 */
package net.pelvoza.allowedwebsites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.database.KioskDatabase;
import app.settings.DeviceUtil;

import java.time.Duration;

import net.pelvoza.enterprisedevicekiosklockdown.R;
import net.pelvoza.enterprisedevicekiosklockdown.pojo.WebsiteNames;
import net.pelvoza.enterprisedevicekiosklockdown.receiver.ConnectivityReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The kiosk browser. A loopback address stands in for the allowed site (Robolectric's WebView
 * records the loads and fetches nothing).
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    /**
     * The only entry put in the allowed list; since nothing is fetched, no server has to listen on
     * this port.
     */
    private static final String SITE = "http://localhost:8765/";
    private Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        KioskDatabase db = new KioskDatabase(app);
        db.open();
        WebsiteNames site = new WebsiteNames();
        site.setWebsiteName(SITE);
        site.setWebsiteDisplay("Local");
        site.setIconImagePath("");
        db.insertWebsiteName(site);
    }

    private WebView open(String url) {
        // URL and display name go in as extras under the keys the activity reads.
        Intent intent = new Intent(app, WebViewActivity.class).putExtra("www.intricare.net", url).putExtra("intricare", "Local");
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get().findViewById(R.id.activity_main_webview);
    }

    @Test
    public void opensAnAllowedSiteAndRefusesOneOutsideTheList() {
        WebView web = open(SITE);
        assertEquals(SITE, shadowOf(web).getLastLoadedUrl());
        // true means the client took over the navigation, so the WebView's last load stays SITE,
        // as checked just below.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://elsewhere.test/"));
        assertEquals("Access denied [ http://elsewhere.test/ ]", ShadowToast.getTextOfLatestToast());
        assertEquals(SITE, shadowOf(web).getLastLoadedUrl());

        // Opening a URL outside the list directly loads nothing at all.
        assertNull(shadowOf(open("http://elsewhere.test/")).getLastLoadedUrl());
    }

    @Test
    public void blacklistRefusesListedUrlsOnlyWhileEnabled() {
        String blocked = "http://localhost:8765/private/a.html";
        // The entry has no scheme, yet once the blacklist is on it still catches the full URL
        // above.
        DeviceUtil.putStringSetting(app, "black_list_urls", "localhost:8765/private");
        WebView web = open(SITE);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, blocked);
        // With enable_blacklist unset the stored list is ignored and the link loads.
        assertEquals(blocked, shadowOf(web).getLastLoadedUrl());

        DeviceUtil.putBooleanSetting(app, "enable_blacklist", true);
        web = open(SITE);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, blocked));
        assertEquals("Access denied [ " + blocked + " ]", ShadowToast.getTextOfLatestToast());
        assertEquals(SITE, shadowOf(web).getLastLoadedUrl());
        // A blacklisted URL opened directly loads nothing and gets its own toast, different from
        // the in-page refusal.
        assertNull(shadowOf(open(blocked)).getLastLoadedUrl());
        assertEquals("Access Denied: This website is blocked", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void idlePageReloadsAfterTheTimeoutTheSettingsGive() {
        DeviceUtil.putBooleanSetting(app, "idle_page_time_out", true);
        // With timeout 1, 59 s is not enough and 61 s is, so the reload fires at 60 s: the value
        // counts minutes.
        DeviceUtil.putIntSetting(app, "timeout", 1);
        WebView web = open(SITE);
        // openUrl installs fresh clients on each load, so a new client marks the reload.
        WebViewClient first = shadowOf(web).getWebViewClient();
        // 59 s stays under the 60 s mark, so the first client must still be installed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertSame(first, shadowOf(web).getWebViewClient());
        // Two more seconds bring the clock to 61 s, past the timeout, so a reload has installed a
        // new client, again for SITE.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNotSame(first, shadowOf(web).getWebViewClient());
        assertEquals(SITE, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void connectivityChangeReloadsThePageWhenTheSettingIsOn() {
        DeviceUtil.putBooleanSetting(app, "reload_on_network_connect", true);
        WebView web = open(SITE);
        WebViewClient first = shadowOf(web).getWebViewClient();
        // The receiver is invoked directly with the connectivity action; the idle that follows
        // runs its work on the main thread before the check.
        new ConnectivityReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(first, shadowOf(web).getWebViewClient());
    }
}
