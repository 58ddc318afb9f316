package com.vallania.sdk.base.common;

/**
 * Names one ad for the host: its placement (unit) id, the request id of the server-side bid it
 * was loaded by, its creative id, and whether it came from the cache.
 */
public class DravivanIds {
    private String unitId;
    private String biddingRequestId;
    private String creativeId;
    private boolean cache;

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public String getBiddingRequestId() {
        return biddingRequestId;
    }

    public void setBiddingRequestId(String biddingRequestId) {
        this.biddingRequestId = biddingRequestId;
    }

    public String getCreativeId() {
        return creativeId;
    }

    public void setCreativeId(String creativeId) {
        this.creativeId = creativeId;
    }

    public boolean isCache() {
        return cache;
    }

    public void setCache(boolean cache) {
        this.cache = cache;
    }

    @Override
    public String toString() {
        return "DravivanIds{unitId=" + unitId + ", biddingRequestId=" + biddingRequestId
                + ", creativeId=" + creativeId + ", cache=" + cache + "}";
    }
}
