package com.vallania.sdk.callbacks;

import com.vallania.sdk.base.common.DravivanIds;
import com.vallania.sdk.flow.model.ComponentError;

/**
 * What the SDK tells the host about an ad of a placement.
 */
public interface AdCallback {
    void onAdComplete(DravivanIds ids);

    void onAdError(DravivanIds ids, ComponentError error);

    void onShowError(DravivanIds ids, ComponentError error);

    void onAdShow(DravivanIds ids);

    void onAdClick(DravivanIds ids);

    void onAdClose(DravivanIds ids);
}
