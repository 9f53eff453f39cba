package com.drarivio.webview;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProbeTest {
    @Test
    public void starts() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        Robolectric.buildActivity(MainActivity.class).setup();
    }
}
