/*
 * Stand-in for the StartApp SDK's full-screen ads, which no registry here serves. No ad server
 * can be reached, so they show nothing; each logs what it was asked.
 */
package com.startapp.android.publish.adsCommon;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class StartAppAd {

    public static void showSplash(Activity activity, Bundle savedInstanceState) {
        Log.i("StartApp", "showSplash in " + activity.getClass().getSimpleName());
    }

    public static void showAd(Context context) {
        Log.i("StartApp", "showAd in " + context.getClass().getSimpleName());
    }
}
