/*
 * Launches one ad request against a given host for an AdLoader. It joins the host with /ad and
 * builds the parameters through the loader. It then picks HostParser or AdRequest from the
 * newAdLoader setting, stores the request on the loader and sends it. Results reach the
 * HostAttempt through an AdLoaderListener, and setup failures reach it through onError.
 */
package com.vallania.sdk.base.network;

import android.content.Context;
import android.text.TextUtils;

import com.vallania.sdk.base.common.LogMessages;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.setting.AppSettingHolder;
import com.vallania.sdk.base.common.setting.AppSettingManager;
import com.vallania.sdk.base.common.paramter.CommonParameter;
import com.vallania.sdk.base.network.host.HostAttempt;
import com.vallania.sdk.base.network.host.HostLauncher;
import com.vallania.sdk.base.network.host.HostUrls;

import java.io.IOException;

/**
 * 主域名尝试回调：为给定 host 拼出 /ad 地址，组装并发送广告请求。
 */
public final class MainHostCallback implements HostLauncher {
    public final AdLoader loader;
    public final Context context;

    public MainHostCallback(AdLoader loader, Context context) {
        this.loader = loader;
        this.context = context;
    }

    @Override
    public void attemptHost(String host, HostAttempt callback) {
        try {
            final String adUrl = HostUrls.join(host, "/ad");
            // If joining produces an empty URL, the attempt fails at once with an IOException that
            // names the host.
            if (TextUtils.isEmpty(adUrl)) {
                callback.onError(new IOException("invalid ad url for ".concat(host)));
                return;
            }
            final CommonParameter parameter = loader.buildRequest(adUrl, loader.placementId, "");

            final AdLoaderListener listener = new AdLoaderListener(callback);
       
            AppSettingManager setting = AppSettingHolder.instance;
            // newAdLoader equal to 1 selects HostParser, while a null settings response or any
            // other value falls back to AdRequest; loader.request is overwritten on each attempt,
            // so it holds the latest host's request.
            loader.request = (setting.response != null && setting.response.newAdLoader == 1)
                    ? new HostParser(parameter, loader.adUnitConfig, context, loader.requestId, listener)
                    : new AdRequest(parameter, loader.adUnitConfig, loader.placementId, context, loader.requestId, listener);
            // The body is decoded only for the log line; a request with no body logs "<no body>".
            String bodyStr = (loader.request.getBody() != null) ? new String(loader.request.getBody()) : "<no body>";
            VallaniaLog.log(VallaniaLog.AdLogEvent.REQUESTED, loader.request.getUrl(), bodyStr);
            loader.fetchAdDirect(loader.request, listener);
        } catch (Throwable t) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE,
                    LogMessages.concat(" >> [AdLoader] MainHost attempt failed ", t));
            callback.onError(t);
        }
    }
}
