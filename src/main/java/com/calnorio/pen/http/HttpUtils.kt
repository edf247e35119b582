/*
 * Sends GET requests through one shared OkHttp client and hands the outcome to a BaseCallback on
 * the main thread. get() starts a GetBuilder, build() turns its URL and query parameters into a
 * RequestCall, and execute() enqueues it. A successful body is parsed as a JSON object into an
 * ObjectResult, with data converted to the callback's type.
 */
package com.calnorio.pen.http

import android.os.Handler
import android.os.Looper
import com.alibaba.fastjson.JSON
import com.calnorio.pen.http.callback.BaseCallback
import com.calnorio.pen.http.result.ObjectResult
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

/**
 * 异步 GET 请求，结果在主线程回调
 */
object HttpUtils {
    private val client = OkHttpClient()
    private val mainHandler = Handler(Looper.getMainLooper())

    fun get(): GetBuilder = GetBuilder()

    class GetBuilder {
        private var url = ""
        private var params: Map<String, String> = emptyMap()

        fun url(url: String) = apply { this.url = url }

        fun params(params: Map<String, String>) = apply { this.params = params }

        fun build(showLoading: Boolean, cancelable: Boolean): RequestCall {
            // toHttpUrl throws IllegalArgumentException for a malformed URL, so that failure
            // surfaces from build() and not through the callback.
            val builder = url.toHttpUrl().newBuilder()
            params.forEach { (key, value) -> builder.addQueryParameter(key, value) }
            return RequestCall(Request.Builder().url(builder.build()).get().build())
        }
    }

    class RequestCall(private val request: Request) {
        fun <T> execute(callback: BaseCallback<T>) {
            client.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    mainHandler.post { callback.onError(call, e) }
                }

                override fun onResponse(call: Call, response: Response) {
                    val result: ObjectResult<T>
                    try {
                        response.use {
                            // A non-2xx status is turned into an exception so it takes the same
                            // onError path as a parse failure; use closes the response on every
                            // path.
                            if (!it.isSuccessful) throw IOException("HTTP ${it.code}")
                            result = parse(it.body!!.string(), callback.type)
                        }
                    } catch (e: Exception) {
                        mainHandler.post { callback.onError(call, e) }
                        return
                    }
                    // Reached only after parsing succeeds; onResponse runs later on the main
                    // thread, outside the try, so exceptions it throws are not routed to onError.
                    mainHandler.post { callback.onResponse(result) }
                }
            })
        }

        @Suppress("UNCHECKED_CAST")
        private fun <T> parse(body: String, type: Class<*>?): ObjectResult<T> {
            val json = JSON.parseObject(body) ?: throw IOException("empty body")
            val result = ObjectResult<T>()
            result.code = json.getIntValue("code")
            result.msg = json.getString("msg")
            // With no type the raw JSON value is passed through; the cast is unchecked, so a type
            // mismatch shows up only where the caller reads data.
            result.data = (if (type == null) json["data"] else json.getObject("data", type)) as T
            return result
        }
    }
}
