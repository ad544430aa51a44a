/*
 * Robolectric test of the admin-message screen. Messages reach it by the kiosk database, which
 * holds them as Base64 text, and by a local "admin_message" broadcast. The test checks that the
 * screen decodes and lists messages with the newest first and leaves none unread. It also checks
 * that an open screen reloads when a broadcast arrives and that the empty-state image follows the
 * list after delete-all.
 */
package net.pelvoza.enterprisedevicekiosklockdown;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.database.KioskDatabase;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Admin messages stored by the push handler are listed, decoded, and marked read. */
@RunWith(RobolectricTestRunner.class)
public class ActivityAdminMessageTest {

    /** What the push handler does with an "admin_message" push: store it Base64-encoded, then broadcast. */
    private static void receivePush(Context context, KioskDatabase db, String admin, String text) {
        // The text is encoded from its UTF-8 bytes, so the screen's decoding must give back
        // non-ASCII characters such as the en dash and umlaut in the first message.
        db.insertAdminMessage(admin, Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT),
                String.valueOf(System.currentTimeMillis()), 0);
        // This broadcast is what makes a screen that is already open reload; before the activity
        // exists, nothing receives it.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("admin_message"));
    }

    private static String messageText(ListView list, int position) {
        // Asks the adapter for a fresh row view instead of reading laid-out children, so the
        // ListView never has to be measured.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.txtAdminMessage)).getText().toString();
    }

    @Test
    public void storedAndArrivingMessagesAreListedAndMarkedRead() {
        Context app = RuntimeEnvironment.getApplication();
        KioskDatabase db = new KioskDatabase(app);
        db.open();
        receivePush(app, db, "Ops", "Shop closes at 6 – überall");

        ActivityAdminMessage activity = Robolectric.buildActivity(ActivityAdminMessage.class).setup().get();
        ListView list = activity.findViewById(R.id.listAdminMessage);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Shop closes at 6 – überall", messageText(list, 0));
        // Opening the screen marks the stored message read, so the unread count drops to zero.
        assertEquals(0, db.countUnreadAdminMessages());

        receivePush(app, db, "Ops", "Second notice");
        // Runs the queued broadcast delivery and reload on the main looper; without this the list
        // would still hold one row.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getAdapter().getCount());
        // Position 0 holds the message stored last.
        assertEquals("Second notice", messageText(list, 0));
        assertEquals(0, db.countUnreadAdminMessages());

        shadowOf(activity).clickMenuItem(R.id.action_delete_all);
        shadowOf(Looper.getMainLooper()).idle();
        // After delete-all runs, the list is empty and the no-message image shows.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_no_msg).getVisibility());
        receivePush(app, db, "Ops", "After clearing");
        shadowOf(Looper.getMainLooper()).idle();
        // A count of 1, not 3, shows that delete-all removed both earlier rows from the database,
        // not just from the view.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.iv_no_msg).getVisibility());
    }
}
