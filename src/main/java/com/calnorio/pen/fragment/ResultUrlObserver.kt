/*
 * Reacts to each ResultUrl it is given according to its tag. A "result_url" tag on Android 10 or
 * later converts the url into a file and passes the file's absolute path to fillContent; on older
 * versions it does nothing. Any other tag opens a single-line input dialog. Non-empty text from
 * that dialog becomes a TextObject, which is coloured and added to the fragment's operateView, and
 * taps on text objects are routed to fragment.alert.
 */
package com.calnorio.pen.fragment

import android.graphics.Color
import android.os.Build
import android.view.View
import android.widget.EditText
import androidx.lifecycle.Observer
import cn.jarlen.photoedit.operate.OperateView
import cn.jarlen.photoedit.operate.TextObject
import com.calnorio.pen.Constant
import com.calnorio.pen.MyApplication
import com.calnorio.pen.bean.ResultUrl
import com.calnorio.pen.helper.DialogHelper
import com.calnorio.pen.utils.SharedPreferencesUtil
import com.calnorio.pen.utils.uriToFileQ

/**
 * 监听操作 - 结果
 */
class ResultUrlObserver(private val fragment: FieldCharacterShapeFragment) : Observer<ResultUrl> {
    override fun onChanged(resultUrl: ResultUrl) {
        when (resultUrl.tag) {
            "result_url" -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { //适配android10
                    // Any exception from the uri conversion or fillContent is dropped, leaving the
                    // content as it was; so is a uri that gives no file.
                    try {
                        // A null url makes !! throw inside the try, so it ends the same way as a
                        // failed conversion.
                        val path: String? =
                            uriToFileQ(fragment.requireActivity(), resultUrl.url!!)?.absolutePath
                        if (path != null) fragment.fillContent(path)
                    } catch (e: Exception) {
                    }

                }
            }

            else -> DialogHelper.showLimitSingleInputDialog(
                fragment.requireActivity(), "新建文本", "请输入文本",
                View.OnClickListener { p0 ->
                    val editText: EditText = p0 as EditText
                    val text: String = editText.getText().toString().trim()
                    // Input made only of whitespace trims to empty, and then no object is created.
                    if (text.isEmpty()) {
                        return@OnClickListener
                    }

                    fragment.operateUtils.getTextObject(
                        text, fragment.operateView, 5, 150, 100
                    )
                        .also { t ->
                            t.setColor(
                                SharedPreferencesUtil.getValue(
                                    MyApplication.mContext, Constant.COLOR, Color.parseColor("#935fe7")
                                ) as Int
                            )
                            t.setTypeface(null)
                            // The object is committed after its colour and typeface are set and
                            // before it is handed to operateView.
                            t.commit()
                            fragment.operateView.setMultiAdd(true)
                            fragment.operateView.addItem(t)
                            // The listener is set again for every added text. A tap that delivers
                            // a null object makes !! throw.
                            fragment.operateView.setOnListener(object : OperateView.MyListener {
                                override fun onClick(tObject: TextObject?) {
                                    fragment.alert(tObject!!)
                                }
                            })
                        }


                })
        }
    }
}
