/*
 * Exercises MainActivity under Robolectric with a config written straight into shared preferences,
 * so no server is involved. start seeds that config with publish on or off and builds the
 * activity. The other helpers read the WebView's last loaded URL, fetch toolbar menu items, check
 * and return the exit dialog, and step the drawer's slide. The tests cover the drawer and toolbar
 * menus, back-key order, link routing to the other screens or to outside apps, ad placement by
 * publish, and analytics hits seen in the log.
 */
package com.drarivio.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarivio.webview.helper.WebApp;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.startapp.android.publish.ads.banner.Banner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Writes the config JSON under key "json" of the "ajiwebview" preferences before the activity
     * is built, so onCreate reads it. publish true writes 1 and false writes 0.
     */
    static MainActivity start(boolean publish) {
        RuntimeEnvironment.getApplication().getSharedPreferences("ajiwebview", 0).edit()
                .putString("json", "{\"startapp\":\"123\",\"admob_banner\":\"ban\",\"admob_interstitial\":\"int\",\"publish\":" + (publish ? 1 : 0) + "}")
                .commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static String loaded(MainActivity main) {
        // Returns the URL the activity's WebView was last asked to load, as recorded by
        // Robolectric's WebView shadow.
        return shadowOf(main.web).getLastLoadedUrl();
    }

    /** An entry of the toolbar's menu, which the activity's content_menu fills. */
    static MenuItem toolbarItem(MainActivity main, int id) {
        // Idling first runs anything queued on the main looper, so the toolbar's menu is filled
        // before it is searched.
        shadowOf(Looper.getMainLooper()).idle();
        return ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    static AlertDialog exitDialog() {
        // Asserts that the most recent dialog is showing with the exit title, then returns it so
        // tests can press its buttons.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Are you sure to exit?", ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText());
        return dialog;
    }

    /** Lets the drawer's slide run: nothing draws here, so its scroll is stepped by hand. */
    static boolean drawerOpen(DrawerLayout drawer) {
        // Five steps of 300 ms move the clock 1.5 s in all, and computeScroll after each step lets
        // the drawer's scroller advance.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            drawer.computeScroll();
        }
        return drawer.isDrawerOpen(GravityCompat.START);
    }

    /** The view that ImageLoader.dialog_ads gives the exit dialog for its ad. */
    static ViewGroup exitDialogBody() {
        return (ViewGroup) ((ViewGroup) exitDialog().findViewById(android.support.v7.appcompat.R.id.custom)).getChildAt(0);
    }

    @Test
    public void drawerMenuFollowsPublishAndLoadsChosenEntry() {
        // With publish on, the drawer is built from menu_utama, and its entries carry icons.
        MainActivity main = start(true);
        Menu menu = main.navigationView.getMenu();
        assertEquals(MenuApp.menu_utama.length, menu.size());
        assertEquals("Anime 3", menu.getItem(2).getTitle());
        assertTrue(menu.getItem(2).getIcon() != null);
        assertEquals("http://anime-menu.example/2018/07/1_94.html", loaded(main));

        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // The drawer is opened without animation so the selection below has an open drawer to
        // close.
        drawer.openDrawer(GravityCompat.START, false);
        // Selecting the third entry loads its page and starts closing the drawer, and drawerOpen
        // runs the slide to its end.
        main.onNavigationItemSelected(menu.getItem(2));
        assertEquals("http://anime-menu.example/2018/07/3_3.html", loaded(main));
        assertFalse(drawerOpen(drawer));

        // With publish off, the drawer has a single entry and a different start page.
        MainActivity review = start(false);
        assertEquals(1, review.navigationView.getMenu().size());
        assertEquals("http://anime-menu.example/2018/07/home_86.html", loaded(review));
    }

    @Test
    public void drawerExitEntryOpensExitDialog() {
        // menu_review is static and shared by every test in the JVM, so the finally block restores
        // the original array.
        String[] menu = MenuApp.menu_review;
        // Entries are "title>target". The target exit opens the exit dialog rather than loading a
        // page, so the loaded URL stays the first entry's.
        MenuApp.menu_review = new String[]{"Home>http://anime-menu.example/home.html", "Exit>exit"};
        try {
            MainActivity main = start(false);
            main.onNavigationItemSelected(main.navigationView.getMenu().getItem(1));
            exitDialog();
            assertEquals("http://anime-menu.example/home.html", loaded(main));
        } finally {
            MenuApp.menu_review = menu;
        }
    }

    @Test
    public void toolbarMenuAndExitDialog() throws Exception {
        MainActivity main = start(false);
        assertEquals("Privacy", toolbarItem(main, R.id.menu_privacy).getTitle());
        // The toolbar's reload item calls reload on the WebView exactly once.
        main.onOptionsItemSelected(toolbarItem(main, R.id.menu_reload));
        assertEquals(1, shadowOf(main.web).getReloadInvocations());

        main.onOptionsItemSelected(toolbarItem(main, R.id.menu_privacy));
        assertEquals("file:///android_asset/privacy.html", loaded(main));
        // open throws if privacy.html is not among the assets, so this proves the loaded file URL
        // points at a real file.
        main.getAssets().open("privacy.html").close();

        main.onOptionsItemSelected(toolbarItem(main, R.id.menu_exit));
        AlertDialog dialog = exitDialog();
        // The dialog cannot be closed by back or an outside touch, so a button press is needed.
        assertFalse(shadowOf(dialog).isCancelable());
        // The negative button only dismisses the dialog, and the activity keeps running.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());

        main.onOptionsItemSelected(toolbarItem(main, R.id.menu_exit));
        // The positive button finishes the activity.
        exitDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void backClosesDrawerThenGoesBackThenAsksToExit() {
        MainActivity main = start(false);
        // One ACTION_DOWN back event is reused for three presses. Each press takes the first case
        // that applies, in this order: open drawer, WebView history, exit dialog.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(drawerOpen(drawer));
        // Closing the drawer consumes the press, so no exit dialog appears.
        assertNull(ShadowDialog.getLatestDialog());

        // When history is available, the press goes back in the WebView instead of asking to exit.
        shadowOf(main.web).setCanGoBack(true);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(1, shadowOf(main.web).getGoBackInvocations());

        shadowOf(main.web).setCanGoBack(false);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        exitDialog();
        // Volume up is not handled, so onKeyDown returns false for it.
        assertFalse(main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
    }

    @Test
    public void linksOpenScreensOrStayInWebView() {
        MainActivity main = start(false);
        // Each prefix picks a screen, and only the address after the prefix is passed as the "url"
        // extra.
        String[][] routes = {{"wallpaper:", WallpaperActivity.class.getName()},
                {"video:", VideoActivity.class.getName()}, {"fs:", FullscreenActivity.class.getName()}};
        for (String[] route : routes) {
            assertTrue(main.wvc.shouldOverrideUrlLoading(main.web, route[0] + "http://example.com/a"));
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(route[1], started.getComponent().getClassName());
            assertEquals("http://example.com/a", started.getStringExtra("url"));
        }
        // A page on the app's own site returns false, so the WebView loads it itself and no screen
        // starts.
        assertFalse(main.wvc.shouldOverrideUrlLoading(main.web, "http://anime-menu.example/page.html"));
        assertNull(shadowOf(main).getNextStartedActivity());
        // Another site's page gets no bridge: it goes to a browser.
        assertTrue(main.wvc.shouldOverrideUrlLoading(main.web, "http://other.example/page.html"));
        // No activity resolves the view intent here, so a toast reports it and nothing starts.
        assertEquals("No Apps found", ShadowToast.getTextOfLatestToast());
        // File access stays off in the main WebView's settings.
        assertFalse(main.web.getSettings().getAllowFileAccess());

        // The refresh indicator shows while a page loads and hides when it finishes.
        main.wvc.onPageStarted(main.web, "http://anime-menu.example/page.html", null);
        assertEquals(View.VISIBLE, main.refresh.getVisibility());
        main.wvc.onPageFinished(main.web, "http://anime-menu.example/page.html");
        assertEquals(View.GONE, main.refresh.getVisibility());
    }

    @Test
    public void outsideLinksOpenChooserWithoutBlockedBrowsers() {
        MainActivity main = start(false);
        // With no app registered for the link, nothing starts and the same toast appears.
        assertTrue(main.wvc.shouldOverrideUrlLoading(main.web, "https://youtu.be/abc"));
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("No Apps found", ShadowToast.getTextOfLatestToast());

        // The target=blank query is dropped before the link goes out, so the chooser's first
        // intent carries the address without it.
        String link = "http://example.com/page?target=blank";
        // Four packages resolve the address, but the chooser offers only the first and last of
        // this list, leaving out the two in the middle.
        for (String app : new String[]{"com.android.chrome", "com.uc.browser", "com.opera.mini", "org.mozilla.firefox"}) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new android.content.pm.ActivityInfo();
            info.activityInfo.packageName = app;
            info.activityInfo.name = app + ".Main";
            shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.com/page")), info);
        }
        assertTrue(main.wvc.shouldOverrideUrlLoading(main.web, link));
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent first = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://example.com/page", first.getDataString());
        List<String> apps = new ArrayList<>();
        apps.add(first.getPackage());
        // The chooser's main intent followed by its initial intents gives the offered packages in
        // order.
        for (Parcelable more : chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)) apps.add(((Intent) more).getPackage());
        assertEquals("[com.android.chrome, org.mozilla.firefox]", apps.toString());
    }

    @Test
    public void publishedConfigShowsAdsWithStartAppFallback() {
        MainActivity main = start(true);
        // The StartApp log holds the init call with the config's startapp id, and a splash shown
        // in MainActivity.
        assertTrue(ShadowLog.getLogsForTag("StartApp").toString().contains("init 123"));
        assertTrue(ShadowLog.getLogsForTag("StartApp").toString().contains("showSplash in MainActivity"));
        // Both banner containers get an AdView, and the StartApp banner view is visible.
        ViewGroup banner = main.findViewById(R.id.banner);
        assertTrue(banner.getChildAt(0) instanceof AdView);
        assertTrue(((ViewGroup) main.findViewById(R.id.banner2)).getChildAt(0) instanceof AdView);
        assertEquals(View.VISIBLE, main.findViewById(R.id.startAppBanner).getVisibility());

        // AdMob's failure reaches the app's listener: the StartApp banner takes the AdView's place.
        ((AdView) banner.getChildAt(0)).getAdListener().onAdFailedToLoad(0);
        assertTrue(banner.getChildAt(0) instanceof Banner);
        // The fallback replaces the AdView rather than adding beside it, leaving one child.
        assertEquals(1, banner.getChildCount());

        main.onOptionsItemSelected(toolbarItem(main, R.id.menu_exit));
        shadowOf(Looper.getMainLooper()).idle();
        // The exit dialog's ad is a medium-rectangle AdView, and opening the dialog also shows a
        // StartApp ad.
        assertEquals(AdSize.MEDIUM_RECTANGLE, ((AdView) exitDialogBody().getChildAt(0)).getAdSize());
        assertTrue(ShadowLog.getLogsForTag("StartApp").toString().contains("showAd in MainActivity"));
    }

    @Test
    public void unpublishedConfigShowsNoAds() {
        MainActivity main = start(false);
        // With publish off, no ad view is created: both banners are empty, the StartApp banner is
        // gone, the exit dialog body is empty, and no StartApp show call is logged.
        assertEquals(View.GONE, main.findViewById(R.id.startAppBanner).getVisibility());
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.banner)).getChildCount());
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.banner2)).getChildCount());
        main.onOptionsItemSelected(toolbarItem(main, R.id.menu_exit));
        assertEquals(0, exitDialogBody().getChildCount());
        assertTrue(ShadowLog.getLogsForTag("StartApp").toString().indexOf("show") < 0);
    }

    @Test
    public void analyticsReachTheTracker() {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // The application sends a screen hit named after the package before any activity is built
        // here.
        assertTrue(ShadowLog.getLogsForTag("Analytics").toString().contains("cd=" + pkg + ","));

        MainActivity main = start(false);
        // A WebApp that is not the one registered on the WebView is expected to produce no hit;
        // only the bridge named "Android" does.
        new WebApp(main).Event("dropped", "a", "l");
        ((WebApp) shadowOf(main.web).getJavascriptInterface("Android")).Event("video", "play", "ep1");
        ((AnalyticsApplication) main.getApplication()).sendScreen("menu");
        String hits = ShadowLog.getLogsForTag("Analytics").toString();
        assertFalse(hits.contains("dropped"));
        // Bridge events get the package prefixed to the category with " - ", and sendScreen
        // prefixes screen names with the package and a dot.
        assertTrue(hits.contains("ec=" + pkg + " - video"));
        assertTrue(hits.contains("ea=play") && hits.contains("el=ep1"));
        assertTrue(hits.contains("cd=" + pkg + ".menu"));
    }
}
