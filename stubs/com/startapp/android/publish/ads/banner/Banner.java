/*
 * Stand-in for the StartApp SDK's banner, which no registry here serves. No ad server can be
 * reached, so it shows nothing; it logs what it was asked.
 */
package com.startapp.android.publish.ads.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

public class Banner extends FrameLayout {

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        Log.i("StartApp", "banner created");
    }

    public void hideBanner() {
        Log.i("StartApp", "hideBanner");
        setVisibility(GONE);
    }
}
