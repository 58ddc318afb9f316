/*
 * Offers one static helper that the request classes here call to get response text before parsing
 * it.
 */
package com.vallania.sdk.base.network;

import java.io.UnsupportedEncodingException;

import com.vallania.sdk.base.network.volley.NetworkResponse;
import com.vallania.sdk.base.network.volley.toolbox.HttpHeaderParser;

/**
 * Decodes HTTP response bodies according to their charset.
 */
public abstract class ResponseBodyDecoder {

    public static String decodeBody(NetworkResponse response) {
        String encoding;
        try {
            encoding = HttpHeaderParser.parseCharset(response.headers);
            return new String(response.data, encoding);
        } catch (UnsupportedEncodingException e) {
            // If the platform does not know that charset name, the bytes are decoded with the
            // platform default charset instead.
            return new String(response.data);
        }
    }
}
