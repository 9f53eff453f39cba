/*
 * Tests the three screens that MainActivity routes prefixed links to, each started from the exact
 * intent the routing produced. open builds an unpublished MainActivity, feeds the link to its
 * WebViewClient and builds the screen from the captured intent. click presses a button inside
 * WallpaperActivity's alert and idles the main looper. The wallpaper test serves a small PNG from
 * the Host server to follow loading, saving and applying the image.
 */
package com.drarivio.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /** Starts the screen that MainActivity's routing hands the link to. */
    static <T extends Activity> T open(String link, Class<T> screen) {
        MainActivity main = MainActivityTest.start(false);
        main.wvc.shouldOverrideUrlLoading(main.web, link);
        // The started intent carries the "url" extra that the screen reads in onCreate.
        return Robolectric.buildActivity(screen, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    static void click(WallpaperActivity wall, int button) {
        wall.alert.findViewById(button).performClick();
        // Idling runs whatever the click queued on the main looper before the test checks its
        // effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // MediaStore decodes the saved file with ImageDecoder, which needs the native graphics.
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test
    public void wallpaperLoadsImageThenDownloadsAndSetsIt() throws Exception {
        // Width 4 and height 3 are the sizes the checks below expect after the image is loaded,
        // saved and applied.
        Bitmap image = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        image.eraseColor(0xFF3F51B5);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, png);
        HttpServer server = Host.serve(200, png.toByteArray());
        try {
            WallpaperActivity wall = open("wallpaper:http://localhost:8080/w.png", WallpaperActivity.class);
            // The screen asks for storage-write and wallpaper permissions together on start, in
            // this order.
            assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.SET_WALLPAPER),
                    Arrays.asList(shadowOf(wall).getLastRequestedPermission().requestedPermissions));
            // The image loads in the background, and the wait ends once the ImageView has a
            // drawable.
            Host.idleUntil(() -> wall.img.getDrawable() != null);
            assertEquals(4, ((BitmapDrawable) wall.img.getDrawable()).getBitmap().getWidth());
            assertTrue(wall.photoViewAttacher.canZoom());

            wall.findViewById(R.id.fab).performClick();
            assertTrue(wall.alert.isShowing());
            // The alert's banner stays empty because open starts from an unpublished config.
            assertEquals(0, ((ViewGroup) wall.alert.findViewById(R.id.banner)).getChildCount());
            click(wall, R.id.download);
            assertFalse(wall.alert.isShowing());
            assertEquals("Download complete", ShadowToast.getTextOfLatestToast());
            // The download lands as a .png in external storage, and decoding it back checks that
            // its height is 3.
            File[] saved = Environment.getExternalStorageDirectory().listFiles((dir, name) -> name.endsWith(".png"));
            assertEquals(3, BitmapFactory.decodeStream(new FileInputStream(saved[0])).getHeight());

            wall.findViewById(R.id.fab).performClick();
            click(wall, R.id.setas);
            assertFalse(wall.alert.isShowing());
            assertEquals("Wallpaper applied", ShadowToast.getTextOfLatestToast());
            // Setting the wallpaper passes a bitmap of the downloaded width to the system
            // WallpaperManager.
            assertEquals(4, shadowOf(WallpaperManager.getInstance(wall)).getBitmap(WallpaperManager.FLAG_SYSTEM).getWidth());
        } finally {
            // Stopping the server frees port 8080 for the other tests that serve on it.
            server.stop(0);
        }
    }

    @Test
    public void wallpaperButtonsDoNothingBeforeTheImageLoads() {
        // No server is running, so the image never loads, and both buttons are expected to leave
        // the alert open without a toast.
        WallpaperActivity wall = open("wallpaper:http://localhost:8080/none.png", WallpaperActivity.class);
        wall.findViewById(R.id.fab).performClick();
        click(wall, R.id.download);
        click(wall, R.id.setas);
        assertTrue(wall.alert.isShowing());
        assertNull(ShadowToast.getTextOfLatestToast());
        // The negative button still closes the alert in this state.
        wall.alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(wall.alert.isShowing());
    }

    @Test
    public void videoPlaysTheLinkedUrl() {
        VideoActivity video = open("video:http://example.com/v.mp4", VideoActivity.class);
        assertEquals("http://example.com/v.mp4", shadowOf(video.video).getVideoURIString());
        // Playback was requested in onCreate, so the shadow's state is START.
        assertEquals(ShadowVideoView.START, shadowOf(video.video).getCurrentVideoState());
    }

    @Test
    public void fullscreenShowsTheLinkedPage() {
        FullscreenActivity fs = open("fs:http://example.com/page.html", FullscreenActivity.class);
        WebView web = fs.web;
        assertEquals("http://example.com/page.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        // No action bar is present, and the window carries the full-screen flag that onCreate
        // sets.
        assertNull(fs.getSupportActionBar());
        assertTrue((fs.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    }
}
