/*
 * Keeps one AdTypeSetting per ad type in memory, saves it to preferences and refreshes it from the
 * server when it goes stale. checkUpdate reads the cached setting for a type and checks the
 * format's cacheSeconds and fetchTime against the clock. If the setting has expired and no fetch
 * is running for that type, it sets a fetching flag and sends a request, either straight through
 * requestAdTypeSetting or through HostFailover. onFetchFinished clears the flag, caches the result
 * and saves it. The typed getters read the same cache and fall back to each format's DEFAULT.
 */
package com.vallania.sdk.base.common.setting;

import com.vallania.sdk.base.common.LogMessages;
import android.content.Context;
import android.text.TextUtils;

import com.vallania.sdk.base.common.AdType;
import com.vallania.sdk.base.common.CommonConstants;
import com.vallania.sdk.base.common.SdkContextHolder;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.paramter.CommonParameter;
import com.vallania.sdk.base.common.prefs.PrefKeys;
import com.vallania.sdk.base.common.prefs.PrefStore;
import com.vallania.sdk.base.common.prefs.PrefWriter;
import com.vallania.sdk.base.common.setting.model.AdTypeSetting;
import com.vallania.sdk.base.common.setting.model.BannerSetting;
import com.vallania.sdk.base.common.setting.model.InterstitialSetting;
import com.vallania.sdk.base.common.setting.model.NativeSetting;
import com.vallania.sdk.base.common.setting.model.RewardedVideoSetting;
import com.vallania.sdk.base.network.Networking;
import com.vallania.sdk.base.network.NetworkClient;
import com.vallania.sdk.base.network.OkHttpDirectRequester;
import com.vallania.sdk.base.network.SettingRequest;
import com.vallania.sdk.base.network.host.AttemptCallback;
import com.vallania.sdk.base.network.host.HostFailover;

import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;

public final class AdTypeSettingManager {

    /**
     * Maps AdType to AdTypeSetting. getAdTypeSetting adds an empty AdTypeSetting the first time a
     * type is asked for, so reads through it find an entry.
     */
    public final ConcurrentHashMap settingsCache = new ConcurrentHashMap();
    /**
     * Maps AdType to Boolean. The value is true while a request for that type is in flight, and a
     * missing key counts as not fetching.
     */
    public final ConcurrentHashMap fetchingFlags = new ConcurrentHashMap();

    public AdTypeSettingManager() {
    }


    /**
     * Adds ad_type to the common parameters and builds the full URL and JSON body. With sendOnce
     * it makes a single direct OkHttp call parsed by AdTypeSettingParser; otherwise it adds a
     * SettingRequest to the shared setting queue. Either way the outcome goes to callback.
     */
    public static void requestAdTypeSetting(final Context context, String adtypeSettingUrl, final int adTypeValue,
                                             final boolean sendOnce, final NetworkClient requestHelper, final AttemptCallback callback) {
        try {
            // A null or empty URL is reported through callback.onError and no network work is
            // done.
            if (TextUtils.isEmpty(adtypeSettingUrl)) {
                callback.onError(new IOException("invalid adtypeSetting url"));
                return;
            }

            CommonParameter parameter = new CommonParameter(adtypeSettingUrl);
            parameter.addBody("ad_type", adTypeValue);
            final String fullUrl = parameter.getFullUrl();
            final String jsonBody = parameter.getStringBody();
            if (sendOnce) {
                OkHttpDirectRequester.buildCall(fullUrl, jsonBody, requestHelper, 1,
                        new AdTypeSettingParser(),
                        new AdTypeSettingResultCallback(callback));
            } else {
                SettingRequest request = new SettingRequest(context, parameter, new AdTypeSettingVolleyListener(callback));
                Networking.getSettingRequestQueue().add(request);
            }

        } catch (Throwable throwable) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE,"AdTypeSetting request once failed", throwable);
            callback.onError(throwable);
        }
    }

    /**
     * The key is the prefix plus the lowercase enum name, so AdType.BANNER gives the prefix
     * followed by "banner". If no PrefStore is registered for that key, a new one with an empty
     * default is written to. Failures are logged and swallowed.
     */
    public static void saveAdTypeSetting(AdType adtype, AdTypeSetting update) {
        try {
            String key = PrefKeys.ADTYPE_SETTING_PREFIX + adtype.name().toLowerCase();
            PrefStore pref = PrefKeys.get(key);
            String settingJson = AdTypeSetting.toJson(update);
            PrefWriter.write(pref == null ? new PrefStore(key, "") : pref, settingJson);
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> [AdTypeSetting] updateAdTypeSettingToSp Failed: ", e));
        }
    }

    /**
     * Reads from the same key that saveAdTypeSetting writes to. It never returns null: an
     * unregistered key, a parse exception or a null parse result all give a new empty
     * AdTypeSetting.
     */
    public static AdTypeSetting loadAdTypeSetting(AdType adtype) {
        AdTypeSetting adTypeSetting = null;
        try {
            String key = PrefKeys.ADTYPE_SETTING_PREFIX + adtype.name().toLowerCase();
            PrefStore pref = PrefKeys.get(key);
            if (pref != null) {
                adTypeSetting = AdTypeSetting.parse((String) pref.getValue());
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> [AdTypeSetting] getAdTypeSettingFromSp Failed: ", e));
        }

        if (adTypeSetting == null) {
            adTypeSetting = new AdTypeSetting();
        }

        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, adtype + " getAdTypeSettingFromSp, settingResponse = " + adTypeSetting);
        return adTypeSetting;
    }

    /**
     * Returns the cached native setting, or NativeSetting.DEFAULT when the type's setting has no
     * native part.
     */
    public NativeSetting getNativeSetting() {
        NativeSetting parse = null;
        AdTypeSetting adTypeSetting = getAdTypeSetting(AdType.NATIVE);
        if (adTypeSetting != null) {
            parse = adTypeSetting.nativeSetting != null ? adTypeSetting.nativeSetting : NativeSetting.DEFAULT;
        }

        if (parse == null) {
            parse = NativeSetting.DEFAULT;
        }

        return parse;
    }

    /**
     * Returns the cached banner setting, or BannerSetting.DEFAULT when it is absent.
     */
    public BannerSetting getBannerSetting() {
        BannerSetting parse = null;
        AdTypeSetting adTypeSetting = getAdTypeSetting(AdType.BANNER);
        if (adTypeSetting != null) {
            parse = adTypeSetting.banner != null ? adTypeSetting.banner : null;
        }

        if (parse == null) {
            parse = BannerSetting.DEFAULT;
        }

        return parse;
    }

    /**
     * Returns the cached rewarded video setting, or RewardedVideoSetting.DEFAULT when it is
     * absent.
     */
    public RewardedVideoSetting getRewardedVideoSetting() {
        RewardedVideoSetting parse = null;
        AdTypeSetting adTypeSetting = getAdTypeSetting(AdType.REWARDED_VIDEO);
        if (adTypeSetting != null) {
            parse = adTypeSetting.rewardedVideo != null ? adTypeSetting.rewardedVideo : null;
        }

        if (parse == null) {
            parse = RewardedVideoSetting.DEFAULT;
        }

        return parse;
    }


    /**
     * The fetching flag is cleared first, so a later checkUpdate can start a new request even if a
     * step below throws.
     */
    public void onFetchFinished(AdType adtype, AdTypeSetting result) {
        try {
            this.fetchingFlags.put(adtype, false);
            // A null result means the fetch produced nothing, so the current cached setting is
            // used instead; the old setting then stays in place and is saved again.
            if (result == null) {
                result = (AdTypeSetting) this.settingsCache.get(adtype);
            }

            if (result != null) {
                // init runs on the result before it is put in settingsCache and saved, so readers
                // and preferences get the initialised object.
                result.init();
                this.settingsCache.put(adtype, result);
                saveAdTypeSetting(adtype, result);
            }

        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> [AdTypeSetting] onFetchFinished Failed: ", e));
        }
    }

    /**
     * Creates an empty AdTypeSetting the first time a type is asked for. Later calls return the
     * same cached object until onFetchFinished replaces it.
     */
    public AdTypeSetting getAdTypeSetting(AdType adType) {
        if (!this.settingsCache.containsKey(adType)) {
            this.settingsCache.put(adType, new AdTypeSetting());
        }

        return (AdTypeSetting) this.settingsCache.get(adType);
    }


    /**
     * Runs the steps in order: skip a black device, skip a fresh cached setting, skip a type
     * already fetching, and only then set the flag and send one request.
     */
    public void checkUpdate(AdType type) {

        AppSettingManager appSetting = AppSettingHolder.instance;
        // A black device returns here without fetching and without touching fetchingFlags.
        if (appSetting.isBlackDevice()) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, type + " check update adtypesettings, is black device, return");
            return;
        }

        // 1.check local isExpired
        AdTypeSetting localSetting = getAdTypeSetting(type);
        // A format counts as fresh while cacheSeconds * 1000 + fetchTime >= now. For example,
        // cacheSeconds 600 with fetchTime T stays fresh until T + 600000 ms. The 1000L literal
        // makes the multiply use long arithmetic. A missing format setting leaves isExpired true,
        // so it is fetched.
        boolean isExpired = true;
        if (localSetting != null) {
            if (type == AdType.REWARDED_VIDEO) {
                RewardedVideoSetting rewardedVideo = localSetting.rewardedVideo;
                if (rewardedVideo != null && rewardedVideo.cacheSeconds * 1000L + rewardedVideo.fetchTime >= System.currentTimeMillis()) {
                    isExpired = false;
                }
            } else if (type == AdType.INTERSTITIAL) {
                InterstitialSetting interstitial = localSetting.interstitial;
                if (interstitial != null && interstitial.cacheSeconds * 1000L + interstitial.fetchTime >= System.currentTimeMillis()) {
                    isExpired = false;
                }
            } else if (type == AdType.BANNER) {
                BannerSetting banner = localSetting.banner;
                if (banner != null && banner.cacheSeconds * 1000L + banner.fetchTime >= System.currentTimeMillis()) {
                    isExpired = false;
                }
            } else if (type == AdType.NATIVE) {
                NativeSetting nativeSetting = localSetting.nativeSetting;
                if (nativeSetting != null && nativeSetting.cacheSeconds * 1000L + nativeSetting.fetchTime >= System.currentTimeMillis()) {
                    isExpired = false;
                }
            } else {
                // other ad types have no expiry data, so the cached setting is kept
                isExpired = false;
            }

            if (!isExpired) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, type + " check update adtypesettings, but not expired, return");
                return;
            }
        }

        // 2.isExpired is true, start fetching
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, type + " check update adtypesettings, and adtypesettings is expired");

        // This check allows only one request per type at a time; a second call while the flag is
        // true only logs.
        Boolean isFetching = (Boolean) this.fetchingFlags.get(type);
        if (isFetching != null && isFetching) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, type + " check update adtypesettings, but is fetching, return");
        } else {
            // The flag is set before any network work, so calls that overlap with this one see it
            // and return.
            this.fetchingFlags.put(type, true);

            final Context context = SdkContextHolder.getInstance().getContext();
            int adTypeValue = type.value;
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, type + " check update adtypesettings, start fetching");

            // isSettingFlagOn picks a single direct call over the queued request. The client's
            // timeout comes from the app setting's settingTimeout.
            final boolean sendOnce = appSetting.isSettingFlagOn();
            NetworkClient fallbackHostHelper = NetworkClient.create(appSetting.response.settingTimeout);

            // 3. request setting
            try {
                final AdTypeSettingUrlCallback urlCallback = new AdTypeSettingUrlCallback(this, context, adTypeValue, sendOnce, fallbackHostHelper);
                final AdTypeSettingResponseListener responseListener = new AdTypeSettingResponseListener(this, type);
                // With the domain switch off, one request goes to the fixed URL from
                // CommonConstants. With it on, HostFailover works through hosts for the
                // "/adtypeSetting" path using urlCallback, and both routes report to
                // responseListener.
                if (!appSetting.isOpenDomainSwitch()) {
                    requestAdTypeSetting(context, CommonConstants.getAdTypeSetting(), adTypeValue, sendOnce, fallbackHostHelper, new AdTypeSettingCallbackAdapter(responseListener));
                } else {
                    HostFailover.executeWithFailover("/adtypeSetting", urlCallback, responseListener);
                }
            } catch (Throwable throwable) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE,"AdTypeSetting checkUpdateImpl MainHost failed", throwable);
                this.fetchingFlags.put(type, false);
            }
        }
    }
}
