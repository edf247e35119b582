package com.calnorio.pen.bean

/**
 * 文本框：内容、位置和编号
 */
data class EditTextBean(
    var text: String = "",
    var x: String = "",
    var y: String = "",
    var extra: String = "",
    var tag: Int = 0
)
