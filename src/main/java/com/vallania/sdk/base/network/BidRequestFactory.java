/*
 * Launches one bid request per host attempt. It stores every request parameter once, and each
 * attemptHost call appends the bidding path to the given host. It then passes that URL, the same
 * stored values and the attempt object to requestBidOnce. The fields are final, so every host
 * attempt from one instance sends the same ad unit, request id, target map, test flag and client
 * settings.
 */
package com.vallania.sdk.base.network;

import android.content.Context;

import com.vallania.sdk.base.network.host.HostAttempt;
import com.vallania.sdk.base.network.host.HostLauncher;
import com.vallania.sdk.base.network.host.HostUrls;

import java.util.Map;

/**
 * Bid 请求的 {@link HostLauncher} 实现。
 *
 * <p>持有请求的全部参数，每个 host 调用时拼接 {@code /bidding} 路径后
 * 委托 {@link DravivanBidHelper#requestBidOnce} 发起网络请求。</p>
 */
public final class BidRequestFactory implements HostLauncher {

    public final Context context;
    public final String adUnitId;
    public final String requestId;
    public final Map targetSubst;
    public final boolean isTest;
    public final NetworkClient body;

    public BidRequestFactory(Context context, String adUnitId, String requestId,
                      Map targetSubst, boolean isTest, NetworkClient body) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.requestId = requestId;
        this.targetSubst = targetSubst;
        this.isTest = isTest;
        this.body = body;
    }

    @Override
    public void attemptHost(String host, HostAttempt attempt) {
        String fullUrl = HostUrls.join(host, "/bidding");
        DravivanBidHelper.requestBidOnce(context, fullUrl, adUnitId, requestId, targetSubst, isTest, body, attempt);
    }
}
