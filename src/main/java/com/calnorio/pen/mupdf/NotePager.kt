/*
 * Lets the pager claim a gesture only when it starts near a side edge; the choice is made at
 * ACTION_DOWN and kept in fromEdge for that whole gesture.
 */
package com.calnorio.pen.mupdf

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

/**
 * Pager of the note pages that turns a page only for a gesture starting within 24dp of either
 * edge, so handwriting on a page never turns it.
 */
class NotePager(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs) {
    /**
     * 24dp in pixels: at density 2.0 each band is 48px.
     */
    private val edge = 24 * resources.displayMetrics.density
    private var fromEdge = false

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (ev.actionMasked == MotionEvent.ACTION_DOWN) {
            fromEdge = ev.x <= edge || ev.x >= width - edge
        }
        return if (fromEdge) super.onInterceptTouchEvent(ev) else false
    }
}
