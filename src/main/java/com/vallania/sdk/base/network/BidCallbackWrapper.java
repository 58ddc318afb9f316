package com.vallania.sdk.base.network;

/**
 * Adapts a HostCallback to BidResponseCallback. A success value that is not a DravivanBidResponse
 * throws ClassCastException.
 */
public final class BidCallbackWrapper implements com.vallania.sdk.base.network.host.AttemptCallback {
    public final BidResponseCallback delegate;

    public BidCallbackWrapper(BidResponseCallback delegate) { this.delegate = delegate; }

    @Override public void onSuccess(Object o) { DravivanBidResponse resp = (DravivanBidResponse) o; delegate.onSuccess(resp); }

    @Override
    public void onError(Throwable err) { delegate.onError(err); }
}
