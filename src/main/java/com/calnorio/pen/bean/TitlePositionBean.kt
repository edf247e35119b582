package com.calnorio.pen.bean

/**
 * 页码和笔记（MenuTitleBean 的 JSON）
 */
data class TitlePositionBean(var position: String = "", var name: String? = "")
