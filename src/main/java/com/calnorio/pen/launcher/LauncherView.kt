/*
 * Draws a centred circle whose radius follows an animator's progress from 0 to 1 and is redrawn on
 * every animation frame.
 */
package com.calnorio.pen.launcher

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * Splash animation: after start() a solid circle grows from the centre for 2800 ms. Nothing is
 * drawn before start().
 */
class LauncherView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#512DA8")
        style = Paint.Style.FILL
    }

    private var started = false
    private var progress = 0f

    fun start() {
        started = true
        ValueAnimator.ofFloat(0f, 1f).apply {
            duration = DURATION
            // invalidate() on each frame schedules onDraw with the new progress.
            addUpdateListener {
                progress = it.animatedValue as Float
                invalidate()
            }
            start()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (!started) {
            return
        }
        // The radius is 35% of the shorter side times progress, e.g. a 1080 by 1920 view at
        // progress 0.5 gives 189.
        val radius = Math.min(width, height) * 0.35f * progress
        canvas.drawCircle(width / 2f, height / 2f, radius, paint)
    }

    companion object {
        const val DURATION = 2800L
    }
}
