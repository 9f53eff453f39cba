/*
 * Downloads the config text from the URL in the server_url string resource on a background thread.
 * It saves the text through ServerCache and reports to a ServerResult callback on the main thread.
 * doInBackground returns true only after a 200 response has been read and saved. A non-200 code or
 * an IOException yields false, and onPostExecute passes that value to the callback unchanged.
 */
package com.drarivio.webview.helper;

import android.content.Context;
import android.os.AsyncTask;

import com.drarivio.webview.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the app's config JSON from the owner's server and stores it through ServerCache;
 * serverResult gets true on success, false when the request fails.
 */
public class ServerAsync extends AsyncTask<Void, Void, Boolean> {

    public interface ServerResult {
        void serverResult(Boolean success);
    }

    ServerCache serverCache;
    String url;
    ServerResult result;

    public ServerAsync(Context context, ServerResult result) {
        serverCache = new ServerCache(context);
        url = context.getString(R.string.server_url);
        this.result = result;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return false;
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder body = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) body.append(line).append('\n');
            reader.close();
            serverCache.save(body.toString());
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // This runs on every exit path, including the early return for a non-200 code and the
            // IOException path.
            if (connection != null) connection.disconnect();
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        result.serverResult(success);
    }
}
