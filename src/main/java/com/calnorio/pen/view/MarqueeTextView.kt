package com.calnorio.pen.view

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

/**
 * TextView that always reports focus, so a marquee text scrolls without the view being focused.
 */
class MarqueeTextView : AppCompatTextView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun isFocused(): Boolean {
        return true
    }
}
