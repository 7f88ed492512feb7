// Stand-in for Google Analytics (play-services-analytics): hands out trackers and counts the activities
// reported as started; nothing is sent anywhere.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;
    private int startedActivities;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }

    public synchronized void reportActivityStart(Activity activity) {
        startedActivities++;
    }

    public synchronized void reportActivityStop(Activity activity) {
        startedActivities--;
    }
}
