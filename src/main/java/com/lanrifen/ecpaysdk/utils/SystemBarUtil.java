/*
 * Makes the status bar transparent and draws the content beneath it. Because the visibility flags
 * are set rather than added, any earlier flags on the decor view are replaced.
 */
package com.lanrifen.ecpaysdk.utils;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

public class SystemBarUtil {
    /** Transparent status bar over the content; dark icons when darkFont. */
    public static void setTranslucentForImageView(Activity activity, boolean darkFont) {
        activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | (darkFont ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : 0));
    }
}
