package com.vallania.sdk.base.network;

import android.text.TextUtils;

import com.vallania.sdk.base.common.LoadCallback;
import com.vallania.sdk.base.network.host.ResultCallback;

/**
 * The final result of the inline-install URL request: the inline URL, or an error when the
 * request failed or the answer has none.
 */
public final class InlineResponseHandler implements ResultCallback {

    public final LoadCallback callback;

    public InlineResponseHandler(LoadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(Object response) {
        String inlineUrl = response instanceof InlineResponse ? ((InlineResponse) response).inlineUrl : null;
        if (TextUtils.isEmpty(inlineUrl)) {
            callback.onError();
        } else {
            callback.onSuccess(inlineUrl);
        }
    }

    @Override
    public void onError(Throwable throwable) {
        callback.onError();
    }
}
