package com.vallania.sdk.mobileads.adflow;

/**
 * The unit an ad flow runs for ("default_ad_model" in the flow's context).
 */
public final class AdFlowConfig2 {
    public int adType;
    public String unitId;

    public String getUnitId() {
        return unitId;
    }
}
