/*
 * Starts a loopback HttpServer, points Networking.baseUrl at it and runs one FileRequest against
 * its consent_manager/check path. The server's handler captures the posted body and answers with
 * an HTML page and consent headers. The test then checks three results: the JSON body that
 * BodyBuilder produced, the page written to the output file, and the InfoUpdateResponse parsed
 * from the headers.
 */
package com.appodeal.consent.networking

import com.appodeal.ads.network.Networking
import com.appodeal.consent.CmpType
import com.appodeal.consent.ConsentStatus
import com.appodeal.consent.ConsentUpdateRequestParameters
import com.appodeal.consent.PrivacyOptionsRequirementStatus
import com.appodeal.consent.cache.ConsentCache
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class FileRequestTest {

    @Test
    fun theRequestPostsItsFieldsAsJsonAndTheAnswerIsSavedAndItsHeadersInAnyCaseGiveTheStateWithDefaultsForTheMissingOrUnknown() {
        var posted = ""
        // Port 0 lets the system choose a free port, which is read back later through
        // server.address.port.
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/consent_manager/check") { exchange ->
            posted = String(exchange.requestBody.readAllBytes(), Charsets.UTF_8)
            // The header names differ in case from one another, so parsing must match them
            // regardless of case. Sometimes is not a known status, so that field is expected to be
            // Unknown.
            exchange.responseHeaders.add("x-consentstatus", "Required")
            exchange.responseHeaders.add("X-CMP-Type", "Ump")
            exchange.responseHeaders.add("X-PrivacyOptionsStatus", "Sometimes")
            val body = "<html>form</html>".toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            // use closes the response body stream, which ends the exchange.
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        try {
            Networking.baseUrl = "http://127.0.0.1:${server.address.port}"
            val context = RuntimeEnvironment.getApplication()
            // The cached vendor entry is expected back inside the posted consent object, under its
            // id.
            val cache = ConsentCache().apply { saveConsentEntry("vendor-1", "{\"granted\":true}") }
            val bodyBuilder = BodyBuilder(context, ConsentUpdateRequestParameters(context, "key", "sdk", "1", true), cache, null)
            val output = File(context.cacheDir, "form.html")

            // runBlocking runs the suspending request on the test thread and waits for its result.
            val response = runBlocking { FileRequest("consent_manager/check", bodyBuilder, output.path).executeWithTimeout(5000) }

            assertEquals(
                InfoUpdateResponse(ConsentStatus.Required, CmpType.Ump, false, PrivacyOptionsRequirementStatus.Unknown),
                response.getOrThrow(),
            )
            // The response body is saved unchanged to the path given to FileRequest.
            assertEquals("<html>form</html>", output.readText())
            val json = JSONObject(posted)
            val app = json.getJSONObject("app")
            assertEquals(listOf("key", context.packageName), listOf(app.getString("key"), app.getString("name")))
            val device = json.getJSONObject("device")
            assertEquals(listOf("PHONE", "LIGHT"), listOf(device.getString("type"), device.getString("colorTheme")))
            assertEquals("sdk 1", json.getJSONObject("sdk").run { getString("name") + " " + getString("version") })
            assertEquals(true, json.getJSONObject("consent").getJSONObject("vendor-1").getBoolean("granted"))
            assertEquals(true, json.getBoolean("tagForUnderAgeOfConsent"))
        } finally {
            // Reset in finally because Networking.baseUrl is shared state that would otherwise
            // send later requests to a stopped server.
            Networking.baseUrl = null
            server.stop(0)
        }
    }
}
