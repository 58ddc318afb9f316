/*
 * Finishes an accepted ad click by deciding whether a loading spinner belongs in the given view
 * for this ad type, trying to show it, and telling the wrapped callback whether loading is on
 * screen. AdViewUtils.handleAdClick builds one handler per click that passes its throttle and
 * calls onResult on it directly.
 */
package com.vallania.sdk.flow.components.helper;

import com.vallania.sdk.base.common.LogMessages;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.network.AdResponse;

public final class AdClickHandler implements ClickResultCallback {
    public final android.view.View view;
    public final AdResponse response;
    public final ClickResultCallback callback;

    public AdClickHandler(AdResponse response, android.view.View view, ClickResultCallback callback) {
        this.response = response;
        this.view = view;
        this.callback = callback;
    }

    @Override
    public void onResult(boolean shouldShowLoading) {
        String adType = this.response.getAdType();
        android.view.View variableView = this.view;
        ClickResultCallback callback = this.callback;
        try {
            // The result is true only when the ad type qualifies and the spinner was really added;
            // if adding fails, the callback gets false and the caller carries on without loading.
            if (AdViewUtils.needShowLoading(variableView, adType)) {
                if (AdViewUtils.showLoadingView(variableView)) {
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> handleAdClick, with loading");
                    callback.onResult(true);
                } else {
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> handleAdClick, with no loading2");
                    callback.onResult(false);
                }
            } else {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> handleAdClick, with no loading");
                callback.onResult(false);
            }
        } catch (Throwable th) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> handleAdClick, Failed: ", th));
        }
    }
}
