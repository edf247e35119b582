/*
 * Wraps a DownloadListener so that each run call reports onStart to it.
 */
package com.valsaza.lungscheck.manager

/**
 * Only signals the start; carries no file or length information.
 */
class WriteFileFromIsLoggedStart(private val downloadListener:BHDownLoadManager.DownloadListener) {

    fun run(){
        downloadListener.onStart()
    }
}
