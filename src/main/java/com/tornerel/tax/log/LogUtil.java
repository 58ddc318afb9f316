/*
 * Thin static wrapper that sends an error-level message to Android's Log.
 */
package com.tornerel.tax.log;

import android.util.Log;

public class LogUtil {

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
