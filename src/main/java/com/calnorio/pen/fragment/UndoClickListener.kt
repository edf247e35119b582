/*
 * Handles the undo tool's click: it highlights tool 4, shows a toast if enabled, clears
 * mDrawViewLayout's screen, and resets the canvas code to 0. It then posts the undo of the last
 * stroke and a redraw, and calls imageViewAddAll.
 */
package com.calnorio.pen.fragment

import android.view.View
import android.widget.Toast
import com.calnorio.pen.MyApplication

/**
 * 撤销监听器
 */
class UndoClickListener(private val fragment: FieldCharacterShapeFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        fragment.highlightTool(4)
        if (MyApplication.isToast) {
            Toast.makeText(fragment.requireActivity(), "撤销", Toast.LENGTH_SHORT).show()
        }
        fragment.mDrawViewLayout!!.clearScreen()
        fragment.drawingBoardView.canvasCode = 0

        // If mHandler is null, nothing is posted and no stroke is undone. Otherwise the undo runs
        // at least 1 ms later, after imageViewAddAll has run.
        fragment.mHandler?.postDelayed(object:Runnable{
            override fun run() {
                fragment.drawingBoardView.undoLastStroke()
                fragment.drawingBoardView.postInvalidate()
            }
        }, 1)
        fragment.imageViewAddAll()
    }
}
