package com.vallania.sdk.flow.components.video;

/**
 * Holds a reference to a video play presenter.
 */
public final class PresenterHolder {
    public final VideoPlayPresenter presenter;

    public PresenterHolder(VideoPlayPresenter presenter) {
        this.presenter = presenter;
    }
}
