/*
 * Adapts a file download listener to ApiResultCallback: a file that exists is delivered as the
 * result, otherwise an Exception carrying the error text is.
 */
package com.vallania.sdk.flow.api;

import com.vallania.sdk.base.common.LogMessages;
import com.vallania.sdk.base.common.download.FileDownloadManager;
import com.vallania.sdk.base.common.logging.VallaniaLog;

import java.io.File;

class FileDownloadResultListener implements FileDownloadManager.FileDownloadListener {
    public final ApiResultCallback callback;

    public FileDownloadResultListener(ApiResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onFinished(File file, String errorText) {
        try {
            // A non-null file that no longer exists on disk is treated as a failure.
            if (file != null && file.exists()) {
                callback.onResult(file);
            } else {
                callback.onResult(new Exception(errorText));
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> [StorageApiProvider] downloadFile call back onFinished failed: ", e));
        }
    }
}
