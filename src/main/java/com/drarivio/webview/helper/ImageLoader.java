/*
 * Shows ads for the app, using ad unit IDs and a publish switch read from a ServerCache built in
 * the constructor. The constructor preloads an AdMob interstitial, and banner tries an AdMob
 * banner, replacing it with a StartApp banner in the same container if the AdMob load fails.
 * interstitial_show shows a StartApp ad and then any AdMob interstitial that has loaded, and
 * dialog_ads puts a rectangle banner in a Yes/No dialog whose Yes finishes the given activity.
 * Each ad placement is gated on the publish flag and a non-null ID, except the interstitial
 * preload, which needs only its ID.
 */
package com.drarivio.webview.helper;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

public class ImageLoader {
    /**
     * Created and first loaded in admob_init; stays null when no interstitial ID is cached, and
     * interstitial_show reuses it, requesting a new ad after each show attempt.
     */
    InterstitialAd interstitialAd;
    Context context;
    Handler handler;
    ServerCache serverCache;

    /**
     * Starts the interstitial request at once, so a later interstitial_show may find an ad that
     * has had time to load; new Handler() binds to the constructing thread's looper, so this must
     * run on a thread that has one.
     */
    public ImageLoader(Context context) {
        this.context = context;
        handler = new Handler();
        serverCache = new ServerCache(context);
        admob_init();
    }

    public void admob_init() {
        if (serverCache.ADMOB_INT != null) {
            interstitialAd = new InterstitialAd(context);
            interstitialAd.setAdUnitId(serverCache.ADMOB_INT);
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * Initialises StartApp and shows its splash using the activity's saved-state bundle; does
     * nothing unless publishing is on and a StartApp ID is present.
     */
    public void Startapp_init(Activity activity, Bundle bundle) {
        if (serverCache.PUBLISH && serverCache.STARTAPP != null) {
            StartAppSDK.init(activity, serverCache.STARTAPP, true);
            StartAppAd.showSplash(activity, bundle);
        }
    }

    public void banner(ViewGroup container) {
        banner(container, AdSize.SMART_BANNER);
    }

    /**
     * The view is added before loading so it already holds its place in the layout; on a load
     * failure the listener falls back to banner_startapp on the same container.
     */
    public void banner(final ViewGroup container, AdSize adSize) {
        if (serverCache.PUBLISH && serverCache.ADMOB_BAN != null) {
            AdView mAdView = new AdView(context);
            mAdView.setAdUnitId(serverCache.ADMOB_BAN);
            mAdView.setAdSize(adSize);
            container.addView(mAdView);
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    banner_startapp(container);
                }
            });
            mAdView.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * removeAllViews drops the failed AdMob view first, so the container ends up holding only the
     * StartApp banner.
     */
    void banner_startapp(ViewGroup container) {
        if (serverCache.PUBLISH && serverCache.STARTAPP != null) {
            container.removeAllViews();
            Banner startAppBanner = new Banner(context);
            container.addView(startAppBanner);
        }
    }

    /**
     * Gated on the StartApp settings, not the AdMob ID; the posted AdMob step runs after this
     * method returns, shows the interstitial only if it has loaded, and requests the next one
     * either way.
     */
    public void interstitial_show() {
        if (serverCache.PUBLISH && serverCache.STARTAPP != null) {
            StartAppAd.showAd(context);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    }
                    interstitialAd.loadAd(new AdRequest.Builder().build());
                }
            });
        }
    }

    /**
     * The dialog's content is an empty layout that banner fills with a medium-rectangle ad when
     * publishing is on, otherwise only the title shows; with cancel disabled, back or outside taps
     * do nothing, and No just closes it.
     */
    public void dialog_ads(String title, final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final RelativeLayout v = new RelativeLayout(context);
        v.setPadding(5, 0, 0, 0);
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        builder.setTitle(title);
        builder.setView(v);
        banner(v, AdSize.MEDIUM_RECTANGLE);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                activity.finish();
            }
        });
        builder.setNegativeButton("No", null);
        AlertDialog alert = builder.create();
        alert.setCancelable(false);
        alert.show();
    }
}
