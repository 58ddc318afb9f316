package com.vallania.sdk.base.network;

import com.vallania.sdk.base.network.bean.AdJsonBody;
import com.vallania.sdk.base.network.bean.EcTemplate;
import com.vallania.sdk.base.network.bean.HybridTemplate;
import com.vallania.sdk.base.network.bean.NativeResponse;
import com.vallania.sdk.base.network.bean.TemplateData;
import com.vallania.sdk.base.network.bean.VideoResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One ad (campaign) answered by the ad server, parsed from its JSON object ({@link #toAdResponse})
 * and stored back as that object ({@link #toJsonString}). The flow config reads the m-prefixed
 * fields by name ("${adResponse.mMediaFile}").
 */
public class AdResponse {
    public JSONObject mJson = new JSONObject();
    public String mId;
    public String mRequestId;
    public String mAdType;
    public String mAdUnitId;
    public String mAdGroupId;
    public String mCreativeId;
    public String dsp;
    public String crid;
    public String adomain;
    public String mBundle;
    public int mExtendType;
    public long mCreateTime;
    /** Seconds the ad stays usable after mCreateTime. */
    public long mExpire;
    public int mStatus;
    public double mPrice;
    public int mIsHB;
    public int mPolling;
    public String mLoadSessionId;
    public String mMediaFile;
    public int mVideoDuration;
    public int mCountdown;
    public int mOrt;
    public String mTemplateUrl;
    public String mTemplateStyleUrl;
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
    public AdJsonBody mJsonBody;
    public HybridTemplate mHybridTemplate;
    public List<EcTemplate> mEcTemplates = new ArrayList<>();

    public static String getMraidType(int mraid) {
        return mraid == 1 ? "mraid" : "html";
    }

    /** Null when the text is not an ad object. */
    public static AdResponse toAdResponse(String json) {
        try {
            JSONObject o = new JSONObject(json);
            AdResponse ad = new AdResponse();
            ad.mJson = o;
            ad.mId = o.optString("id");
            ad.mRequestId = o.optString("request_id");
            ad.mAdType = o.optString("ad_type");
            ad.mAdUnitId = o.optString("ad_unit_id");
            ad.mAdGroupId = o.optString("ad_group_id");
            ad.mCreativeId = o.optString("creative_id");
            ad.dsp = o.optString("dsp");
            ad.crid = o.optString("crid");
            ad.adomain = o.optString("adomain");
            ad.mBundle = o.optString("bundle");
            ad.mExtendType = o.optInt("extend_type");
            ad.mCreateTime = o.optLong("create_time");
            ad.mExpire = o.optLong("expire");
            ad.mStatus = o.optInt("status");
            ad.mPrice = o.optDouble("price", 0);
            ad.mIsHB = o.optInt("is_hb");
            ad.mPolling = o.optInt("polling");
            ad.mLoadSessionId = o.optString("load_session_id", null);
            ad.mMediaFile = o.optString("media_file");
            ad.mVideoDuration = o.optInt("video_duration");
            ad.mCountdown = o.optInt("countdown");
            ad.mOrt = o.optInt("ort");
            ad.mTemplateUrl = o.optString("template_url");
            ad.mTemplateStyleUrl = o.optString("template_style_url");
            ad.templateStyleId = o.optString("template_style_id");
            ad.adTemplateId = o.optInt("template_id");
            ad.endcard1Id = o.optInt("endcard1_id");
            ad.endcard2Id = o.optInt("endcard2_id");
            ad.mraid = o.optInt("mraid");
            ad.renderWidth = o.optInt("render_width", 320);
            ad.renderHeight = o.optInt("render_height", 50);
            ad.campaignType = o.optInt("campaign_type");
            ad.mAdFormat = o.optInt("ad_format");
            ad.mImpurl = strings(o.optJSONArray("impurls"));
            ad.mClickUrls = strings(o.optJSONArray("click_urls"));
            ad.mLoadUrl = o.optString("load_url");
            ad.mRewardCallbackTracking = o.optString("reward_callback_tracking");
            ad.mJsonBody = AdJsonBody.toAdJsonBody(o.optJSONObject("json_body"));
            ad.mHybridTemplate = HybridTemplate.toHybridTemplate(o.optJSONObject("hybrid_template"));
            JSONArray ecTemplates = o.optJSONArray("ec_templates");
            for (int i = 0; ecTemplates != null && i < ecTemplates.length(); i++) {
                ad.mEcTemplates.add(EcTemplate.fromJson(ecTemplates.optJSONObject(i)));
            }
            return ad;
        } catch (Exception e) {
            return null;
        }
    }

    static String[] strings(JSONArray array) {
        if (array == null) {
            return null;
        }
        String[] out = new String[array.length()];
        for (int i = 0; i < out.length; i++) {
            out[i] = array.optString(i);
        }
        return out;
    }

    /** The ad's JSON object with its current status, hb and polling flags. */
    public static JSONObject toJsonObject(AdResponse ad) {
        try {
            JSONObject o = new JSONObject(ad.mJson.toString());
            o.put("status", ad.mStatus);
            o.put("is_hb", ad.mIsHB);
            o.put("polling", ad.mPolling);
            o.put("load_session_id", ad.mLoadSessionId);
            return o;
        } catch (Exception e) {
            return ad.mJson;
        }
    }

    public static String toJsonString(AdResponse ad) {
        return toJsonObject(ad).toString();
    }

    public final String getId() {
        return mId;
    }

    public final String getAdGroupId() {
        return mAdGroupId;
    }

    public final String getAdType() {
        return mAdType;
    }

    public final String getRequestId() {
        return mRequestId;
    }

    public final String getAdCreativeId() {
        return mCreativeId;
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
        return mAdUnitId;
    }

    public final String getBundle() {
        return mBundle;
    }

    public final int getExtendType() {
        return mExtendType;
    }

    public final long getCreateTime() {
        return mCreateTime;
    }

    public final long getExpire() {
        return mExpire;
    }

    /** True once mExpire seconds have passed since the ad was received. */
    public final boolean isExpire() {
        return System.currentTimeMillis() >= mCreateTime + mExpire * 1000L;
    }

    public final int getStatus() {
        return mStatus;
    }

    public final void setStatus(int status) {
        mStatus = status;
    }

    public final double getPrice() {
        return mPrice;
    }

    public final int isHB() {
        return mIsHB;
    }

    public final void setIsHB(int isHB) {
        mIsHB = isHB;
    }

    public final void setPolling(int polling) {
        mPolling = polling;
    }

    public final void setLoadSessionId(String loadSessionId) {
        mLoadSessionId = loadSessionId;
    }

    public final String getMediaFile() {
        return mMediaFile;
    }

    public final int getVideoDuration() {
        return mVideoDuration;
    }

    public final int getCountdown() {
        return mCountdown;
    }

    public final int getOrt() {
        return mOrt;
    }

    public final String getTemplateUrl() {
        return mTemplateUrl;
    }

    public final String getTemplateStyleUrl() {
        return mTemplateStyleUrl;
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

    public final boolean isRewardAdType() {
        return "reward".equals(mAdType);
    }

    public final boolean isBannerAdType() {
        return "banner".equals(mAdType);
    }

    public final boolean isBannerVideoAdType() {
        return "banner-video".equals(mAdType);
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

    public final AdJsonBody getJsonBody() {
        return mJsonBody;
    }

    public final HybridTemplate getHybridTemplate() {
        return mHybridTemplate;
    }

    public final List<EcTemplate> getEcTemplates() {
        return mEcTemplates;
    }

    @Override
    public String toString() {
        return "AdResponse{id=" + mId + ", adType=" + mAdType + ", unit=" + mAdUnitId + "}";
    }
}
