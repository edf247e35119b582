package com.calnorio.pen.bean

import java.io.Serializable

/**
 * The three Json fields are kept as raw strings; nothing here parses them.
 */
data class SqlDetailPointBean(
    var id: Int?,//唯一id
    var time: String,//时间
    var pointJson: String, //点
    var paintJson: String, //笔
    var photoPointJson: String //图片和定位点信息
) : Serializable
