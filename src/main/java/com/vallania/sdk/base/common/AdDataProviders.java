/*
 * Process-wide singleton that creates the CampaignDao lazily on first request. It uses
 * double-checked locking on a volatile field, so concurrent callers share one instance built with
 * SdkContextHolder's context.
 */
package com.vallania.sdk.base.common;

import com.vallania.sdk.base.common.campaign.db.CampaignDao;

/**
 * Holds the database access of the ads that were loaded ({@link CampaignDao}).
 */
public final class AdDataProviders {
    public static final AdDataProviders INSTANCE = new AdDataProviders();

    private volatile CampaignDao campaignDao;

    public CampaignDao getCampaignDao() {
        if (campaignDao == null) {
            synchronized (this) {
                if (campaignDao == null) {
                    campaignDao = new CampaignDao(SdkContextHolder.getInstance().getContext());
                }
            }
        }
        return campaignDao;
    }
}
