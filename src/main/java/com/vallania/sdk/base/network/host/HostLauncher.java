package com.vallania.sdk.base.network.host;

/**
 * 主域名请求发起器。
 * 使用给定域名发起请求，通过 {@link HostAttempt} 回传结果。
 */
public interface HostLauncher {
    /**
     * 使用指定域名发起请求。
     *
     * @param host     要请求的域名
     * @param attempt  尝试结果回调
     */
    void attemptHost(String host, HostAttempt attempt);
}
