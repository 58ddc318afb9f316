/*
 * Keeps a deque of ad sessions for one ad unit and runs loading and showing over it. A load builds
 * a ComponentContext, wraps it in a new AdSession at the head of adSessions and starts that
 * session's flow. A show picks a ready session, matching the bidding request id when one is given,
 * and submits a ShowPreloadTask through TaskExecutor. resolveShowSession, preloadTemplates and
 * onShowPreloadFinished then take a chosen session to prepareShow, which starts its show phase.
 * The showPreloading flag admits one show at a time and is released by a failure path, by flow
 * callbacks (onShowPhaseEnd, onAdClose, onAdDestroy, onError) or by a 2000 ms watchdog on handler.
 * While a show runs, showCallback overrides listener, and resetCallbackIfIdle clears it once the
 * controller is neither closed nor preloading.
 */
package com.vallania.sdk.base.common;

import static com.vallania.sdk.base.common.logging.VallaniaLog.AdLogEvent.CUSTOM;
import static com.vallania.sdk.base.common.logging.VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE;
import static com.vallania.sdk.base.common.logging.VallaniaLog.log;
import static com.vallania.sdk.base.common.logging.VallaniaLog.logDuration;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;

import com.vallania.sdk.ads.rewardads.DravivanRewardInfo;
import com.vallania.sdk.base.common.download.UnzipManager;
import com.vallania.sdk.base.common.executor.TaskExecutor;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.setting.AdTypeSettingCheckUpdateTask;
import com.vallania.sdk.base.common.setting.AdTypeSettingHolder;
import com.vallania.sdk.base.common.setting.AdUnitCheckTask;
import com.vallania.sdk.base.common.setting.AppSettingHolder;
import com.vallania.sdk.base.common.setting.UnitSettingHolder;
import com.vallania.sdk.base.common.setting.model.AdUnitSetting;
import com.vallania.sdk.base.common.util.CacheUtils;
import com.vallania.sdk.base.common.util.ShowFailedDetailHelper;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.base.network.bean.EcTemplate;
import com.vallania.sdk.flow.api.ApiResultCallback;
import com.vallania.sdk.flow.api.TrackingApiProvider;
import com.vallania.sdk.flow.components.video.template.hybrid.HybridRegistry;
import com.vallania.sdk.flow.components.video.template.style.TemplateStyleLoader;
import com.vallania.sdk.flow.context.ComponentContext;
import com.vallania.sdk.flow.model.ComponentError;
import com.vallania.sdk.track.TrackEventData;
import com.vallania.sdk.track.TrackManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The volatile and atomic fields below are read and written by show on the caller's thread, by
 * TaskExecutor tasks and by handler callbacks, so each of these paths sees the others' updates.
 */
public final class AdController extends BaseAdController {

    /**
     * Set true by onAdDestroy and false by onAdClose. While it is true, show rejects calls with
     * error 30100 and resetCallbackIfIdle keeps showCallback.
     */
    public volatile boolean closed = false;
    /**
     * Holds the listener as it was when show was called. getCallback returns it ahead of listener
     * until resetCallbackIfIdle clears it.
     */
    public volatile com.vallania.sdk.callbacks.AdCallback showCallback;
    /**
     * Gate that admits one show at a time. show takes it with compareAndSet, and it is released by
     * each show failure path, onShowPhaseEnd, onAdClose, onAdDestroy, onError with any code other
     * than 30100, and the watchdog.
     */
    public final AtomicBoolean showPreloading = new AtomicBoolean(false);
    /**
     * The runnable currently posted on handler, or null when none is pending, so cancelWatchdog
     * can be called any number of times.
     */
    public Runnable watchdogTask;
    /**
     * Ordered newest first: doLoad pushes to the head and addRecoveredSession appends to the tail,
     * so the head-first scans prefer fresh loads over recovered sessions.
     */
    public ConcurrentLinkedDeque<AdSession> adSessions = new ConcurrentLinkedDeque<>();

    /**
     * Records load timing, starts an async refresh of the ad-type settings, and restores stored
     * sessions only when the app setting recoverOnInit equals 1 and the flow config has a unit id.
     * Any exception is logged rather than thrown, so construction always completes.
     */
    public AdController(int adType, String unitId) {
        super(adType, unitId);
        try {
            log(CUSTOM, "    >> [Time Duration] start new AdController,load startTime:" + SystemClock.elapsedRealtime());
            VallaniaLog.setStartTime(SystemClock.elapsedRealtime());
            logDuration(1);
            log(CUSTOM, "    >> [Time Duration] start new AdController,load startTime:" + SystemClock.elapsedRealtime());
            // Replaces the deque made by the field initializer with another empty one before
            // anything can add to it.
            adSessions = new ConcurrentLinkedDeque<>();

            // 检查 Ad Type 设置更新
            TaskExecutor.execute(new AdTypeSettingCheckUpdateTask(AdTypeSettingHolder.INSTANCE, AdType.fromValue(adType)),
                    "AdTypeSetting_checkUpdate");

            logDuration(2);
            // With recoverOnInit set to anything but 1, no database recovery runs here; recovery
            // can still happen later through isReady or show.
            if (AppSettingHolder.instance.response.recoverOnInit == 1) {
                if (adFlowConfig != null && adFlowConfig.getUnitId() != null) {
                    logDuration(3);
                    recoveryManager.recoverFromDatabaseAsync(adFlowConfig.getUnitId());
                    logDuration(4);
                }
            } else {
                log(CUSTOM, "    >> [AdController] not recovery when controller init");
            }
        } catch (Exception e) {
            log(CUSTOM_WITH_THROWABLE, "    >> [AdController] Database recovery failed in init", e);
        }
    }

    /**
     * Sets needCall so that onAdComplete may notify the listener, prunes dead sessions, then
     * stores the options. A cache hit reported by loadFromCache ends the call.
     */
    public final void load(Map options) {
        needCall = true;
        try {
            cleanQueue();

            saveLoadParams(options);
            // 直接预加载缓存里的
            if (loadFromCache(null, false)) {
                return;
            }

            // Without a cache hit this calls loadAd with false as its last flag; the auto-load
            // paths pass true instead. Any exception here is only logged.
            loadAd(null, options, false);
        } catch (Exception e) {
            log(CUSTOM, LogMessages.concat("    >> [AdController] load Failed: ", e));
        }
    }

    /**
     * Manual loads (isAutoLoad false) must win the loading flag. A second manual load while one is
     * pending fails at once with 20102 and leaves the first one running. Auto loads skip the flag
     * and can run alongside a manual load.
     */
    @Override
    public final void doLoad(String bidData, Map map, boolean isAutoLoad) {
        logDuration(10);
        if (!isAutoLoad && !loading.compareAndSet(false, true)) {
            onLoadFailed(null, ComponentError.create(20102));
            return;
        }
        // This context carries everything the new flow reads: the session id, the bidding request
        // id, the start time, the extras, the mediation name and the auto-load marker.
        ComponentContext context = new ComponentContext();
        try {
            if (adFlowConfig != null) {
                String unitId = adFlowConfig.getUnitId();
                AdType adType = AdType.fromValue(adFlowConfig.adType);
                // Each load schedules an async refresh of the unit settings for this unit and
                // type; it does not wait for that refresh.
                TaskExecutor.execute(new AdUnitCheckTask(UnitSettingHolder.INSTANCE, unitId, adType),
                        "AdUnitSetting_checkUpdate");
            }
            logDuration(11);
            // 手动加载时带上内存中已就绪的广告
            if (!isAutoLoad && TextUtils.isEmpty(bidData)) {
                AdSession cachedSession = findReadySession();
                if (cachedSession != null && cachedSession.flow != null && cachedSession.flow.context != null) {
                    context.put("memory_cache_ad", cachedSession.flow.context.get("current_ad"));
                }
            }
            logDuration(12);
            applyExtras(map);
            // The mode resolved now is fixed into the session; setMode later pushes any new value
            // into every queued flow.
            int mode = resolveMode();
            String sessionId = UUID.randomUUID().toString();
            AdSession session = new AdSession(sessionId, mode, this);
            context.put("adSessionId", sessionId);
            putBiddingRequestId(context, bidData);
            context.put("loadStartTime", Long.valueOf(SystemClock.elapsedRealtime()));
            context.put("load_campaign_status", "init");
            context.put("extraMap", map);
            if (map != null && map.containsKey("can_close_ad")) {
                context.put("can_close_ad", map.get("can_close_ad"));
            }
            if (!TextUtils.isEmpty(mediation)) {
                context.put("mediation", mediation);
            }
            context.put("is_auto_load", Boolean.valueOf(isAutoLoad));
            // The session enters the deque before its flow starts, so findReadySession and
            // cleanQueue can see it as soon as the flow runs. Context and flow are linked both
            // ways first, because the flow reads its context through session.flow.context.
            adSessions.addFirst(session);
            session.flow.context = context;
            context.componentState = session.flow;
            session.flow.adFlowConfig = adFlowConfig;
            logDuration(13);
            session.flow.start();
            // Auto loads record their own "load" metric with is_dev_call false. The unit id comes
            // from the context ids, then from the flow config, then falls back to "".
            if (isAutoLoad) {
                TrackEventData event = new TrackEventData(context, "load");
                DravivanIds ids = getDravivanIds(context);
                String unitId;
                if (!TextUtils.isEmpty(ids.getUnitId())) {
                    unitId = ids.getUnitId();
                } else if (adFlowConfig != null) {
                    unitId = adFlowConfig.getUnitId();
                } else {
                    unitId = "";
                }
                event.adUnitId = unitId;
                TrackManager.getInstance().collectMetric(event.addParam("unit_id", unitId).addParam("is_dev_call", Boolean.FALSE));
            }
        } catch (Exception e) {
            // A failed manual load releases the loading flag and reports 20105 through
            // onLoadFailed; a failed auto load is only logged.
            log(CUSTOM, LogMessages.concat("    >> [AdController] loadAd Failed: ", e));
            if (!isAutoLoad) {
                loading.set(false);
                onLoadFailed(null, ComponentError.createCustomInternalMsg(20105, "loadAd error"));
            }
        }
    }

    /**
     * A non-empty bidding request id in options puts show into bidding mode, held in
     * needAutoLoadOnClose: then only sessions whose context carries that same id count. The guards
     * run in order and return before the gate is taken: null options give 30113, a unit mismatch
     * gives 30112, an uninitialised SDK gives 30108, and a closed controller gives 30100. Each
     * guard sends its error straight to the listener captured here.
     */
    public final void show(DravivanIds options) {
        logDuration(44);
        boolean needAutoLoadOnClose;
        com.vallania.sdk.callbacks.AdCallback callback = listener;
        String bidData = options == null ? "" : options.getBiddingRequestId();
        needAutoLoadOnClose = !TextUtils.isEmpty(bidData);
        String showId = UUID.randomUUID().toString();
        try {

            // The show metric is sent before any guard, so rejected calls are counted too. hbFlag
            // is 1 when a bidding id is present, else 0.
            TrackEventData event = new TrackEventData(null, "show")
                    .addParam("show_id", showId);

            DravivanIds tmp = getDravivanIds(null);

            String unitId = !TextUtils.isEmpty(tmp.getUnitId()) ? tmp.getUnitId() :
                    adFlowConfig != null ? adFlowConfig.getUnitId() : "";
            event = event.addParam("unit_id", unitId);
            event.hbFlag = !TextUtils.isEmpty(bidData) ? 1 : 0;
            if (!TextUtils.isEmpty(bidData)) {
                event.requestId = bidData;
            }
            TrackManager.getInstance().collectMetric(event);


            // For null options bidData was set to "", so the error context carries an empty
            // bidding id.
            if (options == null) {
                if (callback != null) {
                    ComponentError error = ComponentError.create(30113);
                    ComponentContext ctx = new ComponentContext();
                    putBiddingRequestId(ctx, bidData);
                    dispatchError(error, ctx, callback);
                }
                return;
            }

            // A mismatch needs both unit ids to be non-empty. For example, options unit "A" with
            // config unit "B" gives 30112, while an empty id on either side passes.
            String providerUnitId = adFlowConfig != null ? adFlowConfig.getUnitId() : null;
            boolean unitIdMismatch = !TextUtils.isEmpty(options.getUnitId())
                    && !TextUtils.isEmpty(providerUnitId)
                    && !TextUtils.equals(providerUnitId, options.getUnitId());

            if (unitIdMismatch) {
                if (callback != null) {
                    ComponentError error = ComponentError.create(30112);
                    ComponentContext ctx = new ComponentContext();
                    putBiddingRequestId(ctx, bidData);
                    dispatchError(error, ctx, callback);
                }
                return;
            }

            if (!VallaNiaAds.isSdkInitialized()) {
                if (callback != null) {
                    ComponentError error = ComponentError.create(30108);
                    ComponentContext ctx = new ComponentContext();
                    putBiddingRequestId(ctx, bidData);
                    dispatchError(error, ctx, callback);
                }
                return;
            }

            logDuration(45);

            if (closed) {
                if (callback != null) {
                    ComponentError error = ComponentError.create(30100);
                    ComponentContext ctx = new ComponentContext();
                    putBiddingRequestId(ctx, bidData);
                    dispatchError(error, ctx, callback);
                }
                return;
            }

            // Only the caller that flips the gate from false to true goes on. A concurrent second
            // show gets 30100 and leaves the flag set for the first.
            if (!showPreloading.compareAndSet(false, true)) {
                if (callback != null) {
                    ComponentError error = ComponentError.create(30100);
                    ComponentContext ctx = new ComponentContext();
                    putBiddingRequestId(ctx, bidData);
                    dispatchError(error, ctx, callback);
                }
                return;
            }
            // From here on the gate is held. Each exit must release it, either below or later
            // through the flow callbacks, and the watchdog releases it after 2000 ms if nothing
            // else does.
            showCallback = callback;
            scheduleWatchdog();

            AdSession confirmedSession = null;
            String lastShowFailReason = null;
            boolean biddingAdNotFoundYet = false;
            // Scans newest first and drops null entries as it goes. In bidding mode, sessions with
            // another request id are skipped, the first matching ready session is taken, and a
            // matching session that is not ready sets biddingAdNotFoundYet.
            Iterator<AdSession> confirmIterator = adSessions.iterator();
            while (confirmIterator.hasNext()) {
                AdSession candidate = confirmIterator.next();
                if (candidate == null) {
                    confirmIterator.remove();
                    continue;
                }
                if (needAutoLoadOnClose) {
                    ComponentContext advCtx = candidate.flow == null ? null : candidate.flow.context;
                    DravivanIds sessionOptions = advCtx == null ? null : getDravivanIds(advCtx);
                    String requestId = sessionOptions == null ? null : sessionOptions.getBiddingRequestId();
                    if (!TextUtils.equals(bidData, requestId)) {
                        continue;
                    }
                    if (CacheUtils.isSessionReady(candidate)) {
                        confirmedSession = candidate;
                        break;
                    } else {
                        biddingAdNotFoundYet = true;
                    }
                } else {
                    // In normal mode the first ready session wins. For each unready session passed
                    // over, its lastShowFailReason is kept, so the last one seen is reported.
                    // Sessions whose status is "finish" are reported through
                    // ShowFailedDetailHelper and removed.
                    if (CacheUtils.isSessionReady(candidate)) {
                        confirmedSession = candidate;
                        break;
                    } else {
                        logDuration(46);
                        Object failReason = candidate.flow.context.get("lastShowFailReason");
                        if (failReason != null) {
                            lastShowFailReason = failReason.toString();
                        }

                        String adStatus = (String) candidate.flow.context.get("load_campaign_status");
                        if ("finish".equals(adStatus)) {
                            ShowFailedDetailHelper.handleShowFailed(candidate, showId);
                            confirmIterator.remove();
                        }
                    }
                }
            }
            // Seeing any matching but unready bidding session ends the show with 30114. This goes
            // through onError, which also routes to getCallback, now the show-time callback, and
            // may clear it.
            if (biddingAdNotFoundYet) {
                cancelWatchdog();
                showPreloading.set(false);
                if (callback != null) {
                    ComponentError error = ComponentError.create(30114);
                    ComponentContext ctx = new ComponentContext();
                    putBiddingRequestId(ctx, bidData);
                    onError(ctx, error);
                }
                return;
            }

            logDuration(47);
            // confirmedSession may be null here; the task gets it with the bid data, the show id
            // and the last failure reason. The show is treated as failed when submit returns
            // false, or when syncStart already reads true as submit returns.
            AtomicBoolean syncStart = new AtomicBoolean(false);
            boolean scheduled = TaskExecutor.submit(
                    new ShowPreloadTask(this, syncStart, confirmedSession, bidData, showId, lastShowFailReason));
            if (!scheduled || syncStart.get()) {
                cancelWatchdog();
                showPreloading.set(false);
                if (callback != null) {
                    ComponentError error = ComponentError.createCustomInternalMsg(30101, lastShowFailReason == null ? "No ad available" : lastShowFailReason);
                    ComponentContext ctx = new ComponentContext();
                    putBiddingRequestId(ctx, bidData);
                    onError(ctx, error);
                }
                // Only non-bidding shows ask recoveryManager to check the database after this
                // failure, with force false and the source "AdShow".
                if (!needAutoLoadOnClose && adFlowConfig != null && adFlowConfig.getUnitId() != null) {
                    recoveryManager.checkDatabase(adFlowConfig.getUnitId(), false, "AdShow");
                }
                return;
            }
        } catch (Throwable e) {
            // Any Throwable releases the gate and the watchdog and reports 30101 with the
            // exception text, then clears showCallback if the controller is idle.
            cancelWatchdog();
            showPreloading.set(false);
            if (callback != null) {
                ComponentError error = ComponentError.createCustomInternalMsg(30101, String.valueOf(e));
                ComponentContext ctx = new ComponentContext();
                putBiddingRequestId(ctx, bidData);
                onError(ctx, error);
            }
            resetCallbackIfIdle();
            log(CUSTOM, LogMessages.concat("    >> [AdController] show Failed: ", e));
        }
    }

    /**
     * Intentionally does nothing for this controller.
     */
    @Override
    public final void onInitFinished(ComponentContext context) {

    }

    /**
     * Ignored unless a show holds the gate.
     */
    @Override
    public final void onShowPhaseEnd(ComponentContext context) {
        if (!showPreloading.get()) {
            return;
        }
        // A null context releases the gate but leaves showCallback in place.
        if (context == null) {
            cancelWatchdog();
            showPreloading.set(false);
            return;
        }
        // Only a context marked isShowPhase, which prepareShow sets, releases the gate and clears
        // the callback; ends of other phases are ignored.
        Boolean isShowPhase = (Boolean) context.get("isShowPhase");
        if (Boolean.TRUE.equals(isShowPhase)) {
            cancelWatchdog();
            showPreloading.set(false);
            resetCallbackIfIdle();
        }
    }

    /**
     * Marks the controller closed so later shows get 30100 until onAdClose resets the flag. The
     * gate is released before super handles the destroy.
     */
    @Override
    public final void onAdDestroy(ComponentContext context) {
        cancelWatchdog();
        showPreloading.set(false);
        closed = true;
        super.onAdDestroy(context);
    }

    /**
     * Acts only when the current callback is a RewardAdCallback. The reward name and amount come
     * from the unit setting for this ad type and unit id; if reading those ids throws, type 0 and
     * unit "" are used.
     */
    @Override
    public final void onAdReward(ComponentContext context) {
        com.vallania.sdk.callbacks.AdCallback cb = getCallback();
        if (cb instanceof com.vallania.sdk.callbacks.RewardAdCallback) {
            com.vallania.sdk.callbacks.RewardAdCallback callback = (com.vallania.sdk.callbacks.RewardAdCallback) cb;
            DravivanIds options = getDravivanIds(context);
            int adType = 0;
            String unitId = "";
            try {
                adType = adFlowConfig != null ? adFlowConfig.adType : 0;
                unitId = !TextUtils.isEmpty(options.getUnitId()) ? options.getUnitId() : "";
            } catch (Exception e) {
                log(CUSTOM, LogMessages.concat("    >> [AdController] getAdTypeAndUnitId Exception: ", e));
            }

            AdUnitSetting setting = UnitSettingHolder.INSTANCE.getUnitSetting(AdType.fromValue(adType), unitId);
            try {
                DravivanRewardInfo rewardInfo;
                // A Boolean reward_available in the context decides availability, and only in that
                // case is reward_info stored back into the context. Otherwise the reward is
                // reported as unavailable. The amount is passed as text, so 10 becomes "10".
                if (context != null && context.get("reward_available") instanceof Boolean) {
                    rewardInfo = new DravivanRewardInfo((Boolean) context.get("reward_available"),
                            setting.rewardName,
                            String.valueOf(setting.rewardAmount));
                    context.put("reward_info", rewardInfo);
                } else {
                    rewardInfo = new DravivanRewardInfo(false,
                            setting.rewardName,
                            String.valueOf(setting.rewardAmount));
                }
                DravivanRewardInfo finalRewardInfo = rewardInfo;
                callback.onAdReward(options, finalRewardInfo);
            } catch (Exception e) {
                // If building or delivering the reward throws, the callback is called again with
                // an unavailable reward built from the same setting.
                callback.onAdReward(options, new DravivanRewardInfo(false,
                        setting.rewardName,
                        String.valueOf(setting.rewardAmount)));
                log(CUSTOM, LogMessages.concat("    >> [AdController] rewardAdClose Exception: ", e));
            }

            // The reward tracking API runs after the callback, and only for reward callbacks.
            TrackingApiProvider.callTrackingApi(context, "trackAdReward");
        }
    }

    /**
     * A VideoAdCallback hears of the end card first and an endcard_show_callback metric follows.
     * The auto-load check and the end-card metrics below run for any callback type, inside their
     * own try.
     */
    @Override
    public final void onEndCardShow2(ComponentContext context) {
        com.vallania.sdk.callbacks.AdCallback cb = getCallback();
        if (cb != null && cb instanceof com.vallania.sdk.callbacks.VideoAdCallback) {
            com.vallania.sdk.callbacks.VideoAdCallback callback = (com.vallania.sdk.callbacks.VideoAdCallback) cb;
            DravivanIds options = getDravivanIds(context);
            callback.onEndCardShow(options);

            TrackEventData event = new TrackEventData(context, "endcard_show_callback")
                    .addParam("endcard_show_time", System.currentTimeMillis());
            TrackManager.getInstance().collectMetric(event);
        }
        try {
            String bidData = context == null ? null : (String) context.get("biddingRequestId");
            // shouldAutoLoad decides from the context, its bidding id, the value 2, autoLoadConfig
            // and lastAutoLoadTime. lastAutoLoadTime is updated only after an auto load is
            // started, so the next check measures from it.
            if (CacheUtils.shouldAutoLoad(context, bidData, 2, autoLoadConfig, lastAutoLoadTime)) {
                log(CUSTOM, "    >> [AdController] start autoLoad: onEndCardShow");
                loadAd(null, null, true);
                lastAutoLoadTime = SystemClock.elapsedRealtime();
            }

            // Both types default to 0 when the context is null or holds no Integer under the key.
            int endcardType = 0;
            Object typeObj;
            if (context != null && (typeObj = context.get("endcard_type")) instanceof Integer) {
                endcardType = (int) typeObj;
            }

            int endcardWebviewType = 0;
            Object webviewTypeObj;
            if (context != null && (webviewTypeObj = context.get("endcard_webview_type")) instanceof Integer) {
                endcardWebviewType = (int) webviewTypeObj;
            }
            TrackEventData event = new TrackEventData(context, "endcard_show")
                    .addParam("endcard_show_time", System.currentTimeMillis())
                    .addParam("endcard_type", endcardType)
                    .addExtra("endcard_webview_type", endcardWebviewType);
            TrackManager.getInstance().collectMetric(event);
            // A second metric named "2000144" is sent with the same show time and end-card type,
            // but without the webview type extra.
            event = new TrackEventData(context, "2000144")
                    .addParam("endcard_show_time", System.currentTimeMillis())
                    .addParam("endcard_type", endcardType);
            TrackManager.getInstance().collectMetric(event);
        } catch (Exception e) {
            log(CUSTOM, LogMessages.concat("    >> [AdController] onEndCardShow Failed: ", e));
        }
    }

    /**
     * Forwarded only when the current callback is a VideoAdCallback; other callbacks get nothing.
     */
    @Override
    public final void onAdSkip2(ComponentContext context) {
        com.vallania.sdk.callbacks.AdCallback cb = getCallback();
        if (cb != null && cb instanceof com.vallania.sdk.callbacks.VideoAdCallback) {
            com.vallania.sdk.callbacks.VideoAdCallback callback = (com.vallania.sdk.callbacks.VideoAdCallback) cb;
            DravivanIds options = getDravivanIds(context);
            callback.onAdSkip(options);
        }
    }

    /**
     * Forwarded only when the current callback is a VideoAdCallback, using the ids read from this
     * context.
     */
    @Override
    public final void onVideoComplete2(ComponentContext context) {
        com.vallania.sdk.callbacks.AdCallback cb = getCallback();
        if (cb != null && cb instanceof com.vallania.sdk.callbacks.VideoAdCallback) {
            com.vallania.sdk.callbacks.VideoAdCallback callback = (com.vallania.sdk.callbacks.VideoAdCallback) cb;
            DravivanIds options = getDravivanIds(context);
            callback.onVideoComplete(options);
        }
    }

    /**
     * Stores the mode and writes the resolved value into every queued flow, so sessions that are
     * already loaded switch mode as well.
     */
    @Override
    public final void setMode(int mode) {
        this.mode = mode;
        int resolvedMode = resolveMode();
        // 同步到队列中所有 session 的流程
        for (AdSession session : adSessions) {
            if (session != null && session.flow != null) {
                session.flow.mode = resolvedMode;
            }
        }
    }

    /**
     * A unit mismatch returns false at once, without a metric or a database check.
     */
    public final boolean isReady(DravivanIds options) {
        if (options != null) {
            String current = adFlowConfig != null ? adFlowConfig.getUnitId() : null;
            if (!TextUtils.isEmpty(options.getUnitId())
                    && !TextUtils.isEmpty(current)
                    && !TextUtils.equals(current, options.getUnitId())) {
                return false;
            }
        }

        // With a bidding id, only sessions carrying that id count; without one, any ready session
        // does.
        boolean requireBidding = options != null && !TextUtils.isEmpty(options.getBiddingRequestId());
        AdSession available = findReadySession(requireBidding ? options.getBiddingRequestId() : null);
        boolean forceRecovery = false;
        // Synchronous recovery is tried only for non-bidding checks that found nothing, when
        // forceShowFromDb equals 1 and a unit id exists; the queue is then scanned again.
        if (!requireBidding && available == null && AppSettingHolder.instance.response.forceShowFromDb == 1 && adFlowConfig != null && adFlowConfig.getUnitId() != null) {
            forceRecovery = recoveryManager.recoverAdFromDatabaseSync(adFlowConfig.getUnitId(), "force_recovery_isready");
            available = findReadySession();
        }
        boolean ready = available != null;
        // The isReady metric uses the found session's context, or null when none was found.
        TrackManager.getInstance().collectMetric(new TrackEventData(available == null || available.flow == null ? null : available.flow.context, "isReady").addParam("is_ready", ready));
        // For example, with null options, an empty queue and forceShowFromDb 0, the result is
        // false, the metric carries a null context, and checkDatabase runs with force false and
        // the source "isReady".
        if (!ready && !requireBidding && adFlowConfig != null && adFlowConfig.getUnitId() != null) {
            recoveryManager.checkDatabase(adFlowConfig.getUnitId(), forceRecovery, "isReady");
        }
        return ready;
    }

    /**
     * Linear scan of the queue. An empty or null id always returns false, and sessions lacking a
     * flow or context are skipped.
     */
    public final boolean hasResponseId(String id) {
        if (TextUtils.isEmpty(id)) {
            return false;
        }
        for (AdSession session : adSessions) {
            if (session == null || session.flow == null || session.flow.context == null) {
                continue;
            }
            AdResponse adResponse = CacheUtils.getAdResponse(session);
            if (adResponse != null && TextUtils.equals(adResponse.getId(), id)) {
                return true;
            }
        }
        return false;
    }

    // 展示期间优先使用 show 时传入的回调
    @Override
    public final com.vallania.sdk.callbacks.AdCallback getCallback() {
        // The override affects every path that calls getCallback. onAdComplete and show's guards
        // read listener directly instead.
        if (showCallback != null) {
            return showCallback;
        }
        return listener;
    }

    /**
     * Clears closed and the gate, then lets super handle the close.
     */
    @Override
    public final void onAdClose(ComponentContext context) {
        closed = false;
        cancelWatchdog();
        showPreloading.set(false);
        // Cleared only after super.onAdClose has run, so any getCallback call made inside it still
        // returns the show-time callback.
        super.onAdClose(context);
        resetCallbackIfIdle();
    }

    /**
     * A null context counts as a manual load. A missing is_auto_load entry leaves is_auto_load
     * null, which neither releases loading nor notifies the listener.
     */
    @Override
    public final void onAdComplete(ComponentContext context) {
        Boolean is_auto_load;
        if (context == null) {
            is_auto_load = Boolean.FALSE;
        } else {
            is_auto_load = (Boolean) context.get("is_auto_load");
        }
        // Only completion of a manual load releases the loading flag, and only after load has set
        // needCall.
        if (needCall && is_auto_load != null && !is_auto_load) {
            loading.set(false);
        }
        try {
            Pair<Object, String> adObject = CacheUtils.getAdAndSource(context);
            String isBidStr = adObject.second;
            DravivanIds options = getDravivanIds(context);

            if (adObject.first instanceof AdResponse) {
                options.setCreativeId(((AdResponse) adObject.first).getAdCreativeId());
            }

            // The source string sets the cache marker: "network" gives false, "cached" or "memory"
            // give true, and any other value leaves it unchanged.
            if (isBidStr.equals("network")) {
                options.setCache(false);
            } else if (isBidStr.equals("cached")) {
                options.setCache(true);
            } else if (isBidStr.equals("memory")) {
                options.setCache(true);
            }

            com.vallania.sdk.callbacks.AdCallback callback = listener;
            logDuration(42);
            // The listener, not showCallback, hears of completion, and only for manual loads.
            // trackAdLoaded runs after it, with the ad object cast to AdResponse.
            if (callback != null && needCall && is_auto_load != null && !is_auto_load) {

                callback.onAdComplete(options);
                logDuration(43);
                trackAdLoaded((AdResponse) adObject.first, context, isBidStr);
            }
        } catch (Exception e) {
            log(CUSTOM, LogMessages.concat("    >> [AdController] onAdComplete Failed: ", e));
        }
    }


    /**
     * Returns distinct response ids in queue order, newest first, and skips sessions without a
     * response. Any exception yields the ids collected so far.
     */
    public final ArrayList<String> getAdResponseIds() {
        ArrayList<String> responseIds = new ArrayList<>();
        try {
            // This is the live deque, not a copy. ConcurrentLinkedDeque iterators are weakly
            // consistent and never throw ConcurrentModificationException while other threads
            // change the deque.
            ConcurrentLinkedDeque<AdSession> copy = adSessions;
            for (AdSession session : copy) {
                AdResponse resp = CacheUtils.getAdResponse(session);
                if (resp == null || responseIds.contains(resp.getId())) {
                    continue;
                }
                responseIds.add(resp.getId());
            }
        } catch (Exception e) {
            log(CUSTOM, LogMessages.concat("    >> [AdController] convertAdSessionToResponseId Exception: ", e));
        }
        return responseIds;
    }

    /**
     * A null context is replaced with an empty one so the later lookups cannot fail.
     */
    @Override
    public final void onError(ComponentContext context, ComponentError error) {
        if (context == null) {
            context = new ComponentContext();
        }
        // Errors with code 30100 leave the watchdog and gate as they are; any other code, or a
        // null error, releases them.
        if (error == null || error.getErrorCode() != 30100) {
            cancelWatchdog();
            showPreloading.set(false);
        }
        dispatchError(error, context, getCallback());
        // The show-time callback is kept when the context holds an activity entry; otherwise it is
        // cleared if the controller is idle.
        if (context.get("activity") == null) {
            resetCallbackIfIdle();
        }
    }

    /**
     * Only the action custom_obtain_current_ad_sessions is handled, and only when the message is
     * an ApiResultCallback, which receives the current response ids. A null action throws
     * NullPointerException in the String switch, and that is caught and logged here.
     */
    @Override
    public final void onCustomEvent(String action, Object message) {
        try {
            switch (action) {
                case "custom_obtain_current_ad_sessions":
                    if (message instanceof ApiResultCallback) {
                        ApiResultCallback callback = (ApiResultCallback) message;
                        callback.onResult(getAdResponseIds());
                    }
                    break;
            }
        } catch (Exception e) {
            log(CUSTOM, LogMessages.concat("    >> [AdController] onCustomEvent Exception: ", e));
        }
    }

    /**
     * Returns false only when the session, its flow, its context or its ad response is missing, or
     * when that lookup throws. Otherwise it returns true even if template steps fail, because each
     * step has its own try.
     */
    public final boolean preloadTemplates(AdSession session) {
        ComponentContext advCtx;
        AdResponse adResponse;
        if (session == null) {
            return false;
        }
        try {
            if (session.flow == null
                    || (advCtx = session.flow.context) == null
                    || (adResponse = CacheUtils.getAdResponse(session)) == null) {
                return false;
            }
            // Refreshes the flow's mode so it matches the current controller setting before the
            // show.
            session.flow.mode = resolveMode();
        } catch (Throwable th) {
            return false;
        }
        try {
            // Registers the hybrid video template when it is not yet in
            // HybridRegistry.templateDirs, but only if its unzip directory exists and contains
            // index.html. An incomplete unzip therefore stays unregistered.
            if (adResponse.getHybridTemplate() != null
                    && !TextUtils.isEmpty(adResponse.getHybridTemplate().htmlZipUrl)) {
                HybridRegistry registry = HybridRegistry.INSTANCE;
                String htmlZipUrl = adResponse.getHybridTemplate().htmlZipUrl;
                if (!TextUtils.isEmpty(htmlZipUrl) && registry.templateDirs.get(htmlZipUrl) == null) {
                    File file = UnzipManager.getUnzipDir(htmlZipUrl);
                    if (file != null && new File(file, "index.html").exists()) {
                        registry.templateDirs.put(htmlZipUrl, file);
                    }
                }
            }
        } catch (Throwable th) {
            log(CUSTOM, LogMessages.concat("    >> [AdController] preload video hybrid Failed: ", th));
        }
        try {
            // Applies the same registration rule to each end-card template zip; null entries and
            // empty URLs are skipped.
            if (adResponse.getEcTemplates() != null && !adResponse.getEcTemplates().isEmpty()) {
                int i = 0;
                while (i < adResponse.getEcTemplates().size()) {
                    EcTemplate ecTemplate = (EcTemplate) adResponse.getEcTemplates().get(i);
                    if (ecTemplate != null) {
                        HybridRegistry registry = HybridRegistry.INSTANCE;
                        String zipUrl = ecTemplate.zipUrl;
                        if (!TextUtils.isEmpty(zipUrl) && registry.templateDirs.get(zipUrl) == null) {
                            File file = UnzipManager.getUnzipDir(zipUrl);
                            if (file != null && new File(file, "index.html").exists()) {
                                registry.templateDirs.put(zipUrl, file);
                            }
                        }
                    }
                    i++;
                }
            }
        } catch (Throwable th2) {
            log(CUSTOM, LogMessages.concat("    >> [AdController] preload endcard hybrid Failed: ", th2));
        }
        // The loaded template style is stored under template_style in the context. The finally
        // block logs the outcome and elapsed time whether or not loading threw.
        long templateStyleLoadStartTime = SystemClock.elapsedRealtime();
        boolean templateStyleSuccess = false;
        try {
            advCtx.put("template_style", TemplateStyleLoader.INSTANCE.load(adResponse));
            templateStyleSuccess = true;
        } catch (Throwable th3) {
            log(CUSTOM, "    >> [AdController] loadTemplateStyleForShow Failed: " + th3);
        } finally {
            logTemplateStyleLoad(adResponse, templateStyleSuccess,
                    SystemClock.elapsedRealtime() - templateStyleLoadStartTime);
        }
        return true;
    }

    /**
     * Priority: a ready preloaded session is used as is, with cached false.
     */
    public final ShowSession resolveShowSession(AdSession preloadedSession, String bidData) {
        if (CacheUtils.isSessionReady(preloadedSession)) {
            return new ShowSession(preloadedSession, false);
        }
        // Bidding shows never fall back to other sessions or to recovery.
        if (!TextUtils.isEmpty(bidData)) {
            return new ShowSession(null, false);
        }
        try {
            // Without a bidding id, synchronous recovery runs when forceShowFromDb equals 1, then
            // the newest ready session is used. cached reflects the recovery result. For example,
            // if recovery returns true and a ready session is then found, the result is
            // ShowSession(session, true).
            boolean forceShow = AppSettingHolder.instance.response.forceShowFromDb == 1;
            boolean forceRecoveryShow = false;
            if (forceShow) {
                logDuration(48);
                if (adFlowConfig != null && adFlowConfig.getUnitId() != null) {
                    forceRecoveryShow = recoveryManager.recoverAdFromDatabaseSync(adFlowConfig.getUnitId(), "force_recovery_show");
                    logDuration(49);
                }
            } else {
                log(CUSTOM, "    >> [AdController] show, not open forceShowFromDB");
            }
            AdSession session = findReadySession();
            logDuration(50);
            log(CUSTOM, "    >> [AdController] show preload, find session after force_recovery_show, session = " + session);
            if (session != null) {
                return new ShowSession(session, forceRecoveryShow);
            }
            return new ShowSession(null, forceRecoveryShow);
        } catch (Throwable th) {
            log(CUSTOM, LogMessages.concat("    >> [AdController] resolveShowSession Failed: ", th));
            return new ShowSession(null, false);
        }
    }

    /**
     * Success needs the chosen session to still be ready at this moment.
     */
    public final void onShowPreloadFinished(ShowSession showSession, String lastShowFailReason, String bidData) {
        try {
            boolean showPreloadSuccess = showSession != null
                    && showSession.ad != null
                    && CacheUtils.isSessionReady(showSession.ad);
            if (showPreloadSuccess) {
                logDuration(51);
                prepareShow(showSession.ad);
                // The shown session is taken out of the queue so later shows and scans cannot pick
                // it again. The gate stays held until onShowPhaseEnd, a close, an error or the
                // watchdog releases it.
                adSessions.remove(showSession.ad);
            } else {
                cancelWatchdog();
                showPreloading.set(false);
                com.vallania.sdk.callbacks.AdCallback callback = getCallback();
                // Failure releases the gate and reports 30101 with the last failure reason or "No
                // ad available".
                boolean isAutoLoad = TextUtils.isEmpty(bidData);
                if (callback != null) {
                    ComponentError error = ComponentError.createCustomInternalMsg(
                            30101,
                            lastShowFailReason == null ? "No ad available" : lastShowFailReason);
                    ComponentContext ctx = new ComponentContext();
                    putBiddingRequestId(ctx, bidData);
                    onError(ctx, error);
                }
                // Only non-bidding shows run the database check, passing whether recovery had
                // succeeded.
                if (isAutoLoad && adFlowConfig != null && adFlowConfig.getUnitId() != null) {
                    recoveryManager.checkDatabase(adFlowConfig.getUnitId(), showSession != null && showSession.cached, "AdShow");
                }
            }
        } catch (Throwable th) {
            cancelWatchdog();
            showPreloading.set(false);
            resetCallbackIfIdle();
            log(CUSTOM, LogMessages.concat("    >> [AdController] onShowPreloadFinished Failed: ", th));
        }
    }

    /**
     * Logging only. A success here means a session was chosen; recovered means it came out of
     * database recovery.
     */
    public static void logShowPreload(ShowSession showSession, long duration) {
        try {
            boolean showPreloadSuccess = showSession != null && showSession.ad != null;
            boolean forceRecoveryShow = showSession != null && showSession.cached;
            String sessionId = showPreloadSuccess ? showSession.ad.sessionId : "";
            log(
                    CUSTOM,
                    "    >> [AdController] show preload finished, success = "
                            + showPreloadSuccess
                            + ", recovered = "
                            + forceRecoveryShow
                            + ", duration = "
                            + duration
                            + ", sessionId = "
                            + sessionId);
        } catch (Throwable th) {
            log(CUSTOM, LogMessages.concat("    >> [AdController] logShowPreload Failed: ", th));
        }
    }

    /**
     * Expects a session with a non-null flow and context, as onShowPreloadFinished ensures;
     * nothing here checks for null.
     */
    public static void prepareShow(AdSession showSession) {
        ComponentContext advCtx = showSession.flow.context;
        String currentUsedAdId = (String) advCtx.get("current_used_ad_id");
        String currentUsedAdSource = (String) advCtx.get("current_used_ad_source");
        log(CUSTOM, "Showing ad: " + currentUsedAdId + " (source: " + currentUsedAdSource + ")");
        // Copies current_ad to show_ad and marks the context isShowPhase, which onShowPhaseEnd
        // uses to release the gate, before starting the "show" phase.
        advCtx.put("show_ad", advCtx.get("current_ad"));
        showSession.flow.context.put("isShowPhase", Boolean.TRUE);
        showSession.flow.startPhase("show");
    }

    /**
     * Logging only. A null adResponse throws inside the try and only the failure is logged.
     */
    public static void logTemplateStyleLoad(AdResponse adResponse, boolean success, long duration) {
        try {
            log(
                    CUSTOM,
                    "    >> [AdController] template style load finished, success = "
                            + success
                            + ", hasTemplateStyleUrl = "
                            + !TextUtils.isEmpty(adResponse.getTemplateStyleUrl())
                            + ", templateStyleId = "
                            + adResponse.getTemplateStyleId()
                            + ", duration = "
                            + duration);
        } catch (Throwable th) {
            log(CUSTOM, LogMessages.concat("    >> [AdController] logTemplateStyleLoad Failed: ", th));
        }
    }

    /**
     * An empty bid falls back to any ready session. Otherwise it returns the first ready session,
     * newest first, whose context holds the same bidding request id, or null.
     */
    @Override
    public final AdSession findReadySession(String bid) {
        if (TextUtils.isEmpty(bid)) {
            return findReadySession();
        }
        for (AdSession session : adSessions) {
            if (session == null || !CacheUtils.isSessionReady(session)) {
                continue;
            }
            ComponentContext context = session.flow == null ? null : session.flow.context;
            DravivanIds sessionOptions = context == null ? null : getDravivanIds(context);
            String reqId = sessionOptions == null ? null : sessionOptions.getBiddingRequestId();
            if (TextUtils.equals(bid, reqId)) {
                return session;
            }
        }
        return null;
    }

    /**
     * Returns the first ready session scanning from the head, which is the most recently loaded
     * one, or null if none is ready.
     */
    public final AdSession findReadySession() {
        for (AdSession session : adSessions) {
            if (session != null && CacheUtils.isSessionReady(session)) {
                return session;
            }
        }
        return null;
    }

    /**
     * Replaces any pending watchdog with a new one that fires after 2000 ms on handler.
     */
    public final void scheduleWatchdog() {
        cancelWatchdog();
        // Each method reference is a new Runnable instance, and removeCallbacks matches by
        // instance, so the field must hold the posted one.
        watchdogTask = this::onWatchdogTimeout;
        handler.postDelayed(watchdogTask, 2000L);
    }

    /**
     * Safe to call when nothing is pending; it clears the field after removing the runnable.
     */
    public final void cancelWatchdog() {
        if (watchdogTask != null) {
            handler.removeCallbacks(watchdogTask);
            watchdogTask = null;
        }
    }

    /**
     * Releases the gate only if it is still held. It neither notifies callbacks nor clears
     * showCallback.
     */
    public final void onWatchdogTimeout() {
        if (showPreloading.get()) {
            log(CUSTOM, "    >> [AdController] show preload watchdog timeout, force reset isShowPreloading");
            cancelWatchdog();
            showPreloading.set(false);
        }
    }

    /**
     * Clears showCallback only when no show is in progress and the controller is not closed.
     */
    public final void resetCallbackIfIdle() {
        if (showCallback != null && !closed && !showPreloading.get()) {
            showCallback = null;
        }
    }

    /**
     * Removes null sessions, sessions without a flow or context, and unready sessions whose status
     * is "finish". Ready sessions and sessions still loading stay. Any exception is logged and the
     * queue is left as far as it got.
     */
    public final void cleanQueue() {
        try {
            if (adSessions.isEmpty()) {
                return;
            }

            int cleanedCount = 0;
            Iterator<AdSession> iterator = adSessions.iterator();

            while (iterator.hasNext()) {
                AdSession session = iterator.next();
                if (session == null || session.flow == null) {
                    iterator.remove();
                    cleanedCount++;
                    continue;
                }

                ComponentContext context = session.flow.context;
                if (context == null) {
                    iterator.remove();
                    cleanedCount++;
                    continue;
                }

                // 检查广告是否已经缓存
                if (CacheUtils.isSessionReady(session)) {
                    // 广告已缓存，应该保留在队列中
                    continue;
                }

                // 广告未缓存，检查加载状态
                String status = (String) context.get("load_campaign_status");
                if ("finish".equals(status)) {
                    // 广告请求已结束但未缓存，移除 session
                    iterator.remove();
                    cleanedCount++;
                    log(CUSTOM, "    >> [AdController] Cleaned unready finished session: " + session.sessionId);
                }
            }

            // A count is logged only when something was removed.
            if (cleanedCount > 0) {
                log(CUSTOM, "    >> [AdController] cleanQueue completed, cleaned " + cleanedCount + " sessions");
            }
        } catch (Exception e) {
            log(CUSTOM_WITH_THROWABLE, LogMessages.concat("    >> [AdController] cleanQueue Failed: ", e), e);
        }
    }

    /**
     * Recovered sessions go to the tail, so the head-first scans choose them only after every
     * freshly loaded ready session.
     */
    public final void addRecoveredSession(AdSession session) {
        adSessions.addLast(session);
        log(CUSTOM, "    >> [AdController] Added recovered session to queue tail: " + session.sessionId);
    }
}
