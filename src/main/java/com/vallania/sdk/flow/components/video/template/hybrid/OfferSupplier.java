package com.vallania.sdk.flow.components.video.template.hybrid;

/** Interface to provide the offer string */
public interface OfferSupplier {
    String get();
}
