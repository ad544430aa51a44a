/*
 * Lists the admin messages stored in the local database, in reverse cursor order. Each message is
 * decoded from Base64, given a relative age and a random color from a resource palette, and every
 * message is then marked read. A local broadcast with the action in refreshAction makes the screen
 * reload the list, and the delete-all menu item sends that same broadcast after emptying the
 * table. onCreate must set context and the static database before loadMessages runs, because
 * loadMessages reads both.
 */
package net.pelvoza.enterprisedevicekiosklockdown;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.adapter.AdminMessageAdapter;
import app.database.KioskDatabase;
import app.settings.DeviceUtil;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

import net.pelvoza.enterprisedevicekiosklockdown.customview.ThemeManager;
import net.pelvoza.enterprisedevicekiosklockdown.pojo.AdminMessageEntities;

public class ActivityAdminMessage extends AppCompatActivity {

    Context context;
    public ActionBar actionBar;
    ArrayList<AdminMessageEntities> messages;
    AdminMessageAdapter adapter;
    /**
     * Static reference to the showing screen, set in onCreate and set to null again in
     * onBackPressed.
     */
    public static ActivityAdminMessage instance;
    /**
     * The same string is used to register the receiver and to send the broadcast from delete-all,
     * so both sides must stay equal.
     */
    public static String refreshAction = "admin_message";
    /**
     * Static and opened in onCreate; the receiver reopens it if it has been closed before marking
     * messages read.
     */
    protected static KioskDatabase database;
    ListView listView;
    LinearLayout emptyLayout;
    TextView emptyView;
    ThemeManager themeHelper;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the layout is inflated with it.
        setTheme(DeviceUtil.themeResId);
        setContentView(R.layout.activity_broadcast_messages);
        context = this;
        instance = this;

        //Set Database instance
        database = new KioskDatabase(getApplicationContext());
        database.open();
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        themeHelper = new ThemeManager(this);
        ThemeManager.styleWindow(this.getWindow(), this.actionBar);
        // A stored admin name that differs from the default becomes the title; otherwise the
        // string resource is used.
        String app_name = DeviceUtil.getSettingString(getApplicationContext(), "gokiosk_admin", "GoKiosk");
        if (!app_name.equals("GoKiosk")) {
            setTitle(app_name);
        } else {
            setTitle(R.string.admin_message_activity);
        }
        // The screen stays on unless the screen_timeout setting is true.
        if (!DeviceUtil.getBooleanSetting(getApplicationContext(), "screen_timeout", false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        }

        listView = findViewById(R.id.listAdminMessage);
        emptyView = findViewById(R.id.txt_msg);
        emptyLayout = findViewById(R.id.iv_no_msg);
        messages = new ArrayList<>();
        messages = loadMessages();
        // When the list starts empty no adapter is created here; the receiver builds one on a
        // later non-empty refresh.
        if (messages.isEmpty()) {
            listView.setEmptyView(emptyView);
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            adapter = new AdminMessageAdapter(ActivityAdminMessage.this, messages);
            listView.setAdapter(adapter);
            emptyLayout.setVisibility(View.GONE);
        }
        // This runs after the list is built, so the rows just loaded still show their earlier
        // is_read state.
        database.markAdminMessagesRead();

        // Registered at the end of onCreate and unregistered in onDestroy.
        registerRefreshReceiver();
    }

    private void registerRefreshReceiver() {
        IntentFilter intentFilter = new IntentFilter(refreshAction);
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, intentFilter);

    }

    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase(refreshAction)) {
                // The push handler sends this action after storing a message, so the rows are
                // re-read first; an empty result shows the empty layout.
                if (loadMessages().isEmpty()) {
                    listView.setEmptyView(emptyView);
                    emptyLayout.setVisibility(View.VISIBLE);
                } else {
                    // The old list is cleared and replaced by a fresh query, and a new adapter is
                    // bound on each refresh.
                    messages.clear();
                    messages = loadMessages();
                    adapter = new AdminMessageAdapter(ActivityAdminMessage.this.context, messages);
                    listView.setAdapter(adapter);
                    emptyLayout.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    adapter.notifyDataSetChanged();

                }
                if (database != null) {
                    if (!database.isOpen()) {
                        database.open();
                    }
                    database.markAdminMessagesRead();
                }
            }
        }
    };

    /**
     * Walks the cursor from the last row back to the first, so rows come out in reverse query
     * order. With an empty cursor, moveToLast leaves the position before the first row and the
     * loop never runs, giving an empty list.
     */
    public ArrayList<AdminMessageEntities> loadMessages() {
        ArrayList<AdminMessageEntities> adminMessages = new ArrayList<>();
        adminMessages.clear();
        int[] androidColors = context.getResources().getIntArray(R.array.androidcolors);
        Cursor cursor = database.getAdminMessages();
        cursor.moveToLast();
        while (!cursor.isBeforeFirst()) {
            // A new random pick on every row and every reload, so a message's color can change
            // between refreshes.
            int randomAndroidColor = androidColors[new Random().nextInt(androidColors.length)];
            int id = cursor.getInt(cursor.getColumnIndex("_id"));
            String adminName = cursor.getString(cursor.getColumnIndex("admin_name"));
            String broadcastMessage = cursor.getString(cursor.getColumnIndex("admin_message"));
            String msgTime = cursor.getString(cursor.getColumnIndex("message_time"));
            int isRead = cursor.getInt(cursor.getColumnIndex("is_read"));


            String data = "";
            // Messages are stored as Base64 and decoded to UTF-8 text; if decoding to a string
            // fails, the message text is left empty.
            byte[] dataStr = Base64.decode(broadcastMessage, Base64.DEFAULT);
            try {
                data = new String(dataStr, "UTF-8");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
                data = "";
            }

            AdminMessageEntities adminMessage = new AdminMessageEntities();
            adminMessage.setAdminName(adminName);
            adminMessage.setAdminMessage(data);
            // message_time is parsed as epoch milliseconds; a non-numeric value makes Long.valueOf
            // throw.
            adminMessage.setMessageTime(formatTimeAgo(Long.valueOf(msgTime)));
            adminMessage.setIsRead(isRead);
            adminMessage.setRandomColor(randomAndroidColor);
            adminMessages.add(adminMessage);
            cursor.moveToPrevious();
        }
        // The cursor is closed only after the loop has read every row.
        cursor.close();
        return adminMessages;
    }

    /**
     * Converts both the timestamp and now to whole seconds and buckets the difference. For
     * example, 90 seconds gives "1 minute ago", 7200 gives "2 hrs ago" and 172800 gives "2 days
     * ago". A future timestamp gives a negative difference, which is below 60 and so returns "Just
     * Now".
     */
    public static String formatTimeAgo(long time) {
        String str = "";
        long timeSeconds = time / 1000L;
        time = Calendar.getInstance().getTimeInMillis() / 1000L - timeSeconds;
        if (time < 60L)
            return "Just Now";
        // time / 60L is already a truncated long, so Math.round does not round up; 119
        // seconds gives 1 minute.
        int minutes = Math.round(time / 60L);
        if (minutes < 60) {
            if (minutes == 1) {
                str = " minute ago";
            } else {
                str = " minutes ago";
            }
            return minutes + str;
        }
        // Reached only when the difference is at least 3600 seconds, so hours start at 1; 86399
        // seconds gives 23 hrs.
        int i = Math.round(time / 3600L);
        if (i < 24) {
            if (i == 1) {
                str = " hr ago";
            } else {
                str = " hrs ago";
            }
            return i + str;
        }
        // Reached from 86400 seconds up, so days run from 1 to 29.
        i = Math.round(time / 86400L);
        if (i < 30) {
            if (i == 1) {
                str = " day ago";
            } else {
                str = " days ago";
            }
            return i + str;
        }
        // A month here is 2600640 seconds (30.1 days), so 30 days (2592000 seconds) divides to 0
        // and is shown as 1 month.
        i = Math.max(1, Math.round(time / 2600640L));
        // Months stay below 12 only while the difference is under 12 × 2600640 = 31207680 seconds,
        // which is the year divisor below.
        if (i < 12) {
            if (i == 1) {
                str = " month ago";
            } else {
                str = " months ago";
            }
            return i + str;
        }
        // The divisor equals 12 of the month units above, so this branch always starts at 1 year.
        i = Math.round(time / 31207680L);
        if (i == 1) {
            str = " year ago";
        } else {
            str = " years ago";
        }
        return i + str;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_broadcast_message, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {

            case android.R.id.home:
                onBackPressed();
                break;

            case R.id.action_delete_all:
                // After deleting, the refresh broadcast is sent; the receiver re-reads the now
                // empty table, takes the empty branch and shows the empty layout.
                database.deleteAdminMessages();
                // Only the in-memory list is cleared here; the screen itself is updated by the
                // receiver.
                messages.clear();
                Intent intent = new Intent();
                intent.setAction(refreshAction);
                LocalBroadcastManager.getInstance(ActivityAdminMessage.this).sendBroadcast(intent);

                break;
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        // Also finishes the activity held in AdminMessageDialog.currentActivity, then clears both
        // static references.
        super.onBackPressed();
        if (AdminMessageDialog.currentActivity != null) {
            AdminMessageDialog.currentActivity.finish();
        }
        AdminMessageDialog.currentActivity = null;
        this.instance = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
    }
}
