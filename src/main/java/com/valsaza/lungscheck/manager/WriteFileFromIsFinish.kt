/*
 * Pairs a download listener with a file so that run() can later report the file's absolute path
 * through onFinish.
 */
package com.valsaza.lungscheck.manager

import java.io.File

class WriteFileFromIsFinish(private val downloadListener:BHDownLoadManager.DownloadListener,private val file:File) {

    fun run(){
        downloadListener.onFinish(file.absolutePath)
    }
}
