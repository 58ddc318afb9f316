package com.vallania.sdk.flow.components;

import com.vallania.sdk.base.common.logging.VallaniaLog;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicReference;

class AssetDownloadComponent$1 implements AssetDownloadComponent.DownloadAssetCallback {
	public final AssetDownloadComponent component;
	public final AtomicReference downloadExpRef;
	public final AtomicReference urlRef;
	public final AtomicReference messageRef;
	
	public AssetDownloadComponent$1(final AssetDownloadComponent component, final AtomicReference downloadExpRef, final AtomicReference urlRef, final AtomicReference messageRef) {
		super();
		this.component = component;
		this.downloadExpRef = downloadExpRef;
		this.urlRef = urlRef;
		this.messageRef = messageRef;
	}
	
	public final void onResult(final boolean b, final boolean b2, final String s, final Serializable serializable) {
		VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [AssetDownloadComponent] onResult : " + b + "  completeOnProgress = " + b2 + "  " +
			"url = " + s);
		VallaniaLog.logDuration(37);
		try {
			if (b2) {
				if (b) {
					if (this.component.downloadLatch == null || this.component.downloadLatch.released) {
						return;
					}
					this.component.downloadLatch.latch.countDown();
				} else {
					if (serializable instanceof Exception && this.downloadExpRef.compareAndSet
						(null, (Exception) serializable)) {
						this.urlRef.set(s);
						this.messageRef.set(((Exception) serializable).getMessage());
					}
					if (this.component.downloadLatch != null) {
						this.component.downloadLatch.released = true;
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
