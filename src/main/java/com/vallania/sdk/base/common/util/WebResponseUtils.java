/*
 * Builds a WebResourceResponse whose body is a freshly encoded 1x1 PNG image, with a null
 * encoding, so a WebView request can be answered with a blank image.
 */
package com.vallania.sdk.base.common.util;

import android.graphics.Bitmap;
import android.webkit.WebResourceResponse;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public abstract class WebResponseUtils {
	public static WebResourceResponse createBlankResponse() {
		var bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);
		var output = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value of 50 is ignored by compress.
		bitmap.compress(Bitmap.CompressFormat.PNG, 50, output);
		bitmap.recycle();

		var inputStream = new ByteArrayInputStream(output.toByteArray());

		return new WebResourceResponse(
			"image/png",
			null,
			new BufferedInputStream(inputStream)
		);
	}
}
