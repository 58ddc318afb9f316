/*
 * Inspects an exception's cause chain to classify a failed request: whether it failed at name
 * resolution or TLS, and which HTTP status it carried. HostAttempt uses both to decide whether to
 * move to the next host, and HostSwitchTracker uses the status as an error code. Both walks stop
 * at a null cause, at a cause equal to itself, or after 20 links. An exception during a walk gives
 * the negative answer: false or -1.
 */
package com.vallania.sdk.base.network.host;

import com.vallania.sdk.base.common.LogMessages;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.network.HttpStatusException;
import com.vallania.sdk.base.network.volley.VolleyError;

import java.net.UnknownHostException;
import java.security.cert.CertificateException;

import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;

/**
 * 域名故障判定工具。
 * <p>
 * 通过遍历异常链，识别域名层面的故障（DNS 解析失败和 SSL 握手失败），
 * 以及 HTTP 状态码提取。
 *
 */
public abstract class HostFailureUtils {
    /**
     * 遍历异常链，判定是否属于域名层面的故障。
     * <ul>
     *   <li>{@link UnknownHostException} — DNS 解析失败</li>
     *   <li>{@link SSLPeerUnverifiedException} — SSL 对端未通过认证</li>
     *   <li>{@link SSLHandshakeException} — SSL 握手失败</li>
     *   <li>{@link CertificateException} — SSL 证书错误</li>
     * </ul>
     */
    public static boolean isDomainFailure(Throwable throwable) {
        Throwable cur = throwable;
        int guardCount = 0;
        // Example: an IOException whose cause is an SSLHandshakeException returns true on the
        // second link.
        while (cur != null && guardCount < 20) {
            try {
                if (cur instanceof UnknownHostException
                        || cur instanceof SSLHandshakeException
                        || cur instanceof SSLPeerUnverifiedException
                        || cur instanceof CertificateException) return true;
                Throwable next = cur.getCause();
                if (next == cur) break;
                cur = next;
                guardCount++;
            } catch (
                    java.lang.Throwable err) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> [MainHostFailureUtils] isDomainFailure failed: ", err));
                // A failure while inspecting counts as not a domain failure, so HostAttempt
                // outside /appsetting stops failover.
                return false;
            }
        }
        return false;
    }

    /**
     * 尝试从异常链中提取 HTTP 状态码。
     * 遍历异常链，从 {@link HttpStatusException} 或 {@link VolleyError} 中取第一个大于 0 的状态码。
     * 安全机制：最多遍历 20 层，检测 cause == 自身 避免无限循环。
     *
     * @return HTTP 状态码；未找到则返回 -1
     */
    public static int getHttpStatus(Throwable throwable) {
        Throwable cur = throwable;
        int depth = 0;
        while (cur != null && depth < 20) {
            try {
                if (cur instanceof HttpStatusException) {
                    HttpStatusException hse = (HttpStatusException) cur;
                    // httpStatus is checked for null before use; when it is absent, or when either
                    // source gives 0 or less, the walk continues to the cause.
                    int code = hse.httpStatus != null ? hse.httpStatus : HttpStatusException.statusCodeOf(hse);
                    if (code > 0) return code;
                } else if (cur instanceof VolleyError) {
                    int code2 = HttpStatusException.statusCodeOf((VolleyError) cur);
                    if (code2 > 0) return code2;
                }
                Throwable next = cur.getCause();
                if (next == cur) break;
                cur = next;
                depth++;
            } catch (
                    java.lang.Throwable err) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> [MainHostFailureUtils] extractHttpStatusCode failed: ", err));
                break;
            }
        }
        // -1 also results from a null input, since the loop body never runs.
        return -1;
    }
}
