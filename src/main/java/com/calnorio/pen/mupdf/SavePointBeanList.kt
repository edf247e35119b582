/*
 * ArrayList of SavePointBean that starts with one entry built from null.
 */
package com.calnorio.pen.mupdf

import com.calnorio.pen.bean.SavePointBean

import java.util.ArrayList

class SavePointBeanList : ArrayList<SavePointBean>() {
    init {
        add(SavePointBean(null))
    }
}
