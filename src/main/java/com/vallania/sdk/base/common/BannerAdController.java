/*
 * Runs banner ads through load, show and teardown on top of BaseAdController. doLoad builds a
 * ComponentContext and a fresh AdSession, then starts that session's AdFlow. onAdComplete,
 * onShowComplete, onError and onAdDestroy are the overridden hooks that receive this context.
 * onAdComplete gives the publisher a VisibilityTrackingView from createBannerView. When that view
 * first becomes visible it calls showBanner, which shows the session stored under "ad_session" or
 * falls back to asynchronous recovery. Manual loads are serialized by the inherited loading flag
 * and throttled per unit: load records times through CacheUtils.recordLoadTime, and interceptLoad
 * reads them from CacheUtils.loadTimes.
 */
package com.vallania.sdk.base.common;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;
import android.view.ViewGroup;

import com.vallania.sdk.base.common.executor.TaskExecutor;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.setting.AdTypeSettingCheckUpdateTask;
import com.vallania.sdk.base.common.setting.AdTypeSettingHolder;
import com.vallania.sdk.base.common.setting.AdTypeSettingManager;
import com.vallania.sdk.base.common.setting.AdUnitCheckTask;
import com.vallania.sdk.base.common.setting.UnitSettingManager;
import com.vallania.sdk.base.common.setting.UnitSettingHolder;
import com.vallania.sdk.base.common.util.CacheUtils;
import com.vallania.sdk.base.common.util.Dips;
import com.vallania.sdk.base.common.util.ShowFailedDetailHelper;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.callbacks.AdCallback;
import com.vallania.sdk.callbacks.BannerAdCallback;
import com.vallania.sdk.flow.AdFlow;
import com.vallania.sdk.flow.components.banner.VisibilityTrackingView;
import com.vallania.sdk.flow.context.ComponentContext;
import com.vallania.sdk.flow.model.ComponentError;
import com.vallania.sdk.mobileads.adflow.AdFlowUnit;
import com.vallania.sdk.track.TrackEventData;
import com.vallania.sdk.track.TrackManager;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

/**
 * @Description Banner类型广告中心
 */
public final class BannerAdController extends  BaseAdController {

    public BannerAdController(String unitId) {
        super(AdType.BANNER.value, unitId);
        try {
            // The settings refresh runs on the executor so construction doesn't wait for it; a
            // failure to schedule it is only logged, never thrown.
            final AdTypeSettingManager manager = AdTypeSettingHolder.INSTANCE;
            final AdType adType = AdType.BANNER;
            TaskExecutor.execute(new AdTypeSettingCheckUpdateTask(manager, adType), "AdTypeSetting_checkUpdate");
        } catch (Exception ex) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE,
                    "    >> [BannerAdController] checkUpdate failed", ex);
        }
    }

    /**
     * Sizes the view in dp from the ad response and converts to pixels, using 320x50 dp when there
     * is no response. The ad is shown lazily: creating the view shows nothing, and the first
     * visibility triggers the show.
     */
    public final VisibilityTrackingView createBannerView(final AdResponse adResponse, final ComponentContext componentContext) {
        int renderWidth;
        int renderHeight;
        if (adResponse != null) {
            renderWidth = adResponse.getRenderWidth();
            renderHeight = adResponse.getRenderHeight();
        } else {
            // default banner size in dp
            renderWidth = 320;
            renderHeight =  50;
        }
        final VisibilityTrackingView visibilityTrackingView = new VisibilityTrackingView(SdkContextHolder.getInstance().getContext());
        visibilityTrackingView.setLayoutParams(new ViewGroup.LayoutParams(Dips.dpToPx(renderWidth), Dips.dpToPx(renderHeight)));
        // The view goes into the context before showBanner runs so it is already there during the
        // show, and the listener is removed afterwards so later visibility changes don't start a
        // second show.
        visibilityTrackingView.setOnBecameVisibleListener(() -> {
            try {
                componentContext.put("banner_content_view", visibilityTrackingView);
                showBanner(componentContext);
                visibilityTrackingView.setOnBecameVisibleListener(null);
            }
            catch (Exception ex) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                        LogMessages.concat("    >> [BannerAdController] presenter start Failed: ", ex));
            }
        });
        return visibilityTrackingView;
    }

    /**
     * show主入口
     */
    public final void showBanner(final ComponentContext componentContext) {
        final AdCallback callback = this.listener;
        try {
            // A fresh show id per call ties the tracked show event to the failure handling and to
            // the flow context set in showSession.
            final String showId = UUID.randomUUID().toString();
            final TrackManager trackManager = TrackManager.getInstance();
            final TrackEventData showEvent = new TrackEventData(componentContext, "show").addParam("show_id", showId);
            final DravivanIds ids = this.getDravivanIds(componentContext);
            // The event's unit id prefers the id from the context's ids, then the configured unit,
            // then an empty string.
            String eventUnitId;
            if (!TextUtils.isEmpty(ids.getUnitId())) {
                eventUnitId = ids.getUnitId();
            }
            else {
                final AdFlowUnit config = super.adFlowConfig;
                eventUnitId = config != null ? config.getUnitId() : "";
            }
            trackManager.track(showEvent.addParam("unit_id", eventUnitId));
            // Without SDK initialization the show stops after tracking, and error 30108 is
            // reported only when a listener is set.
            if (!VallaNiaAds.isSdkInitialized()) {
                if (callback != null) {
                    this.dispatchError(ComponentError.create(30108), null, this.listener);
                }
            }
            else {
                // doLoad stored the session here; a missing or not-ready session goes to the
                // failure helper and then to recovery.
                final AdSession adSession = (AdSession) componentContext.get("ad_session");
                if (CacheUtils.isSessionReady(adSession)) {
                    this.showSession(adSession, showId);
                } else {
                    ShowFailedDetailHelper.handleShowFailed(adSession, showId);
                    final AdFlowUnit config = super.adFlowConfig;
                    // Recovery needs a configured unit id; without one the show fails with error
                    // 30101.
                    if (config != null && config.getUnitId() != null) {
                        final AdQueueRecoveryManager manager = this.recoveryManager;
                        final String unitId = super.adFlowConfig.getUnitId();
                        final RecoveryResultCallback resultCallback =
                                new RecoveryResultCallback(this, componentContext, callback, showId);
                        // An empty unit id skips the executor and completes the callback
                        // synchronously with a null result.
                        if (TextUtils.isEmpty(unitId)) {
                            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                                    "AdQueueRecoveryManager [recoveryBannerSession] >> UnitId is empty, skip recovery");
                            resultCallback.onResult(null);
                        } else {
                            TaskExecutor.execute(new BannerRecoveryTask(manager, unitId, resultCallback),
                                    "recoverySessionForBannerAsync");
                        }
                    } else if (callback != null) {
                        this.dispatchError(ComponentError.create(30101), null, this.listener);
                    }
                }
            }
        }
        catch (Exception ex) {
            // Exceptions anywhere in the show path are logged and swallowed, so they never reach
            // the visibility listener that calls this method.
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> [BannerAdController] show Failed: ", ex));
        }
    }

    /**
     *  show组件向view中心传递event消息
     */
    public final void showSession(final AdSession adSession, final String showId) {
        // Readiness is checked again because this public method can be called directly, not only
        // through showBanner.
        final AdCallback callback = this.listener;
        if (!CacheUtils.isSessionReady(adSession)) {
            ShowFailedDetailHelper.handleShowFailed(adSession, showId);
            if (callback != null) {
                this.dispatchError(ComponentError.create(30101), null, this.listener);
            }
        }
        else {
            final ComponentContext context = adSession.flow.context;
            final String adId = (String) context.get("current_used_ad_id");
            final String adSource = (String) context.get("current_used_ad_source");
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "Showing ad: " + adId + " (source: " + adSource + ")");
            // The ad the flow currently holds becomes the shown ad, and show_id links it to the
            // tracked show event. isShowPhase is set before startPhase so the flag is already in
            // the context when the phase begins.
            context.put("show_ad", context.get("current_ad"));
            context.put("show_id", showId);
            final AdFlow flow = adSession.flow;
            flow.context.put("isShowPhase", Boolean.TRUE);
            flow.startPhase("show");
        }
    }

    @Override
    public final void load(final String bidData, final Map map, final boolean isAutoLoad) {
        // The interval check of interceptLoad compares with the previous load, so this load's
        // time is recorded after it.
        super.load(bidData, map, isAutoLoad);
        // Auto loads record no time, so they neither start nor reset the unit's load interval.
        if (!isAutoLoad) {
            final AdFlowUnit config = super.adFlowConfig;
            if (config != null) {
                CacheUtils.recordLoadTime(config.getUnitId());
            }
        }
    }

    /**
     * Returns true to block the load. After the base checks pass, a unit with a positive
     * loadInterval blocks any load that starts less than loadInterval ms after the recorded time.
     * For example, with an interval of 30000 and a last load 10000 ms ago, 10000 < 30000, so the
     * load fails with 20109. Math.abs makes a recorded time slightly in the future block too. A
     * missing config, an empty unit id, no recorded time or any exception lets the load go ahead.
     */
    @Override
    public final boolean interceptLoad(final String bidData, final boolean isAutoLoad) {
        try {
            if (super.interceptLoad(bidData, isAutoLoad)) {
                return true;
            }
            final AdFlowUnit config = super.adFlowConfig;
            if (config != null) {
                final String unitId = config.getUnitId();
                if (!TextUtils.isEmpty(unitId)) {
                    final int interval = UnitSettingHolder.INSTANCE.getUnitSetting(AdType.BANNER, unitId).loadInterval;
                    if (interval > 0) {
                        final AtomicLong atomicLong = (AtomicLong) CacheUtils.loadTimes.get(unitId);
                        if (atomicLong != null) {
                            if (Math.abs(System.currentTimeMillis() - atomicLong.get()) < interval) {
                                this.onLoadFailed(null, ComponentError.create(20109));
                                return true;
                            }
                        }
                    }
                }
                return false;
            }
        }
        catch (Exception ex) {
            return false;
        }
        return false;
    }

    @Override
    public final int getAdFormat() {
        return 0;
    }

    @Override
    public final void doLoad(final String bidData, final Map extraMap, final boolean isAutoLoad) {
        // A manual load must take the loading flag, so a second manual load while one is running
        // fails at once with 20102. Auto loads bypass the flag and can overlap.
        if (!isAutoLoad && !super.loading.compareAndSet(false, true)) {
            this.onLoadFailed(null, ComponentError.create(20102));
            return;
        }
        final ComponentContext componentContext = new ComponentContext();
        try {
            // Unit settings refresh asynchronously and don't delay this load.
            if (super.adFlowConfig != null) {
                final String configUnitId = super.adFlowConfig.getUnitId();
                final AdType value = AdType.fromValue(super.adFlowConfig.adType);
                final UnitSettingManager instance = UnitSettingHolder.INSTANCE;
                TaskExecutor.execute(new AdUnitCheckTask(instance, configUnitId, value), "AdUnitSetting_checkUpdate");
            }
            final String string = UUID.randomUUID().toString();
            // Each load gets its own session and id; the context keeps both so showBanner can
            // later fetch the session under ad_session.
            final AdSession adSession = new AdSession(string, 0, this);
            componentContext.put("adSessionId", string);
            componentContext.put("ad_session", adSession);
            this.putBiddingRequestId(componentContext, bidData);
            componentContext.put("loadStartTime", SystemClock.elapsedRealtime());
            componentContext.put("load_campaign_status", "init");
            componentContext.put("extraMap", extraMap);
            if (extraMap != null && extraMap.containsKey("can_close_ad")) {
                componentContext.put("can_close_ad", extraMap.get("can_close_ad"));
            }
            if (!TextUtils.isEmpty(mediation)) {
                componentContext.put("mediation", mediation);
            }
            componentContext.put("is_auto_load", isAutoLoad);
            // The flow and the context reference each other, and the config is attached, all
            // before start is called.
            final AdFlow flow = adSession.flow;
            flow.context = componentContext;
            componentContext.componentState = flow;
            flow.adFlowConfig = super.adFlowConfig;
            flow.start();
            // Only auto loads emit a load event from this method, marked with is_dev_call false.
            if (isAutoLoad) {
                final TrackEventData loadEvent = new TrackEventData(componentContext, "load");
                final DravivanIds ids = this.getDravivanIds(componentContext);
                String unitId;
                if (!TextUtils.isEmpty(ids.getUnitId())) {
                    unitId = ids.getUnitId();
                }
                else if ( super.adFlowConfig != null) {
                    unitId = super.adFlowConfig.getUnitId();
                }
                else {
                    unitId = "";
                }
                loadEvent.adUnitId = unitId;
                TrackManager.getInstance().track(loadEvent.addParam("unit_id", unitId).addParam("is_dev_call", false));
            }
        }
        catch (Exception ex) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> [BannerAdController] loadAd Failed: ", ex));
            // On failure a manual load releases the flag and reports 20105; an auto load only
            // logs, since it never took the flag.
            if (!isAutoLoad) {
                super.loading.set(false);
                this.onLoadFailed(null, ComponentError.createCustomInternalMsg(20105, "loadAd error"));
            }
        }
    }

    /**
     * A null context counts as a manual load. A context without is_auto_load yields null, which
     * skips both the flag release and the publisher callback.
     */
    @Override
    public final void onAdComplete(final ComponentContext componentContext) {
        Boolean isAutoLoad;
        if (componentContext == null) {
            isAutoLoad = false;
        }
        else {
            isAutoLoad = (Boolean) componentContext.get("is_auto_load");
        }
        // Manual loads release the loading flag here, but only when needCall is set.
        if (super.needCall && isAutoLoad != null) {
            if (!isAutoLoad) {
                super.loading.set(false);
            }
        }
        try {
            final Pair pair = CacheUtils.getAdAndSource(componentContext);
            final String adSource = (String) pair.second;
            final AdCallback callbacks = this.listener;
            if (callbacks != null && super.needCall && isAutoLoad != null) {
                // Only manual loads reach the publisher. It receives the ids with the response's
                // creative id and a banner view that shows itself once visible, and the loaded
                // event is tracked after that callback.
                if (!isAutoLoad && callbacks instanceof BannerAdCallback) {
                    final BannerAdCallback bannerCallback = (BannerAdCallback) callbacks;
                    final DravivanIds ids = this.getDravivanIds(componentContext);
                    if (pair.first instanceof AdResponse) {
                        ids.setCreativeId(((AdResponse) pair.first).getAdCreativeId());
                    }
                    bannerCallback.onAdComplete(ids, this.createBannerView((AdResponse) pair.first, componentContext));
                    BaseAdController.trackAdLoaded((AdResponse) pair.first, componentContext, adSource);
                }
            }
        }
        catch (Exception ex) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> [BannerAdController] onAdComplete Failed: ", ex));
        }
    }

    /**
     * Reports a completed show to a BannerAdCallback as onLeaveApp and tracks leave_app; other
     * callback types get nothing. A tracking failure is logged and doesn't undo the callback
     * already made.
     */
    @Override
    public final void onShowComplete(final ComponentContext componentContext) {
        final AdCallback callback = this.listener;
        if (callback != null) {
            if (callback instanceof BannerAdCallback) {
                ((BannerAdCallback) callback).onLeaveApp(this.getDravivanIds(componentContext));
                try {
                    TrackManager.getInstance().track(new TrackEventData(componentContext, "leave_app"));
                }
                catch (Exception ex) {
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                            LogMessages.concat("    >> [AdController] trackLeaveApp Exception: ", ex));
                }
            }
        }
    }

    @Override
    public final void onError(final ComponentContext componentContext, final ComponentError componentError) {
        // The error reaches the listener before markAllCompleted runs on the context.
        this.dispatchError(componentError, componentContext, super.listener);
        AdResponseStatusManager.markAllCompleted(componentContext);
    }

    @Override
    public final void onAdDestroy(final ComponentContext componentContext) {
        // Base teardown runs first, then the statuses are marked completed, as in onError.
        super.onAdDestroy(componentContext);
        AdResponseStatusManager.markAllCompleted(componentContext);
    }
}
