/*
 * Builds the native image ad view for the flow. execute registers this component in the shared
 * context and takes the ad response and an optional host media view from it. It then builds a
 * container and a presenter, attaches the container's root view to the host and starts loading.
 * Failures are reported as show errors through the context rather than through the callback.
 * destroy reuses the presenter and context stored by execute to clear the click record, tear down
 * the container and track the destroy.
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
import com.vallania.sdk.flow.components.nativead.MissingMediaViewException;
import com.vallania.sdk.flow.components.nativead.NativeAdContainer;
import com.vallania.sdk.flow.components.nativead.NativeImagePresenter;
import com.vallania.sdk.flow.context.ComponentContext;
import com.vallania.sdk.flow.executor.MainThreadCallback;
import com.vallania.sdk.flow.model.ComponentError;
import com.vallania.sdk.track.TrackHelper;

import org.json.JSONObject;

@SceneComponent("native_image")
public class NativeImageComponent extends NativeBaseComponent {

    public NativeImagePresenter presenter;

    @Override
    public final void execute(ComponentContext componentContext, MainThreadCallback mainThreadCallback, JSONObject jsonObject) {
        try {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [NativeImageComponent] Creating native view for load phase");

            // Without a context there is nowhere to report errors, so the step only tracks, logs
            // and returns without calling either callback method.
            if (componentContext == null) {
                TrackHelper.trackComponentContextNull("NativeImageComponent");
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [NativeImageComponent] context is null, return!");
                return;
            }
            this.context = componentContext;
            // Other steps can find this component under native_component. The entry is written
            // before the checks below, so it stays in place even when execute fails afterwards.
            context.put("native_component", this);

            if (SdkContextHolder.getInstance().getContext() == null) {
                throw new Exception("App context is null");
            }

            // The host view is optional. When it is absent, the container and presenter are still
            // built but the root view is attached nowhere.
            ViewGroup mediaView = (MediaView) context.get("native_media_view");

            AdResponse adResponse = (AdResponse) context.get("show_ad");
            if (adResponse == null) {
                throw new Exception("AdResponse not found in context");
            }
            NativeAdContainer nativeAdContainer = new NativeAdContainer();
            presenter = new NativeImagePresenter(nativeAdContainer, this.context, adResponse, mainThreadCallback, jsonObject);
            if (mediaView != null) {
                mediaView.addView(nativeAdContainer.rootView);
                context.remove("native_media_view");
            }

            if (presenter != null) {
                presenter.startLoading();
            }

            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [NativeImageComponent] Native image created successfully");
            // Completion is signalled only after the presenter has started, so a throw from
            // construction or startLoading skips it.
            mainThreadCallback.onComplete();

        } catch (MissingMediaViewException mme) {
            // A missing media view gets its own error code, 30111, instead of the generic 30102
            // used below. This more specific catch must come before the general one.
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "Failed to execute NativeImageComponent missMediaView", mme);
            if (componentContext != null) {
                ShowFailedHelper.reportShowError(componentContext, ComponentError.create(30111));
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "Failed to execute NativeImageComponent", e);
            if (componentContext != null) {
                ShowFailedHelper.reportShowError(componentContext, ComponentError.createCustomInternalMsg(30102, "NativeImageComponent failed: " + e.getMessage()));
            }
        }
    }

    @Override
    public final void destroy(String str) {
        try {
            // The field is read once into a local, so the checks and calls below all use the same
            // presenter.
            NativeImagePresenter presenter = this.presenter;
            if (presenter != null) {
                AdViewUtils.clearClickRecord(presenter.adResponse);
                try {
                    // This call has its own try, so a failing container teardown still lets the
                    // Destroyed log and the destroy tracking run.
                    presenter.container.destroy();
                } catch (Exception e) {
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                            LogMessages.concat("    >> [NativeImagePresenter] destroy Failed: ", e));
                }
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [NativeImagePresenter] Destroyed");
            }

            // This runs even when execute never created a presenter. It uses the stored context,
            // which is still null if execute returned early.
            NativeTrackerHelper.trackNativeDestroy(this.context, str);
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> [NativeImageComponent] destroy Failed: ", e));
        }
    }

}
