// Stand-in for the Appodeal SDK's targeting parameters (host program): it keeps what it is told.
package com.appodeal.ads.targeting

import org.json.JSONObject

class TargetingParamsManager {
    var params: JSONObject? = null

    fun save(params: JSONObject) {
        this.params = params
    }
}
