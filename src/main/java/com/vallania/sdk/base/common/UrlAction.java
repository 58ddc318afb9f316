package com.vallania.sdk.base.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.vallania.sdk.base.common.exception.BrowserNotSupportedException;
import com.vallania.sdk.base.common.exception.UrlReplaceException;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.util.UrlLauncher;
import com.vallania.sdk.base.common.webview.InnerWebViewHost;
import com.vallania.sdk.flow.inlineinstall.InlineInstallAutoOpener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The ways a clicked URL can be opened; UrlClickHandler tries them in order. The click data the
 * handler carries (its extras) may name an inline-install URL, a deep link with its fallback URL,
 * the in-app browser embedded in the ad, and the browser agent in effect: NATIVE keeps links out
 * of the in-app browser and IN_APP out of the system browser; with NONE the order decides.
 */
public enum UrlAction {
    // the store app's inline install sheet, on the inline URL of the click data, for a result
    OPEN_INLINE_INSTALL {
        @Override
        public boolean shouldTryHandlingUrl(Uri uri) {
            return true;
        }

        @Override
        public void performAction(UrlClickHandler handler, Context context, Uri uri) throws Exception {
            String inlineUrl = extraString(handler, "clickInlineInstall");
            if (TextUtils.isEmpty(inlineUrl) || !Boolean.TRUE.equals(extra(handler, "enableClickInlineInstall"))) {
                throw new IllegalStateException("no inline install url");
            }
            if (!(context instanceof Activity)) {
                throw new IllegalStateException("inline install needs an activity");
            }
            ((Activity) context).startActivityForResult(InlineInstallAutoOpener.buildIntent(inlineUrl, context.getPackageName()),
                    InlineInstallAutoOpener.INLINE_REQUEST_CODE);
            handleUrl = inlineUrl;
        }
    },
    // the ad's deep link from the click data; when no app takes it, its fallback URL in a browser
    OPEN_DEEP_LINK {
        @Override
        public boolean shouldTryHandlingUrl(Uri uri) {
            return true;
        }

        @Override
        public void performAction(UrlClickHandler handler, Context context, Uri uri) throws Exception {
            String deepLink = extraString(handler, "clickDeepLinkUrl");
            if (TextUtils.isEmpty(deepLink)) {
                throw new IllegalStateException("no deep link");
            }
            try {
                FOLLOW_DEEP_LINK.performAction(handler, context, Uri.parse(deepLink));
                handleUrl = deepLink;
            } catch (ActivityNotFoundException | UrlReplaceException e) {
                // the ad's fallback URL, else the one an intent:// link carries
                String fallback = extraString(handler, "clickFallbackUrl");
                if (TextUtils.isEmpty(fallback) && e instanceof UrlReplaceException) {
                    fallback = ((UrlReplaceException) e).replacedUrl;
                }
                if (TextUtils.isEmpty(fallback)) {
                    throw e;
                }
                UrlAction browser = browserAgent(handler) == VallaNiaAds.BrowserAgent.NATIVE ? OPEN_NATIVE_BROWSER : OPEN_IN_APP_BROWSER;
                browser.performAction(handler, context, Uri.parse(fallback));
                handleUrl = fallback;
            }
        }
    },
    // market:// links and Play Store web links, opened in the store app
    OPEN_APP_MARKET {
        @Override
        public boolean shouldTryHandlingUrl(Uri uri) {
            String host = uri.getHost();
            return "market".equalsIgnoreCase(uri.getScheme())
                    || "play.google.com".equalsIgnoreCase(host) || "market.android.com".equalsIgnoreCase(host);
        }

        @Override
        public void performAction(UrlClickHandler handler, Context context, Uri uri) throws Exception {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setPackage("com.android.vending");
            UrlLauncher.startActivity(context, intent, "no store app for " + uri);
        }
    },
    // app links with their own scheme, including intent:// links
    FOLLOW_DEEP_LINK {
        @Override
        public boolean shouldTryHandlingUrl(Uri uri) {
            String scheme = uri.getScheme();
            return !TextUtils.isEmpty(scheme) && !isHttp(uri) && !"about".equalsIgnoreCase(scheme)
                    && !"javascript".equalsIgnoreCase(scheme);
        }

        @Override
        public void performAction(UrlClickHandler handler, Context context, Uri uri) throws Exception {
            if (!"intent".equalsIgnoreCase(uri.getScheme())) {
                UrlLauncher.startActivity(context, new Intent(Intent.ACTION_VIEW, uri), "no app for " + uri);
                return;
            }
            Intent intent = Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            try {
                UrlLauncher.startActivity(context, intent, "no app for " + uri);
            } catch (ActivityNotFoundException e) {
                String fallback = intent.getStringExtra("browser_fallback_url");
                if (TextUtils.isEmpty(fallback)) {
                    throw e;
                }
                throw new UrlReplaceException("no app for " + uri, fallback);
            }
        }
    },
    OPEN_NATIVE_BROWSER {
        @Override
        public boolean shouldTryHandlingUrl(Uri uri) {
            return isHttp(uri);
        }

        @Override
        public void performAction(UrlClickHandler handler, Context context, Uri uri) throws Exception {
            if (browserAgent(handler) == VallaNiaAds.BrowserAgent.IN_APP) {
                throw new BrowserNotSupportedException("browser agent IN_APP keeps " + uri + " in the app");
            }
            UrlLauncher.startActivity(context, new Intent(Intent.ACTION_VIEW, uri), "Unable to load native browser url: " + uri);
        }
    },
    // the SDK's in-app browser, DravivanInnerActivity
    OPEN_IN_APP_BROWSER {
        @Override
        public boolean shouldTryHandlingUrl(Uri uri) {
            return isHttp(uri);
        }

        @Override
        public void performAction(UrlClickHandler handler, Context context, Uri uri) throws Exception {
            if (browserAgent(handler) == VallaNiaAds.BrowserAgent.NATIVE) {
                throw new BrowserNotSupportedException("browser agent NATIVE keeps " + uri + " out of the app");
            }
            Object host = extra(handler, "inner_web_view_host");
            if (host instanceof InnerWebViewHost && ((InnerWebViewHost) host).isAvailable()) {
                ((InnerWebViewHost) host).open(uri.toString());
                return;
            }
            String actions = extraString(handler, "clickWebViewAction");
            Object ort = extra(handler, "clickSrcOrt");
            UrlLauncher.openUrl(context, uri, actions, ort instanceof Integer ? (Integer) ort : 0, !TextUtils.isEmpty(actions));
        }
    },
    NOOP {
        @Override
        public boolean shouldTryHandlingUrl(Uri uri) {
            return false;
        }

        @Override
        public void performAction(UrlClickHandler handler, Context context, Uri uri) {
        }
    };

    /**
     * What the in-app browser may do with a link instead of loading it itself.
     */
    public static final List<UrlAction> SUPPORTED_URL_ACTIONS_IN_BROWSER =
            Collections.unmodifiableList(Arrays.asList(OPEN_APP_MARKET, FOLLOW_DEEP_LINK));

    /**
     * How a click URL opens once its redirects are followed, unless the ad names the actions.
     */
    public static final List<UrlAction> SUPPORTED_URL_ACTIONS = Collections.unmodifiableList(Arrays.asList(
            OPEN_INLINE_INSTALL, OPEN_APP_MARKET, FOLLOW_DEEP_LINK, OPEN_IN_APP_BROWSER, OPEN_NATIVE_BROWSER));

    /**
     * What a click tries first, before its URL is followed: the ad's own inline install and deep link.
     */
    public static final List<UrlAction> SUPPORTED_SPECIAL_URL_ACTIONS =
            Collections.unmodifiableList(Arrays.asList(OPEN_INLINE_INSTALL, OPEN_DEEP_LINK));

    /**
     * The URL last handled by this action.
     */
    public String handleUrl;

    public abstract boolean shouldTryHandlingUrl(Uri uri);

    public abstract void performAction(UrlClickHandler handler, Context context, Uri uri) throws Exception;

    public void handleUrl(UrlClickHandler handler, Context context, Uri uri, boolean fromUserInteraction, String source) throws Exception {
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "UrlAction " + name() + " handle " + uri + " source = " + source);
        handleUrl = uri.toString();
        performAction(handler, context, uri);
    }

    /**
     * Reads a comma-separated list of action names; unknown names are skipped.
     */
    public static List<UrlAction> parseActions(String actions) {
        List<UrlAction> list = new ArrayList<>();
        if (TextUtils.isEmpty(actions)) {
            return list;
        }
        for (String name : actions.split(",")) {
            for (UrlAction action : values()) {
                if (action.name().equalsIgnoreCase(name.trim()) && !list.contains(action)) {
                    list.add(action);
                }
            }
        }
        return list;
    }

    public static boolean isHttp(Uri uri) {
        return "http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme());
    }

    public static Object extra(UrlClickHandler handler, String key) {
        return handler == null || handler.extras == null ? null : handler.extras.get(key);
    }

    public static String extraString(UrlClickHandler handler, String key) {
        Object value = extra(handler, key);
        return value instanceof String ? (String) value : "";
    }

    public static VallaNiaAds.BrowserAgent browserAgent(UrlClickHandler handler) {
        Object agent = extra(handler, "effectiveBrowserAgent");
        return agent instanceof VallaNiaAds.BrowserAgent ? (VallaNiaAds.BrowserAgent) agent : VallaNiaAds.BrowserAgent.NONE;
    }
}
