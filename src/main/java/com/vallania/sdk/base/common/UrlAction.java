package com.vallania.sdk.base.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.vallania.sdk.base.common.exception.UrlReplaceException;
import com.vallania.sdk.base.common.logging.VallaniaLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * The ways a clicked URL can be opened; UrlClickHandler tries them in order.
 */
public enum UrlAction {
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
            startActivity(context, intent);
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
                startActivity(context, new Intent(Intent.ACTION_VIEW, uri));
                return;
            }
            Intent intent = Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME);
            try {
                startActivity(context, intent);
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
            startActivity(context, new Intent(Intent.ACTION_VIEW, uri));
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
            Intent intent = new Intent(context, DravivanInnerActivity.class);
            intent.putExtra("destination_key", uri.toString());
            HashMap extras = handler.extras;
            Object actions = extras == null ? null : extras.get("clickWebViewAction");
            intent.putExtra("is_support_action_key", actions instanceof String && !TextUtils.isEmpty((String) actions));
            intent.putExtra("supported_action_key", actions instanceof String ? (String) actions : "");
            Object ort = extras == null ? null : extras.get("clickSrcOrt");
            if (ort instanceof Integer) {
                intent.putExtra("ad_orientation_key", (int) (Integer) ort);
            }
            startActivity(context, intent);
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

    public static void startActivity(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
