/*
 * Rebuilds a banner ad session for one unit id from stored campaigns. It reads up to the
 * configured recovery page size of valid campaigns and picks the first one not already marked as
 * used for a banner that still passes the readiness check. It then asks the recovery manager's
 * queue to create a session tagged "banner_recovery". Every path posts the result to the callback
 * executor, and that result is null on an empty unit id, an empty query, no usable candidate or an
 * exception.
 */
package com.vallania.sdk.base.common;

import android.text.TextUtils;

import com.vallania.sdk.base.common.executor.AdTaskExecutor;
import com.vallania.sdk.base.common.executor.HandlerExecutor;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.setting.AppSettingHolder;
import com.vallania.sdk.base.common.util.CacheUtils;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.flow.context.ComponentContext;

import java.util.ArrayList;

public final class BannerRecoveryTask implements Runnable {
    public final String unitId;
    /**
     * May be null, in which case the posted callback does nothing.
     */
    public final RecoveryResultCallback listener;
    public final AdQueueRecoveryManager recoveryManager;

    public BannerRecoveryTask(AdQueueRecoveryManager recoveryManager, String unitId, RecoveryResultCallback listener) {
        this.recoveryManager = recoveryManager;
        this.unitId = unitId;
        this.listener = listener;
    }

    @Override
    public void run() {
        final AdQueueRecoveryManager recoveryManager = this.recoveryManager;
        final String unitId = this.unitId;
        // Stays null unless createSession returns, so every skip or failure branch reports null to
        // the listener.
        AdSession adSession = null;
        try {
            if (TextUtils.isEmpty(unitId)) {
                final VallaniaLog.AdLogEvent customLog = VallaniaLog.AdLogEvent.CUSTOM;
                final String message = "AdQueueRecoveryManager [recoveryBannerSession] >> UnitId is empty, skip recovery";
                VallaniaLog.log(customLog, message);
            } else {
                // The page size from app settings caps how many campaigns are read, so only that
                // many valid rows are considered as candidates.
                final int recoveryQueryCount = AppSettingHolder.instance.response.recoveryPageSize;
                final ArrayList responses = AdDataProviders.INSTANCE.getCampaignDao().queryValidCampaigns(recoveryQueryCount, unitId);
                if (!responses.isEmpty()) {
                    // 取第一条未被占用且仍有效的 banner 广告
                    AdResponse response = null;
                    final int size = responses.size();
                    for (int index = 0; index < size; index++) {
                        final AdResponse candidate = (AdResponse) responses.get(index);
                        // Responses already in use as a banner are skipped, and
                        // validity is checked against a new, empty ComponentContext.
                        if (!AdResponseStatusManager.isUsed(AdType.BANNER, candidate.getId())
                                && CacheUtils.isAdReady(candidate, new ComponentContext(), true)) {
                            response = candidate;
                            break;
                        }
                    }
                    // A null here means every candidate was either already used as a banner or
                    // failed the readiness check.
                    if (response == null) {
                        final VallaniaLog.AdLogEvent customLog = VallaniaLog.AdLogEvent.CUSTOM;
                        final String message = "AdQueueRecoveryManager [recoveryBannerSession] >> can not find ad adresponse for recovery";
                        VallaniaLog.log(customLog, message);
                    } else {
                        adSession = recoveryManager.queue.createSession(response, "banner_recovery");
                    }
                } else {
                    final VallaniaLog.AdLogEvent customLog = VallaniaLog.AdLogEvent.CUSTOM;
                    final String message = "AdQueueRecoveryManager [recoveryBannerSession] >> no valid response in db, skip recovery";
                    VallaniaLog.log(customLog, message);
                }
            }
        } catch (Exception e) {
            // Exceptions from the query, the readiness check or session creation are only logged.
            // Execution falls through, so the listener is still called, normally with null.
            final String message = LogMessages.concat("AdQueueRecoveryManager [recoveryBannerSession] >> Exception : ", e);
            final VallaniaLog.AdLogEvent customLog = VallaniaLog.AdLogEvent.CUSTOM;
            VallaniaLog.log(customLog, message);
        }
        // The listener is not invoked directly; it runs on the callback executor, not on the
        // thread that ran this task.
        final HandlerExecutor executor = AdTaskExecutor.callbackExecutor;
        final RecoveryResultCallback listener = this.listener;
        // Copied into a final local so the lambda can capture the outcome.
        final AdSession result = adSession;
        executor.execute(() -> {
            if (listener != null) {
                listener.onResult(result);
            }
        });
    }
}
