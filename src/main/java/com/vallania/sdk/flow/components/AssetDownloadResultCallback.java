/*
 * Turns the result of one asset download into latch and error state shared with
 * AssetDownloadComponent. Only results flagged completeOnProgress act. A success counts the
 * component's download latch down once. A failure records the first exception, its URL and its
 * message in the shared references, then releases the latch fully so waiters stop at once.
 */
package com.vallania.sdk.flow.components;

import com.vallania.sdk.base.common.logging.VallaniaLog;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicReference;

class AssetDownloadResultCallback implements AssetDownloadComponent.DownloadAssetCallback {
	public final AssetDownloadComponent component;
	public final AtomicReference downloadExpRef;
	public final AtomicReference urlRef;
	public final AtomicReference messageRef;
	
	public AssetDownloadResultCallback(final AssetDownloadComponent component, final AtomicReference downloadExpRef, final AtomicReference urlRef, final AtomicReference messageRef) {
		super();
		this.component = component;
		this.downloadExpRef = downloadExpRef;
		this.urlRef = urlRef;
		this.messageRef = messageRef;
	}
	
	public final void onResult(final boolean success, final boolean completeOnProgress, final String url, final Serializable result) {
		VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [AssetDownloadComponent] onResult : " + success + "  completeOnProgress = " + completeOnProgress + "  " +
			"url = " + url);
		VallaniaLog.logDuration(37);
		try {
			if (completeOnProgress) {
				if (success) {
					// A released latch was already drained by a failure, so later successes are
					// ignored.
					if (this.component.downloadLatch == null || this.component.downloadLatch.released) {
						return;
					}
					this.component.downloadLatch.latch.countDown();
				} else {
					// compareAndSet from null keeps only the first failure; later failures
					// overwrite neither URL nor message.
					if (result instanceof Exception && this.downloadExpRef.compareAndSet
						(null, (Exception) result)) {
						this.urlRef.set(url);
						this.messageRef.set(((Exception) result).getMessage());
					}
					if (this.component.downloadLatch != null) {
						this.component.downloadLatch.released = true;
						// Counting down to zero opens the latch for every waiting thread, however
						// many assets are still pending.
						while (this.component.downloadLatch.latch.getCount() > 0) {
							this.component.downloadLatch.latch.countDown();
						}
					}
				}
			}
		} catch (Exception ex) {
			VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [AssetDownloadComponent]  downloadExpRef onResult Failed: " + ex);
		}
	}
}
