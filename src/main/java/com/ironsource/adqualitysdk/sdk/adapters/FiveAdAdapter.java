/*
 * Connects the FiveAd SDK to the generic adapter layer. createAdapterMap binds eleven function
 * objects, each holding this adapter, under string keys. findClass turns a class-name string into
 * the matching FiveAd class, and getSdkVersion reports the SDK's own semantic version. All keys
 * and names are static constants that the static initializer fills once from StringFog.decrypt, so
 * they are set before any instance method runs. Both lookups depend on exact string equality with
 * those constants.
 */
package com.ironsource.adqualitysdk.sdk.adapters;

import com.five_corp.ad.AdActivity;
import com.five_corp.ad.CreativeType;
import com.five_corp.ad.FiveAd;
import com.five_corp.ad.FiveAdConfig;
import com.five_corp.ad.FiveAdCustomLayout;
import com.five_corp.ad.FiveAdFormat;
import com.five_corp.ad.FiveAdInterface;
import com.five_corp.ad.FiveAdInterstitial;
import com.five_corp.ad.FiveAdInterstitialEventListener;
import com.five_corp.ad.FiveAdListener;
import com.five_corp.ad.FiveAdLoadListener;
import com.five_corp.ad.FiveAdState;
import com.five_corp.ad.FiveAdVideoReward;
import com.five_corp.ad.FiveAdVideoRewardEventListener;
import com.five_corp.ad.FiveAdViewEventListener;
import com.ironsource.adqualitysdk.sdk.StringFog;

import java.util.HashMap;

public final class FiveAdAdapter extends SdkAdapter {
    /**
     * These are the keys under which createAdapterMap registers each function, and callers must
     * look functions up with the same strings.
     */
    public static final String videoAdKey;
    public static final String nativeAdKey;
    public static final String fiveAdConfigKey;
    public static final String customLayoutKey;
    public static final String adFormatKey;
    public static final String adInterfaceKey;
    public static final String interstitialKey;
    public static final String adListenerKey;
    public static final String videoRewardKey;
    public static final String adStateKey;
    public static final String loadListenerKey;
    /**
     * These class-name strings are what findClass compares against with equals, so matching is
     * exact and case-sensitive.
     */
    public static final String fiveAdName;
    public static final String creativeTypeName;
    public static final String fiveAdConfigName;
    public static final String customLayoutName;
    public static final String customLayoutAltName;
    public static final String adFormatName;
    public static final String adInterfaceName;
    public static final String interstitialName;
    public static final String adListenerName;
    public static final String videoRewardName;
    public static final String adStateName;
    public static final String loadListenerName;
    public static final String viewEventListenerName;
    public static final String adActivityName;
    public static final String adActivityAltName;
    public static final String interstitialEventListenerName;
    public static final String videoRewardEventListenerName;

    /**
     * The code string is passed to SdkAdapter unchanged, and no other state is set here.
     */
    public FiveAdAdapter(String code) {
        super(code);
    }

    @Override
    public final String getSdkVersion() {
        // The version is read from the FiveAd SDK on every call and is not cached.
        return FiveAd.getSdkSemanticVersion();
    }

    @Override
    public final HashMap createAdapterMap() {
        // A new map is built on every call, so each caller gets its own function instances. If two
        // keys decode to the same string, the later put replaces the earlier entry.
        HashMap result = new HashMap();
        // Every function is constructed with this adapter as its owner.
        result.put(videoAdKey, new FiveAdVideoAdFunction(this));
        result.put(nativeAdKey, new FiveAdNativeAdFunction(this));
        result.put(fiveAdConfigKey, new FiveAdConfigFunction(this));
        result.put(customLayoutKey, new FiveAdCustomLayoutFunction(this));
        result.put(adFormatKey, new FiveAdFormatFunction(this));
        result.put(adInterfaceKey, new FiveAdInterfaceFunction(this));
        result.put(interstitialKey, new FiveAdInterstitialFunction(this));
        result.put(adListenerKey, new FiveAdListenerFunction(this));
        result.put(videoRewardKey, new FiveAdVideoRewardFunction(this));
        result.put(adStateKey, new FiveAdStateFunction(this));
        result.put(loadListenerKey, new FiveAdLoadListenerFunction(this));
        return result;
    }

    // Maps a known class name to the matching FiveAd SDK class, or null if unknown.
    @Override
    public final Class findClass(String name) {
        // The value -1 means no match. It stays -1 unless some case below both matches the hash
        // and passes equals, and then the second switch falls through to null.
        byte obj = -1;
        // The first stage selects by hash code, and the second stage confirms with equals because
        // distinct strings can share a hash. A null name throws NullPointerException here.
        switch (name.hashCode()) {
            case -1836618638:
                // For example, a name equal to adActivityName whose hash lands on this case sets
                // obj to 13, and the second switch then returns AdActivity.class.
                if (name.equals(adActivityName)) {
                    obj = 13;
                }
                break;
            case -1782131271:
                if (name.equals(videoRewardEventListenerName)) {
                    obj = 16;
                }
                break;
            case -962125644:
                if (name.equals(viewEventListenerName)) {
                    obj = 12;
                }
                break;
            case -939888073:
                if (name.equals(fiveAdConfigName)) {
                    obj = 2;
                }
                break;
            case -853874964:
                if (name.equals(adFormatName)) {
                    obj = 5;
                }
                break;
            case -735613671:
                if (name.equals(adActivityAltName)) {
                    obj = 14;
                }
                break;
            case -624329424:
                if (name.equals(customLayoutName)) {
                    obj = 3;
                }
                break;
            case -295916403:
                if (name.equals(interstitialEventListenerName)) {
                    obj = 15;
                }
                break;
            case -189625759:
                if (name.equals(interstitialName)) {
                    obj = 7;
                }
                break;
            case -6611420:
                if (name.equals(adInterfaceName)) {
                    obj = 6;
                }
                break;
            case 636996201:
                if (name.equals(adListenerName)) {
                    obj = 8;
                }
                break;
            case 890103511:
                if (name.equals(customLayoutAltName)) {
                    obj = 4;
                }
                break;
            case 1252059573:
                if (name.equals(videoRewardName)) {
                    obj = 9;
                }
                break;
            case 1508614908:
                if (name.equals(adStateName)) {
                    obj = 10;
                }
                break;
            case 1835584239:
                if (name.equals(loadListenerName)) {
                    obj = 11;
                }
                break;
            case 1942443945:
                if (name.equals(creativeTypeName)) {
                    obj = 1;
                }
                break;
            case 2104624789:
                if (name.equals(fiveAdName)) {
                    obj = 0;
                }
                break;
        }
        // The second stage maps the confirmed index to a class literal. Indexes 0 to 16 each
        // return a class, and any other value reaches the final return.
        switch (obj) {
            case 0:
                return FiveAd.class;
            case 1:
                return CreativeType.class;
            case 2:
                return FiveAdConfig.class;
            // Indexes 3 and 4 share this return, so customLayoutName and customLayoutAltName
            // resolve to the same class.
            case 3:
            case 4:
                return FiveAdCustomLayout.class;
            case 5:
                return FiveAdFormat.class;
            case 6:
                return FiveAdInterface.class;
            case 7:
                return FiveAdInterstitial.class;
            case 8:
                return FiveAdListener.class;
            case 9:
                return FiveAdVideoReward.class;
            case 10:
                return FiveAdState.class;
            case 11:
                return FiveAdLoadListener.class;
            case 12:
                return FiveAdViewEventListener.class;
            // In the same way, indexes 13 and 14 both yield AdActivity.class.
            case 13:
            case 14:
                return AdActivity.class;
            case 15:
                return FiveAdInterstitialEventListener.class;
            case 16:
                return FiveAdVideoRewardEventListener.class;
        }
        // This is reached only when obj is still -1, because every index from 0 to 16 returns
        // above.
        return null;
    }

    static {
        // Runs once when the class is initialized, before any use of these constants. Each value
        // comes from StringFog.decrypt, so any change to a key or name belongs here and must match
        // what callers pass.
        videoAdKey = StringFog.decrypt("", "");
        nativeAdKey = StringFog.decrypt("", "");
        fiveAdConfigKey = StringFog.decrypt("", "");
        customLayoutKey = StringFog.decrypt("", "");
        adFormatKey = StringFog.decrypt("", "");
        adInterfaceKey = StringFog.decrypt("", "");
        interstitialKey = StringFog.decrypt("", "");
        adListenerKey = StringFog.decrypt("", "");
        videoRewardKey = StringFog.decrypt("", "");
        adStateKey = StringFog.decrypt("", "");
        loadListenerKey = StringFog.decrypt("", "");
        fiveAdName = StringFog.decrypt("", "");
        creativeTypeName = StringFog.decrypt("", "");
        fiveAdConfigName = StringFog.decrypt("", "");
        customLayoutName = StringFog.decrypt("", "");
        customLayoutAltName = StringFog.decrypt("", "");
        adFormatName = StringFog.decrypt("", "");
        adInterfaceName = StringFog.decrypt("", "");
        interstitialName = StringFog.decrypt("", "");
        adListenerName = StringFog.decrypt("", "");
        videoRewardName = StringFog.decrypt("", "");
        adStateName = StringFog.decrypt("", "");
        loadListenerName = StringFog.decrypt("", "");
        viewEventListenerName = StringFog.decrypt("", "");
        adActivityName = StringFog.decrypt("", "");
        adActivityAltName = StringFog.decrypt("", "");
        interstitialEventListenerName = StringFog.decrypt("", "");
        videoRewardEventListenerName = StringFog.decrypt("", "");
    }
}
