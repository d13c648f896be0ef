package com.brirolio.brirolioMovil.Objects;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * Application that hands out the one analytics tracker of the app.
 */
public class AnalyticsApplication extends Application {

    private Tracker tracker;

    /**
     * Synchronized so two callers can't each make a tracker. It is created on the first call, and
     * every later call gets the same one.
     */
    public synchronized Tracker getDefaultTracker() {
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(this).newTracker(getPackageName());
        }
        return tracker;
    }
}
