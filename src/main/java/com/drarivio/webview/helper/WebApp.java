/*
 * Exposes methods that page JavaScript can call through a WebView bridge: opening and sharing the
 * store listing, toasts and alert dialogs, ads through ImageLoader, file downloads and analytics
 * events. The constructor builds a main-looper handler, the ad helper and a download-complete
 * receiver. Dialog work is posted to the main thread. download keeps the file name inside the
 * public Downloads folder before queuing it with DownloadManager, whose completion broadcast then
 * gives a toast for the most recently queued download.
 */
package com.drarivio.webview.helper;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.drarivio.webview.AnalyticsApplication;
import com.startapp.android.publish.adsCommon.StartAppAd;

import java.io.File;
import java.io.IOException;

public class WebApp {
    ImageLoader imageLoader;
    private Context context;
    private Handler handler;
    /**
     * ID of the most recently queued download only; if two downloads overlap, the first to finish
     * gives no toast because the receiver checks just this ID.
     */
    private long enqueue;
    private DownloadManager dm;
    private AnalyticsApplication analytics;

    public WebApp(Context context) {
        this.context = context;
        // Bound to the main looper because bridge methods are invoked on a WebView background
        // thread, while dialogs have to be built on the UI thread.
        handler = new Handler(this.context.getMainLooper());
        imageLoader = new ImageLoader(this.context);
        initdownload();
    }

    public void setAnalytics(AnalyticsApplication analytics) {
        this.analytics = analytics;
    }

    /**
     * The receiver gets every download-complete broadcast, queries the row for enqueue and toasts
     * only when that row's status is successful.
     */
    private void initdownload() {
        dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(enqueue);
                    Cursor c = dm.query(query);
                    if (c.moveToFirst()) {
                        int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                        if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {
                            Toast.makeText(WebApp.this.context, "Download complete!", Toast.LENGTH_LONG).show();
                        }
                    }
                    c.close();
                }
            }
        };
        context.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    @JavascriptInterface
    public void RateUs() {
        // Both this and ShareApp point at the store listing for this app's own package name.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
    }

    @JavascriptInterface
    public void ShareApp() {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + context.getPackageName());
        context.startActivity(sharingIntent);
    }

    @JavascriptInterface
    public void Toast(String msg) {
        android.widget.Toast.makeText(context, msg, android.widget.Toast.LENGTH_SHORT).show();
    }

    @JavascriptInterface
    public void Alert(final String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                AlertDialog alertDialog = new AlertDialog.Builder(context).setNeutralButton("OK", null).create();
                alertDialog.setMessage(msg);
                alertDialog.show();
            }
        });
    }

    @JavascriptInterface
    public void AlertDelay(final String msg, final int delay) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                final ProgressDialog progressDialog = new ProgressDialog(context);
                progressDialog.setMessage("loading...");
                progressDialog.setCancelable(false);
                progressDialog.show();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        AlertDialog alertDialog = new AlertDialog.Builder(context).setNeutralButton("OK", null).create();
                        alertDialog.setMessage(msg);
                        alertDialog.show();
                    }
                }, delay);
            }
        });
    }

    @JavascriptInterface
    public void showInt() {
        imageLoader.interstitial_show();
    }

    @JavascriptInterface
    public void showStart() {
        // Same gate as interstitial_show, but shows only the StartApp ad, with no AdMob step.
        if (imageLoader.serverCache.PUBLISH && imageLoader.serverCache.STARTAPP != null) StartAppAd.showAd(context);
    }

    @JavascriptInterface
    public void download(String url, String filename) {
        if (!isInsideDownloads(filename)) {
            return;
        }
        Toast.makeText(context, "Downloading...", Toast.LENGTH_SHORT).show();
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setShowRunningNotification(true);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);
        enqueue = dm.enqueue(request);
    }

    /**
     * Canonical paths resolve ".." and links before comparing, so "docs/a.pdf" passes while
     * "../a.pdf" lands in the parent and fails; requiring the separator also rejects the folder
     * itself and any sibling whose name merely begins with the folder's name, and any IOException
     * returns false.
     */
    private boolean isInsideDownloads(String filename) {
        if (filename == null) {
            return false;
        }
        try {
            File base = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getCanonicalFile();
            File target = new File(base, filename).getCanonicalFile();
            return target.getPath().startsWith(base.getPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    @JavascriptInterface
    public void Event(String category, String action, String label) {
        if (analytics != null) {
            analytics.sendEvent(category, action, label);
        }
    }
}
