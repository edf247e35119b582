package com.calnorio.pen.mupdf

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import com.alibaba.fastjson.JSON
import com.calnorio.pen.bean.EditTextBean
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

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
        // This runs in GlobalScope, so the list update is off the main thread and is not tied to
        // the activity's lifetime.
        GlobalScope.launch {
            if (activity.editViewList.size > 0) {
                val size =
                    activity.editViewList.size
                // The size is read once before the loop, so entries appended inside the loop are
                // not visited.
                for (i in 0 until size) {
                    val tag =
                        (activity.editViewList[i] as EditTextBean)
                            .tag
                    if (edit.tag is Int) {
                        if (tag == edit.tag) {
                            // A matching tag removes the old entry and appends a new one, which
                            // moves this field to the end of the list.
                            activity.editViewList.removeAt(i)
                            // Coordinates are stored as truncated integer strings. For example, x
                            // = 12.7f becomes "12".
                            activity.editViewList.add(
                                EditTextBean(
                                    edit.text.toString(),
                                    x.toInt().toString(),
                                    y.toInt().toString(), "", edit.tag as Int
                                )
                            )
                        } else {
                            activity.editViewList.add(
                                EditTextBean(
                                    edit.text.toString(), x.toInt().toString(),
                                    y.toInt().toString(), "", edit.tag as Int
                                )
                            )
                        }
                    } else {
                        activity.editViewList.add(
                            EditTextBean(
                                edit.text.toString(), x.toInt().toString(),
                                y.toInt().toString(), "", edit.tag as Int
                            )
                        )
                    }
                }
            } else {
                activity.editViewList.add(
                    EditTextBean(
                        edit.text.toString(),
                        x.toInt().toString(),
                        y.toInt().toString(), "", edit.tag as Int
                    )
                )
            }
            // The whole list is serialised with fastjson again on every change.
            activity.editListJson = JSON.toJSONString(activity.editViewList)
        }
    }
}
