/*
 * Collects the flat set of attributes attached to one tracking metric, drawn from a
 * ComponentContext and, optionally, an AdResponse. The two-argument constructor reads context keys
 * in a fixed order: mediation, session, auto-load, ad type settings, bidding, the shown ad and
 * recovery state. The three-argument constructor runs it first and then overwrites fields from the
 * given response. addParam and addExtra return this, so callers build an instance in one chained
 * expression before passing it to TrackManager.collectMetric. Exceptions inside the constructors'
 * try blocks are logged, not thrown, and the fields keep whatever was set before the failure.
 */
package com.vallania.sdk.track;

import android.text.TextUtils;

import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.AdType;
import com.vallania.sdk.base.common.setting.AdTypeSettingHolder;
import com.vallania.sdk.base.common.setting.AdTypeSettingManager;
import com.vallania.sdk.base.common.setting.UnitSettingHolder;
import com.vallania.sdk.base.common.setting.model.AdTypeSetting;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.flow.context.ComponentContext;
import com.vallania.sdk.mobileads.adflow.AdFlowUnit;

import java.util.HashMap;

public final class TrackEventData {
    public String placement;
    public int accessoryType;
    public int buttonAnimationType;
    /**
     * Filled by addExtra. It is assigned before any context lookup, so addExtra can always write
     * to it even when composing fails.
     */
    public final HashMap extraParams;
    /**
     * Metric parameters filled by addParam. Keys are never empty, but values may be null because
     * HashMap accepts null.
     */
    public final HashMap params;

    public String adUnitId;
    public int mraidType;
    public String requestId;
    public String adGroupId;
    public String dsp;
    public String crid;
    public String adDomain;
    /**
     * Numeric ad type taken from the response's type string. It is 0 when the string is unknown or
     * no response supplied one.
     */
    public int adTypeCode;
    /**
     * Taken from adSessionId in the context, or built as placement plus "_session_id" when there
     * is no context.
     */
    public String sessionId;

    public String templateStyleId;
    public String adTemplateId;
    public String renderSize;
    public String mediation;
    public String sourceName;

    public String endcard1Id;
    public String endcard2Id;
    /**
     * -1 without a context. Otherwise it is 1 when biddingRequestId is non-empty, else the
     * context's is_hb value, else 0.
     */
    public int hbFlag;

    /**
     * 1 only when the context holds is_auto_load set to true, otherwise 0.
     */
    public int autoLoadFlag;
    public boolean recoveredFromDatabase;
    public String recoveryScene;

    public String adTypeSetting;
    public String adTypeTestIds;

    /**
     * Stays -1 unless the three-argument constructor receives a non-null AdResponse.
     */
    public int campaignType;

    public String extraInfo;

    public TrackEventData(ComponentContext componentContext, String placement) {
        // These defaults are set before the try, so they still hold if a context lookup throws
        // partway.
        campaignType = -1;
        params = new HashMap<>();
        extraParams = new HashMap<>();
        autoLoadFlag = 0;
        try {
            // An empty placement leaves the field null, but sessionId below still uses the raw
            // argument: a null placement with a null context gives "null_session_id".
            if (!TextUtils.isEmpty(placement)) {
                this.placement = placement;
            }
            if (componentContext != null) {
                this.mediation = (String) componentContext.get("mediation");
            }

            if(componentContext == null){
                this.sessionId = placement +"_session_id";
            }else{
                this.sessionId = (String) componentContext.get("adSessionId");
            }


            // Needs both a context and the key. A stored true gives 1, and a stored false or a
            // missing key gives 0.
            autoLoadFlag =
                    componentContext != null && componentContext.has("is_auto_load") ?
                            ((Boolean) componentContext.get("is_auto_load")) ? 1 : 0 : 0;

            // Without a context nothing else can be read, so this constructor stops here with
            // hbFlag -1. The three-argument constructor still goes on to copy its response
            // afterwards.
            if (componentContext == null){
                hbFlag = -1;
                return;
            }
            // Test ids come from the ad type setting. A missing setting or a failed lookup falls
            // back to "", so only that one value is lost.
            AdFlowUnit adFlowConfig = (AdFlowUnit) componentContext.get("default_ad_model");
            if (adFlowConfig != null) {
                AdType adType = AdType.fromValue(adFlowConfig.adType);
                AdTypeSettingManager settingManager = AdTypeSettingHolder.INSTANCE;
                String testIds;
                try {
                    AdTypeSetting setting = settingManager.getAdTypeSetting(adType);
                    if (setting != null) {
                        testIds = setting.testIds;
                    } else {
                        testIds = "";
                    }
                } catch (Exception e) {
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                            "    >> [AdTypeSetting] getAdTypeSettingTestIds Failed: " + e);
                    testIds = "";
                }
                this.adTypeTestIds = testIds;
                // Unlike the test ids lookup, an exception here falls to the outer catch. That
                // skips every later step, so hbFlag stays 0 and the shown-ad and recovery fields
                // stay unset.
                this.adTypeSetting = UnitSettingHolder.INSTANCE.getUnitSetting(adType, adFlowConfig.getUnitId()).adTypeSetting;
            }
            AdResponse showAd = null;
            String biddingRequestId = (String) componentContext.get("biddingRequestId");
            // Precedence example: biddingRequestId "abc" gives 1 whatever is_hb holds, while an
            // empty id with is_hb 0 gives 0.
            if (TextUtils.isEmpty(biddingRequestId)) {
                if (componentContext.has("is_hb")) {
                    this.hbFlag = (Integer) componentContext.get("is_hb");
                } else {
                    this.hbFlag = 0;
                }
            } else {
                this.hbFlag = 1;
            }
            // When a shown ad is present, its attributes are copied. Without one, only adUnitId is
            // taken from default_ad_model.
            showAd = (AdResponse) componentContext.get("show_ad");
            if (showAd == null) {
                AdFlowUnit defaultAdModel = (AdFlowUnit) componentContext.get("default_ad_model");
                if (defaultAdModel != null) {
                    adUnitId = defaultAdModel.getUnitId();
                }
            } else {
                // Each string is copied only when it is non-empty, so an empty response value
                // leaves the field null rather than "".
                if (!TextUtils.isEmpty(showAd.getRequestId())) {
                    this.requestId = showAd.getRequestId();
                }

                if (!TextUtils.isEmpty(showAd.getAdType())) {
                    String adType = showAd.getAdType();
                    int typeInt ;
                    // Map the response ad type string to its numeric type code
                    if(TextUtils.isEmpty(adType)){
                        typeInt = 0;
                    }else{
                        // For example "native-video" yields 6 and "reward" yields 3, while any
                        // unlisted string such as "splash" falls to 0.
                        switch (adType){
                            case "reward" :
                                typeInt = 3;
                                break;
                            case "banner" :
                                typeInt = 4;
                                break;
                            case "interstitial-video" :
                                typeInt = 2;
                                break;
                            case "interstitial-banner" :
                                typeInt = 1;
                                break;
                            case "banner-video" :
                                typeInt = 5;
                                break;
                            case "native-image" :
                                typeInt = 7;
                                break;
                            case "native-video" :
                                typeInt = 6;
                                break;
                            default:
                                typeInt = 0;
                                break;
                        }
                    }
                    adTypeCode = typeInt;
                }

                if (!TextUtils.isEmpty(showAd.getAdGroupId())) {
                    this.adGroupId = showAd.getAdGroupId();
                }
                if (!TextUtils.isEmpty(showAd.getDsp())) {
                    this.dsp = showAd.getDsp();
                }
                if (!TextUtils.isEmpty(showAd.getCrid())) {
                    this.crid = showAd.getCrid();
                }

                if (!TextUtils.isEmpty(showAd.getAdomain())) {
                    this.adDomain = showAd.getAdomain();
                }
                if (!TextUtils.isEmpty(showAd.getAdUnitId())) {
                    this.adUnitId = showAd.getAdUnitId();
                }
                // Set through String.valueOf, which never returns null, so this field is always
                // filled once a shown ad exists; the same holds for both end card ids below.
                this.adTemplateId = String.valueOf(showAd.getAdTemplateId());

                if (!TextUtils.isEmpty(showAd.getTemplateStyleId())) {
                    this.templateStyleId = showAd.getTemplateStyleId();
                }

                // Accessory and button animation types stay 0 when the ad has no template data.
                if (showAd.getTemplateData() != null) {
                    this.accessoryType = showAd.getTemplateData().getAccessoryType();
                    this.buttonAnimationType = showAd.getTemplateData().getButtonAnimationType();
                }
                this.endcard1Id = String.valueOf(showAd.getEndcard1Id());
                this.endcard2Id = String.valueOf(showAd.getEndcard2Id());
                this.mraidType = showAd.getMraid();

                // Only banner and banner-video ads get a size, written as width*height: a width of
                // 320 and a height of 50 give "320*50".
                if (showAd.isBannerAdType() || showAd.isBannerVideoAdType()) {
                    this.renderSize = showAd.getRenderWidth() + "*" + showAd.getRenderHeight();
                }
            }


            // Both recovery values are read only when their keys exist, so recoveredFromDatabase
            // otherwise stays false and recoveryScene stays null.
            if (componentContext.has("recovered_from_database")) {
                this.recoveredFromDatabase =
                        (Boolean) componentContext.get("recovered_from_database");
            }
            if (componentContext.has("recovery_scene")) {
                this.recoveryScene = (String) componentContext.get("recovery_scene");
            }
            // The bidding request id is used as requestId only when the shown ad supplied none.
            // For example, no show_ad plus a biddingRequestId of "r1" gives requestId "r1".
            if (TextUtils.isEmpty(requestId) && !TextUtils.isEmpty(biddingRequestId)){
                requestId = biddingRequestId;
            }
        } catch (Exception e) {
            // Any exception ends composing here. Fields already set keep their values, and the
            // object is still returned to the caller.
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    "    >> [TrackEventData] compose data failed:" + e.getMessage());
        }
    }

    /**
     * Runs the context constructor first, so each non-empty value from adResponse overrides what
     * the context supplied, and empty ones keep it. A null adResponse gives the same result as the
     * two-argument form, with campaignType -1.
     */
    public TrackEventData(AdResponse adResponse, ComponentContext componentContext, String placement) {
        this(componentContext , placement);
        if(adResponse == null){
            return;
        }

        try {


            if (!TextUtils.isEmpty(adResponse.getAdGroupId())) {
                this.adGroupId = adResponse.getAdGroupId();
            }


            // Uses the same string-to-code mapping as the shown-ad branch of the context
            // constructor.
            if (!TextUtils.isEmpty(adResponse.getAdType())) {
                String adType = adResponse.getAdType();
                int typeInt ;
                // Map the response ad type string to its numeric type code
                if(TextUtils.isEmpty(adType)){
                    typeInt = 0;
                }else{
                    switch (adType){
                        case "reward" :
                            typeInt = 3;
                            break;
                        case "banner" :
                            typeInt = 4;
                            break;
                        case "interstitial-video" :
                            typeInt = 2;
                            break;
                        case "interstitial-banner" :
                            typeInt = 1;
                            break;
                        case "banner-video" :
                            typeInt = 5;
                            break;
                        case "native-image" :
                            typeInt = 7;
                            break;
                        case "native-video" :
                            typeInt = 6;
                            break;
                        default:
                            typeInt = 0;
                            break;
                    }
                }
                adTypeCode = typeInt;
            }
            if (!TextUtils.isEmpty(adResponse.getRequestId())) {
                this.requestId = adResponse.getRequestId();
            }
            if (!TextUtils.isEmpty(adResponse.getDsp())) {
                this.dsp = adResponse.getDsp();
            }

            if (!TextUtils.isEmpty(adResponse.getCrid())) {
                this.crid = adResponse.getCrid();
            }

            if (!TextUtils.isEmpty(adResponse.getAdomain())) {
                this.adDomain = adResponse.getAdomain();
            }
            if (!TextUtils.isEmpty(adResponse.getAdUnitId())) {
                this.adUnitId = adResponse.getAdUnitId();
            }
            if (!TextUtils.isEmpty(adResponse.getTemplateStyleId())) {
                this.templateStyleId = adResponse.getTemplateStyleId();
            }
            // The template id, both end card ids and mraidType are overwritten unconditionally,
            // unlike the string fields guarded by isEmpty.
            this.adTemplateId = String.valueOf(adResponse.getAdTemplateId());


            this.endcard1Id = String.valueOf(adResponse.getEndcard1Id());
            this.endcard2Id = String.valueOf(adResponse.getEndcard2Id());
            this.mraidType = adResponse.getMraid();

            if (adResponse.isBannerAdType() || adResponse.isBannerVideoAdType()) {
                this.renderSize = adResponse.getRenderWidth() + "*" + adResponse.getRenderHeight();
            }


        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    "    >> [TrackEventData] compose data failed:" + e.getMessage());
        }
        // Read outside the try, so it is set even when copying above failed partway, and any
        // exception it throws reaches the caller.
        this.campaignType = adResponse.getCampaignType();
    }

    /**
     * Null or empty keys are ignored, and a repeated key replaces the earlier value. Returns this
     * so calls can chain.
     */
    public TrackEventData addParam(String key, Object value) {
        try {
            if (!TextUtils.isEmpty(key)) {
                this.params.put(key, value);
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    "    >> [TrackEventData] add data failed:" + e.getMessage());
        }
        return this;
    }

    /**
     * Follows the same key rules and chaining as addParam, but writes to extraParams.
     */
    public TrackEventData addExtra(String key, Object value) {
        try {
            if (!TextUtils.isEmpty(key)) {
                this.extraParams.put(key, value);
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    "    >> [TrackEventData] add data failed:" + e.getMessage());
        }

        return this;
    }
}
