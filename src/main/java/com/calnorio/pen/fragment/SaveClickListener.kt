/*
 * Saves the current handwritten page when clicked, then resets the editor for a new page. It
 * switches the layout to its container view and copies audio and image view positions into shared
 * application lists and JSON. It then captures a bitmap of the drawing and inserts a note record
 * with the point data through the application-wide DAOs. When the insert and the table copy both
 * succeed, it appends an entry to the last note-list record. That entry links the page position to
 * a freshly generated note table name. The save work runs synchronously on the click thread; only
 * the two log lines run in coroutines.
 */
package com.calnorio.pen.fragment

import android.graphics.Bitmap
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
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
import com.calnorio.pen.bean.note_bean.SaveNoteItemBean
import com.calnorio.pen.bean.note_bean.SaveNoteListBean
import com.calnorio.pen.bean.note_bean.SqlNoteAllBean
import com.calnorio.pen.field_character.HandRichTextEditor
import com.calnorio.pen.livedata.LiveDataBus
import com.calnorio.pen.utils.BitmapUtil
import com.calnorio.pen.utils.SharedPreferencesUtil
import com.calnorio.pen.view.MergerStatus
import com.calnorio.pen.view.SingleTouchView
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class SaveClickListener(private val fragment: FieldCharacterShapeFragment) : View.OnClickListener {

    override fun onClick(v: View?) {
        // Logs without blocking; the save below does not wait for it.
        GlobalScope.launch(Dispatchers.Main) {
            Log.d("rrrrrrrrrrrrrrrr", "开始")
        }

        // With the flag set to true, the container becomes visible and both the merge view and the
        // drawing layout are hidden.
        MyApplication.isViewOut = true
        fragment.requireView().findViewById<RelativeLayout>(R.id.rl_container).visibility = if (!MyApplication.isViewOut) View.GONE else View.VISIBLE
        fragment.requireView().findViewById<MergerStatus>(R.id.ms_frag).visibility = if (MyApplication.isViewOut) View.GONE else View.VISIBLE
        fragment.requireView().findViewById<LinearLayout>(R.id.ll_draw).visibility = if (!MyApplication.isViewOut) View.VISIBLE else View.GONE

        LiveDataBus.get()
            .with("key_test")
            .value = "ms_status"

        // Appends each view's tag and bounds as strings. The shared list is serialized whole and
        // is only cleared at the end of the click.
        for (i in 0 until fragment.audioViewList.size) {
            MyApplication.audioViewList.add(AudioItemBean(fragment.audioViewList[i].tag.toString(), fragment.audioViewList[i].left.toString(),
                fragment.audioViewList[i].top.toString(), fragment.audioViewList[i].right.toString(), fragment.audioViewList[i].bottom.toString(), "", 0))
        }
        fragment.audioListJson = JSON.toJSONString(MyApplication.audioViewList)

        for (i in 0 until fragment.imageViewList.size) {
            MyApplication.imageViewList.add(
                ImageItemBean(fragment.imageViewList[i].tag.toString(),
                (fragment.imageViewList[i] as SingleTouchView).centerPoint.x.toString(), (fragment.imageViewList[i] as SingleTouchView).centerPoint.y.toString(),
                (fragment.imageViewList[i] as SingleTouchView).imageScale.toString(), (fragment.imageViewList[i] as SingleTouchView).imageDegree.toString(),
                "", 0))
        }
        fragment.imageListJson = JSON.toJSONString(MyApplication.imageViewList)
        // Appends the current millis modulo 10000 without zero padding, so a time ending in 0042
        // gives a suffix of 42.
        var titleString = "未命名" + System.currentTimeMillis() % 10000
        val bean = MenuTitleBean("未分类", titleString)
        val title = JSON.toJSONString(bean)
        // This snapshot becomes the board background. When isType is "1", the temporary view's
        // snapshot replaces it for storage and for iv_draw_bg. A null bitmap makes the `!!` below
        // throw.
        var b: Bitmap? = BitmapUtil.loadBitmapFromView(fragment.requireView().findViewById<View>(R.id.drawView))
        fragment.drawingBoardView.backgroundBitmap = b
        if (MyApplication.isType == "1") {
            b = BitmapUtil.loadBitmapFromView(fragment.requireView().findViewById(R.id.drawViewTmp))
            fragment.requireView().findViewById<ImageView>(R.id.iv_draw_bg).setImageBitmap(b)
        }
        MyApplication.bitMapDao.insert(fragment.sPosition, b!!)
        // If no table name was stored, an empty string is read and passed on.
        val tableName = SharedPreferencesUtil.getValue(fragment.requireActivity(), Constant.TABLE_NAME, "")  as String
        MyApplication.writeDao.copyTable(tableName)
        // This is the word "note_" followed by 32 hex characters, the UUID with its dashes
        // removed. The same value is saved in preferences, passed to copyTable and recorded in the
        // note list.
        val content = "note_" + UUID.randomUUID().toString().replace("-", "")
        SharedPreferencesUtil.putValue(fragment.requireActivity(), Constant.TABLE_NOTE_NAME, content)
        val list = MyApplication.savePointDao.getAllPointData()
        val otherType = SharedPreferencesUtil.getValue(fragment.requireActivity(), Constant.DATA_POSITION, 0)
        // The remaining steps run only if this insert reports success.
        val isInsert = MyApplication.saveNoteDao.insert(SaveNoteBean(0,
            System.currentTimeMillis().toString(), title, tableName, list, b, otherType.toString(),
            fragment.editListJson, fragment.audioListJson, fragment.imageListJson)
        )
        if (isInsert) {
            val id = MyApplication.saveNoteDao.copyTable(content)
            if (id == 1) {
                // The point and note tables are cleared only when this delete returns 1.
                val result = MyApplication.writeDao.deleteAll()
                if (1 == result) {
                    MyApplication.savePointDao.deleteAll()
                    MyApplication.saveNoteDao.deleteAll();
                }
                val tab = MyApplication.saveNoteAllDao.lastNote

                var saveNoteListBean: SaveNoteListBean? = null
                // When notesJson is empty, the shared list is not cleared, so its existing entries
                // stay ahead of the new one.
                if (tab?.notesJson != "") {
                    //解析绘制笔记
                    saveNoteListBean = JSON.parseObject(tab?.notesJson, SaveNoteListBean::class.java)
                    MyApplication.noteItemBeans.clear()
                    if (saveNoteListBean != null) {
                        for (i in saveNoteListBean.noteBeans.indices) {
                            MyApplication.noteItemBeans.add(
                                SaveNoteItemBean(saveNoteListBean.noteBeans[i].itemPosition, saveNoteListBean.noteBeans[i].saveNoteBean)
                            )
                        }
                    }
                }
                // Links this page position to the new note table name, then writes the whole list
                // back into the same record id.
                MyApplication.noteItemBeans.add(SaveNoteItemBean(fragment.sPosition, content))
                saveNoteListBean = SaveNoteListBean(MyApplication.noteItemBeans)
                val jsonStr = JSON.toJSONString(saveNoteListBean)
                val table = SqlNoteAllBean(tab?.id, "", System.currentTimeMillis().toString(), jsonStr)
                MyApplication.saveNoteAllDao.update(table)
            }

        }
        // From here the editor is reset and the toast shown, whether or not the insert succeeded.
        fragment.createTableName()
        fragment.requireView().findViewById<HandRichTextEditor>(R.id.et_handdraw_content).lastFocusEdit.setText("")
        fragment.drawingBoardView.reDraw()
        fragment.mDrawViewLayout!!.clearScreen()
        fragment.drawingBoardView.canvasCode = 0
        fragment.drawingBoardView.postInvalidate()
        fragment.editViewList = ArrayList()
        fragment.viewTagIndex = 0
        fragment.editListJson = ""
        fragment.imageViewList.clear()
        fragment.audioViewList.clear()
        fragment.requireView().findViewById<RelativeLayout>(R.id.et_my_edit).removeAllViews()
        fragment.requireView().findViewById<RelativeLayout>(R.id.rl_photo_edit).removeAllViews()
        Toast.makeText(fragment.requireActivity(), "已存盘", Toast.LENGTH_SHORT).show()
        fragment.isFresh = true
        MyApplication.audioViewList.clear()
        MyApplication.imageViewList.clear()
        fragment.updateNoteList()
        // Logs the end five seconds later, independent of when the save actually finished.
        GlobalScope.launch(Dispatchers.Main) {
            delay(5000)
            Log.d("rrrrrrrrrrrrrrrr", "结束")

        }

    }
}
