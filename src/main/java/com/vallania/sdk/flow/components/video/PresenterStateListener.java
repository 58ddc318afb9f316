package com.vallania.sdk.flow.components.video;

import com.vallania.sdk.base.common.video.view.VideoStateChangeListener;

/**
 * Video state listener bound to a video play presenter.
 */
public final class PresenterStateListener implements VideoStateChangeListener {
    public final VideoPlayPresenter presenter;

    public PresenterStateListener(VideoPlayPresenter presenter) {
        this.presenter = presenter;
    }
}
