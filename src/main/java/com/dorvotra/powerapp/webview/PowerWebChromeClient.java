package com.dorvotra.powerapp.webview;

import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

/** Passes the page's console messages to the log. */
public class PowerWebChromeClient extends WebChromeClient {
    @Override
    public boolean onConsoleMessage(ConsoleMessage msg) {
        Log.d("PowerWebChromeClient", msg.message());
        return true;
    }
}
