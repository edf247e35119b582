/*
 * Wraps a DownloadListener so that each run call reports a failed file creation to it.
 */
package com.valsaza.lungscheck.manager

/**
 * Sends a fixed message, so the underlying IOException detail is not passed on.
 */
class WriteFileFromIsLoggedCreateFail(private val downloadListener: BHDownLoadManager.DownloadListener) {
    fun run(){
        downloadListener.onFail("createNewFile IOException")
    }
}
