/*
 * Holds small view helpers: pixel-to-dp conversion, status bar height lookup and synthetic key
 * presses sent to a view held through a weak reference.
 */
package com.calnorio.pen.field_character

import android.content.Context
import android.view.KeyEvent
import android.view.View
import java.lang.ref.WeakReference

object SystemUtils {

    /**
     * The view that receives sendKeyCode; the rich editor sets it to the focused editor.
     */
    var keyTarget: WeakReference<View>? = null

    /**
     * Divides by density and adds 0.5 before truncating, which rounds: 100 px at density 3.0 gives
     * 33.83, so 33.
     */
    fun px2dip(context: Context, pxValue: Int): Int {
        val scale = context.resources.displayMetrics.density
        return (pxValue / scale + 0.5f).toInt()
    }

    /**
     * Returns 0 when the platform dimen is not found (id 0).
     */
    fun getStatusBarHeight(context: Context): Int {
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }

    /**
     * Sends a key press (DOWN then UP) to keyTarget; without a target nothing happens.
     */
    fun sendKeyCode(keyCode: Int) {
        // A reference the collector has already cleared also returns here.
        val target = keyTarget?.get() ?: return
        target.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, keyCode))
        target.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, keyCode))
    }
}
