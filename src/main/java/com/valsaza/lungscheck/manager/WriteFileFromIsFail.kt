/*
 * Pairs a download listener with an IOException so that run() can later hand the exception's
 * message to onFail.
 */
package com.valsaza.lungscheck.manager

import java.io.IOException

class WriteFileFromIsFail(private val downloadListener: BHDownLoadManager.DownloadListener, private val e: IOException) {
    fun run(){
        // If the exception has no message, onFail gets the text "null".
        downloadListener.onFail(e.message.toString())
    }
}
