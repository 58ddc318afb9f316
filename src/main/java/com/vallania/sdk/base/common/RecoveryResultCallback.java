/*
 * Continues a banner show after session recovery. It moves the banner view saved in the old
 * context into the recovered session's flow context, then shows that session through the
 * controller.
 */
package com.vallania.sdk.base.common;

import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.callbacks.AdCallback;
import com.vallania.sdk.flow.components.banner.VisibilityTrackingView;
import com.vallania.sdk.flow.context.ComponentContext;
import com.vallania.sdk.flow.model.ComponentError;

import java.util.concurrent.CopyOnWriteArraySet;

public final class RecoveryResultCallback implements ResultCallback {

    public final BannerAdController controller;
    public final ComponentContext context;
    public final AdCallback callback;
    public final String placement;

    public RecoveryResultCallback(BannerAdController controller, ComponentContext context,
                                  AdCallback callback, String placement) {
        this.controller = controller;
        this.context = context;
        this.callback = callback;
        this.placement = placement;
    }

    @Override
    public final void onResult(Object session) {
        AdSession adSession = (AdSession) session;
        try {
            // 获取原 WebView
            VisibilityTrackingView webView = (VisibilityTrackingView) context.get("banner_content_view");
            // Without the saved view nothing is shown. Error 30101 goes to the controller's
            // listener, but only when callback is non-null.
            if (webView == null) {
                if (callback != null) {
                    controller.dispatchError(ComponentError.create(30101), null, controller.listener);
                    CopyOnWriteArraySet usedIds = AdResponseStatusManager.usedIds;
                }
                return;
            }

            // 重新注入 context 和新 session
            if (adSession != null) {
                // Copies the original view into the new session's context so the show reuses it.
                adSession.flow.context.put("banner_content_view", webView);
            }
            controller.showSession(adSession, placement);

        } catch (Exception e) {
            // Any failure while showing the recovered session reports 30101 the same way.
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [BannerAdController] show Failed after recovery: ".concat(e.toString()));
            if (callback != null) {
                controller.dispatchError(ComponentError.create(30101), null, controller.listener);
            }
        }
    }
}
