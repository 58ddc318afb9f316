// Stand-ins for the Appodeal SDK's API requests and their handling (host program): called members
// only, keeping what they are told.
package com.appodeal.ads.networking

import org.json.JSONObject

interface ApiRequest
interface ExtRequest
interface RefreshRequest
interface ServiceEventsRequest
interface TargetingRequest
interface TokenRequest

interface JsonCache {
    fun load(): JSONObject?

    fun save(config: JSONObject)
}
