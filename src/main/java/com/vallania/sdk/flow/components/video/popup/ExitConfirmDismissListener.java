/*
 * Runs when the exit dialog closes: it clears the presenter's showing flag, counts the dialog
 * down, and resumes a paused native video when continue was chosen and no other confirm remains
 * counted. It then tells the hybrid bridge that the cover is hidden.
 */
package com.vallania.sdk.flow.components.video.popup;

import android.content.DialogInterface;

import com.vallania.sdk.base.common.video.view.PauseType;
import com.vallania.sdk.flow.components.video.PresenterRef;
import com.vallania.sdk.flow.components.video.VideoPlayPresenter;
import com.vallania.sdk.flow.components.video.template.hybrid.bridge.BridgeEventType;
import com.vallania.sdk.flow.components.video.template.hybrid.bridge.VideoHybridHost;
import com.vallania.sdk.flow.components.video.template.hybrid.bridge.HybridNotifier;

import java.util.LinkedHashMap;

public final class ExitConfirmDismissListener implements DialogInterface.OnDismissListener {

    public final ExitConfirmDialogPresenter owner;

    public ExitConfirmDismissListener(ExitConfirmDialogPresenter owner) {
        this.owner = owner;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        owner.showing = false;

        PresenterRef ref = owner.videoController;
        if (ref != null) {
            VideoPlayPresenter presenter = ref.presenter;
            if (!presenter.webOnly) {
                // Floored at zero: a count of 2 becomes 1 and leaves the video paused, and 0 stays
                // 0.
                presenter.exitConfirmCount = Math.max(0, presenter.exitConfirmCount - 1);
                // Pending is set only by onContinueWatch without a hybrid controller, so choosing
                // close never resumes here.
                if (presenter.exitConfirmPending) {
                    presenter.exitConfirmPending = false;
                    if (!presenter.webOnly) {
                        if (presenter.videoView != null && !presenter.standardVideo
                                && presenter.exitConfirmCount <= 0) {
                            presenter.videoView.setPauseType(PauseType.Normal);
                            presenter.videoView.resume();
                        }
                    }
                }
            }

            // Sent whether or not the video resumed, and also for webOnly presenters; the payload
            // matches the one sent by ExitConfirmShowListener.
            VideoHybridHost bridge = ref.presenter.bridgeHost;
            if (bridge != null) {
                HybridNotifier tracker = bridge.progressTracker;
                if (tracker != null) {
                    LinkedHashMap<String, Object> data = new LinkedHashMap<>();
                    data.put("type", BridgeEventType.typeName(2));
                    tracker.dispatchCallback("onHiddenAdcover", data);
                }
            }
        }
    }
}
