/*
 * A plain View for XML inflation whose only behaviour is storing the id passed to setPicId;
 * nothing in this class reads it back.
 */
package com.calnorio.pen.graffiti

import android.content.Context
import android.util.AttributeSet
import android.view.View

/**
 * 涂鸦层: holds the picture id it was given; it draws nothing.
 */
class GraffitiView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private var mPicId: String? = null

    fun setPicId(picId: String) {
        mPicId = picId
    }
}
