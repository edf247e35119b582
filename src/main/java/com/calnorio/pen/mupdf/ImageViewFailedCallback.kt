/*
 * Receives image load failures and leaves the view unchanged.
 */
package com.calnorio.pen.mupdf

import com.calnorio.pen.helper.ImageLoadHelper

object ImageViewFailedCallback : ImageLoadHelper.ImageFailedCallback {

    /**
     * 加载失败
     */
    override fun onFailed(e: Exception?) {

    }
}
