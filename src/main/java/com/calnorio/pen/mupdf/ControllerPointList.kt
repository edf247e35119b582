/*
 * ArrayList of ControllerPoint that always starts with one point at (0, 0).
 */
package com.calnorio.pen.mupdf

import com.calnorio.pen.new_code.ControllerPoint

import java.util.ArrayList

class ControllerPointList : ArrayList<ControllerPoint>() {
    init {
        add(ControllerPoint(0f, 0f))
    }
}
