/*
 * Dispatches three ad-reporting actions by name to handlers that each write a fixed success
 * message to VallaniaLog. execute acts only when requestData is an AdResponse. isAsync chooses
 * between running the handler on the caller's thread and submitting it, through a post method, to
 * the shared cached thread pool. Names other than the three are ignored without any log entry.
 */
package com.vallania.sdk.flow.api;

import com.vallania.sdk.base.common.LogMessages;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.flow.context.ComponentContext;
import com.vallania.sdk.flow.model.ApiParams;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NetworkApiProvider implements ApiProvider {

    /**
     * Shared by every post call on this instance; a cached pool starts a new thread when none is
     * idle and reuses idle ones, so bursts of async reports do not queue behind each other.
     */
    public final ExecutorService executor = Executors.newCachedThreadPool();

    @Override
    public final void execute(String method, Object requestData, ApiParams paramsData, ComponentContext context, boolean isAsync, ApiResultCallback callback) {
        // A null method makes the string switch throw NullPointerException, which lands in the
        // catch below and is only logged.
        try {
            switch (method) {
                case "logRequest":
                    // Any other request type, including null, falls through without logging
                    // anything.
                    if (requestData instanceof AdResponse) {
                        if (isAsync) {
                            postLogRequest((AdResponse) requestData);
                        } else {
                            logAdRequest((AdResponse) requestData);
                        }
                    }
                    break;
                case "reportEndcardShow":
                    if (requestData instanceof AdResponse) {
                        if (isAsync) {
                            postEndcardShow((AdResponse) requestData);
                        } else {
                            logEndcardShow((AdResponse) requestData);
                        }
                    }
                    break;
                case "reportImpression":
                    if (requestData instanceof AdResponse) {
                        if (isAsync) {
                            postImpression((AdResponse) requestData);
                        } else {
                            logImpression((AdResponse) requestData);
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> [NetworkApiProvider] execute failed: ", e));
        }
    }

    public final void postLogRequest(final AdResponse response) {
        // Failures inside the task are not seen by execute's try; the log method's own catch
        // handles them on the pool thread.
        executor.execute(() -> logAdRequest(response));
    }

    public final void postEndcardShow(final AdResponse response) {
        executor.execute(() -> logEndcardShow(response));
    }

    public final void postImpression(final AdResponse response) {
        executor.execute(() -> logImpression(response));
    }

    public final void logAdRequest(AdResponse adResponse) {
        // On failure the catch logs again with the throwable variant, so an exception here never
        // reaches the caller or the pool thread.
        try {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "Ad request logged successfully");
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "Failed to log ad request", e);
        }
    }

    public final void logEndcardShow(AdResponse adResponse) {
        try {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "Endcard show reported successfully");
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "Failed to report endcard show", e);
        }
    }

    public final void logImpression(AdResponse adResponse) {
        try {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "Ad impression reported successfully");
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "Failed to report ad impression", e);
        }
    }
}
