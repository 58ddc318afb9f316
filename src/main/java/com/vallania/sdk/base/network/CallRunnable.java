/*
 * Wraps one prepared OkHttp call with its parser and callback so an executor thread can run it;
 * run hands all three to OkHttpDirectRequester.executeAndDispatch.
 */
package com.vallania.sdk.base.network;

import com.vallania.sdk.okhttp3.Call;

/**
 * Runs one OkHttp-direct call on an executor thread.
 */
public final class CallRunnable implements Runnable {
    public final ResponseParser parser;
    public final ResultCallback callback;
    public final Call call;

    public CallRunnable(ResponseParser parser, ResultCallback callback, Call call) {
        this.parser = parser;
        this.callback = callback;
        this.call = call;
    }

    @Override
    public void run() {
        OkHttpDirectRequester.executeAndDispatch(parser, callback, call);
    }
}
