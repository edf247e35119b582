package com.calnorio.pen.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.calnorio.pen.field_character.SystemUtils

/**
 * A bar that keeps its content below the status bar.
 */
class MergerStatus(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    init {
        setPadding(paddingLeft, paddingTop + SystemUtils.getStatusBarHeight(context), paddingRight, paddingBottom)
    }
}
