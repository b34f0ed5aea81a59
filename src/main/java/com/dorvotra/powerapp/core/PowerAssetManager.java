package com.dorvotra.powerapp.core;

import android.content.Context;

public class PowerAssetManager {
    /** Directory of the web app's pages in run mode 1. */
    public static String getRunDir(Context context) {
        return context.getFilesDir() + "/www/";
    }
}
