/*
 * Holds the shared key strings for Intent extras and preference entries, so a sender and its
 * reader must use the same constant. WRITE and DRAW are the two values MyApplication.isAsDraw
 * takes, starting at WRITE. PDF_Path is a getter, so each read rebuilds the path from
 * MyApplication.mContext, which must already be set.
 */
package com.calnorio.pen

import java.io.File

/**
 * 常量：Intent 的 extra 名、偏好设置的键和书写模式
 */
object Constant {
    /** PDF 路径，笔记时为 "" */
    const val PATH = "path"
    const val INTENT_STR = "intent_str"
    /** MenuTitleBean 的 JSON */
    const val VALUE = "value"
    /** "2" = 已保存的笔记 */
    const val TYPE = "type"

    const val SAVE_ITEM = "save_item"
    const val SAVE_NOTE_DAO = "save_note_dao"
    const val FIRST_ENTER = "first_enter"
    const val AGREE = "agree"
    const val IS_TOAST = "is_toast"
    const val TIME = "time"
    const val WIDTH = "width"
    const val COLOR = "color"
    const val DATA_POSITION = "data_position"
    const val SWITCH_PEN = "switch_pen"
    const val TABLE_NAME = "table_name"
    const val TABLE_NOTE_NAME = "table_note_name"
    const val CHINESE_COUNT = "chinese_count"

    /** 书写模式 */
    const val WRITE = "write"
    /** 涂鸦模式 */
    const val DRAW = "draw"

    /** 导出打印用的 PDF 文件 */
    val PDF_Path: String
        get() = File(MyApplication.mContext.cacheDir, "note.pdf").path
}
