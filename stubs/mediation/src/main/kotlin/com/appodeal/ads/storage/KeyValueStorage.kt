// Stand-in for the Appodeal SDK's key-value storage (host program): it keeps what it is told.
package com.appodeal.ads.storage

class KeyValueStorage {
    var token: String? = null

    fun saveToken(token: String) {
        this.token = token
    }
}
