/*
 * Shows a VAST companion end card inside an AdActivity, delegating display to EndCardPresenter and
 * adapting the activity's lifecycle to it. execute reads the activity, broadcast id and ad
 * response from the ComponentContext, marks itself as the active component and registers a
 * lifecycle receiver. It then builds either a native container for companion_type 2, or a web
 * container that waits for a cached web view requested through the event callback. The presenter's
 * events go to an EndCardSceneCallback wrapped in a MainThreadCallback. Failures go through
 * showError, which reports a 30102 component error, and onDestroyed tears down presenter, receiver
 * and container in that order, with release reusing it.
 */
package com.vallania.sdk.flow.components;

import com.vallania.sdk.base.common.LogMessages;
import android.content.res.Configuration;
import android.widget.PopupWindow;

import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.view.AdViewHost;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.flow.ComponentState;
import com.vallania.sdk.flow.api.ApiCallConfig;
import com.vallania.sdk.flow.api.ApiRegistry;
import com.vallania.sdk.flow.api.ApiResultCallback;
import com.vallania.sdk.flow.components.endcard.EndCardNativeContainer;
import com.vallania.sdk.flow.components.endcard.EndCardPresenter;
import com.vallania.sdk.flow.components.endcard.EndCardSceneCallback;
import com.vallania.sdk.flow.components.endcard.EndCardWebViewContainer;
import com.vallania.sdk.flow.context.ComponentContext;
import com.vallania.sdk.flow.executor.MainThreadCallback;
import com.vallania.sdk.flow.model.ApiParams;
import com.vallania.sdk.flow.model.ComponentError;

import org.json.JSONObject;

/**
 * VAST Companion 结束卡片组件 - 重构版本
 * 委托 EndCardPresenter 处理业务逻辑（Comp 广告展示）
 * 本类作为生命周期对接层
 */
@SceneComponent("vast_companion")
public class VastCompanionComponent extends BaseViewComponent
        implements AdActivityLifecycleReceiver.Listener {

    public AdActivity activity;
    /**
     * Kept so showError can report a result even from the asynchronous web-view callback.
     */
    public ComponentContext componentContext;

    public EndCardPresenter endCardPresenter;
    /**
     * Whichever container showEndCard built; onStopped dismisses its disclaimer popup and
     * onDestroyed destroys it.
     */
    public BaseFullscreenContainer container;
    /**
     * Owned by this component and unregistered in onDestroyed.
     */
    public AdActivityLifecycleReceiver lifecycleReceiver;

    @Override
    public void execute(ComponentContext context, MainThreadCallback eventExecutor, JSONObject config) {
        try {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    "    >> [VastCompanionComponent] start (Refactored with MVP)");

            // A null context is thrown rather than handled here, so it reaches showError with
            // componentContext still unset.
            if (context == null) {
                throw new Exception("ComponentContext is null");
            }
            this.componentContext = context;
            this.config = config;

            // 0. 获取 AdActivity
            activity = (AdActivity) context.get("activity");
            long broadcastId = (long) context.get("broadcast_id");
            if (activity == null) {
                throw new Exception("AdActivity not found or already destroyed");
            }

            // 1. 获取广告数据
            AdResponse adResponse = (AdResponse) context.get("show_ad");
            if (adResponse == null) {
                // The exception type and message do not change the outcome, because showError
                // reports every failure as 30102.
                throw new RuntimeException("adResponse is null");
            }
            activity.setCurrentActiveComponent(this,
                    adResponse.isReleaseSupersededComponent());

            // 2. 注册生命周期广播接收器
            lifecycleReceiver = new AdActivityLifecycleReceiver(broadcastId, this);
            lifecycleReceiver.register(lifecycleReceiver, activity.getApplicationContext());

            // 3. 创建容器 UI；终屏结束后走下一场景或关闭广告
            showEndCard(context, new MainThreadCallback(new EndCardSceneCallback(eventExecutor, context, config)), config, adResponse);

        } catch (Exception e) {
            showError(e);
        }
    }

    /** The companion's end card: native for a cached static resource (companion_type 2), else its web view. */
    public void showEndCard(ComponentContext context, MainThreadCallback eventExecutor, JSONObject config, AdResponse adResponse) throws Exception {
            // The context value is unboxed, so a missing companion_type throws into execute's
            // catch.
            int companionType = (int) context.get("companion_type");

            if (companionType == 2) {
                // Native View 结束卡片
                EndCardNativeContainer nativeContainer = new EndCardNativeContainer(activity, 2602);
                nativeContainer.context = context;
                nativeContainer.canClose = false;

                // 设置 ApiRegistry 回调
                nativeContainer.callback = new BaseFullscreenContainer.ContainerCallback() {
                    @Override
                    public void requestApi(ApiCallConfig call, ApiResultCallback callback) {
                        ApiRegistry.INSTANCE.call(call, context, callback);
                    }

                    @Override
                    public void onAction(int action) {
                        // No-op
                    }
                };
                container = nativeContainer;

                // 创建 Presenter
                endCardPresenter = new EndCardPresenter(
                        nativeContainer, context, adResponse, eventExecutor, config
                );

                // The same id given to the container is stored on the response before the native
                // end card loads.
                adResponse.setEndcard1Id(2602);
                endCardPresenter.loadNativeEndCard();

            } else {
                // Web View 结束卡片
                EndCardWebViewContainer webContainer = new EndCardWebViewContainer(activity);
                container = webContainer;

                // 设置 disclaimer 弹窗
                webContainer.initDisclaimer(adResponse);

                // 设置 ApiRegistry 回调
                webContainer.callback = new BaseFullscreenContainer.ContainerCallback() {
                    @Override
                    public void requestApi(ApiCallConfig call, ApiResultCallback callback) {
                        ApiRegistry.INSTANCE.call(call, context, callback);
                    }

                    @Override
                    public void onAction(int action) {
                        // No-op
                    }
                };

                // 创建 Presenter（业务逻辑）
                endCardPresenter = new EndCardPresenter(
                        webContainer, context, adResponse, eventExecutor, config
                );

                // 4. 获取缓存的 WebView
                ApiParams getWebViewParams = new ApiParams();
                getWebViewParams.name = "get_web_view";
                getWebViewParams.params.put("config", config);

                // Only an AdViewHost that reports impression-ready is loaded. Any other result,
                // including null or a host not yet ready, ends in showError, which reports "Failed
                // to display endcard VastCompanionComponent: WebView not ready".
                getWebViewParams.resultCallback = (data, result) -> {
                    try {
                        if (result instanceof AdViewHost) {
                            AdViewHost cachedWebView = (AdViewHost) result;
                            if (cachedWebView.isImpressionReady()) {
                                try {
                                    endCardPresenter.loadWebEndCard(cachedWebView);
                                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                                            "    >> [VastCompanionComponent] Initialized successfully with MVP architecture");
                                    return;
                                } catch (Exception e) {
                                    // A load failure is reported once and returns, so the
                                    // not-ready error below is not raised as well.
                                    showError(e);
                                    return;
                                }
                            }
                        }

                        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                                "    >> [VastCompanionComponent] Routing to EndCard1DisplayComponent (Native View)");
                        RuntimeException ex = new RuntimeException(
                                "VastCompanionComponent: WebView not ready");
                        showError(ex);
                    } catch (Exception ce) {
                        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                                LogMessages.concat("    >> [VastCompanionComponent] resultCallback Failed: ", ce));
                    }
                };
                // The request goes through eventExecutor, which execute supplies as the
                // MainThreadCallback around EndCardSceneCallback.
                eventExecutor.onIntermediateState(getWebViewParams);
            }
    }

    /**
     * Reports a display failure as a false component result with error 30102, with the exception
     * message appended. destroy_web_view is dispatched only once a presenter and config exist, so
     * failures before the presenter is built skip it. Any exception raised while reporting is
     * swallowed.
     */
    public void showError(Exception e) {
        try {
            if (endCardPresenter != null && this.config != null) {
                ComponentContext context = this.componentContext;
                if (context != null) {
                    ComponentState adEventDispatcher = context.componentState;
                    if (adEventDispatcher != null) {
                        adEventDispatcher.dispatch("destroy_web_view", null);
                    }
                }
            }
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE,
                    "Failed to display endcard", e);
            onComponentResult(null, false,
                    ComponentError.createCustomInternalMsg(30102,
                            "Failed to display endcard " + e.getMessage()),
                    componentContext);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onCreated() {}

    @Override
    public void onStarted() {}

    @Override
    public void onResumed() {
        // Resume and pause reach the ad view through the presenter, with each link checked for
        // null.
        if (endCardPresenter != null && endCardPresenter.container != null
                && endCardPresenter.container.getAdView() != null) {
            endCardPresenter.container.getAdView().resume();
        }
    }

    @Override
    public void onPaused() {
        if (endCardPresenter != null && endCardPresenter.container != null
                && endCardPresenter.container.getAdView() != null) {
            endCardPresenter.container.getAdView().pause();
        }
    }

    @Override
    public void onStopped() {
        // Disclaimer popups are dismissed when the activity stops; the two container types keep
        // their popup in separate fields, hence the two checks.
        if (container != null) {
            // 关闭合规信息弹窗
            if (container instanceof EndCardNativeContainer) {
                EndCardNativeContainer nativeContainer = (EndCardNativeContainer) container;
                try {
                    PopupWindow popup = nativeContainer.disclaimerPopup;
                    if (popup != null) {
                        popup.dismiss();
                    }
                } catch (Exception ignored) {
                }
            }
            if (container instanceof EndCardWebViewContainer) {
                EndCardWebViewContainer webContainer = (EndCardWebViewContainer) container;
                try {
                    PopupWindow popup = webContainer.disclaimerPopup;
                    if (popup != null) {
                        popup.dismiss();
                    }
                } catch (Exception ignored) {
                }
            }
        }
    }

    @Override
    public void onDestroyed() {
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                "    >> [VastCompanionComponent] onDestroy");
        // One try covers all three steps, so a throw from the presenter's destroy skips
        // unregistering the receiver and destroying the container; each finished step nulls its
        // field.
        try {
            if (endCardPresenter != null) {
                endCardPresenter.destroy();
                endCardPresenter = null;
            }
            if (lifecycleReceiver != null) {
                lifecycleReceiver.unregister(lifecycleReceiver);
                lifecycleReceiver = null;
            }
            if (container != null) {
                container.destroy();
                container = null;
            }
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    "    >> [VastCompanionComponent] Component destroyed");
        } catch (Throwable t) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> [VastCompanionComponent] onDestroyed Failed: ", t));
        }
    }

    @Override
    public boolean handleBackPress() {
        // Back handling belongs to the presenter; with no presenter, the press returns true.
        if (endCardPresenter != null) {
            return endCardPresenter.handleBackPress();
        }
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        EndCardPresenter presenter = endCardPresenter;
        if (presenter != null) {
            try {
                // 屏幕方向变化时恢复广告视图
                if (presenter.orientation != newConfig.orientation) {
                    if (presenter.container != null && presenter.container.getAdView() != null) {
                        presenter.container.getAdView().resume();
                    }
                    presenter.orientation = newConfig.orientation;
                }
            } catch (Exception e) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                        LogMessages.concat("    >> [EndCardPresenter] onConfigurationChanged Failed: ", e));
            }
        }
    }

    @Override
    public void release() {
        // Release shares onDestroyed's teardown; since each step nulls its field, calling both
        // runs each teardown only once.
        onDestroyed();
    }
}
