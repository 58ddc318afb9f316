package com.vallania.sdk.base.common.campaign.db;

import java.io.Serializable;

/**
 * Reports an asynchronous campaign database result, or the error that stopped it.
 */
public interface CampaignCallback {
    void onSuccess(Serializable serializable);
    void onError(Throwable throwable);
}
