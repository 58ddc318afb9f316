// Stand-ins for the Appodeal consent manager's caches (host program): entries in memory, form files
// in the app's cache folder.
package com.appodeal.consent.cache

import android.content.Context
import java.io.File

class ConsentCache {
    val entries = mutableMapOf<String, String>()
    var context: Context? = null

    fun load(context: Context) {
        this.context = context
    }

    fun initialize(context: Context) {
        this.context = context
    }

    fun saveConsentEntry(key: String, value: String) {
        entries[key] = value
    }
}

class CacheFile(private val name: String) {
    fun resolvePath(context: Context): String = File(context.cacheDir, name).path
}

object ConsentCacheHolder {
    val consentFormFile = CacheFile("consent_form.html")
}

object PrivacyFormCacheHolder {
    val privacyFormFile = CacheFile("privacy_form.html")
}
