/*
 * Reads assets/mraid.js once and caches its text in a static volatile field that every caller
 * shares.
 */
package com.vallania.sdk.base.common.mraid;

import android.content.Context;

import com.vallania.sdk.base.common.logging.VallaniaLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * The SDK's own mraid.js (assets/mraid.js), which ad pages get in place of any they ask for.
 */
public abstract class MraidJsProvider {
    static volatile String mraidJs;

    public static String getMraidJs(Context context) {
        // Two threads may both see null here and both read the asset; each stores the same text.
        String js = mraidJs;
        if (js == null && context != null) {
            try (InputStream in = context.getAssets().open("mraid.js")) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                js = mraidJs = new String(out.toByteArray(), StandardCharsets.UTF_8);
            } catch (Exception e) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "MraidJsProvider cannot read mraid.js: " + e);
            }
        }
        // After a read failure or with a null context, the cache stays null, so the next call
        // tries again, and this call returns an empty string.
        return js == null ? "" : js;
    }
}
