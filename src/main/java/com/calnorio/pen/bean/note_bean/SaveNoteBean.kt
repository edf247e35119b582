package com.calnorio.pen.bean.note_bean

import android.graphics.Bitmap
import com.calnorio.pen.bean.SqlDetailPointBean
import java.io.Serializable

/**
 * 笔记总接口
 */
data class SaveNoteBean(
    var id: Int,
    var time: String,
    var type: String,
    var writeTable: String,// 书写 表
    var pointBean: List<SqlDetailPointBean>?,
    var bitmap: Bitmap?,
    var page: String,
    var edit: String,
    var audio:String, // 录音
    var image: String // 拍照
) : Serializable {
    /** "Save as": note_image (the chosen picture's path) has no column and is not stored. */
    constructor(
        timestamp: String, menuName: String, noteName: String, allPointData: List<SqlDetailPointBean>?,
        png: Bitmap?, note_image: String, page_position: String, addText: String, addAudio: String, addImage: String
    ) : this(0, timestamp, menuName, noteName, allPointData, png, page_position, addText, addAudio, addImage)
}
