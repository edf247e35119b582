/*
 * Handles the save dialog's confirm. It checks both names, then copies the fragment's audio and
 * image views into MyApplication's shared lists and stores their JSON on the fragment. A
 * top_container snapshot goes into bitMapDao keyed by menuJson; the current table is copied and
 * the point data read, and a SaveNoteBean holding all of it is inserted. Only after a successful
 * insert does it clear pen data, create the next table, empty the board and fragment state, clear
 * every list and post "Update". The steps must keep this order: the JSON has to exist before the
 * lists are cleared, and the table name has to be read before createTableName replaces it.
 */
package com.calnorio.pen.fragment

import android.graphics.Bitmap
import android.text.TextUtils
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.Toast
import com.alibaba.fastjson.JSON
import com.calnorio.pen.Constant
import com.calnorio.pen.MyApplication
import com.calnorio.pen.R
import com.calnorio.pen.bean.AudioItemBean
import com.calnorio.pen.bean.ImageItemBean
import com.calnorio.pen.bean.MenuTitleBean
import com.calnorio.pen.bean.note_bean.SaveNoteBean
import com.calnorio.pen.dialog.TwoInputDialogView
import com.calnorio.pen.field_character.HandRichTextEditor
import com.calnorio.pen.livedata.LiveDataBus
import com.calnorio.pen.utils.BitmapUtil
import com.calnorio.pen.utils.SharedPreferencesUtil
import com.calnorio.pen.view.SingleTouchView

/**
 * Saves the current note (chapter and section names, page snapshot, pen data, audio and image
 * placements), then resets the page for a new note.
 */
class TwoInputSureListener(
    private val parent: SaveNoteMenuClickListener
) : TwoInputDialogView.OnSureClickListener {
    override fun onClick(
        chapterEt: EditText, sectionEt: EditText, selectField: Int,
        selectColumn: Int, selectLine: Int, checkPartBracket: Int,
        checkPartRectangle: Int, checkPartDef2: Int
    ) {
        // Both names are trimmed, so a whitespace-only name fails the empty check.
        val class1 = chapterEt.text.toString().trim()
        val class2 = sectionEt.text.toString().trim()
        // A failed check shows a toast and returns before anything is written or cleared.
        if (TextUtils.isEmpty(class1)) {
            Toast.makeText(
                parent.fragment.requireActivity(),
                "类名不能为空",
                Toast.LENGTH_SHORT
            ).show()
            return
        }
        if (TextUtils.isEmpty(class2)) {
            Toast.makeText(
                parent.fragment.requireActivity(),
                "名称不能为空",
                Toast.LENGTH_SHORT
            ).show()
            return
        }
        // Each audio item stores its file path (the view tag) and its view bounds as strings.
        // These shared lists are emptied at the end of this method.
        for (i in 0 until parent.fragment.audioViewList.size) {
            // left, top, right and bottom are pixel bounds relative to the parent, read at save
            // time, so a dragged bubble is stored where it now sits.
            MyApplication.audioViewList.add(
                AudioItemBean(
                    parent.fragment.audioViewList[i].tag.toString(),
                    parent.fragment.audioViewList[i].left.toString(),
                    parent.fragment.audioViewList[i].top.toString(),
                    parent.fragment.audioViewList[i].right.toString(),
                    parent.fragment.audioViewList[i].bottom.toString(), "", 0
                )
            )
        }
        parent.fragment.audioListJson = JSON.toJSONString(MyApplication.audioViewList)
        // Every image view is cast to SingleTouchView. Its centre, scale and rotation are stored
        // rather than its bounds.
        for (i in 0 until parent.fragment.imageViewList.size) {
            // Every entry in imageViewList must be a SingleTouchView, or these casts throw.
            MyApplication.imageViewList.add(
                ImageItemBean(
                    parent.fragment.imageViewList[i].tag.toString(),
                    (parent.fragment.imageViewList[i] as SingleTouchView).centerPoint.x.toString(),
                    (parent.fragment.imageViewList[i] as SingleTouchView).centerPoint.y.toString(),
                    (parent.fragment.imageViewList[i] as SingleTouchView).imageScale.toString(),
                    (parent.fragment.imageViewList[i] as SingleTouchView).imageDegree.toString(),
                    "", 0
                )
            )
        }
        parent.fragment.imageListJson = JSON.toJSONString(MyApplication.imageViewList)
        // The chapter and section pair as JSON becomes the key of the bitmap row and the menu
        // field of the saved note.
        val menuTitleBean = MenuTitleBean(class1, class2)
        val menuJson = JSON.toJSONString(menuTitleBean)
        // This snapshot of top_container is stored both in the bitmap table and as the note
        // record's image.
        val bm: Bitmap? = BitmapUtil.loadBitmapFromView(
            (parent.fragment.requireView()
                .findViewById<RelativeLayout>(R.id.top_container))
        )
        //插入图片数据
        MyApplication.bitMapDao.insert(menuJson, bm!!)
        //取得当前表名
        val tableName: String =
            SharedPreferencesUtil.getValue(
                parent.fragment.requireActivity(),
                Constant.TABLE_NAME,
                ""
            ) as String
        //复制表
        MyApplication.writeDao.copyTable(tableName)
        // The table name and position come from SharedPreferences, with "" and 0 when unset.
        val allPointData = MyApplication.savePointDao.getAllPointData()
        // The point data read above is what the note stores; savePointDao is emptied only after
        // the insert succeeds.
        val positon =
            SharedPreferencesUtil.getValue(
                parent.fragment.requireActivity(),
                Constant.DATA_POSITION,
                0
            ).toString()
        // Pen data is cleared only when this insert succeeds.
        if (MyApplication.saveNoteDao.insert(
                SaveNoteBean(
                    0,
                    System.currentTimeMillis().toString(),
                    menuJson,
                    tableName,
                    allPointData,
                    bm,
                    positon,
                    parent.fragment.editListJson,
                    parent.fragment.audioListJson,
                    parent.fragment.imageListJson
                )
            )
        ) {
            //保存成功后才清空笔迹数据
            if (1 == MyApplication.writeDao.deleteAll()) {
                // Point data is kept unless writeDao.deleteAll() returned exactly 1.
                MyApplication.savePointDao.deleteAll()
            }
        } else {
            // Nothing was saved, so the page is kept as it is; only the shared lists filled
            // above are emptied, so a second try does not repeat their items.
            MyApplication.audioViewList.clear()
            MyApplication.imageViewList.clear()
            Toast.makeText(parent.fragment.requireActivity(), "保存失败", Toast.LENGTH_SHORT).show()
            // Returning here also skips createTableName, so a retry copies the same table again.
            return
        }

        //创建新表
        parent.fragment.createTableName()
        //清空画板
        val fragment = parent.fragment
        //清空编辑页面
        var et =
            fragment.requireView()
                .findViewById<HandRichTextEditor>(R.id.et_handdraw_content)
        // The reset from here on runs only after the insert above succeeded.
        et.lastFocusEdit.setText("")
        // Resets the board and the draw layout to an empty canvas; postInvalidate schedules the
        // redraw and may be called from any thread.
        fragment.drawingBoardView.reDraw()
        fragment.mDrawViewLayout!!.clearScreen()
        fragment.drawingBoardView.setCanvasCode(0)
        fragment.drawingBoardView.postInvalidate()
        // A fresh list and index 0 make the next note's edit views start numbering again.
        fragment.editViewList = ArrayList()
        fragment.viewTagIndex = 0
        fragment.editListJson = ""
        fragment.resetPageContainers()
        //初始化编辑项
        fragment.isFresh = true

        //清空视图view
        parent.fragment.imageViewList.clear()
        // The item lists are cleared only after their JSON has been stored on the fragment.
        parent.fragment.audioViewList.clear()
        // On this path the shared lists are emptied too, so both outcomes leave them empty for the
        // next save.
        MyApplication.audioViewList.clear()
        MyApplication.imageViewList.clear()
        // Observers of "key_test" receive "Update" after each save.
        LiveDataBus.get().with("key_test").setValue("Update")
    }

}
