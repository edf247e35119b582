/*
 * Wraps a DownloadListener and a file, and each run call reports the download as finished.
 */
package com.valsaza.lungscheck.manager

import java.io.File

/**
 * Hands the listener the absolute path of the completed file.
 */
class WriteFileFromIsLoggedFinish(private val downloadListener: BHDownLoadManager.DownloadListener,private val file:File) {
    fun run(){
        downloadListener.onFinish(file.absolutePath)
    }
}
