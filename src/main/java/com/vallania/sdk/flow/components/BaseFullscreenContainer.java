package com.vallania.sdk.flow.components;

import static com.vallania.sdk.base.common.logging.VallaniaLog.AdLogEvent.CUSTOM;

import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.flow.api.ApiCallConfig;
import com.vallania.sdk.flow.api.ApiResultCallback;
import com.vallania.sdk.flow.components.endcard.EndCardNavController;

public abstract class BaseFullscreenContainer {

    public final AdActivity activity;
    public ContainerCallback callback;
    public EndCardNavController endCardView;
    public ImageView closeButton;

    public FrameLayout contentLayout;

    public BaseFullscreenContainer(AdActivity activity) {
        this.activity = activity;
    }

    public final void setOrientation(int orientation) {
        if (activity != null) {
            switch (orientation) {
                case 1:
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;
                case 2:
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    break;
                default:
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;
            }
        }
    }

    public void destroy() {
        try {
            if (activity != null) {
                activity.rootLayout.removeAllViews();
            }
        } catch (Exception e) {
            VallaniaLog.log(CUSTOM, "    >> [BaseFullscreenContainer] destroy Failed: " + e);
        }
    }

    public void showCloseButton() {
        if (closeButton != null) {
            closeButton.setVisibility(View.VISIBLE);
        }
    }

    public final boolean isFullscreen() {
        return true;
    }

    public final ImageView getCloseButton() {
        return closeButton;
    }

    public interface ContainerCallback {
        /**
         * Request API call
         * @param config API call configuration
         * @param callback API call result callback
         */
        void requestApi(ApiCallConfig config, ApiResultCallback callback);
        
        /**
         * Container operation callback with details; delegates to onAction by default
         * @param action Operation type
         */
        default void onActionDetailed(int action, String message, int showCloseDelayMs) {
            onAction(action);
        }

        void onAction(int action);
    }
}
