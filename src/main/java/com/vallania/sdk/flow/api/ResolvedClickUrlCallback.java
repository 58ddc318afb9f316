/*
 * Takes the resolved click URL and performs the click with a UrlClickHandler, which reports the
 * outcome through a ClickThroughResultListener. The click is refused with a failure result in
 * three cases: the component context has been collected, its activity_status is 5 or more, or no
 * Android context is available from the weak reference or the SDK holder. The allowed URL actions
 * come from clickData's clickAction when it parses to a non-empty list; otherwise the supported
 * default list is used.
 */
package com.vallania.sdk.flow.api;

import android.content.Context;

import com.vallania.sdk.base.common.StringResultCallback;
import com.vallania.sdk.base.common.SdkContextHolder;
import com.vallania.sdk.base.common.UrlAction;
import com.vallania.sdk.base.common.UrlClickHandler;
import com.vallania.sdk.base.common.UrlHandleOptions;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.logging.VallaniaLog.AdLogEvent;
import com.vallania.sdk.base.common.model.api.ApiResult;
import com.vallania.sdk.flow.context.ComponentContext;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

class ResolvedClickUrlCallback
        implements StringResultCallback {
    public ResolvedClickUrlCallback(ClickHandlerApiProvider provider, WeakReference componentRef, ApiResultCallback callback, HashMap clickData, WeakReference contextRef, String clickUrl) {
        this.provider = provider;
        this.componentRef = componentRef;
        this.callback = callback;
        this.clickData = clickData;
        this.contextRef = contextRef;
        this.clickUrl = clickUrl;
    }

    @Override
    public final void onResult(String result) {
        ComponentContext componentContext;

        componentContext = (ComponentContext) componentRef.get();
        if (componentContext == null) {
            ApiResult apiResult = new ApiResult("", "handleClick, but context is null");
            ClickHandlerApiProvider.applyClickCoordinates(apiResult, clickData);
            callback.onResult(apiResult);
            return;
        }

        Integer currentStatus = (Integer) componentContext.get("activity_status");
        String errorMessage;

        // A missing status counts as allowed. For example, status 3 proceeds, while 5 or 7 produce
        // the error result below.
        if (currentStatus == null || currentStatus.intValue() < 5) {
            Context context;

            context = (Context) contextRef.get();
            VallaniaLog.log(AdLogEvent.CUSTOM, new Object[]{"handleClickThroughUrl, resolveUrlAndCheckInline, finish "});

            UrlHandleOptions options = new UrlHandleOptions();
            options.url = "default";
            // options.headers is the clickData map itself, so the handler and the listener see the
            // same entries.
            options.headers = clickData;
            options.resultHandler = new ClickThroughResultListener(provider, clickData, callback, clickUrl);
            // clickAction is cast to String, so a value of another type would throw here. A parsed
            // list that comes back empty falls back to SUPPORTED_URL_ACTIONS.
            if (clickData.containsKey("clickAction")) {
                List<UrlAction> parsedActions = UrlAction.parseActions((String) clickData.get("clickAction"));
                List<UrlAction> actions = parsedActions.isEmpty() ? UrlAction.SUPPORTED_URL_ACTIONS : parsedActions;
                // Clearing first leaves exactly the chosen actions in ignoredSchemes, whatever
                // UrlHandleOptions held to begin with.
                options.ignoredSchemes.clear();
                options.ignoredSchemes.addAll(actions);
            } else {
                List<UrlAction> actions = UrlAction.SUPPORTED_URL_ACTIONS;
                options.ignoredSchemes.clear();
                options.ignoredSchemes.addAll(actions);
            }
            UrlClickHandler urlClickHandler = new UrlClickHandler(options);
            if (context == null) {
                // The weak reference may have been cleared, so the SDK-wide context is used as the
                // fallback.
                context = SdkContextHolder.getInstance().getContext();
            }
            if (context == null) {
                // This failure result is sent without click coordinates, unlike the other failure
                // results in this method.
                ApiResult apiResult = new ApiResult("", "handleClick, context is null, click false");
                callback.onResult(apiResult);
                return;
            }
            // The result arrives later through the ClickThroughResultListener set on the options.
            urlClickHandler.handleClick(context, result, false);
            return;
        } else {
            errorMessage = (new StringBuilder()).append("handleClick, but current activity status ").append(currentStatus).append("  can not handle click").toString();
            VallaniaLog.log(AdLogEvent.CUSTOM, new Object[]{errorMessage});
            ApiResult apiResult = new ApiResult("", errorMessage);
            ClickHandlerApiProvider.applyClickCoordinates(apiResult, clickData);
            callback.onResult(apiResult);
        }
    }

    public final ClickHandlerApiProvider provider;
    public final WeakReference componentRef;
    public final ApiResultCallback callback;
    public final HashMap clickData;
    public final WeakReference contextRef;
    public final String clickUrl;
}
