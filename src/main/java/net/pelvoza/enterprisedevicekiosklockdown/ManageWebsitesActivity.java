/*
 * Lists the kiosk's stored websites and lets the user add more, with a free-tier limit. onCreate
 * opens the database, stores the activity, list and icon views in static fields, and then starts
 * LoadWebsitesTask. That task reads every row through loadWebsites on a background thread, builds
 * a WebsiteListAdapter, and on the UI thread switches between the list and the empty image. The
 * add button checks the upgrade status and opens AddWebsiteActivity with request code 2, and
 * returning from it reloads the list. The static addEnabled flag blocks repeat launches and is
 * reset by the task, by cancellation and by onResume.
 */
package net.pelvoza.enterprisedevicekiosklockdown;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.settings.DeviceUtil;
import app.database.KioskDatabase;
import app.adapter.WebsiteListAdapter;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import net.pelvoza.enterprisedevicekiosklockdown.customview.ThemeManager;

import java.util.ArrayList;
import java.util.List;

import net.pelvoza.enterprisedevicekiosklockdown.pojo.WebsiteNames;

public class ManageWebsitesActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    public static String TAG = "ManageWebsitesActivity";
    /**
     * Static and shared with the static task. It is opened in onCreate, closed in onDestroy and
     * reopened in onResume, so loadWebsites and countWebsites only work after onCreate has run.
     */
    protected static KioskDatabase dbHelper;
    /**
     * Replaced as a whole by each load task, never edited in place.
     */
    private static List<WebsiteNames> websites;

    private static ListView listView;
    private static WebsiteListAdapter adapter;
    /**
     * Set to this in onCreate; the static task uses it as the context for its progress dialog and
     * adapter.
     */
    static Activity activity;
    // Guards against opening the add screen more than once at a time
    static boolean addEnabled = true;
    /**
     * Assigned in onCreate and read in the task's onPostExecute, so a reload must not start before
     * onCreate sets them.
     */
    public static ImageView emptyImage,deleteIcon;
    public static TextView selectText;
    
    ActionBar actionBar;
    ThemeManager themeManager;

    /**
     * Builds one WebsiteNames per cursor row. An IllegalStateException from the cursor ends the
     * loop, and the rows read so far are returned.
     */
    public static List<WebsiteNames> loadWebsites() {
        Cursor cursor = null;
        List<WebsiteNames> websites = new ArrayList<WebsiteNames>();
        try {
            cursor = dbHelper.getWebsiteNames();
            Log.i("limit of cursor", cursor.getCount() + "--cursor");
            // On an empty cursor isAfterLast is already true here, so the loop is skipped and an
            // empty list is returned.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                int id = cursor.getInt(cursor
                        .getColumnIndex("_id"));
                String value = cursor
                        .getString(cursor
                                .getColumnIndex("websitelink"));
                String display = cursor
                        .getString(cursor
                                .getColumnIndex("websitename"));
                // The subdomain and startup columns are read as strings and parsed to int.
                int subdomain = Integer
                        .parseInt(cursor.getString(cursor
                                .getColumnIndex("subdomain")));

                int startup = Integer
                        .parseInt(cursor.getString(cursor
                                .getColumnIndex("startup")));
                Log.i(TAG, value + ", " + display + ", "
                        + cursor.getString(cursor.getColumnIndex("subdomain"))
                        + "Values");
                WebsiteNames websiteNames = new WebsiteNames();
                websiteNames.setId(id);
                // The websitelink column goes into websiteName, and websitename goes into
                // websiteDisplay.
                websiteNames.setWebsiteName(value);
                websiteNames.setWebsiteDisplay(display);
                websiteNames.setSubdomain(subdomain);
                websiteNames.setStartup(startup);
                websites.add(websiteNames);
                cursor.moveToNext();

            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } finally {
            // Runs on both the normal and the exception path, so the cursor is closed either way.
            if (cursor != null) {
                cursor.close();
            }
        }

        return websites;
    }

    public static void refreshWebsites() {
        // Each call starts a new task instance, because an AsyncTask can execute only once.
        new LoadWebsitesTask().execute();
    }

    /**
     * onPreExecute shows a progress dialog, doInBackground loads the rows and builds the adapter
     * off the UI thread, and onPostExecute updates the views and dismisses the dialog.
     */
    private static class LoadWebsitesTask extends
            AsyncTask<Void, Void, Void> {
        private ProgressDialog progressDialog = null;

        @Override
        protected Void doInBackground(Void... params) {
            ManageWebsitesActivity.websites = loadWebsites();
            ManageWebsitesActivity.adapter = new WebsiteListAdapter(
                    activity, ManageWebsitesActivity.websites);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Re-enables the add button once a reload finishes, including the reload that follows
            // AddWebsiteActivity.
            addEnabled = true;
            // With zero rows, the list, delete icon and select text are hidden and the empty image
            // is shown. With one or more rows, the list and select text are shown, and the delete
            // icon is left as it was.
            if (ManageWebsitesActivity.websites.size() != 0) {
                listView.setVisibility(View.VISIBLE);
                emptyImage.setVisibility(View.GONE);
                selectText.setVisibility(View.VISIBLE);
            } else {
                listView.setVisibility(View.GONE);
                emptyImage.setVisibility(View.VISIBLE);
                deleteIcon.setVisibility(View.GONE);
                selectText.setVisibility(View.GONE);
            }
            
            // The adapter is attached in both branches, so an empty result still replaces the old
            // adapter.
            listView.setAdapter(ManageWebsitesActivity.adapter);
            
            // Any exception from dismissing the dialog is printed and otherwise ignored.
            if (progressDialog != null && progressDialog.isShowing()) {
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Cancellation also re-enables the add button, so it cannot stay locked.
            addEnabled = true;

        }

        @Override
        protected void onPreExecute() {
            progressDialog = android.app.ProgressDialog.show(activity, null,
                    "Loading website info..");
            super.onPreExecute();
        }
    }

    private void reloadWebsites() {
        refreshWebsites();
    }

    /**
     * The positive button opens UpgradToProUserDetails and finishes this activity. The negative
     * button only closes the dialog.
     */
    private void showUpgradeDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Upgrade Now!!");
        builder.setMessage(message);
        builder.setPositiveButton("Upgrade Now", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(ManageWebsitesActivity.this, UpgradToProUserDetails.class);
                startActivity(intent);
                finish();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Runs the same query as loadWebsites and returns its row count. Any exception leaves the
     * count at 0.
     */
    public int countWebsites() {
        int numberofWebsites = 0;
        try {
            Cursor cursor;
            cursor = dbHelper.getWebsiteNames();
            Log.i("limit of cursor", cursor.getCount() + "--cursor");
            numberofWebsites = cursor.getCount();
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return numberofWebsites;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 2 is the request code used when opening AddWebsiteActivity
        if (requestCode == 2) {
            // Runs for any resultCode, so a cancelled add also refreshes the list and resets
            // addEnabled.
            new LoadWebsitesTask().execute();
        }
    }

    /**
     * Written by the add button's listener for the free-tier check.
     */
    int websiteCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_websites);
        // Must be opened before reloadWebsites below, because the load task queries it.
        dbHelper = new KioskDatabase(this);
        dbHelper.open();
        ManageWebsitesActivity.activity = this;
        // The screen is kept on unless the screen_timeout setting is true.
        boolean screenTimeout = DeviceUtil.getBooleanSetting(getApplicationContext(), "screen_timeout", false);
        if (!screenTimeout) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        deleteIcon = findViewById(R.id.tv_delete);
        selectText = findViewById(R.id.tv_select);
        actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);
        int themResId = DeviceUtil.themeResId;
        setTheme(themResId);
        themeManager = new ThemeManager(this);
        ThemeManager.styleWindow(getWindow(),actionBar);
        setTitle(R.string.allowed_website_activity);
        // Looked up through the static activity field, which was set to this a few lines above.
        listView = activity.findViewById(android.R.id.list);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setOnItemClickListener(this);
        emptyImage = findViewById(R.id.ivNoWeb);
        Button fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // "1" marks an upgraded user; with no stored value the default "0" takes the free
                // path.
                String result = DeviceUtil.getSettingString(getApplicationContext(), "upgrade_status", "0").toString();
                if (result.equals("1")) {
                    if (addEnabled) {
                        // Cleared before launching, so a second tap before AddWebsiteActivity
                        // returns does nothing.
                        addEnabled = false;
                        Intent addWebsiteIntent = new Intent(ManageWebsitesActivity.this, AddWebsiteActivity.class);
                        startActivityForResult(addWebsiteIntent, 2);
                    }
                } else {
                    websiteCount = countWebsites();
                    Log.i(TAG, "website Count [" + websiteCount + " ]");
                    // Free users may keep at most one website; with one or more already stored the
                    // upgrade dialog is shown, and with none the add screen opens.
                    if (websiteCount >= 1) {
                        // Reset so the field does not keep a stale count until the next tap.
                        websiteCount = 0;
                        showUpgradeDialog("In free version you can only show 1 Website on Kiosk home screen.\n\nTo remove this limitation and to enable other Pro features, kindly Upgrade. ");
                    } else if (addEnabled) {
                        addEnabled = false;
                        Intent addWebsiteIntent = new Intent(ManageWebsitesActivity.this, AddWebsiteActivity.class);
                        startActivityForResult(addWebsiteIntent, 2);
                    }
                }
            }
        });

        // Runs after all the static views are assigned, since onPostExecute uses them.
        reloadWebsites();

        // A stored value of 0 means no custom color, and the button keeps its default tint.
        int fabPrimarycolor = DeviceUtil.getIntSetting(this, "strPrimaryColor", 0);
        if (fabPrimarycolor != 0)
            fab.setBackgroundTintList(ColorStateList.valueOf(fabPrimarycolor));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the shared static helper; onResume reopens it.
        dbHelper.close();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // A tap on a row opens that row's context menu instead of acting directly.
        listView.showContextMenuForChild(view);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home acts as Back. Every other item is also reported as handled by returning true.
        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();

                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onPause() {
        Log.i(TAG, "In Pause");
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        int themResId = DeviceUtil.themeResId;
        setTheme(themResId);
        themeManager = new ThemeManager(this);
        ThemeManager.styleWindow(getWindow(),actionBar);
        // Reopens the database and re-enables the add button whenever the activity returns to the
        // foreground, even before any reload finishes.
        dbHelper.open();
        addEnabled = true;

    }

}
