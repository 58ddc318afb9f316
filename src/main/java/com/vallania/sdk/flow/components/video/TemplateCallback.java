/*
 * Receives template results from a fullscreen container for the video presenter. onAction forwards
 * to onActionDetailed with a default message and error code 10000. In web-only mode the presenter
 * handles the fallback. Otherwise, for a FullscreenVideoContainer only, it switches the template
 * layer, re-applies the mute state, resets the nav-button flags and refreshes the overlay.
 * requestApi sends API calls through ApiRegistry using the presenter's context.
 */
package com.vallania.sdk.flow.components.video;

import com.vallania.sdk.base.common.LogMessages;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.flow.api.ApiCallConfig;
import com.vallania.sdk.flow.api.ApiRegistry;
import com.vallania.sdk.flow.api.ApiResultCallback;
import com.vallania.sdk.flow.components.BaseFullscreenContainer;
import com.vallania.sdk.flow.context.ComponentContext;

public final class TemplateCallback implements BaseFullscreenContainer.ContainerCallback {

    public final VideoPlayPresenter presenter;
    public final VideoContainer container;

    public TemplateCallback(VideoPlayPresenter presenter,
                            VideoContainer container) {
        this.presenter = presenter;
        this.container = container;
    }

    @Override
    public void onAction(int action) {
        // Example: onAction(2) behaves as onActionDetailed(2, "Empty hybrid_template.html",
        // 10000).
        onActionDetailed(action, "Empty hybrid_template.html", 10000);
    }

    @Override
    public void onActionDetailed(int action, String message, int errorCode) {
        try {
            // Web-only mode: the presenter handles the fallback
            if (presenter.webOnly) {
                presenter.handleTemplateFallback(errorCode, message);
                return;
            }

            // Other container types ignore the action.
            if (container instanceof FullscreenVideoContainer) {
                FullscreenVideoContainer fc = (FullscreenVideoContainer) container;
                fc.switchTemplateLayer(action);
                // Sync mute state
                container.setMuted(presenter.isMuted);
                // Both flags are reset before refreshOverlayState, so the refreshed overlay starts
                // with the nav button neither shown nor clicked.
                presenter.navBtnShown = false;
                presenter.navBtnClicked = false;
                presenter.refreshOverlayState();
            }
        } catch (Exception e) {
            VallaniaLog.log(
                    VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat(
                            "    >> [VideoPlayPresenter] onTemplateShowFailed failed: ", e));
        }
    }

    @Override
    public void requestApi(ApiCallConfig config, ApiResultCallback callback) {
        ComponentContext ctx = presenter.context;
        // With no context, the call is dropped and the callback is never invoked.
        if (ctx != null) {
            ApiRegistry.INSTANCE.call(config, ctx, callback);
        }
    }
}
