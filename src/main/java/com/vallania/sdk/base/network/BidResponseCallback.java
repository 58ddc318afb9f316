/*
 * Turns a host-layer result into the bid listener's outcome. A success counts only when the result
 * is a bid response with a non-empty request id. That result is tracked as a bidding success and
 * forwarded to the listener. Anything else is reported to the listener and tracked as a failure.
 * Errors only notify the listener.
 */
package com.vallania.sdk.base.network;

import android.text.TextUtils;

import com.vallania.sdk.base.network.host.ResultCallback;

import java.util.Map;

/**
 * bidRequest 的 {@link ResultCallback} 实现。
 *
 * <ul>
 *   <li>onSuccess → 有 requestId 时 trackBiddingSuccess 并回调 listener，否则按失败处理</li>
 *   <li>onError   → notifyError</li>
 * </ul>
 */
public final class BidResponseCallback implements ResultCallback {

    public final String adUnitId;
    public final long startTime;
    public final Map targetSubst;
    public final DravivanBidHelper.BidResultListener listener;

    public BidResponseCallback(String adUnitId, long startTime, Map targetSubst, DravivanBidHelper.BidResultListener listener) {
        this.adUnitId = adUnitId;
        this.startTime = startTime;
        this.targetSubst = targetSubst;
        this.listener = listener;
    }

    @Override
    public void onSuccess(Object result) {
        DravivanBidResponse response = (DravivanBidResponse) result;
        // 回调过程中的异常不向外抛出
        try {
            if (response != null && !TextUtils.isEmpty(response.getRequestId())) {
                DravivanBidHelper.trackBiddingSuccess(adUnitId, response.getRequestId(), startTime, targetSubst);
                if (listener != null) {
                    listener.onSuccessResponse(response);
                }
            } else {
                // 兜底报错
                DravivanBidHelper.notifyError(listener, "error");
                DravivanBidHelper.trackBiddingFailed(adUnitId, "error", startTime, targetSubst);
            }
        } catch (Throwable t) {
        }
    }

    @Override
    public void onError(Throwable throwable) {
        // A throwable with no message is reported as "failed". This error path records no bidding
        // failure, unlike the empty-response branch in onSuccess.
        String errMsg = throwable.getMessage();
        if (errMsg == null) {
            errMsg = "failed";
        }
        DravivanBidHelper.notifyError(listener, errMsg);
    }
}
