/*
 * Plays a template video ad inside an AdActivity, with VideoPlayPresenter holding the playback
 * logic and this class adapting lifecycle calls to it. execute reads the activity, broadcast id
 * and ad response from the ComponentContext and registers itself as the activity's active
 * component. It then wraps the activity in a FullscreenVideoContainer and starts playback through
 * a new presenter, which also receives the broadcast id. Back presses are handled here against
 * presenter state, and release stops and destroys the presenter. Failures in execute are logged,
 * reported with an error code derived from the exception message, and end the activity.
 */
package com.vallania.sdk.flow.components;

import com.vallania.sdk.base.common.LogMessages;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.util.ShowFailedHelper;
import com.vallania.sdk.base.common.video.view.BaseVideoView;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.base.network.bean.VideoEvent;
import com.vallania.sdk.flow.components.helper.ActivityFinishHelper;
import com.vallania.sdk.flow.components.video.FullscreenVideoContainer;
import com.vallania.sdk.flow.components.video.VideoPlayPresenter;
import com.vallania.sdk.flow.components.video.template.hybrid.bridge.VideoHybridHost;
import com.vallania.sdk.flow.components.video.template.hybrid.bridge.HybridNotifier;
import com.vallania.sdk.flow.context.ComponentContext;
import com.vallania.sdk.flow.executor.MainThreadCallback;
import com.vallania.sdk.flow.model.ApiParams;
import com.vallania.sdk.track.TrackHelper;
import com.vallania.sdk.utils.AdUtils;

import java.util.LinkedHashMap;

import org.json.JSONObject;

/**
 * 模版渲染的组件 - 重构版本
 * 委托 VideoPlayPresenter 处理业务逻辑
 * 本类作为生命周期对接层
 */
@SceneComponent("template_play")
public class TemplatePlayComponent extends BaseViewComponent {

    /**
     * Assigned in execute and cleared only by release; back press and release both copy it into a
     * local first and check it for null.
     */
    public VideoPlayPresenter videoPresenter;
    public AdActivity activity;

    @Override
    public void execute(ComponentContext context, MainThreadCallback eventExecutor, JSONObject config) {
        try {
            if (context == null) {
                TrackHelper.trackComponentContextNull("TemplatePlayComponent");
                ActivityFinishHelper.finishAdActivity();
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                        "    >> [ShowAdComponent] component context is null, return!");
                return;
            }

            VallaniaLog.logDuration(55);
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    "    >> [TemplatePlayComponent] start (Refactored with MVP)");

            // 保存 config
            this.config = config;

            // 0. 获取 Activity
            activity = (AdActivity) context.get("activity");

            // The activity is checked before the broadcast id is read, so a missing activity is
            // reported under its own code.
            if (activity == null) {
                throw new Exception("AdActivity not found or already destroyed");
            }

            // 获取 broadcast ID
            long broadcastId = (long) context.get("broadcast_id");

            // 1. 获取广告数据
            AdResponse adResponse = (AdResponse) context.get("show_ad");
            if (adResponse == null) {
                throw new Exception("adResponse is null");
            }
            activity.setCurrentActiveComponent(this,
                    adResponse.isReleaseSupersededComponent());

            // 2. 创建容器 UI
            FullscreenVideoContainer container = new FullscreenVideoContainer(activity);

            // 3. 创建 Presenter（业务逻辑）
            videoPresenter = new VideoPlayPresenter(
                    container, context, adResponse, eventExecutor, config, broadcastId
            );

            VallaniaLog.logDuration(56);

            // 4. 开始播放
            videoPresenter.startPlay();

            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    "    >> [TemplatePlayComponent] Initialized successfully with MVP architecture");

        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE,
                    "Failed to play template", e);
            try {
                // Messages map to codes by exact match: "adResponse is null" gives 30106, the
                // missing-activity message gives 30105, and any other exception, such as a failed
                // cast of broadcast_id, gives 30102.
                String exMessage = e.getMessage() != null ? e.getMessage() : String.valueOf(e);
                if (exMessage != null) {
                    int errorCode;
                    switch (exMessage) {
                        case "AdActivity not found or already destroyed":
                            errorCode = 30105;
                            break;
                        case "adResponse is null":
                            errorCode = 30106;
                            break;
                        default:
                            errorCode = 30102;
                            break;
                    }
                    ShowFailedHelper.reportShowErrorCode(context, errorCode, exMessage);
                    // The activity is finished directly while it is still alive; otherwise the
                    // helper finishes any ad activity.
                    if (activity != null && !activity.isFinishing()) {
                        activity.finish();
                    } else {
                        ActivityFinishHelper.finishAdActivity();
                    }
                }
            } catch (Exception ex) {
                TrackHelper.trackExecuteException(context, ex.getMessage());
            }
        }
    }

    @Override
    public boolean handleBackPress() {
        // Returns true when no presenter exists, and false while the close button is hidden or if
        // a step throws. Once the close button shows, the press becomes a skip: the hybrid side
        // gets an onOmEvent of type skip, a still-live video view is reported as skipped, the
        // stuck monitor stops and all pending main-handler callbacks are dropped before the exit
        // path runs.
        VideoPlayPresenter presenter = videoPresenter;
        if (presenter != null) {
            try {
                if (presenter.closeButtonShown) {
                    // 通知 Hybrid 侧跳过事件
                    VideoHybridHost bridge = presenter.bridgeHost;
                    // The bridge or its progress tracker may be absent; in that case the skip
                    // event is simply not sent.
                    HybridNotifier notifier = bridge == null ? null : bridge.progressTracker;
                    if (notifier != null) {
                        LinkedHashMap event = new LinkedHashMap<>();
                        event.put("type", "skip");
                        notifier.dispatchEvent("onOmEvent", event);
                    }
                    BaseVideoView videoView = presenter.videoView;
                    if (videoView != null && !videoView.released) {
                        AdUtils.onVideoSkipped(presenter.context);
                    }
                    presenter.stopStuckMonitor();
                    // A null token removes every pending callback and message on the handler, so
                    // no queued playback work runs after the skip.
                    presenter.mainHandler.removeCallbacksAndMessages(null);
                    ComponentContext presenterContext = presenter.context;
                    // With a context, the exit goes through the presenter's confirm step after
                    // storing whether the reward was granted under reward_available.
                    if (presenterContext != null) {
                        presenterContext.put("reward_available", Boolean.valueOf(presenter.rewardGranted));
                        presenter.doExitConfirm("back_press");
                        return true;
                    }
                    // Reached only when the presenter has no context: it emits a close video_event
                    // and then release_player, both carrying the presenter's config, before
                    // completing and tracking close metrics.
                    MainThreadCallback executor = presenter.eventExecutor;
                    if (executor != null) {
                        ApiParams videoEventParams = new ApiParams();
                        videoEventParams.name = "video_event";
                        videoEventParams.params.put("config", presenter.config);
                        videoEventParams.params.put("video_event", VideoEvent.close);
                        executor.onIntermediateState(videoEventParams);
                        ApiParams releaseParams = new ApiParams();
                        releaseParams.name = "release_player";
                        releaseParams.params.put("config", presenter.config);
                        presenter.eventExecutor.onIntermediateState(releaseParams);
                    }
                    presenter.completeNow();
                    presenter.trackCloseMetrics("back_press");
                    return true;
                }
            } catch (Exception e) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                        LogMessages.concat("    >> [VideoPlayPresenter]  handleBackPressed Failed: ", e));
            }
            return false;
        }
        return true;
    }

    /**
     * Tears down the presenter in two separately guarded steps, so a throw while stopping the
     * stuck monitor or clearing lifecycleCallbacks still lets destroy run. Throwables are logged
     * and not rethrown, and the field is nulled afterwards, so a second call finds nothing to
     * release.
     */
    @Override
    public void release() {
        try {
            VideoPlayPresenter presenter = videoPresenter;
            if (presenter != null) {
                try {
                    presenter.stopStuckMonitor();
                    presenter.lifecycleCallbacks = null;
                } catch (Throwable t) {
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                            LogMessages.concat("    >> [VideoPlayPresenter] destroyOnSupersede pre-clean Failed: ",
                                    t));
                }
                try {
                    presenter.destroy();
                } catch (Throwable t) {
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                            LogMessages.concat("    >> [VideoPlayPresenter] destroyOnSupersede destroy Failed: ",
                                    t));
                }
                videoPresenter = null;
            }
        } catch (Throwable t) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> [TemplatePlayComponent] onSupersede Failed: ", t));
        }
    }
}
