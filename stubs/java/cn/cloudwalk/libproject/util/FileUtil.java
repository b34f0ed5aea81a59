// Stand-in for the cloudwalk face SDK, which no registry serves: only the members PowerFace calls.
package cn.cloudwalk.libproject.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {
    public static void mkDir(String path) {
        new File(path).mkdirs();
    }

    public static void writeByteArrayToFile(byte[] data, String path) {
        try {
            FileOutputStream os = new FileOutputStream(path);
            try {
                os.write(data);
            } finally {
                os.close();
            }
        } catch (IOException e) {
            LogUtils.LOGE("FileUtil", e.getMessage());
        }
    }
}
