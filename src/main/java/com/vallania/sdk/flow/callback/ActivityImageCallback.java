/*
 * Decodes a cached image file and shows it in an ImageView, leaving the view untouched when
 * anything fails. onResult decodes only an existing File and hands the result to resolveBitmap;
 * other results are ignored. The activity and the view are held weakly, and the bitmap is applied
 * on the UI thread only while the activity is still alive.
 */
package com.vallania.sdk.flow.callback;

import com.vallania.sdk.base.common.LogMessages;
import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.util.BitmapDecoder;
import com.vallania.sdk.flow.api.ApiResultCallback;

import java.io.File;
import java.lang.ref.WeakReference;

public final class ActivityImageCallback implements ApiResultCallback {
    public final WeakReference activityRef;
    public final WeakReference viewRef;

    public ActivityImageCallback(Activity activity, ImageView imageView) {
        this.activityRef = new WeakReference(activity);
        this.viewRef = new WeakReference(imageView);
    }

    public final void resolveBitmap(Bitmap bitmap, File cacheFile) {
        try {
            WeakReference weakReference = this.activityRef;
            Activity activity = weakReference != null ? (Activity) weakReference.get() : null;
            WeakReference weakReference2 = this.viewRef;
            ImageView image = weakReference2 != null ? (ImageView) weakReference2.get() : null;
            // Both referents must still be live and the activity neither destroyed nor finishing.
            // In that case a bitmap is shown, while a null bitmap only logs the path and leaves
            // the view as it was.
            if (activity != null && image != null && !activity.isDestroyed() && !activity.isFinishing()) {
                if (bitmap != null) {
                    activity.runOnUiThread(() -> {
                        if (image != null) {
                            // Visibility is set before the bitmap, so a view left hidden or gone
                            // shows the new image.
                            image.setVisibility(View.VISIBLE);
                            image.setImageBitmap(bitmap);
                        }
                    });
                } else if (cacheFile != null) {
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> Failed to decode image: " + cacheFile.getPath());
                }
            } else if (bitmap != null) {
                // The target is gone, so the decoded bitmap is no longer needed.
                bitmap.recycle();
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> " + "resolveBitMap" + " Failed: ", e));
        }
    }

    @Override
    public final void onResult(Object obj) {
        try {
            // Non-File results and missing files are dropped silently, unlike
            // ContextImageCallback, which hides its view in that case.
            if ((obj instanceof File) && ((File) obj).exists()) {
                File file = (File) obj;
                resolveBitmap(BitmapDecoder.decodeFile(file), file);
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> Failed to load icon_url: ", e));
        }
    }
}
