/*
 * Handles ad click requests coming from a component flow. execute reads the AdResponse stored
 * under "show_ad" in the ComponentContext, takes an optional view Context and InnerWebViewHost out
 * of the call's params, and dispatches by method name to the end-card, video, ad-choices or URL
 * handler. Every result goes through a ClickTimingCallback that wraps the caller's callback. The
 * end-card, video and URL paths all end in handleClickSpecialUrl, which fills a headers map with
 * coordinates, browser agent, inline-install, deeplink and fallback URLs and hands it to a
 * UrlClickHandler. The ad-choices paths open a URL directly instead. The ComponentContext is
 * shared state: handlers read cached URLs with expiry times and one-shot flags from it, and remove
 * the flags once they have read them.
 */
package com.vallania.sdk.flow.api;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.vallania.sdk.base.common.AdType;
import com.vallania.sdk.base.common.CommonConstants;
import com.vallania.sdk.base.common.LogMessages;
import com.vallania.sdk.base.common.MessageFormatter;
import com.vallania.sdk.base.common.StringResultCallback;
import com.vallania.sdk.base.common.SdkContextHolder;
import com.vallania.sdk.base.common.UrlAction;
import com.vallania.sdk.base.common.UrlClickHandler;
import com.vallania.sdk.base.common.UrlHandleOptions;
import com.vallania.sdk.base.common.VallaNiaAds;
import com.vallania.sdk.base.common.RedirectResolver;
import com.vallania.sdk.base.common.util.UrlLauncher;
import com.vallania.sdk.base.common.cct.CustomTabActivityHelper;
import com.vallania.sdk.base.common.exception.BrowserNotSupportedException;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.model.api.ApiResult;
import com.vallania.sdk.base.common.setting.AppSettingHolder;
import com.vallania.sdk.base.common.setting.UnitSettingHolder;
import com.vallania.sdk.base.common.setting.model.config.ClickApiConfig;
import com.vallania.sdk.base.common.webview.InnerWebViewHost;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.base.network.bean.Companion;
import com.vallania.sdk.base.network.bean.Icon;
import com.vallania.sdk.base.network.bean.VideoResponse;
import com.vallania.sdk.flow.context.ComponentContext;
import com.vallania.sdk.flow.model.ApiParams;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Declares no fields. The instance methods pass this into the callback objects they create, so
 * those callbacks can reach this provider.
 */
public class ClickHandlerApiProvider implements ApiProvider {

    /**
     * Builds a failure-style result whose first field is empty and whose reason is the given text.
     * When a context is present, the stored click position is attached, with -1 for a coordinate
     * that is missing or not numeric. With a null context, x and y are not set here.
     */
    public static ApiResult createClickResult(ComponentContext context, String reason) {
        ApiResult result = new ApiResult("", reason);
        // 添加点击坐标
        if (context != null) {
            float canvasX = getClickCoordinate(context, "click_x");
            float canvasY = getClickCoordinate(context, "click_y");
            result.x = canvasX;
            result.y = canvasY;            
        }
        return result;
    }

    /**
     * Get cached inline install url from ComponentContext
     * Returns empty string if not found or expired
     */
    public static String getCachedInlineInstallUrl(ComponentContext context) {
        try {
            if (context == null) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "getCachedInlineInstallUrl, context is null");
                return "";
            }
            
            // A value under this key that is not a String throws ClassCastException, which the
            // outer catch turns into an empty result.
            String cachedUrl = (String) context.get("click_inline_install_url");
            if (TextUtils.isEmpty(cachedUrl)) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "getCachedInlineInstallUrl, no cached url in ComponentContext");
                return "";
            }
            
            // Same for the expiry: a non-Long value throws, and the catch returns "".
            Long expiredTime = (Long) context.get("click_inline_install_url_expire_time");
            if (expiredTime == null) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "getCachedInlineInstallUrl, no cached url expired time in ComponentContext");
                return "";
            }
            
            long currentTime = System.currentTimeMillis();
            // Example: with an expiry of 5000 and a current time of 5000, the URL is returned; at
            // 5001 it is treated as expired and "" comes back.
            if (expiredTime < currentTime) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "getCachedInlineInstallUrl, cached url is expired");
                return "";
            }
            
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "getCachedInlineInstallUrl, cached url is valid");
            return cachedUrl;
        } catch (Throwable e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("getCachedInlineInstallUrl, Throwable = ", e));
            return "";
        }
    }

    /**
     * Collects the parameters for a plain click-through into a raw HashMap. Any exception stops
     * filling partway, logs, and returns the entries added so far. For example, a null adResponse
     * fails at the browser-agent entry, so only click_x and click_y are returned. Coordinates come
     * from the ComponentContext, with -1 when absent.
     */
    public static HashMap configClickThroughUrl(AdResponse adResponse, ComponentContext context, String clickThroughUrl) {
        HashMap headers = new HashMap();
        try {
            float canvasX = getClickCoordinate(context, "click_x");
            float canvasY = getClickCoordinate(context, "click_y");    
            headers.put("click_x", canvasX);
            headers.put("click_y", canvasY);
            // The global browser agent applies only when this ad enables it; otherwise NONE is
            // recorded.
            headers.put("effectiveBrowserAgent", !adResponse.isBrowserAgentEnabled() ? VallaNiaAds.BrowserAgent.NONE : VallaNiaAds.getBrowserAgent());
            headers.put("clickSrcUrl", clickThroughUrl);

            // The CCT helper and the unit's open type are added only when a context exists. The
            // helper is added only if the stored object really is a CustomTabActivityHelper.
            if (context != null) {
                Object cctHelperObj = context.get("cct_helper");
                if (cctHelperObj instanceof CustomTabActivityHelper) {
                    headers.put("cct_helper", cctHelperObj);
                }
                headers.put("cct_open_type", UnitSettingHolder.INSTANCE.getUnitSetting(AdType.fromString(adResponse.getAdType()), adResponse.getAdUnitId()).cctOpenType);
            }

            if (!TextUtils.isEmpty(adResponse.getLandingPageUrl())) {
                headers.put("landingPageUrl", adResponse.getLandingPageUrl());
            }
            if (!TextUtils.isEmpty(adResponse.getBundle())) {
                headers.put("inline_install_package", adResponse.getBundle());
            }
            headers.put("enableClickInlineInstall", adResponse.getEnableClickInlineInstall());
            headers.put("clickSrcOrt", adResponse.getOrt());

            // The two click sequences are copied only when non-empty, so a missing key means the
            // ad defines no such sequence.
            if (!TextUtils.isEmpty(adResponse.getClickNativeSequence())) {
                headers.put("clickAction", adResponse.getClickNativeSequence());
            }
            if (!TextUtils.isEmpty(adResponse.getClickWebViewSequence())) {
                headers.put("clickWebViewAction", adResponse.getClickWebViewSequence());
            }
            return headers;
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> [ClickHandlerApiProvider] configClickThroughUrl failed: ", e));
        }
        return headers;
    }

    /**
     * Always overwrites result.x and result.y. A missing, non-numeric or unreadable value becomes
     * -1. Each coordinate has its own try, so a null headers map still yields -1, -1 rather than
     * an exception.
     */
    public static void applyClickCoordinates(ApiResult result, HashMap headers) {
        float clickX = -1f;
        float clickY = -1f;
        try {
            Object xObj = headers.get("click_x");
            if (xObj instanceof Number) {
                clickX = ((Number) xObj).floatValue();
            }
        } catch (Throwable ignore) {
        }
        try {
            Object yObj = headers.get("click_y");
            if (yObj instanceof Number) {
                clickY = ((Number) yObj).floatValue();
            }
        } catch (Throwable ignore) {
        }
        result.x = clickX;
        result.y = clickY;
    }

    /**
     * Opens the click-through URL of the first icon only; any further icons are ignored. Each
     * missing link in the chain (video response, icon array, first icon, URL) reports an ApiResult
     * with an empty first field through the callback and stops. Otherwise the URL is opened
     * directly with the ad's ort value, bypassing the special-URL handling.
     */
    public static void handleAdChoicesClick(AdResponse adResponse, ApiResultCallback callback) {
        VideoResponse videoResponse = adResponse.getVideoResponse();
        if (videoResponse == null) {
            ApiResult result = new ApiResult("", "handleAdChoicesClick, but videoResponse in adResponse is null");
            callback.onResult(result);
            return;
        }

        Icon[] icons = videoResponse.getIcon();
        if (icons == null || icons.length == 0) {
            ApiResult result = new ApiResult("", "handleAdEndCardClick, but icons in videoResponse is null or empty");
            callback.onResult(result);
            return;
        }
        Icon firstIcon = icons[0];
        if (firstIcon == null) {
            ApiResult result = new ApiResult("", "handleAdEndCardClick, but icon in icons is null");
            callback.onResult(result);
            return;
        }
        String clickUrl = firstIcon.getClickThroughUrl();
        if (TextUtils.isEmpty(clickUrl)) {
            ApiResult result = new ApiResult("", "handleAdVideoClick, but clickUrl in icon is null");
            callback.onResult(result);
            return;
        }

        handleClickDirect(adResponse,clickUrl,adResponse.getOrt(), callback);
    }

    /**
     * Opens the URL with the SDK-wide context held by SdkContextHolder, not a view context. On
     * success the callback receives the action name plus the URL twice and 0. On any exception,
     * including BrowserNotSupportedException, it receives a two-argument ApiResult whose first
     * field is the click URL and whose second is the exception text.
     */
    public static void handleClickDirect(AdResponse adResponse,String clickUrl,int ort, ApiResultCallback callback) {
        try {
            Context context = SdkContextHolder.getInstance().getContext();
            if (context == null) {
                callback.onResult(new ApiResult("", "handleClickDirect, context is null, click false"));
                return;
            }
            Uri uri = Uri.parse(clickUrl);
            String result;
            // A null adResponse selects NONE, so the URL goes to UrlLauncher.openUrl.
            VallaNiaAds.BrowserAgent agent = adResponse!= null && adResponse.isBrowserAgentEnabled() ? VallaNiaAds.getBrowserAgent() : VallaNiaAds.BrowserAgent.NONE;
            if (agent == VallaNiaAds.BrowserAgent.NATIVE) {
                String errorMsg = "Unable to load native browser url: " + uri;
                // When the native-browser action declines this URI, the exception thrown here is
                // turned into the failure result by the catch below.
                if (!UrlAction.OPEN_NATIVE_BROWSER.shouldTryHandlingUrl(uri)) {
                    throw new BrowserNotSupportedException("Browser not support " + uri);
                }
                UrlLauncher.startActivity(context, new Intent(Intent.ACTION_VIEW, uri), errorMsg);
                result = UrlAction.OPEN_NATIVE_BROWSER.name();
            } else {
                UrlLauncher.openUrl(context, uri, "", ort,false);
                result =  UrlAction.OPEN_IN_APP_BROWSER.name();
            }
            callback.onResult(new ApiResult(result, clickUrl, clickUrl, 0));
        } catch (Exception e) {
            String errorReason = e.toString();
            callback.onResult(new ApiResult(clickUrl, errorReason));
        }
    }

    /**
     * Puts every URL relevant to special handling into headers and returns whether at least one of
     * them can drive it. A cached inline-install URL, the bundle id and enableClickInlineInstall
     * are added but never make the result true on their own. A null context makes context.get
     * throw after the cache lookup; the catch logs this, and false is returned.
     */
    public static boolean configClickSpecialUrl(ComponentContext context, AdResponse adResponse, HashMap headers) {
        boolean hasSpecialUrl = false;
        try {
            // 1. 查询缓存的 inline install url，使用缓存的检查
            String cachedInlineInstallUrl = getCachedInlineInstallUrl(context);
            if (!TextUtils.isEmpty(cachedInlineInstallUrl)) {
                // Any cached value stored here may be overwritten just below by the video
                // response's inline-install URL.
                headers.put("clickInlineInstall", cachedInlineInstallUrl);
            }
            
            // 2. 检查特殊 URL（inline install 会覆盖这个值）
            Object isCompanionClickObj = context.get("is_endcard_companion_click");
            // The flag set by handleAdEndCardClick is removed before use, so it affects only this
            // single click and later clicks start without it.
            context.remove("is_endcard_companion_click");
            boolean isCompanionClick = isCompanionClickObj instanceof Boolean && (Boolean) isCompanionClickObj;
            
            // Example: on an end-card companion click, the video response's inline-install URL is
            // skipped. Any cached inline-install URL stays in headers, but it does not count as a
            // special URL.
            if (!isCompanionClick && adResponse.getVideoResponse() != null && !TextUtils.isEmpty(adResponse.getVideoResponse().getClickInlineInstallUrl())) {
                headers.put("clickInlineInstall", adResponse.getVideoResponse().getClickInlineInstallUrl());
                hasSpecialUrl = true;
            }
            headers.put("enableClickInlineInstall", adResponse.getEnableClickInlineInstall());
            
            if (!TextUtils.isEmpty(adResponse.getDefaultUrl())) {
                headers.put("defaultUrl", adResponse.getDefaultUrl());
                hasSpecialUrl = true;
            }

            if (!TextUtils.isEmpty(adResponse.getBundle())) {
                headers.put("bundleId", adResponse.getBundle());                   
            }

            // 3. 检查 deeplink
            if (!TextUtils.isEmpty(adResponse.getDeeplink())) {
                headers.put("clickDeepLinkUrl", adResponse.getDeeplink());
                hasSpecialUrl = true;
            }

            // 4. 检查 fallback url
            if (!TextUtils.isEmpty(adResponse.getFallbackUrl())) {
                headers.put("clickFallbackUrl", adResponse.getFallbackUrl());
                hasSpecialUrl = true;
            }
        } catch (Throwable e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> [ClickHandlerApiProvider] configClickSpecialUrl failed: ", e));
        }
        return hasSpecialUrl;
    }

    /**
     * Returns -1 as the "no position" value for a null context, a missing key, a non-Number value
     * or a lookup that throws. A stored Integer 120 becomes 120.0f.
     */
    public static float getClickCoordinate(ComponentContext context, String key) {
        if (context == null) {
            return -1f;
        }
        try {
            Object valueObj = context.get(key);
            if (valueObj instanceof Number) {
                return ((Number) valueObj).floatValue();
            }
        } catch (Throwable ignore) {
        }
        return -1f;
    }

    /**
     * A click is refused while an available inner web view is expanded. Failure results are built
     * with createClickResult, so they carry the stored click coordinates. On success the video's
     * click-through URL and the host are passed on to handleClickSpecialUrl.
     */
    public final void handleAdVideoClick(ComponentContext componentContext, Context context, InnerWebViewHost innerWebViewHost, AdResponse adResponse, ApiResultCallback callback) {
        if (innerWebViewHost != null && innerWebViewHost.isAvailable() && innerWebViewHost.isExpanded()) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "ClickHandlerApiProvider handleAdVideoClick ignored: inner webview is expanded");
            ApiResult result = createClickResult(componentContext,"handleAdVideoClick ignored, inner webview is expanded");
            callback.onResult(result);
            return;
        }
        VideoResponse videoResponse = adResponse.getVideoResponse();
        if (videoResponse == null) {
            ApiResult result = createClickResult(componentContext,"handleAdVideoClick, but videoResponse in adResponse is null");
            callback.onResult(result);
            return;
        }
        String clickUrl = videoResponse.getClickThroughUrl();
        if (TextUtils.isEmpty(clickUrl)) {
            ApiResult result = createClickResult(componentContext,"handleAdVideoClick, but clickUrl in videoResponse is null");
            callback.onResult(result);
            return;
        }
        handleClickSpecialUrl(componentContext,context, innerWebViewHost, adResponse, clickUrl, callback);
    }


    /**
     * ClickThroughCallback wraps the caller's callback and receives every outcome of this method.
     * Early failures, the no-special-URL case and caught throwables all report through it rather
     * than through callback directly. The SpecialUrlClickListener built below receives the
     * UrlClickHandler's outcome together with the same headers map.
     */
    public final void handleClickSpecialUrl(final ComponentContext componentContext, final Context callerContext, InnerWebViewHost innerWebViewHost, AdResponse adResponse, String originalClickUrl, ApiResultCallback callback) {
        ApiResultCallback result2 = new ClickThroughCallback(this, callback, componentContext, callerContext, adResponse, originalClickUrl);
        try {
            HashMap headers = new HashMap();
            {
                headers.put("click_x", getClickCoordinate(componentContext, "click_x"));
                headers.put("click_y", getClickCoordinate(componentContext, "click_y"));
                // The same browser-agent rule as configClickThroughUrl: NONE unless the ad enables
                // the agent.
                headers.put("effectiveBrowserAgent",!adResponse.isBrowserAgentEnabled() ? VallaNiaAds.BrowserAgent.NONE : VallaNiaAds.getBrowserAgent());
                headers.put("clickSrcOrt", adResponse.getOrt());
                if (!TextUtils.isEmpty(adResponse.getClickWebViewSequence())) {
                    headers.put("clickWebViewAction", adResponse.getClickWebViewSequence());
                }
                // 3.配置特殊 URL
                boolean hasSpecialUrl = configClickSpecialUrl(componentContext,adResponse, headers);
                
                // 4.有可用的 innerWebViewHost 时一并传入
                if (innerWebViewHost != null && innerWebViewHost.isAvailable()) {
                    // An available host counts as a reason to proceed even when the ad carries no
                    // special URLs.
                    headers.put("inner_web_view_host", innerWebViewHost);
                    hasSpecialUrl = true;
                }

                // With nothing to act on, no URL is opened here; the failure goes to the wrapped
                // callback and the method returns.
                if (!hasSpecialUrl) {
                    result2.onResult(new ApiResult("", "click failed, no special url"));
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "handleClickSpecialUrl, no special url, return");
                    return;
                }
                UrlHandleOptions options = new UrlHandleOptions();
                // The literal "default" goes into options.url; the actual click URL is passed
                // separately to handleClick below.
                options.url = "default";
                options.headers = headers;
                options.resultHandler = new SpecialUrlClickListener(this, componentContext, headers, result2, originalClickUrl);


                List supportActionList;
                String specialActionSequence = adResponse.getClickSpecialSequence();
                if (!TextUtils.isEmpty(specialActionSequence)) {
                    // If the ad's sequence parses to no actions, the supported defaults are used
                    // instead, just as when no sequence is given.
                    supportActionList = UrlAction.parseActions(specialActionSequence);
                    if (supportActionList.isEmpty()) {
                        // The defaults are copied into a new list, so the insertion below never
                        // changes the shared constant.
                        supportActionList = new ArrayList(UrlAction.SUPPORTED_SPECIAL_URL_ACTIONS);
                    }
                } else {
                    supportActionList = new ArrayList(UrlAction.SUPPORTED_SPECIAL_URL_ACTIONS);
                }
                // 存在 innerWebViewHost 时优先在应用内浏览器打开
                if (innerWebViewHost != null) {
                    if (!supportActionList.contains(UrlAction.OPEN_IN_APP_BROWSER)) {
                        supportActionList.add(0,UrlAction.OPEN_IN_APP_BROWSER);
                    }
                }
                // The chosen action list replaces whatever options.ignoredSchemes held before.
                options.ignoredSchemes.clear();
                options.ignoredSchemes.addAll(supportActionList);

                UrlClickHandler urlClickHandler = new UrlClickHandler(options);

                // The view context from the caller is preferred; the SDK-wide context is used only
                // when the caller gave none. If both are null, the click fails.
                Context context = callerContext;
                if (context == null) {
                    context = SdkContextHolder.getInstance().getContext();
                }
                if (context == null) {
                    result2.onResult(new ApiResult("", "handleClickSpecialUrl, context is null, click false"));
                    return;
                }
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "handleClickSpecialUrl, start handle special url");
                urlClickHandler.handleClick(context, originalClickUrl, false);
            }
        } catch (Throwable e) {
            String errorReason = LogMessages.concat("handleClickSpecialUrl, Exception = ", e);
            result2.onResult(new ApiResult("", errorReason));
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("handleClickSpecialUrl, Exception ", e));
        }
    }

    /**
     * Resolves the URL of the selected companion before taking the shared special-URL path. The
     * flag set here makes configClickSpecialUrl skip the video response's inline-install URL. A
     * null host is passed, so no in-app-browser preference or host header is added.
     */
    public final void handleAdEndCardClick(ComponentContext componentContext, Context context, AdResponse adResponse, ApiResultCallback callback) {
        VideoResponse videoResponse = adResponse.getVideoResponse();
        if (videoResponse == null) {
            ApiResult result = createClickResult(componentContext,"handleAdEndCardClick, but videoResponse in adResponse is null");
            callback.onResult(result);
            return;
        }
        String clickUrl = resolveSelectedCompanionClickUrl(componentContext,videoResponse);
        if (TextUtils.isEmpty(clickUrl)) {
            ApiResult result = createClickResult(componentContext,"handleAdEndCardClick, but clickUrl in companion is null");
            callback.onResult(result);
            return;
        }
        componentContext.put("is_endcard_companion_click", true);
        handleClickSpecialUrl(componentContext,context, null, adResponse, clickUrl, callback);
    }

    /**
     * Uses "endcard_companion_index" only when it is an Integer within [0, companions.length) and
     * that companion has a non-empty URL. Example: index 1 with three companions picks
     * companions[1]. Index 3, index -1, a Long index or an empty URL all fall through to the
     * fallback below. Any exception in the lookup is logged and also falls through.
     */
    private static String resolveSelectedCompanionClickUrl(ComponentContext componentContext, VideoResponse videoResponse) {
        String clickUrl = null;
        if (componentContext != null) {
            try {
                Object indexObj = componentContext.get("endcard_companion_index");
                if (indexObj instanceof Integer) {
                    int watchFrom = (int) indexObj;
                    if (watchFrom >= 0) {
                        Companion[] companions = videoResponse.getCompanions();
                        if (companions != null && watchFrom < companions.length) {
                            Companion companion = companions[watchFrom];
                            if (companion != null) {
                                String companionUrl = companion.getClickThroughUrl();
                                if (!TextUtils.isEmpty(companionUrl)) {
                                    clickUrl = companionUrl;
                                }
                            }
                        }
                    }
                }
            } catch (Throwable e) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("ClickHandlerApiProvider resolveSelectedCompanionClickUrl failed: ", e));
            }
        }

        // Fallback order: the single companion's URL wins if non-empty, otherwise the video's own
        // click-through URL, which may itself be empty.
        if (TextUtils.isEmpty(clickUrl)) {
            clickUrl = videoResponse.getClickThroughUrl();
            Companion companion = videoResponse.getCompanion();
            if (companion != null && !TextUtils.isEmpty(companion.getClickThroughUrl())) {
                clickUrl = companion.getClickThroughUrl();
            }
        }
        return clickUrl;
    }

    /**
     * Resolve the click url (from cache or by following redirects) and pass it on for the inline install check
     */
    public final void resolveUrlAndCheckInline(final ComponentContext componentContext, final String originalUrl, final HashMap headers, final StringResultCallback resultCallback2) {
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("resolveUrlAndCheckInline, srcUrl = ", originalUrl));
        // The weak reference lets the inline-install callback reach the ComponentContext without
        // keeping it strongly reachable while a resolution is pending.
        final WeakReference contextRef = new WeakReference(componentContext);
        InlineInstallCheckCallback resolveCallback = new InlineInstallCheckCallback(this, contextRef, resultCallback2, headers);
        
        // 1. Try to get cached url
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("resolveUrl, srcUrl = ", originalUrl));
        String cacheUrl = "";
        try {
            if (componentContext == null) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "getCachedUrl, context is null");
            } else {
                // Cache entries are per URL: for an original URL u, the keys are
                // "click_through_final_url" + u and "click_through_final_url_expire_time" + u.
                // Expiry works as in getCachedInlineInstallUrl: only a strictly earlier timestamp
                // is rejected, and a wrongly typed value lands in the catch, leaving cacheUrl
                // empty.
                String cachedUrl = (String) componentContext.get("click_through_final_url" + originalUrl);
                if (TextUtils.isEmpty(cachedUrl)) {
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "getCachedUrl, no cached url in ComponentContext");
                } else {
                    Long expiredTime = (Long) componentContext.get("click_through_final_url_expire_time" + originalUrl) ;
                    if (expiredTime == null) {
                        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "getCachedUrl, no cached url expired time in ComponentContext");
                    } else {
                        long currentTime = System.currentTimeMillis();
                        if (expiredTime < currentTime) {
                            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "getCachedUrl, cached url is expired");
                        } else {
                            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "getCachedUrl, cached url is valid");
                            cacheUrl = cachedUrl;
                        }
                    }
                }
            }
        } catch (Throwable e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("getCachedUrl, Throwable = ", e));
        }

        if (!TextUtils.isEmpty(cacheUrl)) {
            // Marks the headers so that later handling can tell the URL came from the cache and
            // not from a fresh resolution.
            headers.put("click_url_cached", true);
            resolveCallback.onResult(cacheUrl);
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("resolveUrl, cacheUrl is not empty, use cache, cacheUrl = ", cacheUrl));
            return;
        }

        // 2. Resolve URL if no valid cache
        int redirectTimes = 10;
        long cacheTime = 3000;
        try {
            ClickApiConfig setting = AppSettingHolder.instance.response.sdkConfig.clickApiConfig;
            if (setting != null) {
                redirectTimes = setting.redirectTimes;
                // Despite its name, cacheTime holds the redirect timeout that is passed to
                // RedirectResolver.
                cacheTime = setting.redirectTimeOut;
                // A true "click_with_loading" flag, stored by execute, selects the with-loading
                // timeout. The flag is removed only when a config exists; without one it stays in
                // the context.
                Object adObjBool = componentContext.get("click_with_loading");
                if (adObjBool instanceof Boolean && (boolean)adObjBool) {
                    cacheTime = setting.redirectTimeOutWithLoading;
                }
                componentContext.remove("click_with_loading");
            }
        } catch (Exception ignored) {
        }
        // A configured redirect count of zero or less skips resolution, and the original URL goes
        // straight to the inline-install check.
        if (redirectTimes <= 0) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "resolveUrl, not Resolved Url, handle directly, redirectTimes <= 0");
            resolveCallback.onResult(originalUrl);
            return;
        }
        // 准备WeakReference，供重定向回调使用
        final WeakReference redirectContextRef = new WeakReference(componentContext);
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("resolveUrl, start ", originalUrl));
        // RedirectResolveCallback gets the original URL, the headers, its own weak context
        // reference and resolveCallback, so a resolved URL reaches the same inline-install check
        // as a cached one.
        RedirectResolver.resolve(originalUrl, redirectTimes, cacheTime, new RedirectResolveCallback(this, originalUrl, headers, redirectContextRef, resolveCallback));
    }

    @Override
    public final void execute(String methodName, Object param, ApiParams apiParams, ComponentContext componentContext, boolean z, ApiResultCallback callback) {
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("handle click start, method = ", methodName));
        final long startTimeMillis = System.currentTimeMillis();

        ApiResultCallback result2 = new ClickTimingCallback(startTimeMillis, callback);

        try {
            // A stored value that is not an AdResponse throws ClassCastException, which the outer
            // catch reports as a failure.
            AdResponse adResponse = (AdResponse) componentContext.get("show_ad");
            if (adResponse == null) {
                String errorMsg = "handle click method, adResponse is null, methodName = " + methodName;
                result2.onResult(new ApiResult("", errorMsg));
                return;
            }
            // This method opens CommonConstants.VALLANIA_URL directly with the ad's ort value and
            // ignores the params.
            if (TextUtils.equals(methodName, "handleDravivanChoicesClick")) {
                try {
                    int requiredOpenUrlMode = adResponse.getOrt();
                    handleClickDirect(adResponse, CommonConstants.VALLANIA_URL, requiredOpenUrlMode, result2);
                } catch (Exception e) {
                    String errorReason = e.toString();
                    result2.onResult(new ApiResult(CommonConstants.VALLANIA_URL, errorReason));
                }
                return;
            }
            
            Context context2 = null;
            InnerWebViewHost innerWebViewHost = null;
            // the event's data: the flow hands it on as the call's params
            Map params = apiParams != null ? apiParams.params : param instanceof Map ? (Map) param : null;
            if (params != null) {
                // The view context and host are taken out of the params map once they have been
                // read, so the map no longer holds them afterwards.
                Object contextObj = params.get("view_context");
                if (contextObj instanceof Context) {
                    context2 = (Context) contextObj;
                    params.remove("view_context");
                }
                Object hostObj = params.get("inner_web_view_host");
                if (hostObj instanceof InnerWebViewHost) {
                    innerWebViewHost = (InnerWebViewHost) hostObj;
                    params.remove("inner_web_view_host");
                }
            }

            try {
                if (params != null) {
                    // Stores the request's "click_with_loading" value, possibly null, for
                    // resolveUrlAndCheckInline to read and then remove.
                    componentContext.put("click_with_loading",params.get("click_with_loading"));
                }
            } catch (Throwable e) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "ClickHandlerApiProvider handleCustomParams, e: " + e);
            }

            // Each case hands result2 on and returns. A null methodName passes the
            // TextUtils.equals check above but makes this switch throw, and the outer catch
            // reports that as a failure.
            switch (methodName) {
                case "handleEndCardClick":
                    handleAdEndCardClick(componentContext,context2, adResponse, result2);
                    return;
                case "handleVideoClick":
                    handleAdVideoClick(componentContext,context2, innerWebViewHost, adResponse, result2);
                    return;
                case "handleAdChoicesClick":
                    handleAdChoicesClick(adResponse,result2);
                    return;
                case "handleUrlClick":
                    String clickUrl = null;
                    if (params != null) {
                        Object urlObj = params.get("clickUrl");
                        // The URL must be a String in the params map; any other type leaves
                        // clickUrl null, and the click fails with coordinates attached.
                        if (urlObj != null && urlObj instanceof String) {
                            clickUrl = (String) urlObj;
                        }
                    }
                    if (TextUtils.isEmpty(clickUrl)) {
                        ApiResult result = createClickResult(componentContext,"handleUrlClick, but clickUrl is null");
                        result2.onResult(result);
                        return;
                    }
                    // A null host is passed, so a plain URL click never gets the in-app-browser
                    // preference or the host header.
                    handleClickSpecialUrl(componentContext,context2, null, adResponse, clickUrl, result2);
                    return;
                }

            // Reached only for method names not matched above; the caller gets a "not support
            // method" failure.
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "ClickHandlerApiProvider Unknown method: " + methodName);
            String errorMsg2 = "not support method: " + methodName;
            result2.onResult(new ApiResult("", errorMsg2));
        } catch (Exception e2) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, LogMessages.concat("ClickHandlerApiProvider execute failed: ", methodName), e2);
            String errorReason = e2.toString();
            result2.onResult(new ApiResult("", errorReason));
        }
    }
}
