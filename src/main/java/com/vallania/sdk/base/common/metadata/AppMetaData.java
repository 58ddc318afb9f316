/*
 * Collects facts about the host app from the package manager, plus a first-launch timestamp kept
 * in preferences. The constructor sets empty defaults and replaces a null context with the
 * SDK-wide one. It then hands an AppMetaDataLoader to TaskExecutor, and that task calls
 * loadAppInfo to fill the public fields. Fields read before the loader has run still hold the
 * defaults.
 */
package com.vallania.sdk.base.common.metadata;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.vallania.sdk.base.common.SdkContextHolder;
import com.vallania.sdk.base.common.executor.TaskExecutor;
import com.vallania.sdk.base.common.prefs.PrefKeys;
import com.vallania.sdk.base.common.prefs.PrefStore;
import com.vallania.sdk.base.common.prefs.PrefWriter;

import java.io.File;

/**
 * This class loads the current app metadata information.
 */
public final class AppMetaData {

    public String appKey;

    /**
     * Size in bytes of the installed package file; File.length gives 0 when the file cannot be
     * read.
     */
    public long apkSize;
    /**
     * Milliseconds since the epoch, read back from PrefKeys.firstLaunchTime on later loads.
     */
    public long firstLaunchTime;

    /**
     * Seconds, not milliseconds: loadAppInfo divides the package install time by 1000, so 5250 ms
     * becomes 5.
     */
    public long firstInstallTime;

    public String appName;
    public String packageName;
    public String versionName;
    public int versionCode;

    public boolean debuggable;

    public int targetSdkVersion;

    public int minSdkVersion;

    public AppMetaData(Context context) {
        appName = "";
        packageName = "";
        versionName = "";
        versionCode = 0;
        targetSdkVersion = 0;
        minSdkVersion = 0;

        // A null argument is replaced here, before the loader captures the context.
        if (context == null) {
            context = SdkContextHolder.getInstance().getContext();
        }

        TaskExecutor.executeWithName(new AppMetaDataLoader(this, context), "ZMAppMetaData-Constructor");
    }

    public final void loadAppInfo(Context context) {
        // With no context nothing is loaded and every field keeps its constructor default.
        if (context == null) {
            return;
        }
        PackageManager packageManager = context.getPackageManager();
        packageName = context.getPackageName();

        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = packageManager.getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            //ignore
        }

        if (applicationInfo != null) {
            File file = new File(applicationInfo.publicSourceDir);
            apkSize = file.length();
            appName = String.valueOf(packageManager.getApplicationLabel(applicationInfo));

            targetSdkVersion = applicationInfo.targetSdkVersion;
            // ApplicationInfo.minSdkVersion exists only from API 24 (N), so on older devices
            // minSdkVersion stays 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                minSdkVersion = applicationInfo.minSdkVersion;
            }
            debuggable = (applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        }

        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException ignored) {

        }

        if (packageInfo != null) {
            versionName = packageInfo.versionName;
            versionCode = packageInfo.versionCode;

            firstInstallTime = packageInfo.firstInstallTime / 1000L;
        }

        PrefStore firstLaunchTimeEntry = PrefKeys.firstLaunchTime;
        long firstLaunchTime = (Long) firstLaunchTimeEntry.get();

        // A stored value of zero or less means no launch was recorded, so the current time is
        // saved once and reused afterwards.
        if (firstLaunchTime <= 0) {
            firstLaunchTime = System.currentTimeMillis();
            PrefWriter.put(firstLaunchTimeEntry, Long.valueOf(firstLaunchTime));
        }
        this.firstLaunchTime = firstLaunchTime;
    }

    /**
     * True when a class of that exact name can be loaded; any Throwable, including a missing
     * class, yields false.
     */
    public final boolean isUnityBuild() {
        try {
            Class.forName("com.unity3d.player.UnityPlayer");
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

}
