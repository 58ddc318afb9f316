/*
 * Routes each event of an end card's views to its EndCardPresenter by reading and writing the
 * presenter's fields directly. The pending companion index, the companion fallback tasks and the
 * pending close task are shared with the presenter, and the tasks are posted on its main handler.
 * Companion jumps and cleared countdowns cancel those tasks here before they are acted on.
 */
package com.vallania.sdk.flow.components.endcard;

import com.vallania.sdk.flow.components.helper.TouchCoordinateHelper;
import com.vallania.sdk.flow.model.ApiParams;

/**
 * Hands the events of an end card's views to its presenter: a click on the card or its CTA is the
 * end card's click, the brand icon opens the ad choices, close moves on to the next end card.
 */
public final class EndCardEventHandler implements EndCardEventListener {

    public final EndCardPresenter presenter;

    public EndCardEventHandler(EndCardPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onClick(float x, float y) {
        // The touch position is stored in the ad context before handleCtaClick runs, so it is
        // already there while the click is handled.
        TouchCoordinateHelper.recordClickPosition(presenter.adContext, x, y);
        presenter.handleCtaClick();
    }

    @Override
    public void onSecondaryClick(float x, float y) {
        // A CTA click takes the same path as an area click, and negative coordinates for an
        // unknown position are recorded as they are.
        onClick(x, y);
    }

    @Override
    public void onBrandClick() {
        // Without an executor or a config, the brand click is dropped without any event. Otherwise
        // the event goes out with the presenter's config.
        if (presenter.commandExecutor != null && presenter.config != null) {
            ApiParams params = new ApiParams();
            params.name = "dravivan_choice_click";
            params.params.put("config", presenter.config);
            presenter.commandExecutor.onIntermediateState(params);
        }
    }

    @Override
    public void onCloseClick() {
        presenter.handleCloseClick();
    }

    @Override
    public void onCompanionJump() {
        EndCardPresenter p = presenter;
        int index = p.pendingCompanionIndex;
        // Here -1 means no companion is pending. A null fallback means nothing was registered for
        // that index, and then no event is sent.
        Runnable fallback = index == -1 ? null : p.companionTasks.remove(index);
        if (fallback != null) {
            // The posted fallback is cancelled, and the index is reset so that a second jump finds
            // nothing and sends nothing.
            p.mainHandler.removeCallbacks(fallback);
            p.pendingCompanionIndex = -1;
            if (p.adContext != null) {
                p.adContext.put("endcard_companion_index", index);
            }
            // Version 2 sends endcard2_companion_click, and any other version sends
            // endcard1_companion_click.
            p.sendClickEvent(p.endCardVersion == 2 ? "endcard2_companion_click" : "endcard1_companion_click", null);
        }
    }

    @Override
    public void onPageChanged(int companionIndex) {
        presenter.handleCompanionClick(companionIndex);
    }

    @Override
    public void onHybridCloseAd() {
        presenter.closeAdDirectly();
    }

    @Override
    public void onCountdownCleared() {
        EndCardPresenter p = presenter;
        // Nulling pendingCloseTask also stops a countdown already running, because
        // CloseCountdownTask returns once the presenter's task is no longer itself.
        if (p.pendingCloseTask != null) {
            p.mainHandler.removeCallbacks(p.pendingCloseTask);
            p.pendingCloseTask = null;
        }
        p.dismissEndCard(true);
    }
}
