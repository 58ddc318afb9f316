/*
 * Gathers device facts once, in the constructor, and serves changing ones through getters that
 * read the system on every call. Build fields and the CPU count are set when the fields are
 * initialised, even with no context; the constructor then fills the device type, root flag, user
 * agent, ad-tracking flag, user-id hashes and the Android ID. A null context leaves those at their
 * defaults: type 4, empty strings and null hashes. The context-based getters need a non-null
 * context. getSnapshot builds a new DeviceSnapshot on every call for volatile state such as
 * battery and RAM.
 */
package com.vallania.sdk.base.common.metadata;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Pair;

import com.vallania.sdk.base.common.prefs.PrefKeys;
import com.vallania.sdk.base.common.util.HashUtil;
import com.vallania.sdk.base.common.util.RootDetector;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Locale;
import java.util.TimeZone;

/**
 * This class loads the device metadata: build, screen, ids and the privacy flag.
 */
public final class DeviceMetaData {

    public final Context context;

    public final String osVersion = Build.VERSION.RELEASE;
    public final String manufacturer = Build.MANUFACTURER;
    public final String brand = Build.BRAND;
    public final String model = Build.MODEL;
    public final String display = Build.DISPLAY;
    public final String hardware = Build.HARDWARE;
    public final int cpuCount = Runtime.getRuntime().availableProcessors();

    /**
     * Stays 4 when the constructor gets a null context.
     */
    public Integer deviceType = 4;
    public boolean isRoot;
    public String userAgent = "";
    public boolean limitAdTrackingEnabled;

    // the user id (set through UserIdUpdater) and its hashes
    public String cachedStoredValue = "";
    public String deviceIdMd5;
    public String deviceIdSha1;

    public String storedIdentifier = "";

    public DeviceMetaData(Context context) {
        this.context = context;
        if (context == null) {
            return;
        }
        // OpenRTB device type: 5 tablet, 4 phone
        int screenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        // The masked size is 1 small, 2 normal, 3 large or 4 xlarge; a normal screen gives 2,
        // which is below large, so the type is 4.
        deviceType = screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE ? 5 : 4;
        isRoot = RootDetector.isRooted(context);
        userAgent = UserAgentUtils.getWebSettingsUserAgent(context);
        if (TextUtils.isEmpty(userAgent)) {
            // Used only when the web-settings user agent comes back empty.
            userAgent = UserAgentUtils.getLocalUserAgent();
        }
        limitAdTrackingEnabled = (Boolean) PrefKeys.DO_NOT_TRACK.get();
        cachedStoredValue = (String) PrefKeys.userId.get();
        // With no stored user id, both hash fields stay null.
        if (!TextUtils.isEmpty(cachedStoredValue)) {
            deviceIdMd5 = HashUtil.hash(cachedStoredValue);
            deviceIdSha1 = HashUtil.hash(cachedStoredValue, "SHA-1");
        }
        storedIdentifier = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public final String getPlatform() {
        return "android";
    }

    public final DeviceSnapshot getSnapshot() {
        return new DeviceSnapshot(context);
    }

    public final int getScreenDensityDpi() {
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    public final float getDeviceFontScale() {
        return context.getResources().getConfiguration().fontScale;
    }

    // pixels per scaled (font) unit
    public final float getDeviceFontSize() {
        return context.getResources().getDisplayMetrics().scaledDensity;
    }

    // maximum frequency of the first core in kHz, 0 when it cannot be read
    public final long getCpuSpeed() {
        // A missing file, an empty file (readLine returns null, so trim throws) and non-numeric
        // text all land in the catch and give 0.
        try (BufferedReader reader = new BufferedReader(new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"))) {
            return Long.parseLong(reader.readLine().trim());
        } catch (Exception e) {
            return 0L;
        }
    }

    // total and free bytes of the internal storage
    public final Pair<Long, Long> getMemoryInfo() {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        // The first value of the pair is total bytes and the second is bytes available, both for
        // the data directory's file system.
        return new Pair<>(statFs.getTotalBytes(), statFs.getAvailableBytes());
    }

    public final String getTimeZone() {
        return TimeZone.getDefault().getID();
    }

    // offset from UTC in minutes
    public final int getTimeZoneOffset() {
        // The offset includes daylight saving at this instant: UTC+5:30 gives 19800000 ms / 60000
        // = 330, and integer division truncates toward zero.
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
    }

    public final String getSystemCountry() {
        return Locale.getDefault().getCountry();
    }
}
