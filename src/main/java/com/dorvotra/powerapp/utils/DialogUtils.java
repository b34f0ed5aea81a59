/*
 * Keeps at most one static loading dialog. showLoading dismisses any earlier dialog before showing
 * a new one on the given activity, and stopLoading does nothing when no dialog is shown.
 */
package com.dorvotra.powerapp.utils;

import android.app.Activity;
import android.app.ProgressDialog;

public class DialogUtils {
    private static ProgressDialog loading;

    public static void showLoading(Activity activity) {
        stopLoading();
        loading = ProgressDialog.show(activity, null, "加载中...");
    }

    public static void stopLoading() {
        if (loading != null) {
            loading.dismiss();
            loading = null;
        }
    }
}
