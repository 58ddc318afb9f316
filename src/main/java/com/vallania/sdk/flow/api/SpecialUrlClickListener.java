/*
 * Turns the outcome of handling a special click URL into an ApiResult for the waiting callback. On
 * success it first marks inline_install_opened in the component context when the action was
 * OPEN_INLINE_INSTALL. It then reports the action, the URLs, the redirect status from clickData,
 * and the cached and handled flags. On failure it reports the failed action's name. Both paths add
 * click coordinates from clickData before the single callback call.
 */
package com.vallania.sdk.flow.api;

import com.vallania.sdk.base.common.ClickResultListener;
import com.vallania.sdk.base.common.HandleResult;
import com.vallania.sdk.base.common.UrlAction;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.logging.VallaniaLog.AdLogEvent;
import com.vallania.sdk.base.common.model.api.ApiResult;
import com.vallania.sdk.base.common.util.DatabaseUtil;
import com.vallania.sdk.flow.context.ComponentContext;

import java.util.HashMap;

class SpecialUrlClickListener
        implements ClickResultListener {
    public SpecialUrlClickListener(ClickHandlerApiProvider provider, ComponentContext componentContext, HashMap clickData, ApiResultCallback callback, String clickUrl) {
        this.componentContext = componentContext;
        this.clickData = clickData;
        this.callback = callback;
        this.clickUrl = clickUrl;
    }

    @Override
    public final void onClickSuccess(HandleResult successResult) {
        VallaniaLog.log(AdLogEvent.CUSTOM, new Object[]{(new StringBuilder()).append("click special url success, successResult = ").append(successResult).toString()});
        // The flag is written only when a component context was supplied. A null context skips it
        // without affecting the result.
        if (
                successResult.urlAction == UrlAction.OPEN_INLINE_INSTALL &&
                        componentContext != null) {
            componentContext.put("inline_install_opened", Boolean.valueOf(true));
        }
        int redirectStatusCode = 0;
        Object redirectStatus;
        boolean cached;

        redirectStatus = clickData.get("click_url_redirect_status");
        // A missing or non-Integer status is reported as 0. For example, a stored Integer 302 is
        // reported as 302, while a stored String is reported as 0.
        redirectStatusCode = (redirectStatus instanceof Integer) ? ((Integer) redirectStatus).intValue() : 0;
        cached = DatabaseUtil.isCached(clickData);

        ApiResult apiResult = new ApiResult(successResult.urlAction.name(), clickUrl, successResult.url, redirectStatusCode);
        apiResult.cached = cached;
        apiResult.handled = successResult.handled;

        ClickHandlerApiProvider.applyClickCoordinates(apiResult, clickData);
        callback.onResult(apiResult);
    }

    @Override
    public final void onClickFailure(HandleResult failResult) {
        VallaniaLog.log(AdLogEvent.CUSTOM, new Object[]{(new StringBuilder()).append("click special url failed, failResult = ").append(failResult).toString()});

        // The failure result carries only the original click URL and the message, with no redirect
        // status or cached flag.
        ApiResult apiResult = new ApiResult(clickUrl, (new StringBuilder()).append("click special failed, lastFailedUrlAction = ").append(failResult.urlAction.name()).toString());
        apiResult.handled = failResult.handled;

        ClickHandlerApiProvider.applyClickCoordinates(apiResult, clickData);
        callback.onResult(apiResult);
    }

    public final ComponentContext componentContext;
    public final HashMap clickData;
    public final ApiResultCallback callback;
    public final String clickUrl;
}
