/*
 * Backs the page's storage calls with one private SharedPreferences file. The JavaScript methods
 * ignore the handle id and use the application context. The Ex methods let native code read and
 * write the same values with any context.
 */
package com.dorvotra.powerapp.service;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.dorvotra.powerapp.PowerApplication;
import com.dorvotra.powerapp.core.BaseService;

/** pexStorage: key/value pairs kept in SharedPreferences, shared by all pages and the app. */
public class PowerStorage extends BaseService {
    private static final String PREFS = "pexStorage";

    @JavascriptInterface
    public void setItem(int handleId, String key, String value) {
        setItemEx(PowerApplication.getInstance(), key, value);
    }

    @JavascriptInterface
    public String getItem(int handleId, String key) {
        return getItemEx(PowerApplication.getInstance(), key);
    }

    public void setItemEx(Context context, String key, String value) {
        // apply() writes to disk in the background, but a following getItem already sees the new
        // value from memory.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public String getItemEx(Context context, String key) {
        // A key that was never set returns null.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, null);
    }
}
