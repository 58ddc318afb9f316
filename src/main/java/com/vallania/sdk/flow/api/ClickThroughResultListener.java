/*
 * Turns the outcome of handling a resolved click-through URL into an ApiResult for the waiting
 * callback. On success it reports the action name, the original and handled URLs, the redirect
 * status stored in clickData, and the cached and handled flags. On failure it reports the name of
 * the action that failed. Both paths add click coordinates from clickData and then call the
 * callback once.
 */
package com.vallania.sdk.flow.api;

import com.vallania.sdk.base.common.ClickResultListener;
import com.vallania.sdk.base.common.HandleResult;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.logging.VallaniaLog.AdLogEvent;
import com.vallania.sdk.base.common.model.api.ApiResult;
import com.vallania.sdk.base.common.util.DatabaseUtil;

import java.util.HashMap;

class ClickThroughResultListener
        implements ClickResultListener {
    public ClickThroughResultListener(ClickHandlerApiProvider provider, HashMap clickData, ApiResultCallback callback, String clickUrl) {
        this.clickData = clickData;
        this.callback = callback;
        this.clickUrl = clickUrl;
    }

    @Override
    public final void onClickSuccess(HandleResult handleResult) {
        VallaniaLog.log(AdLogEvent.CUSTOM, new Object[]{(new StringBuilder()).append("click url click success, successResult = ").append(handleResult).toString()});
        int redirectStatus = 0;
        Object redirectStatusObj;
        // Any value that is not an Integer, including null when no status was stored, leaves the
        // status at 0.
        if (
                (redirectStatusObj = clickData.get("click_url_redirect_status")) instanceof Integer) {
            int i1 = ((Integer)redirectStatusObj).intValue();
            redirectStatus = i1;
        }
        boolean cached = DatabaseUtil.isCached(clickData);
        ApiResult apiResult = new ApiResult(handleResult.urlAction.name(), clickUrl, handleResult.url, redirectStatus);
        apiResult.cached = cached;
        apiResult.handled = handleResult.handled;
        ClickHandlerApiProvider.applyClickCoordinates(apiResult, clickData);
        callback.onResult(apiResult);
    }

    @Override
    public final void onClickFailure(HandleResult failResult) {
        VallaniaLog.log(AdLogEvent.CUSTOM, new Object[]{(new StringBuilder()).append("click url click failed, failResult = ").append(failResult).toString()});
        // The failure result uses the message constructor, so it carries no redirect status and no
        // cached flag.
        ApiResult apiResult = new ApiResult(clickUrl, (new StringBuilder()).append("click failed, lastFailedUrlAction = ").append(failResult.urlAction.name()).toString());
        apiResult.handled = failResult.handled;
        ClickHandlerApiProvider.applyClickCoordinates(apiResult, clickData);
        callback.onResult(apiResult);
    }

    public final HashMap clickData;
    public final ApiResultCallback callback;
    public final String clickUrl;
}
