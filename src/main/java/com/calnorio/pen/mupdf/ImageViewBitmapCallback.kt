package com.calnorio.pen.mupdf

import android.graphics.Bitmap
import com.calnorio.pen.helper.ImageLoadHelper
import com.calnorio.pen.view.SingleTouchView

/**
 * Puts the loaded bitmap into the given SingleTouchView.
 */
class ImageViewBitmapCallback(private val image: SingleTouchView) :
    ImageLoadHelper.BitmapSuccessCallback {

    /**
     * 图片加载成功之后的回调
     */
    override fun onSuccess(bitmap: Bitmap) {
        image.setImageBitmap(bitmap)
    }
}
