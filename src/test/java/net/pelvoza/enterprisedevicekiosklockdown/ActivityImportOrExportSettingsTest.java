/*
 * Robolectric tests that send kiosk settings through the stub server's cloud settings service and
 * bring them back. The first test exports to a new cloud id, which the export records in the
 * database's cloud history. It then clears the local data, sets the licence server to accept,
 * picks that id on the import screen, enters a three-part activation code and checks that the data
 * is restored. The second test shows that an unknown id is reported through the settings hub's
 * error dialog. Both screens show their dialogs through static fields on UserSettingsActivity,
 * which fromHub points at the screen under test.
 */
package net.pelvoza.enterprisedevicekiosklockdown;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.database.KioskDatabase;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** Export to the cloud settings service and import by cloud id (the service is the stand-in server). */
@RunWith(RobolectricTestRunner.class)
public class ActivityImportOrExportSettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() {
        // Runs once for the class; both tests use the same running server.
        StubServer.start();
    }

    /** The admin reaches these screens from the settings hub, whose dialogs show the server's messages. */
    private static <T extends android.app.Activity> T fromHub(T screen) {
        // These fields are static, so they keep pointing at the last screen opened until another
        // call to fromHub replaces them.
        UserSettingsActivity.currentActivity = screen;
        UserSettingsActivity.appContext = screen;
        return screen;
    }

    private ActivityImportOrExportSettings openImport() {
        return fromHub(Robolectric.buildActivity(ActivityImportOrExportSettings.class,
                new Intent(app, ActivityImportOrExportSettings.class).putExtra("is_from_export", false)).setup().get());
    }

    @Test
    public void settingsExportedToANewCloudIdComeBackByThatId() throws Exception {
        // The returned database is read back later to check the history row and the restored apps.
        KioskDatabase db = ImportExportTestSupport.kioskWithOneOfEach(app);
        ActivityExportToCloud export = fromHub(Robolectric.buildActivity(ActivityExportToCloud.class).setup().get());
        export.findViewById(R.id.btnExportToNewId).performClick();
        // The export finishes asynchronously, so the test polls until the history holds exactly
        // one row.
        ImportExportTestSupport.waitFor(() -> db.getCloudHistory().getCount() == 1);
        Cursor history = db.getCloudHistory();
        history.moveToFirst();
        // The id read from the history row is the one the export dialog must show after its "Cloud
        // ID: " prefix.
        String cloudId = history.getString(history.getColumnIndex("cloud_id"));
        assertEquals("Cloud ID: " + cloudId,
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtCloudId)).getText().toString());

        // Clearing the data before the import means any app row found afterwards can only have
        // come from the import.
        ImportExportTestSupport.clear(db);
        ImportExportTestSupport.licenceServerAccepts(app);
        ActivityImportOrExportSettings screen = openImport();
        // The exported id is offered in the history; a tap puts it into the field.
        RecyclerView list = screen.findViewById(R.id.listHistory);
        // A RecyclerView creates view holders only after it is measured and laid out; without
        // these two calls findViewHolderForAdapterPosition would return null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(cloudId, ((EditText) screen.findViewById(R.id.edtTxtCloudID)).getText().toString());
        screen.findViewById(R.id.btnImportExport).performClick();
        // The activation-code dialog is recognised by its first code field, which tells it apart
        // from any other dialog shown earlier.
        ImportExportTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.edtTxtLastActCode1) != null);
        Dialog codeDialog = ShadowDialog.getLatestDialog();
        assertEquals("KIOSK-7Q2", ((TextView) codeDialog.findViewById(R.id.txtActivationCode)).getText().toString());
        ((EditText) codeDialog.findViewById(R.id.edtTxtLastActCode1)).setText("9");
        ((EditText) codeDialog.findViewById(R.id.edtTxtLastActCode2)).setText("X");
        ((EditText) codeDialog.findViewById(R.id.edtTxtLastActCode3)).setText("M");
        // Confirming with the three code parts starts the import, and the test polls until table
        // apps is back to one row.
        codeDialog.findViewById(R.id.tvOk).performClick();
        ImportExportTestSupport.waitFor(() -> db.getApps().getCount() == 1);
        ImportExportTestSupport.assertRestored(db);
    }

    @Test
    public void anUnknownCloudIdIsReported() throws Exception {
        ImportExportTestSupport.kioskWithOneOfEach(app);
        ActivityImportOrExportSettings screen = openImport();
        ((EditText) screen.findViewById(R.id.edtTxtCloudID)).setText("00000000x");
        screen.findViewById(R.id.btnImportExport).performClick();
        // The server does not know "00000000x", so the screen reports that through the hub's
        // static error dialog, not through a dialog of its own.
        ImportExportTestSupport.waitFor(() -> UserSettingsActivity.errorDialog != null
                && UserSettingsActivity.errorDialog.isShowing());
        assertEquals("Cloud ID not found.",
                ((TextView) UserSettingsActivity.errorDialog.findViewById(R.id.txtViewId)).getText().toString());
    }
}
