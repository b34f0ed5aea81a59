package com.dorvotra.powerapp;

import android.content.Context;

import com.dorvotra.qhyibaoapp.R;

public class AppDefine {
    /** host:port of the web app's server */
    public static String IP;
    /** base URL of the app's own local pages */
    public static String BASE_PATH = "file:///android_asset/";
    /** 0: pages from the server at IP, 1: from PowerAssetManager.getRunDir */
    private static int mRunMode = 0;

    public static void init(Context context) {
        IP = context.getString(R.string.server_host);
    }

    public static int getmRunMode() {
        return mRunMode;
    }

    public static void setmRunMode(int runMode) {
        mRunMode = runMode;
    }
}
