/*
 * Tells the hybrid page through the bridge's notifier that the exit dialog cover is shown, sending
 * onShowAdcover with the type name for code 2; ExitConfirmDismissListener sends the matching
 * onHiddenAdcover with the same payload.
 */
package com.vallania.sdk.flow.components.video.popup;

import android.content.DialogInterface;

import com.vallania.sdk.flow.components.video.PresenterRef;
import com.vallania.sdk.flow.components.video.template.hybrid.bridge.BridgeEventType;
import com.vallania.sdk.flow.components.video.template.hybrid.bridge.VideoHybridHost;
import com.vallania.sdk.flow.components.video.template.hybrid.bridge.HybridNotifier;

import java.util.LinkedHashMap;

public final class ExitConfirmShowListener implements DialogInterface.OnShowListener {

    public final ExitConfirmDialogPresenter owner;

    public ExitConfirmShowListener(ExitConfirmDialogPresenter owner) {
        this.owner = owner;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // The presenter link is read at show time, so nothing is sent when no controller was
        // passed or when the bridge or notifier is absent.
        PresenterRef ref = owner.videoController;
        if (ref != null) {
            VideoHybridHost bridge = ref.presenter.bridgeHost;
            if (bridge != null) {
                HybridNotifier tracker = bridge.progressTracker;
                if (tracker != null) {
                    LinkedHashMap<String, Object> data = new LinkedHashMap<>();
                    data.put("type", BridgeEventType.typeName(2));
                    tracker.dispatchCallback("onShowAdcover", data);
                }
            }
        }
    }
}
