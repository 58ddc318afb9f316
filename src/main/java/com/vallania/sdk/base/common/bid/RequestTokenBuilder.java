/*
 * Builds a signed token by hashing the app id, the hash key and the timestamp into a signature,
 * then joining 21 device, app and time-zone fields with "|" and appending that signature. The
 * joined text is Base64-encoded and placed right after the plain app id. It reads shared state
 * from AppSettingHolder, MetaDataHolder and PrivacyManagerHolder, so those must be filled in
 * before it is called. It returns null when the hash key or the app id is empty.
 */
package com.vallania.sdk.base.common.bid;

import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.vallania.sdk.base.common.metadata.AppMetaData;
import com.vallania.sdk.base.common.metadata.MetaDataHolder;
import com.vallania.sdk.base.common.setting.AppSettingHolder;
import com.vallania.sdk.base.common.util.HashUtil;
import com.vallania.sdk.base.manager.PrivacyManagerHolder;

import java.util.TimeZone;

public abstract class RequestTokenBuilder {
    public static String buildRequestToken(String hashKey, long timestamp) {
        if (TextUtils.isEmpty(hashKey)) return null;

        String appId = AppSettingHolder.instance.response.appId;
        if (TextUtils.isEmpty(appId)) return null;

        // The signature input joins the three values with underscores, e.g. app id "a1", hash key
        // "k" and timestamp 1000 give "a1_k_1000" before hashing.
        String rawSign = String.format("%1$s_%2$s_%3$s", appId, hashKey, timestamp);

        String sign = HashUtil.hash(rawSign);


        int width = MetaDataHolder.manager.getScreenWidth();
        int height = MetaDataHolder.manager.getScreenHeight();

        String deviceId = MetaDataHolder.manager.deviceInfo.cachedStoredValue;
        String deviceIdMd5 = MetaDataHolder.manager.deviceInfo.deviceIdMd5;
        if (TextUtils.isEmpty(deviceIdMd5)) deviceIdMd5 = "";
        String deviceIdSha1 = MetaDataHolder.manager.deviceInfo.deviceIdSha1;
        if (TextUtils.isEmpty(deviceIdSha1)) deviceIdSha1 = "";

        //Compliance.
        if (!PrivacyManagerHolder.instance.hasUserConsent()) {
            // Without user consent the three device identifiers become empty strings, but their
            // slots stay in the token, so every later field keeps its position.
            deviceId = "";
            deviceIdMd5 = "";
            deviceIdSha1 = "";
        }

        String limitAdTrackingEnabled = MetaDataHolder.manager.deviceInfo.limitAdTrackingEnabled ? "1" : "0";
        int osVersionCode = Build.VERSION.SDK_INT;

        Integer deviceType = MetaDataHolder.manager.deviceInfo.deviceType;

        AppMetaData appMetaData = MetaDataHolder.manager.appMetaData;
        String appName = appMetaData.appName;
        String packageName = appMetaData.packageName;
        String appVersionCode = appMetaData.versionName;
        int appBuildCode = appMetaData.versionCode;
        // UTC offset in minutes
        int timeZoneOffset = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60 / 1000;
        String timeZoneName =TimeZone.getDefault().getID();
        String uuid = MetaDataHolder.manager.getOrCreateDeviceId();

        // Fields are positional, so inserting or reordering one shifts every later index. The
        // empty string in slot 12 holds a fixed blank position.
        String token = String.format("%1$s|%2$s|%3$s|%4$s|%5$s|%6$s|%7$s|%8$s|%9$s|%10$s|%11$s|%12$s|%13$s|%14$s|%15$s|%16$s|%17$s|%18$s|%19$s|%20$s|%21$s",
                "Android",
                osVersionCode,
                Build.MANUFACTURER,
                Build.BRAND,
                Build.MODEL,
                deviceType,
                width,
                height,
                deviceId,

                deviceIdMd5,
                deviceIdSha1,
                "",

                limitAdTrackingEnabled,
                appName,
                packageName,
                appVersionCode,
                appBuildCode,
                "2.0.7.1",
                timeZoneOffset,
                timeZoneName,
                uuid);
        String plainText = String.format("%1$s|%2$s",token,sign);
        // The app id is prepended unencoded and without a separator. getBytes uses the platform
        // default charset, and NO_WRAP keeps the Base64 text free of line breaks.
        token = appId  + Base64.encodeToString(plainText.getBytes(), Base64.NO_WRAP);
        return token;
    }
}
