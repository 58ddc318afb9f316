package com.ironsource.adqualitysdk.sdk.adapters;

import com.mintegral.msdk.base.entity.CampaignEx;

import java.util.ArrayList;

public final class CampaignIconUrlExtractor implements ArgsFunction {
    public final CampaignSource owner;
    public CampaignIconUrlExtractor(CampaignSource owner) { this.owner = owner; }
    @Override
    public final Object apply(ArrayList args, CallContext callContext) {
        CampaignEx campaignEx = (CampaignEx) args.get(0);
        return campaignEx.getIconUrl();
    }
}
