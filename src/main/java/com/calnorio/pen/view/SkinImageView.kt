/*
 * An AppCompatImageView with no added behaviour and only the inflation constructor.
 */
package com.calnorio.pen.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

class SkinImageView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs)
