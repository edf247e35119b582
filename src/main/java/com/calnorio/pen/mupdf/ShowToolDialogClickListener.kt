package com.calnorio.pen.mupdf

import android.graphics.Bitmap
import android.view.View
import android.widget.PopupWindow
import android.widget.Toast

import com.alibaba.fastjson.JSON
import com.calnorio.pen.Constant
import com.calnorio.pen.MyApplication
import com.calnorio.pen.bean.MenuTitleBean
import com.calnorio.pen.bean.note_bean.SaveNoteListBean
import com.calnorio.pen.bean.note_bean.SqlNoteAllBean
import com.calnorio.pen.dialog.SingleToolDialog
import com.calnorio.pen.livedata.LiveDataBus
import com.calnorio.pen.utils.PDFUtil
import com.calnorio.pen.utils.SharedPreferencesUtil
import com.calnorio.pen.view.PdfManager

import java.io.IOException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 显示工具弹框
 */
internal class ShowToolDialogClickListener(
    private val activity: FieldCharacterShapeActivity,
    private val popupWindow: PopupWindow
) : View.OnClickListener {

    override fun onClick(view: View) {
        popupWindow.dismiss()
        LiveDataBus.get().with("ll_other").value = ""
        val singleToolDialog = SingleToolDialog(activity, object : SingleToolDialog.OnToolDialogClickListener {
            override fun printPdfClick() {
                /**
                 * 生成pdf
                 */
                val pageBitmaps: ArrayList<Bitmap> = ArrayList()
                // A non-empty openedNoteJson selects the stored note whose title and name both match it;
                // otherwise the last saved note from lastNote is exported.
                if (!activity.openedNoteJson.isNullOrEmpty()) {
                    val openedNote = JSON.parseObject(activity.openedNoteJson, MenuTitleBean::class.java)
                    // Preference reads and DAO queries run in GlobalScope, off the main thread and
                    // not bound to the activity's lifecycle.
                    GlobalScope.launch {
                        val saveNoteAllBeans =
                            SharedPreferencesUtil.readSharePreferencesObject(
                                activity,
                                Constant.SAVE_NOTE_DAO
                            ) as List<SqlNoteAllBean>? ?: emptyList()
                        for (i in saveNoteAllBeans.indices) {
                            val menuTitleBean = JSON.parseObject(
                                saveNoteAllBeans[i].name,
                                MenuTitleBean::class.java
                            )
                            if (menuTitleBean.title == openedNote.title) {
                                if (menuTitleBean.name == openedNote.name) {
                                    // A notesJson that parses to null skips this entry; later
                                    // matching entries are still visited.
                                    val saveNoteBean =
                                        JSON.parseObject(saveNoteAllBeans[i].notesJson, SaveNoteListBean::class.java) ?: continue
                                    for (j in 0 until saveNoteBean.noteBeans.size) {
                                        val saveNoteBeans =
                                            MyApplication.getSaveNoteDao()
                                                .getAllData(saveNoteBean.noteBeans[j].saveNoteBean)
                                        // Only the first row per item is used; an item without a
                                        // row or bitmap (such as a word_ table) is skipped.
                                        pageBitmaps.add(saveNoteBeans.firstOrNull()?.bitmap ?: continue)
                                    }
                                }
                            }
                        }
                        printPages(pageBitmaps)
                    }
                } else {
                    // This query runs on the calling thread before the coroutine starts; with no
                    // stored note there is no page, and printPages says so.
                    val saveNoteAllEntity: SqlNoteAllBean? = MyApplication.getSaveNoteAllDao().lastNote

                    GlobalScope.launch {
                        val saveNoteBean =
                            JSON.parseObject(saveNoteAllEntity?.notesJson, SaveNoteListBean::class.java)
                        if (saveNoteBean != null) {
                            for (i in 0 until saveNoteBean.noteBeans.size) {
                                val saveNoteBeans =
                                    MyApplication.getSaveNoteDao()
                                        .getAllData(saveNoteBean.noteBeans[i].saveNoteBean)
                                pageBitmaps.add(saveNoteBeans.firstOrNull()?.bitmap ?: continue)
                            }
                        }
                        printPages(pageBitmaps)
                    }
                }
            }

            // The cancel option has no action.
            override fun cancelClick() {}
        })
        singleToolDialog.show()
    }

    /**
     * Builds one PDF of all collected pages and prints it once. The PDF build and Toast run on
     * the main thread; with no page there is only the Toast.
     */
    private suspend fun printPages(pageBitmaps: ArrayList<Bitmap>) {
        withContext(Dispatchers.Main) {
            if (pageBitmaps.size < 1) {
                Toast.makeText(activity, "无数据", Toast.LENGTH_SHORT).show()
            } else {
                val file = PdfManager.writePdf(pageBitmaps, Constant.PDF_Path)
                try {
                    // An IOException is only logged; printing still goes ahead with
                    // Constant.PDF_Path.
                    file.createNewFile()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                PDFUtil.printPDF(activity, Constant.PDF_Path, "测试PDF")
            }
        }
    }
}
