/*
 * Drags a voice bubble with the finger. Each move shifts the view by the change in raw screen
 * position since the previous event and keeps its layout margins in step. One pair of start
 * coordinates is shared across events, so ACTION_DOWN must arrive before the moves of a gesture.
 * The callback is used only to reach its fragment's activity for the screen height.
 */
package com.calnorio.pen.fragment

import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.RelativeLayout
import com.calnorio.pen.utils.ScreenUtil

class VoiceBubbleDragListener
internal constructor(
    private val callback: RecordingResultCallback,  private val voiceView: View, private val voiceLayoutParams: RelativeLayout.LayoutParams
) : View.OnTouchListener {
    // Last raw screen position, so offsets don't shift as the view moves under the finger.
    private var startX: Int = 0
    private var startY: Int = 0

    override fun onTouch(v: View?, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                Log.e("打印操作：", "按下了")
                startX = event.rawX.toInt()
                startY = event.rawY.toInt()
            }
            MotionEvent.ACTION_MOVE -> {
                val newX = event.rawX.toInt()
                val newY = event.rawY.toInt()
                val offsetX = newX - startX
                val offsetY = newY - startY
                Log.e("打印操作：", "\nX移动了" + offsetX + "\nY移动了" + offsetY)
                // The new frame keeps the view's current size and shifts both edges by the same
                // delta, e.g. left 40, width 80 and offsetX 12 give left 52 and right 132.
                val left = voiceView.left + offsetX
                val top = voiceView.top + offsetY
                val right = left + voiceView.width
                val bottom = top + voiceView.height
                // Reset on every move, so each offset is a per-event delta: rawX 100 then 112
                // moves 12.
                startX = newX
                startY = newY
                // Moves are applied only while top stays between 0 and screen height minus 200;
                // rejected moves are dropped, not accumulated.
                if (top > 0 && top < ScreenUtil.getScreenHeight(this.callback.fragment.requireActivity()) - 200) {
                    voiceView.layout(left, top, right, bottom)
                    // Copying the position into the margins keeps it when the parent lays out
                    // again; layout() alone would be undone by the next layout pass.
                    voiceLayoutParams.leftMargin = left
                    voiceLayoutParams.topMargin = top
                }
            }
            MotionEvent.ACTION_UP ->
                Log.e("打印操作：", "抬起了")
        }

        // Returning false leaves the event to the view's own onTouchEvent; further MOVE events
        // come only if it consumes ACTION_DOWN.
        return false
    }
}
