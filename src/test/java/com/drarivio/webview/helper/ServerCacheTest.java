/*
 * Checks under Robolectric how ServerCache fills its ad ids and publish flag from JSON saved in
 * the app context: with nothing saved, from a full object, with a publish value other than one,
 * and with one key missing from the middle.
 */
package com.drarivio.webview.helper;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServerCacheTest {

    Context context = RuntimeEnvironment.getApplication();

    /**
     * Saves through one instance and then builds a fresh one, so the returned fields come from
     * what a new ServerCache reads at construction.
     */
    ServerCache saved(String json) {
        new ServerCache(context).save(json);
        return new ServerCache(context);
    }

    @Test
    public void noSavedJsonKeepsDefaults() {
        ServerCache sc = new ServerCache(context);
        assertEquals("", sc.STARTAPP);
        assertEquals("", sc.ADMOB_BAN);
        assertEquals("", sc.ADMOB_INT);
        assertEquals(false, sc.PUBLISH);
    }

    @Test
    public void readsIdsAndPublishesOnlyForOne() {
        ServerCache sc = saved("{\"startapp\":\"s\",\"admob_banner\":\"b\",\"admob_interstitial\":\"i\",\"publish\":1}");
        assertEquals("s", sc.STARTAPP);
        assertEquals("b", sc.ADMOB_BAN);
        assertEquals("i", sc.ADMOB_INT);
        assertEquals(true, sc.PUBLISH);

        // A publish value of 2 gives false, so only 1 turns publishing on.
        assertEquals(false, saved("{\"startapp\":\"s\",\"admob_banner\":\"b\",\"admob_interstitial\":\"i\",\"publish\":2}").PUBLISH);
    }

    @Test
    public void missingKeyKeepsThatFieldAndLaterOnesAtDefaults() {
        // The banner key is absent, and the interstitial id and publish flag after it stay at
        // their defaults even though both keys are present.
        ServerCache sc = saved("{\"startapp\":\"s\",\"admob_interstitial\":\"i\",\"publish\":1}");
        assertEquals("s", sc.STARTAPP);
        assertEquals("", sc.ADMOB_BAN);
        assertEquals("", sc.ADMOB_INT);
        assertEquals(false, sc.PUBLISH);
    }
}
