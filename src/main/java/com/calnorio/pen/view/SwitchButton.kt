/*
 * Draws the switch entirely in onDraw from isChecked. The track is a rectangle with half-height
 * corners, and the thumb sits at the right end when checked and at the left end otherwise.
 */
package com.calnorio.pen.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.CompoundButton

/**
 * 开关: a rounded track (green on, grey off) with a white thumb, 50×28 dp; a click toggles it.
 */
class SwitchButton(context: Context, attrs: AttributeSet?) : CompoundButton(context, attrs) {

    private val mPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val mRect = RectF()

    init {
        isClickable = true
        // With no background, only the shapes drawn in onDraw show.
        background = null
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val density = resources.displayMetrics.density
        // At density 3 it asks for 150×84 px, and resolveSize clips or replaces that by the
        // parent's limit.
        setMeasuredDimension(
            resolveSize((50 * density).toInt(), widthMeasureSpec),
            resolveSize((28 * density).toInt(), heightMeasureSpec)
        )
    }

    override fun onDraw(canvas: Canvas) {
        val w = width.toFloat()
        val h = height.toFloat()
        val radius = h / 2
        mPaint.color = if (isChecked) Color.parseColor("#4CAF50") else Color.parseColor("#BDBDBD")
        mRect.set(0f, 0f, w, h)
        canvas.drawRoundRect(mRect, radius, radius, mPaint)
        // At 84 px high, the track radius is 42, the inset 8.4 and the thumb radius 33.6.
        val inset = h / 10
        val thumbRadius = radius - inset
        val cx = if (isChecked) w - radius else radius
        mPaint.color = Color.WHITE
        canvas.drawCircle(cx, radius, thumbRadius, mPaint)
    }
}
