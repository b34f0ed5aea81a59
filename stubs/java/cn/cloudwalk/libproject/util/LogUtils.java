// Stand-in for the cloudwalk face SDK, which no registry serves: only the members PowerFace calls.
package cn.cloudwalk.libproject.util;

import android.util.Log;

public class LogUtils {
    public static void LOGE(String tag, String msg) {
        Log.e(tag, msg);
    }
}
