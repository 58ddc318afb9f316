// Stand-ins for the Appodeal SDK's HTTP layer (host program): called members only. The host's
// server can't be had here; requests go to the base URL that the app sets, on this machine.
package com.appodeal.ads.network

import org.json.JSONObject
import java.io.File as JavaFile
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

sealed class HttpClient {
    enum class Method { GET, POST }

    object File : HttpClient()
}

sealed class NetworkResponse {
    class JsonResult(val json: JSONObject?) : NetworkResponse()

    class FileResult(val headers: Map<String, List<String>>) : NetworkResponse()
}

sealed class NetworkResponseHandler<R : NetworkResponse> {
    object ParseToJson : NetworkResponseHandler<NetworkResponse.JsonResult>()

    class SaveToFile(val filePath: String) : NetworkResponseHandler<NetworkResponse.FileResult>()
}

interface IndexProvider {
    fun removeIndex()
}

object Networking {
    /** Where requests go, e.g. http://127.0.0.1:8080; none is set at first. */
    var baseUrl: String? = null

    @Suppress("UNCHECKED_CAST")
    fun <R : NetworkResponse> enqueue(
        httpClient: HttpClient,
        method: HttpClient.Method,
        path: String,
        body: ByteArray?,
        connectionTimeout: Long,
        readWriteTimeout: Long,
        responseHandler: NetworkResponseHandler<R>,
    ): Result<R> = runCatching {
        val base = baseUrl ?: throw IOException("No server set for $path")
        val connection = URL("$base/$path").openConnection() as HttpURLConnection
        try {
            connection.requestMethod = method.name
            connection.connectTimeout = connectionTimeout.toInt()
            connection.readTimeout = readWriteTimeout.toInt()
            if (body != null) {
                connection.doOutput = true
                connection.outputStream.use { it.write(body) }
            }
            if (connection.responseCode !in 200..299) throw IOException("HTTP ${connection.responseCode} for $path")
            val bytes = connection.inputStream.use { it.readBytes() }
            when (responseHandler) {
                NetworkResponseHandler.ParseToJson ->
                    NetworkResponse.JsonResult(if (bytes.isEmpty()) null else JSONObject(String(bytes)))
                is NetworkResponseHandler.SaveToFile -> {
                    JavaFile(responseHandler.filePath).apply { parentFile?.mkdirs() }.writeBytes(bytes)
                    // header names are case-insensitive
                    NetworkResponse.FileResult(connection.headerFields.filterKeys { it != null }.toSortedMap(String.CASE_INSENSITIVE_ORDER))
                }
            } as R
        } finally {
            connection.disconnect()
        }
    }
}
