/*
 * Starts a StubServer from a JSON data file, with port argument 0. It then points UrlConstant's
 * pay and bank URLs at that server and sets the default user U1/S1/P1. waitFor lets tests poll for
 * results posted from network threads.
 */
package com.lanrifen.ecpaysdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lanrifen.ecpaysdk.net.UrlConstant;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import stubs.server.StubServer;

public class PayTestServer {
    public static StubServer start() {
        return start(new File("stubs/data.json"));
    }

    public static StubServer start(String json) {
        try {
            // Inline JSON is written to a temporary file that is deleted when the JVM exits,
            // because StubServer reads its data from a file.
            File f = File.createTempFile("pay", ".json");
            f.deleteOnExit();
            Files.writeString(f.toPath(), json);
            return start(f);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static StubServer start(File f) {
        StubServer s = StubServer.start(0, f);
        // Both URLs are static, so whichever server started last serves every later request in the
        // process.
        UrlConstant.URL_PAY = UrlConstant.URL_BANK = s.url();
        UrlConstant.setUser("U1", "S1", "P1");
        return s;
    }

    /**
     * Each round idles the main looper before testing, so callbacks posted from background threads
     * have run. It gives up after 502 checks and 501 sleeps of 10 ms, about five seconds plus idle
     * time.
     */
    public static void waitFor(BooleanSupplier cond) {
        for (int i = 0; ; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return;
            if (i > 500) throw new AssertionError("timed out");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
