/*
 * Scales a bitmap by the smaller of the two ratios so it fits a w by h box. For example, fitting a
 * 200x100 image into 100x100 uses a scale of 0.5, which draws it 100x50 at top 25 and leaves
 * transparent bands above and below.
 */
package com.calnorio.pen.field_character

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF

object BitmapDrawUtils {

    /**
     * A w×h transparent bitmap with bm scaled uniformly to fit and centred; null for null.
     */
    fun resizeImage(bm: Bitmap?, w: Int, h: Int): Bitmap? {
        if (bm == null) return null
        val out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val scale = minOf(w.toFloat() / bm.width, h.toFloat() / bm.height)
        val dw = bm.width * scale
        val dh = bm.height * scale
        val left = (w - dw) / 2
        val top = (h - dh) / 2
        Canvas(out).drawBitmap(bm, null, RectF(left, top, left + dw, top + dh), Paint(Paint.FILTER_BITMAP_FLAG))
        return out
    }
}
