/*
 * A drawing view that keeps an off-screen ARGB bitmap the size of the screen, with mCanvas
 * wrapping it. Each touch event is copied and handed to a SteelPen along with mCanvas. Each frame
 * paints that bitmap first and then, while mCanvasCode is 1 or 2, lets the pen draw on the view
 * canvas. One shared Paint is configured here and passed to the pen again after each color or
 * width change. An optional TimeListener gets pen-down positions and pen-up timestamps, and
 * clearBlank crops the bitmap to the drawn area plus a margin.
 */
package com.calnorio.pen.new_code

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.util.Log
import android.view.MotionEvent
import android.view.View
import com.calnorio.pen.MyApplication

open class NewDrawPenView : View {

    companion object {
        private const val TAG = "zx"
    }

    /**
     * Mode switch read by onDraw: 1 or 2 lets the pen draw, 0 clears the bitmap, and any other
     * value is only logged.
     */
    var mCanvasCode = 1
    /**
     * Set true by any touch event and false by reset; callers outside can read it but not write
     * it.
     */
    var hasDraw: Boolean = false
        private set
    private var mContext: Context? = null
    private var mBitmap: Bitmap? = null
    private var mCanvas: Canvas? = null
    private var mPaint: Paint? = null
    private var mPen: BasePen? = null
    var mTimeListener: TimeListener? = null
    /**
     * Pixels equal to this value count as empty when clearBlank searches for drawn content.
     */
    private var mBackColor = Color.TRANSPARENT
    /**
     * The mode that reset writes back into mCanvasCode after a clear.
     */
    private var mPenConfig: Int = 1


    constructor(context: Context) : super(context) {
        initParameter(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initParameter(context)
    }


    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initParameter(context)
    }

    /**
     * The context must be an Activity, because the screen size is read from its window manager.
     * The bitmap takes the full display resolution, not the view's own size. The pen is created
     * before initPaint, since initPaint hands the paint to it.
     */
    private fun initParameter(context: Context) {
        mContext = context
        val dm = DisplayMetrics()
        val activity = mContext as Activity?
        //获取屏幕分辨率
        activity!!.windowManager.defaultDisplay.getMetrics(dm)
        //初始化好画布大小
        mBitmap = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888)

        //硬笔
        mPen = SteelPen()
        initPaint()
        initCanvas()
    }

    private fun initPaint() {
        mPaint = Paint()
        mPaint!!.setColor(IPenConfig.PEN_COLOUR)
        mPaint!!.setStrokeWidth(IPenConfig.PEN_WIDTH)
        mPaint!!.setStyle(Paint.Style.STROKE)
        mPaint!!.strokeCap = Paint.Cap.ROUND
        mPaint!!.strokeJoin = Paint.Join.ROUND


        mPaint!!.alpha = 255
        mPaint!!.isAntiAlias = true
        mPaint!!.strokeMiter = 1.0f

        // The pen holds this same Paint instance; setPaintColor and setPaintWidth change it and
        // pass it to the pen again.
        mPen!!.setPaint(mPaint)
    }

    private fun initCanvas() {
        //初始化画布
        mCanvas = Canvas(mBitmap!!)
        mCanvas!!.drawColor(Color.TRANSPARENT)
    }

    override fun onDraw(canvas: Canvas) {
        // The bitmap is drawn at the origin first, so the pen's output on the view canvas appears
        // on top of it.
        canvas.drawBitmap(mBitmap!!, 0F, 0F, mPaint)
        when (mCanvasCode) {
            1, 2 -> mPen!!.draw(canvas)
            // Mode 0 wipes the canvas once, and reset then sets the mode back to mPenConfig, so a
            // clear is never repeated on later frames.
            0 -> reset()
            else -> Log.e(TAG, "onDraw$mCanvasCode")
        }

        super.onDraw(canvas)
    }

    /**
     * With 0, reset runs at once and sets mCanvasCode back to mPenConfig before invalidate, so the
     * next onDraw sees the restored mode rather than 0.
     */
    open fun setCanvasCode(canvasCode: Int) {
        mCanvasCode = canvasCode
        if (canvasCode == 0) reset()
        invalidate()
    }

    /**
     * Returning true keeps the whole gesture coming to this view. Both DOWN and MOVE call
     * stopTime, and only UP reports the current wall-clock time in milliseconds. The view is
     * invalidated after every event.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        hasDraw = true
        val obtain = MotionEvent.obtain(event)
        mPen!!.onTouchEvent(obtain, mCanvas)
        when (obtain.actionMasked) {
            MotionEvent.ACTION_DOWN -> if (mTimeListener != null) {
                mTimeListener!!.stopTime()
                mTimeListener!!.getDownXY(obtain.x, obtain.y)
            }

            MotionEvent.ACTION_UP -> {
                //抬笔时回调当前时间
                if (mTimeListener != null) {
                    mTimeListener!!.getTime(System.currentTimeMillis())
                }
            }

            MotionEvent.ACTION_MOVE -> if (mTimeListener != null) {
                mTimeListener!!.stopTime()
            }

            else -> {}
        }
        invalidate()
        return true
    }

    fun undoLastStroke() {
        // The pen redraws onto mCanvas only when the deletion result is exactly 1; any other count
        // leaves the bitmap as it is and does not invalidate.
        val count = MyApplication.savePointDao.deleteLastPointData
        if (count == 1) {
            mPen!!.drawAgain(mCanvas)
        }
    }

    /**
     * Style, cap, join, alpha 255, anti-aliasing and miter are set to the same values as in
     * initPaint, so in effect only the color changes.
     */
    fun setPaintColor(color: Int, alpha: Int) {
        mPaint!!.color = color
        mPaint!!.style = Paint.Style.STROKE
        mPaint!!.strokeCap = Paint.Cap.ROUND
        mPaint!!.strokeJoin = Paint.Join.ROUND
        mPaint!!.alpha = 255
        mPaint!!.isAntiAlias = true
        mPaint!!.strokeMiter = 1.0f
        mPen!!.setPaint(mPaint)
        invalidate()
    }

    fun setPaintWidth(penWidth: Int) {
        mPaint!!.strokeWidth = penWidth.toFloat()
        mPen!!.setPaint(mPaint)
        invalidate()
    }

    /**
     * Nothing here calls invalidate, so the result shows on screen only after something else
     * triggers a redraw.
     */
    fun reDraw() {
        mPen!!.drawAgain(mCanvas)
    }

    /**
     * Clear mode sets every bitmap pixel to transparent. The xfermode is removed straight
     * afterwards, because the pen draws later strokes with this same Paint.
     */
    fun reset() {
        mPaint!!.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        mCanvas!!.drawPaint(mPaint!!)
        mPaint!!.xfermode = null
        hasDraw = false
        mPen!!.clear()
        mCanvasCode = mPenConfig
    }

    fun setGetTimeListener(timeListener: TimeListener?) {
        mTimeListener = timeListener
    }

    /**
     * getDownXY receives view-relative coordinates at pen down, stopTime is called on down and
     * move, and getTime is called on pen up.
     */
    interface TimeListener {
        fun getTime(time: Long)
        fun getDownXY(x: Float, y: Float)
        fun stopTime()
    }

    val bitmap: Bitmap? get() = mBitmap

    fun setBitmap(mBitmap: Bitmap?) {
        this.mBitmap = mBitmap
        // Strokes, clears and redraws go through mCanvas, so it must wrap the new bitmap.
        mBitmap?.let { mCanvas = Canvas(it) }
        // postInvalidate lets this be called from a thread other than the UI thread.
        postInvalidate()
    }


    fun setPenConfig(mPenConfig: Int) {
        this.mPenConfig = mPenConfig
    }

    /**
     * Runs four scans for the first pixel that differs from mBackColor: rows downward, rows
     * upward, columns rightward and columns leftward. If the bitmap is blank, all bounds stay 0,
     * and the result is the top-left corner of size blank+1 by blank+1.
     */
    fun clearBlank(blank: Int): Bitmap? {
        var blank = blank
        if (mBitmap != null) {
            val HEIGHT = mBitmap!!.height
            val WIDTH = mBitmap!!.width

            var top = 0
            var left = 0
            var right = 0
            var bottom = 0
            // A buffer of one row, reused for both the top and bottom scans.
            var pixs = IntArray(WIDTH)
            var isStop: Boolean
            // 扫描上边距不等于背景色的第一个点
            isStop = false
            for (y in 0 until HEIGHT) {
                mBitmap!!.getPixels(pixs, 0, WIDTH, 0, y, WIDTH, 1)
                for (i in 0 until WIDTH) {
                    if (pixs[i] != mBackColor) {
                        top = y
                        isStop = true
                        break
                    }
                }
                if (isStop) {
                    break
                }
            }
            // 扫描下边距不等于背景色的第一个点
            isStop = false
            for (y in HEIGHT - 1 downTo 0) {
                mBitmap!!.getPixels(pixs, 0, WIDTH, 0, y, WIDTH, 1)
                for (i in 0 until WIDTH) {
                    if (pixs[i] != mBackColor) {
                        bottom = y
                        isStop = true
                        break
                    }
                }
                if (isStop) {
                    break
                }
            }
            // Called with stride 1 and width 1, getPixels fills this buffer with one whole column.
            pixs = IntArray(HEIGHT)
            // 扫描左边距不等于背景色的第一个点
            isStop = false
            for (x in 0 until WIDTH) {
                mBitmap!!.getPixels(pixs, 0, 1, x, 0, 1, HEIGHT)
                for (i in 0 until HEIGHT) {
                    if (pixs[i] != mBackColor) {
                        left = x
                        isStop = true
                        break
                    }
                }
                if (isStop) {
                    break
                }
            }
            // 扫描右边距不等于背景色的第一个点
            isStop = false
            for (x in WIDTH - 1 downTo 1) {
                mBitmap!!.getPixels(pixs, 0, 1, x, 0, 1, HEIGHT)
                for (i in 0 until HEIGHT) {
                    if (pixs[i] != mBackColor) {
                        right = x
                        isStop = true
                        break
                    }
                }
                if (isStop) {
                    break
                }
            }

            if (blank < 0) {
                blank = 0
            }
            // With blank 10, left 50 and right 300 on a 1080-wide bitmap, cropLeft is 40 and
            // cropRight 310, giving a width of 271, both bounds included. Negative results clamp
            // to 0 and results past the edge clamp to the last index.
            val cropLeft = if ((left - blank) > 0) (left - blank) else 0
            val cropTop = if ((top - blank) > 0) (top - blank) else 0
            val cropRight = if ((right + blank) < WIDTH) (right + blank) else (WIDTH - 1)
            val cropBottom = if ((bottom + blank) < HEIGHT) (bottom + blank) else (HEIGHT - 1)

            return Bitmap.createBitmap(
                mBitmap!!,
                cropLeft,
                cropTop,
                cropRight - cropLeft + 1,
                cropBottom - cropTop + 1
            )
        }
        // Returned only when there is no bitmap to crop.
        return null
    }
}
