/*
 * Installs extra dex code as soon as a base context is attached. onCreate then turns on crash
 * collection, points Firebase at the application context, and builds one process-wide analytics
 * tracker with exception, advertising-id and activity tracking enabled. The app also holds two
 * shared lists, and their getters hand out the same instances, so every caller mutates the same
 * data.
 */
package net.pelvoza.enterprisedevicekiosklockdown;

import android.content.Context;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.firebase.client.Firebase;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.HashMap;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class GoKioskApp extends MultiDexApplication
{
    /**
     * Static, so getTracker returns null to any caller that runs before onCreate has built the
     * tracker.
     */
    private static Tracker tracker;
    private static GoogleAnalytics analytics;

    public static Tracker getTracker() {
        return tracker;
    }

    private final ArrayList<HashMap<String,Object>> items=new ArrayList<HashMap<String,Object>>();
    private ArrayList<String> names=new ArrayList<>();

    public ArrayList<String> getNames()
    {
        return names;
    }

    protected void attachBaseContext(Context base)
    {
        super.attachBaseContext(base);
        // Runs after super.attachBaseContext because the install works on this application, whose
        // context is only usable once attached.
        MultiDex.install(this);
    }
    public ArrayList<HashMap<String,Object>> getItems()
    {
        return items;
    }
    @Override
    public void onCreate()
    {
        super.onCreate();
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        analytics = GoogleAnalytics.getInstance(this);
        Firebase.setAndroidContext(getApplicationContext());
        tracker = analytics.newTracker("UA-00000000-0");
        tracker.enableExceptionReporting(true);
        tracker.enableAdvertisingIdCollection(true);
        tracker.enableAutoActivityTracking(true);
    }
}
