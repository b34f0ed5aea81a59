// Stand-in for the cloudwalk face SDK, which no registry serves: only the members PowerFace calls.
package cn.cloudwalk.libproject.util;

import android.util.Base64;

public class Base64Util {
    public static String encode(byte[] data) {
        return data == null ? null : Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
