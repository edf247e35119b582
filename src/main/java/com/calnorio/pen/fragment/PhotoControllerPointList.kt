/*
 * An image control-point list that starts with one point built from four zeros.
 */
package com.calnorio.pen.fragment

import com.calnorio.pen.new_code.PhotoControllerPoint

//图片控制点
class PhotoControllerPointList : ArrayList<PhotoControllerPoint>() {
    init {
        add(PhotoControllerPoint(0f, 0f, 0f, 0f))
    }
}
