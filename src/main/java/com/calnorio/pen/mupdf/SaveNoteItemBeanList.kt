/*
 * ArrayList subtype for SaveNoteItemBean that adds no behaviour of its own.
 */
package com.calnorio.pen.mupdf

import com.calnorio.pen.bean.note_bean.SaveNoteItemBean

import java.util.ArrayList

class SaveNoteItemBeanList : ArrayList<SaveNoteItemBean>() {
}
