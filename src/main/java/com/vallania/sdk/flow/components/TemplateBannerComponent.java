/*
 * Shows a template banner ad inside an AdActivity and adapts that activity's lifecycle to a
 * BannerPresenter. execute pulls the activity, broadcast id and ad response out of the
 * ComponentContext, then marks itself as the activity's active component. It builds a
 * FullscreenBannerContainer whose lifecycle receiver reports back to this component, hands the
 * container to a new BannerPresenter and starts loading. Resume, pause, orientation and back-press
 * events are forwarded to that presenter and its container, and onDestroyed destroys it. A failure
 * during execute is logged, reported with an error code chosen from the exception message, and
 * ends the activity.
 */
package com.vallania.sdk.flow.components;

import com.vallania.sdk.base.common.LogMessages;
import android.content.res.Configuration;

import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.util.ShowFailedHelper;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.flow.components.banner.BannerContainer;
import com.vallania.sdk.flow.components.banner.BannerPresenter;
import com.vallania.sdk.flow.components.banner.FullscreenBannerContainer;
import com.vallania.sdk.flow.components.helper.ActivityFinishHelper;
import com.vallania.sdk.flow.context.ComponentContext;
import com.vallania.sdk.flow.executor.MainThreadCallback;
import com.vallania.sdk.track.TrackEventData;
import com.vallania.sdk.track.TrackHelper;
import com.vallania.sdk.track.TrackManager;

import org.json.JSONObject;

/**
 * Template Banner 渲染给的组件 - 重构版本
 * 继承 BaseViewComponent 统一生命周期
 * 职责：协调 BannerContainer 与 BannerPresenter，自身为生命周期适配层
 */
@SceneComponent("template_banner")
public class TemplateBannerComponent extends BaseViewComponent
        implements AdActivityLifecycleReceiver.Listener {

    public AdActivity activity;
    /**
     * Set only after execute has got the activity and ad response, and cleared by onDestroyed.
     * Every handler below null-checks it, so events before a successful execute or after
     * destruction touch nothing.
     */
    public BannerPresenter bannerPresenter;

    @Override
    public void execute(ComponentContext context, MainThreadCallback eventExecutor, JSONObject config) {
        try {
            // With no context nothing can be read or reported through ShowFailedHelper, so this
            // path only tracks the null, closes any ad activity through the helper and returns.
            if (context == null) {
                TrackHelper.trackComponentContextNull("TemplateBannerComponent");
                ActivityFinishHelper.finishAdActivity();
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                        "    >> [ShowAdComponent] component context is null, return!");
                return;
            }

            VallaniaLog.logDuration(57);
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    "    >> [TemplateBannerComponent] start (Refactored with MVP)");

            this.config = config;

            // 0. 获取 AdActivity
            activity = (AdActivity) context.get("activity");
            // The broadcast id is shared by the container and by the lifecycle receiver built
            // below.
            long broadcastId = (long) context.get("broadcast_id");
            if (activity == null) {
                throw new Exception("AdActivity not found or already destroyed");
            }

            // 1. 获取广告数据
            AdResponse adResponse = (AdResponse) context.get("show_ad");
            if (adResponse == null) {
                throw new Exception("adResponse is null");
            }
            // Registered before any view is built; the flag from the response is passed through
            // unchanged.
            activity.setCurrentActiveComponent(this,
                    adResponse.isReleaseSupersededComponent());

            // 2. 创建容器 UI
            FullscreenBannerContainer container = new FullscreenBannerContainer(activity, broadcastId);
            // 注册 Activity 生命周期广播
            if (container.lifecycleReceiver == null && activity != null) {
                AdActivityLifecycleReceiver receiver = new AdActivityLifecycleReceiver(broadcastId, this);
                container.lifecycleReceiver = receiver;
                receiver.register(receiver, activity.getApplicationContext());
            }

            // 3. 创建 Presenter（业务逻辑）
            bannerPresenter = new BannerPresenter(
                    container, context, adResponse, eventExecutor, config
            );

            VallaniaLog.logDuration(58);

            // 4. 开始加载广告
            bannerPresenter.startLoading();

            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    "    >> [TemplateBannerComponent] Initialized successfully with MVP architecture");

        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE,
                    "Failed to load template banner", e);
            try {
                // The switch matches the exact messages thrown above: a missing show_ad gives
                // 30106, a missing activity gives 30105, and anything else, such as a failed cast
                // of a context value, gives 30102. A null message falls back to the exception's
                // string form.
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
                    // The activity read from the context is finished directly while it is still
                    // alive; otherwise the helper is asked to finish the ad activity.
                    if (activity != null && !activity.isFinishing()) {
                        activity.finish();
                    } else {
                        ActivityFinishHelper.finishAdActivity();
                    }
                }
            } catch (Exception ex) {
                // Errors from reporting or finishing are only tracked, not rethrown.
                TrackHelper.trackExecuteException(context, ex.getMessage());
            }
        }
    }

    @Override
    public void onCreated() {}

    @Override
    public void onStarted() {}

    @Override
    public void onResumed() {
        if (bannerPresenter != null && bannerPresenter.container != null) {
            bannerPresenter.container.resume();
        }
    }

    @Override
    public void onPaused() {
        if (bannerPresenter != null && bannerPresenter.container != null) {
            bannerPresenter.container.pause();
        }
    }

    @Override
    public void onStopped() {}

    @Override
    public void onDestroyed() {
        try {
            if (bannerPresenter != null) {
                bannerPresenter.destroy();
                // Cleared so the lifecycle, back-press and orientation handlers ignore later
                // events.
                bannerPresenter = null;
            }
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    "    >> [TemplateBannerComponent] Component destroyed");
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> [TemplateBannerComponent] onDestroyed Failed: ", e));
        }
    }

    @Override
    public boolean handleBackPress() {
        // Returns true when there is no presenter. With one, a back press is acted on only once
        // the close button shows: it tracks a close event with close_type back_press and
        // is_rewarded false, then calls onComplete on the presenter's eventListener when present,
        // and returns true. It returns false before the close button shows, or if tracking throws.
        BannerPresenter presenter = bannerPresenter;
        if (presenter != null) {
            try {
                if (presenter.closeButtonShown) {
                    TrackManager.getInstance().track(new TrackEventData(presenter.context, "close")
                            .addParam("close_type", "back_press")
                            .addParam("is_rewarded", Boolean.FALSE));
                    MainThreadCallback executor = presenter.eventListener;
                    if (executor != null) {
                        executor.onComplete();
                    }
                    return true;
                }
            } catch (Exception e) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                        LogMessages.concat("    >> [BannerPresenter] handleBackPressed Failed: ", e));
            }
            return false;
        }
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        BannerPresenter presenter = bannerPresenter;
        if (presenter != null) {
            try {
                // 屏幕方向变化时恢复容器
                if (presenter.orientation != newConfig.orientation) {
                    BannerContainer container = presenter.container;
                    if (container != null) {
                        container.resume();
                    }
                    presenter.orientation = newConfig.orientation;
                }
            } catch (Exception e) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                        LogMessages.concat("    >> [BannerPresenter] onConfigurationChanged Failed: ", e));
            }
        }
    }

}
