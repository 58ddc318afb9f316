/*
 * Applies an MRAID resize inside the activity's window. The layout manager's web view gets the
 * given offset and size, with a close region at (closeX, closeY). The controller's state is then
 * set to 4 and the close region is refreshed. While layoutManager.resizeContainer is null, the
 * view is attached under the window's decor view; otherwise the existing placement is resized in
 * place. A failure during layout is logged and ends the task before any state change.
 */
package com.vallania.sdk.base.common.mraid.v2;

import android.app.Activity;
import android.view.ViewGroup;

import com.vallania.sdk.base.common.logging.VallaniaLog;

public final class MraidResizeTask implements Runnable {

    public final Activity activity;

    public final MraidController controller;
    public final int height;
    public final int offsetX;
    public final int offsetY;
    public final int width;

    public final MraidAd adView;

    public final int closeX;
    public final int closeY;

    /**
     * All geometry and targets are captured here, so the values are fixed when the task is
     * created, not when it runs.
     */
    public MraidResizeTask(MraidController controller, int offsetX, int offsetY, int width, int height, int closeX, int closeY, Activity activity, MraidAd adView) {
        this.controller = controller;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.width = width;
        this.height = height;
        this.closeX = closeX;
        this.closeY = closeY;
        this.activity = activity;
        this.adView = adView;
    }

    @Override
    public void run() {
        MraidLayoutManager layoutManager = controller.layoutManager;
        int offsetX = this.offsetX;
        int offsetY = this.offsetY;
        int width = this.width;
        int height = this.height;
        int closeX = this.closeX;
        int closeY = this.closeY;
        int placementType = controller.adConfig.placementType;
        Activity activity = this.activity;

        try {
            // A null activity or window, or a decor view that is not a ViewGroup, throws here and
            // lands in the catch below.
            ViewGroup anchorView = (ViewGroup) activity.getWindow().getDecorView();
            MraidProxyWebView view = layoutManager.webViewHolder.webView;
            // With no web view there is nothing to lay out, so the task returns before the state
            // and close region are touched.
            if (view == null) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "executeResizeUI webView is null ");
                return;
            }

            if (layoutManager.resizeContainer == null) {
                //第一次resize，先挂载到decorView
                layoutManager.attachAndResize(anchorView, view, offsetX, offsetY, width, height, closeX, closeY);
            } else {
                //正常的执行resizing
                layoutManager.resize(view, offsetX, offsetY, width, height, closeX, closeY);
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    "MraidLayoutManager: executeResizeUI error: " + e.getMessage());
            // Returning here means a failed resize never reaches setState, so the previous state
            // stays in place.
            return;
        }

        // State 4 is set only after attach or resize has completed without throwing.
        controller.setState(adView, 4, true);

        // The close region is recomputed after the state change, using the ad's own close region
        // and whether a two-part view is expanded.
        controller.layoutManager.updateCloseRegion(
                controller.rootView.getContext(),
                controller.viewState.twoPartExpanded,
                adView.getCloseRegion()
        );
    }
}
