package com.calnorio.pen.fragment

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import com.alibaba.fastjson.JSON
import com.calnorio.pen.bean.EditTextBean
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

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
     * Runs after every edit; the list update and JSON rebuild happen in GlobalScope, off the main
     * thread.
     */
    override fun afterTextChanged(s: Editable?) {
        GlobalScope.launch {
            if (fragment.editViewList.size > 0) {
                for (i in 0 until fragment.editViewList.size) {
                    //取出每个数据的 代表顺序的 tag  看看 是否 和当前处理的一致,

                    val tag = fragment.editViewList[i].tag
                    if (edit.tag is Int && tag == edit.tag as Int) {
                        // The entry whose tag matches is removed and re-added at the end, so list
                        // order follows the latest edit.
                        fragment.editViewList.removeAt(i)
                        // Coordinates are stored as whole-number strings, e.g. 12.7f becomes "12".
                        fragment.editViewList.add(
                            EditTextBean(
                                edit.text.toString(),
                                x.toInt().toString(),
                                y.toInt().toString(),
                                "",
                                edit.tag as Int
                            )
                        )
                    } else {
                        // edit.tag must be an Int here; any other tag throws ClassCastException.
                        fragment.editViewList.add(
                            EditTextBean(
                                edit.text.toString(),
                                x.toInt().toString(),
                                y.toInt().toString(),
                                "",
                                edit.tag as Int
                            )
                        )
                    }
                }

            } else {
                //第一次初始化代表顺序的 tag
                fragment.editViewList.add(
                    EditTextBean(
                        edit.text.toString(),
                        x.toInt().toString(),
                        y.toInt().toString(),
                        "",
                        edit.tag as Int
                    )
                )
            }
            // The whole list is serialized again after each change.
            val json = JSON.toJSONString(fragment.editViewList)
            fragment.editListJson = json

        }

    }
}
