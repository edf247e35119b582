/*
 * Switches the fragment into text mode: it highlights tool 2, shows a toast if enabled, sets the
 * text flag and clears the audio flag, shows brush_weight, and calls imageViewAddAll. A
 * main-thread coroutine then locks the stickers and flattens them. It captures top_container as a
 * bitmap, empties id_content, and sets that capture as id_content's background, so the stickers
 * remain only as pixels.
 */
package com.calnorio.pen.fragment

import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.RelativeLayout
import android.widget.Toast
import com.calnorio.pen.MyApplication
import com.calnorio.pen.R
import com.calnorio.pen.utils.BitmapUtil
import com.calnorio.pen.view.SingleTouchView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class TextInsertClickListener(private val fragment: FieldCharacterShapeFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        fragment.highlightTool(2)
        if (MyApplication.isToast) {
            Toast.makeText(fragment.requireActivity(), "文本", Toast.LENGTH_SHORT).show()
        }
        MyApplication.isText = true
        MyApplication.isAudio = false
        fragment.findViewById<View>(R.id.brush_weight).visibility = View.VISIBLE
        fragment.imageViewAddAll()

        // 锁定所有贴图，稍后将整个画面合成为背景
        GlobalScope.launch(Dispatchers.Main) {

            val imageSize = fragment.imageViewList.size
            // The loop count is taken from imageViewList, so id_content must hold at least that
            // many children.
            for (i in 0 until imageSize)
            {
                var view = fragment.findViewById<RelativeLayout>(R.id.id_content)!!
                // Each of these children is assumed to be a SingleTouchView; any other view type
                // makes the cast throw.
                var singleTouchView:SingleTouchView = view.getChildAt(i) as SingleTouchView
                singleTouchView.setEditable(false)
            }

            // Gives the locked views 800 ms to redraw before top_container is captured as a
            // bitmap. A view destroyed meanwhile (the user left) is not captured.
            delay(800)
            val root = fragment.view ?: return@launch
            var bitmap = BitmapUtil.loadBitmapFromView(root.findViewById<RelativeLayout>(R.id.top_container))
            // A null capture makes !! throw inside the coroutine.
            val drawable = BitmapDrawable(bitmap!!)
            // The child views are removed before the background is set, so the layout ends up
            // holding the image but no live views.
            fragment.findViewById<RelativeLayout>(R.id.id_content)!!.removeAllViews()
            fragment.findViewById<RelativeLayout>(R.id.id_content)!!.setBackground(drawable)
         }

    }

}
