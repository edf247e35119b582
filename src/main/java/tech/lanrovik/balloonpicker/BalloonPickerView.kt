/*
 * Combines a track child, which handles touches, with a balloon child that floats above the thumb
 * while a finger is down. The track reports down, move and up through the TrackLayerListener
 * callbacks. This view responds by moving, showing or hiding the balloon, and passes the snapped
 * value to the registered BalloonPickerListener only on release. The setters forward colours, text
 * and the layer list to the children and redraw them.
 */
package tech.lanrovik.balloonpicker

import android.content.Context
import android.graphics.PointF
import android.util.AttributeSet
import android.view.View
import android.view.animation.Animation
import android.widget.FrameLayout

/**
 * A slider over fixed layer values (min, min+step, …, max). A balloon shows the value while the
 * track is touched; on release the listener gets the value.
 */
class BalloonPickerView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs), TrackLayerListener {

    private val mTrack = TrackLayerView(context, this)
    private val mBalloon = BalloonView(context)
    /**
     * 40dp converted to pixels, for example 80 at density 2. It sets the balloon's layout size and
     * is also used to centre the balloon over the thumb.
     */
    private val mBalloonSize = (40 * resources.displayMetrics.density).toInt()
    private var mListener: BalloonPickerListener? = null

    /**
     * Empty callbacks, so the animations run with no follow-up work.
     */
    private val mAnimListener = object : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation?) {}
        override fun onAnimationEnd(animation: Animation?) {}
        override fun onAnimationRepeat(animation: Animation?) {}
    }

    init {
        addView(mTrack, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        // Added after the track so it draws on top; it stays hidden until the first touch.
        addView(mBalloon, LayoutParams(mBalloonSize, mBalloonSize))
        mBalloon.visibility = View.INVISIBLE
    }

    /**
     * Steps up from min while below max and then always appends max, so a step that does not
     * divide the range still ends on max: min 0, max 10, step 4 gives 0, 4, 8, 10. A step of zero
     * or less stops after min, giving just min and max. A min at or above max gives only max. The
     * current value is then snapped into the new list.
     */
    fun layerValues(min: Long, max: Long, step: Long) {
        val layers = ArrayList<Long>()
        var v = min
        while (v < max) {
            layers.add(v)
            if (step <= 0) break
            v += step
        }
        layers.add(max)
        mTrack.layers = layers
        mTrack.value = mTrack.snapValue(mTrack.value)
        mBalloon.value = mTrack.value
        mTrack.invalidate()
    }

    /**
     * Snapped to the nearest layer, so values out of range end at min or max.
     */
    fun defaultValue(value: Int) {
        mTrack.value = mTrack.snapValue(value.toLong())
        mBalloon.value = mTrack.value
        mTrack.invalidate()
    }

    fun setColorForThumb(outer: Int, inner: Int) {
        mTrack.thumbOuterColor = outer
        mTrack.thumbInnerColor = inner
        mTrack.invalidate()
    }

    fun setColorForLayer(first: Int, others: Int) {
        mTrack.firstLayerColor = first
        mTrack.otherLayersColor = others
        mTrack.invalidate()
    }

    fun setColorForBalloon(color: Int) {
        mBalloon.balloonColor = color
        mBalloon.invalidate()
    }

    fun setColorForBalloonValue(color: Int) {
        mBalloon.valueColor = color
        mBalloon.invalidate()
    }

    fun setColorOfDesc(color: Int) {
        mTrack.descColor = color
        mTrack.invalidate()
    }

    fun setColorOfValue(color: Int) {
        mTrack.valueColor = color
        mTrack.invalidate()
    }

    fun setDesc(desc: String) {
        mTrack.descText = desc
        mTrack.invalidate()
    }

    fun setValueListener(listener: BalloonPickerListener) {
        mListener = listener
    }

    override fun layerTouchedDown() {
        // Made visible before the entry animation starts so that animation is seen.
        mBalloon.visibility = View.VISIBLE
        mBalloon.startAnimation(BalloonAnimSet.create(true, 0f, 0f, mBalloon.height / 2f, 0f, context, mAnimListener))
    }

    override fun layerTouchedMoving(value: Long, pointAtLayer: PointF) {
        mBalloon.value = value
        // Centres the balloon on the thumb and lifts it a full balloon size plus 16dp above the
        // track line. At density 2 with the thumb at (300, 120), x = 300 - 40 = 260 and y = 120 -
        // 80 - 32 = 8.
        mBalloon.translationX = pointAtLayer.x - mBalloonSize / 2f
        mBalloon.translationY = pointAtLayer.y - mBalloonSize - 16 * resources.displayMetrics.density
    }

    override fun layerTouchedUp() {
        // The exit animation still plays while the balloon is already invisible.
        mBalloon.startAnimation(BalloonAnimSet.create(false, 0f, 0f, 0f, mBalloon.height / 2f, context, mAnimListener))
        mBalloon.visibility = View.INVISIBLE
        // The listener hears only the final value; moves update the balloon alone.
        mListener?.changed(mTrack.value)
    }
}
