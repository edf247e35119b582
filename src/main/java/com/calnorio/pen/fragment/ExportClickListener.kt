/*
 * Handles the export menu entry and holds the fragment and the popup, so ExportToolListener can
 * reach the fragment through this object.
 */
package com.calnorio.pen.fragment

import android.view.View
import android.widget.PopupWindow
import com.calnorio.pen.dialog.ExportToolDialog

/**
 * fragment is public because ExportToolListener reads it through parent.
 */
class ExportClickListener(
    val fragment: FieldCharacterShapeFragment,
    private val popupWindow: PopupWindow
) :
    View.OnClickListener {
    /**
     * Closes the popup menu before opening the tool dialog. The dialog's listener gets this object
     * so it can reach the fragment.
     */
    override fun onClick(p0: View?) {
        popupWindow.dismiss()

        ExportToolDialog(
            fragment.requireActivity(),
            ExportToolListener(this@ExportClickListener)
        ).show()
    }
}
