package com.vallania.sdk.base.network;

/**
 * Answer of POST /bidding: bid_result request id, price and win notice url.
 */
public final class DravivanBidResponse {
    private String requestId;
    private float ecpm;
    private String nurl;

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public float getEcpm() {
        return ecpm;
    }

    public void setEcpm(float ecpm) {
        this.ecpm = ecpm;
    }

    public String getNurl() {
        return nurl;
    }

    public void setNurl(String nurl) {
        this.nurl = nurl;
    }
}
