/*
 * Adapts FileDownloadManager events for one asset URL and type to AssetFileCallback. A finished
 * download with an existing file goes on to onZipDownloaded for unzipping or completion; a missing
 * file becomes a failure, reported once under the same downloadFinishRef the callback uses.
 * Exceptions thrown by the callback are logged and not passed back to the download manager.
 */
package com.vallania.sdk.flow.components;

import com.vallania.sdk.base.common.download.FileDownloadManager;
import com.vallania.sdk.base.common.logging.VallaniaLog;

import java.io.File;

class AssetFileDownloadListener implements FileDownloadManager.FileDownloadListener {
	
	public final AssetFileCallback callback;
	public final String type;
	public final String url;
	
	public AssetFileDownloadListener(final AssetFileCallback callback, final String type, final String url) {
		super();
		this.callback = callback;
		this.type = type;
		this.url = url;
	}
	
	@Override
	public final void onFinished(final File file, final String s) {
		try {
			if (file != null && file.exists()) {
				this.callback.onZipDownloaded(this.type, this.url, file.getPath());
			} else {
				// The failure message carries the URL and the manager's error text, and the
				// exception itself also goes to buildError.
				final Exception ex = new Exception("download url = " + this.url + "  " +
					"error = " + s);
				if (this.callback.downloadFinishRef.compareAndSet(false, true)) {
					this.callback.downloadCallback.onResult(false, this.callback.isComplete, this.url,
						AssetDownloadComponent.buildError(ex.getMessage(), this.callback.configField, ex));
				}
			}
		} catch (Exception ex) {
			VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [AssetDownloadComponent]  downloadAsset onFinished callback cause Failed: " + ex);
		}
	}
	
	@Override
	public final void onProgress(final int n) {
		try {
			this.callback.onProgress(n, this.type, this.url);
		} catch (Exception ex) {
			VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [AssetDownloadComponent]  " + "downloadAsset onProgress callback cause Failed: " + ex);
		}
	}
}
