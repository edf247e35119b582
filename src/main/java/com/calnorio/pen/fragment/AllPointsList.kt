/*
 * A list of point lists that starts out holding the given list.
 */
package com.calnorio.pen.fragment

import com.calnorio.pen.bean.SavePointBean

//坐标数据内部集合
class AllPointsList(list: ArrayList<SavePointBean>) : ArrayList<ArrayList<SavePointBean>>() {
    init {
        add(list)
    }
}
