package com.calnorio.pen.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.view.View

/**
 * 位图缩放、截取 View 和 Drawable 转换
 */
class BitmapUtil {
    companion object {
        /**
         * 缩放到 newWidth × newHeight
         */
        fun zoomImg(bm: Bitmap, newWidth: Int, newHeight: Int): Bitmap? {
            return Bitmap.createScaledBitmap(bm, newWidth, newHeight, true)
        }

        /**
         * 把 View 当前的样子画成位图；View 为 null 或没有尺寸时返回 null
         */
        fun loadBitmapFromView(v: View?): Bitmap? {
            if (v == null || v.width <= 0 || v.height <= 0) {
                return null
            }
            val bitmap = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
            v.draw(Canvas(bitmap))
            return bitmap
        }

        fun drawableToBitmap(drawable: Drawable): Bitmap {
            val width = drawable.intrinsicWidth.coerceAtLeast(1)
            val height = drawable.intrinsicHeight.coerceAtLeast(1)
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            drawable.setBounds(0, 0, width, height)
            drawable.draw(canvas)
            return bitmap
        }
    }
}
