/*
 * Closes hand-draw editing by showing the progress dialog, hiding the editor's edit and close
 * controls, and removing the cursor and focus from its last focused field. The dialog stays up
 * until DialogHelper.dismissProgressDialog runs, as ProgressDismisser does.
 */
package com.calnorio.pen.fragment

import android.view.View
import com.calnorio.pen.R
import com.calnorio.pen.field_character.HandRichTextEditor
import com.calnorio.pen.helper.DialogHelper

/**
 * 关闭编辑
 */
class HandDrawEditorCloser(private val fragment: FieldCharacterShapeFragment) {
    fun run() {
        DialogHelper.showProgressDialog(fragment.requireActivity())

        // Each step looks up et_handdraw_content again, and !! throws if the fragment's view lacks
        // it.
        fragment.findViewById<HandRichTextEditor>(R.id.et_handdraw_content)!!.setVisibilityEdit(View.GONE)
        fragment.findViewById<HandRichTextEditor>(R.id.et_handdraw_content)!!.setVisibilityClose(View.GONE)
        fragment.findViewById<HandRichTextEditor>(R.id.et_handdraw_content)!!.lastFocusEdit.isCursorVisible =false
        fragment.findViewById<HandRichTextEditor>(R.id.et_handdraw_content)!!.lastFocusEdit.clearFocus()
    }
}
