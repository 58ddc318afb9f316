// Stand-in for the Appodeal SDK's retriable request (host program).
package com.appodeal.ads.network.retry

interface Retriable {
    val isRetryEnabled: Boolean
}
