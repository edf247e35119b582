/*
 * Wraps a mutable list of SaveNoteItemBean pages; it starts empty, not null.
 */
package com.calnorio.pen.bean.note_bean

data class SaveNoteListBean(var noteBeans: MutableList<SaveNoteItemBean> = ArrayList())
