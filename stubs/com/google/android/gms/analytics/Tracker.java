/*
 * Stand-in for Google Analytics' Tracker (not served): keeps the tracking id and the switches the
 * app sets; sends nothing.
 */
package com.google.android.gms.analytics;

public class Tracker {
    public final String trackingId;
    public boolean exceptionReporting;
    public boolean advertisingIdCollection;
    public boolean autoActivityTracking;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void enableExceptionReporting(boolean enable) {
        exceptionReporting = enable;
    }

    public void enableAdvertisingIdCollection(boolean enable) {
        advertisingIdCollection = enable;
    }

    public void enableAutoActivityTracking(boolean enable) {
        autoActivityTracking = enable;
    }
}
