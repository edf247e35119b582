/*
 * Draws a filled circle sized to the view's shorter side, with the current value centred as text;
 * setting value triggers a redraw.
 */
package tech.lanrovik.balloonpicker

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View

/**
 * The balloon over the thumb: a circle showing the picked value.
 */
class BalloonView(context: Context) : View(context) {

    var value: Long = 0L
        set(v) {
            field = v
            invalidate()
        }
    var balloonColor = Color.parseColor("#512DA8")
    var valueColor = Color.WHITE

    private val mPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val mTextPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.CENTER
        textSize = 12 * resources.displayMetrics.density
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val r = minOf(width, height) / 2f
        mPaint.color = balloonColor
        canvas.drawCircle(width / 2f, height / 2f, r, mPaint)
        mTextPaint.color = valueColor
        val fm = mTextPaint.fontMetrics
        // Subtracting half of ascent plus descent centres the glyphs vertically. With ascent -11
        // and descent 3, the baseline sits 4 pixels below the middle.
        canvas.drawText(value.toString(), width / 2f, height / 2f - (fm.ascent + fm.descent) / 2, mTextPaint)
    }
}
