package com.tornerel.tax.util;

import java.nio.charset.StandardCharsets;

/**
 * The package's string hiding. Its key is not in the sources and none is made here: decode turns
 * the bytes into text as they are and un-hides nothing, so the blanked constants stay empty.
 */
public class StringCodec {

    public static String decode(byte[] data) {
        return new String(data, StandardCharsets.UTF_8);
    }
}
