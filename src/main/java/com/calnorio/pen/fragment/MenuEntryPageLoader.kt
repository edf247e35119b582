/*
 * Loads the saved page that belongs to a menu entry. It empties writeDao, reads the saved note
 * list from SharedPreferences, parses each entry's name as a MenuTitleBean, and for a matching
 * entry parses its notesJson and takes the page at sPosition. Only the first record that
 * saveNoteDao returns for that page is used. Database and JSON work runs in the caller's coroutine
 * context, while view changes switch to Dispatchers.Main.
 */
package com.calnorio.pen.fragment

import android.widget.RelativeLayout
import com.alibaba.fastjson.JSON
import com.calnorio.pen.Constant
import com.calnorio.pen.MyApplication
import com.calnorio.pen.R
import com.calnorio.pen.bean.MenuTitleBean
import com.calnorio.pen.bean.note_bean.SaveNoteItemBean
import com.calnorio.pen.bean.note_bean.SaveNoteListBean
import com.calnorio.pen.bean.note_bean.SqlNoteAllBean
import com.calnorio.pen.utils.SharedPreferencesUtil
import com.calnorio.pen.utils.audioView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun FieldCharacterShapeFragment.loadMenuEntryPage(menuEntry: MenuTitleBean) {
        // Cleared before any lookup, even when no entry matches.
        MyApplication.writeDao.deleteAll()

        // A missing saved list (nothing saved yet) reads as an empty one.
        val list = (SharedPreferencesUtil.readSharePreferencesObject(requireActivity(), Constant.SAVE_NOTE_DAO) as List<SqlNoteAllBean>?) ?: emptyList()

        // The loop does not stop after a match, so if several entries match, the last one loaded
        // is what stays on the board; only the missing-page case breaks.
        for (i in list.indices) {
            // Each entry's name field holds a MenuTitleBean as JSON.
            val noteEvent =
                JSON.parseObject(list[i].name, MenuTitleBean::class.java)
            // Matches need both title and name equal to the requested item.
            if (noteEvent.title == menuEntry.title && noteEvent.name == menuEntry.name) {
                val lists = JSON.parseObject(
                    list[i].notesJson, SaveNoteListBean::class.java
                )

                // sPosition counts from 1: position 3 reads noteBeans[2], needing three entries;
                // otherwise the list is refreshed and the search ends.
                if (lists == null || sPosition.toInt() - 1 >= lists.noteBeans.size) {
                    withContext(Dispatchers.Main) {
                        updateNoteList()
                    }
                    break
                }


                // The page entry is cast to SaveNoteItemBean, and its saveNoteBean is the key for
                // getAllData.
                val saves = MyApplication.saveNoteDao.getAllData((lists.noteBeans[sPosition.toInt() - 1] as SaveNoteItemBean).saveNoteBean)
                val save = saves!![0]

                // Clearing rl_audio_play first stops audio views from an earlier page piling up;
                // view work stays on the main thread.
                withContext(Dispatchers.Main) {
                    drawingBoardView.setBackgroundBitmap(save.bitmap)

                    findViewById<RelativeLayout>(R.id.rl_audio_play)!!.removeAllViews()
                    audioView(
                        requireContext(), save, mVoicePlayer!!,
                        findViewById<RelativeLayout>(R.id.rl_audio_play)!!
                    )
                }
            }
        }
    }
