// Stand-in for the Appodeal SDK's API response handler type (host program).
package com.appodeal.ads.networking.processors

import com.appodeal.ads.network.NetworkResponse
import com.appodeal.ads.networking.ApiRequest

interface ResponseHandler {
    fun handleResponse(request: ApiRequest, response: NetworkResponse.JsonResult)
}
