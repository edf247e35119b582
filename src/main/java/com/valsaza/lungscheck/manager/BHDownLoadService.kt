/*
 * A Retrofit interface with one GET call whose full address is passed per call through @Url,
 * giving back the raw ResponseBody.
 */
package com.valsaza.lungscheck.manager

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Streaming
import retrofit2.http.Url

interface BHDownLoadService {
    // @Streaming hands the body over unbuffered, so the APK is written to disk chunk by chunk.
    @Streaming
    @GET
    fun downloadFileWithDynamicUrlSync(@Url fileUrl: String): Call<ResponseBody>
}
