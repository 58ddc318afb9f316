/*
 * Holds a snapshot of app, SDK, device, storage, memory and consent values for a Binder, with
 * equality, hashing and text written by hand instead of generated. The constructor only stores
 * values, and within this class Build is read only by hashCode and toString. equals compares 32 of
 * the 33 properties and leaves out androidLevel. hashCode folds the null-safe hashes of most of
 * those properties together with several Build constants. toString lists every property plus OS
 * fields read from Build at call time.
 */
package com.appodeal.ads.networking.binders

import android.os.Build
import org.json.JSONObject

class BaseInfo(
    val appKey: String,
    val sdk: String,
    val platform: String,
    val androidLevel: Int,
    val packageName: String,
    val packageVersion: String?,
    val versionCode: Int?,
    val installTime: Long?,
    val installer: String?,
    val appodealFramework: String?,
    val appodealFrameworkVersion: String?,
    val appodealPluginVersion: String?,
    val screenPxRatio: Double,
    val deviceType: String,
    val httpAllowed: Boolean,
    val manufacturer: String,
    val deviceModelManufacturer: String,
    val rooted: Boolean,
    val webviewVersion: String?,
    val screenWidth: Int,
    val screenHeight: Int,
    val crr: String?,
    val battery: Double,
    val storageSize: Long,
    val storageFree: Long,
    val storageUsed: Long,
    val ramSize: Long,
    val ramFree: Long,
    val ramUsed: Long,
    val cpuUsage: Double,
    val coppa: Boolean,
    val testMode: Boolean?,
    val extensions: JSONObject?,
) : Binder {
    /**
     * Compares field by field and returns false at the first difference, so the order of checks
     * affects only speed. androidLevel is not compared, so two instances that differ only there
     * are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The class is final, so this check admits only BaseInfo itself and keeps equals
        // symmetric.
        if (other !is BaseInfo) return false

        if (appKey != other.appKey) return false
        if (sdk != other.sdk) return false
        if (platform != other.platform) return false
        if (packageName != other.packageName) return false
        if (packageVersion != other.packageVersion) return false
        if (versionCode != other.versionCode) return false
        if (installTime != other.installTime) return false
        if (installer != other.installer) return false
        if (appodealFramework != other.appodealFramework) return false
        if (appodealFrameworkVersion != other.appodealFrameworkVersion) return false
        if (appodealPluginVersion != other.appodealPluginVersion) return false
        // Double.compareTo gives a total order: NaN equals NaN and 0.0 differs from -0.0. This
        // matches Double.hashCode, so equal objects still hash alike.
        if (screenPxRatio.compareTo(other.screenPxRatio) != 0) return false
        if (deviceType != other.deviceType) return false
        if (httpAllowed != other.httpAllowed) return false
        if (manufacturer != other.manufacturer) return false
        if (deviceModelManufacturer != other.deviceModelManufacturer) return false
        if (rooted != other.rooted) return false
        if (webviewVersion != other.webviewVersion) return false
        if (screenWidth != other.screenWidth) return false
        if (screenHeight != other.screenHeight) return false
        if (crr != other.crr) return false
        if (battery.compareTo(other.battery) != 0) return false
        if (storageSize != other.storageSize) return false
        if (storageFree != other.storageFree) return false
        if (storageUsed != other.storageUsed) return false
        if (ramSize != other.ramSize) return false
        if (ramFree != other.ramFree) return false
        if (ramUsed != other.ramUsed) return false
        if (cpuUsage.compareTo(other.cpuUsage) != 0) return false
        if (coppa != other.coppa) return false
        // testMode is a nullable Boolean, so null equals only null and never false.
        if (testMode != other.testMode) return false
        if (extensions != other.extensions) return false

        return true
    }

    /**
     * Builds the hash with the usual result = 31 * result + next scheme in Int arithmetic, so
     * overflow wraps silently. For example, if appKey hashes to 2 and sdk to 5, the first two
     * steps give 2 and then 67.
     */
    override fun hashCode(): Int {
        var result = appKey.hashCode()
        result = 31 * result + sdk.hashCode()
        // These terms are constant for the whole process, so they add the same fixed amount to
        // every hash and never separate two instances; only stored properties decide collisions.
        result = 31 * result + "Android".hashCode()
        result = 31 * result + Build.VERSION.RELEASE.hashCode()
        result = 31 * result + Build.VERSION.RELEASE.hashCode()
        result = 31 * result + platform.hashCode()
        result = 31 * result + Build.VERSION.RELEASE.hashCode()
        // SDK_INT is hashed but the androidLevel property is not, so androidLevel has no effect on
        // the hash, which is consistent with equals ignoring it.
        result = 31 * result + Build.VERSION.SDK_INT.hashCode()
        result = 31 * result + packageName.hashCode()
        // A null nullable property contributes 0, matching equals, where two nulls are equal.
        result = 31 * result + (packageVersion?.hashCode() ?: 0)
        result = 31 * result + (versionCode?.hashCode() ?: 0)
        result = 31 * result + (installTime?.hashCode() ?: 0)
        result = 31 * result + (installer?.hashCode() ?: 0)
        result = 31 * result + (appodealFramework?.hashCode() ?: 0)
        result = 31 * result + (appodealFrameworkVersion?.hashCode() ?: 0)
        result = 31 * result + (appodealPluginVersion?.hashCode() ?: 0)
        result = 31 * result + screenPxRatio.hashCode()
        result = 31 * result + deviceType.hashCode()
        result = 31 * result + httpAllowed.hashCode()
        // Uses Build.MANUFACTURER in place of the manufacturer property. Equal objects still hash
        // equally because this term is the same across the process.
        result = 31 * result + Build.MANUFACTURER.hashCode()
        result = 31 * result + deviceModelManufacturer.hashCode()
        result = 31 * result + rooted.hashCode()
        result = 31 * result + (webviewVersion?.hashCode() ?: 0)
        result = 31 * result + screenWidth.hashCode()
        result = 31 * result + screenHeight.hashCode()
        result = 31 * result + (crr?.hashCode() ?: 0)
        result = 31 * result + battery.hashCode()
        result = 31 * result + storageSize.hashCode()
        result = 31 * result + storageFree.hashCode()
        result = 31 * result + storageUsed.hashCode()
        result = 31 * result + ramSize.hashCode()
        result = 31 * result + ramFree.hashCode()
        result = 31 * result + ramUsed.hashCode()
        result = 31 * result + cpuUsage.hashCode()
        result = 31 * result + coppa.hashCode()
        result = 31 * result + (testMode?.hashCode() ?: 0)
        result = 31 * result + (extensions?.hashCode() ?: 0)
        return result
    }

    /**
     * Labels the text Base and prints every stored property plus os, osVersion, osv and android.
     * Those four come from Build at the moment of the call rather than from fields.
     */
    override fun toString(): String {
        return "Base(" +
                "appKey=$appKey, " +
                "sdk=$sdk, " +
                "os=Android, " +
                "osVersion=${Build.VERSION.RELEASE}, " +
                "osv=${Build.VERSION.RELEASE}, " +
                "platform=$platform, " +
                "android=${Build.VERSION.RELEASE}, " +
                "androidLevel=$androidLevel, " +
                "packageName=$packageName, " +
                "packageVersion=$packageVersion, " +
                "versionCode=$versionCode, " +
                "installTime=$installTime, " +
                "installer=$installer, " +
                "appodealFramework=$appodealFramework, " +
                "appodealFrameworkVersion=$appodealFrameworkVersion, " +
                "appodealPluginVersion=$appodealPluginVersion, " +
                "screenPxRatio=$screenPxRatio, " +
                "deviceType=$deviceType, " +
                "httpAllowed=$httpAllowed, " +
                "manufacturer=$manufacturer, " +
                "deviceModelManufacturer=$deviceModelManufacturer, " +
                "rooted=$rooted, " +
                "webviewVersion=$webviewVersion, " +
                "screenWidth=$screenWidth, " +
                "screenHeight=$screenHeight, " +
                "crr=$crr, " +
                "battery=$battery, " +
                "storageSize=$storageSize, " +
                "storageFree=$storageFree, " +
                "storageUsed=$storageUsed, " +
                "ramSize=$ramSize, " +
                "ramFree=$ramFree, " +
                "ramUsed=$ramUsed, " +
                "cpuUsage=$cpuUsage, " +
                "coppa=$coppa, " +
                "testMode=$testMode, " +
                "extensions=$extensions" +
                ")"
    }
}
