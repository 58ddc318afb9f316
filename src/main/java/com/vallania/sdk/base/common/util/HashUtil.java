/*
 * Hashes strings to lower-case hex digests, MD5 unless another algorithm is named.
 */
package com.vallania.sdk.base.common.util;

import java.security.MessageDigest;

public abstract class HashUtil {

    public static String hash(String value) {
        // An MD5 digest is 16 bytes, which gives 32 hex characters.
        return hash(value, "MD5");
    }

    // Lower-case hex digest of the UTF-8 bytes, "" when the digest cannot be made
    public static String hash(String value, String algorithm) {
        try {
            byte[] digest = MessageDigest.getInstance(algorithm).digest(value.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking makes a negative byte positive, so each byte gives exactly two digits;
                // -1 gives "ff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // A null value also ends here through its exception, so it yields "".
            return "";
        }
    }
}
