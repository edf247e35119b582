/*
 * Click listener that dismisses its PopupWindow, then posts an empty string on the "ll_other"
 * LiveDataBus channel and an empty ResultUrl on "ResultUrl"; setValue runs on the click's main
 * thread.
 */
package com.calnorio.pen.mupdf

import android.view.View
import android.widget.PopupWindow

import com.calnorio.pen.bean.ResultUrl
import com.calnorio.pen.livedata.LiveDataBus

internal class PopupDismissListener(private val popupWindow: PopupWindow) :
    View.OnClickListener {
    override fun onClick(view: View) {

        popupWindow.dismiss()// 销毁当前popWin


        LiveDataBus.get().with("ll_other").setValue("")
        LiveDataBus.get().with("ResultUrl").setValue(ResultUrl(""))

    }

}
