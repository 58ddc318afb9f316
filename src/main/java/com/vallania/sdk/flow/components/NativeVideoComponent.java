/*
 * Builds the native video ad view for the flow. execute registers this component in the shared
 * context, takes the ad response and an optional host media view, builds a video container and a
 * play presenter, attaches the container's ad view and starts playback. Failures are reported as
 * show errors through the context rather than through the callback. destroy relies on the
 * presenter and ad response that execute stored in fields.
 */
package com.vallania.sdk.flow.components;

import com.vallania.sdk.base.common.LogMessages;
import android.view.ViewGroup;

import com.vallania.sdk.ads.nativead.MediaView;
import com.vallania.sdk.base.common.SdkContextHolder;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.util.ShowFailedHelper;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.flow.components.helper.NativeTrackerHelper;
import com.vallania.sdk.flow.components.helper.AdViewUtils;
import com.vallania.sdk.flow.components.video.NativeVideoContainer;
import com.vallania.sdk.flow.components.video.VideoPlayPresenter;
import com.vallania.sdk.flow.context.ComponentContext;
import com.vallania.sdk.flow.executor.MainThreadCallback;
import com.vallania.sdk.flow.model.ComponentError;
import com.vallania.sdk.track.TrackHelper;

import org.json.JSONObject;

@SceneComponent("native_video")
public class NativeVideoComponent extends NativeBaseComponent {

    public VideoPlayPresenter presenter;
    /**
     * Kept on the component so destroy can clear its click record even if the presenter was never
     * built.
     */
    public AdResponse adResponse;

    @Override
    public final void execute(ComponentContext componentContext, MainThreadCallback mainThreadCallback, JSONObject jsonObject) {
        try {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [NativeVideoComponent] Creating video native for load phase");
            if (componentContext == null) {
                TrackHelper.trackComponentContextNull("NativeVideoComponent");
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [NativeVideoComponent] context is null, return!");
                return;
            }

            this.context = componentContext;
            // The entry is written before the checks below, so it stays in place even when execute
            // fails afterwards.
            componentContext.put("native_component", this);

            if (SdkContextHolder.getInstance().getContext() == null) {
                throw new Exception("App context is null");
            }

            ViewGroup mediaView = (MediaView) componentContext.get("native_media_view");
            // Unlike the image component, the host view key is removed right away, before the
            // checks below, whether or not a view was stored.
            componentContext.remove("native_media_view");

            // The value is assigned to the field before the null check, so a missing response
            // leaves the field null for destroy.
            adResponse = (AdResponse) componentContext.get("show_ad");
            if (adResponse == null) {
                throw new Exception("AdResponse not found in context");
            }

            NativeVideoContainer container = new NativeVideoContainer();
            presenter = new VideoPlayPresenter(container, componentContext, adResponse, mainThreadCallback, jsonObject, 0L);

            if (mediaView != null) {
                // Without a host view, the container's ad view is created but never attached.
                mediaView.addView(container.adView);
            }

            if (presenter != null) {
                presenter.startPlay();
            }

            // 使用callback返回结果
            mainThreadCallback.onComplete();

            // Logged after onComplete, so an exception from onComplete skips this line and goes to
            // the show-error report below.
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [NativeVideoComponent] Video native view created successfully");

        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "Failed to execute NativeVideoComponent", e);
            if (componentContext != null) {
                // Every failure here uses the generic code 30102. The error goes to the context's
                // show-error report, not to the callback.
                ShowFailedHelper.reportShowError(componentContext, ComponentError.createCustomInternalMsg(30102, "NativeVideoComponent failed: " + e.getMessage()));
            }
        }
    }

    @Override
    public final void destroy(String str) {
        // This call runs before the try, so an exception from it reaches the caller and the rest
        // of destroy is skipped.
        AdViewUtils.clearClickRecord(adResponse);
        try {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [NativeVideoComponent] destroy");

            if (presenter != null) {
                // The presenter teardown and the destroy tracking share one try, so if this
                // throws, the tracking below is skipped.
                presenter.destroy();
            }

            NativeTrackerHelper.trackNativeDestroy(this.context, str);
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> [NativeVideoComponent] destroy Failed: ", e));
        }
    }
}
