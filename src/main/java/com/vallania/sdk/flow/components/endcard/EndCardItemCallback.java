/*
 * Receives the item that EndCardChainBuilder.resolveItem picks, or null when no item is ready.
 */
package com.vallania.sdk.flow.components.endcard;

import com.vallania.sdk.base.network.bean.AdItem;

public interface EndCardItemCallback {

    void onItemReady(AdItem item);
}
