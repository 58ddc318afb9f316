/*
 * Adapts the generic ResultCallback to an AttemptCallback, casting each success result to
 * InlineResponse and passing errors through unchanged.
 */
package com.vallania.sdk.base.network;

import com.vallania.sdk.base.network.host.AttemptCallback;

/** Bridges the unified ResultCallback back to an {@link AttemptCallback}. */
public final class ForwardingCallback implements ResultCallback {

    public final AttemptCallback handler;

    public ForwardingCallback(AttemptCallback handler) {
        this.handler = handler;
    }

    @Override
    public final void onSuccess(Object result) {
        // The result must be an InlineResponse or null; any other type throws ClassCastException
        // here.
        handler.onSuccess((InlineResponse) result);
    }

    @Override
    public final void onError(Throwable throwable) {
        handler.onError(throwable);
    }
}
