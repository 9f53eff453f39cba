/*
 * Holds one Analytics tracker for the app process. onCreate builds it from a string resource and
 * reports an opening screen view. MainActivity casts getApplication() to this class so WebApp can
 * send events and screen views through it, and every category and screen name gets the package
 * name as a prefix.
 */
package com.drarivio.webview;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class AnalyticsApplication extends Application {

  private Tracker mTracker;

  @Override
  public void onCreate() {
    super.onCreate();

    GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
    mTracker = analytics.newTracker(getString(R.string.google_analytic));
    sendScreen("");
  }

  @Override
  public void onTerminate() {

    mTracker.setScreenName(null);
    mTracker.send(new HitBuilders.ScreenViewBuilder().build());

    super.onTerminate();

  }

  public void sendEvent(String cat, String act){
    sendEvent(cat, act, "");

  }

  public void sendEvent(String cat, String act, String label){

    mTracker.send(new HitBuilders.EventBuilder()
            .setCategory(getPackageName()+" - "+cat)
            .setAction(act)
            .setLabel(label)
            .build());

  }

  public void sendScreen(String screen) {


    // An empty name reports the bare package name, while "home" is reported as the package name
    // followed by ".home".
    String suffix = (!screen.isEmpty()) ? "."+screen : "";
    mTracker.setScreenName(getPackageName()+suffix);
    mTracker.send(new HitBuilders.ScreenViewBuilder().build());
  }


}
