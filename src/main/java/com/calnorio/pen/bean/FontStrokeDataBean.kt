package com.calnorio.pen.bean

/**
 * 一个字：每一笔的轮廓路径和中线点 [x, y]
 */
data class FontStrokeDataBean(
    var font: String = "",
    var strokes: List<String> = emptyList(),
    var medians: List<List<List<Int>>> = emptyList()
)
