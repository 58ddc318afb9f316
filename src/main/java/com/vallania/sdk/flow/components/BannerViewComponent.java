/*
 * Builds a non-video banner inside a host view and later tears it down, following the same steps
 * as the video banner component. execute claims the VisibilityTrackingView and AdResponse from the
 * shared ComponentContext, keeps the config, and wires a BannerViewContainer to a BannerPresenter.
 * It then attaches the container's root view to the host and starts loading. loadBanner destroys
 * the presenter, then the container, releases the context and tracks the destroy. The fields set
 * by execute are the only link between the two calls.
 */
package com.vallania.sdk.flow.components;

import static com.vallania.sdk.base.common.logging.VallaniaLog.AdLogEvent.CUSTOM;
import static com.vallania.sdk.base.common.logging.VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE;

import android.content.Context;

import com.vallania.sdk.base.common.SdkContextHolder;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.util.ShowFailedHelper;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.flow.components.banner.BannerPresenter;
import com.vallania.sdk.flow.components.banner.BannerViewContainer;
import com.vallania.sdk.flow.components.banner.VisibilityTrackingView;
import com.vallania.sdk.flow.components.helper.BannerTrackerHelper;
import com.vallania.sdk.flow.context.ComponentContext;
import com.vallania.sdk.flow.executor.MainThreadCallback;
import com.vallania.sdk.flow.model.ComponentError;
import com.vallania.sdk.track.TrackHelper;
import com.vallania.sdk.utils.AdUtils;

import org.json.JSONObject;

@SceneComponent("banner_view")
public class BannerViewComponent extends BannerBaseComponent {


    /** Banner view controller */
    public BannerPresenter bannerViewController;
    
    /**
     * Taken from the context's "show_ad" entry by execute and handed to the presenter; it stays
     * null if execute failed before that step.
     */
    public AdResponse adResponse;

    /**
     * Same reference as the config passed to execute, kept on the instance and given to
     * BannerPresenter.
     */
    public JSONObject config2;

    /** Banner container */
    public BannerViewContainer bannerContainer;

    /**
     * Fields stay null until execute fills them in.
     */
    public BannerViewComponent() {
    }
    
    /**
     * Reports every failure after the null-context check through ShowFailedHelper with code 30102
     * and the exception message; mainThreadCallback is completed only when every step succeeds.
     */
    @Override
    public final void execute(final ComponentContext context, MainThreadCallback mainThreadCallback, JSONObject config) {
        try {
            VallaniaLog.log(CUSTOM, "    >> [BannerViewComponent] Creating banner view for load phase");

            // With no context there is nothing to report the error to, so the component only
            // tracks and logs the case and returns.
            if(context == null){
                TrackHelper.trackComponentContextNull("BannerViewComponent");
                VallaniaLog.log(CUSTOM, "    >> [BannerViewComponent] context is null, return!");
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
            // Anything other than a VisibilityTrackingView, including no entry at all, throws
            // before the entry is removed.
            if (contentView == null || !(contentView instanceof VisibilityTrackingView)) {
                throw new Exception("Banner Content View is not VisibilityTrackingView");
            }
            // Remove content view from context
            context.remove("banner_content_view");
            
            // From here on the host view is no longer in the context, even if a later step fails.
            VisibilityTrackingView trackingView = (VisibilityTrackingView) contentView;
            trackingView.setDravivanTag(this);
            
            // Step 3: Get AdResponse from context
            adResponse = (AdResponse) context.get("show_ad");
            if (adResponse == null) {
                throw new Exception("AdResponse not found in context");
            }
            
            // Step 4: Store config for later use
            this.config2 = config;
            
            // Step 5: Create banner container
            bannerContainer = new BannerViewContainer();
            
            // Track container create event
            BannerTrackerHelper.trackCreate(adResponse, context);
            
            
            // Step 6: Create BannerViewController for banner
            bannerViewController = new BannerPresenter(bannerContainer,context,adResponse,mainThreadCallback,config2);
            
            // Step 7: Add rootView to content view
            trackingView.addView(bannerContainer.getRootView());

            // Step 8: Start loading
            if (bannerViewController != null) {
                // Loading starts only once the container's root view is inside the host view.
                bannerViewController.startLoading();
            }
            
            VallaniaLog.log(CUSTOM, "    >> [BannerViewComponent] Banner view created successfully");
            // Reached only if startLoading returns normally; if it throws, the catch reports the
            // error and the callback is not completed.
            mainThreadCallback.onComplete();
            
        } catch (Exception e) {
            VallaniaLog.log(CUSTOM_WITH_THROWABLE, "Failed to execute BannerViewComponent", e);
            if (context != null) {
                ShowFailedHelper.reportShowError(context, ComponentError.createCustomInternalMsg(30102, "BannerViewComponent failed: " + e.getMessage()));
            }
        }

    }
    
    /**
     * Tears the banner down in order: presenter, container, context release, then a destroy event
     * tagged with nextSceneId. Null fields are skipped, so it works after a partial execute; any
     * exception is logged and swallowed.
     */
    @Override
    public final void loadBanner(String nextSceneId) {
        // Destroy banner resources
        try {
            if (bannerViewController != null) {
                bannerViewController.destroy();
            }

            if (bannerContainer != null) {
                bannerContainer.destroy();
            }
            if(context != null){
                AdUtils.releaseContext(context);
            }
            // Called even when context is null, which then goes to the tracker as null.
            BannerTrackerHelper.trackDestroy(context,nextSceneId);
            
        } catch (Exception e) {
            VallaniaLog.log(CUSTOM,"    >> [BannerViewComponent] trackBannerContainerCreateSuccess Failed: " + e);
        }

    }
}
