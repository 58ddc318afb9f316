/*
 * Click result callback that records a "click_player" metric with the x and y it was built with;
 * isAsync is ignored.
 */
package com.vallania.sdk.flow.components.video;

import com.vallania.sdk.flow.components.helper.ClickResultCallback;
import com.vallania.sdk.track.TrackEventData;
import com.vallania.sdk.track.TrackManager;

public final class PlayerClickCallback implements ClickResultCallback {

    public final VideoPlayPresenter presenter;
    /**
     * Both coordinates are -1 when the click came from onNavClick, which has no touch point.
     */
    public final float x;
    public final float y;

    public PlayerClickCallback(VideoPlayPresenter p, float x, float y) {
        this.presenter = p;
        this.x = x;
        this.y = y;
    }

    @Override
    public void onResult(boolean isAsync) {
        TrackManager.getInstance().collectMetric(
                new TrackEventData(presenter.context, "click_player")
                        .addParam("x", x)
                        .addParam("y", y));
    }
}
