/*
 * Drives the password-change screen under Robolectric and checks both outcomes against the kiosk
 * database. submit fills the current, new and confirm fields of a freshly built activity and
 * clicks the change button. storedPassword then opens a second KioskDatabase on the same
 * application and reads back the saved login password. Both tests rely on the stored password
 * starting as "0000", since a refused change must still leave that value.
 */
package net.pelvoza.enterprisedevicekiosklockdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.database.KioskDatabase;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {

    /**
     * Each call builds and sets up a new activity, so every test starts from an unchanged screen
     * and only the button click triggers the change.
     */
    Change_Password submit(String current, String next, String confirm) {
        Change_Password activity = Robolectric.buildActivity(Change_Password.class).setup().get();
        ((EditText) activity.findViewById(R.id.edit_Current_Password)).setText(current);
        ((EditText) activity.findViewById(R.id.edit_New_Password)).setText(next);
        ((EditText) activity.findViewById(R.id.edit_Confirm_Password)).setText(confirm);
        activity.findViewById(R.id.change_password).performClick();
        return activity;
    }

    String storedPassword() {
        KioskDatabase db = new KioskDatabase(RuntimeEnvironment.getApplication());
        db.open();
        // The password is read through a separate database handle, so the check sees what was
        // written to storage and not the activity's own state.
        return db.getLoginPassword();
    }

    @Test
    public void rightOldPasswordStoresTheNewOne() {
        Change_Password activity = submit("0000", "4321", "4321");
        assertEquals("4321", storedPassword());
        assertEquals(activity.getString(R.string.password_change_sucess), ShadowToast.getTextOfLatestToast());
        // Success both stores the new value and closes the screen; the refusal case below keeps
        // the screen open.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wrongOldPasswordIsRefused() {
        Change_Password activity = submit("9999", "4321", "4321");
        // A wrong current password leaves the stored "0000" in place and shows the do-not-match
        // message, even though the new and confirm entries agree.
        assertEquals("0000", storedPassword());
        assertEquals(activity.getString(R.string.password_donot_match), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
