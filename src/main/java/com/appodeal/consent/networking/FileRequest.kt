package com.appodeal.consent.networking

import com.appodeal.ads.network.HttpClient
import com.appodeal.ads.network.retry.Retriable
import com.appodeal.ads.network.retry.RetryProvider

/**
 * A retriable request that uses file download instead of response parsing.
 * Contains the methods and data required to perform file downloads.
 */
internal class FileRequest(
    val path: String,
    val bodyBuilder: BodyBuilder,
    val outputFilePath: String
) : Retriable {
    val retryProvider: RetryProvider = RetryProvider()
    val method = HttpClient.Method.POST
    val file = HttpClient.File

    override val isRetryEnabled: Boolean
        get() = retryProvider.isRetryEnabled
}
