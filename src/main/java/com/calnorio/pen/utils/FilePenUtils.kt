package com.calnorio.pen.utils

import java.io.File
import java.io.IOException
import java.io.InputStream

object FilePenUtils {
    /**
     * 把输入流写入文件并关闭流；流为 null 或写入失败时返回 false
     */
    fun writeToLocal(file: File, ins: InputStream?): Boolean {
        if (ins == null) return false
        return try {
            ins.use { input -> file.outputStream().use { input.copyTo(it) } }
            true
        } catch (e: IOException) {
            e.printStackTrace()
            false
        }
    }
}
