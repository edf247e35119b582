package com.calnorio.pen.mupdf

import android.graphics.Bitmap
import com.calnorio.pen.helper.ImageLoadHelper
import com.calnorio.pen.view.SingleTouchView
import kotlin.jvm.internal.Ref

/**
 * image.element must hold a SingleTouchView when onSuccess runs. Any other type throws
 * ClassCastException.
 */
class ImageViewBitmapCallback(private val image: Ref.ObjectRef<*>) :
    ImageLoadHelper.BitmapSuccessCallback {

    /**
     * 图片加载成功之后的回调
     */
    override fun onSuccess(bitmap: Bitmap) {
        (image.element as SingleTouchView).setImageBitmap(bitmap)
    }
}
