/*
 * Builds a video banner inside a host view when the flow runs this component, and tears it down
 * again through loadBanner. execute takes the host VisibilityTrackingView and the AdResponse out
 * of the shared ComponentContext, wires a BannerVideoContainer to a VideoPlayPresenter, attaches
 * the container's root view to the host and starts playback. loadBanner later destroys the
 * presenter, then the container, then releases the context. Both methods work on the context,
 * adResponse, videoController and videoContainer fields, which only execute sets, so loadBanner
 * has real work to do only after execute has run.
 */
package com.vallania.sdk.flow.components;

import static com.vallania.sdk.base.common.logging.VallaniaLog.AdLogEvent.CUSTOM;
import static com.vallania.sdk.base.common.logging.VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE;

import android.content.Context;

import com.vallania.sdk.base.common.SdkContextHolder;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.util.ShowFailedHelper;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.flow.components.banner.VisibilityTrackingView;
import com.vallania.sdk.flow.components.helper.AdViewUtils;
import com.vallania.sdk.flow.components.helper.BannerTrackerHelper;
import com.vallania.sdk.flow.components.video.BannerVideoContainer;
import com.vallania.sdk.flow.components.video.VideoPlayPresenter;
import com.vallania.sdk.flow.context.ComponentContext;
import com.vallania.sdk.flow.executor.MainThreadCallback;
import com.vallania.sdk.flow.model.ComponentError;
import com.vallania.sdk.track.TrackHelper;
import com.vallania.sdk.utils.AdUtils;

import org.json.JSONObject;

/**
 * Banner video scene components
 */
@SceneComponent("banner_video")
public class BannerVideoComponent extends BannerBaseComponent {


    /** Video play controller */
    public VideoPlayPresenter videoController;
    
    /** Banner video container */
    public BannerVideoContainer videoContainer;
    
    /**
     * Set by execute from the context's "show_ad" entry, and read by loadBanner for
     * AdViewUtils.clearClickRecord; it stays null if execute never reached that step.
     */
    public AdResponse adResponse;

    
    /**
     * Completes mainThreadCallback only on the success path. Every failure after the null-context
     * check becomes an exception, which is logged and reported through ShowFailedHelper with code
     * 30102 and the exception message; the callback is not completed in that case.
     */
    @Override
    public final void execute(final ComponentContext context, MainThreadCallback mainThreadCallback, JSONObject config) {
        try {
            VallaniaLog.log(CUSTOM, "    >> [BannerVideoComponent] Creating video banner for load phase");
            
            // A null context cannot be passed to ShowFailedHelper, so it is only tracked and
            // logged, and the method returns without completing or reporting.
            if(context == null){
                TrackHelper.trackComponentContextNull("BannerVideoComponent");
                VallaniaLog.log(CUSTOM, "    >> [BannerVideoComponent] context is null, return!");
                return;
            }
            
            // Set context for base class
            this.context = context;
            
            // Step 1: Get application context
            Context applicationContext = SdkContextHolder.getInstance().getContext();
            if (applicationContext == null) {
                throw new Exception("App context is null");
            }
            
            // Step 2: Get VisibilityTrackingView from context
            Object contentView = context.get("banner_content_view");
            // A missing entry or any other type aborts with an exception before the context is
            // changed.
            if (contentView == null || !(contentView instanceof VisibilityTrackingView)) {
                throw new Exception("Banner Content View is not VisibilityTrackingView");
            }
            // Remove content view from context
            context.remove("banner_content_view");
            
            // The entry has already been removed from the context at this point, so a later
            // failure in this method does not put it back.
            VisibilityTrackingView trackingView = (VisibilityTrackingView) contentView;
            trackingView.setDravivanTag(this);
            
            // Step 3: Get AdResponse from context
            adResponse = (AdResponse) context.get("show_ad");
            // The cast runs before the null test, so a "show_ad" value of another type throws
            // ClassCastException, which the catch below reports the same way as a missing
            // response.
            if (adResponse == null) {
                throw new Exception("AdResponse not found in context");
            }

            // Step 4: Create video container
            videoContainer = new BannerVideoContainer();
            
            // Track container create event
            BannerTrackerHelper.trackCreate(adResponse, context);

            // Step 5: Create VideoPlayController for banner
            videoController = new VideoPlayPresenter(videoContainer,context, adResponse,mainThreadCallback,config,0);
            
            // Step 6: Add rootView to content view
            trackingView.addView(videoContainer.getRootView());

            // Step 7: Start video playback
            if (videoController != null) {
                // Playback starts only after the container's root view has been attached to the
                // host view.
                videoController.startPlay();
            }
            // Completion is signalled right after playback starts and before the success log line,
            // so an exception from startPlay skips it.
            mainThreadCallback.onComplete();
            
            VallaniaLog.log(CUSTOM, "    >> [BannerVideoComponent] Video banner view created successfully");
            
        } catch (Exception e) {
            VallaniaLog.log(CUSTOM_WITH_THROWABLE, "Failed to execute BannerVideoComponent", e);
            if (context != null) {
                ShowFailedHelper.reportShowError(context, ComponentError.createCustomInternalMsg(30102, "BannerVideoComponent failed: " + e.getMessage()));
            }
        }
    }
    
    /**
     * Tears the banner down: it clears the ad's click record, destroys the presenter before the
     * container, releases the context and tracks a destroy event with code. Each step skips a null
     * field, so it also runs after an execute that failed partway; exceptions inside the try are
     * only logged.
     */
    @Override
    public final void loadBanner(String code) {
        // This call is outside the try block, and adResponse may still be null here if execute
        // stopped early.
        AdViewUtils.clearClickRecord(adResponse);
        // Destroy video resources
        try {
            VallaniaLog.log(CUSTOM, "    >> [BannerVideoComponent] destroy");
            // Destroy video controller
            if (videoController != null) {
                videoController.destroy();
            }
            
            // Destroy video container
            if (videoContainer != null) {
                videoContainer.destroy();
            }

            if(context != null){
                AdUtils.releaseContext(context);
            }
            // Runs even when context is null, and passes that null context to the tracker.
            BannerTrackerHelper.trackDestroy(context,code);
        } catch (Exception e) {
            VallaniaLog.log(CUSTOM,"    >> [BannerVideoComponent] destroy Failed: " + e);
        }


    }
}
