// Stand-ins for the Appodeal consent manager's request parts (host program): called members only.
package com.appodeal.consent.networking

import android.content.Context
import com.appodeal.consent.ConsentUpdateRequestParameters
import com.appodeal.consent.cache.ConsentCache
import org.json.JSONObject

data class AppInfo(val key: String, val appName: String, val appVersion: String, val installSource: String?)

data class SdkInfo(val sdk: String, val sdkVersion: String)

data class RequestBody(
    val appInfo: AppInfo,
    val deviceInfo: Any,
    val sdkInfo: SdkInfo,
    val consentInfo: JSONObject,
    val tagForUnderAgeOfConsent: Boolean,
    val debugSettings: Any?,
)

object ConsentRequestBuilder {
    fun getInstallSource(context: Context): String? =
        runCatching { context.packageManager.getInstallSourceInfo(context.packageName).installingPackageName }.getOrNull()

    fun fetchConsentInfo(cache: ConsentCache): JSONObject = buildConsent(cache)

    fun buildConsent(cache: ConsentCache): JSONObject =
        JSONObject().apply { cache.entries.forEach { (key, value) -> put(key, JSONObject(value)) } }

    fun buildAppInfo(context: Context, parameters: ConsentUpdateRequestParameters): JSONObject =
        JSONObject().put("key", parameters.key).put("package", context.packageName)
}
