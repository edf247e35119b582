package com.calnorio.pen.utils

import com.alibaba.fastjson.JSON
import com.calnorio.pen.MyApplication
import com.calnorio.pen.R
import com.calnorio.pen.bean.FontStrokeDataBean

/**
 * Steps through the copybook characters of raw/font_strokes.json.
 */
class FontStrokeUtil private constructor() {

    private val mData: List<FontStrokeDataBean> by lazy { read() }
    private var mIndex = -1

    companion object {
        private val sInstance by lazy { FontStrokeUtil() }

        @JvmStatic
        fun getInstance(): FontStrokeUtil = sInstance
    }

    /**
     * previous false gives the next character, wrapping at the end. previous true gives the one
     * before font, wrapping at the start; an unknown font gives the first.
     */
    fun query(previous: Boolean, font: String): FontStrokeDataBean {
        val size = mData.size
        mIndex = if (!previous) {
            (mIndex + 1) % size
        } else {
            val at = mData.indexOfFirst { it.font == font }
            if (at < 0) 0 else (at - 1 + size) % size
        }
        return mData[mIndex]
    }

    private fun read(): List<FontStrokeDataBean> {
        val text = MyApplication.mContext.resources.openRawResource(R.raw.font_strokes)
            .bufferedReader(Charsets.UTF_8).use { it.readText() }
        val array = JSON.parseArray(text)
        return (0 until array.size).map { i ->
            val item = array.getJSONObject(i)
            val strokes = item.getJSONArray("strokes")
            val medians = item.getJSONArray("medians")
            FontStrokeDataBean(
                item.getString("font"),
                (0 until strokes.size).map { strokes.getString(it) },
                (0 until medians.size).map { m ->
                    val points = medians.getJSONArray(m)
                    (0 until points.size).map { p ->
                        val point = points.getJSONArray(p)
                        (0 until point.size).map { point.getIntValue(it) }
                    }
                }
            )
        }
    }
}
