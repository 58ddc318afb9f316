/*
 * Parsing copies each known key into a field once, with defaults for missing keys, and keeps the
 * whole object in mJson so keys without a field survive. Later, setters change status, is_hb,
 * polling, the load session and endcard1Id. toJsonObject writes back only the first four into a
 * copy of mJson. So any other field change, such as one made through setEndcard1Id, is lost when
 * the ad is stored with toJsonString and parsed again. The is...Type checks classify the ad from
 * its ad_type text alone, some by exact match and some by prefix.
 */
package com.vallania.sdk.base.network;

import com.vallania.sdk.base.network.bean.AdItem;
import com.vallania.sdk.base.network.bean.AdJsonBody;
import com.vallania.sdk.base.network.bean.BeanJson;
import com.vallania.sdk.base.network.bean.Disclaimer;
import com.vallania.sdk.base.network.bean.EcTemplate;
import com.vallania.sdk.base.network.bean.HybridTemplate;
import com.vallania.sdk.base.network.bean.InlineInstallPosition;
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
 * fields by name ("${adResponse.mMediaFile}"). Its keys are the snake_case names of the fields
 * (media_file, template_id, reward_time, video_response, ec_list...); "adRequestId" is its
 * request id, which the loader also gives it as "id".
 */
public class AdResponse {
    /**
     * Starts as an empty object so that toJsonObject and toJsonString still work on an ad built
     * without toAdResponse. After parsing, it is the very object that was parsed.
     */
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
    /**
     * Epoch milliseconds: isExpire adds mExpire times 1000 to it and compares the sum with
     * System.currentTimeMillis.
     */
    public long mCreateTime;
    /** Seconds the ad stays usable after mCreateTime. */
    public long mExpire;
    /**
     * One of the four values toJsonObject writes back, along with mIsHB, mPolling and
     * mLoadSessionId.
     */
    public int mStatus;
    public double mPrice;
    public int mIsHB;
    public int mPolling;
    /**
     * Null rather than empty when the key is missing, because null is given as the optString
     * fallback; every other string field gets "" instead.
     */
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
    /**
     * Defaults to 320 by 50 when render_width or render_height is missing.
     */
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
    /**
     * Never null: it is created here and only appended to, so a missing ec_templates key leaves it
     * empty.
     */
    public List<EcTemplate> mEcTemplates = new ArrayList<>();
    /**
     * Null when ec_list is missing and an empty list when the array is empty; hasEcList treats
     * both the same.
     */
    public List<AdItem> mEcList;
    public int ecCloseDelay;
    public Disclaimer disclaimer;
    public int rewardTime;
    public int enabledMraidRefactor;
    public String landingPageUrl;
    public String defaultUrl;
    public String deeplink;
    public String fallbackUrl;
    public String finalUrl;
    public String clickNativeSequence;
    public String clickWebViewSequence;
    public String clickSpecialSequence;
    public int clickIntervalMs;
    public boolean browserAgentEnabled;
    public boolean enableClickInlineInstall;
    public boolean enableAutoOpenInlineInstall;
    public boolean enableAutoOpenInlineTrack;
    public InlineInstallPosition autoOpenInlineInstallPos;
    /** Above -100 it overrides the unit setting's close button click count and hotspot. */
    public int closeBtClickCount = -100;
    /**
     * Shares the -100 default with closeBtClickCount, and parsing keeps it when the key is
     * missing.
     */
    public int closeBtHotspot = -100;
    public int vaClose;
    public boolean adFailedAutoclose;
    public boolean blurEffect;
    public boolean releaseSupersededComponent;
    /**
     * Starts at 1, and parsing keeps 1 when imp_standard is missing.
     */
    public int impStandard = 1;
    public String impConditionType;

    public static String getMraidType(int mraid) {
        // Any value other than 1, including the 0 that parsing gives when the key is missing,
        // yields "html".
        return mraid == 1 ? "mraid" : "html";
    }

    /** Null when the text is not an ad object. */
    public static AdResponse toAdResponse(String json) {
        // Any exception makes the whole parse return null. That includes text that is not a JSON
        // object and an ec_list entry that is not an object.
        try {
            JSONObject o = new JSONObject(json);
            AdResponse ad = new AdResponse();
            // The parsed object itself is kept, not a copy, so later reads of mJson see exactly
            // the server's keys.
            ad.mJson = o;
            // optString with no fallback gives "" for a missing key, so these string fields are
            // empty, not null, when their keys are absent.
            ad.mId = o.optString("id");
            ad.mRequestId = o.optString("adRequestId");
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
            // A missing price parses as 0.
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
            ad.mImpurl = BeanJson.strings(o.optJSONArray("impurls"));
            ad.mClickUrls = BeanJson.strings(o.optJSONArray("click_urls"));
            ad.mLoadUrl = o.optString("load_url");
            ad.mRewardCallbackTracking = o.optString("reward_callback_tracking");
            ad.mJsonBody = AdJsonBody.toAdJsonBody(o.optJSONObject("json_body"));
            ad.mHybridTemplate = HybridTemplate.toHybridTemplate(o.optJSONObject("hybrid_template"));
            ad.mVideoResponse = VideoResponse.fromJson(o.optJSONObject("video_response"));
            ad.mNativeResponse = NativeResponse.fromJson(o.optJSONObject("native_response"));
            ad.templateData = TemplateData.fromJson(o.optJSONObject("template_data"));
            ad.disclaimer = Disclaimer.fromJson(o.optJSONObject("disclaimer"));
            ad.rewardTime = o.optInt("reward_time");
            ad.enabledMraidRefactor = o.optInt("enabled_mraid_refactor");
            ad.landingPageUrl = o.optString("landing_page_url");
            ad.defaultUrl = o.optString("default_url");
            ad.deeplink = o.optString("deeplink");
            ad.fallbackUrl = o.optString("fallback_url");
            ad.finalUrl = o.optString("final_url");
            ad.clickNativeSequence = o.optString("click_native_sequence");
            ad.clickWebViewSequence = o.optString("click_webview_sequence");
            ad.clickSpecialSequence = o.optString("click_special_sequence");
            ad.clickIntervalMs = o.optInt("click_interval_ms");
            // browser_agent_enabled defaults to true when it is missing, like ad_failed_autoclose
            // below; the other boolean flags default to false.
            ad.browserAgentEnabled = o.optBoolean("browser_agent_enabled", true);
            ad.enableClickInlineInstall = o.optBoolean("enable_click_inline_install");
            ad.enableAutoOpenInlineInstall = o.optBoolean("enable_auto_open_inline_install");
            ad.enableAutoOpenInlineTrack = o.optBoolean("enable_auto_open_inline_track");
            ad.autoOpenInlineInstallPos = InlineInstallPosition.fromJson(o.optJSONObject("auto_open_inline_install_pos"));
            // The fallback is the field's initial value, so a missing key keeps -100 here and
            // keeps 1 for imp_standard.
            ad.closeBtClickCount = o.optInt("close_bt_click_count", ad.closeBtClickCount);
            ad.closeBtHotspot = o.optInt("close_bt_hotspot", ad.closeBtHotspot);
            ad.vaClose = o.optInt("va_close");
            ad.adFailedAutoclose = o.optBoolean("ad_failed_autoclose", true);
            ad.blurEffect = o.optBoolean("blur_effect");
            ad.releaseSupersededComponent = o.optBoolean("release_superseded_component");
            ad.impStandard = o.optInt("imp_standard", ad.impStandard);
            ad.impConditionType = o.optString("imp_condition_type");
            ad.ecCloseDelay = o.optInt("ec_close_delay");
            // ec_list entries are read with getJSONObject, so an entry that is not an object
            // throws and the whole ad parses to null. ec_templates below uses optJSONObject, which
            // instead passes null for such an entry to EcTemplate.fromJson.
            JSONArray ecList = o.optJSONArray("ec_list");
            if (ecList != null) {
                ad.mEcList = new ArrayList<>();
                for (int i = 0; i < ecList.length(); i++) {
                    ad.mEcList.add(AdItem.fromJson(ecList.getJSONObject(i)));
                }
            }
            JSONArray ecTemplates = o.optJSONArray("ec_templates");
            // The null test sits inside the loop condition, so a missing ec_templates array adds
            // nothing without a separate branch.
            for (int i = 0; ecTemplates != null && i < ecTemplates.length(); i++) {
                ad.mEcTemplates.add(EcTemplate.fromJson(ecTemplates.optJSONObject(i)));
            }
            return ad;
        } catch (Exception e) {
            return null;
        }
    }

    /** The ad's JSON object with its current status, hb and polling flags. */
    public static JSONObject toJsonObject(AdResponse ad) {
        try {
            // Copies through the string form so the puts below leave mJson unchanged. If that
            // fails, mJson itself is returned without the current flags.
            JSONObject o = new JSONObject(ad.mJson.toString());
            o.put("status", ad.mStatus);
            o.put("is_hb", ad.mIsHB);
            o.put("polling", ad.mPolling);
            // Android's put with a null value removes the key, so an ad without a session id is
            // stored with no load_session_id entry. Reparsing it then gives null again.
            o.put("load_session_id", ad.mLoadSessionId);
            return o;
        } catch (Exception e) {
            return ad.mJson;
        }
    }

    /**
     * The inverse of toAdResponse: this text parses back into an ad with the same status, hb,
     * polling and session values.
     */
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
        // Example: with mCreateTime 1,000,000 and mExpire 30, the ad expires at 1,030,000 ms. If
        // expire was missing (0), the ad counts as expired as soon as the clock reaches
        // mCreateTime.
        return System.currentTimeMillis() >= mCreateTime + mExpire * 1000L;
    }

    public final int getStatus() {
        return mStatus;
    }

    /**
     * Kept across a store and reload, because toJsonObject writes status back into the JSON.
     */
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

    /**
     * Not written back by toJsonObject, so this value does not survive toJsonString followed by
     * toAdResponse.
     */
    public final void setEndcard1Id(int endcard1Id) {
        this.endcard1Id = endcard1Id;
    }

    /**
     * The same test as getMraidType: only exactly 1 counts as MRAID.
     */
    public final boolean isMraid() {
        return mraid == 1;
    }

    public final int getEnabledMraidRefactor() {
        return enabledMraidRefactor;
    }

    public final int getRewardTime() {
        return rewardTime;
    }

    public final Disclaimer getDisclaimer() {
        return disclaimer;
    }

    public final List<AdItem> getEcList() {
        return mEcList;
    }

    public final boolean hasEcList() {
        return mEcList != null && !mEcList.isEmpty();
    }

    /**
     * Returns the first template in list order whose templateId matches, or null when none does or
     * the list is empty.
     */
    public final EcTemplate getEcTemplateById(int templateId) {
        for (EcTemplate template : mEcTemplates) {
            if (template.templateId == templateId) {
                return template;
            }
        }
        return null;
    }

    public final int getEcCloseDelay() {
        return ecCloseDelay;
    }

    public final String getLandingPageUrl() {
        return landingPageUrl;
    }

    public final String getDefaultUrl() {
        return defaultUrl;
    }

    public final String getDeeplink() {
        return deeplink;
    }

    public final String getFallbackUrl() {
        return fallbackUrl;
    }

    public final String getFinalUrl() {
        return finalUrl;
    }

    public final String getClickNativeSequence() {
        return clickNativeSequence;
    }

    public final String getClickWebViewSequence() {
        return clickWebViewSequence;
    }

    public final String getClickSpecialSequence() {
        return clickSpecialSequence;
    }

    public final int getClickIntervalMs() {
        return clickIntervalMs;
    }

    public final boolean isBrowserAgentEnabled() {
        return browserAgentEnabled;
    }

    public final boolean getEnableClickInlineInstall() {
        return enableClickInlineInstall;
    }

    public final boolean getEnableAutoOpenInlineInstall() {
        return enableAutoOpenInlineInstall;
    }

    public final boolean getEnableAutoOpenInlineTrack() {
        return enableAutoOpenInlineTrack;
    }

    public final InlineInstallPosition getAutoOpenInlineInstallPos() {
        return autoOpenInlineInstallPos;
    }

    public final int getCloseBtClickCount() {
        return closeBtClickCount;
    }

    public final int getCloseBtHotspot() {
        return closeBtHotspot;
    }

    public final int getVAclose() {
        return vaClose;
    }

    public final boolean isAdFailedAutoclose() {
        return adFailedAutoclose;
    }

    public final boolean isBlurEffectEnabled() {
        return blurEffect;
    }

    public final boolean isReleaseSupersededComponent() {
        return releaseSupersededComponent;
    }

    public final int getImpStandard() {
        return impStandard;
    }

    public final String getImpConditionType() {
        return impConditionType;
    }

    public final boolean isRewardAdType() {
        // An exact match, so any other ad_type, including empty or null, is not rewarded.
        return "reward".equals(mAdType);
    }

    public final boolean isInterstitialVideoType() {
        return "interstitial-video".equals(mAdType);
    }

    /** interstitial-video or interstitial-banner. */
    public final boolean isInterstitialType() {
        // A prefix match, so any ad_type starting with "interstitial" counts, and a null type
        // gives false.
        return mAdType != null && mAdType.startsWith("interstitial");
    }

    /** A full-screen video: rewarded or interstitial video. */
    public final boolean isFullVideoType() {
        // An interstitial-banner ad is interstitial but not a full video, since only the two exact
        // video types pass here.
        return isRewardAdType() || isInterstitialVideoType();
    }

    public final boolean isNativeType() {
        // A prefix match, so "native-video" counts both here and in isNativeVideoType.
        return mAdType != null && mAdType.startsWith("native");
    }

    public final boolean isNativeVideoType() {
        return "native-video".equals(mAdType);
    }

    public final boolean isBannerAdType() {
        // An exact match, so a "banner-video" ad is not a banner here; it is caught only by
        // isBannerVideoAdType.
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
        // Shows only the id, the type and the unit; other fields appear nowhere in this text.
        return "AdResponse{id=" + mId + ", adType=" + mAdType + ", unit=" + mAdUnitId + "}";
    }
}
