package com.vallania.sdk.flow.components.video.template;

import com.vallania.sdk.base.common.LogMessages;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.vallania.sdk.R;
import com.vallania.sdk.base.common.download.FileDownloadManager;
import com.vallania.sdk.base.common.download.ImageDownloadCallback;
import com.vallania.sdk.base.common.download.ImageDownloadTask;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.flow.components.BaseFullscreenContainer;
import com.vallania.sdk.flow.components.FullscreenContainerInitConfig;
import com.vallania.sdk.flow.components.video.VideoActionHandler;

/**
 * Base implementation for template layers with common functionality
 * Includes cached ImageDownloadTask to avoid recreation
 * Includes orientation-aware layout selection
 */
public abstract class BaseTemplateLayer implements TemplateLayer {
    public View rootView;
    public BaseFullscreenContainer.ContainerCallback containerCallback;
    
    // Orientation state
    public boolean landscape = false;
    
    // Cached ImageDownloadTask to avoid recreation for each image load
    public ImageDownloadTask imageDownloadTask;

    /**
     * Get layout ID based on orientation
     * Subclasses must implement this method to return portrait or landscape layout ID
     *
     * @param orientation Screen orientation (Configuration.ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE)
     * @return Layout resource ID for the specified orientation
     */
    public abstract int getLayoutId(int orientation);

    @Override
    public void init(ViewGroup container, BaseFullscreenContainer.ContainerCallback callback, FullscreenContainerInitConfig initConfig) {
        try {
            this.containerCallback = callback;
            // Initialize orientation state
            int orientation = initConfig.orientation;
            landscape = (orientation == Configuration.ORIENTATION_LANDSCAPE);
            
            int layoutId = getLayoutId(orientation);
            LayoutInflater inflater = LayoutInflater.from(container.getContext());
            rootView = inflater.inflate(layoutId, container, true);
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> [BaseDualOrientationTemplateLayer] init Failed: ", e));
        }
    }

    @Override
    public void release() {
        try {
            if (imageDownloadTask != null) {
                imageDownloadTask.cancel();
            }
        } catch (Exception e) {
            // Silent catch
        }
        containerCallback = null;
    }

    /**
     * Download and load image using cached ImageDownloadTask
     * Common method to avoid code duplication across template layers
     *
     * @param imageView Target ImageView to display the downloaded image
     * @param imageUrl Image download URL
     */
    public final void loadImage(ImageView imageView, String imageUrl) {
        ImageDownloadTask task;
        try {
            if (imageDownloadTask == null) {
                imageDownloadTask = new ImageDownloadTask();
            }
            if (TextUtils.isEmpty(imageUrl)) {
                imageView.setImageResource(R.mipmap.vallania_place_h);
                return;
            }
            task = imageDownloadTask;
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> [Template1203Layer] fillImage Failed: ", e));
            return;
        }
        try {
            task.url = imageUrl;
            task.imageView = imageView;
            FileDownloadManager.downloadFile(imageUrl, task.callback = new ImageDownloadCallback(task));
        } catch (Exception e) {
            // Download failures are ignored
        }
    }

    @Override
    public void onVideoEvent(VideoActionHandler action) {
        // No default implementation
    }
}
