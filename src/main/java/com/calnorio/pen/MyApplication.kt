/*
 * Sets up process-wide state at start-up. It stores the Application as mContext, passes the
 * context to each DAO singleton's init, reads the toast flag from preferences, and resets the
 * shared editing state. That state lives in the companion object, so every screen reads and writes
 * the same lists and flags for the life of the process, and nothing here synchronizes access to
 * them. Members marked @JvmField appear to Java as plain static fields. The rest are reached
 * through Companion getters and setters.
 */
package com.calnorio.pen

import android.app.Application
import android.content.Context
import com.calnorio.pen.bean.AudioItemBean
import com.calnorio.pen.bean.ImageItemBean
import com.calnorio.pen.bean.MenuTitleBean
import com.calnorio.pen.bean.note_bean.SaveNoteItemBean
import com.calnorio.pen.dao.BitMapDao
import com.calnorio.pen.dao.SaveNoteAllDao
import com.calnorio.pen.dao.SaveNoteDao
import com.calnorio.pen.dao.SavePointDao
import com.calnorio.pen.dao.WriteDao
import com.calnorio.pen.new_code.ControllerPoint
import com.calnorio.pen.new_code.PhotoControllerPoint
import com.calnorio.pen.utils.SharedPreferencesUtil

class MyApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // mContext is assigned before the DAO inits and the preference read, and isChinese and
        // Constant.PDF_Path both read it, so none of them may run before this line.
        mContext = this
        saveNoteAllDao.init(this)
        saveNoteDao.init(this)
        savePointDao.init(this)
        writeDao.init(this)
        bitMapDao.init(this)
        isToast = SharedPreferencesUtil.getValue(this, Constant.IS_TOAST, false) as Boolean
        // These assignments repeat the field initializers. A fresh process therefore starts in
        // write mode with empty lists, no open note, isType "0" and shape code 0.
        isAsDraw = Constant.WRITE
        smallPointBeans = ArrayList()
        smallPhotoPointBeans = ArrayList()
        audioViewList = ArrayList()
        imageViewList = ArrayList()
        noteItemBeans = ArrayList()
        inNewNote = null
        isType = "0"
        isFirst = true
        isViewOut = false
        isPhotoEdit = false
        isDrawArrow = false
        isEraser = false
        isPen = false
        isImage = false
        isText = false
        isAudio = false
        isHasDraw = false
        circle = 0
        menuTitleBean = null
    }

    companion object {
        @JvmField
        val saveNoteAllDao: SaveNoteAllDao = SaveNoteAllDao.instance

        @JvmField
        val saveNoteDao: SaveNoteDao = SaveNoteDao.instance
        val savePointDao: SavePointDao = SavePointDao.instance
        val writeDao: WriteDao = WriteDao.instance
        val bitMapDao: BitMapDao = BitMapDao.instance

        fun getSaveNoteAllDao(): SaveNoteAllDao = saveNoteAllDao

        fun getSaveNoteDao(): SaveNoteDao = saveNoteDao

        /**
         * This is lateinit, so reading it before onCreate throws
         * UninitializedPropertyAccessException.
         */
        lateinit var mContext: Context

        var isToast = false

        /** 字帖奖励次数 */
        fun isChinese(): Int = SharedPreferencesUtil.getValue(mContext, Constant.CHINESE_COUNT, 0) as Int

        @JvmField
        var isAsDraw: String = Constant.WRITE

        @JvmField
        var smallPointBeans: ArrayList<ControllerPoint> = ArrayList()
        var smallPhotoPointBeans: ArrayList<PhotoControllerPoint> = ArrayList()

        var audioViewList: MutableList<AudioItemBean> = ArrayList()
        var imageViewList: MutableList<ImageItemBean> = ArrayList()
        var noteItemBeans: MutableList<SaveNoteItemBean> = ArrayList()

        var inNewNote: String? = null
        var isType = "0"
        var isFirst = true
        var isViewOut = false
        var isPhotoEdit = false
        var isDrawArrow = false
        var isEraser = false
        var isPen = false
        var isImage = false
        var isText = false
        var isAudio = false
        var isHasDraw = false

        /** 0 椭圆, 1 矩形, 2 箭头 */
        var circle = 0
        var menuTitleBean: MenuTitleBean? = null

        /** 笔记图标，按 MenuTitleBean.caBg 取 */
        val bitMapTitle: IntArray = intArrayOf(R.mipmap.logo)
    }
}
