/*
 * Receives the chain that EndCardChainBuilder.resolveChain builds once its task completes.
 */
package com.vallania.sdk.flow.components.endcard;

public interface EndCardChainCallback {

    void onChainReady(EndCardChain chain);
}
