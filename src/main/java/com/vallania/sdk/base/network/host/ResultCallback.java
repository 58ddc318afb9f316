package com.vallania.sdk.base.network.host;

/**
 * 外部最终结果回调。
 */
public interface ResultCallback {
    /** 请求成功 */
    void onSuccess(Object response);

    /** 请求失败 */
    void onError(java.lang.Throwable throwable);
}
