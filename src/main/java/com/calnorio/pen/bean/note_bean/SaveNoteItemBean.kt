package com.calnorio.pen.bean.note_bean

/**
 * 笔记中的一页：页码和保存它的表名
 */
data class SaveNoteItemBean(var itemPosition: String = "", var saveNoteBean: String = "")
