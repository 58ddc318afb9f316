// Stand-ins for the Appodeal SDK (host program) that its Kotlin adapters call as objects, extension
// or top-level functions, or with named arguments: called members only, keeping what they are told.
package com.appodeal.ads

import org.json.JSONObject

sealed class ShowError {
    sealed class NetworkShowError : ShowError() {
        class ErrorOnCallback(val description: String) : NetworkShowError() {
            override fun toString() = "ErrorOnCallback($description)"
        }
    }
}

object AdRefresher {
    var refreshCount = 0

    fun refresh() {
        refreshCount++
    }
}

object SdkState {
    var tokenJson: JSONObject? = null
    val keyValueStorage: Lazy<com.appodeal.ads.storage.KeyValueStorage> = lazy { com.appodeal.ads.storage.KeyValueStorage() }
}

object UserDataHandler {
    var userData: JSONObject? = null

    fun update(json: JSONObject?) {
        userData = json
    }
}

object AdSettings {
    var adBoxSize = 0
    var forKids = false
    var coppa = false

    fun isChildDirected() = forKids || coppa
}
