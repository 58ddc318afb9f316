/*
 * Loads a cached image file into an ImageView and hides the view whenever no bitmap can be shown.
 * onResult is the entry point: an existing File is decoded and passed to resolveBitmap, and
 * anything else goes to hideView. resolveBitmap also falls back to hideView when decoding returned
 * null. Both targets are held only weakly, so a pending load does not keep the screen alive.
 */
package com.vallania.sdk.flow.callback;

import com.vallania.sdk.base.common.LogMessages;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.util.BitmapDecoder;
import com.vallania.sdk.flow.api.ApiResultCallback;

import java.io.File;
import java.lang.ref.WeakReference;

public final class ContextImageCallback implements ApiResultCallback {
    public final WeakReference contextRef;
    public final WeakReference viewRef;

    public ContextImageCallback(Context activity, ImageView imageView) {
        this.contextRef = new WeakReference(activity);
        this.viewRef = new WeakReference(imageView);
    }

    /**
     * Hides the image on the UI thread, but only while both referents are still alive and the
     * activity is neither destroyed nor finishing; otherwise it does nothing. Failures are logged
     * rather than thrown.
     */
    public final void hideView() {
        try {
            Activity activity = (Activity) this.contextRef.get();
            ImageView webview = (ImageView) this.viewRef.get();
            if (activity != null && webview != null && !activity.isDestroyed() && !activity.isFinishing()) {
                activity.runOnUiThread(() -> {
                    webview.setVisibility(View.GONE);
                });
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> " + "showDefaultImage" + " Failed: ", e));
        }
    }

    public final void resolveBitmap(Bitmap bitmap, File cacheFile) {
        try {
            ImageView webview = (ImageView) this.viewRef.get();
            // A null bitmap means decoding failed. The path is logged only when a file was given,
            // and the view is hidden either way.
            if (bitmap == null) {
                if (cacheFile != null) {
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> Failed to decode image: " + cacheFile.getPath());
                }
                hideView();
                return;
            }
            // View.post queues the setter on the UI thread, because this callback may arrive on
            // another thread.
            webview.post(new ImageBitmapSetter(webview, bitmap));
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> " + "resolveBitMap" + " Failed: ", e));
        }
    }

    @Override
    public final void onResult(Object obj) {
        try {
            if ((obj instanceof File) && ((File) obj).exists()) {
                File file = (File) obj;
                resolveBitmap(BitmapDecoder.decodeFile(file), file);
            } else {
                hideView();
            }
        } catch (Exception e) {
            // Any failure during decoding still hides the view, so a broken image never stays on
            // screen.
            hideView();
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> Failed to load icon_url: ", e));
        }
    }
}
