/*
 * Runs the main screen, a WebView inside a navigation drawer whose entries come from MenuApp, and
 * loads the first entry on start. Each navigation passes through the WebViewClient to redirectURL.
 * redirectURL either sends the URL to an external app chooser, opens the wallpaper, video or
 * fullscreen activity, or lets the WebView load it. ImageLoader ad helpers start before the layout
 * is set and are shown on reload, navigation and exit.
 */
package com.drarivio.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.drarivio.webview.helper.ImageLoader;
import com.drarivio.webview.helper.ServerCache;
import com.drarivio.webview.helper.WebApp;
import com.startapp.android.publish.ads.banner.Banner;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    WebView web;
    WebApp webApp;
    ServerCache sc;
    ImageLoader imageLoader;
    NavigationView navigationView;
    View refresh;

    /**
     * Returning true from shouldOverrideUrlLoading stops the WebView from loading the URL itself,
     * and redirectURL returns true for every case it sends elsewhere. The loading view is visible
     * from page start until page finish.
     */
    WebViewClient wvc = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            return redirectURL(MainActivity.this,url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            refresh.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            refresh.setVisibility(View.GONE);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        imageLoader = new ImageLoader(this);
        sc = new ServerCache(this);

        imageLoader.Startapp_init(this, savedInstanceState);

        setTitle(getString(R.string.app_name));
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Banner startAppBanner = findViewById(R.id.startAppBanner);

        // Either condition alone hides the banner: the PUBLISH flag being off, or STARTAPP being
        // null.
        if(!sc.PUBLISH) startAppBanner.hideBanner();

        if (sc.STARTAPP==null) {
            startAppBanner.hideBanner();
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        refresh = findViewById(R.id.loading);


        // webApp must exist before init_webview registers it, under the name Android, as the
        // object page scripts can call.
        webApp = new WebApp(this);
        webApp.setAnalytics((AnalyticsApplication) getApplication());

        // Order matters here: initMenu calls loadUrl on web, and init_webview is what assigns web.
        init_webview();
        initMenu();

        imageLoader.banner(findViewById(R.id.banner));
        imageLoader.banner(findViewById(R.id.banner2));


    }

    void initMenu() {
        Menu menu = navigationView.getMenu();
        // The one-entry review list is used whenever PUBLISH is false.
        String[] ms = (sc.PUBLISH) ? MenuApp.menu_utama : MenuApp.menu_review;
        // Item ids count up from 100 in group 100. The id==100 test therefore matches only the
        // first entry containing '>', and onNavigationItemSelected uses the group to recognise
        // these items.
        int id = 100;
        // entries are "title>url"; the first valid one is loaded right away
        for (String m : ms) {
            if (m.contains(">")) {
                // Splitting "A>B>C" keeps title "A" and url "B", so any text after a second '>' is
                // dropped.
                String title = m.split(">")[0].trim();
                String url = m.split(">")[1].trim();
                // The URL rides in an Intent extra on the menu item and is read back under the key
                // "url" when the item is tapped.
                Intent i = new Intent();
                i.putExtra("url", url);
                menu.add(100, id, Menu.NONE, title).setIcon(R.drawable.ic_nav).setIntent(i);
                if (id==100) {
                    web.loadUrl(url);
                }
                id++;
            }
        }
        // Making the group checkable and exclusive lets the drawer highlight one entry at a time.
        menu.setGroupCheckable(100,true,true);
    }



    /**
     * Turns on JavaScript and DOM storage, turns off file access, and skips the cache so every
     * load goes to the network. Attaching wvc routes each navigation through redirectURL.
     */
    @SuppressLint({"AddJavascriptInterface", "SetJavaScriptEnabled"})
    void init_webview() {
        web = findViewById(R.id.web);

        WebSettings ws = web.getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setAllowFileAccess(false);
        ws.setDomStorageEnabled(true);

        ws.setRenderPriority(WebSettings.RenderPriority.HIGH);
        ws.setCacheMode(WebSettings.LOAD_NO_CACHE);

        web.setWebViewClient(wvc);
        web.addJavascriptInterface(webApp,"Android");

    }

    /**
     * Back closes an open drawer first. With the drawer closed it steps back in WebView history,
     * and only when no history is left does it show the exit dialog and an interstitial. Any back
     * key-down is reported as handled, so the default back behaviour never runs, while other keys
     * fall through to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean handled;

        if (event.getAction()!=KeyEvent.ACTION_DOWN) handled = super.onKeyDown(keyCode,event);
        else {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:

                    DrawerLayout drawer = findViewById(R.id.drawer_layout);
                    if (drawer.isDrawerOpen(GravityCompat.START)) {
                        drawer.closeDrawer(GravityCompat.START);
                    } else if (web.canGoBack()) {
                        web.goBack();
                    } else {
                        imageLoader.dialog_ads("Are you sure to exit?",this);
                        imageLoader.interstitial_show();
                    }

                    break;
            }
            handled = keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
        }

        return handled;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.content_menu, menu);
        return true;
    }

    /**
     * All three toolbar actions also show an interstitial, and privacy loads a page bundled in the
     * app's assets.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        boolean handled;

        if (id == R.id.menu_reload) {
            web.reload();
            imageLoader.interstitial_show();
            handled = true;
        } else if (id == R.id.menu_exit) {
            imageLoader.dialog_ads("Are you sure to exit?",this);
            imageLoader.interstitial_show();
            handled = true;
        } else if (id == R.id.menu_privacy) {
            web.loadUrl("file:///android_asset/privacy.html");
            imageLoader.interstitial_show();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }


        return handled;
    }

    /**
     * Items outside group 100 only close the drawer. The url value "exit" shows the exit dialog
     * and returns early, so the drawer stays open.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        if(item.getGroupId()==100) {
            String url = item.getIntent().getStringExtra("url");
            Log.d("navvv", "onNavigationItemSelected: " + url );
            if(url.equals("exit")) {
                imageLoader.interstitial_show();
                imageLoader.dialog_ads("Are you sure to exit?",this);
                return true;
            }
            web.loadUrl(url);
            imageLoader.interstitial_show();
        }

        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * The first matching rule wins. show_link strips the target=blank marker and the wallpaper:,
     * video: and fs: prefixes. An http URL goes to an external app when it has target=blank, is a
     * Play Store or YouTube link, or has a different host from the current page. Otherwise the
     * prefixes start the matching activity, for example "wallpaper:X" opens WallpaperActivity with
     * url X. Anything else returns false and the WebView loads it.
     */
    Boolean redirectURL(Context context, String url) {

        Boolean handled = false;
        String show_link = url.replace("&target=blank","").replace("?target=blank","").replace("wallpaper:","").replace("video:","").replace("fs:","");

        if(url.startsWith("http") && url.indexOf("target=blank") >0 )  {
            handled = true;
            browserUrl(context, show_link);
        }else if(url.startsWith("http") && url.indexOf("play.google.com") >0 )  {
            handled = true;
            browserUrl(context,show_link);
        }else if(url.startsWith("http") && url.indexOf("youtube.com/watch") >0 )  {
            handled = true;
            browserUrl(context,show_link);
        } else if(url.startsWith("http") && url.indexOf("youtu.be") >0 )  {
            handled = true;
            browserUrl(context,show_link);
        } else if(url.startsWith("http") && !TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(web.getUrl()).getHost())) {
            handled = true;
            browserUrl(context,show_link);
        } else if(url.startsWith("wallpaper:")) {
            handled = true;
            Intent i = new Intent(this,WallpaperActivity.class);
            i.putExtra("url",show_link);
            startActivity(i);
        } else if(url.startsWith("video:")) {
            handled = true;
            Intent i = new Intent(this,VideoActivity.class);
            i.putExtra("url",show_link);
            startActivity(i);
        }   else if(url.startsWith("fs")) {
            handled = true;
            Intent i = new Intent(this,FullscreenActivity.class);
            i.putExtra("url",show_link);
            startActivity(i);
        }

        return handled;
    }

    /**
     * Queries every activity able to view the URL. It drops any whose package name contains a
     * keyword at an index above 0 and offers the rest in a chooser. With none left, it shows a
     * toast instead.
     */
    void browserUrl(Context context, String url) {
        String[] BLOCKED_BROWSER_KEYWORD = {"uc","opera","baidu","apus","ksmobile"};

        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(browserIntent, 0);
        ArrayList<Intent> targetintent = new ArrayList<>();
        for (ResolveInfo cur : resolveInfos) {
            Boolean isBlock = false;
            for(String cn : BLOCKED_BROWSER_KEYWORD) {
                if(cur.activityInfo.packageName.indexOf(cn) > 0 ) {
                    isBlock = true;
                }
            }
            if(!isBlock) {
                // Each intent is pinned to one package, so the chooser lists only the apps that
                // passed the filter.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                i.setPackage(cur.activityInfo.packageName);
                targetintent.add(i);
            }
        }

        if (targetintent.size() > 0) {
            // remove(0) makes the first intent the chooser target and keeps it out of
            // EXTRA_INITIAL_INTENTS, so it isn't listed twice.
            Intent chooserIntent = Intent.createChooser(targetintent.remove(0),"Open with");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetintent.toArray(new Parcelable[]{}));
            context.startActivity(chooserIntent);
        } else {
            Toast.makeText(context, "No Apps found", Toast.LENGTH_SHORT).show();
        }
    }



}
