// Stand-in for the Appodeal SDK's service events listener (host program): the host implements it.
package com.appodeal.ads.services.ua

import org.json.JSONArray

interface UaDataListener {
    fun onDataReceived(events: JSONArray)
}
