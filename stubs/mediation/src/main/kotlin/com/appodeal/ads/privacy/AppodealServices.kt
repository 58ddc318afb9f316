// Stand-ins for the Appodeal SDK's services that its API response handler feeds (host program):
// called members only, keeping what they are told.
package com.appodeal.ads.privacy

class EncryptionConfig {
    var flag = 0
    var key: String? = null

    fun update(flag: Int, key: String?) {
        this.flag = flag
        this.key = key
    }
}

class EncryptionConfigRepository {
    val config = EncryptionConfig()
}
