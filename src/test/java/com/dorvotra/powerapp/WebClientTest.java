/*
 * Robolectric tests that start a WindowActivity, take the WebViewClient from its WebView and call
 * the client's callbacks directly to check their effects. They cover the loading dialog, the
 * fullscreen flag for each URL, the delayed switch to an error page, routing of non-HTTP schemes
 * to view intents and lookup of resource ids by name.
 */
package com.dorvotra.powerapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorvotra.powerapp.activity.WindowActivity;
import com.dorvotra.powerapp.service.PowerStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** PowerWebViewClient's jobs in a running WindowActivity. */
@RunWith(RobolectricTestRunner.class)
public class WebClientTest {
    private WindowActivity a;
    private WebView w;
    private WebViewClient c;
    private String home;

    @Before
    public void setUp() {
        a = AppTest.start();
        w = AppTest.webView(a);
        c = shadowOf(w).getWebViewClient();
        home = "http://" + AppDefine.IP + "/index.html";
    }

    private boolean fullscreen() {
        // Tests only the FLAG_FULLSCREEN bit of the window attributes, ignoring the other flags.
        return (a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    @Test
    public void loadingAndStatusBar() {
        c.onPageStarted(w, home, null);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        c.onPageFinished(w, home);
        assertFalse(d.isShowing());
        // Finishing the home page sets fullscreen, while finishing any other URL clears it.
        assertTrue(fullscreen());
        c.onPageFinished(w, "https://example.com/");
        assertFalse(fullscreen());
    }

    @Test
    public void errorPage() {
        PowerStorage s = AppTest.service("pexStorage");
        // An error stores the failing URL under handle 0 in storage before anything loads.
        c.onReceivedError(w, -2, "x", home);
        assertEquals(home, s.getItem(0, "failingUrl"));
        // Advancing the main looper by 499 ms and then by 1 ms pins the switch to the error page
        // at exactly 500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
        assertFalse(shadowOf(w).getLastLoadedUrl().equals(AppDefine.BASE_PATH + "errpage.html"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(AppDefine.BASE_PATH + "errpage.html", shadowOf(w).getLastLoadedUrl());
        // An error on the error page itself keeps the stored home URL, and within a second a
        // javascript: URL loads instead.
        c.onReceivedError(w, -2, "x", AppDefine.BASE_PATH + "errpage.html");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(home, s.getItem(0, "failingUrl"));
        assertTrue(shadowOf(w).getLastLoadedUrl().startsWith("javascript:"));
    }

    @Test
    public void urlRouting() {
        for (String u : new String[]{"weixin://a", "alipays://a", "mailto://a@b.c", "tel://10086"}) {
            // Each of these schemes is handled by starting an ACTION_VIEW intent with the same
            // URL.
            assertTrue(c.shouldOverrideUrlLoading(w, u));
            Intent i = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, i.getAction());
            assertEquals(u, i.getDataString());
        }
        // An https URL is also overridden, but it is loaded in the WebView with a fixed Referer
        // header and no activity is started.
        assertTrue(c.shouldOverrideUrlLoading(w, "https://example.com/p"));
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals("https://example.com/p", shadowOf(w).getLastLoadedUrl());
        assertEquals("https://mp.weixin.qq.com", shadowOf(w).getLastAdditionalHttpHeaders().get("Referer"));
    }

    @Test
    public void rid() {
        // getRID resolves a name in R.string form to its resource id and returns null for an
        // unknown name.
        Object id = PowerApplication.getInstance().getRserviceInstance().getRID("R.string.errpage");
        assertEquals("errpage.html", a.getString((Integer) id));
        assertNull(PowerApplication.getInstance().getRserviceInstance().getRID("R.string.none"));
    }
}
