package net.pubnative.lite.sdk.vpaid.models.vpaid;

/** Stand-in for the Pubnative HyBid SDK's VPAID creative parameters (not served by Maven Central). */
public class CreativeParams {
    private final String creativeData;

    public CreativeParams(String creativeData) {
        this.creativeData = creativeData;
    }

    public String getCreativeData() {
        return creativeData;
    }
}
