/*
 * Reports download progress from a shared byte counter against a fixed total. It logs both values
 * and a whole-number percentage under the manager's TAG, and gives the listener a float
 * percentage.
 */
package com.valsaza.lungscheck.manager

import android.util.Log
import kotlin.jvm.internal.Ref

/**
 * currentLength is read when run executes, so it reports the shared counter's latest value.
 */
class WriteFileFromIsLoggedProgress(private val manager: BHDownLoadManager,private val currentLength:Ref.LongRef,private val totalLength:Long,private val downloadListener: BHDownLoadManager.DownloadListener) {
    fun run(){
        // totalLength must be nonzero, or this Long division throws. The logged percentage
        // truncates: 333 of 1000 logs 33.
        Log.d(manager.TAG, "currentLength:${currentLength.element} totalLength:$totalLength  progress:${100*currentLength.element/totalLength}")
        // The float percentage keeps fractions: 333 of 1000 gives 33.3.
        downloadListener.onProgress(currentLength.element * 100.0f / totalLength)
    }
}
