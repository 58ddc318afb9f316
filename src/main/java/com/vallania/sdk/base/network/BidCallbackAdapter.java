package com.vallania.sdk.base.network;

/**
 * Adapts a ResultCallback to a HostCallback. A success value must be a DravivanBidResponse.
 */
public final class BidCallbackAdapter implements ResultCallback {
    public final com.vallania.sdk.base.network.host.AttemptCallback listener;
    public BidCallbackAdapter(com.vallania.sdk.base.network.host.AttemptCallback listener) { this.listener = listener; }
    @Override public void onSuccess(Object o) { DravivanBidResponse result = (DravivanBidResponse) o; listener.onSuccess(result); }
    @Override public void onError(Throwable error) { listener.onError(error); }
}
