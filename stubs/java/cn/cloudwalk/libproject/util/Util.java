// Stand-in for the cloudwalk face SDK, which no registry serves: only the members PowerFace calls.
package cn.cloudwalk.libproject.util;

import android.content.Context;

public class Util {
    /** the app's files folder */
    public static String getPackageFileBaseDir(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }
}
