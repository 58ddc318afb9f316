package com.ironsource.adqualitysdk.sdk.adapters;

import com.mintegral.msdk.base.entity.CampaignEx;

import java.util.ArrayList;

public final class CampaignIdExtractor implements ArgsFunction {
    public final CampaignSource owner;
    public CampaignIdExtractor(CampaignSource owner) { this.owner = owner; }
    @Override
    public final Object apply(ArrayList args, CallContext callContext) {
        CampaignEx response = (CampaignEx) args.get(0);
        return response.getId();
    }
}
