/*
 * NEW (missing from the first commit): the popup shown over the kiosk when an admin message
 * arrives. It shows the newest message and opens ActivityAdminMessage, which closes it on back.
 */
package net.pelvoza.enterprisedevicekiosklockdown;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Base64;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.database.KioskDatabase;

import java.nio.charset.StandardCharsets;

public class AdminMessageDialog extends AppCompatActivity {
    /** The popup screen showing an admin message, or null when none is open. */
    public static Activity currentActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_admin_message);
        currentActivity = this;
        KioskDatabase database = new KioskDatabase(getApplicationContext());
        database.open();
        // Rows are stored in arrival order, Base64-encoded, as ActivityAdminMessage reads them.
        Cursor cursor = database.getAdminMessages();
        if (cursor.moveToLast()) {
            byte[] message = Base64.decode(cursor.getString(cursor.getColumnIndex("admin_message")), Base64.DEFAULT);
            ((TextView) findViewById(R.id.tvAdminMessage)).setText(new String(message, StandardCharsets.UTF_8));
        }
        cursor.close();
        database.close();
        findViewById(R.id.btnViewMessages).setOnClickListener(v -> startActivity(new Intent(this, ActivityAdminMessage.class)));
    }
}
