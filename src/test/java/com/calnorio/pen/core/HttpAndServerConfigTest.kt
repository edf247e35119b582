/*
 * Checks HttpUtils GET requests against an in-process loopback HttpServer, and checks how
 * ServerConfig builds its URLs from system properties. The server records each request line in
 * requests and answers by path: a JSON envelope for /config, plain text for /bad, and 404 for
 * anything else. The get helper enqueues a request and then polls, idling the Robolectric main
 * looper so the callback can run. It returns the result, the exception, or a marker if the
 * callback ran off the main thread. The server starts when the test instance is built and is
 * stopped after every test.
 */
package com.calnorio.pen.core

import android.os.Looper
import com.calnorio.pen.bean.UpdateInfo
import com.calnorio.pen.http.HttpUtils
import com.calnorio.pen.http.ServerConfig
import com.calnorio.pen.http.callback.BaseCallback
import com.calnorio.pen.http.result.ObjectResult
import com.sun.net.httpserver.HttpServer
import okhttp3.Call
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.InetSocketAddress

/** J11-J12: HTTP GET through HttpUtils against a loopback server, and the server-address setting. */
@RunWith(RobolectricTestRunner::class)
class HttpAndServerConfigTest {
    private val requests = ArrayList<String>()
    /**
     * Port 0 lets the system pick a free port, and origin reads that port back once the server has
     * started.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { ex ->
            requests.add("${ex.requestMethod} ${ex.requestURI}")
            val (status, body) = when (ex.requestURI.path) {
                "/config" -> 200 to """{"code":0,"msg":"ok","data":{"code":"133","des":"d","url":"/app.apk"}}"""
                "/bad" -> 200 to "not json"
                else -> 404 to "none"
            }
            // The length sent in the headers must be the byte count of the body, which can differ
            // from its character count.
            val bytes = body.toByteArray()
            ex.sendResponseHeaders(status, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        start()
    }
    private val origin = "http://127.0.0.1:${server.address.port}"

    @After
    fun stop() = server.stop(0)

    /** Runs a GET and returns what reached the callback, checking it came on the main thread. */
    private fun get(url: String): Any? {
        // This stays null until a callback assigns it, and the wait loop below uses that to tell
        // when an answer has arrived.
        var outcome: Any? = null
        HttpUtils.get().url(url).params(mapOf("a" to "1")).build(false, false)
            .execute(object : BaseCallback<UpdateInfo>(UpdateInfo::class.java) {
                override fun onError(call: Call?, e: Exception?) {
                    outcome = if (Looper.myLooper() == Looper.getMainLooper()) e else "off main"
                }

                override fun onResponse(result: ObjectResult<UpdateInfo>?) {
                    outcome = if (Looper.myLooper() == Looper.getMainLooper()) result else "off main"
                }
            })
        // The loop polls for up to 10 s, and each pass idles the main looper so that callbacks
        // posted there can run. On timeout it returns null, and the caller's cast or type check
        // then fails.
        val end = System.currentTimeMillis() + 10_000
        while (outcome == null && System.currentTimeMillis() < end) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        return outcome
    }

    @Test
    fun getParsesTheEnvelopeOnTheMainThread() {
        @Suppress("UNCHECKED_CAST")
        val result = get("$origin/config") as ObjectResult<UpdateInfo>
        // The params map is sent as a query string, so exactly one request line, "GET
        // /config?a=1", is expected.
        assertEquals(listOf("GET /config?a=1"), requests)
        assertEquals(0, result.code)
        assertEquals("133", result.data.code)
        assertEquals("/app.apk", result.data.url)
    }

    @Test
    fun missingPageRefusedPortAndBadJsonAreErrors() {
        assertTrue(get("$origin/missing") is Exception)
        assertTrue(get("$origin/bad") is Exception)
        // Stopping the server partway through makes the third call fail at connect time rather
        // than with an HTTP status.
        server.stop(0)
        assertTrue(get("$origin/config") is Exception)
    }

    @Test
    fun serverAddressSettingDefaultsAndLoopback() {
        // Both properties are saved, including null when unset, so that finally can restore or
        // clear each one as it was.
        val saved = listOf("pen.server.web", "pen.server.api").associateWith { System.getProperty(it) }
        try {
            saved.keys.forEach { System.clearProperty(it) }
            // With both properties cleared, ServerConfig falls back to its built-in host, with the
            // web root on port 8088 and the config endpoint on port 8022.
            assertEquals("http://203.0.113.10:8088/", ServerConfig.web)
            assertEquals("http://203.0.113.10:8022/config", ServerConfig.configUrl)
            // Only the web property is set, and the privacy and agreement URLs are then built from
            // it plus an /upload/ path.
            System.setProperty("pen.server.web", "http://127.0.0.1:5555")
            assertEquals("http://127.0.0.1:5555/upload/privacy.html", ServerConfig.privacyUrl)
            assertEquals("http://127.0.0.1:5555/upload/agreement.html", ServerConfig.agreementUrl)
        } finally {
            saved.forEach { (k, v) -> if (v == null) System.clearProperty(k) else System.setProperty(k, v) }
        }
        // The source tree is scanned relative to the working directory, and the built-in host
        // literal must appear in exactly one file, ServerConfig.kt.
        val holders = File("src/main/java").walk().filter { it.isFile && it.readText().contains("203.0.113.10") }
        assertEquals(listOf("ServerConfig.kt"), holders.map { it.name }.toList())
        // This runs after the properties are restored, so it passes only when the restored
        // pen.server.web points somewhere other than the built-in host.
        assertFalse(ServerConfig.web.contains("203.0.113.10"))
    }
}
