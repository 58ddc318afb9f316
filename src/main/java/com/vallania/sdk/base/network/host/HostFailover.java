/*
 * Runs a request across the host queue built by MainHostManager, one host at a time.
 * executeWithFailover starts at index 0, and each HostAttempt calls back into tryHostAt with the
 * next index when it decides to switch, so the chain advances through launcher callbacks rather
 * than a loop. Errors raised inside these methods are caught and passed to the caller's
 * ResultCallback through reportError.
 */
package com.vallania.sdk.base.network.host;

import com.vallania.sdk.base.common.LogMessages;
import com.vallania.sdk.base.common.logging.VallaniaLog;

import java.io.IOException;
import java.util.List;

/**
 * 主域名故障转移引擎。
 * <p>
 * 按队列顺序逐个尝试域名：当前域名失败且需要切换时尝试下一个，直到成功、停止切换或所有域名耗尽。
 *
 */
public abstract class HostFailover {
    public static void executeWithFailover(String path, HostLauncher launcher, ResultCallback callback) {
        try {
            List<String> hosts = MainHostManager.buildQueue();
            // An empty queue reports an IOException without calling the launcher.
            if (hosts == null || hosts.isEmpty()) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [MainHostExecutor] executeWithFailover queue empty, path=" + path);
                reportError(callback, new IOException("main host queue empty"));
                return;
            }
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [MainHostExecutor] executeWithFailover start, path=" + path + ", queueSize=" + hosts.size() + ", queue=" + hosts);
            tryHostAt(0, hosts, path, null, null, launcher, callback);
        } catch (java.lang.Throwable throwable) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> [MainHostExecutor] executeWithFailover failed: ", throwable));
            reportError(callback, throwable);
        }
    }

    public static void tryHostAt(int index, List<String> hosts, String path, String switchedFrom, Throwable lastError, HostLauncher launcher, ResultCallback callback) {
        try {
            // An index past the end means every host was tried or skipped; the caller gets an
            // IOException rather than the last host's error.
            if (index < 0 || index >= hosts.size()) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [MainHostExecutor] all hosts failed, path=" + path + ", queueSize=" + hosts.size());
                reportError(callback, new IOException("all main hosts failed"));
                return;
            }
            String host = hosts.get(index);
            // Null or empty entries are skipped by recursion, which keeps switchedFrom and
            // lastError from the previous real attempt.
            if (host == null || host.isEmpty()) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [MainHostExecutor] skip empty host[" + index + "], path=" + path);
                tryHostAt(index + 1, hosts, path, switchedFrom, lastError, launcher, callback);
                return;
            }
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [MainHostExecutor] try host[" + index + "/" + hosts.size() + "]=" + host + ", path=" + path + (switchedFrom != null ? ", switchedFrom=" + switchedFrom : ""));
            // The outcome arrives later through this HostAttempt's onSuccess or onError, which
            // decides the next step.
            launcher.attemptHost(host, new HostAttempt(host, path, index, switchedFrom, lastError, callback, hosts, launcher));
        } catch (java.lang.Throwable throwable) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> [MainHostExecutor] tryAt failed: ", throwable));
            reportError(callback, throwable);
        }
    }

    public static void reportError(ResultCallback callback, Throwable throwable) {
        // Exceptions thrown by the caller's onError are logged and dropped so they never re-enter
        // the failover code.
        try {
            callback.onError(throwable);
        } catch (java.lang.Throwable callbackError) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> [MainHostExecutor] ResultCallback.onError threw: ", callbackError));
        }
    }
}
