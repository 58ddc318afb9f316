package com.vallania.sdk.flow.components;

import static com.vallania.sdk.base.common.logging.VallaniaLog.AdLogEvent.CUSTOM;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallania.sdk.R;
import com.vallania.sdk.base.common.SdkContextHolder;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.flow.api.ApiCallConfig;
import com.vallania.sdk.flow.callback.ContextImageCallback;

/**
 * Banner container base class
 * Responsible for managing the basic view structure and lifecycle of banner containers
 */
public abstract class BaseBannerContainer {
    public View rootView;
    public BannerContainerCallback callback;
    public ImageView rightTopLogo;
    public ImageView closeButton;
    public View bannerClosedView;
    public View closeReasonView; // Close reason popup view
    public View closeReasonBackView; // Back arrow button
    public android.widget.TextView notInterestedText; // "Not interested" text
    
    /**
     * Initialize root view
     * @param banner_container_layout Layout resource ID
     */
    public final void initRootView(int banner_container_layout) throws Exception{
    	try{
            Context context = SdkContextHolder.getInstance().getContext();
            if (context == null) {
                throw new Exception("context is null");
            }
            
            rootView = LayoutInflater.from(context).inflate(banner_container_layout, null, false);
            if (rootView == null) {
                throw new Exception("rootView is null");
            }
            rightTopLogo = rootView.findViewById(R.id.banner_right_top_logo);
            closeButton = (ImageView) rootView.findViewById(R.id.banner_close);
            notInterestedText = rootView.findViewById(R.id.tv_close_not_interested); // Get "Not interested" text
            initCloseView();
    	}catch (Exception e) {
            VallaniaLog.log(CUSTOM, "    >> [BaseBannerContainer] initRootView Failed: " + e );
            throw e;
        }

    }

    
    
    /**
     * Get close button view
     * @return Close button ImageView
     */
    public ImageView getCloseButton() {
        return closeButton;
    }
    

    
    public final View getRootView() {
        return rootView;
    }
    
    /**
     * Handle banner close: show the closed view and notify the callback
     */
    public final void onCloseBanner() {
        try {
            showBannerClosedView();
            if(callback != null){
                callback.onClose();
            }
        } catch (Exception e) {
            VallaniaLog.log(CUSTOM, "    >> [BaseBannerContainer] onCloseBanner Failed: " + e );
        }
    }
    
    /**
     * Check if fullscreen mode
     * @return Always returns false for banner
     */
    public final boolean isFullscreen() {
        return false;
    }
    


    /**
     * Show close button
     */
    public final void showCloseButton() {
        if (closeButton != null) {
            closeButton.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Show bannerClosedView and hide the close reason view
     */
    public final void showBannerClosedView() {
        // Hide close reason view when bannerClosedView appears
        if (closeReasonView != null) {
            closeReasonView.setVisibility(View.GONE);
        }
        if (bannerClosedView != null) {
            bannerClosedView.setVisibility(View.VISIBLE);
            // Set OnClickListener to intercept clicks within the popup view
            bannerClosedView.setOnClickListener(v -> {
                // Intercept click events within the popup view to prevent them from bubbling up to the parent view
                // Do nothing here, just intercept the events
            });
        }
    }



    
    /**
     * Initialize close view
     */
    public final void initCloseView() {
        try {

            if (rootView != null) {
                bannerClosedView = rootView.findViewById(R.id.bannerClosedView);
                // Get close reason popup view
                closeReasonView = rootView.findViewById(R.id.closeReasonView);
                // Get back arrow button
                closeReasonBackView = rootView.findViewById(R.id.iv_close_reason_back);
            }
        } catch (Exception e) {
            VallaniaLog.log(CUSTOM, "    >> [BaseBannerContainer] initCloseView Failed: " + e );
        }
    }
    

    public final void destroy() {
        try {
            if (rootView != null) {
                ViewParent parent = rootView.getParent();
                if (parent != null && parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(rootView);
                }
            }
        } catch (Exception e) {
            VallaniaLog.log(CUSTOM,"    >> [BaseBannerContainer] destroy Failed: " + e);
        }

    }
    

    
    /**
     * Banner container callback interface
     */
    public interface BannerContainerCallback {
        /**
         * Request API call
         * @param config API call configuration
         * @param callback Image loading callback result
         */
        void requestApi(ApiCallConfig config, ContextImageCallback callback);
        

        void onClose();
    }
    
    /**
     * Show close reason view
     */
    public final void showCloseReasonView() {
        if (closeReasonView != null) {
            closeReasonView.setVisibility(View.VISIBLE);
        }
    }
}
