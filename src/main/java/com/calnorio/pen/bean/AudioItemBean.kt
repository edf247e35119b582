package com.calnorio.pen.bean

/**
 * 录音气泡：文件路径和位置
 */
data class AudioItemBean(
    var path: String = "",
    var left: String = "",
    var top: String = "",
    var right: String = "",
    var bottom: String = "",
    var name: String = "",
    var type: Int = 0
)
