/*
 * Shows a short toast; must be called on a thread with a looper, normally the main thread.
 */
package com.lanrifen.ecpaysdk.weight;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
    public static void showHint(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
