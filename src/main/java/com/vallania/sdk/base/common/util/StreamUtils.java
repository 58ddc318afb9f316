/*
 * Reads a file stream to its end in 4096-byte chunks, closes it, and decodes all bytes as UTF-8 at
 * once, so a multi-byte character split between chunks still decodes correctly.
 */
package com.vallania.sdk.base.common.util;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.Charset;

public abstract class StreamUtils {
    public static String readStreamToString(final FileInputStream fileInputStream) throws IOException {
        final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        final byte[] fileData = new byte[4096];
        int read;
        while ((read = fileInputStream.read(fileData)) != -1) {
            outputStream.write(fileData, 0, read);
            outputStream.flush();
        }
        outputStream.close();
        fileInputStream.close();

        return new String(outputStream.toByteArray(), Charset.forName("UTF-8"));
    }
}
