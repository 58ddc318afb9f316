package com.vallania.sdk.flow.components;

import android.text.TextUtils;

import com.vallania.sdk.base.common.download.UnzipManager;
import com.vallania.sdk.base.common.download.UnzipResult;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.video.player.VideoUtils;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

class AssetDownloadComponent$2 implements AssetDownloadComponent.DownloadCallback {
	
	public final AssetDownloadComponent component;
	public final int progress;
	public final AtomicBoolean downloadFinishRef;
	public final AtomicBoolean canCallBackRef;
	public final AssetDownloadComponent$1 downloadCallback;
	public final boolean isComplete;
	public final String configField;
	
	public AssetDownloadComponent$2(final AssetDownloadComponent component, final int progress, final AtomicBoolean
		downloadFinishRef, final AtomicBoolean canCallBackRef, final AssetDownloadComponent$1 downloadCallback,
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
	
	public final void onAssetComplete(final int n, final String s, final String s2) {
		if (this.downloadFinishRef.compareAndSet(false, true)) {
			VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [AssetDownloadComponent], asset finish " +
				", url = " + s2 + "   " +
				"progress = " + n);
			this.downloadCallback.onResult(true, this.isComplete, s2, n);
		}
	}
	
	public final void onProgress(final int n, final String s, final String s2) {
		VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [AssetDownloadComponent], onProgress, url = " + s2 + "   progress = " + n);
		if (n < this.progress) {
			return;
		}
		if (this.downloadFinishRef.get()) {
			return;
		}
		if (!this.canCallBackRef.get()) {
			VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [AssetDownloadComponent], onProgress, can not callback when progressing");
			return;
		}
		if (!TextUtils.equals(s, "zip")) {
			if (TextUtils.equals(s, "video")) {
				final boolean canPlayVideo = VideoUtils.canPlayVideo(s2);
				VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [AssetDownloadComponent], onProgress, " +
					"canPlayVideo = " + canPlayVideo);
				if (canPlayVideo) {
					this.onAssetComplete(n, s, s2);
				} else {
					this.canCallBackRef.set(false);
				}
			} else {
				this.onAssetComplete(n, s, s2);
			}
		}
	}
	
	public final void onZipDownloaded(final String s, final String s2, final String s3) {
		if (TextUtils.equals(s, "zip")) {
			VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [AssetDownloadComponent] zip " +
				"download success, start unzip, url = " + s2 + "   assetPath = " + s3);
			if (this.downloadFinishRef.get()) {
				return;
			}
			final UnzipResult unzip = UnzipManager.instance.unzip(new File(s3), s2);
			if (unzip.success) {
				VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [AssetDownloadComponent] zip unzip " +
					"success after download, url = " + s2 + "   dir = " + unzip.dir);
				this.onAssetComplete(100, s, s2);
			} else if (this.downloadFinishRef.compareAndSet(false, true)) {
				VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [AssetDownloadComponent] zip unzip " +
					"failed after download, url = " + s2 + "   errorCode = " + unzip.errorCode + "   " +
					"errorMessage = " + unzip.errorMessage);
				this.downloadCallback.onResult(false, this.isComplete, s2, AssetDownloadComponent.buildError("unzip failed, url = " + s2 + ", errorCode = "
					+ "" + unzip.errorCode + ", " +
					"errorMessage = " + unzip.errorMessage, this.configField, null));
			}
		} else {
			this.onAssetComplete(100, s, s2);
		}
	}
}
