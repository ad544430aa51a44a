/*
 * Drives the admin website screens through Robolectric against a real KioskDatabase. Each flow
 * fills AddWebsiteActivity, follows the intent it starts into LinkSettingActivity and saves there.
 * It then reads the saved rows straight from the database and checks what ManageWebsitesActivity
 * lists. setUp makes AsyncTask work run inline and opens the database, so rows written by the test
 * and by the activities are visible to later queries in the same test. The tests cover adding a
 * site, the one-site limit on the add button, editing and deleting through the list adapter, and
 * the select-all state.
 */
package net.pelvoza.enterprisedevicekiosklockdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import app.adapter.WebsiteListAdapter;
import app.database.KioskDatabase;

import java.lang.reflect.Field;

import net.pelvoza.enterprisedevicekiosklockdown.pojo.WebsiteNames;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The admin's website list: add (with link settings), list, edit and delete. */
@RunWith(RobolectricTestRunner.class)
public class WebsitesTest {
    /**
     * Opened in setUp; the tests use it to seed rows and to read back what the activities wrote.
     */
    private KioskDatabase db;

    @Before
    public void setUp() {
        // Runs each AsyncTask body on the calling thread, so background database work has finished
        // before the next statement.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        db = new KioskDatabase(RuntimeEnvironment.getApplication());
        db.open();
    }

    /**
     * Takes the next intent from the activity's started-activity queue and fails if there is none;
     * each call consumes one intent.
     */
    private static Intent nextStarted(android.app.Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }

    @Test
    public void addingWebsiteWithLinkSettingsStoresBothRowsAndListsIt() {
        AddWebsiteActivity add = Robolectric.buildActivity(AddWebsiteActivity.class).setup().get();
        ((EditText) add.findViewById(R.id.editWebSite)).setText("localhost:8765/index.html");
        ((EditText) add.findViewById(R.id.editDisplayName)).setText("Local page");
        // Ticking the subdomain box here is what makes the stored subdomain column 1 below.
        add.findViewById(R.id.checkAllowSubdomail).performClick();
        // The add button starts LinkSettingActivity; its intent is passed on to build that screen,
        // and the rows are only checked after that screen's save.
        add.findViewById(R.id.addWebsite).performClick();

        LinkSettingActivity link = Robolectric.buildActivity(LinkSettingActivity.class, nextStarted(add)).setup().get();
        // Going by the asserts below, switch1 sets location_setting to 1 while audio_video_setting
        // stays 0.
        link.findViewById(R.id.switch1).performClick();
        link.findViewById(R.id.btn_save).performClick();

        Cursor site = db.getWebsiteByLink("https://localhost:8765/index.html");
        assertEquals(1, site.getCount());
        site.moveToFirst();
        assertEquals(1, site.getInt(site.getColumnIndex("subdomain")));
        assertEquals(1, site.getInt(site.getColumnIndex("protocol")));
        // The link setting row is keyed by the website row's _id, which is what ties the two
        // tables together.
        Cursor setting = db.getWebsiteLinkSetting(site.getInt(site.getColumnIndex("_id")));
        assertEquals(1, setting.getCount());
        setting.moveToFirst();
        assertEquals(1, setting.getInt(setting.getColumnIndex("location_setting")));
        assertEquals(0, setting.getInt(setting.getColumnIndex("audio_video_setting")));

        ManageWebsitesActivity manage = Robolectric.buildActivity(ManageWebsitesActivity.class).setup().get();
        // Lets work posted to the main looper while loading the list finish before the adapter is
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = manage.findViewById(android.R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        // The list item carries the display name the user typed, not the URL.
        assertEquals("Local page", ((WebsiteNames) list.getAdapter().getItem(0)).getWebsiteDisplay());
    }

    @Test
    public void freeUserAddsFirstWebsiteButNotASecond() {
        ManageWebsitesActivity manage = Robolectric.buildActivity(ManageWebsitesActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        manage.findViewById(R.id.fab).performClick();
        // With no sites stored, the fab opens the add screen.
        assertEquals(AddWebsiteActivity.class.getName(), nextStarted(manage).getComponent().getClassName());

        WebsiteNames site = new WebsiteNames();
        site.setWebsiteName("https://localhost:8765/");
        site.setWebsiteDisplay("Local");
        site.setIconImagePath("");
        // The row is inserted after the activity was created, so the dialog on the next click
        // shows that the limit is checked when the fab is tapped.
        db.insertWebsiteName(site);
        manage.findViewById(R.id.fab).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // On the second click no activity was queued; only the dialog appeared.
        assertNull(shadowOf(manage).getNextStartedActivity());
    }

    @Test
    public void editingKeepsProtocolAndClearsSubdomainAndDeletingRemovesBothRows() throws Exception {
        WebsiteNames site = new WebsiteNames();
        site.setWebsiteName("http://localhost:8765/");
        site.setWebsiteDisplay("Local");
        site.setWebsiteProtocol(0);
        site.setSubdomain(1);
        site.setIconImagePath("");
        // insertWebsiteName returns the new row id as a long; it is narrowed to int for the link
        // setting calls.
        int id = (int) db.insertWebsiteName(site);
        // Seeds a link setting row for the site so the later delete has a second row to remove.
        db.insertWebsiteLinkSetting(id, 1, 0, 0);

        // The extras the list's edit icon sends (past its upgrade check).
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), AddWebsiteActivity.class)
                .putExtra("www.intricare.net", "http://localhost:8765/").putExtra("websitename", "Local")
                .putExtra("subdomain", 1).putExtra("startup", 0);
        AddWebsiteActivity add = Robolectric.buildActivity(AddWebsiteActivity.class, edit).setup().get();
        ((EditText) add.findViewById(R.id.editDisplayName)).setText("Renamed");
        // The subdomain extra of 1 prefills the box as ticked, so this click clears it, giving
        // subdomain 0 below.
        add.findViewById(R.id.checkAllowSubdomail).performClick();
        // The existing row is updated in place: the same link still finds exactly one row.
        add.findViewById(R.id.addWebsite).performClick();
        LinkSettingActivity link = Robolectric.buildActivity(LinkSettingActivity.class, nextStarted(add)).setup().get();
        // switch3 maps to enable_incognito_mode, asserted as 1 below.
        link.findViewById(R.id.switch3).performClick();
        link.findViewById(R.id.btn_save).performClick();

        Cursor row = db.getWebsiteByLink("http://localhost:8765/");
        assertEquals(1, row.getCount());
        row.moveToFirst();
        assertEquals("Renamed", row.getString(row.getColumnIndex("websitename")));
        assertEquals(0, row.getInt(row.getColumnIndex("protocol")));
        assertEquals(0, row.getInt(row.getColumnIndex("subdomain")));
        Cursor setting = db.getWebsiteLinkSetting(id);
        setting.moveToFirst();
        assertEquals(1, setting.getInt(setting.getColumnIndex("enable_incognito_mode")));

        // Delete through the list's confirmation dialog (what its delete icon shows past the check).
        ManageWebsitesActivity manage = Robolectric.buildActivity(ManageWebsitesActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WebsiteListAdapter adapter = (WebsiteListAdapter) ((ListView) manage.findViewById(android.R.id.list)).getAdapter();
        // Builds the confirmation dialog for list position 0, the only site.
        AlertDialog dialog = adapter.createDeleteDialog(manage, 0);
        Field field = WebsiteListAdapter.class.getDeclaredField("deleteDialog");
        field.setAccessible(true);
        // deleteDialog is a static field (set with a null target), and the OK handler looks the
        // dialog up there, so it is filled in as the delete icon would.
        field.set(null, dialog);
        dialog.show();
        dialog.findViewById(R.id.ok_btn).performClick();
        // Lets the delete and the list refresh posted to the main looper finish.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, db.getWebsiteNames().getCount());
        // Deleting the site also removes its link setting row, looked up by the same id.
        assertEquals(0, db.getWebsiteLinkSetting(id).getCount());
        assertEquals(0, ((ListView) manage.findViewById(android.R.id.list)).getAdapter().getCount());
    }

    @Test
    public void uncheckingOneRowAfterSelectAllKeepsDeleteForTheOthers() {
        for (String name : new String[] {"One", "Two"}) {
            WebsiteNames site = new WebsiteNames();
            site.setWebsiteName("https://localhost:8765/" + name);
            site.setWebsiteDisplay(name);
            site.setIconImagePath("");
            db.insertWebsiteName(site);
        }
        ManageWebsitesActivity manage = Robolectric.buildActivity(ManageWebsitesActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = manage.findViewById(android.R.id.list);
        // ListView creates child rows only during layout, so without measure and layout
        // getChildAt(0) would be null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);

        // selectText and deleteIcon are static views on ManageWebsitesActivity; clicking
        // selectText ticks every row.
        ManageWebsitesActivity.selectText.performClick();
        list.measure(0, 0);
        // Laying out again rebinds the rows so they show the ticked state before one is unticked.
        list.layout(0, 0, 1000, 2000);
        list.getChildAt(0).findViewById(R.id.iv_check).performClick();

        // With one of two rows still ticked, the delete icon must stay visible.
        assertEquals(View.VISIBLE, ManageWebsitesActivity.deleteIcon.getVisibility());
    }
}
