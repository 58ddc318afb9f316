package com.vallania.sdk.flow.components.endcard;

/**
 * What the nav button of an end card's mini card does: it starts the end card's close delay.
 */
public final class PresenterActionTask implements EndCardNavCallback {

    public final EndCardPresenter presenter;
    public final boolean didCrash;
    public final int closeSeconds;

    public PresenterActionTask(EndCardPresenter presenter, boolean didCrash, int closeSeconds) {
        this.presenter = presenter;
        this.didCrash = didCrash;
        this.closeSeconds = closeSeconds;
    }

    @Override
    public void onNavigate() {
        presenter.scheduleClose(didCrash, closeSeconds);
    }
}
