/*
 * Checks start-up under Robolectric with the Device.Web shadow: the WebView loaded the host URL
 * with JavaScript on, and the bridge returns that same URL from getHostUrl. Both expected strings
 * follow DuobConfig's hostUrl, so changing hostUrl means changing them too.
 */
package com.bravalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.bravalin.stubs.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.Web.class)
public class AppTest {
    @Test
    public void startShowsHostPageWithBridge() throws Exception {
        MainActivity activity = Device.start(null);
        WebView webView = Device.webView(activity);
        assertEquals("https://app-host.example/", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertEquals("https://app-host.example/", Device.page(activity).getHostUrl());
    }
}
