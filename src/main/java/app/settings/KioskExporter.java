/*
 * Reads kiosk app and website rows from KioskDatabase and turns them into JSON arrays with one
 * object per row. exportApps first copies the app rows into KioskAppDetail objects through
 * loadApps, then maps each object's fields to JSON keys. exportWebsites builds JSON straight from
 * the cursor and adds each site's link settings from a second query keyed by the row's _id. Each
 * export opens its own connection, keeps it in the shared database field and closes it before
 * returning. Errors are printed, and the array built so far is returned.
 */
package app.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.pelvoza.enterprisedevicekiosklockdown.pojo.KioskAppDetail;

import org.json.JSONArray;
import org.json.JSONObject;

import app.database.KioskDatabase;

public class KioskExporter {

    Context context;
    protected KioskDatabase database;
    KioskAppDetail currentApp;
    private List<KioskAppDetail> apps = null;

    public KioskExporter(Context context) {
        this.context = context;
    }


    private List<KioskAppDetail> loadApps() {
        List<KioskAppDetail> apps = new ArrayList<KioskAppDetail>();

        database = new KioskDatabase(context);
        database.open();
        Cursor cursor = database.getApps();
        // moveToFirst on an empty cursor leaves it after the last row, so the loop runs zero times
        // and an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast())
        {
            KioskAppDetail app = new KioskAppDetail();
            app.setFoderId(cursor.getInt(cursor.getColumnIndex("folder_id")));
            app.setPackageName(cursor.getString(cursor.getColumnIndex("package_name")));
            app.setAppLable(cursor.getString(cursor.getColumnIndex("label")));
            app.setAppIcon(cursor.getInt(cursor.getColumnIndex("icon")));
            app.setAppPassword(cursor.getString(cursor.getColumnIndex("password")));
            app.setHideIconinHomescreen(cursor.getInt(cursor.getColumnIndex("hide_iconin_homescreen")));
            app.setLaunchatStartup(cursor.getInt(cursor.getColumnIndex("launch_at_startup")));
            app.setRestartAppOnRelaunch(cursor.getInt(cursor.getColumnIndex("restart_app_onrelaunch")));
            app.setComponentName(cursor.getString(cursor.getColumnIndex("component_name")));
            app.setSystemApp(cursor.getInt(cursor.getColumnIndex("is_system_app")));
            apps.add(app);
            cursor.moveToNext();

        }

        database.close();
        cursor.close();

        return apps;
    }

    public JSONArray exportApps(){
        JSONArray jsonApps = new JSONArray();
        JSONObject jsonObject;

        try {
            // The apps field is replaced on each call, so it holds the rows from the latest
            // export.
            apps = loadApps();

                for(int i = 0 ; i<apps.size() ; i++) {
                    currentApp = apps.get(i);
                    jsonObject = new JSONObject();
                    // JSON keys differ from the column names; for example hide_iconin_homescreen
                    // is written as hideIconInHomescreen, and launch_at_startup as
                    // launchAppAtStartup.
                    jsonObject.put("folderId" , currentApp.getFoderId());
                    jsonObject.put("packageName" , currentApp.getPackageName());
                    jsonObject.put("appLabel" , currentApp.getAppLable());
                    jsonObject.put("appIcon" , currentApp.getAppIcon());
                    jsonObject.put("appPassword" , currentApp.getAppPassword());
                    jsonObject.put("hideIconInHomescreen" , currentApp.getHideIconinHomescreen());
                    jsonObject.put("launchAppAtStartup" , currentApp.getLaunchatStartup());
                    jsonObject.put("restartAppOnRelaunch" , currentApp.getRestartAppOnRelaunch());
                    // A null component name is written as the string "null" because JSONObject.put
                    // with a null value removes the key instead of storing it.
                    jsonObject.put("componentName" , currentApp.getComponentName()==null ?  "null" : currentApp.getComponentName());
                    jsonObject.put("isSystemApp" , currentApp.isSystemApp());

                    jsonApps.put(jsonObject);
                }


        }catch (Exception e){
            e.printStackTrace();
            }

        return jsonApps;
    }



    /**
     * Suppresses the lint warning that getColumnIndex may return -1 when its result is passed to
     * the cursor getters.
     */
    @SuppressLint("Range")
    public JSONArray exportWebsites(){

        JSONArray websites = new JSONArray();
        JSONObject jsonObject;

        database = new KioskDatabase(context);
        database.open();
        Cursor cursor = null;
        try {
            cursor = database.getWebsiteNames();
            cursor.moveToFirst();
            while (!cursor.isAfterLast())
            {
                jsonObject = new JSONObject();
                jsonObject.put("websitelink" ,cursor.getString(cursor.getColumnIndex("websitelink")));
                jsonObject.put("websitename" ,cursor.getString(cursor.getColumnIndex("websitename")));
                jsonObject.put("protocol" ,cursor.getInt(cursor.getColumnIndex("protocol")));
                jsonObject.put("subdomain" ,cursor.getInt(cursor.getColumnIndex("subdomain")));
                jsonObject.put("startup" ,cursor.getInt(cursor.getColumnIndex("startup")));
                jsonObject.put("iconpath" ,cursor.getString(cursor.getColumnIndex("iconimage")));


                // A separate settings cursor is opened for each website row, keyed by that row's
                // _id. The inner finally closes it even if reading it fails.
                Cursor cursor1 = database.getWebsiteLinkSetting(cursor.getInt(cursor.getColumnIndex("_id")));

                if (cursor1!=null){
                    try {
                    // Only the first settings row is read into the website's JSON object.
                    cursor1.moveToFirst();
                    jsonObject.put("location_setting" ,cursor1.getInt(cursor1.getColumnIndex("location_setting")));
                    jsonObject.put("audiovideo_setting" ,cursor1.getInt(cursor1.getColumnIndex("audio_video_setting")));
                    jsonObject.put("incognito_mode" ,cursor1.getInt(cursor1.getColumnIndex("enable_incognito_mode")));
                    } finally {
                        cursor1.close();
                    }

                }

                websites.put(jsonObject);
                cursor.moveToNext();
            }
        }catch (Exception e){
            e.printStackTrace();
        } finally {
            // This finally closes the website cursor and the database on both success and failure.
            if (cursor != null) cursor.close();
            database.close();
        }

        return websites;
    }
}
