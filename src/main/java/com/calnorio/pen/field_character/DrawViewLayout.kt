/*
 * Inflates layout_draw_view into itself and forwards pad and button events to one IActionCallback.
 * The pad's TimeListener events become getUptime, getDownXY and stopTime, the keyboard label calls
 * showKeyboard(true), and a tap on the delete control calls deleteOnClick. Until setActionCallback
 * runs, the callback is null and every event is dropped. That same call also installs the pad
 * listener, so pen timing is reported only after it.
 */
package com.calnorio.pen.field_character

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import com.calnorio.pen.R
import com.calnorio.pen.new_code.NewDrawPenView

/**
 * 手写板: the pen pad with its keyboard and delete controls. Pen and control events go to the
 * IActionCallback.
 */
class DrawViewLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    interface IActionCallback {
        fun createNewLine()
        fun getUptime(upTime: Long)
        fun stopTime()
        fun getDownXY(x: Float, y: Float)
        fun needSpace()
        fun deleteOnClick()
        fun deleteOnLongClick()
        fun showKeyboard(show: Boolean)
    }

    private var mCallback: IActionCallback? = null
    private val mPad: NewDrawPenView

    /**
     * The pad, read by the editor to take its ink.
     */
    val penView: NewDrawPenView?
        get() = mPad

    /**
     * Pen config (1 or 2), also the mode the pad returns to after a clear.
     */
    var penConfig: Int = 1
        set(value) {
            field = value
            mPad.setPenConfig(value)
            mPad.setCanvasCode(value)
        }

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_draw_view, this, true)
        // Each !! makes a view id missing from the layout fail here, at construction.
        mPad = findViewById<NewDrawPenView>(R.id.ndpv_pad)!!
        findViewById<View>(R.id.tv_pad_keyboard)!!.setOnClickListener { mCallback?.showKeyboard(true) }
        val delete = findViewById<View>(R.id.rll_show_delete_container)!!
        delete.setOnClickListener { mCallback?.deleteOnClick() }
        // Holding the delete control repeats deleteOnLongClick every 100 ms until release.
        delete.setOnLongClickListener {
            Executor.INSTANCE.stop()
            Executor.INSTANCE.start(R.id.rll_show_delete_container)
            true
        }
        delete.setOnTouchListener { _, event ->
            if (event.actionMasked == MotionEvent.ACTION_UP || event.actionMasked == MotionEvent.ACTION_CANCEL) {
                Executor.INSTANCE.stop()
            }
            // Returning false lets the view keep handling the touch, so the click and long-click
            // listeners still fire.
            false
        }
    }

    fun setActionCallback(callback: IActionCallback?) {
        mCallback = callback
        // The Executor singleton receives the same callback, and the repeated deletes from a long
        // press go through it.
        Executor.INSTANCE.setCallback(callback)
        mPad.setGetTimeListener(object : NewDrawPenView.TimeListener {
            override fun getTime(time: Long) {
                mCallback?.getUptime(time)
            }

            override fun getDownXY(x: Float, y: Float) {
                mCallback?.getDownXY(x, y)
            }

            override fun stopTime() {
                mCallback?.stopTime()
            }
        })
    }

    fun showPad() {
        mPad.visibility = View.VISIBLE
    }

    fun setPaintWidth(width: Int) {
        mPad.setPaintWidth(width)
    }

    fun setPaint(color: Int, alpha: Int) {
        mPad.setPaintColor(color, alpha)
    }

    fun clearScreen() {
        // Only the canvas code changes here; penConfig and the paint settings keep their values.
        mPad.setCanvasCode(0)
    }

    /**
     * 空格
     */
    fun block() {
        // Like enter and delete, this only forwards to the callback and does nothing while no
        // callback is set.
        mCallback?.needSpace()
    }

    /**
     * 换行
     */
    fun enter() {
        mCallback?.createNewLine()
    }

    /**
     * 删除
     */
    fun delete() {
        mCallback?.deleteOnClick()
    }
}
