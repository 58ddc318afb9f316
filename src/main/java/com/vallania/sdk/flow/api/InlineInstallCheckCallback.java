/*
 * Runs after the click URL is resolved and decides whether to fetch an inline install link before
 * passing the URL on. The resolved URL goes straight to the next callback if the component is
 * gone, if the URL is not a store URL, or if clickData does not enable inline install. Otherwise
 * it finds the target package, either from clickData or from the URL's id query parameter. It then
 * sends one inline request, to a fixed URL or through host failover depending on a setting. The
 * outcome reaches InlineInstallLoadCallback, which passes the same resolved URL on.
 */
package com.vallania.sdk.flow.api;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.vallania.sdk.base.common.CommonConstants;
import com.vallania.sdk.base.common.LogMessages;
import com.vallania.sdk.base.common.MessageFormatter;
import com.vallania.sdk.base.common.StringResultCallback;
import com.vallania.sdk.base.common.SdkContextHolder;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.logging.VallaniaLog.AdLogEvent;
import com.vallania.sdk.base.common.setting.AppSettingHolder;
import com.vallania.sdk.base.common.setting.AppSettingManager;
import com.vallania.sdk.base.network.CallbackAdapter;
import com.vallania.sdk.base.network.InlineApiHelper;
import com.vallania.sdk.base.network.InlineRequestParams;
import com.vallania.sdk.base.network.InlineResponseHandler;
import com.vallania.sdk.base.network.NetworkClient;
import com.vallania.sdk.base.network.host.HostFailover;

import java.lang.ref.WeakReference;
import java.util.HashMap;

class InlineInstallCheckCallback
        implements StringResultCallback {
    public InlineInstallCheckCallback(ClickHandlerApiProvider provider, WeakReference componentRef, StringResultCallback callback, HashMap clickData) {
        this.componentRef = componentRef;
        this.callback = callback;
        this.clickData = clickData;
    }

    @Override
    public final void onResult(String resolvedUrl) {
        boolean isMarketUrl;
        boolean clickInlineInstall;

        isMarketUrl = false;
        VallaniaLog.log(AdLogEvent.CUSTOM, new Object[]{MessageFormatter.concat("resolveUrlAndCheckInline, onFinished, resolvedUrl = ", resolvedUrl)});
        // A cleared reference means the component was collected while resolution ran. The inline
        // step caches into that component, so it is skipped here, but the click still continues.
        if (componentRef.get() == null) {
            VallaniaLog.log(AdLogEvent.CUSTOM, new Object[]{"resolveUrlAndCheckInline, onFinished, ComponentContext is null, skip inline"});
            callback.onResult(resolvedUrl);
            return;
        }
        // A URL counts as a store URL when its host or scheme is a market one. A scheme-less
        // string such as "play.google.com/store/apps/details?id=x" parses with no host, so it is
        // caught by the text prefix checks instead.
        if (!TextUtils.isEmpty(resolvedUrl)) {
            String scheme;
            String host;

            Uri uri = Uri.parse(resolvedUrl);
            scheme = uri.getScheme();
            host = uri.getHost();

            if ("play.google.com".equalsIgnoreCase(host) || "market.android.com".equalsIgnoreCase(host) || "market".equalsIgnoreCase(scheme) || uri.toString().toLowerCase().startsWith("play.google.com/") || uri.toString().toLowerCase().startsWith("market.android.com/")) {
                isMarketUrl = true;
            }
        }

        Object clickInlineInstallObj = clickData.get("enableClickInlineInstall");
        // A missing or non-Boolean flag counts as false, so the inline request is made only when
        // enableClickInlineInstall holds Boolean true.
        clickInlineInstall = clickInlineInstallObj instanceof Boolean ? ((Boolean) clickInlineInstallObj).booleanValue() : false;

        if (isMarketUrl && clickInlineInstall) {
            VallaniaLog.log(AdLogEvent.CUSTOM, new Object[]{"resolveUrlAndCheckInline, onFinished, market, requestInline start"});

            HashMap clickDataMap = clickData;
            // Every exit below either calls this callback's onError directly or hands the callback
            // to the request handler.
            InlineInstallLoadCallback loadCallback = new InlineInstallLoadCallback(this, resolvedUrl);

            String targetPackageName = "";
            Object pkgObj = clickDataMap.get("inline_install_package");
            if (pkgObj instanceof String){
                targetPackageName = (String) pkgObj;
            }

            // An explicit inline_install_package in clickData wins. The package is taken from the
            // URL only when that value is absent, empty or not a String.
            if (
                    TextUtils.isEmpty(targetPackageName)) {
                String extractedPackage = "";
                if (
                        !TextUtils.isEmpty(resolvedUrl)) {
                    try {
                        String trimmed = resolvedUrl.toLowerCase();
                        String urlToParse = trimmed;
                        if (
                                !trimmed.startsWith("play.google.com/") && !trimmed.startsWith("market.android.com/")) {
                            urlToParse = resolvedUrl;
                        } else {
                            urlToParse = "https://".concat(resolvedUrl);
                        }
                        String idParam = Uri.parse(urlToParse).getQueryParameter("id");
                        if (
                                !TextUtils.isEmpty(idParam)) {
                            extractedPackage = idParam;
                        }
                    } catch (Throwable e) {
                        VallaniaLog.log(AdLogEvent.CUSTOM, new Object[]{LogMessages.concatMessage("extractTargetPackageFromMarketUrl, e = ", e)});
                    }
                }
                targetPackageName = extractedPackage;
                VallaniaLog.log(AdLogEvent.CUSTOM, new Object[]{MessageFormatter.concat("requestInlineApi, targetPackage missing, extracted from url = ", targetPackageName)});
            }

            Context appCtx = SdkContextHolder.getInstance().getContext();
            // Without a package or an application context no request is made, and onError lets the
            // click continue with the plain resolved URL.
            if (
                    TextUtils.isEmpty(targetPackageName) || appCtx == null) {
                loadCallback.onError();
                return;
            }

            String currentPackageName = appCtx.getApplicationContext().getPackageName();
            AppSettingManager settingManager = AppSettingHolder.instance;
            boolean eventLogSwitchOpen = settingManager.isSettingFlagOn();

            // The client's timeout is the apiTimeout from the app settings response.
            NetworkClient networkClient = NetworkClient.create(settingManager.response.apiTimeout);
            try {
                InlineRequestParams params = new InlineRequestParams(
                        appCtx,
                        targetPackageName,
                        currentPackageName,
                        resolvedUrl,
                        eventLogSwitchOpen,
                        networkClient
                );
                InlineResponseHandler handler = new InlineResponseHandler(loadCallback);
                // With the domain switch off, one request goes to the fixed inline URL. With it
                // on, the /googleInlineUrl path is tried through host failover using the params
                // built above.
                if (
                        !settingManager.isOpenDomainSwitch()) {
                    InlineApiHelper.requestOnce(
                            appCtx,
                            CommonConstants.getInlineUrl(),
                            targetPackageName,
                            currentPackageName,
                            resolvedUrl,
                            eventLogSwitchOpen,
                            networkClient,
                            new CallbackAdapter(handler)
                    );
                    return;
                }

                HostFailover.executeWithFailover("/googleInlineUrl", params, handler);
            } catch (Throwable t) {
                VallaniaLog.log(AdLogEvent.CUSTOM_WITH_THROWABLE, new Object[]{"InlineApiHelper request MainHost failed", t});
                loadCallback.onError();
            }
            return;
        }

        VallaniaLog.log(AdLogEvent.CUSTOM, new Object[]{"resolveUrlAndCheckInline, onFinished, not market"});
        callback.onResult(resolvedUrl);
    }

    public final WeakReference componentRef;
    public final StringResultCallback callback;
    public final HashMap clickData;
}
