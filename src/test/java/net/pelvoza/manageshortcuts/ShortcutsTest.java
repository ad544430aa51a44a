/*
 * Robolectric tests that drive ManageShortcutsActivity, AddShortcutsActivity and HomeActivity
 * through their views, then check what DeviceUtil stored: "manageArray" with every shortcut,
 * "manageArray_hideIcon" with those not hidden, their position counters, and the labels on the
 * home grid. The helpers chain: add() clicks add, runs the started AddShortcutsActivity, picks a
 * settings row from its dialog and saves; shownList() resumes the manage screen again and lays out
 * its list so rows exist; edit() clicks a row and runs the EDIT intent. setUp resets static state
 * so each test starts with no shortcuts.
 */
package net.pelvoza.manageshortcuts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.settings.DeviceUtil;
import db.ShortcutItem;

import net.pelvoza.enterprisedevicekiosklockdown.HomeActivity;
import net.pelvoza.enterprisedevicekiosklockdown.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import java.util.ArrayList;
import java.util.List;

/** Shortcuts to system settings: added, listed, edited and deleted; the home shows the visible ones. */
@RunWith(RobolectricTestRunner.class)
public class ShortcutsTest {
    /**
     * Rows of the settings dialog list; the asserts rely on row 7 giving "Bluetooth Settings" and
     * row 32 "WiFi Settings".
     */
    static final int BLUETOOTH = 7, WIFI = 32;
    Application app;
    ActivityController<ManageShortcutsActivity> manage;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // These static fields can keep values from an earlier test in the same JVM; clearing them
        // stops one test's shortcuts leaking into the next.
        DeviceUtil.cachedItems.clear();
        DeviceUtil.pendingItems.clear();
        AddShortcutsActivity.selectedSettingIndex = 0;
        manage = Robolectric.buildActivity(ManageShortcutsActivity.class).setup();
    }

    AddShortcutsActivity open(Intent intent) {
        return Robolectric.buildActivity(AddShortcutsActivity.class, intent).setup().get();
    }

    void add(int setting, boolean hide) {
        manage.get().findViewById(R.id.bAddShortcuts).performClick();
        // Robolectric only records the started activity, so its intent is taken from the shadow
        // and built by hand.
        AddShortcutsActivity add = open(shadowOf(manage.get()).getNextStartedActivity());
        add.findViewById(R.id.bAddSettingShortcuts).performClick();
        ListView settings = ShadowDialog.getLatestDialog().findViewById(R.id.listShortCuts);
        // The row view is made straight from the dialog's adapter, so the click works without the
        // ListView being laid out.
        settings.getAdapter().getView(setting, null, settings).findViewById(R.id.tvlistitem).performClick();
        ((CheckBox) add.findViewById(R.id.cbShortcutHideIcon)).setChecked(hide);
        add.findViewById(R.id.btnSave).performClick();
        // A finishing screen means the save was accepted; a refused save leaves it open, as the
        // last test shows.
        assertTrue(add.isFinishing());
    }

    RecyclerView shownList() {
        // Pausing and resuming runs the resume step again, so the list picks up what the add and
        // edit screens saved meanwhile.
        manage.pause().resume();
        RecyclerView list = manage.get().findViewById(R.id.item_list);
        // A RecyclerView creates child rows only on layout; a 1000x2000 box leaves room for the
        // rows that getChildAt reads.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    List<String> names(String key) {
        List<String> names = new ArrayList<>();
        // Reads storage directly; loadItemList returns null for a key never saved, so this is
        // called only after a save.
        for (ShortcutItem item : DeviceUtil.loadItemList(app, key)) {
            names.add(item.getShortcutName());
        }
        return names;
    }

    AddShortcutsActivity edit(int row) {
        // The row's llShortcutList is the click target; the started intent must carry TAG "EDIT"
        // before it is run.
        shownList().getChildAt(row).findViewById(R.id.llShortcutList).performClick();
        Intent edit = shadowOf(manage.get()).getNextStartedActivity();
        assertEquals("EDIT", edit.getStringExtra("TAG"));
        return open(edit);
    }

    List<String> homeLabels() {
        // A fresh HomeActivity per call reads the stored lists as they are now; labels come from
        // views the grid adapter builds.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        GridView grid = home.findViewById(R.id.gridHome);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            shown.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.tvItemLabel)).getText().toString());
        }
        return shown;
    }

    String label(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.tvShortcutName)).getText().toString();
    }

    @Test
    public void addingTwoListsBothAndHomeShowsTheVisibleOne() {
        add(WIFI, false);
        add(BLUETOOTH, true);

        RecyclerView list = shownList();
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Bluetooth Settings", label(list, 1));
        // The counter matches the number of saved shortcuts: 2 after two adds, and 1 after a
        // delete in the test below.
        assertEquals(2, DeviceUtil.getIntSetting(app, "manageshortcut_pos", 0));
        // Bluetooth was saved with hide ticked, so only WiFi is in the visible list and on the
        // home grid.
        assertEquals(List.of("WiFi Settings"), names("manageArray_hideIcon"));
        assertEquals(List.of("WiFi Settings"), homeLabels());
    }

    @Test
    public void hidingAShortcutByEditingItTakesItOffTheHomeAndUntickingBringsItBack() {
        add(WIFI, false);
        AddShortcutsActivity add = edit(0);
        ((CheckBox) add.findViewById(R.id.cbShortcutHideIcon)).setChecked(true);
        add.findViewById(R.id.btnSave).performClick();
        // Saving the edited shortcut with hide ticked takes it off the grid; the edit below
        // unticks it and it returns.
        assertEquals(List.of(), homeLabels());

        add = edit(0);
        ((CheckBox) add.findViewById(R.id.cbShortcutHideIcon)).setChecked(false);
        add.findViewById(R.id.btnSave).performClick();
        assertEquals(List.of("WiFi Settings"), homeLabels());
    }

    @Test
    public void editingOneChangesOnlyIt() {
        add(WIFI, false);
        add(BLUETOOTH, true);
        AddShortcutsActivity add = edit(0);
        assertEquals("WiFi Settings", ((EditText) add.findViewById(R.id.etShortcutName)).getText().toString());
        ((EditText) add.findViewById(R.id.etShortcutPassword)).setText("1234");
        ((CheckBox) add.findViewById(R.id.cbFreshLaunch)).setChecked(true);
        add.findViewById(R.id.btnSave).performClick();

        // Row 0 is WiFi, the one edited; row 1, Bluetooth, keeps its name, showing only one entry
        // changed.
        ShortcutItem saved = DeviceUtil.loadItemList(app, "manageArray").get(0);
        assertEquals("1234", saved.getPassword());
        assertTrue(saved.isRestartOnRelaunch());
        assertEquals("Bluetooth Settings", DeviceUtil.loadItemList(app, "manageArray").get(1).getShortcutName());
        // Bluetooth is hidden, so the visible list holds only WiFi, which carries the new password
        // too: an edit reaches both lists.
        ArrayList<ShortcutItem> visible = DeviceUtil.loadItemList(app, "manageArray_hideIcon");
        assertEquals(1, visible.size());
        assertEquals("1234", visible.get(0).getPassword());
    }

    @Test
    public void deletingRemovesItFromBothSavedLists() {
        add(WIFI, false);
        add(BLUETOOTH, false);
        RecyclerView list = shownList();
        // Row 0 is WiFi; the adapter count below drops from 2 to 1 with no reload.
        list.getChildAt(0).findViewById(R.id.iv_delete).performClick();

        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(List.of("Bluetooth Settings"), names("manageArray"));
        assertEquals(List.of("Bluetooth Settings"), names("manageArray_hideIcon"));
        // Both counters follow the sizes: 2 down to 1 in each list.
        assertEquals(1, DeviceUtil.getIntSetting(app, "manageshortcut_pos", 0));
        assertEquals(1, DeviceUtil.getIntSetting(app, "manageshortcuthide_pos", 0));
    }

    @Test
    public void deletingAHiddenShortcutWhenNoneIsVisible() {
        add(WIFI, true);
        shownList().getChildAt(0).findViewById(R.id.iv_delete).performClick();

        assertEquals(0, DeviceUtil.loadItemList(app, "manageArray").size());
        // The default -1 tells a stored 0 apart from a missing value.
        assertEquals(0, DeviceUtil.getIntSetting(app, "manageshortcut_pos", -1));
    }

    @Test
    public void savingWithNoActionChosenIsRefusedWhileThePickersOpen() {
        Intent intent = new Intent(app, AddShortcutsActivity.class).putExtra("TAG", "ADD");
        AddShortcutsActivity add = open(intent);
        // Both fields start ACTION_PICK activities, but no result is ever delivered, so no icon or
        // action gets set.
        ShadowView.clickOn(add.findViewById(R.id.etSetIcon));
        assertEquals(Intent.ACTION_PICK, shadowOf(add).getNextStartedActivity().getAction());
        ShadowView.clickOn(add.findViewById(R.id.etShortcutUri));
        assertEquals(Intent.ACTION_PICK, shadowOf(add).getNextStartedActivity().getAction());

        add.findViewById(R.id.btnSave).performClick();
        assertFalse(add.isFinishing());
        // The toast names the empty shortcut name as the reason the save was refused.
        assertEquals("Shortcut Name cannot be empty!", ShadowToast.getTextOfLatestToast());
        // null rather than an empty list, since nothing was ever saved under the key.
        assertNull(DeviceUtil.loadItemList(app, "manageArray"));

        // Delete, before any shortcut is stored, only closes the screen.
        add.findViewById(R.id.btnDelete).performClick();
        assertTrue(add.isFinishing());
    }
}
