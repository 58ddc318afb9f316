/*
 * Receives progress and completion from one asset download, decides when the asset counts as
 * ready, and reports that once through AssetDownloadResultCallback. downloadFinishRef, also read
 * by AssetFileDownloadListener, makes the report single: whichever of early progress, finished
 * download, unzip failure or download failure sets it first wins. A non-zip asset can be reported
 * early once progress reaches the threshold, a video only if VideoUtils says it can already play;
 * a zip asset is reported only after it is unzipped.
 */
package com.vallania.sdk.flow.components;

import android.text.TextUtils;

import com.vallania.sdk.base.common.download.UnzipManager;
import com.vallania.sdk.base.common.download.UnzipResult;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.video.player.VideoUtils;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

class AssetFileCallback implements AssetDownloadComponent.DownloadCallback {
	
	public final AssetDownloadComponent component;
	/**
	 * Percent at which onProgress may report the asset ready early; lower progress is ignored.
	 */
	public final int progress;
	public final AtomicBoolean downloadFinishRef;
	/**
	 * Once false, progress no longer leads to early completion; onZipDownloaded can still complete
	 * the asset.
	 */
	public final AtomicBoolean canCallBackRef;
	public final AssetDownloadResultCallback downloadCallback;
	/**
	 * Passed on as completeOnProgress, so AssetDownloadResultCallback acts on this asset's result
	 * only when true.
	 */
	public final boolean isComplete;
	public final String configField;
	
	public AssetFileCallback(final AssetDownloadComponent component, final int progress, final AtomicBoolean
		downloadFinishRef, final AtomicBoolean canCallBackRef, final AssetDownloadResultCallback downloadCallback,
		final boolean isComplete, final String configField) {
		super();
		this.component = component;
		this.progress = progress;
		this.downloadFinishRef = downloadFinishRef;
		this.canCallBackRef = canCallBackRef;
		this.downloadCallback = downloadCallback;
		this.isComplete = isComplete;
		this.configField = configField;
	}
	
	public final void onAssetComplete(final int percent, final String type, final String url) {
		// Only the first caller reports: a video completed at progress 80 makes the later
		// onZipDownloaded call with 100 a no-op.
		if (this.downloadFinishRef.compareAndSet(false, true)) {
			VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [AssetDownloadComponent], asset finish " +
				", url = " + url + "   " +
				"progress = " + percent);
			this.downloadCallback.onResult(true, this.isComplete, url, percent);
		}
	}
	
	public final void onProgress(final int percent, final String type, final String url) {
		VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [AssetDownloadComponent], onProgress, url = " + url + "   progress = " + percent);
		if (percent < this.progress) {
			return;
		}
		if (this.downloadFinishRef.get()) {
			return;
		}
		if (!this.canCallBackRef.get()) {
			VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [AssetDownloadComponent], onProgress, can not callback when progressing");
			return;
		}
		// Zip assets never complete from progress, since their files are usable only after
		// unzipping in onZipDownloaded.
		if (!TextUtils.equals(type, "zip")) {
			if (TextUtils.equals(type, "video")) {
				final boolean canPlayVideo = VideoUtils.canPlayVideo(url);
				VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [AssetDownloadComponent], onProgress, " +
					"canPlayVideo = " + canPlayVideo);
				if (canPlayVideo) {
					this.onAssetComplete(percent, type, url);
				} else {
					// A video that cannot play yet turns off progress-based completion, so it
					// waits for the finished download.
					this.canCallBackRef.set(false);
				}
			} else {
				this.onAssetComplete(percent, type, url);
			}
		}
	}
	
	public final void onZipDownloaded(final String type, final String url, final String assetPath) {
		if (TextUtils.equals(type, "zip")) {
			VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [AssetDownloadComponent] zip " +
				"download success, start unzip, url = " + url + "   assetPath = " + assetPath);
			// Skips unzipping when the asset was already reported, for example after an earlier
			// failure.
			if (this.downloadFinishRef.get()) {
				return;
			}
			final UnzipResult unzip = UnzipManager.instance.unzip(new File(assetPath), url);
			if (unzip.success) {
				VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [AssetDownloadComponent] zip unzip " +
					"success after download, url = " + url + "   dir = " + unzip.dir);
				this.onAssetComplete(100, type, url);
			} else if (this.downloadFinishRef.compareAndSet(false, true)) {
				VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [AssetDownloadComponent] zip unzip " +
					"failed after download, url = " + url + "   errorCode = " + unzip.errorCode + "   " +
					"errorMessage = " + unzip.errorMessage);
				this.downloadCallback.onResult(false, this.isComplete, url, AssetDownloadComponent.buildError("unzip failed, url = " + url + ", errorCode = "
					+ "" + unzip.errorCode + ", " +
					"errorMessage = " + unzip.errorMessage, this.configField, null));
			}
		} else {
			// Non-zip files complete at 100 when the download finishes, unless progress already
			// reported them.
			this.onAssetComplete(100, type, url);
		}
	}
}
