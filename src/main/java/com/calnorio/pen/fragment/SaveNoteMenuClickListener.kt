/*
 * Closes the menu popup, then asks for the chapter and section to file the current note under.
 */
package com.calnorio.pen.fragment

import android.view.View
import android.widget.PopupWindow
import com.calnorio.pen.helper.DialogHelper

/**
 * Opens the chapter and section input dialog. TwoInputSureListener does the actual saving.
 */
class SaveNoteMenuClickListener(
    val fragment: FieldCharacterShapeFragment,
    private val popupWindow: PopupWindow
) : View.OnClickListener {
    override fun onClick(v: View?) {
        popupWindow.dismiss()
        // The sure listener gets this click listener, and through its public fragment field it can
        // reach the fragment.
        val twoInputDialog=DialogHelper.showTwoInputDialogAndReturnDialog(
            fragment.requireActivity(),
            "保存当前笔记分类",
            "请输入章",
            "请输入节",
            TwoInputSureListener(this@SaveNoteMenuClickListener)
        )
        // This swaps in a no-op dismiss handler, and the safe call skips it when dialog is null.
        twoInputDialog.dialog?.setOnDismissListener(EmptyDismissListener)

    }
}
