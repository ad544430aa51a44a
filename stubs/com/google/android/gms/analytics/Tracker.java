// Stand-in for Google Analytics' com.google.android.gms.analytics.Tracker (play-services-analytics
// can't be had here): takes the settings and hits and sends nothing.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {
    Tracker() {
    }

    public void enableExceptionReporting(boolean enable) {
    }

    public void enableAdvertisingIdCollection(boolean enable) {
    }

    public void enableAutoActivityTracking(boolean enable) {
    }

    public void send(Map<String, String> params) {
    }
}
