/*
 * Tests the file export and import of kiosk settings on the ImportExportSettings hub. Each test
 * seeds a kiosk through ImportExportTestSupport, opens the hub's fragment and taps rows by calling
 * onPreferenceClick. The main looper is idled after each tap so that the posted work runs. Export
 * writes GoKiosk/gokiosk.settings under the app's files directory. Import asks for the last three
 * characters of the stored activation code and then sends a licence request, whose answer decides
 * whether the file is applied. Answers arrive on Volley's threads, so the tests wait for results
 * with waitFor.
 */
package net.pelvoza.enterprisedevicekiosklockdown;

import static net.pelvoza.enterprisedevicekiosklockdown.ImportExportTestSupport.CODE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.widget.EditText;
import android.widget.TextView;

import app.database.KioskDatabase;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Export to a file and import from it, on the import/export hub. */
@RunWith(RobolectricTestRunner.class)
public class ImportExportSettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private PreferenceFragment openHub() {
        ImportExportSettings hub = Robolectric.buildActivity(ImportExportSettings.class).setup().get();
        return (PreferenceFragment) hub.getFragmentManager().findFragmentById(android.R.id.content);
    }

    private static void tap(PreferenceFragment hub, int key) {
        ((ImportExportSettings.SettingsFragment) hub).onPreferenceClick(hub.findPreference(hub.getString(key)));
        // The cast is needed because onPreferenceClick is declared on SettingsFragment; idling the
        // looper lets the dialogs and toasts that the click posts appear.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Import from file; the file's activation code is confirmed by its last three characters. */
    private static void importFileConfirmingCode(PreferenceFragment hub) {
        // The three fields take the last three characters of CODE, one each: 9, X and M.
        tap(hub, R.string.pref_key_import_file);
        Dialog codeDialog = ShadowDialog.getLatestDialog();
        ((EditText) codeDialog.findViewById(R.id.edtTxtLastActCode1)).setText("9");
        ((EditText) codeDialog.findViewById(R.id.edtTxtLastActCode2)).setText("X");
        ((EditText) codeDialog.findViewById(R.id.edtTxtLastActCode3)).setText("M");
        // tvOk submits the code; what happens next depends on the licence server's answer.
        codeDialog.findViewById(R.id.tvOk).performClick();
    }

    @Test
    public void exportedFileIsAppliedBackAfterActivation() throws Exception {
        KioskDatabase db = ImportExportTestSupport.kioskWithOneOfEach(app);
        PreferenceFragment hub = openHub();
        tap(hub, R.string.pref_key_export_file);
        // The export lands at a fixed path relative to getFilesDir.
        File file = new File(app.getFilesDir(), "GoKiosk/gokiosk.settings");
        JSONObject written = new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        // The file carries the activation code, the allowed apps and the admin password "2468" set
        // by the seed.
        assertEquals(CODE, written.getString("activation_code"));
        assertEquals("com.example.notes", written.getJSONArray("allowed_apps").getJSONObject(0).getString("packageName"));
        assertEquals("2468", written.getString("admin_password"));

        // Wiping the apps and websites and resetting the password to "0000" means anything found
        // afterwards came from the file.
        ImportExportTestSupport.clear(db);
        // A cached success answer is put where the activation request will find it, so the apply
        // step is reached.
        ImportExportTestSupport.licenceServerAccepts(app);
        importFileConfirmingCode(hub);
        // The test waits on one app row, because the apply runs after the Volley answer and not on
        // the test thread.
        ImportExportTestSupport.waitFor(() -> db.getApps().getCount() == 1);
        ImportExportTestSupport.assertRestored(db);
        Intent home = shadowOf(app).getNextStartedActivity();
        // Started activities are drained in order until HomeActivity appears, since other
        // activities may be started first.
        while (home != null && !HomeActivity.class.getName().equals(home.getComponent().getClassName())) {
            home = shadowOf(app).getNextStartedActivity();
        }
        assertTrue("the kiosk home opens with the imported settings", home != null);
    }

    @Test
    public void licenceRefusalAppliesNothing() throws Exception {
        // StubServer is started and no success answer is cached, so the licence request gets a
        // refusal.
        StubServer.start();
        KioskDatabase db = ImportExportTestSupport.kioskWithOneOfEach(app);
        PreferenceFragment hub = openHub();
        // The error dialog is shown through UserSettingsActivity's static activity and context, so
        // both are pointed at the hub's activity first.
        UserSettingsActivity.currentActivity = hub.getActivity();
        UserSettingsActivity.appContext = hub.getActivity();
        tap(hub, R.string.pref_key_export_file);
        ImportExportTestSupport.clear(db);
        importFileConfirmingCode(hub);
        // errorDialog is a static field set once the refusal is handled, so the test polls until
        // it is showing.
        ImportExportTestSupport.waitFor(() -> UserSettingsActivity.errorDialog != null
                && UserSettingsActivity.errorDialog.isShowing());
        assertEquals("The licence server refused this request.",
                ((TextView) UserSettingsActivity.errorDialog.findViewById(R.id.txtViewId)).getText().toString());
        // Nothing was applied: no apps are stored and the reset password "0000" remains.
        assertEquals(0, db.getApps().getCount());
        assertEquals("0000", db.getLoginPassword());
    }

    @Test
    public void importWithoutAFileSaysSo() {
        ImportExportTestSupport.kioskWithOneOfEach(app);
        // The seed writes no settings file and nothing is exported here, so import finds no file
        // and only shows the not-found toast.
        tap(openHub(), R.string.pref_key_import_file);
        assertEquals(app.getString(R.string.settings_file_not_found), ShadowToast.getTextOfLatestToast());
    }
}
