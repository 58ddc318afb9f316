package com.vallania.sdk.base.network;

import com.vallania.sdk.base.network.host.HostResultCallback;

/**
 * 把 host 层的 {@link HostResultCallback} 回调转发给 {@link ResponseHandler} 持有的 Listener。
 *
 * <p>转发语义：</p>
 * <ul>
 *   <li>成功结果转为 {@link AdResponseIterator} 后回调 onSuccessResponse</li>
 *   <li>Throwable 经 {@link ResponseHandler#toError(Throwable)} 翻译后回调 onErrorResponse</li>
 * </ul>
 *
 * @see ResponseHandler
 * @see HostResultCallback
 */
public final class ForwardingListener implements HostResultCallback {

    public final ResponseHandler delegate;

    /**
     * @param delegate 持有真正业务回调 Listener 的 ResponseHandler
     */
    public ForwardingListener(ResponseHandler delegate) {
        this.delegate = delegate;
    }

    /** 成功回调 → Listener.onSuccessResponse */
    @Override
    public void onSuccess(Object response) {
        AdResponseIterator iterator = (AdResponseIterator) response;
        delegate.listener.onSuccessResponse(iterator);
    }

    /** 错误回调 → Listener.onErrorResponse（Throwable 已翻译） */
    @Override
    public void onError(Throwable error) {
        delegate.listener.onErrorResponse(ResponseHandler.toError(error));
    }
}
