/*
 * Record of an optional id, time and BitmapDrawable; bitMap returns the same drawable, typed as
 * Drawable.
 */
package com.calnorio.pen.bean

import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import java.io.Serializable

data class WriteBean(
    var id: Int? = 0,//唯一id
    var time: String? = "",//时间
    var bitmapDrawable: BitmapDrawable? = null
) : Serializable {
    val bitMap: Drawable? get() = bitmapDrawable
}
