package net.pelvoza.enterprisedevicekiosklockdown;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.os.Looper;

import app.database.KioskDatabase;
import app.settings.DeviceUtil;

import com.android.volley.Cache;
import com.android.volley.toolbox.DiskBasedCache;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import net.pelvoza.enterprisedevicekiosklockdown.pojo.KioskAppDetail;
import net.pelvoza.enterprisedevicekiosklockdown.pojo.WebsiteNames;

/** Shared setup of the import/export tests: a kiosk with one app, one website and a password. */
final class ImportExportTestSupport {
    static final String CODE = "KIOSK-7Q29XM";

    private ImportExportTestSupport() {
    }

    /** An activated device installed from the store, with admin panel access (the gates of the hub). */
    static KioskDatabase kioskWithOneOfEach(Context app) {
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
        DeviceUtil.putIntSetting(app, "admin_panel_access", 1);
        DeviceUtil.putStringSetting(app, "activation_code", CODE);
        KioskDatabase db = new KioskDatabase(app);
        db.open();
        KioskAppDetail notes = new KioskAppDetail();
        notes.setPackageName("com.example.notes");
        notes.setAppLable("Notes");
        notes.setComponentName("com.example.notes.Main");
        notes.setLaunchatStartup(1);
        db.insertApp(notes);
        WebsiteNames site = new WebsiteNames();
        site.setWebsiteName("example.org");
        site.setWebsiteDisplay("Example");
        site.setWebsiteProtocol(1);
        db.insertWebsiteLinkSetting((int) db.insertWebsiteName(site), 1, 0, 1);
        db.updateLoginPassword("2468");
        return db;
    }

    static void clear(KioskDatabase db) {
        db.deleteAllApps();
        db.deleteWebsiteNames();
        db.deleteWebsiteLinkSettings();
        db.updateLoginPassword("0000");
    }

    static void assertRestored(KioskDatabase db) {
        Cursor apps = db.getApps();
        assertTrue(apps.moveToFirst());
        assertTrue("com.example.notes".equals(apps.getString(apps.getColumnIndex("package_name")))
                && apps.getInt(apps.getColumnIndex("launch_at_startup")) == 1 && apps.getCount() == 1);
        Cursor sites = db.getWebsiteNames();
        assertTrue(sites.moveToFirst() && "example.org".equals(sites.getString(sites.getColumnIndex("websitelink"))));
        Cursor link = db.getWebsiteLinkSetting(sites.getInt(sites.getColumnIndex("_id")));
        assertTrue(link.moveToFirst() && link.getInt(link.getColumnIndex("enable_incognito_mode")) == 1);
        assertTrue("2468".equals(db.getLoginPassword()));
    }

    /**
     * The licence stand-in refuses every device, so the apply step is reached by feeding the
     * licence server's success answer to the code's own activation request: it is put into
     * Volley's response cache under that request's key, and the request's listener gets it.
     */
    static void licenceServerAccepts(Context app) {
        DiskBasedCache cache = new DiskBasedCache(new File(app.getCacheDir(), "volley"));
        cache.initialize();
        Cache.Entry entry = new Cache.Entry();
        entry.data = ("{\"status\":1,\"msg\":\"Activated\",\"is_subscribe\":0,\"is_trial\":0,"
                + "\"exp_date\":\"2030-01-01\",\"email\":\"admin@example.org\",\"admin_panel_access\":1}")
                .getBytes(StandardCharsets.UTF_8);
        entry.ttl = entry.softTtl = Long.MAX_VALUE;
        entry.responseHeaders = Collections.singletonMap("Content-Type", "application/json; charset=utf-8");
        cache.put("1-https://app.vendor.example/realtime_activated_device.php", entry);
    }

    /** Runs the main looper until the condition holds (answers arrive from Volley's threads). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }
}
