package com.vallania.sdk.utils;

import com.vallania.sdk.base.common.AdResponseStatusManager;
import com.vallania.sdk.flow.api.OMSDKApiProvider;
import com.vallania.sdk.flow.context.ComponentContext;

import java.util.HashMap;

/**
 * The media events of a shown video (start, quartiles, complete, pause, resume, skip, click) for
 * the ad's Open Measurement session, when its context holds one as "om_sdk"; and the release of a
 * banner's context when its show ends.
 */
public final class AdUtils {

    static void om(ComponentContext context, String event, HashMap<String, Object> params) {
        Object provider = context == null ? null : context.get("om_sdk");
        if (provider instanceof OMSDKApiProvider) {
            ((OMSDKApiProvider) provider).execute(event, params, null, context, true, null);
        }
    }

    /** Progress 0 is the start of the video, 99 its end. */
    public static void reportProgress(ComponentContext context, int progress, long duration, boolean muted) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("duration", duration);
        params.put("volume", muted ? 0f : 1f);
        om(context, progress == 0 ? "start" : "complete", params);
    }

    public static void reportVideoQuartile(ComponentContext context, int percent, long duration, boolean muted) {
        om(context, percent == 25 ? "firstQuartile" : percent == 50 ? "midpoint" : "thirdQuartile", null);
    }

    public static void notifyPauseState(ComponentContext context, boolean paused) {
        om(context, paused ? "pause" : "resume", null);
    }

    public static void onVideoSkipped(ComponentContext context) {
        om(context, "skipped", null);
    }

    public static void reportSkip(ComponentContext context) {
        onVideoSkipped(context);
    }

    public static void reportClick(ComponentContext context) {
        om(context, "adUserInteraction", null);
    }

    public static void trackOmVideoClick(ComponentContext context) {
        reportClick(context);
    }

    /** A banner's show ended: its ad is no longer in use. */
    public static void releaseContext(ComponentContext context) {
        AdResponseStatusManager.markAllCompleted(context);
    }

    /** Releases a banner's context and empties it. */
    public static void clearContext(ComponentContext context) {
        releaseContext(context);
        context.values.clear();
    }
}
