/*
 * Wraps the SM3Digest engine in one call: the UTF-8 bytes go in through a single update, and the
 * 32-byte result becomes a 64-character hex string. Empty text still gives a full digest.
 */
package com.lanrifen.ecpaysdk.net.crypto;

import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.util.encoders.Hex;

import java.nio.charset.StandardCharsets;

public class EasyDigestUtils {
    /** SM3 digest of the UTF-8 text, lowercase hex. */
    public static String sm3Hex(String text) {
        byte[] in = text.getBytes(StandardCharsets.UTF_8);
        SM3Digest d = new SM3Digest();
        d.update(in, 0, in.length);
        byte[] out = new byte[d.getDigestSize()];
        d.doFinal(out, 0);
        return Hex.toHexString(out);
    }
}
