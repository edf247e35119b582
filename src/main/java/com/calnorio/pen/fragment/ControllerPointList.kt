/*
 * A control-point list that starts with one point at the origin.
 */
package com.calnorio.pen.fragment

import com.calnorio.pen.new_code.ControllerPoint

//控制点
class ControllerPointList : ArrayList<ControllerPoint>() {
    init {
        add(ControllerPoint(0f, 0f))
    }
}
