/*
 * Forwards results to a request listener: a success is cast to an ad response iterator, and an
 * error is converted with toVolleyError before reaching onErrorResponse.
 */
package com.vallania.sdk.base.network;

/** 把结果转发给 {@link com.vallania.sdk.base.network.DravivanRequest.Listener} 的适配器。 */
public final class ListenerCallback implements ResultCallback {

    public final DravivanRequest.Listener listener;

    public ListenerCallback(AdLoader parser, DravivanRequest.Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(Object result) {
        AdResponseIterator adResponseIterator = (AdResponseIterator) result;
        listener.onSuccessResponse(adResponseIterator);
    }

    @Override
    public void onError(Throwable t) {
        listener.onErrorResponse(AdLoader.toVolleyError(t));
    }
}
