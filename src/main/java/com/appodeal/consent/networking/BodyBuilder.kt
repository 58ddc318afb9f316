/*
 * Builds the request body for a consent info update from app, device, SDK and stored consent data.
 * requestInfo reads package info and install source, measures the real display to classify the
 * device, reads locale and night mode, then loads the consent cache before reading consent info
 * from it. The debug state given at construction goes into the body unchanged.
 */
package com.appodeal.consent.networking

import android.content.Context
import android.content.res.Configuration
import android.graphics.Point
import android.util.DisplayMetrics
import android.view.WindowManager
import com.appodeal.consent.ConsentUpdateRequestParameters
import com.appodeal.consent.cache.ConsentCache
import com.appodeal.consent.debug.DebugState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.Locale
import kotlin.math.pow
import kotlin.math.sqrt

internal class BodyBuilder(
    private val context: Context,
    private val parameters: ConsentUpdateRequestParameters,
    private val privacyPreferences: ConsentCache,
    private val debugSettings: DebugState?,
) {

    suspend fun requestInfo(): RequestBody {
        val appName = context.packageName
        // A null versionName becomes an empty string.
        val appVersion = context.packageManager.getPackageInfo(appName, 0).versionName ?: ""
        val installSource = ConsentRequestBuilder.getInstallSource(context)
        val appInfo = AppInfo(parameters.key, appName, appVersion, installSource)

        val point = Point()
        val metrics = DisplayMetrics()
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // getRealSize gives full pixel size and xdpi/ydpi turn each axis into inches; e.g.
        // 1080x2400 at 400 dpi gives 2.7 and 6.0 inches, a diagonal near 6.6, so PHONE.
        wm.defaultDisplay.run {
            getRealSize(point)
            getMetrics(metrics)
        }
        // Screen diagonal in inches; anything above 7 counts as a tablet.
        val deviceType = if (sqrt(
                (point.x / metrics.xdpi).pow(2) + (point.y / metrics.ydpi).pow(
                    2
                )
            ) > 7f
        ) {
            "TABLET"
        } else {
            "PHONE"
        }
        val deviceLocale = Locale.getDefault().toString()
        // Only the night bits of uiMode are compared, so night mode off or undefined both yield
        // LIGHT.
        val deviceColorTheme =
            if ((context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
                "DARK"
            } else {
                "LIGHT"
            }
        val deviceInfo = DeviceInfo(deviceType, deviceLocale, deviceColorTheme)

        val sdkInfo = SdkInfo(parameters.sdk, parameters.sdkVersion)
        // The load must finish before fetchConsentInfo reads the same cache; it runs on the IO
        // dispatcher, off the caller's thread.
        withContext(Dispatchers.IO) { privacyPreferences.load(context) }
        val consentInfo = ConsentRequestBuilder.fetchConsentInfo(privacyPreferences)

        return RequestBody(
            appInfo,
            deviceInfo,
            sdkInfo,
            consentInfo,
            parameters.tagForUnderAgeOfConsent,
            debugSettings
        )
    }
}
