/*
 * Lays out an ordered list of layer values along a horizontal line, inset 24dp from each side at
 * 60% of the view height. The part left of the thumb and the reached ticks are drawn in one
 * colour, the rest in another. xOf maps a value to its x position and snapX maps a touch x back to
 * the nearest layer, so every value reported on touch is a member of the layer list. Each handled
 * touch action updates value, calls the listener and redraws.
 */
package tech.lanrovik.balloonpicker

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs

/**
 * The picker's track: a description, a line with a tick per layer value, min/max labels and a
 * thumb. Touches snap to the nearest layer and go to the listener.
 */
class TrackLayerView(context: Context, private val listener: TrackLayerListener) : View(context) {

    /**
     * Read as ascending and non-empty: xOf takes first as min and last as max.
     */
    var layers: List<Long> = listOf(0L, 100L)
    var value: Long = 0L

    var descText = ""
    var thumbOuterColor = Color.parseColor("#DBF9FD")
    var thumbInnerColor = Color.parseColor("#512DA8")
    var firstLayerColor = Color.parseColor("#512DA8")
    var otherLayersColor = Color.parseColor("#BDBDBD")
    var descColor = Color.BLACK
    var valueColor = Color.BLACK

    private val density = resources.displayMetrics.density
    private val mPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val mTextPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 14 * density }

    private val trackLeft: Float get() = 24 * density
    private val trackRight: Float get() = width - 24 * density
    val trackY: Float get() = height * 0.6f

    /**
     * Linear interpolation between the two ends. With layers 0..100, trackLeft 48 and trackRight
     * 1032, value 25 lands at 48 + 0.25 × 984 = 294. A range whose first and last are equal maps
     * everything to the left edge instead of dividing by zero.
     */
    fun xOf(v: Long): Float {
        val min = layers.first()
        val max = layers.last()
        if (max == min) return trackLeft
        return trackLeft + (v - min).toFloat() / (max - min) * (trackRight - trackLeft)
    }

    /**
     * The layer nearest to v, so values outside the range end at min or max.
     */
    fun snapValue(v: Long): Long = layers.minByOrNull { abs(it - v) } ?: v

    /**
     * Compares in pixel space, so the nearest tick wins: with ticks at 48, 294 and 540, a touch at
     * 200 snaps to the layer drawn at 294. The current value is kept only when layers is empty.
     */
    private fun snapX(x: Float): Long = layers.minByOrNull { abs(xOf(it) - x) } ?: value

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val y = trackY
        val thumbX = xOf(value)
        mTextPaint.color = descColor
        mTextPaint.textAlign = Paint.Align.LEFT
        canvas.drawText(descText, trackLeft, 20 * density, mTextPaint)

        mPaint.strokeWidth = 4 * density
        mPaint.color = firstLayerColor
        canvas.drawLine(trackLeft, y, thumbX, y, mPaint)
        mPaint.color = otherLayersColor
        canvas.drawLine(thumbX, y, trackRight, y, mPaint)
        for (layer in layers) {
            mPaint.color = if (layer <= value) firstLayerColor else otherLayersColor
            canvas.drawCircle(xOf(layer), y, 4 * density, mPaint)
        }

        mTextPaint.color = valueColor
        mTextPaint.textAlign = Paint.Align.CENTER
        canvas.drawText(layers.first().toString(), trackLeft, y + 28 * density, mTextPaint)
        canvas.drawText(layers.last().toString(), trackRight, y + 28 * density, mTextPaint)

        mPaint.color = thumbOuterColor
        canvas.drawCircle(thumbX, y, 12 * density, mPaint)
        mPaint.color = thumbInnerColor
        canvas.drawCircle(thumbX, y, 7 * density, mPaint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Stops a scrolling parent from intercepting the rest of the gesture once a drag
                // starts here.
                parent?.requestDisallowInterceptTouchEvent(true)
                value = snapX(event.x)
                listener.layerTouchedDown()
                listener.layerTouchedMoving(value, PointF(xOf(value), trackY))
            }
            MotionEvent.ACTION_MOVE -> {
                value = snapX(event.x)
                listener.layerTouchedMoving(value, PointF(xOf(value), trackY))
            }
            // Cancel is handled like a release, so the listener still receives a final value and
            // the up callback that hides the balloon.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                value = snapX(event.x)
                listener.layerTouchedMoving(value, PointF(xOf(value), trackY))
                listener.layerTouchedUp()
            }
            else -> return false
        }
        invalidate()
        return true
    }
}
