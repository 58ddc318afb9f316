/*
 * Holds the data and bitmaps behind one end card and drives its image pipeline. loadMainImage asks
 * the container callback to download the main image, and onMainImageLoaded decodes the file and
 * posts showImageState to the callback executor. applyBlurBackground then blurs a copy on an async
 * task and reports showBlurBackground or showGradientBackground. fillViews fills the text views
 * from adData on its own, outside the image path. Each step checks the shared destroyed flag, so
 * results that arrive after destroy are dropped and bitmaps produced late are recycled. adData and
 * callback must be set before loadMainImage, or it falls back at once.
 */
package com.vallania.sdk.flow.components.endcard.template;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.vallania.sdk.R;
import com.vallania.sdk.base.common.executor.AdTaskExecutor;
import com.vallania.sdk.base.common.executor.AsyncTask;
import com.vallania.sdk.base.common.executor.TaskSupplier;
import com.vallania.sdk.base.common.util.AnimationUtils;
import com.vallania.sdk.base.common.util.BitmapDecoder;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.network.bean.TemplateData;
import com.vallania.sdk.flow.api.ApiCallConfig;
import com.vallania.sdk.flow.components.BaseFullscreenContainer;
import com.vallania.sdk.flow.components.video.template.TemplateUtils;
import com.vallania.sdk.utils.weight.PriceTextView;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * ======================================================================
 * EndCard 2601 模板的公共逻辑层.
 * <p>
 * 负责主图下载与解码、模糊背景生成、文案填充以及资源释放。
 * ======================================================================
 */
public final class EndCardDelegate {

    /**
     * Set once by destroy and never reset. Background tasks and executor callbacks read it, so it
     * is atomic.
     */
    public final AtomicBoolean destroyed;

    public TemplateData adData;      // 当前展示的模板数据
    public BaseFullscreenContainer.ContainerCallback callback;  // 容器回调，用于发起下载等接口调用
    public Bitmap blurBitmap;       // 由主图生成的模糊背景图
    public Bitmap mainBitmap;       // 解码后的主图

    public EndCardDelegate() {
        this.destroyed = new AtomicBoolean(false);
    }

    /**
     * 释放资源并标记为已销毁.
     * <p>
     * 仅首次调用生效，回收持有的 Bitmap 并清空引用。
     */
    public final void destroy() {
        // compareAndSet turns a second or concurrent destroy into a no-op, so this method recycles
        // each bitmap at most once.
        if (!destroyed.compareAndSet(false, true)) {
            return;
        }
        try {
            // 回收模糊背景图
            if (blurBitmap != null) {
                if (!blurBitmap.isRecycled()) {
                    blurBitmap.recycle();
                }
            }
            blurBitmap = null;

            // 回收主图
            if (mainBitmap != null) {
                if (!mainBitmap.isRecycled()) {
                    mainBitmap.recycle();
                }
            }
            mainBitmap = null;
            // With callback and adData dropped, a later loadMainImage calls showFallback instead
            // of downloading.
            callback = null;
            adData = null;
        } catch (Exception e1) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [EndCard2601Delegate]" +
                    " destroy Failed: " + e1);
        }
    }

    /**
     * 异步由主图生成模糊背景.
     * <p>
     * 生成成功时回调 showBlurBackground，失败时回调 showGradientBackground。
     *
     * @param bitmap 主图
     */
    public final void applyBlurBackground(final EndCardImageCallback callback, Bitmap bitmap) {
        // Nothing is scheduled after destroy. The callback parameter is the image callback, not
        // the container callback field of the same name.
        if (this.destroyed.get()) {
            return;
        }
        TaskSupplier supplier = () -> {
            try {
                // Checked again on the worker, because destroy may run between scheduling and
                // execution.
                if (this.destroyed.get()) {
                    return null;
                }

                Bitmap original = bitmap;

                // 复制一份可修改的副本用于模糊处理
                Bitmap temp = original.copy(Bitmap.Config.ARGB_8888, true);
                // A null copy counts as a blur failure: the null result leads to
                // showGradientBackground.
                if (temp == null) {
                    return null;
                }

                Bitmap blurCache = BitmapDecoder.blur(temp);
                return blurCache;

            } catch (Exception e1) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [EndCard2601Delegate]" +
                        " applyBlurBackground Failed: " + e1);
                // Any failure becomes a null result, which the result handler turns into
                // showGradientBackground.
                return null;
            }
        };

        AsyncTask asyncTask = new AsyncTask(supplier);
        // A result that arrives after destroy is recycled here, because nothing else will hold it.
        // Otherwise the bitmap is stored in blurBitmap so destroy can recycle it later.
        asyncTask.callback = (data) -> {
            Bitmap result = (Bitmap) data;
            if (this.destroyed.get()) {
                if (result != null && !result.isRecycled()) {
                    result.recycle();
                }
                return;
            }

            if (result != null) {
                blurBitmap = result;
                callback.showBlurBackground(result);
            } else {
                callback.showGradientBackground();
            }
        };
        asyncTask.start();
    }

    /**
     * 填充价格、节省金额、已售数量、标题及 CTA 按钮文案.
     */
    public final void fillViews(PriceTextView priceView,
                                TextView savePriceView, TextView soldCountView, TextView titleView
                                , TextView ctaButton, View container) {
        try {
            // Without data nothing is filled, and the views keep the values from their layout.
            if (adData == null) {
                return;
            }
            // The container supplies the Context for colors and strings, so a null container ends
            // the fill.
            final Context context = container != null ? container.getContext() : null;
            if (context == null) {
                return;
            }
            // One theme color is shared by the currency symbol and the price digits.
            final int themeColor = context.getResources().getColor(R.color.zm_template_theme_color);
            // Price 及货币符号
            if (priceView != null) {
                final String currency = adData.getCurrency();
                if (currency != null) {
                    priceView.setSymbol(currency);
                }
                priceView.setSymbolSize(14f);
                priceView.setSymbolColor(themeColor);
                final String price = adData.getPrice();
                if (price != null) {
                    priceView.setPrice(price);
                }
                priceView.setPriceColor(themeColor);
                priceView.setPriceSize(24f);
                priceView.setBold(true);
                priceView.requestLayout();
                priceView.invalidate();
            }
            // 节省金额，为空时隐藏
            if (savePriceView != null) {
                // An empty or null saving string hides the view. Otherwise the save format string
                // receives the currency first and the saving second.
                final String savePriceValue = TemplateUtils.calculateSaving(adData.getPrice(), adData.getOriginalPrice());
                if (TextUtils.isEmpty(savePriceValue) || container == null) {
                    savePriceView.setVisibility(View.GONE);
                } else {
                    savePriceView.setText(String.format(container.getResources().
                                    getString(R.string.vallania_ad_template_save),
                            adData.getCurrency(), savePriceValue));
                }
            }
            // 已售数量，为空时隐藏
            if (soldCountView != null) {
                final String soldCount = adData.getSoldCountDisplay();
                if (!TextUtils.isEmpty(soldCount)) {
                    soldCountView.setText(soldCount);
                } else {
                    soldCountView.setVisibility(View.GONE);
                }
            }
            if (titleView != null) {
                final String title = adData.getTitle();
                if (title != null) {
                    titleView.setText(title);
                }
            }
            // CTA 按钮
            if (ctaButton != null) {
                final String ctaText = adData.getCtaText();
                // Empty or null CTA text falls back to the fixed label, and the button then plays
                // the animation type named in the data.
                ctaButton.setText(TextUtils.isEmpty(ctaText) ? "View More" : ctaText);
                AnimationUtils.playAnim(adData.getButtonAnimationType(), ctaButton);
            }
        } catch (final Throwable throwable) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [EndCard2601Delegate]" +
                    " fillViews Failed: " + throwable);
        }
    }

    /**
     * 下载主图.
     * <p>
     * 通过容器回调调用 downloadFile 接口下载主图，下载结果交给 onMainImageLoaded 处理；
     * 数据不可用、地址为空或出错时回调 showFallback。
     */
    public final void loadMainImage(final EndCardImageCallback imageCallback) {
        try {
            // With the fields read into locals, a destroy that nulls them after this check does
            // not affect this call.
            final TemplateData ad = adData;
            final BaseFullscreenContainer.ContainerCallback callback = this.callback;
            if (ad == null || callback == null) {
                // Here showFallback runs directly on the calling thread, unlike onMainImageLoaded,
                // which posts it to the callback executor.
                imageCallback.showFallback();
                return;
            }

            final String mainImageUrl = ad.getImageUrl();
            if (TextUtils.isEmpty(mainImageUrl)) {
                imageCallback.showFallback();
                return;
            }

            HashMap<String, String> params = new HashMap<>();
            params.put("file_url", mainImageUrl);
            // The params map carries the image address under file_url. Whatever the request
            // returns is passed to onMainImageLoaded along with the image callback.
            ApiCallConfig mConfig = new ApiCallConfig("@{Storage.downloadFile()}", true);
            mConfig.params = params;
            callback.requestApi(mConfig, (data) -> onMainImageLoaded(imageCallback, data));

        } catch (Exception e1) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [EndCard2601Delegate]" +
                    " loadMainImage Failed: " + e1);
            imageCallback.showFallback();
        }
    }

    /**
     * 处理主图下载结果.
     * <p>
     * 下载结果为存在的文件且解码成功时，在主线程回调 showImageState 并生成模糊背景；
     * 否则回调 showFallback。
     */
    public final void onMainImageLoaded(final EndCardImageCallback callback, Object data) {
        try {
            // A result that arrives after destroy is ignored, and no callback fires at all.
            if (destroyed.get()) {
                return;
            }
            Bitmap mainBitmap;
            // Only a File that exists and decodes to a bitmap counts as success. Anything else,
            // including null, falls through to showFallback.
            if (data instanceof File) {
                final File originalFile = (File) data;
                if (originalFile != null && originalFile.exists()) {
                    mainBitmap = BitmapDecoder.decodeFile(originalFile);
                    if (mainBitmap != null) {
                        // Storing before the second check covers both orders. If destroy ran
                        // earlier, it saw null, and this check recycles. If destroy runs after
                        // this store, destroy recycles, and this check only clears the field.
                        this.mainBitmap = mainBitmap;
                        if (destroyed.get()) {
                            // 解码期间已销毁，回收主图
                            if (!mainBitmap.isRecycled()) {
                                mainBitmap.recycle();
                            }
                            this.mainBitmap = null;
                            return;
                        }
                        // UI callbacks go through callbackExecutor and check destroyed again when
                        // they run, since destroy may happen while they wait.
                        AdTaskExecutor.callbackExecutor.execute(() -> {
                            if (!destroyed.get()) {
                                callback.showImageState();
                            }
                        });
                        // The blur is made from the same decoded bitmap that showImageState shows
                        // from the delegate's mainBitmap.
                        applyBlurBackground(callback, mainBitmap);
                        return;
                    }
                }
            }
            AdTaskExecutor.callbackExecutor.execute(() -> {
                if (!destroyed.get()) {
                    callback.showFallback();
                }
            });
        } catch (final Exception e1) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [EndCard2601Delegate]" +
                    " loadMainImage callback Failed: " + e1);

            // Decoding or other errors still end in a posted showFallback, so the card settles in
            // the no-image layout.
            AdTaskExecutor.callbackExecutor.execute(() -> {
                if (!destroyed.get()) {
                    callback.showFallback();
                }
            });
        }
    }

}
