/*
 * On click, switches the activity into text mode by highlighting tool 2, setting the global text
 * flag and clearing the audio flag, then calling imageViewAddAll. A main-thread coroutine then
 * stops editing on the image views, captures top_container as a bitmap, and swaps the image
 * layer's children for that bitmap as its background.
 */
package com.calnorio.pen.mupdf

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

/**
 * Text 编辑模式监听器
 */
internal class TextModeClickListener(private val activity: FieldCharacterShapeActivity) :
    View.OnClickListener {
    override fun onClick(view: View) {
        activity.highlightTool(2)

        if (MyApplication.isToast) {
            Toast.makeText(activity, "文本", Toast.LENGTH_SHORT).show()
        }
        MyApplication.isText = true
        MyApplication.isAudio = false

        activity.imageViewAddAll()

        GlobalScope.launch(Dispatchers.Main) {

            // 先关闭所有图片的编辑状态，再等待重绘后截图
            for (i in activity.imageViewList.indices) {
                // Children are read by the same index as imageViewList, so the layout must have at
                // least that many children, each a SingleTouchView, or this throws.
                val singleTouchView =
                    activity.findViewById<RelativeLayout>(R.id.top_container_image)
                        .getChildAt(i) as SingleTouchView
                singleTouchView.setEditable(false)
            }
            delay(800)
            val bitmap = BitmapUtil.loadBitmapFromView(activity.findViewById<RelativeLayout>(R.id.top_container))
            val bitmapDrawable = BitmapDrawable(bitmap!!)
            // The capture must come before the children are removed, or the images would be
            // missing from the background bitmap.
            activity.findViewById<RelativeLayout>(R.id.top_container_image).removeAllViews()
            activity.findViewById<RelativeLayout>(R.id.top_container_image)
                .background = bitmapDrawable

        }

    }

}
