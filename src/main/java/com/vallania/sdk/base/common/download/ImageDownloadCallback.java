/*
 * Captures the task's view and url at construction, since cancel clears the task's own view;
 * onFinished runs on the main thread, sets the decoded bitmap and makes the view visible.
 */
package com.vallania.sdk.base.common.download;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.util.BitmapDecoder;

import java.io.File;

/** Shows a downloaded image in the view its task named when the download began, unless the task was cancelled. */
public final class ImageDownloadCallback implements FileDownloadManager.FileDownloadListener {
    public final ImageDownloadTask task;
    public final ImageView view;
    public final String url;

    public ImageDownloadCallback(ImageDownloadTask task) {
        this.task = task;
        this.view = task.imageView;
        this.url = task.url;
    }

    @Override
    public void onFinished(File file, String error) {
        if (task.cancelled || view == null) {
            return;
        }
        // On a failed download the file is null and error holds the reason, which the log line
        // carries when no bitmap results.
        Bitmap bitmap = BitmapDecoder.decodeFile(file);
        if (bitmap == null) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [ImageDownloadTask] no image from " + url + ": " + error);
            return;
        }
        view.setImageBitmap(bitmap);
        view.setVisibility(View.VISIBLE);
    }
}
