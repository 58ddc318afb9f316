package com.amazon.aps.ads;

/** Stand-in for the Amazon APS SDK's ad (not served by Maven Central): called members only. */
public class ApsAd {
    private final String apsAdFormat;
    private final String slotUuid;

    public ApsAd(String apsAdFormat, String slotUuid) {
        this.apsAdFormat = apsAdFormat;
        this.slotUuid = slotUuid;
    }

    public String getApsAdFormat() {
        return apsAdFormat;
    }

    public String getSlotUuid() {
        return slotUuid;
    }
}
