/*
 * Shared constants: string keys, the two charsets, URL schemes, small int values, numeric codes
 * held as strings, size limits in bytes and a set of strings decoded from byte arrays. Everything
 * is static and final and is set once when the class is first initialized, so callers only read
 * these values.
 */
package com.tornerel.tax.util;

import java.nio.charset.Charset;

public class Constants {
    /**
     * Key names are grouped so that code writing an entry and code reading it use the same
     * spelling; a typo in a literal elsewhere would quietly miss the entry.
     */
    public static final String TRACKING_MS_KEY = "tracking_ms";
    public static final String TRACKING_FRACTION_KEY = "tracking_fraction";
    public static final String PERCENT_VIEWABLE_KEY = "percent_viewable";
    public static final String CREATIVE_TYPE_KEY = "creative_type";
    public static final String PLAYTIME_MS_KEY = "playtime_ms";
    public static final String TYPE_KEY = "type";
    public static final String WIDTH_KEY = "width";
    public static final String HEIGHT_KEY = "height";
    public static final String CLICK_TRACKERS_KEY = "click_trackers";
    public static final String CLICKTHROUGH_URL_KEY = "clickthrough_url";
    public static final String IMPRESSION_TRACKERS_KEY = "impression_trackers";
    public static final String RESOURCE_KEY = "resource";
    public static final String IS_REPEATABLE_KEY = "is_repeatable";

    /**
     * A second group of key names, plus one type value, SPLASH_TYPE, that is compared against
     * rather than used as a key.
     */
    public static final String MESSAGE_TYPE_KEY = "message_type";
    public static final String CONTENT_KEY = "content";
    public static final String INTENT_KEY = "intent";
    public static final String CUSTOM_CTA_TEXT_KEY = "custom_cta_text";
    public static final String SPLASH_TYPE = "splash";

    /**
     * Charset.forName can throw for an unsupported name, but US-ASCII and UTF-8 are standard
     * charsets that every Java platform must support, so these lookups do not fail.
     */
    public static final Charset US_ASCII = Charset.forName("US-ASCII");

    public static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * Each ENCODED_ value is computed once during class initialization by passing its byte array
     * to StringCodec.decode. An exception thrown there would fail initialization of the whole
     * Constants class, not just this field.
     */
    public static final String ENCODED_D = StringCodec.decode(
            new byte[]{}
    );
    public static final String ENCODED_E = StringCodec.decode(
            new byte[]{}
    );
    public static final String ENCODED_F = StringCodec.decode(
            new byte[]{}
    );
    public static final String ENCODED_G = StringCodec.decode(
            new byte[]{}
    );
    public static final String ENCODED_H = StringCodec.decode(
            new byte[]{}
    );
    public static final String ENCODED_I = StringCodec.decode(
            new byte[]{}
    );
    public static final String ENCODED_J = StringCodec.decode(
            new byte[]{}
    );
    public static final String ENCODED_K = StringCodec.decode(
            new byte[]{}
    );
    public static final String ENCODED_L = StringCodec.decode(
            new byte[]{}
    );
    public static final String ENCODED_M = StringCodec.decode(
            new byte[]{}
    );
    public static final String ENCODED_N = StringCodec.decode(
            new byte[]{}
    );
    public static final String ENCODED_O = StringCodec.decode(
            new byte[]{}
    );
    public static final String ENCODED_P = StringCodec.decode(
            new byte[]{}
    );
    public static final String ENCODED_Q = StringCodec.decode(
            new byte[]{}
    );
    public static final String ENCODED_R = StringCodec.decode(
            new byte[]{}
    );
    public static final String ENCODED_S = StringCodec.decode(
            new byte[]{}
    );
    public static final String ENCODED_T = StringCodec.decode(
            new byte[]{}
    );
    public static final String ENCODED_U = StringCodec.decode(
            new byte[]{}
    );
    public static final String ENCODED_V = StringCodec.decode(
            new byte[]{}
    );
    public static final String ENCODED_W = StringCodec.decode(
            new byte[]{}
    );

    /**
     * Scheme names are lowercase without "://", so compare them with a URI's scheme rather than
     * with a URL prefix.
     */
    public static final String HTTP_SCHEME = "http";
    public static final String HTTPS_SCHEME = "https";

    public static final int VALUE_1 = 1;
    public static final int VALUE_2 = 2;
    public static final int VALUE_3 = 3;
    public static final int VALUE_5 = 5;
    public static final int VALUE_6 = 6;
    public static final int VALUE_7_ALT = 7;
    public static final int VALUE_7 = 7;
    public static final int VALUE_8 = 8;
    /**
     * These codes are Strings, so compare them with equals; with == a code built at run time, such
     * as one parsed from a response, would not match.
     */
    public static final String CODE_100 = "100";
    public static final String CODE_401 = "401";
    public static final String CODE_900 = "900";
    public static final String CODE_405 = "405";

    /**
     * 100 * 1024 * 1024 = 104,857,600 bytes, well below Integer.MAX_VALUE, so the int product does
     * not overflow.
     */
    public static final int MAX_FILE_SIZE = 100 * 1024 * 1024;
    /**
     * 30 * 1024 * 1024 = 31,457,280 bytes.
     */
    public static final int MAX_SIZE_30_MB = 30 * 1024 * 1024;
}
