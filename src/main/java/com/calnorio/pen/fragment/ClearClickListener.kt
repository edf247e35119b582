/*
 * Handles the clear tool's click: it highlights tool 11, shows a toast if enabled, wipes the
 * fragment's drawing, and removes the board's background bitmap while a new note is open. A
 * coroutine then sets canvas code 1 on the main thread.
 */
package com.calnorio.pen.fragment

import android.view.View
import android.widget.Toast
import com.calnorio.pen.MyApplication
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 清空监听器
 */
class ClearClickListener(private val fragment: FieldCharacterShapeFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        fragment.highlightTool(11)
        if (MyApplication.isToast) {
            Toast.makeText(fragment.requireActivity(), "清空", Toast.LENGTH_SHORT).show()
        }
        fragment.clearAll()

        var newNote = MyApplication.inNewNote
        // The background is removed only when inNewNote is neither null nor empty.
        if(!newNote.isNullOrEmpty()){
            fragment.drawingBoardView.setBackgroundBitmap(null)
        }

        GlobalScope.launch(Dispatchers.Main) {
            // Sets canvas code 1 after a 12 ms wait, after clearAll and the background reset have
            // run.
            delay(12)
            fragment.drawingBoardView.setCanvasCode(1)
        }
    }
}
