/*
 * Extracts every entry of a zip file into a sibling directory named after the file, copying
 * through an 8 KB buffer. An unreadable or non-zip file makes the ZipFile constructor throw before
 * anything is written.
 */
package com.dorvotra.powerapp.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtils {
    /**
     * 把压缩包解压到同目录下与压缩包同名(去掉扩展名)的目录中，不是压缩包时抛出异常
     */
    public static void decompress(String zipPath) throws Exception {
        File zip = new File(zipPath);
        String name = zip.getName();
        int dot = name.lastIndexOf('.');
        File dir = new File(zip.getParentFile(), dot > 0 ? name.substring(0, dot) : name);
        ZipFile zipFile = new ZipFile(zip);
        try {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            byte[] buf = new byte[8192];
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File out = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Parent directories are made first, because a zip need not list a folder entry
                // before the files inside it.
                out.getParentFile().mkdirs();
                InputStream in = zipFile.getInputStream(entry);
                OutputStream os = new FileOutputStream(out);
                try {
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        os.write(buf, 0, n);
                    }
                } finally {
                    os.close();
                    in.close();
                }
            }
        } finally {
            zipFile.close();
        }
    }
}
