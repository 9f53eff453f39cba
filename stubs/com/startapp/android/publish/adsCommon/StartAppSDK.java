/*
 * Stand-in for the StartApp SDK's entry point, which no registry here serves. No ad server can
 * be reached, so it only logs what it was asked.
 */
package com.startapp.android.publish.adsCommon;

import android.app.Activity;
import android.util.Log;

public class StartAppSDK {

    public static void init(Activity activity, String appId, boolean returnAds) {
        Log.i("StartApp", "init " + appId + " returnAds=" + returnAds + " in "
                + activity.getClass().getSimpleName());
    }
}
