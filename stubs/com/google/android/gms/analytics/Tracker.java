/*
 * Stand-in for a Google Analytics tracker: a hit takes the builder's fields, the tracking id and
 * the screen name, and is logged, as the collection server can't be reached.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        hit.put("tid", trackingId);
        if (screenName != null) hit.put("cd", screenName);
        Log.i("Analytics", hit.toString());
    }
}
