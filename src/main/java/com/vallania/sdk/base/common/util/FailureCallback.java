/*
 * Single-method hook that BlurDownloadListener and VideoBlurBackgroundHelper call when a blur step
 * fails.
 */
package com.vallania.sdk.base.common.util;

public interface FailureCallback {
	void onFailure();
}
