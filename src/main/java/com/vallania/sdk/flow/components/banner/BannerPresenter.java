/*
 * Connects one banner container to its ad response, reports web-view and lifecycle metrics, and
 * drives loading, clicks, failure fallback and closing. The constructor sets the container
 * callbacks first. It then initialises the container by type: a fullscreen container through the
 * first matching init strategy, a view container by building its layout config. Last, it attaches
 * the click binding. After construction, startLoading hands the ad to the container with this
 * presenter as its BannerEventCallback, and the container then reports back through the on*
 * methods. loadStartTime, set in onStart, is shared by later duration metrics, and destroy clears
 * the handler tasks that startLoading may post.
 */
package com.vallania.sdk.flow.components.banner;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dravivan.sdk.ad.banner.BannerAd;
import com.vallania.sdk.R;
import com.vallania.sdk.base.common.SdkContextHolder;
import com.vallania.sdk.base.common.AdType;
import com.vallania.sdk.base.common.MessageFormatter;
import com.vallania.sdk.base.common.LogMessages;
import com.vallania.sdk.base.common.banner.BannerEventCallback;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.setting.AdTypeSettingHolder;
import com.vallania.sdk.base.common.setting.UnitSettingHolder;
import com.vallania.sdk.base.common.util.Dips;
import com.vallania.sdk.base.common.util.ShowFailedHelper;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.flow.api.OMSDKApiProvider;
import com.vallania.sdk.flow.api.TrackingApiProvider;
import com.vallania.sdk.flow.components.BannerContainerInitConfig;
import com.vallania.sdk.flow.components.BaseBannerContainer;
import com.vallania.sdk.flow.components.BaseFullscreenContainer;
import com.vallania.sdk.flow.components.helper.AdViewUtils;
import com.vallania.sdk.flow.components.helper.BannerCloseHelper;
import com.vallania.sdk.flow.components.helper.TouchCoordinateHelper;
import com.vallania.sdk.flow.components.video.strategy.BannerVideoInitStrategy;
import com.vallania.sdk.flow.components.video.strategy.CompanionVideoInitStrategy;
import com.vallania.sdk.flow.components.video.strategy.ContainerInitStrategy;
import com.vallania.sdk.flow.components.video.strategy.FullscreenInitStrategy;
import com.vallania.sdk.flow.components.video.strategy.VastInitStrategy;
import com.vallania.sdk.flow.context.ComponentContext;
import com.vallania.sdk.flow.executor.MainThreadCallback;
import com.vallania.sdk.flow.model.ApiParams;
import com.vallania.sdk.flow.model.ComponentError;
import com.vallania.sdk.mobileads.adflow.AdFlowUnit;
import com.vallania.sdk.track.TrackEventData;
import com.vallania.sdk.track.TrackHelper;
import com.vallania.sdk.track.TrackManager;
import com.vallania.sdk.utils.AdUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Banner Presenter - 管理 Banner 广告的业务逻辑、回调和生命周期
 */
public final class BannerPresenter implements BannerEventCallback {
  
  /**
   * Runs on the main looper. startLoading posts the delayed close-button reveal here and also
   * passes it to BannerCloseHelper. destroy removes every callback and message, so a pending
   * reveal cannot fire after teardown.
   */
  public final Handler mainHandler = new Handler(Looper.getMainLooper());
  public final ComponentContext context;
  public final AdResponse adResponse;
  public final MainThreadCallback eventListener;
  public final BannerContainer container;
  public final JSONObject adConfig;

  /**
   * Set to true only by the delayed task that startLoading posts for ad types that are not banner
   * types.
   */
  public boolean closeButtonShown = false;
  /**
   * Copied from the app configuration in startLoading. It keeps its previous value, initially 0,
   * when the context, resources or configuration is unavailable.
   */
  public int orientation;

  /**
   * Latches to true when onProgressChanged receives 4, and is cleared only after a later value
   * finds the ancestor and restores it.
   */
  public boolean mraidHidden = false;

  /**
   * Wall-clock milliseconds stamped by sendAdClick and also reported as click_start_time.
   */
  public long clickTime;

  /**
   * Uptime stamp from SystemClock.elapsedRealtime taken in onStart. It stays 0 until then, so a
   * duration computed before onStart equals the whole device uptime.
   */
  public long loadStartTime;

  /**
   * Exceptions from setting up callbacks or click listeners are only logged. A missing init
   * strategy or a failed view setup is thrown to the caller, so no presenter is created.
   */
  public BannerPresenter(
    BannerContainer container,
    ComponentContext context,
    AdResponse adResponse,
    MainThreadCallback eventListener,
    JSONObject adConfig
  ) throws Exception {
    this.container = container;
    this.context = context;
    this.adResponse = adResponse;
    this.eventListener = eventListener;
    this.adConfig = adConfig;
    // 1. 设置容器回调
    try {
      // Callbacks are set before any container init. If this step throws, construction goes on
      // without them.
      setupContainerCallbacks(container);
    } catch (Exception e) {
      VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> [BannerPresenter] setupContainerCallbacks Failed: ",
          e));
    }
    // 1.1 使用策略模式初始化容器（根据容器类型自动选择策略）
    if (container instanceof FullscreenBannerContainer) {
      // The strategies are checked in list order, and the first whose canHandle accepts the
      // container wins. So if several accept it, the earliest one listed is used.
      List<ContainerInitStrategy> strategies = new ArrayList<>();
      strategies.add(new CompanionVideoInitStrategy(adResponse, context));
      strategies.add(new BannerVideoInitStrategy(adResponse, context));
      strategies.add(new VastInitStrategy(adResponse, context));
      strategies.add(new FullscreenInitStrategy(adResponse));
      ContainerInitStrategy initStrategy = null;
      for (ContainerInitStrategy strategy : strategies) {
        if (strategy != null && strategy.canHandle(container)) {
          initStrategy = strategy;
          break;
        }
      }
      // When no strategy accepts the fullscreen container, the constructor fails with
      // IllegalArgumentException naming the container class.
      if (initStrategy == null) {
        throw new IllegalArgumentException("No strategy found for container: " +
            container.getClass().getSimpleName());
      }
      initStrategy.initialize(container);
    } else if (container instanceof BannerViewContainer) {
      BannerViewContainer bannerViewContainer = (BannerViewContainer) container;
      // BannerViewContainer 的初始化逻辑在这里执行（包括 initConfig 设置）
      // 0.1 判断 rightTopLogo 的显示状态
      boolean rightTopLogoShow = true; // 默认为显示

      // The top-right logo shows only when the unit setting's showType is 1. A missing context or
      // default_ad_model, or any exception in the lookup, leaves the default of shown.
      try {
        if (context != null) {
          AdFlowUnit defaultAdModel = (AdFlowUnit) context.get("default_ad_model");
          if (defaultAdModel != null) {
            // 展示类型为 1 时显示，否则不展示
            rightTopLogoShow = UnitSettingHolder.INSTANCE.getUnitSetting(
                AdType.fromValue(defaultAdModel.adType), defaultAdModel.getUnitId()).showType == 1;
          }
        }
      } catch (Exception ignored) {
      }

      // 0.2 设置 BannerContainerInitConfig
      BannerContainerInitConfig.Builder builder = new BannerContainerInitConfig.Builder();
      builder.visible = rightTopLogoShow;

      // 设置广告尺寸
      if (adResponse != null) {
        // The render size copied here feeds the close-button size check below. When adResponse is
        // null the builder keeps its own defaults.
        builder.width = adResponse.getRenderWidth();
        builder.height = adResponse.getRenderHeight();
      }

      bannerViewContainer.initConfig = new BannerContainerInitConfig(builder);
      // 使用 initConfig 初始化视图
      try {
        // Any exception while inflating or wiring the layout is logged and then rethrown, so the
        // constructor fails.
        bannerViewContainer.initRootView(R.layout.zm_banner_view_layout);

        if (bannerViewContainer.rootView != null) {
          bannerViewContainer.setupLogo();

          // 1. 首先判断尺寸是否达到显示异形的最小条件
          if (bannerViewContainer.closeButton != null) {
            // The large close button needs a config of at least 300 by 200. For example, 320x250
            // passes and gets a 21 dp button with the large icon, while 320x50 fails on height and
            // keeps the layout's default button.
            boolean isSizeInsufficient = (bannerViewContainer.initConfig == null ||
                    bannerViewContainer.initConfig.width < 300 ||
                    bannerViewContainer.initConfig.height < 200);

            if (!isSizeInsufficient) {
              // 2. 尺寸满足时，更改关闭按钮的尺寸和样式
              int size = Dips.dpToPx(21);
              bannerViewContainer.closeButton.setLayoutParams(new LinearLayout.LayoutParams(size, size));

              bannerViewContainer.closeButton.setImageResource(R.mipmap.vallania_ad_large_close);
            }
          }

          // These views are looked up after setupLogo. overlayView is later registered as a
          // friendly view in startOmTracking.
          bannerViewContainer.webViewContainerView = (FrameLayout) bannerViewContainer.rootView.findViewById(R.id.banner_webview_container);
          bannerViewContainer.overlayView = bannerViewContainer.rootView.findViewById(R.id.banner_top_right_layout);

          // 设置 rightTopLogo 的显示状态
          if (bannerViewContainer.rightTopLogo != null) {
            // Uses the same visibility flag that went into initConfig, so the logo matches the
            // config.
            bannerViewContainer.rightTopLogo.setVisibility(builder.visible ? View.VISIBLE : View.GONE);
          }
        }
      } catch (Exception e) {
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> [BannerViewContainer] initViews Failed: ", e));
        throw e;
      }
    }
    
    // 3. 设置点击监听
    if (container != null) {
      // Runs for every non-null container, whatever branch above it took.
      setupClickListeners(container);
    }
  }
  
  /**
   * 设置容器回调
   * 使用独立的回调类处理不同容器的回调
   */
  private void setupContainerCallbacks(BannerContainer container) {
    // 处理 Native 容器的回调
    if (container instanceof BaseBannerContainer) {
      // Each matching container type gets its own adapter wrapping this presenter, and the
      // container reports events through that adapter.
      BaseBannerContainer baseBannerContainer = (BaseBannerContainer) container;
      baseBannerContainer.callback = new BannerPresenterCallback(this);
    }
    
    // 处理 Fullscreen 容器的回调
    if (container instanceof BaseFullscreenContainer) {
      BaseFullscreenContainer baseFullscreenContainer = (BaseFullscreenContainer) container;
      baseFullscreenContainer.callback = new BannerFullscreenCallback(this);
    }
  }
  
  /**
   * 设置点击监听器
   */
  private void setupClickListeners(BannerContainer container) {
    try {
      // If building or attaching the binding throws, the error is only logged and the presenter
      // works without click handling.
      BannerBinding bannerBinding = new BannerBinding(this, container);
      container.setListener(bannerBinding);

    } catch (Exception e) {
      VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> [BannerPresenter] setupClickListeners Failed: ",
          e));
    }
  }

  @Override
  public void onReady() {
    // The steps run in order: the web_ad_show metric, the banner_show intermediate state carrying
    // adConfig, the onAdShow dispatch, then measurement tracking on the container's web view. An
    // exception skips the remaining steps and is only logged.
    try {
      VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,"    >> [BannerPresenter] callbackAdShow");

      // 上报 metrics: 广告展示成功
      String webLoadType = "";
      if (adResponse != null) {
        // The load type is an empty string when there is no ad response. The same pattern repeats
        // in the other metric handlers.
        webLoadType = AdResponse.getMraidType(adResponse.getMraid());
      }

      TrackManager.getInstance().collectMetric(new TrackEventData(context, "web_ad_show")
              .addParam("web_load_type", webLoadType));

      if (eventListener != null) {
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [BannerPresenter] callback banner_show!");
        ApiParams bannerShow = new ApiParams();
        bannerShow.name = "banner_show";
        bannerShow.params.put("config", adConfig);
        eventListener.onIntermediateState(bannerShow);
      }
      if (context != null && context.componentState != null) {
        context.componentState.dispatch("onAdShow", null);
      }

      if (container != null) {
        startOmTracking(container.getWebView());
      }
    } catch (Exception e) {
      VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> [BannerPresenter] callbackAdShow Failed: "
          , e));
    }
  }

  @Override
  public void onProgressChanged(int progress) {
    try {
      // A value of 4 hides the BannerAd ancestor. While hidden, any later value shows it again and
      // clears the latch. Values that arrive while not hidden return early. Example: 4 sets it to
      // GONE, then 2 sets it to VISIBLE, then 3 does nothing.
      if (progress == 4) {
        mraidHidden = true;
      }
      if (!mraidHidden) {
        return;
      }
      if (!(container instanceof BannerViewContainer)) {
        return;
      }
      BannerViewContainer bannerViewContainer = (BannerViewContainer) container;
      // 方法：通过 rootView 向上查找 BannerAd 父容器
      View bannerAd = null;
      View rootView = bannerViewContainer.rootView;
      if (rootView == null) {
        return;
      }
      // 向上查找父容器（最多6层）
      View currentView = rootView;
      // Climbs at most six parents from rootView and stops at the first parent that is not a
      // ViewGroup. If no BannerAd is found the method returns, and mraidHidden keeps its current
      // value.
      for (int level = 0; level < 6; level++) {
        try {
          ViewParent parent = currentView.getParent();
          if (parent instanceof BannerAd) {
            bannerAd = (BannerAd) parent;
            break;
          }
          if (parent instanceof ViewGroup) {
            currentView = (View) parent;
          } else {
            break;
          }
        } catch (Exception e) {
          VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [BannerPresenter] findParentBannerAd Failed: " + e);
          break;
        }
      }
      if (bannerAd == null) {
        return;
      }
      // Returns without clearing mraidHidden, so the next progress value of any other kind takes
      // the restore path.
      if (progress == 4) {
        // 成功找到 BannerAd，设置可见性
        bannerAd.setVisibility(View.GONE);
        return;
      }
      // The latch is cleared even when the ancestor was already visible.
      if (bannerAd.getVisibility() == View.GONE) {
        bannerAd.setVisibility(View.VISIBLE);
      }
      mraidHidden = false;
    } catch (Exception e) {
      VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> [BannerPresenter] onMraidStateChanged Failed: ", e));
    }
  }

  @Override
  public void onError(int primaryError, String certificate, String url) {
    try {
      // Logs the SSL error and sends it as a webview_received_ssl_error metric with the code,
      // certificate text, URL and load type.
      String msg = String.format(Locale.getDefault(), "primaryError:%d, certificate:%s, url:%s", primaryError, certificate, url);
      VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [BannerPresenter] onWebViewReceivedSSLError msg: " + msg);

      // 获取 webLoadType
      String webLoadType = "";
      if (adResponse != null) {
        webLoadType = AdResponse.getMraidType(adResponse.getMraid());
      }

      TrackManager.getInstance().collectMetric(new TrackEventData(context, "webview_received_ssl_error")
              .addParam("error_code", primaryError)
              .addParam("describe", certificate)
              .addParam("webview_url", url)
              .addParam("web_load_type", webLoadType));
    } catch (Exception e) {
      VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> [BannerPresenter] onWebViewReceivedSSLError Failed: "
          , e));
    }
  }

  @Override
  public void onRenderGone(RenderProcessGoneDetail detail, boolean showed) {
    // Unlike the other handlers, this one is not wrapped in a try block, so exceptions reach the
    // caller.
    VallaniaLog.logDuration(75);

    // RenderProcessGoneDetail.didCrash exists only from API 26. The status is therefore crash or
    // system only there, and unknown for older devices or a null detail.
    boolean isCrash = detail != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;

    if (isCrash) {
      VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [BannerPresenter] onRenderProcessGone isCrash: " + detail.didCrash());
    }

    // Uses fixed error code 40001 with isCloseError false, so the fallback image can appear when
    // native safety is enabled.
    ComponentError error = ComponentError.create(40001);
    handleShowFailure(error, showed, false);

    String status = "unknown";
    if (detail != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      if (detail.didCrash()) {
        status = "crash";
      } else {
        status = "system";
      }
    }
    String webLoadType = AdResponse.getMraidType(adResponse.getMraid());
    TrackManager.getInstance().collectMetric(new TrackEventData(context, "web_render_gone")
            .addParam("web_load_type", webLoadType)
            .addParam("status",status)
            .addParam("ad_is_showing", showed)
    );
  }

  /**
   * Puts the views that overlay the ad into the context before calling start_html, because the
   * provider reads them from there. A view container stores a list under omFriendlyViews, only
   * when the list is non-empty. Other containers store the close button and brand view under
   * separate keys. All exceptions are swallowed.
   */
  public void startOmTracking(WebView adView) {
    if (adView == null) {
      return;
    }
    try {
      if (context != null && container != null) {
        if (this.container instanceof BannerViewContainer) {
          // 收集所有需要添加 FriendlyObstruction 的 View
          ArrayList<View> friendlyViews = new ArrayList<>();

          // 添加 overlayView (右上角关闭按钮区域)
          View overlayView = ((BannerViewContainer) this.container).overlayView;
          if (overlayView != null) {
            // Tags the overlay so that, in the list, it can be told apart from closeReasonView.
            overlayView.setTag("closeView");
            friendlyViews.add(overlayView);
          }

          // 添加 closeReasonView (关闭原因选项框)
          View closeReasonView = ((BannerViewContainer) this.container).closeReasonView;
          if (closeReasonView != null) {
            friendlyViews.add(closeReasonView);
          }

          // 将所有友好视图放入 context，供 OMSDKApiProvider.start_html 使用
          if (!friendlyViews.isEmpty()) {
            context.put("omFriendlyViews", friendlyViews);
          }
        }else{
          ImageView closeButton = this.container.getCloseButton();
          View brandView = this.container.getBrandView();
          // 将 closeView 和 brandView 放入 context，供 OMSDKApiProvider.start_html 使用
          context.put("closeView", closeButton);
          context.put("brandView", brandView);
        }
      }

      ComponentContext componentContext = this.context;
      if (componentContext != null) {
          // Tracking starts only when an om_sdk provider was placed in the context. Otherwise the
          // friendly views are stored but unused.
          OMSDKApiProvider omSdk = (OMSDKApiProvider) componentContext.get("om_sdk");

          if (omSdk != null) {
              omSdk.execute("start_html", adView, null, componentContext, true, null);
          }
      }
    } catch (Exception ignored) {
    }
  }

  /**
   * Error 40004 is treated as a close. closeAd runs first, then handleShowFailure is called with
   * isCloseError set, which suppresses the fallback image. The web_load_failed metric carries the
   * time since onStart and web_impression set to 1 if the ad was showing, otherwise 0.
   */
  @Override
  public void onFailureWithFlag(ComponentError error, boolean showed) {
    try {
      VallaniaLog.logDuration(76);
      VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,"    >> [BannerPresenter] callbackAdShowFailed error=" + error.toString() + ", isShowing="+showed);
      boolean isCloseError = false;

      int errorCode = error.getErrorCode();
      if(errorCode == 40004){
        isCloseError = true;
        closeAd();
      }
      handleShowFailure(error, showed, isCloseError);

      // 上报 metrics: 加载失败
      if(adResponse != null){
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,"    >> [BannerPresenter] callbackAdShowFailed ");
        String webLoadType = AdResponse.getMraidType(adResponse.getMraid());
        TrackManager.getInstance().collectMetric(new TrackEventData(context, "web_load_failed")
                .addParam("web_load_type", webLoadType)
                .addParam("error_msg", error.getMessage())
                .addParam("error_code", error.getErrorCode())
                .addExtra("web_impression", showed ? 1 : 0)
                .addParam("duration", SystemClock.elapsedRealtime() - loadStartTime));

      }
    } catch (Exception e) {
      VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> [BannerPresenter] callbackAdShowFailed failed, e:", e));
    }
  }

  /**
   * A show error is reported only while the ad has not been shown yet. The fallback image and
   * web_native_safety metric need native safety enabled and a failure that is not a close.
   */
  public void handleShowFailure(ComponentError error, boolean showed, boolean isCloseError) {
    try {
      if(!showed && error != null && context != null) {
        ShowFailedHelper.reportShowError(context, error);
      }
      if(container != null && container.isNativeSafetyEnabled() && !isCloseError){
        String webLoadType = AdResponse.getMraidType(adResponse.getMraid());
        TrackManager.getInstance().collectMetric(new TrackEventData(context, "web_native_safety")
                .addParam("web_load_type", webLoadType));
        container.showFallbackImage();
      }
    } catch (Exception e) {
      VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> [BannerPresenter] failedHandler failed, e:", e));
    }
  }

  @Override
  public void onFailure(ComponentError error) {
    // 无需处理
  }

  @Override
  public void onUrl(String url) {
    String vallaniaLog = LogMessages.concat("    >> [BannerPresenter] onCheckedAuto url: ",
        url);
    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, vallaniaLog);

    String webLoadType = AdResponse.getMraidType(adResponse.getMraid());
    TrackManager.getInstance().collectMetric(new TrackEventData(context, "web_auto")
            .addParam("web_load_type", webLoadType)
            .addParam("auto_url", url));
  }

  @Override
  public void onDone(boolean isMainFrame, String describe, String url, int errorCode) {
    try {
      String msg = String.format(Locale.getDefault(), "isMainFrame:%b, errorCode:%d, desc:%s, url:%s",
              isMainFrame, errorCode, describe, url);
      VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
              "    >> [BannerPresenter] onWebViewReceivedHttpError msg: " + msg);

      // 获取 webLoadType
      String webLoadType = "";
      if (adResponse != null) {
        webLoadType = AdResponse.getMraidType(adResponse.getMraid());
      }

      TrackManager.getInstance().collectMetric(new TrackEventData(context, "webview_received_http_error")
              .addParam("is_main_frame", isMainFrame)
              .addParam("error_code", errorCode)
              .addParam("describe", describe)
              .addParam("webview_url", url)
              .addParam("web_load_type", webLoadType));
    } catch (Exception e) {
      VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
              LogMessages.concat("    >> [BannerPresenter] onWebViewReceivedHttpError Failed: ", e));
    }
  }

  @Override
  public void onClick() {
    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [BannerPresenter] onAdsStartClicked");
  }

  @Override
  public void onMessage(String url) {
    VallaniaLog.logDuration(74);
    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,"    >> [BannerPresenter] onPageFinished ");
    String webLoadType = "";
    if (adResponse != null) {
      webLoadType = AdResponse.getMraidType(adResponse.getMraid());
    }

    TrackManager.getInstance().collectMetric(new TrackEventData(context, "web_page_finished")
            .addParam("web_load_type", webLoadType)
            .addParam("webview_url", url));
  }

  @Override
  public void onFinish(boolean isMainFrame, String describe, String url, int errorCode) {
    try {
      String msg = String.format(Locale.getDefault(), "isMainFrame:%b, errorCode:%d, desc:%s, url:%s",
              isMainFrame, errorCode, describe, url);
      VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
              "    >> [BannerPresenter] onWebViewReceivedError msg: " + msg);

      // 获取 webLoadType
      String webLoadType = "";
      if (adResponse != null) {
        webLoadType = AdResponse.getMraidType(adResponse.getMraid());
      }

      TrackManager.getInstance().collectMetric(new TrackEventData(context, "webview_received_error")
              .addParam("is_main_frame", isMainFrame)
              .addParam("error_code", errorCode)
              .addParam("describe", describe)
              .addParam("webview_url", url)
              .addParam("web_load_type", webLoadType));
    } catch (Exception e) {
      VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
              LogMessages.concat("    >> [BannerPresenter] onWebViewReceivedError Failed: ", e));
    }
  }

  @Override
  public void onExpand() {
    try {
      TrackHelper.trackMraidPostSupport(context, adResponse, this.adResponse.getMraid());
    } catch (Exception e) {
      VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> [EndCardCompanionComponent]  onMraidPostSupport Failed: "
          , e));
    }
  }

  @Override
  public void onScript(String deeplink) {
    try {
      VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,"    >> [BannerPresenter] callbackAdClick url=: "+deeplink);
      if (adResponse == null) {
        return;
      }
      // 使用 AdViewUtils.handleAdClick 统一处理点击逻辑
      BannerClickHandler clickHandler = new BannerClickHandler(this, deeplink);
      AdViewUtils.handleAdClick(adResponse, container.getContentContainer(), clickHandler);
    } catch (Throwable e) {
      VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> [BannerPresenter] callbackAdClick Failed: "
          , e));
    }
  }

  @Override
  public void onCollapse() {
    try {
      TrackHelper.trackMraidPreSupport(context, adResponse, this.adResponse.getMraid());
    } catch (Exception e) {
      VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
          LogMessages.concat("    >> [EndCardCompanionComponent]  onMraidPreSupport Failed: ", e));
    }
  }

  @Override
  public void onShow() {
    TrackHelper.trackInvalidMraid(adResponse,context);
  }

  @Override
  public void onStart() {
    try {
      loadStartTime = SystemClock.elapsedRealtime();
      String webLoadType = AdResponse.getMraidType(adResponse.getMraid());
      TrackManager.getInstance().collectMetric(new TrackEventData(context, "web_load_start")
              .addParam("web_load_type", webLoadType)
              .addParam("start_time", System.currentTimeMillis()));
      // 调用 trackAdLoad 方法
      TrackingApiProvider.callTrackingApi(context, "trackAdLoad");
    } catch (Exception e) {
      VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
          LogMessages.concat("    >> [BannerPresenter] onLoadStart Failed: ", e));
    }
  }

  @Override
  public void onClose() {
    try {
      if(container != null && container.isFullscreen()){
        int requestedOrientation = container.getRequestedOrientation();
        if(requestedOrientation != -1){
          container.setOrientation(requestedOrientation);
        }
      }
      String webLoadType = AdResponse.getMraidType(adResponse.getMraid());
      TrackManager.getInstance().collectMetric(new TrackEventData(context, "web_load_success")
              .addParam("web_load_type", webLoadType)
              .addParam("duration", SystemClock.elapsedRealtime() - loadStartTime));
    } catch (Exception e) {
      VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> [BannerPresenter] callbackAdLoad Failed: ", e));
    }
    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [BannerPresenter] callbackAdLoad");
  }

  /**
   * Teardown order: clear the click record, drop handler tasks, hide the loading view, stop the
   * container, then destroy it. Each guarded step has its own try block, so a handler failure does
   * not skip container teardown.
   */
  public void destroy() {
    // 清除点击记录
    AdViewUtils.clearClickRecord(adResponse);

    // 移除所有Handler回调，防止内存泄漏
    try {
      mainHandler.removeCallbacksAndMessages(null);
    } catch (Exception e) {
      VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> [BannerPresenter] destroy Failed 2: ", e));
    }

    try {
      if (container != null) {
        AdViewUtils.hideLoadingView(container.getContentContainer());
        // 停止容器
        container.stop();
        // 销毁容器
        container.destroy();
      }
    } catch (Exception e) {
      VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,LogMessages.concat("    >> [BannerPresenter] destroy Failed: ", e));
    }
    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,"    >> [BannerPresenter] Destroyed");

  }
  
  /**
   * Sends an intermediate state carrying adConfig to the event listener. Failures are only logged.
   */
  public void trackingClick() {
    try {
      if (eventListener != null) {
        ApiParams vallaniaChoiceClick = new ApiParams();
        vallaniaChoiceClick.name = "dravivan_choice_click";
        vallaniaChoiceClick.params.put("config", adConfig);
        eventListener.onIntermediateState(vallaniaChoiceClick);
      }
    } catch (Exception e) {
      VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> [VideoPlayPresenter] trackingClick Failed: ", e));
    }
  }

  /**
   * Sends the close metric with close_type button_click, releases the context for banner ad types
   * before the container is closed, then notifies the container and completes the listener. There
   * is no try block, so exceptions reach the caller.
   */
  public void closeAd() {
   // 上报打点
    TrackManager.getInstance().collectMetric(new TrackEventData(context, "close")
            .addParam("close_type", "button_click")
            .addParam("is_rewarded", false));

    // 清理 BannerAd 实例（在容器停止之前）
    if (adResponse != null && adResponse.isBannerAdType()) {
      AdUtils.releaseContext(context);
    }

    // 发送容器关闭事件
    if (container != null) {
      container.onCloseBanner();
    }

    if (eventListener != null) {
      eventListener.onComplete();
    }
  }

  /**
   * Throws when the container or response is null. Otherwise it records visibility metrics, sets
   * orientation, and calls container.loadAd with this presenter as the callback. It then binds
   * touch tracking for fullscreen containers and schedules the close button.
   */
  public void startLoading() throws Exception{
    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [BannerPresenter] start loading");
    if(container == null){
      throw new Exception("container is null");
    }
    if(adResponse == null){
      throw new Exception("adResponse is null");
    }

    try {
      // Reads the context's own loadStartTime stamp, which is separate from the field. Any
      // exception in this metric is logged and loading continues.
      long loadTime = 0L;
      if(context != null){
        loadTime = (Long) context.get("loadStartTime");
      }
      double threshold = AdTypeSettingHolder.INSTANCE.getBannerSetting().visibilityThreshold;
      long duration = AdTypeSettingHolder.INSTANCE.getBannerSetting().visibilityDuration;
      TrackManager.getInstance().collectMetric(new TrackEventData(context, "view_visible")
              .addParam("duration", SystemClock.elapsedRealtime() - loadTime)
              .addExtra("visibility_threshold", threshold)
              .addExtra("visibility_duration", duration));
    } catch (Exception e) {
      VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> [VideoPlayPresenter] tracVisibleMetrics Failed: ", e));
    }

    // Fullscreen containers take the orientation from the ad response before the ad is loaded.
    if(container != null){
      if(container.isFullscreen()){
        container.setOrientation(adResponse.getOrt());
      }
    }

    VallaniaLog.logDuration(70);
    // 1. 获取屏幕方向
    Context appCtx = SdkContextHolder.getInstance().getContext();
    if (appCtx != null && appCtx.getResources() != null && appCtx.getResources().getConfiguration() != null){
      orientation = appCtx.getResources().getConfiguration().orientation;
    }
    VallaniaLog.logDuration(71);

    // 5. 使用容器加载广告
    container.loadAd(adResponse, this);

    // 6. 为 WebView 添加触摸监听器
    if (container instanceof FullscreenBannerContainer) {
      // Every touch on the fullscreen web view stores its coordinates in the context through
      // TouchCoordinateHelper.
      FullscreenBannerContainer fullscreenContainer = (FullscreenBannerContainer) container;
      WebView webView = fullscreenContainer.getWebView();

      // 使用辅助类为 WebView 绑定触摸监听器
      TouchCoordinateHelper.bindTouchListener(webView, (x, y) -> {
        TouchCoordinateHelper.recordClickPosition(context, x, y);
      });
    }

    // 7. 处理倒计时逻辑
    if (adResponse != null) {
      // The countdown is in seconds. Banner ad types hand the close button to BannerCloseHelper.
      // Other types post a reveal after countDown times 1000 ms, for example 5 becomes 5000 ms,
      // and 0 runs on the next main-loop turn.
      long countDown = adResponse.getCountdown();

      if(adResponse.isBannerAdType()){
          BannerCloseHelper.applyCloseButtonConfig(context, container, mainHandler);
      }else{
        // Shows the close button, sets closeButtonShown and sends the close_button_show metric.
        // destroy cancels this task if it has not run yet.
        mainHandler.postDelayed(() -> {
          if (container != null) {
            closeButtonShown = true;
            container.showCloseButton();
            TrackManager.getInstance().collectMetric(new TrackEventData(context, "close_button_show"));
          }
        }, countDown * 1000L);
      }
    }
  }

  /**
   * Dispatches adClick to the component state first, then stamps clickTime and sends click_start.
   * Exceptions are only logged.
   */
  public void sendAdClick() {
    try {
      // 通过事件分发通知广告被点击
      if (context.componentState != null) {
        context.componentState.dispatch("adClick", null);
      }

      clickTime = System.currentTimeMillis();
      TrackManager.getInstance().collectMetric(new TrackEventData(context, "click_start")
              .addParam("click_start_time", clickTime));

    } catch (Exception e) {
      VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> [BannerPresenter] Failed send ad click: ", e));
    }
  }
}
