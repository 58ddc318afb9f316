/*
 * Offers four separate ways to get a browser user agent string. They are a temporary WebView, a
 * WebSettings instance built by reflection, WebSettings.getDefaultUserAgent, and a string
 * assembled from Build fields. Each method catches and logs its own failures and then returns "".
 */
package com.vallania.sdk.base.common.metadata;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.vallania.sdk.base.common.LogMessages;
import com.vallania.sdk.base.common.logging.VallaniaLog;

import java.lang.reflect.Constructor;

public abstract class UserAgentUtils {


    public static String getWebViewUserAgent(Context context) {
        String webViewUserAgent = "";
        WebView webView = null;
        try {
            // The WebView exists only so its settings can be read; creation failures, such as
            // being on a thread WebView rejects, are caught. The finally block destroys the view
            // even when reading fails.
            webView = new WebView(context);
            webViewUserAgent = webView.getSettings().getUserAgentString();
        } catch (Throwable th) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> [UserAgentUtils]  obtainUaWithWebview Failed: ", th));
        } finally {
            if (webView != null) {
                webView.destroy();
            }
        }
        return webViewUserAgent;
    }

    public static String getReflectedUserAgent(Context context) {
        String str = "";
        try {
            Class cls = WebSettings.class;
            // Depends on a hidden WebSettings constructor taking (Context, WebView); if it is
            // absent or inaccessible, the caught Throwable leaves "".
            Constructor declaredConstructor = cls.getDeclaredConstructor(Context.class, WebView.class);
            declaredConstructor.setAccessible(true);
            str = ((WebSettings) declaredConstructor.newInstance(context, null)).getUserAgentString();
            declaredConstructor.setAccessible(false);
        } catch (Throwable th) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> [UserAgentUtils]  obtainUaWithWebSettingsReflection Failed: ", th));
        }
        return str;
    }


    public static String getWebSettingsUserAgent(Context context) {
        try {
            // getDefaultUserAgent exists from API 17, so older devices get "".
            if (Build.VERSION.SDK_INT >= 17) {
                return WebSettings.getDefaultUserAgent(context);
            }
        } catch (Throwable th) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> [UserAgentUtils]  obtainUaWithWebSettings Failed: ", th));
        }
        return "";
    }


    public static String getLocalUserAgent() {

        try {
            String osVersion = Build.VERSION.RELEASE;
            String model = Build.MODEL;
            String buildId = Build.DISPLAY;
            // Release and model must both be non-empty, and an empty build id becomes "". For
            // example, release "13", model "X1" and display "B1" give "...(Linux; Android 13; X1
            // Build/B1)...". If release or model is empty, a fixed string is returned instead.
            if ((!TextUtils.isEmpty(osVersion)) && (!TextUtils.isEmpty(model))) {
                if (TextUtils.isEmpty(buildId)) {
                    buildId = "";
                }
                return "Mozilla/5.0 (Linux; Android " + osVersion + "; " + model + " Build/" + buildId + ") AppleWebKit/535.19 (KHTML, like Gecko) Chrome/18.0.1025.133 Mobile Safari/535.19";
            } else {
                return "Mozilla/5.0 (Linux; Android 4.0.4; Galaxy Nexus Build/IMM76B) AppleWebKit/535.19 (KHTML, like Gecko) Chrome/18.0.1025.133 Mobile Safari/535.19";
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> [UserAgentUtils]  obtainUaWithLocal Failed: ", e));
            return "";
        }
    }
}
