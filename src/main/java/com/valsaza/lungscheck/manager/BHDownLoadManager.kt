/*
 * Downloads a file from a URL into a local path and reports its progress to a listener on the main
 * thread, and separately copies a content or file Uri into a File. downloadFile enqueues a
 * Retrofit call, and its response callback starts an IO coroutine that runs writeResponseToDisk.
 * That function passes the body stream to writeFileFromIS, which copies it in fixed-size chunks
 * and switches to Main for every listener call. writeFileFromISLogged repeats that copy and also
 * logs byte counts on each chunk. uriToFileQ stands apart from the download path.
 */
package com.valsaza.lungscheck.manager

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.os.FileUtils
import android.provider.OpenableColumns
import android.util.Log
import android.webkit.MimeTypeMap
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.concurrent.Executors
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import com.calnorio.pen.http.ServerConfig

class BHDownLoadManager {

    /**
     * Chunk size for every read in both copy loops; progress fires once per chunk, so a 1 MiB body
     * produces at least 128 onProgress calls.
     */
    private val sBufferSize = 8192
    internal val TAG: String = BHDownLoadManager::class.java.simpleName

    /**
     * Every path in this class calls these on the main thread; a copy run calls onStart, then
     * onProgress per chunk, then onFinish or onFail, while earlier failures arrive as onFail
     * alone.
     */
    interface DownloadListener {
        fun onFinish(path: String)
        fun onProgress(progress: Float)
        fun onStart()
        fun onFail(errorInfo: String)
    }

    internal suspend fun writeResponseToDisk(path: String, response: retrofit2.Response<ResponseBody>, downloadListener: DownloadListener) {
        val file = File(path)
        // An error status such as 404 comes without a body; it is reported as a failure.
        val body = response.body()
        if (body == null) {
            withContext(Dispatchers.Main) {
                downloadListener.onFail("HTTP " + response.code())
            }
            return
        }
        // The body's contentLength becomes the divisor for every progress fraction.
        writeFileFromIS(file, body.byteStream(), body.contentLength(), downloadListener)
    }

    /**
     * Runs on the caller's dispatcher (IO when started from downloadFile); each listener call
     * suspends until the main thread has run it, so the loop waits on Main once per chunk.
     */
    internal suspend fun writeFileFromIS(file: File, inputStream: InputStream, totalLength: Long, downloadListener: DownloadListener) {
        withContext(Dispatchers.Main) {
            downloadListener.onStart()
        }
        // Only a failure of createNewFile aborts here; it returns with onFail before any output
        // stream is opened.
        if (!file.exists()) {
            if (!file.parentFile.exists()) {
                file.parentFile.mkdirs()
            }
            try {
                file.createNewFile()
            } catch (e: IOException) {
                e.printStackTrace()
                withContext(Dispatchers.Main) {
                    downloadListener.onFail("createNewFile IOException")
                }
                return
            }
        }
        var os: OutputStream? = null
        var curLen:Long = 0
        try {
            // FileOutputStream without append truncates an existing file, so a repeated download
            // replaces the old contents.
            os = BufferedOutputStream(FileOutputStream(file))
            val buff = ByteArray(sBufferSize)
            var len: Int
            // read returns -1 at end of stream, and also stores the count so the same len drives
            // both the write and the running total.
            while ((inputStream.read(buff, 0, sBufferSize)).also { len = it } != -1) {
                os.write(buff, 0, len)
                curLen += len.toLong()
                withContext(Dispatchers.Main) {
                    // Example: after three full chunks of a 65536-byte body, curLen is 24576 and
                    // progress is 0.375.
                    downloadListener.onProgress(curLen * 1.0f / totalLength)
                }
            }
            // The last buffered bytes reach the file before the listener checks and installs it.
            os.flush()
            withContext(Dispatchers.Main) {
                downloadListener.onFinish(file.absolutePath)
            }

        } catch (e: IOException) {
            e.printStackTrace()
            withContext(Dispatchers.Main) {
                downloadListener.onFail(e.toString())
            }
        } finally {
            try {
                inputStream.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            if (os != null) {
                try {
                    os.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Follows the same steps and callbacks as writeFileFromIS and adds a debug log of running and
     * total bytes per chunk.
     */
    internal suspend fun writeFileFromISLogged(file: File, inputStream: InputStream, totalLength: Long, downloadListener: DownloadListener) {
        withContext(Dispatchers.Main) {
            downloadListener.onStart()
        }
        if (!file.exists()) {
            if (!file.parentFile.exists()) {
                file.parentFile.mkdirs()
            }
            try {
                file.createNewFile()
            } catch (e: IOException) {
                e.printStackTrace()
                withContext(Dispatchers.Main) {
                    downloadListener.onFail("createNewFile IOException")
                }
                return
            }
        }
        var os: OutputStream? = null
        var curLen = 0L
        try {
            os = BufferedOutputStream(FileOutputStream(file))
            val buff = ByteArray(sBufferSize)
            var len: Int
            while ((inputStream.read(buff, 0, sBufferSize)).also { len = it } != -1) {
                os.write(buff, 0, len)
                curLen += len.toLong()
                withContext(Dispatchers.Main) {
                    // The log runs on Main just before the matching progress callback.
                    Log.d(TAG, "curLen:$curLen totalLength:$totalLength")
                    downloadListener.onProgress(curLen * 1.0f / totalLength)
                }
            }
            withContext(Dispatchers.Main) {
                downloadListener.onFinish(file.absolutePath)
            }

        } catch (e: IOException) {
            e.printStackTrace()
            withContext(Dispatchers.Main) {
                downloadListener.onFail(e.toString())
            }
        } finally {
            try {
                inputStream.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            if (os != null) {
                try {
                    os.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
    }
    
    
    /**
     * Returns at once and reports results only through the listener; each call builds a new
     * client, Retrofit instance and callback thread, with ServerConfig.web as base URL.
     */
    fun downloadFile(fileUrl: String, path: String, context: Context, downloadListener: DownloadListener) {

        val okHttpClient = OkHttpClient.Builder()
                .addInterceptor(Interceptor { chain -> chain.proceed(chain.request()) })

        val retrofit = Retrofit.Builder()
                .baseUrl(ServerConfig.web)
                .callbackExecutor(Executors.newSingleThreadExecutor())
                .client(okHttpClient.build())
                .build()
        val apiService = retrofit.create(BHDownLoadService::class.java)
        // Retrofit delivers onResponse and onFailure on this single-thread executor, not the main
        // thread, so onFailure switches to Main before it reaches the listener.
        apiService.downloadFileWithDynamicUrlSync(fileUrl).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                // The write leaves the callback thread for an IO coroutine, and nothing here
                // cancels that coroutine once it starts.
                CoroutineScope(Dispatchers.IO).launch {
                    writeResponseToDisk(path, response, downloadListener)
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                CoroutineScope(Dispatchers.Main).launch { downloadListener.onFail(t.toString()) }
            }
        })

        
    }

    /**
     * A file Uri gives its path directly, a content Uri is copied into the external cache, and any
     * other scheme, or a content stream that cannot be opened, yields null.
     */
    internal fun uriToFileQ(context: Context, uri: Uri): File? {
        var file: File? = null
        if (uri.scheme == ContentResolver.SCHEME_FILE) {
            file = File(requireNotNull(uri.path))
        } else if (uri.scheme == ContentResolver.SCHEME_CONTENT) {
            //把文件保存到沙盒
            val contentResolver = context.contentResolver
            var displayName: String? = null
            val it = contentResolver.query(uri, null, null, null, null)
            if (it != null && it.moveToFirst()) {
                displayName = it.getString(it.getColumnIndex(OpenableColumns.DISPLAY_NAME))
            }
            it?.close()
            // Keeps only the last path segment and rejects empty, "." or "..", so the copy lands
            // directly in the cache directory; "a/b/report.pdf" becomes "report.pdf".
            displayName = displayName?.let { name -> File(name).name }
                    ?.takeUnless { name -> name.isEmpty() || name == "." || name == ".." }

            if (displayName == null) {
                // The fallback name is milliseconds, then a random number from 0 to 9998, then the
                // extension that MimeTypeMap gives for the Uri's MIME type.
                displayName = System.currentTimeMillis().toString() + Random.nextInt(0, 9999) + "." + MimeTypeMap.getSingleton().getExtensionFromMimeType(contentResolver.getType(uri))
            }
            val `is` = contentResolver.openInputStream(uri)
            if (`is` != null) {
                // A cached file with the same name is overwritten.
                val cache = File(context.externalCacheDir!!.absolutePath + "/" + displayName)
                file = cache
                val fos = FileOutputStream(cache)
                // android.os.FileUtils.copy exists from API 29 on.
                FileUtils.copy(`is`, fos)
                fos.close()
                `is`.close()
            }
        }
        return file
    }
}
