/*
 * Wraps a presenter so it can be passed to a container through VideoContainer.bindPresenter.
 */
package com.vallania.sdk.flow.components.video;

public final class PresenterRef {

    public final VideoPlayPresenter presenter;

    public PresenterRef(VideoPlayPresenter presenter) {
        this.presenter = presenter;
    }

}
