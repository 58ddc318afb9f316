/*
 * Classifies the running device into one of the integer codes declared at the end, and reports JVM
 * proxy settings, total RAM in MiB and the system ADB setting. getDeviceType tests in a fixed
 * order and returns at the first match: TV checks, then watch and automotive, then emulator build
 * prefixes, then the tablet/phone width split. isUsbDebuggingEnabled keeps its answer in the
 * shared static adbState, so only the first call with a non-null context reads the setting.
 */
package com.vallania.sdk.base.common.util;

import android.app.ActivityManager;
import android.app.UiModeManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.vallania.sdk.base.common.LogMessages;
import com.vallania.sdk.base.common.logging.VallaniaLog;

/**
 * Context related utilities.
 */

public abstract class ContextUtils {

    // Stores the usb debugging status in isUsbDebuggingEnabled().
    public static volatile int adbState = -1;

    /**
     * When the manufacturer/API branch below does not return, every device goes on to the shared
     * checks, so an Amazon device without the Fire TV feature is classified like any other.
     */
    public static int getDeviceType(Context context) {
        // Amazon check
        if (android.os.Build.MANUFACTURER.equals("Amazon")) {
            if (context.getPackageManager().hasSystemFeature("amazon.hardware.fire_tv"))
                return FIRE_TV;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On API 23+ a non-Amazon device in television UI mode also returns FIRE_TV.
            if (Configuration.UI_MODE_TYPE_TELEVISION == ((UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE)).getCurrentModeType())
                return FIRE_TV;
        } else {
            PackageManager pm = context.getPackageManager();
            // Below API 23 this catches every non-Amazon device without a touchscreen, so the
            // GOOGLE_TV test further down can only match on Amazon devices or on API 23+.
            if (pm.hasSystemFeature("com.google.android.tv")
                    || !pm.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN))
                return FIRE_TV;
        }

        PackageManager pm = context.getPackageManager();
        boolean hasFeatureTelevision = pm.hasSystemFeature(PackageManager.FEATURE_TELEVISION);
        boolean hasFeatureTouch = pm.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN);
        if (hasFeatureTelevision && !hasFeatureTouch) {
            return GOOGLE_TV;
        }

        PackageManager pack = context.getPackageManager();
        boolean watch = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && pack.hasSystemFeature((PackageManager.FEATURE_WATCH));
        if (watch) {
            return OTHER_DEVICE;
        }

        PackageManager packs = context.getPackageManager();
        boolean automotive = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && packs.hasSystemFeature((PackageManager.FEATURE_AUTOMOTIVE));
        if (automotive) {
            return OTHER_DEVICE;
        }

        // Emulator check
        String quails = Build.DEVICE;
        String buildHardware = Build.HARDWARE;
        String buildManufacturer = Build.MANUFACTURER;
        // Prefix matches are case-sensitive and run before the width check, so a build whose
        // hardware starts with ranchu gives SIMULATOR_DEVICE even with a tablet-sized screen.
        if (quails.startsWith(BUILD_TAG_EMULATOR)
                || quails.startsWith(BUILD_TAG_EMULATOR_VBOX)
                || buildHardware.startsWith(BUILD_TAG_EMULATOR_RANCHU)
                || buildHardware.startsWith(BUILD_TAG_EMULATOR_GENERIC)
                || buildHardware.startsWith(BUILD_TAG_EMULATOR_VBOX)
                || buildManufacturer.startsWith(BUILD_TAG_EMULATOR_GENYMOTION_3)
                || Build.MODEL.startsWith(BUILD_TAG_EMULATOR_EMULATOR)) {
            return SIMULATOR_DEVICE;
        }

        // smallestScreenWidthDp is the shorter screen side in dp and does not change with
        // rotation: 800 gives TABLET, 411 gives PHONE.
        boolean isTablet = (context.getResources().getConfiguration().smallestScreenWidthDp >= 600);
        if (isTablet) {
            return TABLET;
        }

        return PHONE;
    }

    public static boolean isWifiProxyEnabled()
    {
        try
        {
            String proxyAddress = System.getProperty("http.proxyHost");
            String portString   = System.getProperty("http.proxyPort");
            // A missing or empty port counts as 0 and makes the result false even when a host is
            // set; a non-numeric port throws, and the catch below returns false.
            int proxyPort       = !TextUtils.isEmpty(portString) ? Integer.parseInt(portString) : 0;
            boolean wifiProxy   =  !TextUtils.isEmpty(proxyAddress) && proxyPort != 0;
            VallaniaLog.log(VallaniaLog.SdkLogEvent.CUSTOM, "proxyAddress:" + proxyAddress + " proxyPort：" + proxyPort + "  wifiProxy = " + wifiProxy);
            return   wifiProxy;
        }
        catch (Exception ignore) {}

        return false;
    }

    public static int getTotalMemoryMb(Context context) {
        // 4096 is returned for a null context and for any failure, so callers cannot tell it apart
        // from a measured value.
        if (context == null) return 4096;
        try {
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.getMemoryInfo(memoryInfo);
            // totalMem is in bytes; shifting right by 20 divides by 1,048,576, so 4,294,967,296
            // bytes gives 4096.
            return (int) (memoryInfo.totalMem >> 20);
        } catch (Throwable t) {
            return 4096;
        }
    }

    public static boolean isUsbDebuggingEnabled(Context context) {
        if (context == null) return false;

        // -1 means not yet read; once it holds 0 or more this method does not query the setting
        // again, so later ADB changes in this process are not seen here.
        if(adbState == -1){
            int adb_state = 0;
            try {
                adb_state = Settings.Global.getInt(context.getContentResolver(),
                        Settings.Global.ADB_ENABLED, 0);
            } catch (Throwable e){
                VallaniaLog.log(VallaniaLog.SdkLogEvent.CUSTOM, LogMessages.concatMessage("isUsbDebuggingMode error: ", e));
            }
            // A failed lookup leaves adb_state at 0, so the failure is cached as disabled.
            adbState = adb_state;
        }
        return adbState > 0;
    }


    public static final int SIMULATOR_DEVICE             = 2; // Simulator Device
    public static final int FIRE_TV                      = 3; // TV Device (Fire TV, TV UI mode or Google TV feature)
    public static final int OTHER_DEVICE                 = 6; // Other Device (watch, automotive)
    public static final int TABLET                       = 5; // Tablet Device
    public static final int PHONE                        = 4; // Phone Device
    public static final int GOOGLE_TV                    = 7; // Television feature without touchscreen

    public static final String BUILD_TAG_EMULATOR_GENERIC       ="generic";
    public static final String BUILD_TAG_EMULATOR_GENYMOTION_3  ="Genymotion";
    public static final String BUILD_TAG_EMULATOR_VBOX          ="vbox";
    public static final String BUILD_TAG_EMULATOR_RANCHU        ="ranchu";
    public static final String BUILD_TAG_EMULATOR_EMULATOR      ="Android SDK built for x86";
    public static final String BUILD_TAG_EMULATOR               ="goldfish";
}
