package com.calnorio.pen.fragment

import android.text.Editable
import android.view.View
import android.widget.EditText
import cn.jarlen.photoedit.operate.TextObject

class TextObjectEditListener(private val tObject: TextObject) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Only an EditText may be clicked; null or another view throws ClassCastException.
        val editText = v as EditText
        var editable: Editable = editText.text
        var str = editable.toString()
        str = str.trim()
        tObject.text = str
        tObject.commit()
    }


}
