package com.vallania.sdk.mobileads.adflow;

/**
 * The unit an ad flow runs for ("default_ad_model" in the flow's context).
 */
public final class AdFlowUnit {
    public final int adType;
    public final String unitId;

    public AdFlowUnit(int adType, String unitId) {
        this.adType = adType;
        this.unitId = unitId;
    }

    public String getUnitId() {
        return unitId;
    }
}
