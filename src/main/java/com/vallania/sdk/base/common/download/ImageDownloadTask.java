package com.vallania.sdk.base.common.download;

import android.widget.ImageView;

/**
 * One image a view waits for: its url and view, and the callback that shows the downloaded file;
 * a cancelled task shows nothing.
 */
public final class ImageDownloadTask {
    public String url;
    public ImageView imageView;
    public ImageDownloadCallback callback;
    public volatile boolean cancelled;

    public void cancel() {
        cancelled = true;
        imageView = null;
        callback = null;
    }
}
