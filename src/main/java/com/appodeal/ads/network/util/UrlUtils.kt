/*
 * Returns a string's URI host, or null when it is absent or parsing throws.
 */
package com.appodeal.ads.network.util

import java.net.URI

internal fun String.extractHost(): String? {
    return try {
        URI(this).host
    } catch (e: Throwable) {
        null
    }
}
