/*
 * Drives one run of the real start-up. It builds the launcher activity named in the manifest,
 * clicks its Enter button, moves the main looper's clock on, and idles while the config request
 * runs. It then builds whatever activity was started from the captured intent. The show helpers
 * print each visible view that has an id or text as an indented tree, so the output records what
 * each screen holds. A failed sync ends the test after printing the error dialog's message, and no
 * assertion fails.
 */
package com.drarivio.webview;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.drarivio.webview.helper.ServerCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The app's start in its host, Robolectric: opens the launcher activity from the manifest, taps
 * Enter, lets the sync with the config server run, then opens the screen the app hands over to.
 * Left out of the plain test run; README gives the command.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The activity class is resolved from the launch intent rather than named, so the test
        // follows whichever activity the manifest marks as launcher.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();
        show(splash);

        System.out.println("-- tap Enter");
        splash.findViewById(R.id.enter).performClick();
        show(splash);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // The wait ends on either outcome, and the started-intent check just below tells which one
        // happened.
        Host.idleUntil(() -> splash.isFinishing() || ShadowDialog.getLatestDialog() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        if (next == null) {
            System.out.println("-- sync failed: " + ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText());
            return;
        }

        Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get();
        show(main);
        // A fresh ServerCache reads back whatever config the sync stored, and the printed fields
        // show it.
        ServerCache config = new ServerCache(main);
        System.out.println("config: startapp=" + config.STARTAPP + " admob_banner=" + config.ADMOB_BAN
                + " admob_interstitial=" + config.ADMOB_INT + " publish=" + config.PUBLISH);
        System.out.println("title: " + main.getTitle());
        Menu drawer = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        for (int i = 0; i < drawer.size(); i++) System.out.println("drawer: " + drawer.getItem(i).getTitle());
        System.out.println("web view: " + shadowOf((WebView) main.findViewById(R.id.web)).getLastLoadedUrl());
    }

    static void show(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        show(activity.getWindow().getDecorView(), "");
    }

    static void show(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        // getId() is -1 (View.NO_ID) for views without an id, so only ids above zero are looked up
        // by resource name.
        String id = view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        if (!id.isEmpty() || !text.isEmpty()) {
            System.out.println(indent + view.getClass().getSimpleName() + id + text);
            // The indent deepens only under printed views, so unlabelled wrappers add no level. A
            // bare FrameLayout holding a TextView with text prints the TextView at the
            // FrameLayout's own indent.
            indent += "  ";
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) show(((ViewGroup) view).getChildAt(i), indent);
        }
    }
}
