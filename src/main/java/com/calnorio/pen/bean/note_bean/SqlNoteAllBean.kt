/*
 * Holds a named note row with its notes in one string; createdTime reads time.
 */
package com.calnorio.pen.bean.note_bean

import java.io.Serializable

data class SqlNoteAllBean(
    var id: Int?,
    var name: String,
    var time: String?,
    var notesJson: String,
) : Serializable {
    val createdTime: String? get() = time
}
