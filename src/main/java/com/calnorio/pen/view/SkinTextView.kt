/*
 * An AppCompatTextView with no added behaviour and only the inflation constructor.
 */
package com.calnorio.pen.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class SkinTextView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs)
