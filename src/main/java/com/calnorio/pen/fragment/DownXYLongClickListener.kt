/*
 * On long press, makes the view clickable and focusable, then requests focus for it.
 */
package com.calnorio.pen.fragment

import android.view.View

class DownXYLongClickListener : View.OnLongClickListener {
    override fun onLongClick(v: View?): Boolean {
        v?.isClickable = true
        v?.isFocusable = true
        v?.requestFocus()
        // Returning false leaves the long press unconsumed.
        return false
    }
}
