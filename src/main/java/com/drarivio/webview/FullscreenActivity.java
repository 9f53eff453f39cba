/*
 * Opens the page named by the launching intent's "url" extra in a WebView that fills a full-screen
 * window. onCreate does all of it in order: it sets the window flag, makes the WebView the content
 * view, turns on JavaScript, then loads the page.
 */
package com.drarivio.webview;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the page at the "url" extra full screen, without a title bar.
 */
public class FullscreenActivity extends AppCompatActivity {

    /**
     * Package-private, so ScreensTest can read the WebView directly and check its page and
     * settings.
     */
    WebView web;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        web = new WebView(this);
        setContentView(web);
        web.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        web.setWebViewClient(new WebViewClient());
        web.loadUrl(getIntent().getStringExtra("url"));
    }
}
