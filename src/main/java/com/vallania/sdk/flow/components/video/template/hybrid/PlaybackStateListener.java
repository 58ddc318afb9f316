/*
 * Handles the close timer of a web-only playback. The timeout marks the controller closed, shows
 * the close button and refreshes the overlay. Each later tick, or any tick once the close button
 * is visible, triggers the idle timer. Nothing happens once the controller is released.
 */
package com.vallania.sdk.flow.components.video.template.hybrid;

import com.vallania.sdk.flow.components.video.PresenterRef;

public final class PlaybackStateListener implements HybridTimer {
    public final WebOnlyPlaybackController state;

    public PlaybackStateListener(WebOnlyPlaybackController webOnlyPlaybackController) {
        this.state = webOnlyPlaybackController;
    }

    @Override // HybridTimer
    public final void onTimeout() {
        WebOnlyPlaybackController webOnlyPlaybackController = this.state;
        if (!webOnlyPlaybackController.released) {
            webOnlyPlaybackController.closed = true;
            PresenterRef presenterRef = webOnlyPlaybackController.adHost;
            presenterRef.presenter.showCloseButton();
            presenterRef.presenter.refreshOverlayState();
        }
    }

    @Override // HybridTimer
    public final void onTick(long millis) {
        WebOnlyPlaybackController webOnlyPlaybackController = this.state;
        // Once closed is set, this condition holds on every later tick, so idleTimer.trigger runs
        // on each tick from then on.
        if (!webOnlyPlaybackController.released && (webOnlyPlaybackController.adHost.presenter.countdownState.closeVisible || webOnlyPlaybackController.closed)) {
            webOnlyPlaybackController.closed = true;
            webOnlyPlaybackController.idleTimer.trigger();
        }
    }
}
