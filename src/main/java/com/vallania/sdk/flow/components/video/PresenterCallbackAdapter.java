/*
 * Holds a VideoPlayPresenter and is typed as a FirstFrameListener; it declares no methods of its
 * own.
 */
package com.vallania.sdk.flow.components.video;

import com.vallania.sdk.base.common.video.view.FirstFrameListener;

public final class PresenterCallbackAdapter implements FirstFrameListener {

    public final VideoPlayPresenter presenter;

    public PresenterCallbackAdapter(VideoPlayPresenter presenter) {
        this.presenter = presenter;
    }

}
