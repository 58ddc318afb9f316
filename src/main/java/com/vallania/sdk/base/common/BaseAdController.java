package com.vallania.sdk.base.common;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.vallania.sdk.base.common.executor.TaskExecutor;
import com.vallania.sdk.base.common.setting.AppSettingHolder;
import com.vallania.sdk.base.common.setting.AppSettingManager;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.callbacks.AdCallback;
import com.vallania.sdk.flow.context.ComponentContext;
import com.vallania.sdk.flow.model.ComponentError;
import com.vallania.sdk.mobileads.adflow.AdFlowUnit;
import com.vallania.sdk.track.TrackEventData;
import com.vallania.sdk.track.TrackManager;

import org.json.JSONObject;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The ad controller of one placement: it starts loads (manual, auto and by bid), reports their
 * outcome and the show events of its flows to the host's callback. AdController (rewarded and
 * interstitial), BannerAdController and NativeAdController build on it.
 */
public abstract class BaseAdController {

    public final AdFlowUnit adFlowConfig;
    public final AdQueueRecoveryManager recoveryManager;
    public final AtomicBoolean loading = new AtomicBoolean(false);
    public final Handler handler = new Handler(Looper.getMainLooper());
    public volatile AdCallback listener;
    /** Set by a load the host asked for; auto loads report nothing until it is set. */
    public volatile boolean needCall;
    public volatile boolean byBid;
    public volatile String mediation;
    /** 0 or 1 fixes the flows' mode; any other value leaves it to the app settings' dualModeFlag. */
    public volatile int mode = -1;
    public volatile Map loadParams;
    /** When present: {"enabled", "scenes": [...], "intervalMs"} for loads that start on their own. */
    public volatile JSONObject autoLoadConfig;
    public volatile long lastAutoLoadTime;

    public BaseAdController(int adType, String unitId) {
        adFlowConfig = new AdFlowUnit(adType, unitId);
        recoveryManager = new AdQueueRecoveryManager(this);
    }

    public AdCallback getCallback() {
        return listener;
    }

    public int getAdFormat() {
        return adFlowConfig.adType;
    }

    public int resolveMode() {
        if (mode == 0 || mode == 1) {
            return mode;
        }
        AppSettingManager settings = AppSettingHolder.instance;
        return settings.response == null || settings.response.dualModeFlag == 1 ? 0 : 1;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void saveLoadParams(Map options) {
        loadParams = options;
    }

    /** Takes the mediation name a host passes in the load extras. */
    public void applyExtras(Map extras) {
        Object name = extras == null ? null : extras.get("mediation");
        if (name != null) {
            mediation = String.valueOf(name);
        }
    }

    public void load(String bidData, Map extras, boolean isAutoLoad) {
        loadAd(bidData, extras, isAutoLoad);
    }

    /** Checks whether the load may go out, then runs {@link #doLoad} on a background thread. */
    public void loadAd(String bidData, Map extras, boolean isAutoLoad) {
        if (interceptLoad(bidData, isAutoLoad)) {
            return;
        }
        TaskExecutor.execute(new LoadAdByConfigTask(this, bidData, extras == null ? loadParams : extras, isAutoLoad),
                "loadAdByConfig");
    }

    /** True when the device is blocked or the no-fill limit froze requests; the load then fails. */
    public boolean interceptLoad(String bidData, boolean isAutoLoad) {
        AppSettingManager settings = AppSettingHolder.instance;
        ComponentError error = settings.isBlackDevice() ? ComponentError.create(20110)
                : settings.isAdRequestBlocked() ? ComponentError.create(20105) : null;
        if (error == null) {
            return false;
        }
        if (!isAutoLoad) {
            onLoadFailed(null, error);
        }
        return true;
    }

    /** Builds the load's context and starts its flow. */
    public abstract void doLoad(String bidData, Map extras, boolean isAutoLoad);

    public void prepareBid(Map extras) {
        needCall = true;
        saveLoadParams(extras);
    }

    /** Reports a ready ad of this bid at once; false when there is none. */
    public boolean tryBid(String bidData, boolean manual) {
        return !TextUtils.isEmpty(bidData) && loadFromCache(bidData, !manual);
    }

    public void loadBid(String bidData, Map extras, boolean isAutoLoad) {
        loadAd(bidData, extras, isAutoLoad);
    }

    /** Reports a ready ad (of the bid, when one is given) without a request; false when there is none. */
    public boolean loadFromCache(String bidData, boolean isAutoLoad) {
        AdSession session = findReadySession(bidData);
        if (session == null) {
            return false;
        }
        AdCallback callback = listener;
        if (callback != null && !isAutoLoad) {
            DravivanIds ids = getDravivanIds(session.flow.context);
            ids.setCache(true);
            callback.onAdComplete(ids);
        }
        return true;
    }

    /** A ready session, of the given bid when it is not empty; controllers with a queue override it. */
    public AdSession findReadySession(String bidData) {
        return null;
    }

    /** A session for an ad recovered from the database, ready to show. */
    public AdSession createSession(AdResponse adResponse, String scene) {
        AdSession session = new AdSession(UUID.randomUUID().toString(), resolveMode(), this);
        ComponentContext context = new ComponentContext();
        session.flow.context = context;
        context.componentState = session.flow;
        session.flow.adFlowConfig = adFlowConfig;
        context.put("adSessionId", session.sessionId);
        putBiddingRequestId(context, null);
        context.put("adResponse", adResponse);
        context.put("current_ad", adResponse);
        context.put("current_used_ad_id", adResponse.getId());
        context.put("current_used_ad_source", "cached");
        context.put("load_campaign_status", "finish");
        context.put("is_auto_load", Boolean.TRUE);
        context.put("recovery_scene", scene);
        return session;
    }

    public void putBiddingRequestId(ComponentContext context, String bidData) {
        context.put("default_ad_model", adFlowConfig);
        if (!TextUtils.isEmpty(bidData)) {
            context.put("biddingRequestId", bidData);
        }
    }

    public DravivanIds getDravivanIds(ComponentContext context) {
        DravivanIds ids = new DravivanIds();
        ids.setUnitId(adFlowConfig.getUnitId());
        if (context != null && context.get("biddingRequestId") instanceof String) {
            ids.setBiddingRequestId((String) context.get("biddingRequestId"));
        }
        return ids;
    }

    /** A load failure, reported unless the load started on its own. */
    public void onLoadFailed(ComponentContext context, ComponentError error) {
        boolean isAutoLoad = context != null && Boolean.TRUE.equals(context.get("is_auto_load"));
        AdCallback callback = getCallback();
        if (callback != null && error != null && !isAutoLoad) {
            callback.onAdError(getDravivanIds(context), error);
        }
    }

    /** A show failure. */
    public void dispatchError(ComponentError error, ComponentContext context, AdCallback callback) {
        if (callback != null && error != null) {
            callback.onShowError(getDravivanIds(context), error);
        }
    }

    /** The flow of a load ended without an ad. */
    public void finishSession(ComponentContext context) {
        if (context == null || !Boolean.TRUE.equals(context.get("is_auto_load"))) {
            loading.set(false);
        }
    }

    public static void trackAdLoaded(AdResponse adResponse, ComponentContext context, String source) {
        TrackManager.getInstance().collectMetric(new TrackEventData(adResponse, context, "load_success")
                .addParam("source", source));
    }

    public abstract void onAdComplete(ComponentContext context);

    public void onError(ComponentContext context, ComponentError error) {
        dispatchError(error, context, getCallback());
    }

    public void onAdShown(ComponentContext context) {
        AdCallback callback = getCallback();
        if (callback != null) {
            callback.onAdShow(getDravivanIds(context));
        }
    }

    public void onAdClick(ComponentContext context) {
        AdCallback callback = getCallback();
        if (callback != null) {
            callback.onAdClick(getDravivanIds(context));
        }
    }

    public void onAdClose(ComponentContext context) {
        AdCallback callback = getCallback();
        if (callback != null) {
            callback.onAdClose(getDravivanIds(context));
        }
    }

    public void onAdReward(ComponentContext context) {
    }

    public void onAdSkip2(ComponentContext context) {
    }

    public void onEndCardShow2(ComponentContext context) {
    }

    public void onVideoComplete2(ComponentContext context) {
    }

    /** The user left the app from the ad. */
    public void onShowComplete(ComponentContext context) {
    }

    public void onInitFinished(ComponentContext context) {
    }

    public void onShowPhaseEnd(ComponentContext context) {
    }

    public void onAdDestroy(ComponentContext context) {
    }

    public void onCustomEvent(String action, Object message) {
    }

    /** Hands a flow event to the callback it names; false when it names none. */
    public boolean onFlowEvent(String event, Object data, ComponentContext context) {
        switch (event) {
            case "onShowError":
                onError(context, (ComponentError) data);
                return true;
            case "onAdShow":
                onAdShown(context);
                return true;
            case "adClick":
                onAdClick(context);
                return true;
            case "onAdClose":
                onAdClose(context);
                return true;
            case "adReward":
                onAdReward(context);
                return true;
            case "adSkip":
                onAdSkip2(context);
                return true;
            case "onEndCardShow":
                onEndCardShow2(context);
                return true;
            case "onVideoComplete":
                onVideoComplete2(context);
                return true;
            case "onLeaveApp":
                onShowComplete(context);
                return true;
            case "onAdDestroy":
                onAdDestroy(context);
                return true;
            default:
                if (event.startsWith("custom_")) {
                    onCustomEvent(event, data);
                    return true;
                }
                return false;
        }
    }
}
