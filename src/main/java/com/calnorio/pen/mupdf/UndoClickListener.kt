/*
 * Handles the undo button by highlighting tool 4 and clearing the layout and canvas code. It then
 * undoes the last pen stroke a moment later and restores the images.
 */
package com.calnorio.pen.mupdf

import android.view.View
import android.widget.Toast
import com.calnorio.pen.MyApplication
import com.calnorio.pen.R
import com.calnorio.pen.new_code.NewDrawPenView

class UndoClickListener(private val owner: FieldCharacterShapeActivity): android.view.View.OnClickListener {

    override fun onClick(v: View?) {
        owner.highlightTool(4)
        if(MyApplication.isToast){
            Toast.makeText(
                owner
                , "撤销", Toast.LENGTH_SHORT
            ).show()
        }
        // 清除画板
        owner.mDrawViewLayout!!.clearScreen()
        owner.findViewById<NewDrawPenView>(R.id.myglsurface_view).setCanvasCode(0)
        if (owner.mHandler != null) {
            // The undo is posted 1 ms later, so it runs after the clear; without a handler, no
            // stroke is undone.
            owner.mHandler!!.postDelayed(Runnable {
                owner.findViewById<NewDrawPenView>(R.id.myglsurface_view).undoLastStroke()

                owner.findViewById<NewDrawPenView>(R.id.myglsurface_view).postInvalidate()
            }, 1)
        }
        // This runs at once, before the delayed undo.
        owner.imageViewAddAll()
    }
}
