/*
 * Receives the result of one blur-background download and hands it back to
 * VideoBlurBackgroundHelper. A delivered file goes to applyBlurFromFile; a missing file or a
 * thrown exception calls the FailureCallback. Results are dropped when the helper was destroyed or
 * a newer request has bumped its counter.
 */
package com.vallania.sdk.base.common.util;

import com.vallania.sdk.base.common.LogMessages;
import android.content.Context;
import android.widget.ImageView;

import com.vallania.sdk.base.common.download.FileDownloadManager;
import com.vallania.sdk.base.common.logging.VallaniaLog;

import java.io.File;
import java.lang.ref.WeakReference;

public final class BlurDownloadListener implements FileDownloadManager.FileDownloadListener {

    public final int requestId;
    public final WeakReference<ImageView> imageRef;
    public final FailureCallback callback;
    public final VideoBlurBackgroundHelper blurHelper;

    public BlurDownloadListener(VideoBlurBackgroundHelper blurHelper, int requestId, WeakReference<ImageView> imageRef, Context appContext, FailureCallback callback) {
        this.blurHelper = blurHelper;
        this.requestId = requestId;
        this.imageRef = imageRef;
        this.callback = callback;
    }

    @Override
    public final void onFinished(File file, String errorMsg) {
        try {
            // requestId was captured when the download started; after destroy or a newer load the
            // counter differs, so this result is ignored and the failure callback is not called
            // either.
            if (blurHelper.destroyed.get() || requestId != blurHelper.requestCounter.get()) {
                return;
            }
            if (file != null && file.exists()) {
                // The success path returns without calling the callback; a later decode failure is
                // reported by applyBlurFromFile's task instead.
                blurHelper.applyBlurFromFile(file, imageRef, requestId, callback);
                return;
            }
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [VideoBlurBackgroundHelper] loadBlurBackground download failed: " + errorMsg);
            if (callback != null) {
                callback.onFailure();
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                LogMessages.concat("    >> [VideoBlurBackgroundHelper] loadBlurBackground download callback failed: ", e));
            if (callback != null) {
                callback.onFailure();
            }
        }
    }
}
