/*
 * Static helpers for Robolectric tests. They reach the WebView as the first child of the content
 * view and read its handle, its last script and the registered services.
 */
package com.dorvotra.powerapp;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dorvotra.powerapp.activity.WindowActivity;

import org.robolectric.Robolectric;

/** Shared helpers for tests on a running WindowActivity. */
public class AppTest {
    public static WindowActivity start() {
        return Robolectric.buildActivity(WindowActivity.class).setup().get();
    }

    public static WebView webView(WindowActivity a) {
        return (WebView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
    }

    public static int handle(WindowActivity a) {
        // The handle is the handleId query parameter of the last loaded URL; if that parameter is
        // absent, parseInt throws.
        return Integer.parseInt(Uri.parse(shadowOf(webView(a)).getLastLoadedUrl()).getQueryParameter("handleId"));
    }

    public static String lastJs(WindowActivity a) {
        return shadowOf(webView(a)).getLastEvaluatedJavascript();
    }

    @SuppressWarnings("unchecked")
    public static <T> T service(String name) {
        // Unchecked cast, so a wrong T fails with ClassCastException at the caller's assignment.
        return (T) PowerApplication.getInstance().getServiceManagerInstance().getService(name);
    }
}
