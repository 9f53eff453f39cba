/*
 * Tests SplashActivity's sync against a Host server on port 8080. launch builds the manifest's
 * launcher activity, and tapEnterAndSync clicks Enter, then waits for either a started activity or
 * the error dialog. A 200 with CONFIG must save the config and open MainActivity. No server, then
 * a 500, must each show the error and leave the splash ready for another tap.
 */
package com.drarivio.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.drarivio.webview.helper.ServerCache;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * publish is 1 here, which ServerCache reads back as PUBLISH true.
     */
    static final String CONFIG = "{\"startapp\":\"123\",\"admob_banner\":\"ban\",\"admob_interstitial\":\"int\",\"publish\":1}";
    HttpServer server;

    @After
    public void stopServer() {
        // Frees port 8080 after each test, including when an assertion fails midway.
        if (server != null) server.stop(0);
    }

    SplashActivity launch() {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    void tapEnterAndSync(SplashActivity splash) throws Exception {
        splash.enter.performClick();
        assertEquals(View.GONE, splash.enter.getVisibility());
        assertEquals(View.VISIBLE, splash.loading.getVisibility());
        // Moving the clock five seconds lets delayed work on the main looper run before the wait
        // on the request begins.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        ShadowActivity shadow = shadowOf(splash);
        // peek leaves the intent queued, so a test can still take it with getNextStartedActivity
        // afterwards.
        Host.idleUntil(() -> shadow.peekNextStartedActivity() != null || splash.dialogError.isShowing());
    }

    @Test
    public void successfulSyncSavesConfigAndOpensMain() throws Exception {
        server = Host.serve(200, CONFIG.getBytes("UTF-8"));
        SplashActivity splash = launch();
        tapEnterAndSync(splash);

        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        ServerCache saved = new ServerCache(splash);
        assertEquals("123", saved.STARTAPP);
        assertTrue(saved.PUBLISH);
    }

    @Test
    public void failedSyncShowsErrorAndRetriesOnSecondTap() throws Exception {
        // No server is running yet, so the connection fails and ServerAsync reports false.
        SplashActivity splash = launch();
        tapEnterAndSync(splash);
        assertFailed(splash);

        // The retry reaches the server, which answers with an HTTP error.
        server = Host.serve(500, "down".getBytes("UTF-8"));
        // The old dialog is dismissed first, so the wait in tapEnterAndSync ends on the new error
        // dialog and not the old one.
        splash.dialogError.dismiss();
        tapEnterAndSync(splash);
        assertFailed(splash);
        assertEquals("", new ServerCache(splash).STARTAPP);
    }

    void assertFailed(SplashActivity splash) {
        assertTrue(splash.dialogError.isShowing());
        assertEquals(View.VISIBLE, splash.enter.getVisibility());
        assertEquals(View.GONE, splash.loading.getVisibility());
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
        assertTrue(!splash.isFinishing());
    }
}
