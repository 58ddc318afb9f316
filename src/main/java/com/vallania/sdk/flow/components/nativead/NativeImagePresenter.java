/*
 * Builds the view tree for a native image ad and drives its load and click events. The constructor
 * requires a media view in the component context whenever the response carries a disclaimer. It
 * then inflates the image layout into the shared NativeAdContainer, hands the container the
 * clickable views and a NativeClickListener, and sets up the disclaimer. startLoading must follow
 * construction: it records a visibility metric, requests the first image, emits banner_show to the
 * event executor, starts the OM SDK session on the root view and tracks the load. onAdClick
 * dispatches adClick and records a click_start metric with its time.
 */
package com.vallania.sdk.flow.components.nativead;

import android.content.Context;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.vallania.sdk.R;
import com.vallania.sdk.ads.nativead.MediaView;
import com.vallania.sdk.base.common.SdkContextHolder;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.setting.AdTypeSettingHolder;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.flow.ComponentState;
import com.vallania.sdk.flow.api.ApiCallConfig;
import com.vallania.sdk.flow.api.ApiRegistry;
import com.vallania.sdk.flow.api.OMSDKApiProvider;
import com.vallania.sdk.flow.api.TrackingApiProvider;
import com.vallania.sdk.flow.callback.ContextImageCallback;
import com.vallania.sdk.flow.components.NativeContainerInitConfig;
import com.vallania.sdk.flow.context.ComponentContext;
import com.vallania.sdk.flow.executor.MainThreadCallback;
import com.vallania.sdk.flow.model.ApiParams;
import com.vallania.sdk.track.TrackEventData;
import com.vallania.sdk.track.TrackManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Presenter for native image ads
 */
public final class NativeImagePresenter {

    public final ComponentContext adContext;
    public final NativeAdContainer container;
    public final MainThreadCallback eventExecutor;
    public final JSONObject adConfig;
    public final AdResponse adResponse;

    /**
     * Wall-clock milliseconds of the most recent click, written by onAdClick; it stays 0 until a
     * click happens.
     */
    public long clickStartTime;

    /**
     * Constructor
     *
     * @param container       NativeAdContainer instance
     * @param adContext       Component context
     * @param adResponse      Ad response data
     * @param eventExecutor   Event executor
     * @param adConfig        Ad configuration
     */
    public NativeImagePresenter(NativeAdContainer container,
                                ComponentContext adContext,
                                AdResponse adResponse,
                                MainThreadCallback eventExecutor,
                                JSONObject adConfig) throws Exception {
        this.container = container;
        this.adContext = adContext;
        this.adResponse = adResponse;
        this.eventExecutor = eventExecutor;
        this.adConfig = adConfig;
        // ================================
        //  Check MediaView for NATIVE
        // ================================
        if (adContext == null || adResponse == null) {
        } else {
            // The media view is only demanded when a disclaimer is present; with no disclaimer a
            // missing media view is accepted, and a null context or response skips the check
            // entirely.
            MediaView mediaView = (MediaView) adContext.get("native_media_view");
            com.vallania.sdk.base.network.bean.Disclaimer disclaimer = adResponse.getDisclaimer();

            if (mediaView == null && disclaimer != null) {
                throw new MissingMediaViewException();
            }
        }
        // ================================
        //  Extract Clickable Views
        // ================================
        List<View> clickableViews = null;
        if (adContext != null) {
            Object rawViews = adContext.get("native_clickable_views");
            // Only a List value is taken; a missing key or any other type leaves clickableViews
            // null.
            if (rawViews instanceof List) {
                try {
                    @SuppressWarnings("unchecked")
                    List<View> views = (List<View>) rawViews;
                    clickableViews = views;
                } catch (ClassCastException ignored) {
                }
            }
        }
        // The clickable views pass through NativeContainerInitConfig before reaching the
        // container, which receives them from containerConfig below.
        NativeContainerInitConfig.Builder builder = new NativeContainerInitConfig.Builder();
        builder.clickableViews = clickableViews;
        NativeContainerInitConfig containerConfig = new NativeContainerInitConfig(builder);
        // Construction fails with an exception when the SDK holder has no Context, since the
        // layout cannot be inflated without one.
        Context context = SdkContextHolder.getInstance().getContext();
        if (context == null) {
            throw new Exception("context is null");
        }
        // Inflated with no parent and without attaching, so the returned root view has no parent
        // yet.
        container.rootView = LayoutInflater.from(context).inflate(R.layout.zm_native_image_layout, null, false);
        if (container.rootView == null) {
            throw new Exception("rootView is null");
        }
        // These lookups fill the container's image, placeholder and disclaimer fields from the new
        // root; they come before the click listener and disclaimer setup that follow.
        container.imageView = container.rootView.findViewById(R.id.native_image_container);
        container.placeholderView = container.rootView.findViewById(R.id.disclaimerMenu);
        container.disclaimerView = container.rootView.findViewById(R.id.disclaimerLayout);
        container.clickableViews = containerConfig.clickableViews;
        //  Setup click listeners now that views are attached
        try {
            // A failure here is only logged, so the presenter is still built without click
            // handling.
            container.setupClickListeners(new NativeClickListener(this));
        } catch (Exception ex) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [NativeImagePresenter] setupClickListeners Failed: " + ex);
        }
        // Disclaimer setup runs last, once rootView and the container's view fields are assigned.
        new com.vallania.sdk.flow.components.helper.DisclaimerHelper().initDisclaimer(adResponse, container.rootView, container);
    }

    /**
     * Start loading ad image
     */
    public void startLoading() throws Exception {
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [NativeImagePresenter] start loading");
        // Both the response and its native part are required; either one missing aborts loading
        // before any metric, download or event is sent.
        if (adResponse == null) {
            throw new Exception("adResponse is null");
        }
        if (adResponse.getNativeResponse() == null) {
            throw new Exception("nativeResponse is null");
        }
        try {
            // Stays 0 with no context, in which case duration equals the full elapsedRealtime
            // value; if the context has no loadStartTime entry, the unboxing cast throws and the
            // catch skips the metric.
            long loadStartTime = 0;
            if (adContext != null) {
                loadStartTime = (long) adContext.get("loadStartTime");
            }
            // Get visibility threshold
            double visibilityThreshold = AdTypeSettingHolder.INSTANCE.getNativeSetting().visibleRatio;

            // duration is in milliseconds on the elapsedRealtime clock, e.g. a start of 10000 and
            // a current value of 10450 give 450; the configured visible ratio goes along as an
            // extra.
            TrackManager.getInstance().collectMetric(
                    new TrackEventData(adContext, "view_visible")
                            .addParam("duration", SystemClock.elapsedRealtime() - loadStartTime)
                            .addExtra("visibility_threshold", visibilityThreshold));
        } catch (Exception ex) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [NativeImagePresenter] tracVisibleMetrics Failed: " + ex);
        }
        // ================================
        //  Load first image via download API
        // ================================
        if (adResponse.getNativeResponse().getImageUrls() != null && adResponse.getNativeResponse().getImageUrls().length > 0) {
            // Only the first image URL is downloaded; any further URLs are ignored here.
            String url = adResponse.getNativeResponse().getImageUrls()[0];
            Map<String, Object> options = new HashMap<>();
            options.put("file_url", url);
            // The download goes through the API registry by expression name, with the URL passed
            // as file_url in params.
            ApiCallConfig apiConfig = new ApiCallConfig(
                    "@{Storage.downloadFile()}",
                    true
            );
            apiConfig.params = options;
            // The request is made only when there is a context and the layout supplied an image
            // view; ContextImageCallback gets the image view's own Context.
            if (adContext != null) {
                ImageView imageView = container.imageView;
                if (imageView != null) {
                    ApiRegistry.INSTANCE.call(apiConfig, adContext, new ContextImageCallback(imageView.getContext(), imageView));
                }
            }
        }
        //  Notify loading finished
        {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [NativeImagePresenter] callback banner_show!");
            // banner_show is sent right after the download request is issued, whether or not an
            // image URL existed; eventExecutor must be non-null, since this block is not guarded
            // by a try.
            MainThreadCallback callback = this.eventExecutor;
            ApiParams params = new ApiParams();
            params.name = "banner_show";
            params.params.put("config", adConfig);
            callback.onIntermediateState(params);
        }
        {
            View v = container.rootView;
            if (adContext != null) {
                try {
                    // Any failure here, including a wrong type stored under om_sdk, is swallowed
                    // so the load tracking below still runs.
                    OMSDKApiProvider omSDKApiProvider = (OMSDKApiProvider) adContext.get("om_sdk");
                    if (omSDKApiProvider != null) {
                        omSDKApiProvider.execute("start", v, null, adContext, true, null);
                    }
                } catch (Exception e) {
                }
            }
        }
        // Track ad load
        TrackingApiProvider.callTrackingApi(adContext, "trackAdLoad");
    }

    /**
     * Track ad click event
     */
    public void onAdClick() {
        // The whole handler sits in one try, so a null adContext or a failing tracker is logged
        // instead of thrown to the click listener.
        try {
            ComponentState dispatcher = adContext.componentState;
            if (dispatcher != null) {
                // The adClick dispatch happens before the timestamp is taken, and only when the
                // context has a component state.
                dispatcher.dispatch("adClick", null);
            }
            clickStartTime = System.currentTimeMillis();
            TrackManager.getInstance().collectMetric(
                    new TrackEventData(adContext, "click_start")
                            .addParam("click_start_time", clickStartTime)
            );
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [NativeImagePresenter] Failed send ad click: " + e);
        }
    }
}
