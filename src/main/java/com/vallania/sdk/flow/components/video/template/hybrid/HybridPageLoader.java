/*
 * Builds the WebViews for hybrid templates and fills their index.html with settings, device data,
 * the offer and the flow name before loading it. loadAsync checks that the file exists, reports
 * onStart, and hands injectAndLoad to a background executor. That step reads and substitutes the
 * html, then passes the result to loadHtml on the callback executor. createWebView and loadHtml
 * use the same per-view base URL, so the page is loaded with the origin its WebViewClient was
 * given.
 */
package com.vallania.sdk.flow.components.video.template.hybrid;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.vallania.sdk.base.common.AdType;
import com.vallania.sdk.base.common.LogMessages;
import com.vallania.sdk.base.common.executor.AdTaskExecutor;
import com.vallania.sdk.base.common.executor.TaskExecutor;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.metadata.DeviceMetaData;
import com.vallania.sdk.base.common.metadata.MetaDataHolder;
import com.vallania.sdk.base.common.metadata.MetadataManager;
import com.vallania.sdk.base.common.metadata.TcfManager;
import com.vallania.sdk.base.common.setting.AdTypeSettingHolder;
import com.vallania.sdk.base.common.setting.AppSettingHolder;
import com.vallania.sdk.base.common.setting.AppSettingManager;
import com.vallania.sdk.base.common.setting.UnitSettingHolder;
import com.vallania.sdk.base.common.setting.model.AdTypeSetting;
import com.vallania.sdk.base.common.setting.model.AdUnitSetting;
import com.vallania.sdk.base.common.util.StringUtils;
import com.vallania.sdk.base.common.webview.AdWebView;
import com.vallania.sdk.base.manager.ManagerState;
import com.vallania.sdk.base.manager.PrivacyManagerHolder;
import com.vallania.sdk.flow.components.video.template.hybrid.inject.HybridDataInjector;
import com.vallania.sdk.flow.context.ComponentContext;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Configures hybrid WebViews and loads their template html from disk,
 * injecting settings and platform data into its placeholders.
 */
public final class HybridPageLoader {

    /**
     * Makes the base URL unique per view; createWebView and loadHtml must build it the same way.
     */
    public final int viewId;
    public final ComponentContext flowContext;
    public final String unitId;
    /**
     * Used both as the ad type key and, together with unitId, as the unit setting key.
     */
    public final AdType settingsKey;
    /**
     * Queried only on the background thread during injectAndLoad, so the offer is read at load
     * time and not at construction.
     */
    public final OfferSupplier offerSupplier;
    public final String flowName;

    public HybridPageLoader(int viewId,
                             OfferSupplier offerSupplier,
                             String unitId,
                             AdType settingsKey,
                             String flowName,
                             ComponentContext flowContext) {
        this.viewId = viewId;
        this.offerSupplier = offerSupplier;
        this.unitId = unitId;
        this.settingsKey = settingsKey;
        this.flowName = flowName;
        this.flowContext = flowContext;
    }

    /**
     * Convenience constructor when the offer is already known as a string.
     */
    public HybridPageLoader(int viewId,
                             String offerString,
                             String unitId,
                             AdType settingsKey,
                             ComponentContext flowContext) {
        // Wraps the fixed offer string in a supplier and sets the flow name to "video".
        this(viewId, () -> offerString, unitId, settingsKey, "video", flowContext);
    }

    /**
     * Create a WebView instance with standard configuration used by hybrid ads.
     */
    public final AdWebView createWebView(Context context,
                                    File base,
                                    HybridReadyListener readyCb,
                                    HybridPageListener pageCb,
                                    HybridMessageListener msgCb) {
        AdWebView web = new AdWebView(context);
        // A fully transparent background, so whatever lies under the WebView shows through empty
        // areas of the page.
        web.setBackgroundColor(0x00000000);
        web.setLayerType(android.view.View.LAYER_TYPE_HARDWARE, null);
        // The client gets the template directory and the same base URL that loadHtml later passes
        // to loadDataWithBaseURL.
        String fakeUrl = "https://cta.local/" + viewId + "/";
        HybridWebViewClient client = new HybridWebViewClient(base, fakeUrl, readyCb, msgCb, pageCb);
        web.setWebViewClient(client);
        return web;
    }

    /**
     * Reads the template html, performs placeholder substitution (app/ad type/unit settings)
     * and loads the resulting html into the provided WebView.
     * The load is performed asynchronously; callbacks will notify start or failure.
     */
    public final void loadAsync(File base, AdWebView web, LoadCallback cb) {
        // A missing index.html fails at once, and onStart is never called.
        File indexHtml = new File(base, "index.html");
        if (!indexHtml.exists()) {
            cb.onFail();
            return;
        }
        // onStart is reported before the task is queued, so a rejected submit produces onStart
        // followed by onFail.
        cb.onStart();
        boolean submitted = TaskExecutor.submit(() -> injectAndLoad(indexHtml, web, cb));
        if (!submitted) {
            cb.onFail();
        }
    }

    /**
     * Runs on the background executor and always ends by scheduling loadHtml, even when the html
     * is empty.
     */
    public final void injectAndLoad(File indexHtml, AdWebView web, LoadCallback cb) {
        String html = StringUtils.readText(indexHtml);
        // An empty or unreadable file skips every substitution; loadHtml then sees the empty
        // string and reports onFail.
        if (!TextUtils.isEmpty(html)) {
            LinkedHashMap<String, String> replacementMap = new LinkedHashMap<>();
            String appSetting = AppSettingHolder.instance.response.json;
            replacementMap.put("`{ZMAT_APP_SETTING}`", appSetting);
            // If either toJson throws, the keys not yet put stay absent from the map. A failure in
            // the ad type setting therefore also drops the unit setting.
            try {
                String adTypeSetting = AdTypeSetting.toJson(AdTypeSettingHolder.INSTANCE.getAdTypeSetting(settingsKey));
                replacementMap.put("`{ZMAT_ADTYPE_SETTING}`", adTypeSetting);
                String unitSetting = AdUnitSetting.toJson(UnitSettingHolder.INSTANCE.getUnitSetting(settingsKey, unitId));
                replacementMap.put("`{ZMAT_UNIT_SETTING}`", unitSetting);
            } catch (JSONException e) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("[HybridPageLoader] settings to json failed: ", e));
            }
            // videoMute is 0 when the flow context result is 1, otherwise 1
            int flowResult;
            // Any non-Integer result, a thrown exception or a null context counts as 0. For
            // example, the Integer 1 gives videoMute 0, while the String "1" or the Integer 2
            // gives videoMute 1.
            if (flowContext != null) {
                try {
                    Object value = flowContext.getResult();
                    flowResult = value instanceof Integer ? (Integer) value : 0;
                } catch (Exception ignore) {
                    flowResult = 0;
                }
            } else {
                flowResult = 0;
            }
            int videoMuteVal = (flowResult == 1) ? 0 : 1;
            String videoMuteJson;
            try {
                JSONObject obj = new JSONObject();
                obj.put("videoMute", videoMuteVal);
                videoMuteJson = obj.toString();
            } catch (Throwable t) {
                videoMuteJson = "{\"videoMute\":" + videoMuteVal + "}";
            }
            replacementMap.put("`{ZMAT_LOCAL_SETTING}`", videoMuteJson);
            // This default stays in place unless a full object is assigned at one of the two
            // points below. Any throw inside the block therefore leaves only the os key.
            String platform = "{\"os\":\"android\"}";
            try {
                JSONObject osJson = new JSONObject();
                osJson.put("os", "android");
                osJson.put("sdkv", "2.0.7.1");
                MetadataManager mdm = MetaDataHolder.manager;
                // Without a metadata manager only os and sdkv are sent.
                if (mdm == null) {
                    platform = osJson.toString();
                } else {
                    String osVer = mdm.deviceInfo.osVersion;
                    if (!TextUtils.isEmpty(osVer)) {
                        osJson.put("osv", osVer);
                    }
                    String make = mdm.deviceInfo.manufacturer;
                    if (!TextUtils.isEmpty(make)) {
                        osJson.put("make", make);
                    }
                    String brand = mdm.deviceInfo.brand;
                    if (!TextUtils.isEmpty(brand)) {
                        osJson.put("brand", brand);
                    }
                    String model = mdm.deviceInfo.model;
                    if (!TextUtils.isEmpty(model)) {
                        osJson.put("model", model);
                    }
                    String build  = mdm.deviceInfo.display;
                    if (!TextUtils.isEmpty(build)) {
                        osJson.put("build", build);
                    }
                    osJson.put("dtype", mdm.deviceInfo.deviceType);
                    osJson.put("width", mdm.getScreenWidth());
                    osJson.put("height", mdm.getScreenHeight());
                    osJson.put("dpi", mdm.getScreenDensity());
                    // Wall-clock time minus the time since boot. For example, 1,000,000 ms now and
                    // 400,000 ms since boot give 600,000.
                    long btime = System.currentTimeMillis()- SystemClock.elapsedRealtime();
                    osJson.put("btime", btime);
                    osJson.put("cpu_number", mdm.deviceInfo.cpuCount);
                    osJson.put("cpu_speed", 0);
                    osJson.put("rom", mdm.deviceInfo.getMemoryInfo().first);
                    osJson.put("fm", mdm.deviceInfo.getMemoryInfo().second);
                    osJson.put("ram", mdm.deviceInfo.getSnapshot().totalRam);
                    osJson.put("free_ram", mdm.deviceInfo.getSnapshot().freeRam);
                    osJson.put("battery", mdm.getDeviceStatusCode());
                    osJson.put("btch", mdm.getDeviceStatusFlag() ? 1 : 0);
                    osJson.put("lowp", mdm.deviceInfo.getSnapshot().lowPower ? 1 : 0);
                    String lang = DeviceMetaData.getLanguage();
                    if (!TextUtils.isEmpty(lang)) {
                        osJson.put("lang", lang);
                    }
                    osJson.put("jb",mdm.deviceInfo.isRoot?1:0);
                    String tz = TimeZone.getDefault().getID();
                    if (!TextUtils.isEmpty(tz)) {
                        osJson.put("tz", tz);
                    }
                    // The zone offset in milliseconds divided into minutes. For example, an offset
                    // of 19,800,000 ms gives 330.
                    osJson.put("zo", TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000);
                    String cc = "";
                    try {
                        cc = Locale.getDefault().getCountry();
                    } catch (Exception ignore) { }
                    if (!TextUtils.isEmpty(cc)) {
                        osJson.put("sys_country", cc);
                    }
                    String carrier = mdm.deviceInfo.getSnapshot().carrier;
                    if (!TextUtils.isEmpty(carrier)) {
                        osJson.put("carrier", carrier);
                    }
                    osJson.put("contype", mdm.getConnectionType());
                    String bundle = mdm.appMetaData.packageName;
                    if (!TextUtils.isEmpty(bundle)) {
                        osJson.put("bundle", bundle);
                    }
                    String appVer = mdm.appMetaData.versionName;
                    if (!TextUtils.isEmpty(appVer)) {
                        osJson.put("appv", appVer);
                    }
                    osJson.put("appc", mdm.appMetaData.versionCode);
                    osJson.put("apps", mdm.appMetaData.apkSize);
                    osJson.put("unity", 0);
                    osJson.put("tsdk", mdm.appMetaData.targetSdkVersion);
                    osJson.put("msdk", mdm.appMetaData.minSdkVersion);
                    osJson.put("fit", mdm.appMetaData.firstInstallTime);
                    long ft = mdm.appMetaData.firstLaunchTime;
                    // The first launch time is divided by 1000 with integer division, while fit is
                    // passed unchanged.
                    osJson.put("flt", ft / 1000);
                    long ts = System.currentTimeMillis();
                    osJson.put("ts", ts);
                    String sess = mdm.sessionId;
                    if (!TextUtils.isEmpty(sess)) {
                        osJson.put("session", sess);
                    }
                    String iabtcfPayload = MetadataManager.buildConsentJson();
                    if (!TextUtils.isEmpty(iabtcfPayload)) {
                        osJson.put("iabtcf", iabtcfPayload);
                    }
                    String ua = mdm.deviceInfo.userAgent;
                    if (!TextUtils.isEmpty(ua)) {
                        osJson.put("ua", ua);
                    }
                    String s = mdm.getMpStatus();
                    if (!TextUtils.isEmpty(s)) {
                        osJson.put("mpstatus", s);
                    }
                    ManagerState privacyManager = PrivacyManagerHolder.instance;
                    // lmt, privacy and the consent flags are always written. uid, did and appsid
                    // are added only when hasUserConsent is true and each value is non-empty.
                    int privacy = privacyManager.hasUserConsent() ? 1 : 0;
                    osJson.put("lmt", mdm.deviceInfo.limitAdTrackingEnabled?1:0);
                    if (privacy != 0) {
                        String aaid = mdm.getOrCreateDeviceId();
                        if (!TextUtils.isEmpty(aaid)) {
                            osJson.put("uid", aaid);
                        }
                        String gaid = mdm.deviceInfo.cachedStoredValue;
                        if (!TextUtils.isEmpty(gaid)) {
                            osJson.put("did", gaid);
                        }
                        String appsid = mdm.deviceInfo.storedIdentifier;
                        if (!TextUtils.isEmpty(appsid)) {
                            osJson.put("appsid", appsid);
                        }
                    }
                    osJson.put("privacy", privacy);
                    // Pass through GDPR, CCPA, GPP, COPPA flags
                    osJson.put("gdpr", privacyManager.getGdpr());
                    AppSettingManager settingManager = AppSettingHolder.instance;
                    // Writes -1 when no settings response is present.
                    osJson.put("is_gdpr_area", settingManager.response == null ? -1 : settingManager.response.gdprArea);
                    osJson.put("ccpa", ManagerState.getCcpa());
                    TcfManager tcf = privacyManager.tcfManager;
                    // A missing TCF manager or a null string becomes empty, and the key is then
                    // omitted. The GPP string and the GPP sid below follow the same rule.
                    String uspVal = tcf != null && tcf.usPrivacyString != null ? tcf.usPrivacyString : "";
                    if (!TextUtils.isEmpty(uspVal)) {
                        osJson.put("us_privacy", uspVal);
                    }
                    TcfManager tcf2 = privacyManager.tcfManager;
                    String gppRaw = tcf2 != null && tcf2.gppString != null ? tcf2.gppString : "";
                    if (!TextUtils.isEmpty(gppRaw)) {
                        osJson.put("gpp", gppRaw);
                    }
                    TcfManager tcf3 = privacyManager.tcfManager;
                    String sidRaw = tcf3 != null && tcf3.gppSid != null ? tcf3.gppSid : "";
                    if (!TextUtils.isEmpty(sidRaw)) {
                        osJson.put("gpp_sid", sidRaw);
                    }
                    osJson.put("coppa", ManagerState.getCoppa());
                    platform = osJson.toString();
                }
            } catch (Throwable ignore) {
            }
            replacementMap.put("`{ZMAT_PLATFORM}`", platform);

            // A null supplier puts a null offer into the map.
            String offerForSubstitution = offerSupplier != null ? offerSupplier.get() : null;
            replacementMap.put("`{ZMAT_OFFER}`", offerForSubstitution);
            // This token has no backticks, unlike the six above, so it matches a differently
            // written placeholder in the html.
            replacementMap.put("{ZMAT_CURRENT_FLOW}", flowName);
            // The tokens are replaced one after another on the same string, so later replacements
            // also scan text inserted by earlier ones.
            html = HybridDataInjector.replacePlaceholder(html, "`{ZMAT_APP_SETTING}`",
                    HybridDataInjector.getEscapedValue("`{ZMAT_APP_SETTING}`", replacementMap));
            html = HybridDataInjector.replacePlaceholder(html, "`{ZMAT_ADTYPE_SETTING}`",
                    HybridDataInjector.getEscapedValue("`{ZMAT_ADTYPE_SETTING}`", replacementMap));
            html = HybridDataInjector.replacePlaceholder(html, "`{ZMAT_UNIT_SETTING}`",
                    HybridDataInjector.getEscapedValue("`{ZMAT_UNIT_SETTING}`", replacementMap));
            html = HybridDataInjector.replacePlaceholder(html, "`{ZMAT_LOCAL_SETTING}`",
                    HybridDataInjector.getEscapedValue("`{ZMAT_LOCAL_SETTING}`", replacementMap));
            html = HybridDataInjector.replacePlaceholder(html, "`{ZMAT_PLATFORM}`",
                    HybridDataInjector.getEscapedValue("`{ZMAT_PLATFORM}`", replacementMap));
            html = HybridDataInjector.replacePlaceholder(html, "`{ZMAT_OFFER}`",
                    HybridDataInjector.getEscapedValue("`{ZMAT_OFFER}`", replacementMap));
            html = HybridDataInjector.replacePlaceholder(html, "{ZMAT_CURRENT_FLOW}",
                    HybridDataInjector.getEscapedValue("{ZMAT_CURRENT_FLOW}", replacementMap));
        }

        final String finalHtml = html;
        final AdWebView targetWeb = web;
        // The WebView load is handed to the callback executor, and the final copies let the lambda
        // capture the html and view.
        AdTaskExecutor.callbackExecutor.execute(() -> loadHtml(finalHtml, targetWeb, cb));
    }

    public final void loadHtml(String html, AdWebView web, LoadCallback cb) {
        // Fails when the html is empty or when the view was destroyed while injection ran in the
        // background.
        if (!TextUtils.isEmpty(html) && !web.isDestroyed()) {
            String fakeUrl = "https://cta.local/" + viewId + "/";
            web.loadDataWithBaseURL(fakeUrl, html, "text/html", "UTF-8", null);
        } else {
            cb.onFail();
        }
    }
}
