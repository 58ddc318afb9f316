package com.vallania.sdk.base.network;

import com.vallania.sdk.base.network.bean.NativeResponse;
import com.vallania.sdk.base.network.bean.TemplateData;
import com.vallania.sdk.base.network.bean.VideoResponse;

/**
 * One ad (campaign) answered by the ad server.
 */
public class AdResponse {
    public String adGroupId;
    public String adType;
    public String requestId;
    public String dsp;
    public String crid;
    public String adomain;
    public String adUnitId;
    public String templateStyleId;
    public int adTemplateId;
    public int endcard1Id;
    public int endcard2Id;
    // 1 = MRAID creative, otherwise plain HTML
    public int mraid;
    public int renderWidth;
    public int renderHeight;
    public int campaignType;
    public TemplateData templateData;
    public int mAdFormat;
    public String[] mImpurl;
    public String[] mClickUrls;
    public String mLoadUrl;
    public String mRewardCallbackTracking;
    public VideoResponse mVideoResponse;
    public NativeResponse mNativeResponse;

    public static String getMraidType(int mraid) {
        return mraid == 1 ? "mraid" : "html";
    }

    public final String getAdGroupId() {
        return adGroupId;
    }

    public final String getAdType() {
        return adType;
    }

    public final String getRequestId() {
        return requestId;
    }

    public final String getDsp() {
        return dsp;
    }

    public final String getCrid() {
        return crid;
    }

    public final String getAdomain() {
        return adomain;
    }

    public final String getAdUnitId() {
        return adUnitId;
    }

    public final String getTemplateStyleId() {
        return templateStyleId;
    }

    public final int getAdTemplateId() {
        return adTemplateId;
    }

    public final int getEndcard1Id() {
        return endcard1Id;
    }

    public final int getEndcard2Id() {
        return endcard2Id;
    }

    public final int getMraid() {
        return mraid;
    }

    public final int getRenderWidth() {
        return renderWidth;
    }

    public final int getRenderHeight() {
        return renderHeight;
    }

    public final int getCampaignType() {
        return campaignType;
    }

    public final TemplateData getTemplateData() {
        return templateData;
    }

    public final boolean isBannerAdType() {
        return "banner".equals(adType);
    }

    public final boolean isBannerVideoAdType() {
        return "banner-video".equals(adType);
    }

    public final int getAdFormat() {
        return mAdFormat;
    }

    public final String[] getImpurls() {
        return mImpurl;
    }

    public final String[] getClickUrls() {
        return mClickUrls;
    }

    public final String getLoadUrl() {
        return mLoadUrl;
    }

    public final String getRewardCallbackTracking() {
        return mRewardCallbackTracking;
    }

    public final VideoResponse getVideoResponse() {
        return mVideoResponse;
    }

    public final NativeResponse getNativeResponse() {
        return mNativeResponse;
    }
}
