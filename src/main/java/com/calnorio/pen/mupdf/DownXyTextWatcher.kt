package com.calnorio.pen.mupdf

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import com.alibaba.fastjson.JSON
import com.calnorio.pen.bean.EditTextBean

/**
 * Records the text of an EditText placed at (x, y) into the activity's editViewList. It rebuilds
 * editListJson after every edit.
 */
class DownXyTextWatcher(
    private val activity: FieldCharacterShapeActivity,
    private val edit: EditText,
    private val x: Float,
    private val y: Float
) : TextWatcher {
    override fun beforeTextChanged(
        s: CharSequence,
        start: Int,
        count: Int,
        after: Int
    ) {
    }

    override fun onTextChanged(
        s: CharSequence,
        start: Int,
        before: Int,
        count: Int
    ) {
    }

    override fun afterTextChanged(s: Editable) {
        // Runs on the main thread. The entry with this field's tag is replaced in place, or
        // appended when the field has none yet, so each field has exactly one entry.
        val tag = edit.tag as Int
        // Coordinates are stored as truncated integer strings. For example, x = 12.7f becomes "12".
        val bean = EditTextBean(
            edit.text.toString(),
            x.toInt().toString(),
            y.toInt().toString(), "", tag
        )
        val i = activity.editViewList.indexOfFirst { it.tag == tag }
        if (i >= 0) {
            activity.editViewList[i] = bean
        } else {
            activity.editViewList.add(bean)
        }
        // The whole list is serialised with fastjson again on every change.
        activity.editListJson = JSON.toJSONString(activity.editViewList)
    }
}
