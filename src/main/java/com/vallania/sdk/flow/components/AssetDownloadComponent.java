/*
 * Downloads the asset files an ad response needs before the load flow continues, and is annotated
 * to run on a background thread. execute reads the ad response from the component context.
 * downloadAssets walks the asset config for its ad type, settles empty, invalid and cached assets
 * at once, queues network downloads, and returns how many of them must finish. execute then builds
 * a latch of that size, starts the queued downloads and waits on it. Afterwards any exception held
 * in the shared reference decides success, which is tracked, written to the ad response status and
 * passed to finishComponent.
 */
package com.vallania.sdk.flow.components;

import android.os.SystemClock;
import android.text.TextUtils;

import com.vallania.sdk.base.common.download.FileCache;
import com.vallania.sdk.base.common.download.FileDownloadManager;
import com.vallania.sdk.base.common.download.UnzipManager;
import com.vallania.sdk.base.common.download.UnzipResult;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.logging.VallaniaLog.AdLogEvent;
import com.vallania.sdk.base.common.util.AdResourceChecker;
import com.vallania.sdk.base.common.util.CountDownWaiter;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.flow.api.ApiProviderManager;
import com.vallania.sdk.flow.api.DatabaseApiProvider;
import com.vallania.sdk.flow.components.video.template.hybrid.HybridAdPolicy;
import com.vallania.sdk.flow.config.AssetConfig;
import com.vallania.sdk.flow.context.ComponentContext;
import com.vallania.sdk.flow.executor.MainThreadCallback;
import com.vallania.sdk.flow.model.ComponentError;
import com.vallania.sdk.track.TrackEventData;
import com.vallania.sdk.track.TrackManager;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 资源下载
 */
@SceneComponent(value = "asset_download", threadMode = SceneComponent.ThreadMode.BACKGROUND)
public class AssetDownloadComponent extends BaseComponent {

    /**
     * Elapsed-realtime stamp taken in execute once the ad response is present; trackResult
     * measures the m_download_end duration from it.
     */
    public long startTime;
    /**
     * Stays null when downloadAssets reports nothing to wait for, so both the wait and the
     * draining in finally are skipped.
     */
    public CountDownWaiter downloadLatch = null;
    /** Downloads to start once the latch that their results count down exists. */
    public final ArrayList<Runnable> pendingDownloads = new ArrayList<>();
    /**
     * Set at the start of execute and read by finishComponent and downloadAssets; it is null if
     * execute fails before assigning it.
     */
    public ComponentContext context;

    /**
     * Runs in three guarded stages: ad response lookup, download and wait, then result handling.
     * Any exception in the first or last stage, or in the latch cleanup, fails the component
     * through finishComponent. The three AtomicReferences go to the result callback so asset
     * outcomes reach the last stage; urlRef and messageRef start empty, which trackResult treats
     * as absent.
     */
    @Override
    public final void execute(ComponentContext componentContext, MainThreadCallback callback, JSONObject config) {
        this.config = config;
        AdResponse adResponse;
        AtomicReference<Exception> downloadExpRef;
        AtomicReference<String> urlRef;
        AtomicReference<String> messageRef;
        try {
            VallaniaLog.logDuration(35);
            context = componentContext;
            VallaniaLog.log(AdLogEvent.CUSTOM, "    >> [AssetDownloadComponent] start");
            adResponse = (AdResponse) componentContext.get("adResponse");
            VallaniaLog.log(AdLogEvent.CUSTOM, "    >> [AssetDownloadComponent] start, adResponse = " + adResponse);
            if (null == adResponse) {
                finishComponent(callback, false, ComponentError.createCustomInternalMsg(20106, "adResponse is null in context when download asset, Component failed!"));
                return;
            }
            startTime = SystemClock.elapsedRealtime();
            VallaniaLog.logDuration(36);
            downloadExpRef = new AtomicReference<>(null);
            urlRef = new AtomicReference<>("");
            messageRef = new AtomicReference<>("");
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "Failed to download assets", e);
            finishComponent(callback, false, ComponentError.createCustomInternalMsg(20106, "Failed to download assets " + e.getMessage()));
            return;
        }
        try {
            // downloadAssets only queues network downloads in pendingDownloads, so none has
            // started when the count comes back.
            int downloadCount = downloadAssets(componentContext, adResponse, new AssetDownloadResultCallback(this, downloadExpRef, urlRef, messageRef));
            if (downloadCount > 0) {
                downloadLatch = new CountDownWaiter(downloadCount);
            }
            // Downloads start only after downloadLatch is assigned, so no result can arrive before
            // the latch exists.
            for (Runnable download : pendingDownloads) {
                download.run();
            }
            if (downloadCount > 0) {
                // 等待所有需要在进度中完成的资源回调
                downloadLatch.latch.await();
            }
        } catch (Exception e) {
            // An interrupted or failed wait is only logged; success is still judged from
            // downloadExpRef.
            VallaniaLog.log(AdLogEvent.CUSTOM, "    >> [AssetDownloadComponent]  downloadExpRef Failed: " + e);
        } finally {
            try {
                // Whatever happened above, the latch is flagged and drained to zero, so any thread
                // still waiting on it is let go.
                if (null != downloadLatch && downloadLatch.latch.getCount() >= 0) {
                    downloadLatch.released = true;
                    while (downloadLatch.latch.getCount() > 0) {
                        downloadLatch.latch.countDown();
                    }
                }
            } catch (Exception e) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "Failed to download assets", e);
                finishComponent(callback, false, ComponentError.createCustomInternalMsg(20106, "Failed to download assets " + e.getMessage()));
                return;
            }
        }
        try {
            VallaniaLog.logDuration(38);
            Exception exception = downloadExpRef.get();
            VallaniaLog.logDuration(39);
            boolean isComponentSuccess = (exception == null);
            trackResult(componentContext, isComponentSuccess, adResponse, urlRef.get(), messageRef.get());
            VallaniaLog.log(AdLogEvent.CUSTOM, "    >> [AssetDownloadComponent], Component Finished, isComponentSuccess = " + isComponentSuccess);
            adResponse.setStatus(isComponentSuccess ? 1 : 2);
            VallaniaLog.logDuration(40);
            // On failure the database provider is created on the shared ApiProviderManager if
            // absent, then given an "update" call for this context before the component finishes.
            if (!isComponentSuccess) {
                ApiProviderManager manager = ApiProviderManager.getInstance();
                if (manager.databaseProvider == null) {
                    manager.databaseProvider = new DatabaseApiProvider();
                }
                DatabaseApiProvider databaseApiProvider = manager.databaseProvider;
                databaseApiProvider.execute("update", 2, null, componentContext, true, null);
                VallaniaLog.logDuration(41);
            }
            finishComponent(callback, isComponentSuccess, (exception == null) ? null : ComponentError.createCustomInternalMsg(20106, "download Exp " + exception.getMessage()));
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "Failed to download assets", e);
            finishComponent(callback, false, ComponentError.createCustomInternalMsg(20106, "Failed to download assets " + e.getMessage()));
        }

    }

    /**
     * Marks the campaign load as finished in the context, then forwards the result; if that
     * throws, it reports again as a failure carrying the exception message.
     */
    public final void finishComponent(MainThreadCallback callback, boolean isSuccess, ComponentError error) {
        try {
            if (null != context) {
                context.put("load_campaign_status", "finish");
            }
            onComponentResult(callback, isSuccess, error, context);
        } catch (Exception e) {
            onComponentResult(callback, false, ComponentError.createCustomInternalMsg(20106, "Failed to callBack " + e.getMessage()), context);
        }
    }

    /**
     * Returns the number of queued network downloads whose assets have completeOnProgress set;
     * every other asset is settled at once through downloadCallback. Returns 0 with nothing queued
     * when the context is null, the ad type has no asset-type config, or parsing yields no assets.
     * Example: an uncached image with completeOnProgress (counted), an uncached video without it
     * (queued, not counted) and a zip whose unzip directory has content (reported as success)
     * return 1 with two downloads queued.
     */
    public final int downloadAssets(ComponentContext componentContext, AdResponse adResponse, AssetDownloadResultCallback downloadCallback) {
        int downloadCount = 0;
        if (null == componentContext) {
            return 0;
        }
        String logicId = adResponse.getAdType();
        VallaniaLog.log(AdLogEvent.CUSTOM, "    >> [AssetDownloadComponent] 广告类型: " + logicId);
        JSONArray jsonArray = AdResourceChecker.getAssetTypeConfig(logicId, config);
        if (null == jsonArray || jsonArray.length() == 0) {
            VallaniaLog.log(AdLogEvent.CUSTOM, "    >> [AssetDownloadComponent] 未找到资源类型配置，跳过下载");
            return 0;
        }
        ArrayList<AssetConfig> assetList = AssetConfig.parseList(adResponse, jsonArray);
        if (assetList.isEmpty()) {
            return 0;
        }
        trackDownloadStart(context, adResponse);
        for (AssetConfig assetConfig : assetList) {
            if (null == assetConfig) {
                continue;
            }
            try {
                final Object field = assetConfig.value;
                final String type = assetConfig.type;
                final int progress = assetConfig.progress;
                final boolean isComplete = assetConfig.completeOnProgress;
                final boolean nullable = assetConfig.nullable;
                final String configField = assetConfig.config.optString("field");

                VallaniaLog.log(AdLogEvent.CUSTOM, "    >> [AssetDownloadComponent] start, field = " + field);
                // Whitespace-only strings count as empty, the same as null.
                boolean isEmptyStr = assetConfig.value instanceof String && TextUtils.isEmpty(((String) assetConfig.value).trim());
                if (null == assetConfig.value || isEmptyStr) {
                    // webOnly 场景下 video 字段允许为空，跳过下载
                    if (TextUtils.equals(type, "video") && HybridAdPolicy.isHybridTemplate(adResponse)) {
                        VallaniaLog.log(AdLogEvent.CUSTOM, "    >> [AssetDownloadComponent] empty video skipped for webOnly");
                        downloadCallback.onResult(true, isComplete, "", 100);
                        continue;
                    }
                    if (nullable) {
                        // 资源可为空，跳过下载直接成功
                        VallaniaLog.log(AdLogEvent.CUSTOM, "    >> [AssetDownloadComponent] field is empty but nullable=true, skip download");
                        downloadCallback.onResult(true, isComplete, "", 100);
                        continue;
                    }
                    // 字段为空且不可为空，标记失败
                    VallaniaLog.log(AdLogEvent.CUSTOM, "    >> [AssetDownloadComponent] field is empty and nullable=false, mark failed");
                    downloadCallback.onResult(false, isComplete, "", buildError("field is empty and nullable=false, field = " + field, configField, null));
                    // A failed asset with completeOnProgress stops the walk: later assets are
                    // neither reported nor queued, and the count so far is returned. Without that
                    // flag the failure is reported and the walk goes on.
                    if (isComplete) {
                        return downloadCount;
                    }
                    continue;
                }

                // By here the value is non-null and not blank, so this catches only values that
                // are not Strings.
                boolean invalidStr = !(assetConfig.value instanceof String) || TextUtils.isEmpty(((String) assetConfig.value).trim());
                if (null == assetConfig.value || invalidStr) {
                    VallaniaLog.log(AdLogEvent.CUSTOM, "    >> [AssetDownloadComponent] start, field is not valid, continue");
                    downloadCallback.onResult(false, isComplete, "", buildError("field is not valid, field = " + field, configField, null));
                    if (isComplete) {
                        return downloadCount;
                    }
                    continue;
                }

                final AtomicBoolean downloadFinishRef = new AtomicBoolean(false);
                final AtomicBoolean canCallBackRef = new AtomicBoolean(true);
                String url;
                try {
                    url = (String) field;
                    VallaniaLog.log(AdLogEvent.CUSTOM, "    >> [AssetDownloadComponent] start, request, url = " + url);

                    // An already extracted zip needs neither download nor unzip.
                    if (TextUtils.equals(type, "zip") && UnzipManager.hasContent(UnzipManager.getUnzipDir(url))) {
                        VallaniaLog.log(AdLogEvent.CUSTOM, "    >> [AssetDownloadComponent] unzip cache hit, skip download, url = " + url);
                        downloadCallback.onResult(true, isComplete, url, 100);
                        continue;
                    }

                    // A cached non-zip file succeeds at once; a cached zip is first extracted and
                    // fails only if extraction fails. If the cache check passes but the file is
                    // missing, the asset falls through to a fresh download.
                    if (FileCache.isCached(100, url)) {
                        File cacheFile = FileCache.getCacheFile(url);
                        if (cacheFile != null && cacheFile.exists()) {
                            if (TextUtils.equals(type, "zip")) {
                                VallaniaLog.log(AdLogEvent.CUSTOM, "    >> [AssetDownloadComponent] zip download cache hit, start unzip, url = " + url + "   cacheFile = " + cacheFile.getAbsolutePath());
                                UnzipResult unzipResult = UnzipManager.instance.unzip(cacheFile, url);
                                if (unzipResult.success) {
                                    VallaniaLog.log(AdLogEvent.CUSTOM, "    >> [AssetDownloadComponent] zip unzip success from download cache, url = " + url + "   dir = " + unzipResult.dir);
                                    downloadCallback.onResult(true, isComplete, url, 100);
                                    continue;
                                }
                                VallaniaLog.log(AdLogEvent.CUSTOM, "    >> [AssetDownloadComponent] zip unzip failed from download cache, url = " + url + "   errorCode = " + unzipResult.errorCode + "   errorMessage = " + unzipResult.errorMessage);
                                downloadCallback.onResult(false, isComplete, url, buildError("unzip failed, url = " + url + ", errorCode = " + unzipResult.errorCode + ", errorMessage = " + unzipResult.errorMessage, configField, null));
                                if (isComplete) {
                                    return downloadCount;
                                }
                                continue;
                            }
                            downloadCallback.onResult(true, isComplete, url, 100);
                            continue;
                        }
                    }

                    // Only assets with completeOnProgress count toward the latch, but every asset
                    // reaching this point is queued below.
                    if (isComplete) {
                        downloadCount++;
                    }
                } catch (Exception e) {
                    VallaniaLog.log(AdLogEvent.CUSTOM, "    >> [AssetDownloadComponent] start, check cache Exception, e = " + e);
                    downloadCallback.onResult(false, isComplete, "", buildError("check cache Exception, field = " + field + "   e = " + e, configField, null));
                    if (isComplete) {
                        return downloadCount;
                    }
                    continue;
                }
                AssetFileCallback assetCallback = new AssetFileCallback(this, progress, downloadFinishRef, canCallBackRef, downloadCallback, isComplete, configField);
                // Effectively final copy for the lambda; the download itself starts when execute
                // runs the queue.
                final String downloadUrl = url;
                pendingDownloads.add(() -> FileDownloadManager.downloadFile(downloadUrl, new AssetFileDownloadListener(assetCallback, type, downloadUrl)));
            } catch (Exception e) {
                // A failure for one asset is only logged and the walk moves to the next asset.
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [AssetDownloadComponent]  assetType traverse Failed: " + e);
            }
        }

        return downloadCount;
    }

    /**
     * Appends the config field when non-empty and attaches cause when given; e.g. ("unzip failed",
     * "bg", null) yields the message "unzip failed, config_field = bg".
     */
    public static Exception buildError(String msg, String field, Exception cause) {
        String tip = msg;
        if (!TextUtils.isEmpty(field)) {
            tip += ", config_field = " + field;
        }
        if (null == cause) {
            return new Exception(tip);
        }
        return new Exception(tip, cause);
    }


    /**
     * Posts m_download_start with the wall-clock time; a tracking failure is only logged.
     */
    private void trackDownloadStart(ComponentContext componentContext, AdResponse adResponse) {
        try {
            TrackEventData trackEventData = new TrackEventData(adResponse, componentContext, "m_download_start");
            trackEventData.addParam("start_downloading_asset", "start downloading asset");
            trackEventData.addParam("start_downloading_time", System.currentTimeMillis());
            TrackManager.getInstance().postEvent(trackEventData);
        } catch (Exception e) {
            VallaniaLog.log(AdLogEvent.CUSTOM, "    >> [AssetDownloadComponent]  trackDownloadStart Failed: " + e);
        }
    }

    /**
     * Posts up to three events: load_lifecycle with the outcome, load_ready on success only, and
     * m_download_end with the duration since startTime. Any exception inside is logged and
     * swallowed, so tracking never changes the component result.
     */
    public final void trackResult(ComponentContext componentContext, boolean isSuccess, AdResponse adResponse, String url, String message) {
        try {
            TrackEventData trackEventData = new TrackEventData(adResponse, componentContext, "load_lifecycle");
            trackEventData.addParam("site", isSuccess ? "asset_download_success" : "asset_download_failed");
            TrackManager.getInstance().postEvent(trackEventData);
            if (isSuccess) {
                long loadStartTime = 0;
                if (componentContext != null) {
                    // The stored loadStartTime is subtracted from elapsedRealtime; with a null
                    // context it stays 0 and the duration is 0.
                    loadStartTime = (Long) componentContext.get("loadStartTime");
                }
                trackEventData = new TrackEventData(adResponse, componentContext, "load_ready");
                trackEventData.addParam("duration", loadStartTime != 0 ? SystemClock.elapsedRealtime() - loadStartTime : 0L);
                TrackManager.getInstance().postEvent(trackEventData);
            }
            trackEventData = new TrackEventData(adResponse, componentContext, "m_download_end");
            trackEventData.addParam("duration", SystemClock.elapsedRealtime() - startTime);
            trackEventData.addParam("status", isSuccess ? "success" : "failed");
            // URL and error message are attached only to failed downloads and only when non-empty,
            // so the empty defaults from execute add nothing.
            if (!isSuccess) {
                if (!TextUtils.isEmpty(url)) {
                    trackEventData.addParam("url", url);
                }
                if (!TextUtils.isEmpty(message)) {
                    trackEventData.addParam("error_msg", message);
                }
            }
            TrackManager.getInstance().postEvent(trackEventData);
        } catch (Exception e) {
            VallaniaLog.log(AdLogEvent.CUSTOM, "    >> [AssetDownloadComponent]  trackDownloadEnd Failed: " + e);
        }
    }

    public interface DownloadAssetCallback {
    }

    public interface DownloadCallback {
    }
}
