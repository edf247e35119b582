/*
 * List of SavePointBean lists whose first element is the constructor's list itself, so later
 * changes to that list show here.
 */
package com.calnorio.pen.mupdf

import com.calnorio.pen.bean.SavePointBean

import java.util.ArrayList

class SavePointListOfLists(list: ArrayList<SavePointBean>) : ArrayList<ArrayList<SavePointBean>>() {
    init {
        add(list)
    }
}
