package com.vallania.sdk.flow.components.video;

import com.vallania.sdk.base.common.video.view.ProgressListener;

/**
 * Progress listener bound to a video play presenter.
 */
public final class PresenterProgressListener implements ProgressListener {
    public final VideoPlayPresenter presenter;

    public PresenterProgressListener(VideoPlayPresenter presenter) {
        this.presenter = presenter;
    }
}
