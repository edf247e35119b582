/*
 * Wraps a DownloadListener and an IOException, and each run call reports the exception's message
 * as a failure.
 */
package com.valsaza.lungscheck.manager

import java.io.IOException

class WriteFileFromIsLoggedFail(private val downloadListener: BHDownLoadManager.DownloadListener, private val e: IOException) {
    fun run(){
        // toString() turns a missing exception message into the text "null".
        downloadListener.onFail(e.message.toString())
    }
}
