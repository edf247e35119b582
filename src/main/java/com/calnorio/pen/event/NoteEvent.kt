package com.calnorio.pen.event

/**
 * 打开或删除笔记时发送的粘性事件
 */
class NoteEvent(val title: String, val name: String?)
