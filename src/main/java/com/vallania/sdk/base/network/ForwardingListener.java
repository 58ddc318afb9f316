package com.vallania.sdk.base.network;

import com.vallania.sdk.base.network.host.ResultCallback;

/**
 * 把 host 层的 {@link ResultCallback} 回调转发给 {@link AdLoader} 持有的 Listener。
 *
 * <p>转发语义：</p>
 * <ul>
 *   <li>成功结果转为 {@link AdResponseIterator} 后回调 onSuccessResponse</li>
 *   <li>Throwable 经 {@link AdLoader#toVolleyError(Throwable)} 翻译后回调 onErrorResponse</li>
 * </ul>
 *
 * @see AdLoader
 * @see ResultCallback
 */
public final class ForwardingListener implements ResultCallback {

    public final AdLoader delegate;

    /**
     * @param delegate 持有真正业务回调 Listener 的 AdLoader
     */
    public ForwardingListener(AdLoader delegate) {
        this.delegate = delegate;
    }

    /** 成功回调 → Listener.onSuccessResponse */
    @Override
    public void onSuccess(Object response) {
        AdResponseIterator iterator = (AdResponseIterator) response;
        delegate.responseListener.onSuccessResponse(iterator);
    }

    /** 错误回调 → Listener.onErrorResponse（Throwable 已翻译） */
    @Override
    public void onError(Throwable error) {
        delegate.responseListener.onErrorResponse(AdLoader.toVolleyError(error));
    }
}
