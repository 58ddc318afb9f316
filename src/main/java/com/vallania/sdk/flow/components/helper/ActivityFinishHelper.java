/*
 * Finishes the AdActivity found by scanning AdActivityTracker's weak references from the highest
 * index down, skipping finishing or destroyed ones and removing cleared ones. If none is live, it
 * falls back to the first live AdActivity found in AdActivityRegistry. The finish call is posted
 * to AdTaskExecutor.callbackExecutor, where liveness is checked again, and the log records whether
 * the activity came from the tracker or the registry. Any failure is only logged.
 */
package com.vallania.sdk.flow.components.helper;

import android.app.Activity;

import com.vallania.sdk.base.common.LogMessages;
import com.vallania.sdk.base.common.executor.AdTaskExecutor;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.flow.components.AdActivity;
import com.vallania.sdk.flow.components.AdActivityRegistry;
import com.vallania.sdk.flow.components.AdActivityTracker;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public abstract class ActivityFinishHelper {

    /**
     * Finish the current AdActivity.
     */
    public static void finishAdActivity() {
        try {
            String source = "tracker";

            // Search tracked activities from the newest entry for one that is still alive.
            Activity act = null;
            // The loop walks an array snapshot, so removing cleared references from the tracker
            // during the loop does not disturb it.
            Object[] activities = AdActivityTracker.activities.toArray();
            for (int j = activities.length - 1; j >= 0; j--) {
                WeakReference<AdActivity> ref = (WeakReference<AdActivity>) activities[j];
                AdActivity candidate = ref.get();
                if (candidate == null) {
                    // Only cleared references are pruned. Live activities that are finishing or
                    // destroyed are skipped but stay tracked.
                    AdActivityTracker.activities.remove(ref);
                    continue;
                }
                if (!candidate.isFinishing() && !candidate.isDestroyed()) {
                    act = candidate;
                    break;
                }
            }

            if (act == null) {
                source = "registry";
                // Fallback: iterate registry to find an active AdActivity.
                for (Activity a : new ArrayList<>(AdActivityRegistry.activitiesById.values())) {
                    if (a instanceof AdActivity && !a.isFinishing() && !a.isDestroyed()) {
                        act = a;
                        break;
                    }
                }
            }

            if (act != null) {
                // Copies are made for the lambda, since act and source are reassigned above and
                // cannot be captured directly.
                Activity finalAct = act;
                String finalSource = source;
                AdTaskExecutor.callbackExecutor.execute(() -> {
                    try {
                        // Liveness is checked again because the activity may have started
                        // finishing between the search and the moment the executor runs this task.
                        if (!finalAct.isFinishing() && !finalAct.isDestroyed()) {
                            finalAct.finish();
                            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [ActivityFinishHelper] Close activity from " + finalSource);
                        }
                    } catch (Throwable e) {
                        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> [ActivityFinishHelper] finish Failed: ", e));
                    }
                });
            } else {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [ActivityFinishHelper] no live AdActivity found");
            }

        } catch (Throwable e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> [ActivityFinishHelper] finishAdActivity Failed: ", e));
        }
    }
}
