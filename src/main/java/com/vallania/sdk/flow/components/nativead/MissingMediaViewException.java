package com.vallania.sdk.flow.components.nativead;

/**
 * A native ad with a disclaimer is shown without a media view to show it in (show error 30111).
 */
public final class MissingMediaViewException extends Exception {
}
