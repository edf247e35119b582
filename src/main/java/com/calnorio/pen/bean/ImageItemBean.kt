package com.calnorio.pen.bean

/**
 * 插入的图片：标记、中心点、缩放和旋转角度
 */
data class ImageItemBean(
    var tag: String = "",
    var centerX: String = "",
    var centerY: String = "",
    var scale: String = "",
    var degree: String = "",
    var name: String = "",
    var type: Int = 0
)
