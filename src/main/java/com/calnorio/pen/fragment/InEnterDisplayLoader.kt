package com.calnorio.pen.fragment

import android.widget.RelativeLayout
import com.alibaba.fastjson.JSON
import com.calnorio.pen.Constant
import com.calnorio.pen.MyApplication
import com.calnorio.pen.R
import com.calnorio.pen.bean.MenuTitleBean
import com.calnorio.pen.bean.note_bean.SaveNoteListBean
import com.calnorio.pen.bean.note_bean.SqlNoteAllBean
import com.calnorio.pen.utils.SharedPreferencesUtil
import com.calnorio.pen.utils.audioView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun FieldCharacterShapeFragment.inEnterDisplayLoader(
    menuEntry: MenuTitleBean
) {
    // Every call empties writeDao before anything is looked up.
    MyApplication.writeDao.deleteAll()
    // A missing saved list (nothing saved yet) reads as an empty one.
    val list = SharedPreferencesUtil.readSharePreferencesObject(
        requireActivity(),
        Constant.SAVE_NOTE_DAO
    ) as List<SqlNoteAllBean>? ?: emptyList()

    for (j in list.indices) {
        val eventBean: MenuTitleBean =
            JSON.parseObject(
                list[j].name,
                MenuTitleBean::class.java
            )
        // An entry matches only when both title and name equal the selected menu entry.
        if (eventBean.title == menuEntry.title && eventBean.name == menuEntry.name) {
            val saveNoteListBean: SaveNoteListBean? =
                JSON.parseObject(
                    list[j].notesJson,
                    SaveNoteListBean::class.java
                )
            // The page is the last saved-page (note_) entry for sPosition; without one, or without
            // a row in its table, the else branch runs.
            val row = saveNoteListBean?.noteBeans?.lastOrNull { it.itemPosition == sPosition && it.saveNoteBean.startsWith("note_") }?.let { MyApplication.saveNoteDao.getAllData(it.saveNoteBean).firstOrNull() }
            if (row != null) {
                // Only the first row of that table is used.
                // The view and audio setup are switched to the main thread.
                withContext(Dispatchers.Main) {
                    drawingBoardView.setBackgroundBitmap(row.bitmap)
                    audioView(
                        requireContext(),
                        row,
                        mVoicePlayer!!,
                        findViewById<RelativeLayout>(R.id.play_layout)!!
                    )
                }
            } else {
                withContext(Dispatchers.Main) {
                    drawingBoardView.setBackgroundBitmap(null)
                }
                // The loop stops after a missing page but continues after a loaded one.
                break
            }
        }
    }
}
