package com.calnorio.pen.fragment

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import com.alibaba.fastjson.JSON
import com.calnorio.pen.bean.EditTextBean

class DownXYTextWatcher(
    private val fragment: FieldCharacterShapeFragment,
    private val edit: EditText,
    private val x: Float,
    private val y: Float
) :
    TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    /**
     * Runs after every edit on the main thread: this box's entry is replaced by one with the
     * current text, and the whole list is serialized again.
     */
    override fun afterTextChanged(s: Editable?) {
        val tag = edit.tag as Int
        fragment.editViewList.removeAll { it.tag == tag }
        // Coordinates are stored as whole-number strings, e.g. 12.7f becomes "12".
        fragment.editViewList.add(EditTextBean(edit.text.toString(), x.toInt().toString(), y.toInt().toString(), "", tag))
        fragment.editListJson = JSON.toJSONString(fragment.editViewList)
    }
}
