/*
 * A single shared instance holds the text, size and rotation set through chained setters, and show
 * reads them to draw on a fresh copy of the bitmap. The settings stay until changed, so every
 * caller sees what the last one set.
 */
package com.calnorio.pen.view

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.TypedValue
import kotlin.math.hypot

/**
 * 水印: tiles a text over a copy of a bitmap.
 */
class Watermark private constructor() {

    private var mText = ""
    private var mTextSize = 14f
    private var mRotation = 0f

    companion object {
        private val sInstance = Watermark()

        fun getInstance(): Watermark = sInstance
    }

    fun setText(text: String): Watermark {
        mText = text
        return this
    }

    /**
     * The text size in sp.
     */
    fun setTextSize(size: Float): Watermark {
        mTextSize = size
        return this
    }

    /**
     * Degrees the text rows are turned about the bitmap's centre.
     */
    fun setRotation(rotation: Float): Watermark {
        mRotation = rotation
        return this
    }

    /**
     * A drawable of a mutable copy of src with the text tiled over it in #33000000; src is left
     * unchanged.
     */
    fun show(src: Bitmap): Drawable {
        // Sizes come from the system's display metrics, not from the app's resources.
        val res = Resources.getSystem()
        // The Canvas needs a mutable ARGB_8888 copy to draw on.
        val bitmap = src.copy(Bitmap.Config.ARGB_8888, true)
        val canvas = Canvas(bitmap)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.color = 0x33000000
        paint.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, mTextSize, res.displayMetrics)
        val w = bitmap.width.toFloat()
        val h = bitmap.height.toFloat()
        canvas.save()
        canvas.rotate(mRotation, w / 2, h / 2)
        if (mText.isNotEmpty()) {
            // Rows and columns cover the whole diagonal, so the turned tiles reach every corner.
            val diagonal = hypot(w, h)
            // With text 100 px wide at size 42, tiles repeat every 184 px across and every 126 px
            // down.
            val stepX = paint.measureText(mText) + paint.textSize * 2
            val stepY = paint.textSize * 3
            var y = (h - diagonal) / 2
            var row = 0
            while (y < (h + diagonal) / 2 + stepY) {
                // Odd rows start half a step to the left, so the rows are staggered.
                var x = (w - diagonal) / 2 - (row % 2) * stepX / 2
                while (x < (w + diagonal) / 2 + stepX) {
                    canvas.drawText(mText, x, y, paint)
                    x += stepX
                }
                y += stepY
                row++
            }
        }
        canvas.restore()
        // Matching the bitmap's density to the display's keeps the drawable's size equal to its
        // pixel size.
        bitmap.density = res.displayMetrics.densityDpi
        return BitmapDrawable(res, bitmap)
    }
}
