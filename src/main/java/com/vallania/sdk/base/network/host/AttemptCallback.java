package com.vallania.sdk.base.network.host;

/**
 * 单次尝试结果回调。
 * 由 {@link HostAttempt} 实现，传递给 {@link HostLauncher#attemptHost}。
 */
public interface AttemptCallback {
    /** 请求成功 */
    void onSuccess(Object response);

    /** 请求失败 */
    void onError(Throwable throwable);
}
