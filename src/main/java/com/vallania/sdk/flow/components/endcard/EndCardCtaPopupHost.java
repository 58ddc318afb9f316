/*
 * Declares no methods; EndCardCtaPopupController implements it.
 */
package com.vallania.sdk.flow.components.endcard;

public interface EndCardCtaPopupHost {
}
