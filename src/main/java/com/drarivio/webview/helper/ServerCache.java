/*
 * Holds ad settings parsed once, in the constructor, from a JSON string kept in private
 * preferences; save stores a new string that only a ServerCache created later will read, leaving
 * this instance's fields unchanged.
 */
package com.drarivio.webview.helper;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerCache {
    public String STARTAPP = "";
    public String ADMOB_BAN = "";
    public String ADMOB_INT = "";
    public Boolean PUBLISH = false;
    JSONObject json;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;

    public ServerCache(Context context) {
        preferences = context.getSharedPreferences("ajiwebview", Context.MODE_PRIVATE);
        editor = preferences.edit();
        String json_string = preferences.getString("json", "");
        if (!json_string.isEmpty()) {
            try {
                json = new JSONObject(json_string);
                // Keys are read in this order and a missing key throws, so fields read before it
                // keep their parsed values and the rest keep their defaults; publish turns on only
                // for the value 1, so 0 or 2 both leave it false.
                STARTAPP = json.getString("startapp");
                ADMOB_BAN = json.getString("admob_banner");
                ADMOB_INT = json.getString("admob_interstitial");
                if (json.getInt("publish") == 1) PUBLISH = true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    void save(String data) {
        editor.putString("json", data);
        editor.commit();
        editor.apply();
    }
}
