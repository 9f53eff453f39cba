/*
 * Tests the WebApp object that MainActivity registers on its WebView under the name "Android",
 * calling its methods as a page script would. bridge fetches that registered instance, and message
 * reads the latest dialog's text. The tests cover store rating and sharing, toasts and dialogs
 * raised from another thread, StartApp ads gated by publish, and downloads with their completion
 * broadcast.
 */
package com.drarivio.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.widget.TextView;

import com.drarivio.webview.helper.WebApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class WebAppTest {

    static WebApp bridge(MainActivity main) {
        return (WebApp) shadowOf(main.web).getJavascriptInterface("Android");
    }

    static String message() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void rateAndShareUseTheStoreLink() {
        MainActivity main = MainActivityTest.start(false);
        bridge(main).RateUs();
        Intent rate = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // Rating opens the store page over http, while sharing sends the https form of the same
        // page as plain text.
        assertEquals("http://play.google.com/store/apps/details?id=com.drarivio.webview", rate.getDataString());
        bridge(main).ShareApp();
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("https://play.google.com/store/apps/details?id=com.drarivio.webview", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void toastAndAlerts() throws Exception {
        MainActivity main = MainActivityTest.start(false);
        bridge(main).Toast("hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());

        // A page calls the bridge on its JavaScript thread; the dialogs must come on the main looper.
        HandlerThread javaScript = new HandlerThread("JavaBridge");
        javaScript.start();
        final CountDownLatch called = new CountDownLatch(1);
        new Handler(javaScript.getLooper()).post(() -> {
            // Both calls return at once, and AlertDelay's 3000 is in milliseconds, as the 3-second
            // idle below shows.
            bridge(main).Alert("a message");
            bridge(main).AlertDelay("later", 3000);
            called.countDown();
        });
        called.await();
        // Nothing shows until the main looper runs, so the dialogs are posted there and not
        // created on the calling thread.
        assertNull(ShadowDialog.getLatestDialog());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("a message", ((TextView) ShadowDialog.getShownDialogs().get(0).findViewById(android.R.id.message)).getText().toString());
        // AlertDelay shows a ProgressDialog while it waits.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("later", message());
        // The shown dialogs are now the first alert, the ProgressDialog and the delayed alert, and
        // the second-to-last one, the ProgressDialog, has been dismissed.
        assertFalse(ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 2).isShowing());
        javaScript.quit();
    }

    @Test
    public void showIntAndShowStartAskStartAppOnlyWhenPublished() {
        bridge(MainActivityTest.start(false)).showStart();
        assertFalse(ShadowLog.getLogsForTag("StartApp").toString().contains("showAd"));
        MainActivity main = MainActivityTest.start(true);
        bridge(main).showStart();
        bridge(main).showInt();
        shadowOf(Looper.getMainLooper()).idle();
        // Occurrences are counted by split: a log text with showAd twice splits into three parts,
        // so parts minus one gives 2, one each for showStart and showInt.
        assertEquals(2, ShadowLog.getLogsForTag("StartApp").toString().split("showAd").length - 1);
    }

    @Test
    public void downloadStaysInDownloadsAndReportsCompletionAfterRecreate() {
        // Two activities mean two WebApp instances, and only the second one starts a download.
        MainActivity first = MainActivityTest.start(false);
        MainActivity recreated = MainActivityTest.start(false);
        DownloadManager dm = (DownloadManager) recreated.getSystemService(Context.DOWNLOAD_SERVICE);
        // Names with path parts, a bare dot, and null are refused before any request reaches
        // DownloadManager, and no toast is shown.
        for (String name : new String[]{"../x", ".", "a/../..", null}) {
            bridge(recreated).download("http://example.com/x", name);
            assertEquals(0, shadowOf(dm).getRequestCount());
        }
        assertNull(ShadowToast.getTextOfLatestToast());

        bridge(recreated).download("http://example.com/a.zip", "a.zip");
        assertEquals("Downloading...", ShadowToast.getTextOfLatestToast());
        DownloadManager.Request request = shadowOf(dm).getRequest(0);
        assertEquals("http://example.com/a.zip", shadowOf(request).getUri().toString());
        // The file goes to the public Downloads directory under the given name.
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/a.zip", shadowOf(request).getDestination().getPath());
        assertEquals(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED, shadowOf(request).getNotificationVisibility());

        // Both WebApps' receivers get the completion; the first one's never downloaded anything.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        shadowOf(Looper.getMainLooper()).idle();
        // The first activity, whose bridge started nothing, is not finished by the broadcast.
        assertEquals("Download complete!", ShadowToast.getTextOfLatestToast());
        assertFalse(first.isFinishing());
    }
}
