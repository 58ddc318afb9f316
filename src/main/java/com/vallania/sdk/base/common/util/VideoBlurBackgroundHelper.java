/*
 * Shows a blurred image in an ImageView as a video background. loadBlurBackground gathers
 * candidate URLs from an ad response (companion static resource, then image, then icon, without
 * duplicates) and tries them one at a time. Each URL goes through startDownload, whose
 * BlurDownloadListener passes the file to applyBlurFromFile; that method decodes and blurs in an
 * AsyncTask and sets the bitmap in its callback. A failure moves on to the next URL, and running
 * out hides the view; loadBlurFromUrl does the same for a single URL. requestCounter and destroyed
 * are checked at every stage, so stale results are dropped and their bitmaps recycled.
 */
package com.vallania.sdk.base.common.util;

import com.vallania.sdk.base.common.LogMessages;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.vallania.sdk.base.common.download.FileDownloadManager;
import com.vallania.sdk.base.common.executor.AsyncTask;
import com.vallania.sdk.base.common.executor.TaskSupplier;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.base.network.bean.AdJsonBody;
import com.vallania.sdk.base.network.bean.Companion;
import com.vallania.sdk.base.network.bean.VideoResponse;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class VideoBlurBackgroundHelper {

    /**
     * Set only by destroy and never reset, so a destroyed helper ignores every later load.
     */
    public final AtomicBoolean destroyed = new AtomicBoolean(false);
    /**
     * Every load and destroy increments this; each stage compares its captured id, so only the
     * latest request can change the view.
     */
    public final AtomicInteger requestCounter = new AtomicInteger(0);
    /**
     * The bitmap this helper last put on the view; it is recycled when replaced and on destroy.
     */
    public Bitmap blurBitmap;
    /**
     * currentUrl and listener identify the one registered download, so it can be unregistered
     * before the next load or on destroy.
     */
    public String currentUrl;
    public BlurDownloadListener listener;

    /**
     * Exceptions are logged and whatever was gathered so far is returned; a null adResponse
     * therefore yields an empty list.
     */
    public static ArrayList resolveBlurUrls(AdResponse adResponse) {
        ArrayList<String> urlList = new ArrayList<String>();
        try {
            VideoResponse videoResponse = adResponse.getVideoResponse();
            Companion companion = videoResponse != null ? videoResponse.getCompanion() : null;
            addBlurUrl(urlList, companion != null ? companion.getStaticResource() : null);

            AdJsonBody jsonBody = adResponse.getJsonBody();
            if (jsonBody != null) {
                addBlurUrl(urlList, jsonBody.getImageUrl());
                addBlurUrl(urlList, jsonBody.getIconUrl());
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                LogMessages.concat("    >> [VideoBlurBackgroundHelper] resolveVideoBlurUrls failed: ", e));
        }
        return urlList;
    }

    public static void addBlurUrl(ArrayList<String> urlList, String url) {
        try {
            // Empty URLs and URLs already in the list are skipped, which keeps the first-seen
            // order.
            if (!TextUtils.isEmpty(url) && !urlList.contains(url)) {
                urlList.add(url);
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                LogMessages.concat("    >> [VideoBlurBackgroundHelper] addBlurUrl failed: ", e));
        }
    }

    public static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    public static void hideTarget(ImageView target) {
        if (target == null) {
            return;
        }
        try {
            // The clear-and-hide work is posted to the view's message queue rather than done in
            // the caller's thread.
            target.post(() -> {
                try {
                    target.setImageDrawable(null);
                    target.setVisibility(View.GONE);
                } catch (Exception e) {
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                        LogMessages.concat("    >> [VideoBlurBackgroundHelper] hideTarget runnable failed: ", e));
                }
            });
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                LogMessages.concat("    >> [VideoBlurBackgroundHelper] hideTarget failed: ", e));
        }
    }

    public void destroy() {
        try {
            destroyed.set(true);
            // Bumping the counter makes every in-flight stage see a mismatch and discard its work;
            // the listener is then unregistered and the owned bitmap recycled.
            requestCounter.incrementAndGet();
            removeActiveDownloadListener();
            recycleBitmap(blurBitmap);
            blurBitmap = null;
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                LogMessages.concat("    >> [VideoBlurBackgroundHelper] destroy failed: ", e));
        }
    }

    public void loadBlurBackground(AdResponse adResponse, ImageView blurBackground, Context appContext) {
        try {
            if (destroyed.get() || blurBackground == null) {
                return;
            }
            // The previous download's listener is unregistered before the new id is taken.
            removeActiveDownloadListener();
            int requestId = requestCounter.incrementAndGet();
            WeakReference<ImageView> imageRef = new WeakReference<>(blurBackground);
            Context context = appContext != null ? appContext.getApplicationContext() : null;
            ArrayList<String> urls = resolveBlurUrls(adResponse);
            // With no candidate URLs the view is hidden at once.
            if (urls.isEmpty()) {
                hideTarget(blurBackground);
                return;
            }
            loadBlurUrlsSequentially(urls, 0, imageRef, context, requestId);
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                LogMessages.concat("    >> [VideoBlurBackgroundHelper] loadBlurBackground adResponse failed: ", e));
            // Any failure while starting hides the view.
            hideTarget(blurBackground);
        }
    }

    public void applyBlurFromFile(File file, WeakReference<ImageView> imageRef, int requestId, FailureCallback callback) {
        // The supplier decodes the file, makes a mutable ARGB_8888 copy, and blurs it; it returns
        // null on a stale check or on any failure, recycling any partial bitmaps.
        TaskSupplier blurSupplier = () -> {
            Bitmap decodedBitmap = null;
            Bitmap mutableBitmap = null;
            try {
                if (destroyed.get() || requestId != requestCounter.get()) {
                    return null;
                }
                // 3. 读取本地文件并解码
                decodedBitmap = BitmapDecoder.decodeFile(file);
                if (decodedBitmap == null) {
                    return null;
                }
                // 4. 转换为可写 Bitmap
                mutableBitmap = decodedBitmap.copy(Bitmap.Config.ARGB_8888, true);
                if (mutableBitmap == null) {
                    decodedBitmap.recycle();
                    return null;
                }
                // The decoded original is recycled once the copy exists, so only one full-size
                // bitmap is kept through blurring.
                decodedBitmap.recycle();
                decodedBitmap = null;
                // 5. 应用模糊效果
                if (destroyed.get() || requestId != requestCounter.get()) {
                    recycleBitmap(mutableBitmap);
                    return null;
                }
                return BitmapDecoder.blur(mutableBitmap);
            } catch (Exception e) {
                recycleBitmap(decodedBitmap);
                recycleBitmap(mutableBitmap);
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> [VideoBlurBackgroundHelper] applyBlurFromFile failed: ", e));
                return null;
            }
        };

        AsyncTask task = new AsyncTask(blurSupplier);
        // If the request is stale or the view was collected, the result is recycled here, since
        // nothing else holds it.
        task.callback = result -> {
            Bitmap resultBitmap = (Bitmap) result;
            ImageView target = imageRef.get();
            if (destroyed.get() || requestId != requestCounter.get() || target == null) {
                recycleBitmap(resultBitmap);
                return;
            }
            if (resultBitmap != null) {
                // The previous blur bitmap is recycled and replaced, so the helper owns one bitmap
                // at a time.
                recycleBitmap(blurBitmap);
                blurBitmap = resultBitmap;
                target.setScaleType(ImageView.ScaleType.CENTER_CROP);
                target.setImageBitmap(resultBitmap);
                target.setVisibility(View.VISIBLE);
            } else if (callback != null) {
                callback.onFailure();
            }
        };
        task.start();
    }

    public void loadBlurFromUrl(String url, ImageView target, Context appContext) {
        try {
            if (destroyed.get() || target == null) {
                return;
            }
            removeActiveDownloadListener();
            // The counter is bumped before the empty-URL check, so even an empty URL cancels any
            // in-flight request.
            int requestId = requestCounter.incrementAndGet();

            if (TextUtils.isEmpty(url)) {
                hideTarget(target);
                return;
            }
            WeakReference<ImageView> imageRef = new WeakReference<>(target);
            Context context = appContext != null ? appContext.getApplicationContext() : null;
            // With a single URL, failure just hides the view if it is still alive.
            startDownload(url, imageRef, context, requestId, () -> {
                ImageView currentTarget = imageRef.get();
                if (currentTarget != null) {
                    hideTarget(currentTarget);
                }
            });
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                LogMessages.concat("    >> [VideoBlurBackgroundHelper] loadBlurBackground url failed: ", e));
            hideTarget(target);
        }
    }

    public void startDownload(String url, WeakReference<ImageView> imageRef, Context appContext, int requestId, FailureCallback callback) {
        try {
            // The listener is stored with its URL so that the next load or destroy can unregister
            // it.
            BlurDownloadListener downloadListener = new BlurDownloadListener(this, requestId, imageRef, appContext, callback);
            currentUrl = url;
            listener = downloadListener;
            // If downloadFile throws, the catch calls the failure callback at once, which in
            // sequential mode moves on to the next URL.
            FileDownloadManager.downloadFile(url, downloadListener);
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                LogMessages.concat("    >> [VideoBlurBackgroundHelper] loadBlurBackground download start failed: ", e));
            if (callback != null) {
                callback.onFailure();
            }
        }
    }

    public void removeActiveDownloadListener() {
        try {
            if (!TextUtils.isEmpty(currentUrl) && listener != null) {
                // Unregistering needs both fields; both are cleared either way.
                FileDownloadManager.removeFileDownloadListener(currentUrl, listener);
            }
            currentUrl = null;
            listener = null;
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                LogMessages.concat("    >> [VideoBlurBackgroundHelper] removeActiveDownloadListener failed: ", e));
        }
    }

    public void loadBlurUrlsSequentially(List<String> urls, int index, WeakReference<ImageView> imageRef, Context appContext,
                                          int requestId) {
        try {
            // Each failure callback calls this again with index + 1; for example, with 3 URLs,
            // indexes 0, 1 and 2 are tried and index 3 hides the view, unless a newer request or
            // destroy stops the chain.
            if (destroyed.get() || requestId != requestCounter.get()) {
                return;
            }
            if (index >= urls.size()) {
                ImageView target = imageRef.get();
                if (target != null) {
                    hideTarget(target);
                }
                return;
            }
            String url = urls.get(index);
            startDownload(url, imageRef, appContext, requestId,
                () -> loadBlurUrlsSequentially(urls, index + 1, imageRef, appContext, requestId));
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                LogMessages.concat("    >> [VideoBlurBackgroundHelper] loadBlurBackground urls failed: ", e));
        }
    }
}
