/*
 * Loads one page of a given saved note record. After emptying writeDao, it parses the record's
 * notesJson and takes the entry at sPosition. It then fetches that entry's saved records and, on
 * the main thread, sets the board background and rebuilds the audio views from the first record.
 */
package com.calnorio.pen.fragment

import android.widget.RelativeLayout
import com.alibaba.fastjson.JSON
import com.calnorio.pen.MyApplication
import com.calnorio.pen.R
import com.calnorio.pen.bean.note_bean.SaveNoteItemBean
import com.calnorio.pen.bean.note_bean.SaveNoteListBean
import com.calnorio.pen.bean.note_bean.SqlNoteAllBean
import com.calnorio.pen.utils.audioView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun FieldCharacterShapeFragment.loadNoteRecordPage(noteRecord: SqlNoteAllBean?) {
        // writeDao is emptied before parsing, even when the page turns out to be missing.
        MyApplication.writeDao.deleteAll()

        // noteRecord must not be null; the !! throws otherwise.
        val lists =
            JSON.parseObject(
                noteRecord!!.notesJson, SaveNoteListBean::class.java
            )

        // sPosition counts from 1; with no parsed list or too few entries, the board background is
        // cleared and nothing else is loaded.
        if(lists == null || sPosition.toInt() - 1 >= lists.noteBeans.size){
            withContext(Dispatchers.Main){
                drawingBoardView.setBackgroundBitmap(null)
            }

            return
        }

        val saves = MyApplication.saveNoteDao.getAllData((lists.noteBeans[sPosition.toInt() - 1] as SaveNoteItemBean).saveNoteBean)
        // Only the first saved record for this item is drawn and given an audio view.
        val save = saves!![0]

        // The view changes run on the main thread; the lookups above run in the caller's context.
        withContext(Dispatchers.Main){
            drawingBoardView.setBackgroundBitmap(save.bitmap)

            findViewById<RelativeLayout>(R.id.rl_audio_play)!!.removeAllViews()
            audioView(requireContext(), save, mVoicePlayer!!, findViewById<RelativeLayout>(R.id.rl_audio_play)!!)
        }
    }
