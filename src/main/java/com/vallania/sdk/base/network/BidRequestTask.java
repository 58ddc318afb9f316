/*
 * Wraps one bid request as an executor task. run hands the stored placement, request id, listener,
 * target map and start time to doBidRequest. onRejected instead logs the rejection, records a
 * bidding failure and sends an error to the listener.
 */
package com.vallania.sdk.base.network;

import com.vallania.sdk.base.common.executor.RejectableRunnable;
import com.vallania.sdk.base.common.logging.VallaniaLog;

import java.util.Map;

/**
 * bidRequest 提交到执行器的 Runnable 包装类。
 *
 * <p>实现 {@link RejectableRunnable}，被拒绝时上报 bidding 失败并回调错误。</p>
 */
public final class BidRequestTask implements RejectableRunnable {

    public final String placement;
    public final String requestId;
    public final DravivanBidHelper.BidResultListener listener;
    public final Map targetSubst;
    /**
     * Captured when the task is built and passed unchanged to both the run path and the rejection
     * path, so both report against the same start.
     */
    public final long startTime;

    public BidRequestTask(String placement, String requestId, DravivanBidHelper.BidResultListener listener, Map targetSubst, long startTime) {
        this.placement = placement;
        this.requestId = requestId;
        this.listener = listener;
        this.targetSubst = targetSubst;
        this.startTime = startTime;
    }

    @Override
    public void onRejected() {
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "bidRequest rejected by core executor");
        DravivanBidHelper.trackBiddingFailed(requestId, "core executor rejected", startTime, targetSubst);
        DravivanBidHelper.notifyError(listener, "core executor rejected");
    }

    @Override
    public void run() {
        DravivanBidHelper.doBidRequest(placement, requestId, listener, targetSubst, startTime);
    }
}
