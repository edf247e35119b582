/*
 * A point list that starts with one entry built from null.
 */
package com.calnorio.pen.fragment

import com.calnorio.pen.bean.SavePointBean

//坐标数据集合
class SavePointList  : ArrayList<SavePointBean>() {
    init {
        add(SavePointBean(null))
    }
}
