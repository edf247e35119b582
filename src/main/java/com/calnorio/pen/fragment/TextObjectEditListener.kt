/*
 * Copies a clicked EditText's trimmed text into the bound TextObject and commits it.
 */
package com.calnorio.pen.fragment

import android.view.View
import android.widget.EditText
import cn.jarlen.photoedit.operate.TextObject

class TextObjectEditListener(private val tObject: TextObject) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Only an EditText may be clicked; null or another view throws ClassCastException.
        val editText = v as EditText
        tObject.text = editText.text.toString().trim()
        // The commit comes after the text is set, so the committed object holds the new text.
        tObject.commit()
    }


}
