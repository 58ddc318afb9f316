package com.vallania.sdk.callbacks;

import com.vallania.sdk.base.common.DravivanIds;

/**
 * The callback of a full-screen video ad.
 */
public interface VideoAdCallback extends AdCallback {
    void onAdSkip(DravivanIds ids);

    void onEndCardShow(DravivanIds ids);

    void onVideoComplete(DravivanIds ids);
}
