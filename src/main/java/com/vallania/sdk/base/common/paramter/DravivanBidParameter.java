/*
 * Bid-request variant of CommonParameter. Its prepareCommon adds only the body, so the v, plat and
 * sdkv query fields are absent. Its addCommonBody sends a literal os value, adds device_id under
 * consent and orders the privacy fields differently. setBidInfo adds the exchange id, a placement
 * id parsed from the token, a fixed bid floor and an SDK token derived from the token and the
 * current time.
 */
package com.vallania.sdk.base.common.paramter;

import android.os.SystemClock;
import android.text.TextUtils;

import com.vallania.sdk.base.common.LogMessages;
import com.vallania.sdk.base.common.VallaNiaAds;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.metadata.DeviceMetaData;
import com.vallania.sdk.base.common.metadata.MetaDataHolder;
import com.vallania.sdk.base.common.metadata.MetadataManager;
import com.vallania.sdk.base.common.metadata.TcfManager;
import com.vallania.sdk.base.common.setting.AppSettingHolder;
import com.vallania.sdk.base.common.setting.AppSettingManager;
import com.vallania.sdk.base.manager.ManagerState;
import com.vallania.sdk.base.manager.PrivacyManagerHolder;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;

public class DravivanBidParameter extends CommonParameter {
    /**
     * This uses the one-argument parent constructor, so no body is added at construction; fields
     * appear only once prepareCommon or addCommonBody runs.
     */
    public DravivanBidParameter(String url) {
        super(url);
    }

    /**
     * Because super.prepareCommon is never called, requests built with this class carry no v, plat
     * or sdkv query parameters.
     */
    @Override
    public void prepareCommon() {
        // 子类不需要在 prepareCommon 中调用 super 的方法
        addCommonBody();
    }

    @Override
    public void addCommonBody() {
        try {
            final MetadataManager metadata = MetaDataHolder.manager;
            // Without metadata, nothing is added and nothing is logged.
            if (metadata == null) {
                return;
            }

            // os is the literal "Android" here, where the parent sends String.valueOf of the
            // platform value.
            addBody("os", "Android");
            addBody("osv", metadata.deviceInfo.osVersion);
            addBody("make", metadata.deviceInfo.manufacturer);
            addBody("brand", metadata.deviceInfo.brand);
            addBody("model", metadata.deviceInfo.model);
            addBody("build", metadata.deviceInfo.display);
            addBody("hwv", metadata.deviceInfo.hardware);
            addBody("js", 1); // javascript support
            addBody("dtype", metadata.deviceInfo.deviceType);
            addBody("width", metadata.getScreenWidth());
            addBody("height", metadata.getScreenHeight());
            addBody("dpi", String.valueOf(metadata.getScreenDensity()));
            addBody("ppi", metadata.deviceInfo.getScreenDensityDpi());
            addBody("screenbright",
                    metadata.deviceInfo.getSnapshot().screenBrightness);
            addBody("fontscale",
                    metadata.deviceInfo.getDeviceFontScale());
            addBody("fontsize",
                    metadata.deviceInfo.getDeviceFontSize());
            addBody("outputvolume",
                    metadata.deviceInfo.getSnapshot().outputVolume);

            //device_status
            addBody("btime", System.currentTimeMillis() - SystemClock.elapsedRealtime());
            // The btime added just above is the boot moment in epoch milliseconds. For example,
            // 10,000,000 now minus 4,000,000 since boot gives 6,000,000.
            addBody("cpu_number", metadata.deviceInfo.cpuCount);
            addBody("cpu_speed", String.valueOf(metadata.deviceInfo.getCpuSpeed()));
            // Each half of the memory pair comes from its own getMemoryInfo call.
            addBody("rom", metadata.deviceInfo.getMemoryInfo().first);
            addBody("fm", metadata.deviceInfo.getMemoryInfo().second);
            addBody("ram", metadata.deviceInfo.getSnapshot().totalRam);
            addBody("free_ram",
                    metadata.deviceInfo.getSnapshot().freeRam);
            addBody("battery", metadata.getDeviceStatusCode());
            addBody("btch", metadata.getDeviceStatusFlag() ? 1 : 0);
            addBody("lowp",
                    metadata.deviceInfo.getSnapshot().lowPower ? 1 : 0);
            addBody("lang", DeviceMetaData.getLanguage());
            addBody("boxingallowed", 1);
            // companiontype is always the fixed list 1, 2, 3, sent as a JSON array.
            List<Integer> streamArr = Arrays.asList(1, 2, 3);
            addBody("companiontype", new JSONArray(streamArr));
            addBody("jb", metadata.deviceInfo.isRoot ? 1 : 0);
            addBody("tz", metadata.deviceInfo.getTimeZone());
            addBody("zo", metadata.deviceInfo.getTimeZoneOffset());
            addBody("sys_country", metadata.deviceInfo.getSystemCountry());
            addBody("carrier", metadata.deviceInfo.getSnapshot().carrier);
            addBody("contype", metadata.getConnectionType());

            // Empty or null mcc/mnc and VPN values omit their keys rather than sending blanks.
            String localMccMnc = metadata.deviceInfo.getSnapshot().simMccMnc;
            if (!TextUtils.isEmpty(localMccMnc)) {
                addBody("mccmnc", localMccMnc);
            }
            String currentMccMnc = metadata.deviceInfo.getSnapshot().networkMccMnc;
            if (!TextUtils.isEmpty(currentMccMnc)) {
                addBody("current_mccmnc", currentMccMnc);
            }

            String vpnProtocol = metadata.deviceInfo.getSnapshot().vpnProtocol;
            if (!TextUtils.isEmpty(vpnProtocol)) {
                addBody("vpnprotocol", vpnProtocol);
            }

            //app+session
            addBody("bundle", metadata.appMetaData.packageName);
            addBody("appv", metadata.appMetaData.versionName);
            addBody("appc", String.valueOf(metadata.appMetaData.versionCode));
            addBody("apps", metadata.appMetaData.apkSize);
            addBody("unity", metadata.appMetaData.isUnityBuild() ? 1 : 0);
            addBody("tsdk", String.valueOf(metadata.appMetaData.targetSdkVersion));
            addBody("msdk", String.valueOf(metadata.appMetaData.minSdkVersion));
            addBody("fit", metadata.appMetaData.firstInstallTime);
            // flt divides firstLaunchTime by 1000, so 5000 is sent as 5; ts stays in
            // currentTimeMillis units.
            addBody("flt", metadata.appMetaData.firstLaunchTime / 1000);
            addBody("ts", System.currentTimeMillis());
            addBody("session", metadata.sessionId);

            addBody("iabtcf", MetadataManager.buildConsentJson());

            addBody("ua", metadata.deviceInfo.userAgent);

            //是否限制跟踪广告
            addBody("lmt", metadata.deviceInfo.limitAdTrackingEnabled ? 1 : 0);
            boolean isConsented = PrivacyManagerHolder.instance.hasUserConsent(); //隐私信息
            int privacy = isConsented ? 1 : 0;
            // With consent, device_id is added besides the parent's three identifiers; did and
            // device_id both take cachedStoredValue.
            if (privacy == 1) {
                addBody("uid", metadata.getOrCreateDeviceId());
                addBody("did", metadata.deviceInfo.cachedStoredValue);
                addBody("appsid", metadata.deviceInfo.storedIdentifier);
                addBody("device_id", metadata.deviceInfo.cachedStoredValue);
            }
            addBody("privacy", privacy);
            addBody("gdpr", PrivacyManagerHolder.instance.getGdpr());
            // The settings manager is fetched only here, so a null AppSettingHolder.instance
            // throws after privacy and gdpr are added; privacy_iab_plan also comes after
            // is_gdpr_area here, unlike the parent.
            AppSettingManager settingManager = AppSettingHolder.instance;
            addBody("is_gdpr_area", settingManager.response == null ? -1 : settingManager.response.gdprArea); //是否存在gpdr地区
            addBody("privacy_iab_plan", settingManager.response == null ? 2 : settingManager.response.iabPlan);
            addBody("gdpr_consent", ManagerState.getGdprConsent());
            addBody("ccpa", ManagerState.getCcpa());
            // us_privacy, gpp and gpp_sid default to an empty string when the TCF manager or its
            // field is null, and the manager is re-read from the holder each time.
            String usPrivacyStr = "";
            TcfManager tcfManager = PrivacyManagerHolder.instance.tcfManager;
            String tempUsPrivacyStr =
                    tcfManager == null ? null : tcfManager.usPrivacyString;
            if (tempUsPrivacyStr != null) {
                usPrivacyStr = tempUsPrivacyStr;
            }
            addBody("us_privacy", usPrivacyStr);
            //GPP
            String gppStr = "";
            tcfManager = PrivacyManagerHolder.instance.tcfManager;
            String tempGppStr = tcfManager == null ? null : tcfManager.gppString;
            if (tempGppStr != null) {
                gppStr = tempGppStr;
            }

            addBody("gpp", gppStr);
            String gppSidStr = "";
            tcfManager = PrivacyManagerHolder.instance.tcfManager;
            String tempGppSid = tcfManager == null ? null : tcfManager.gppSid;
            if (tempGppSid != null) {
                gppSidStr = tempGppSid;
            }
            addBody("gpp_sid", gppSidStr);
            // coppa is added after the GPP fields here, where the parent adds it before them.
            addBody("coppa", ManagerState.getCoppa());
            addBody("mpstatus", metadata.getMpStatus());
        } catch (Throwable th) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, LogMessages.concat("addCommonBody, Exception : ", th));
        }
    }

    /**
     * Adds the bid fields on top of whatever the body already holds; a failure part-way leaves the
     * fields added so far.
     */
    public void setBidInfo(String adxId, String token) {
        try {
            // A null or empty token adds nothing at all, not even adx_id.
            if (TextUtils.isEmpty(token)){
                return;
            }
            addBody("adx_id",adxId);
            // The token must be a decimal integer string. Otherwise Integer.valueOf throws after
            // adx_id is already added, and placement_id, bid_floor, sdk_token and timestamp are
            // skipped. For example, token "1024" gives placement_id 1024.
            addBody("placement_id",Integer.valueOf(token));
            // The bid floor is always 0.1, whatever the token.
            addBody("bid_floor",0.1);
            // One millis value feeds both getBiddingToken and the timestamp field, so the sent
            // timestamp matches the one the token was derived from.
            long millis = System.currentTimeMillis();
            String sdkToken = VallaNiaAds.getBiddingToken(token,millis);
            addBody("sdk_token",sdkToken);
            addBody("timestamp",millis);
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE,
                    LogMessages.concat("setBidInfo, Exception : ", e));
        }
    }
}
