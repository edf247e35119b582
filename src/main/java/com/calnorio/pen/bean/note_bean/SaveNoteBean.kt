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
    var pointBean: MutableList<SqlDetailPointBean>?,
    var bitmap: Bitmap?,
    var page: String,
    var edit: String,
    var audio:String, // 录音
    var image: String // 拍照
) : Serializable
