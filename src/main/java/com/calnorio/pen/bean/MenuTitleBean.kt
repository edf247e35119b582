package com.calnorio.pen.bean

/**
 * 笔记的目录信息：章(title)、节(name)、日期、note_all 行 id、图标序号和星期
 */
data class MenuTitleBean @JvmOverloads constructor(
    var title: String = "",
    var name: String = "",
    var time: String = "",
    var id: String = "",
    var caBg: Int = 0,
    var week: String = ""
)
