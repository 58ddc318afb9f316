/*
 * Handles the outcome of one request attempt against one host of an ordered queue and turns it
 * into the next failover step. HostFailover.tryHostAt creates one per attempt and gives it to the
 * launcher, which reports back through onSuccess or onError. Success records the host as the last
 * success and passes the response to the caller. Failure either starts an attempt at the next
 * queue index or ends with one error to the caller. When switchedFrom is set, each outcome is also
 * reported as a host switch event.
 */
package com.vallania.sdk.base.network.host;

import com.vallania.sdk.base.common.LogMessages;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.network.HttpStatusException;

import java.util.List;

/**
 * switchedFrom and lastError hold the previous host and its failure, and are null when no earlier
 * host failed in this chain; hosts and launcher are passed on unchanged to the next attempt.
 */
public final class HostAttempt implements AttemptCallback {
    public final String host;
    public final String path;
    public final int index;
    public final String switchedFrom;
    public final java.lang.Throwable lastError;
    public final ResultCallback callback;
    public final List hosts;
    public final HostLauncher launcher;

    public HostAttempt(String host, String path, int index, String switchedFrom, java.lang.Throwable lastError, ResultCallback callback, List hosts, HostLauncher launcher) {
        this.host = host;
        this.path = path;
        this.index = index;
        this.switchedFrom = switchedFrom;
        this.lastError = lastError;
        this.callback = callback;
        this.hosts = hosts;
        this.launcher = launcher;
    }

    @Override
    public final void onSuccess(Object response) {
        try {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [MainHostExecutor] success host=" + this.host + ", path=" + this.path + ", index=" + this.index);
            MainHostManager.markHostSuccess(this.host);
            if (this.switchedFrom != null) {
                HostSwitchTracker.trackSwitch(this.switchedFrom, this.host, this.path, "success", this.lastError);
            }
            // The callback's exceptions are caught here so they do not reach the outer catch,
            // which would then call onError after onSuccess on the same callback.
            try {
                this.callback.onSuccess(response);
            } catch (java.lang.Throwable throwable) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [MainHostExecutor] ResultCallback.onSuccess threw: " + throwable);
            }
        } catch (java.lang.Throwable handleError) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> [MainHostExecutor] onSuccess handle failed: ", handleError));
            HostFailover.reportError(this.callback, handleError);
        }
    }

    @Override
    public final void onError(java.lang.Throwable throwable) {
        try {
            // For /appsetting every failure moves on while a later host exists; domainFailure only
            // feeds the log line.
            if ("/appsetting".equals(this.path)) {
                boolean domainFailure = HostFailureUtils.isDomainFailure(throwable);
                // Example: with three hosts, index 1 gives 2 < 3 and continues, while index 2
                // gives 3 < 3 and stops.
                boolean hasNext = (this.index + 1) < this.hosts.size();
                boolean shouldSwitch = true;
                if (this.switchedFrom != null) {
                    HostSwitchTracker.trackSwitch(this.switchedFrom, this.host, this.path, HostFailureUtils.isDomainFailure(throwable) ? "dns_failed" : "api_failed", this.lastError);
                }
                if (!shouldSwitch || !hasNext) {
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [MainHostExecutor] stop failover, host=" + this.host + ", path=" + this.path + ", domainFail=" + domainFailure + ", hasNext=" + hasNext + ", err=" + throwable);
                    HostFailover.reportError(this.callback, throwable);
                    return;
                }
                int nextIndex = this.index + 1;
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [MainHostExecutor] switch next, from=" + this.host + ", to=" + this.hosts.get(nextIndex) + ", path=" + this.path + ", domainFail=" + domainFailure + ", err=" + throwable);
                // The next attempt records this host as switchedFrom and this failure as
                // lastError.
                HostFailover.tryHostAt(nextIndex, this.hosts, this.path, this.host, throwable, this.launcher, this.callback);
                return;
            }
            // Outside /appsetting, an error that still shows the host answered ends failover: an
            // HTTP status from 200 to 399, or, when no status is found, an HttpStatusException
            // with errorCode 2 within the first 20 links of the cause chain.
            boolean shouldMarkLastSuccess = false;
            try {
                int httpStatus = HostFailureUtils.getHttpStatus(throwable);
                if (httpStatus > 0) {
                    shouldMarkLastSuccess = httpStatus >= 200 && httpStatus < 400;
                } else {
                    java.lang.Throwable cur = throwable;
                    int depth = 0;
                    while (cur != null && depth < 20) {
                        if (cur instanceof HttpStatusException && ((HttpStatusException) cur).errorCode == 2) {
                            shouldMarkLastSuccess = true;
                            break;
                        }
                        java.lang.Throwable next = cur.getCause();
                        if (next == cur) {
                            break;
                        }
                        cur = next;
                        depth++;
                    }
                }
            } catch (java.lang.Throwable markError) {
                // A failure of this check leaves the flag false, so the switch decision below
                // applies.
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [MainHostFailureUtils] shouldMarkLastSuccess failed: " + markError);
            }
            // Example: a 302 status stores this host as the last success yet still reports the
            // error, and no other host is tried; a 404 skips this block.
            if (shouldMarkLastSuccess) {
                int httpStatus2 = HostFailureUtils.getHttpStatus(throwable);
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [MainHostExecutor] http reachable, mark lastSuccess, host=" + this.host + ", path=" + this.path + ", index=" + this.index + ", httpStatus=" + httpStatus2);
                MainHostManager.markHostSuccess(this.host);
                if (this.switchedFrom != null) {
                    HostSwitchTracker.trackSwitch(this.switchedFrom, this.host, this.path, "success", this.lastError);
                }
                HostFailover.reportError(this.callback, throwable);
                return;
            }
            // Example: a 500 with no DNS or TLS cause stops and reports the error, while an
            // UnknownHostException tries the next host if one remains.
            boolean domainFailure2 = HostFailureUtils.isDomainFailure(throwable);
            boolean hasNext2 = (this.index + 1) < this.hosts.size();
            // Outside /appsetting only domain-level failures move on to the next host
            boolean shouldSwitch2 = domainFailure2;
            if (this.switchedFrom != null) {
                HostSwitchTracker.trackSwitch(this.switchedFrom, this.host, this.path, HostFailureUtils.isDomainFailure(throwable) ? "dns_failed" : "api_failed", this.lastError);
            }
            if (!shouldSwitch2 || !hasNext2) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [MainHostExecutor] stop failover, host=" + this.host + ", path=" + this.path + ", domainFail=" + domainFailure2 + ", hasNext=" + hasNext2 + ", err=" + throwable);
                HostFailover.reportError(this.callback, throwable);
                return;
            }
            int nextIndex2 = this.index + 1;
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [MainHostExecutor] switch next, from=" + this.host + ", to=" + this.hosts.get(nextIndex2) + ", path=" + this.path + ", domainFail=" + domainFailure2 + ", err=" + throwable);
            HostFailover.tryHostAt(nextIndex2, this.hosts, this.path, this.host, throwable, this.launcher, this.callback);
        } catch (java.lang.Throwable handleError) {
            // If handling itself throws, the caller receives that error instead of the request's
            // error.
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> [MainHostExecutor] onError handle failed: ", handleError));
            HostFailover.reportError(this.callback, handleError);
        }
    }
}
