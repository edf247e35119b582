/*
 * Runs a note-page editor where handwriting on a pen pad becomes image glyphs in a rich text
 * editor, beside a drawing board, a shape overlay, text boxes, pictures and recordings. A pen-up
 * from DrawViewLayout starts a poll on mHandler; once the pen has stayed up past HAND_DRAW_TIME,
 * message 291 trims the pad bitmap and runnableUi stores it through writeDao and inserts a
 * [font]name[/font] ImageSpan token at the cursor. Mode flags and scratch lists live in
 * MyApplication, table names live in SharedPreferences, and LiveDataBus messages switch modes or
 * load a page's glyph table. initView must run first, because it sets the lateinit canvas, paint,
 * zoomImg and every listener.
 */
package com.calnorio.pen.fragment

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ImageSpan
import android.util.DisplayMetrics
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.ActivityResultCallback
import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Observer

import cn.jarlen.photoedit.operate.OperateUtils
import cn.jarlen.photoedit.operate.OperateView
import cn.jarlen.photoedit.operate.TextObject
import cn.jarlen.photoedit.scrawl.DrawingBoardView
import cn.jarlen.photoedit.scrawl.ScrawlTools

import com.alibaba.fastjson.JSON
import com.wildma.pictureselector.PictureBean
import com.calnorio.pen.Constant
import com.calnorio.pen.MyApplication
import com.calnorio.pen.R
import com.calnorio.pen.audio.VoicePlayer
import com.calnorio.pen.base.BaseFragment
import com.calnorio.pen.bean.AudioItemBean
import com.calnorio.pen.bean.EditTextBean
import com.calnorio.pen.bean.ImageItemBean
import com.calnorio.pen.bean.MenuTitleBean
import com.calnorio.pen.bean.ResultUrl
import com.calnorio.pen.bean.SavePointBean
import com.calnorio.pen.bean.TitlePositionBean
import com.calnorio.pen.bean.WriteBean
import com.calnorio.pen.bean.note_bean.SaveNoteBean
import com.calnorio.pen.bean.note_bean.SaveNoteItemBean
import com.calnorio.pen.bean.note_bean.SaveNoteListBean
import com.calnorio.pen.bean.note_bean.SqlNoteAllBean
import com.calnorio.pen.color.SelectColorPopup
import com.calnorio.pen.dialog.Shapes
import com.calnorio.pen.field_character.BitmapDrawUtils
import com.calnorio.pen.field_character.DrawViewLayout
import com.calnorio.pen.field_character.HandRichTextEditor
import com.calnorio.pen.field_character.SystemUtils
import com.calnorio.pen.graffiti.GraffitiView
import com.calnorio.pen.helper.DialogHelper
import com.calnorio.pen.livedata.LiveDataBus
import com.calnorio.pen.new_code.ControllerPoint
import com.calnorio.pen.new_code.IPenConfig
import com.calnorio.pen.new_code.PhotoControllerPoint
import com.calnorio.pen.new_code.TouchCallBack
import com.calnorio.pen.result.CropImage
import com.calnorio.pen.result.CropImageRequest
import com.calnorio.pen.result.VoiceRecordContract
import com.calnorio.pen.result.PictureSelectContract
import com.calnorio.pen.ui.SettingActivity
import com.calnorio.pen.ui.WaterFallActivity
import com.calnorio.pen.utils.BitmapUtil
import com.calnorio.pen.utils.ScreenUtil
import com.calnorio.pen.utils.SharedPreferencesUtil
import com.calnorio.pen.utils.uriToFileQ
import com.calnorio.pen.view.MergerStatus
import com.calnorio.pen.view.SingleTouchView
import com.calnorio.pen.view.Watermark

import java.io.File
import java.util.ArrayList
import java.util.LinkedList
import java.util.TimerTask
import java.util.UUID

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import tech.lanrovik.balloonpicker.BalloonPickerListener
import tech.lanrovik.balloonpicker.BalloonPickerView

/**
 * The pen pad reports to this fragment through IActionCallback: pen-down position, pen-up time,
 * space, delete, new line and keyboard requests. OnClickListener handles the colour popup's submit
 * and the pen-switch button, and TouchCallBack passes picture results to the drawing board.
 */
class FieldCharacterShapeFragment : BaseFragment(),
        DrawViewLayout.IActionCallback,
        View.OnClickListener,
        TouchCallBack {
    /**
     * This is the poll interval in milliseconds. It is read from SharedPreferences when the
     * fragment is built, with 100 as the default. runnable reposts itself with this delay, and
     * getUptime and needSpace use it too, so setTime only affects posts made after the change.
     */
    private var time = SharedPreferencesUtil.getValue(MyApplication.mContext, Constant.TIME, 100) as Int
    /**
     * Kept as a nullable field; nothing in this class assigns it.
     */
    private var casualWaterUtil: ScrawlTools? = null
    private val mapEdit: Map<Int, Map<Int, LinkedList<*>>> = HashMap()
    /**
     * This holds the trimmed pad bitmap from message 291, or the raw pad bitmap from needSpace.
     * runnableUi reads it whenever mIsCreateBitmap is false.
     */
    private var mBitmap: Bitmap? = null
    private var mBitmapBg: Bitmap? = null
    /**
     * This is set on every pen-down in getDownXY. getUptime subtracts it from the pen-up time to
     * tell a tap from a stroke.
     */
    private var mStartTime: Long = 0
    /**
     * This is the last pen-up time. runnable compares the current time against it to decide
     * whether the pen has stayed up long enough to commit the glyph.
     */
    private var mOldTime: Long = 0

    private var isNotDraw = false
    /**
     * This is a blank, screen-sized transparent bitmap. It is created on first use by needSpace
     * and reused afterwards. runnableUi scales it to glyph size and inserts it as a space.
     */
    private var mCreatedBitmap: Bitmap? = null
    /**
     * This is a one-shot flag. needSpace sets it, and runnableUi consumes and clears it so that
     * exactly the next commit uses mCreatedBitmap instead of mBitmap.
     */
    private var mIsCreateBitmap = false
    private var mBitmapResize: Bitmap? = null
    /**
     * This is the note name used by save-as. It is reset to a default of the clock's milliseconds
     * modulo 10000 (0 to 9999), then replaced by any non-empty name the user types in either
     * dialog.
     */
    private var newNote = ""
    private var mPath: String? = null
    /**
     * Both save flows set this to true at the end. Nothing in this class clears it again.
     */
    var isFresh = false


    /**
     * This highlights toolbar child j + 1 and clears all others, so child 0 is never highlighted;
     * for example, j = 3 highlights child 4. Every child must be an ImageView. j = 0 and j = 5..7
     * (block, enter and delete themselves) show block, enter and delete, and any other j hides
     * them unless isType is "1".
     */
    fun highlightTool(j: Int) {
        if (j == 0 || j in 5..7) {
            v.findViewById<ImageView>(R.id.iv_block)!!.visibility = View.VISIBLE
            v.findViewById<ImageView>(R.id.iv_enter)!!.visibility = View.VISIBLE
            v.findViewById<ImageView>(R.id.iv_delete)!!.visibility = View.VISIBLE
        } else if (MyApplication.isType != "1") {
            v.findViewById<ImageView>(R.id.iv_block)!!.visibility = View.GONE
            v.findViewById<ImageView>(R.id.iv_enter)!!.visibility = View.GONE
            v.findViewById<ImageView>(R.id.iv_delete)!!.visibility = View.GONE
        }
        for (i in 0 until v.findViewById<LinearLayout>(R.id.ll_tool_bar).childCount) {
            if (i != j + 1 || i == 0) {
                (v.findViewById<LinearLayout>(R.id.ll_tool_bar).getChildAt(i) as ImageView).background = null
            } else {
                (v.findViewById<LinearLayout>(R.id.ll_tool_bar).getChildAt(i) as ImageView).background = ContextCompat.getDrawable(requireActivity(), R.drawable.bg_btn_room)
            }
        }
    }

    /**
     * Unlike highlightTool there is no offset here: child j of ll_draw gets the room background
     * and every other child loses its background. Every child must be an ImageView, or the cast
     * throws.
     */
    private fun highlightDrawTool(j: Int) {
        for (i in 0 until v.findViewById<LinearLayout>(R.id.ll_draw).childCount) {
            if (i != j) {
                (v.findViewById<LinearLayout>(R.id.ll_draw).getChildAt(i) as ImageView).background = null
            } else {
                (v.findViewById<LinearLayout>(R.id.ll_draw).getChildAt(i) as ImageView).background = ContextCompat.getDrawable(requireActivity(), R.drawable.bg_btn_room)
            }
        }
    }

    /**
     * Same rule as highlightDrawTool, applied to the shape bar ll_other. Index 0 is the oval, 1
     * the rectangle and 2 the arrow, matching the codes stored in MyApplication.circle.
     */
    private fun highlightOtherTool(j: Int) {
        for (i in 0 until v.findViewById<LinearLayout>(R.id.ll_other).childCount) {
            if (i != j) {
                (v.findViewById<LinearLayout>(R.id.ll_other).getChildAt(i) as ImageView).background = null
            } else {
                (v.findViewById<LinearLayout>(R.id.ll_other).getChildAt(i) as ImageView).background = ContextCompat.getDrawable(requireActivity(), R.drawable.bg_btn_room)
            }
        }
    }

    /**
     * Always 0. It is used only to build the hand-drawing path in initData.
     */
    private val draftId: Long = 0
    /**
     * editListJson, audioListJson and imageListJson are the serialized text boxes, voice bubbles
     * and pictures written into SaveNoteBean. initView sets all three to empty strings before any
     * save can read them.
     */
    lateinit var editListJson: String
    lateinit var audioListJson: String
    lateinit var imageListJson: String
    /**
     * This makes a fresh table name of the form write_ followed by the 32 hex digits of a random
     * UUID with its dashes removed, and stores it as TABLE_NAME. inEnterDisplay and initLiveData
     * later overwrite the key with word_ names when a note page is opened.
     */
    fun createTableName() {
        val uuid = UUID.randomUUID()
        val withoutDash = uuid.toString().replace("-".toRegex(), "") // "-" 被去除
        SharedPreferencesUtil.putValue(requireActivity(), Constant.TABLE_NAME, "write_$withoutDash")
    }

    /**
     * Renders every stored glyph of the current write table into the editor. It is called from
     * initView after the table name and the background are set.
     */
    private fun initWriteBean() {
        val writeBeanList = MyApplication.writeDao.getAllData()
        refreshWrite(writeBeanList)
    }

    /**
     * This turns each stored WriteBean back into an editor token. The bean's bitmap becomes an
     * ImageSpan covering the whole "[font]time[/font]" string, so the text is drawn as the glyph
     * image. A null list throws on the !! before any glyph is inserted.
     */
    private fun refreshWrite(beanList: List<WriteBean>?) {
        val editText = findViewById<HandRichTextEditor>(R.id.et_handdraw_content)!!.lastFocusEdit
        editText.visibility = View.VISIBLE
        for (i in beanList!!.indices) {
            val span = ImageSpan(requireActivity(), beanList[i].bitmapDrawable!!.bitmap)
            // This overwrites the shared companion field full_name as a side effect. The last bean
            // processed decides its value.
            full_name = beanList[i].time.toString()
            val stringBuilder = "$FONT_NAME_HEAD$full_name$FONT_NAME_TAIL"
            val spanString = SpannableString(stringBuilder)
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps text typed directly before or after the token out of
            // the image span, so each token stays one image.
            spanString.setSpan(span, 0, stringBuilder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            val curEditText = findViewById<HandRichTextEditor>(R.id.et_handdraw_content)!!.lastFocusEdit
            val selectionEnd = curEditText.selectionStart
            val editable = curEditText.editableText
            // A cursor that is negative (no selection) or at or past the end appends the glyph.
            // Any position inside the text inserts it there instead. For example, with 62
            // characters and the cursor at 31, the glyph goes between the first and second
            // 31-character tokens.
            if (selectionEnd < 0 || selectionEnd >= editable.length) {
                editable.append(spanString)
            } else {
                editable.insert(selectionEnd, spanString)
            }
        }
    }

    /**
     * DATA_POSITION picks the page background, with 0 as the default. Values 1 to 3 map to
     * specific mipmaps, and anything else falls back to write_bg.
     */
    private fun setActivityBg() {
        val position = SharedPreferencesUtil.getValue(requireActivity(), Constant.DATA_POSITION, 0) as Int
        bgPage(position)
    }

    /**
     * This is the fragment root. initView assigns it, and the highlight helpers read it, so they
     * must not run before initView.
     */
    private lateinit var v: View

    /**
     * Every branch does the same steps with a different resource. It decodes the image, scales it
     * to the screen size, overlays a fixed watermark text at 14 size rotated -30 degrees, and
     * rasterizes the result into zoomImg. zoomImg is a new bitmap on each call, so the shape
     * canvas must be rebuilt afterwards, as initView and the UpdateView message do.
     */
    private fun bgPage(res: Int){
        val drawable: Drawable
        var resultBitmap: Bitmap
        if (res == 1) {
            resultBitmap = BitmapFactory.decodeResource(requireActivity().resources, R.mipmap.bg)
            zoomImg = BitmapUtil.zoomImg(resultBitmap,ScreenUtil.getScreenWidth(requireContext()), ScreenUtil.getScreenHeight(requireContext()))!!
            drawable = Watermark.getInstance()
                    .setText("舒写笔记")//设置描述文字
                    .setTextSize(14f)//描述文字尺寸
                    .setRotation(-30f).show(zoomImg)
            // zoomImg now holds the watermarked page at the scaled size. It becomes the target of
            // the shape canvas and the image shown in iv_draw_arrow.
            zoomImg = drawableToBitmap(drawable, zoomImg.width, zoomImg.height)
        } else if (res == 2) {
            resultBitmap = BitmapFactory.decodeResource(requireActivity().resources, R.mipmap.bg1)
            zoomImg = BitmapUtil.zoomImg(resultBitmap,ScreenUtil.getScreenWidth(requireContext()), ScreenUtil.getScreenHeight(requireContext()))!!
            drawable = Watermark.getInstance()
                    .setText("舒写笔记")//设置描述文字
                    .setTextSize(14f)//描述文字尺寸
                    .setRotation(-30f).show(zoomImg)
            zoomImg = drawableToBitmap(drawable, zoomImg.width, zoomImg.height)
        } else if (res == 3) {
            resultBitmap = BitmapFactory.decodeResource(requireActivity().resources, R.mipmap.bg2)
            zoomImg = BitmapUtil.zoomImg(resultBitmap,ScreenUtil.getScreenWidth(requireContext()), ScreenUtil.getScreenHeight(requireContext()))!!
            drawable = Watermark.getInstance()
                    .setText("舒写笔记")//设置描述文字
                    .setTextSize(14f)//描述文字尺寸
                    .setRotation(-30f).show(zoomImg)
            zoomImg = drawableToBitmap(drawable, zoomImg.width, zoomImg.height)
        } else {
            resultBitmap = BitmapFactory.decodeResource(requireActivity().resources, R.mipmap.write_bg)
            zoomImg = BitmapUtil.zoomImg(resultBitmap,ScreenUtil.getScreenWidth(requireContext()), ScreenUtil.getScreenHeight(requireContext()))!!
            drawable = Watermark.getInstance()
                    .setText("舒写笔记")//设置描述文字
                    .setTextSize(14f)//描述文字尺寸
                    .setRotation(-30f).show(zoomImg)
            zoomImg = drawableToBitmap(drawable, zoomImg.width, zoomImg.height)
        }
        // The visible background is the watermark drawable itself, not zoomImg. Drawing shapes
        // into zoomImg therefore never changes iv_draw_bg.
        findViewById<ImageView>(R.id.iv_draw_bg)!!.setImageDrawable(drawable)
    }

    /**
     * This rasterizes the drawable at w × h in ARGB_8888, so the shape preview can clear it
     * to transparent.
     */
    fun drawableToBitmap(drawable: Drawable, w: Int, h: Int): Bitmap {
        val bitmap = Bitmap
                .createBitmap(
                        w,
                        h,
                        Bitmap.Config.ARGB_8888);
        val canvas = Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * This configures the width picker with three steps (60, 80 and 100) and starts it at the
     * saved WIDTH, which defaults to 60. Each change is saved and sent to both the pen pad and the
     * drawing board, so the two surfaces share one width.
     */
    fun load(v: View){
        val myView = v as BalloonPickerView

        //value layers for the thumb: 60~100, step 20
        myView.layerValues(60,100, 20)

        //default -> saved width
        val width = SharedPreferencesUtil.getValue(requireActivity(), Constant.WIDTH, 60) as Int
        myView.defaultValue(width)

        //color for dot on the thumb, outer then inner circle
        val outerCircle = Color.parseColor("#DBF9FD")
        val innerCircle = Color.parseColor("#512DA8")
        myView.setColorForThumb(outerCircle, innerCircle)

        //color for layer, first layer then the rest
        val firstLayer = Color.parseColor("#512DA8")
        val otherLayers = Color.parseColor("#BDBDBD")
        myView.setColorForLayer(firstLayer, otherLayers)

        //color for balloon, there is 1 color applied to all balloons
        val balColor = Color.parseColor("#512DA8")
        myView.setColorForBalloon(balColor)

        //color for balloon value
        val valueColor = Color.parseColor("#FFFFFF")
        myView.setColorForBalloonValue(valueColor)

        //color for desc text
        val descColor = Color.parseColor("#000000")
        myView.setColorOfDesc(descColor)

        //color for all value text min, max
        val valueColor2 = Color.parseColor("#000000")
        myView.setColorOfValue(valueColor2)

        //desc string
        myView.setDesc("请滑动选择宽度(dp)")
        // The Long value is narrowed to Int before it is stored and applied. Values in the 60 to
        // 100 range are unchanged by this.
        myView.setValueListener(object : BalloonPickerListener {
            override fun changed(value: Long) {
                SharedPreferencesUtil.putValue(requireActivity(), Constant.WIDTH, value.toInt())
                mDrawViewLayout?.setPaintWidth(value.toInt())
                drawingBoardView.setPaintWidth(value.toInt())

            }
        })
    }

    /**
     * When the activity was opened with a non-empty INTENT_STR extra, the page starts empty
     * through clearAll. A null or empty extra leaves stored content in place.
     */
    private fun initIntent(){
        val str = requireActivity().intent.getStringExtra(Constant.INTENT_STR)
        if (str != null && str.isNotEmpty()) {
            clearAll()
        }
    }
    /**
     * A failure while building or setting the path is only printed, so the rest of initView still
     * runs.
     */
    private fun initData() {
        findViewById<GraffitiView>(R.id.graffitiView)!!.setPicId("1")
        try {
            // With draftId 0 on API 29 and above, this gives
            // /data/data/com.calnorio.pen/handdraw/writePad/0/.
            mPath = getHandPath(draftId)
            findViewById<HandRichTextEditor>(R.id.et_handdraw_content)!!.setPath(mPath!!)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    lateinit var operateUtils: OperateUtils
    lateinit var operateView: OperateView

    /**
     * This opens the note held in MyApplication.inNewNote, at page position "1". It is run once,
     * from the "display" message, and only while MyApplication.isFirst is true. A null or empty
     * value does nothing.
     */
    fun inEnterDisplay(){
        val stringB = MyApplication.inNewNote
        if (stringB  != null && stringB.isNotEmpty()){
            // Position is fixed at "1", and the whole inNewNote string is kept as the name. That
            // name is then parsed as a MenuTitleBean JSON.
            val jsonB = TitlePositionBean("1", MyApplication.inNewNote)
            sPosition = jsonB.position
            if (jsonB.name != "") {
                val gsonB = JSON.parseObject(jsonB.name, MenuTitleBean::class.java)
                // The database work runs off the main thread. Only the final UI update switches
                // back to Main.
                GlobalScope.launch {
                    // This wipes every working table and inserts the note1 placeholder bitmap for
                    // position "1". Glyphs then come only from the table chosen below.
                    MyApplication.bitMapDao.deleteAll()
                    MyApplication.bitMapDao.resetId()
                    MyApplication.bitMapDao.insert("1",R.mipmap.note1)
                    //  清空书写表
                    MyApplication.writeDao.deleteAll()
                    MyApplication.savePointDao.deleteAll()
                    MyApplication.saveNoteDao.deleteAll()
                    //  在note_all表中插入数据
                    val referenceSave = MyApplication.saveNoteAllDao.getNoteById(gsonB.id.toInt())
                    // An empty list means the note has no pages yet. It gets one entry, word_
                    // followed by the note id, for sPosition, and both table keys are pointed at
                    // that table.
                    if (referenceSave?.notesJson == "") {
                        MyApplication.savePointDao.deleteAll()
                        MyApplication.noteItemBeans.clear()
                        val item = SaveNoteItemBean(sPosition, "word_${gsonB.id}")
                        MyApplication.noteItemBeans.add(item)
                        val listBean = SaveNoteListBean(MyApplication.noteItemBeans)
                        val refenceJson = JSON.toJSONString(listBean)
                        MyApplication.saveNoteAllDao.update(SqlNoteAllBean(referenceSave?.id, "", referenceSave?.createdTime,refenceJson))
                        SharedPreferencesUtil.putValue(requireActivity(), Constant.TABLE_NOTE_NAME, "word_${gsonB.id}")
                        SharedPreferencesUtil.putValue(requireActivity(), Constant.TABLE_NAME, "word_${gsonB.id}")
                        MyApplication.writeDao.loadFromTable("word_${gsonB.id}")
                        MyApplication.writeDao.deleteRowsWithoutBitmap()
                    } else {
                        // A non-empty list is searched for this position's glyph table. If none is
                        // found, a new word_ table is created and appended.
                        val referenceJsonSave = JSON.parseObject(referenceSave?.notesJson, SaveNoteListBean::class.java)
                        var initStatus = false
                        var num: Int? = null
                        // The first glyph-table (word_) entry with a matching position wins, and
                        // later duplicates are ignored.
                        wall@ for (i in referenceJsonSave.noteBeans.indices) {
                            if (referenceJsonSave.noteBeans[i].itemPosition == sPosition && referenceJsonSave.noteBeans[i].saveNoteBean.startsWith("word_")) {
                                initStatus = true
                                num = i
                                break@wall
                            }
                        }
                        // initStatus and num are set together, so num is non-null whenever
                        // initStatus is true.
                        if (initStatus) {
                            val referenceJsonName = referenceJsonSave.noteBeans[num!!].saveNoteBean
                            MyApplication.writeDao.loadFromTable(referenceJsonName)
                            SharedPreferencesUtil.putValue(requireActivity(), Constant.TABLE_NAME, referenceJsonName)
                            SharedPreferencesUtil.putValue(requireActivity(), Constant.TABLE_NOTE_NAME, referenceJsonName)
                            MyApplication.writeDao.deleteRowsWithoutBitmap()
                        } else {
                            //   创建新表
                            val uuid = UUID.randomUUID()
                            // The new glyph table name is word_ followed by 32 hex digits. It is
                            // loaded, stored under both keys and then recorded in the note's list,
                            // so reopening this position finds it.
                            val withoutDash = uuid.toString().replace("-".toRegex(), "") // "-" 被去除
                            MyApplication.writeDao.loadFromTable("word_$withoutDash")
                            MyApplication.savePointDao.deleteAll()
                            SharedPreferencesUtil.putValue(requireActivity(), Constant.TABLE_NAME, "word_$withoutDash")
                            SharedPreferencesUtil.putValue(requireActivity(), Constant.TABLE_NOTE_NAME, "word_$withoutDash")
                            MyApplication.writeDao.deleteRowsWithoutBitmap()
                            referenceJsonSave.noteBeans.add(SaveNoteItemBean(sPosition, "word_$withoutDash"))
                            val listBean = SaveNoteListBean(referenceJsonSave.noteBeans)
                            val refenceJson = JSON.toJSONString(listBean)
                            //  更新当前 notesJson
                            MyApplication.saveNoteAllDao.update(SqlNoteAllBean(referenceSave?.id, "", referenceSave?.createdTime, refenceJson))
                        }
                    }
                    // This clears the editor before re-rendering, so glyphs from the previous page
                    // are not kept. It then shows the note's icon, title, time and week, and makes
                    // it the current menuTitleBean.
                    withContext(Dispatchers.Main) {
                        findViewById<HandRichTextEditor>(R.id.et_handdraw_content)!!.lastFocusEdit.setText("")
                        refreshWrite(MyApplication.writeDao.getAllData())
                        findViewById<ImageView>(R.id.iv_icon)!!.setBackgroundResource(MyApplication.bitMapTitle[gsonB.caBg])
                        findViewById<TextView>(R.id.tv_title)!!.text = gsonB.name
                        findViewById<TextView>(R.id.tv_time)!!.text = gsonB.time
                        findViewById<TextView>(R.id.tv_week)!!.text = gsonB.week
                        MyApplication.menuTitleBean = gsonB
                    }
                }
            }
        }
    }

    /**
     * This loads the glyph table for the page position sent on int_test. positionB is a
     * TitlePositionBean JSON whose name is a MenuTitleBean JSON, or an empty string to stay in the
     * last note.
     */
    private fun initLiveData(positionB: String) {
        findViewById<MergerStatus>(R.id.ms_frag)!!.visibility = View.GONE
        // The payload is parsed on each call. Its position replaces sPosition before any table
        // lookup.
        val jsonB = JSON.parseObject(positionB, TitlePositionBean::class.java)
        sPosition = jsonB.position
        if (jsonB.name != "") {
            val gsonB = JSON.parseObject(jsonB.name, MenuTitleBean::class.java)
            // Unlike inEnterDisplay, this coroutine runs on the main dispatcher, so the database
            // calls and refreshWrite run on the UI thread.
            GlobalScope.launch(Dispatchers.Main) {
                MyApplication.bitMapDao.deleteAll()
                MyApplication.bitMapDao.resetId()
                //  清空书写表
                MyApplication.writeDao.deleteAll()
                MyApplication.savePointDao.deleteAll()
                MyApplication.saveNoteDao.deleteAll()
                //  在note_all表中插入数据
                val referenceSave = MyApplication.saveNoteAllDao.getNoteById(gsonB.id.toInt())
                if (referenceSave?.notesJson == "") {
                    MyApplication.noteItemBeans.clear()
                    val item = SaveNoteItemBean(sPosition, "word_${gsonB.id}")
                    MyApplication.noteItemBeans.add(item)
                    val listBean = SaveNoteListBean(MyApplication.noteItemBeans)
                    val refenceJson = JSON.toJSONString(listBean)
                    MyApplication.saveNoteAllDao.update(SqlNoteAllBean(referenceSave?.id, "", referenceSave?.createdTime,refenceJson))
                    SharedPreferencesUtil.putValue(requireActivity(), Constant.TABLE_NOTE_NAME, "word_${gsonB.id}")
                    SharedPreferencesUtil.putValue(requireActivity(), Constant.TABLE_NAME, "word_${gsonB.id}")
                    MyApplication.writeDao.loadFromTable("word_${gsonB.id}")
                    MyApplication.writeDao.deleteRowsWithoutBitmap()
                    val datas = MyApplication.writeDao.getAllData()
                    val dataDraw = datas.size
                    val size = findViewById<HandRichTextEditor>(R.id.et_handdraw_content)!!.allEdit.size
                    // This hides the last editor line when the glyph count equals 30 times the
                    // number of editor lines before the last one. For example, 2 lines and 30
                    // glyphs give 30 - 30 = 0, so the line is hidden. 1 line and 0 glyphs also
                    // gives 0.
                    if (dataDraw - (size - 1) * 30 == 0) {
                        findViewById<HandRichTextEditor>(R.id.et_handdraw_content)!!.hideLastEditText()
                    }
                    refreshWrite(datas)

                } else {
                    val referenceJsonSave = JSON.parseObject(referenceSave?.notesJson, SaveNoteListBean::class.java)
                    var initStatus = false
                    var num: Int? = null
                    // The first glyph-table (word_) entry with a matching position wins.
                    wall@ for (i in referenceJsonSave.noteBeans.indices) {
                        if (referenceJsonSave.noteBeans[i].itemPosition == sPosition && referenceJsonSave.noteBeans[i].saveNoteBean.startsWith("word_")) {
                            initStatus = true
                            num = i
                            break@wall
                        }
                    }
                    if (initStatus) {
                        val referenceJsonName = referenceJsonSave.noteBeans[num!!].saveNoteBean
                        MyApplication.writeDao.loadFromTable(referenceJsonName)
                        SharedPreferencesUtil.putValue(requireActivity(), Constant.TABLE_NAME, referenceJsonName)
                        SharedPreferencesUtil.putValue(requireActivity(), Constant.TABLE_NOTE_NAME, referenceJsonName)
                        MyApplication.writeDao.deleteRowsWithoutBitmap()
                        val datas = MyApplication.writeDao.getAllData()
                        val dataDraw = datas.size
                        val size = findViewById<HandRichTextEditor>(R.id.et_handdraw_content)!!.allEdit.size
                        if (dataDraw - (size - 1) * 30 == 0) {
                            findViewById<HandRichTextEditor>(R.id.et_handdraw_content)!!.hideLastEditText()
                        }
                        refreshWrite(datas)

                    } else {
                        //   创建新表
                        val uuid = UUID.randomUUID()
                        val withoutDash = uuid.toString().replace("-".toRegex(), "") // "-" 被去除
                        MyApplication.writeDao.loadFromTable("word_$withoutDash")
                        MyApplication.savePointDao.deleteAll()
                        SharedPreferencesUtil.putValue(requireActivity(), Constant.TABLE_NAME, "word_$withoutDash")
                        SharedPreferencesUtil.putValue(requireActivity(), Constant.TABLE_NOTE_NAME, "word_$withoutDash")
                        MyApplication.writeDao.deleteRowsWithoutBitmap()
                        val datas = MyApplication.writeDao.getAllData()
                        val dataDraw = datas.size
                        val size = findViewById<HandRichTextEditor>(R.id.et_handdraw_content)!!.allEdit.size
                        if (dataDraw - (size - 1) * 30 == 0) {
                            findViewById<HandRichTextEditor>(R.id.et_handdraw_content)!!.hideLastEditText()
                        }
                        refreshWrite(datas)
                        referenceJsonSave.noteBeans.add(SaveNoteItemBean(sPosition, "word_$withoutDash"))
                        val listBean = SaveNoteListBean(referenceJsonSave.noteBeans)
                        val refenceJson = JSON.toJSONString(listBean)
                        //  更新当前 notesJson
                        MyApplication.saveNoteAllDao.update(SqlNoteAllBean(referenceSave?.id, "", referenceSave?.createdTime,refenceJson))
                    }
                }
                withContext(Dispatchers.Main) {
                    findViewById<ImageView>(R.id.iv_icon)!!.setBackgroundResource(MyApplication.bitMapTitle[gsonB.caBg])
                    findViewById<TextView>(R.id.tv_title)!!.text = gsonB.name
                    findViewById<TextView>(R.id.tv_time)!!.text = gsonB.time
                    findViewById<TextView>(R.id.tv_week)!!.text = gsonB.week
                    MyApplication.menuTitleBean = gsonB
                }
            }
        } else {
            // With no note named, the last note is reused. Its list is searched the same way, but
            // nothing happens when its notesJson is empty.
            val referenceSave = MyApplication.saveNoteAllDao.lastNote
            GlobalScope.launch(Dispatchers.Main) {
                // In the new-table branch of this path the editor is not re-rendered. Only the
                // table keys and the note list are updated.
                if (referenceSave?.notesJson != ""){
                    val referenceJsonSave = JSON.parseObject(referenceSave?.notesJson, SaveNoteListBean::class.java)
                    var initStatus = false
                    var num: Int? = null
                    wall@ for (i in referenceJsonSave.noteBeans.indices) {
                        if (referenceJsonSave.noteBeans[i].itemPosition == sPosition && referenceJsonSave.noteBeans[i].saveNoteBean.startsWith("word_")) {
                            initStatus = true
                            num = i
                            break@wall
                        }
                    }
                    if (initStatus){
                        val referenceJsonName = referenceJsonSave.noteBeans[num!!].saveNoteBean
                        MyApplication.writeDao.loadFromTable(referenceJsonName)
                        SharedPreferencesUtil.putValue(requireActivity(), Constant.TABLE_NAME, referenceJsonName)
                        SharedPreferencesUtil.putValue(requireActivity(), Constant.TABLE_NOTE_NAME, referenceJsonName)
                        MyApplication.writeDao.deleteRowsWithoutBitmap()
                        val datas = MyApplication.writeDao.getAllData()
                        val dataDraw = datas.size
                        val size = findViewById<HandRichTextEditor>(R.id.et_handdraw_content)!!.allEdit.size
                        if (dataDraw - (size - 1) * 30 == 0) {
                            findViewById<HandRichTextEditor>(R.id.et_handdraw_content)!!.hideLastEditText()
                        }
                        refreshWrite(datas)

                    } else {
                        //   创建新表
                        val uuid = UUID.randomUUID()
                        val withoutDash = uuid.toString().replace("-".toRegex(), "") // "-" 被去除
                        MyApplication.writeDao.loadFromTable("word_$withoutDash")
                        MyApplication.savePointDao.deleteAll()
                        SharedPreferencesUtil.putValue(requireActivity(), Constant.TABLE_NAME, "word_$withoutDash")
                        SharedPreferencesUtil.putValue(requireActivity(), Constant.TABLE_NOTE_NAME, "word_$withoutDash")
                        MyApplication.writeDao.deleteRowsWithoutBitmap()
                        referenceJsonSave.noteBeans.add(SaveNoteItemBean(sPosition, "word_$withoutDash"))
                        val listBean = SaveNoteListBean(referenceJsonSave.noteBeans)
                        val refenceJson = JSON.toJSONString(listBean)
                        //  更新当前 notesJson
                        MyApplication.saveNoteAllDao.update(SqlNoteAllBean(referenceSave?.id, "", referenceSave?.createdTime,refenceJson))
                    }
                }
            }
        }
    }

    /**
     * This shows a single-line input dialog and hands tObject to textObjectEditListener, which
     * receives the input.
     */
    fun alert(tObject: TextObject) {
        DialogHelper.showLimitSingleInputDialog(requireActivity(), "新建文本", "请输入文本", textObjectEditListener(tObject))
    }


    /**
     * Created in initView.
     */
    lateinit var mVoicePlayer: VoicePlayer
    /**
     * This is bound in initView before anything else uses it. The click handlers, LiveData
     * observers and the width picker all write to it.
     */
    lateinit var drawingBoardView: DrawingBoardView

    private lateinit var menuWindow: SelectColorPopup

    /**
     * This is the handwriting pad. findViews assigns it, and later !! uses assume initView has
     * run.
     */
    var mDrawViewLayout: DrawViewLayout? = null

    /**
     * This is true when the last stroke lasted under 150 ms. runnableUi then clears the pad
     * instead of committing a glyph.
     */
    private var isTap = false
    /**
     * This is the tag given to the next floating EditText. It counts up from 0 and is reset to 0
     * when the page is cleared or saved.
     */
    var viewTagIndex = 0
    /**
     * editViewList, audioViewList and imageViewList hold the views placed on the page. The save
     * flows read audio and image views from these lists, and every clear resets them.
     */
    var editViewList: MutableList<EditTextBean> = mutableListOf()
    var audioViewList: MutableList<View> = mutableListOf()
    var imageViewList: MutableList<View> = mutableListOf()
    /**
     * Order matters here. The root, the drawing board and the OperateView are bound first, then
     * the LiveData observers, then the pen pad through findViews. setActivityBg must come before
     * canvas = Canvas(zoomImg), because zoomImg is lateinit and assigned only by bgPage.
     */
    override fun initView(view: View) {
        this.v = view
        drawingBoardView = findViewById<DrawingBoardView>(R.id.drawView)!!
        //最底层背景（遮罩层），把drawingBoardView设置为透明的话，就成了一个画板
        mBitmapBg = Bitmap.createBitmap(ScreenUtil.getScreenWidth(requireContext()), ScreenUtil.getScreenHeight(requireContext()), Bitmap.Config.ARGB_8888)

        operateUtils = OperateUtils(requireActivity())
        // mBitmapBg is a blank screen-sized ARGB_8888 bitmap. It serves as the base of every
        // OperateView, including the ones resetPageContainers creates.
        operateView = OperateView(requireContext(), mBitmapBg!!)
        val params =
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
            )
        operateView.layoutParams = params
        // OperateView fills rl_container, and pictures and text objects are added to it later by
        // fillContent.
        findViewById<RelativeLayout>(R.id.rl_container)!!.addView(operateView)
        // Commands on key_test are matched by string. Any other value, including the "Update" that
        // this class posts after saving, falls through the when without effect here.
        LiveDataBus.get().with("key_test", String::class.java).observe(this, Observer {
            when (it) {
                    "UpdateView" -> {
                        // The background is rebuilt first and the canvas second, because bgPage
                        // replaces zoomImg. Only then is a snapshot of iv_draw_bg handed to the
                        // board.
                        setActivityBg()
                        canvas = Canvas(zoomImg)
                        drawingBoardView.setBackgroundBitmap(BitmapUtil.loadBitmapFromView(findViewById<ImageView>(R.id.iv_draw_bg)))

                    }
                    "display" -> {
                        // Guarded by isFirst, so the note in inNewNote is opened at most once per
                        // time the flag is set.
                        if (MyApplication.isFirst){
                            inEnterDisplay()
                            MyApplication.isFirst = false
                        }
                    }
                    "ms_status_frag" -> {
                        // This resets to the plain pen and pushes a snapshot of rl_3 into the
                        // board background. It also hides the picture layer before the UI is
                        // adjusted for MyApplication.isType.
                        MyApplication.isViewOut = false
                        MyApplication.isPhotoEdit = false
                        MyApplication.isDrawArrow = false
                        drawingBoardView.setCanvasCode(1)
                        highlightDrawTool(0)
                        operateView.allImageList
                        drawingBoardView.setBackgroundBitmap(BitmapUtil.loadBitmapFromView(findViewById(R.id.rl_3)!!)!!)
                        findViewById<RelativeLayout>(R.id.rl_container)!!.visibility = View.GONE
                        findViewById<MergerStatus>(R.id.ms_frag)!!.visibility = if (MyApplication.isViewOut) View.GONE else View.VISIBLE
                        findViewById<LinearLayout>(R.id.ll_draw)!!.visibility = if (MyApplication.isViewOut) View.GONE else View.VISIBLE
                        // Type "0" is drawing only, "1" is handwriting only and sends 292 to show
                        // the editor and pad, and "2" is the audio layout. Other values leave the
                        // toolbar as it is.
                        when (MyApplication.isType) {
                            "0" -> {
                                findViewById<ImageView>(R.id.iv_write)!!.visibility = View.GONE
                                findViewById<ImageView>(R.id.iv_draw)!!.visibility = View.VISIBLE
                                v.findViewById<ImageView>(R.id.iv_block)!!.visibility = View.GONE
                                v.findViewById<ImageView>(R.id.iv_enter)!!.visibility = View.GONE
                                v.findViewById<ImageView>(R.id.iv_delete)!!.visibility = View.GONE
                            }
                            "1" -> {
                                findViewById<ImageView>(R.id.iv_write)!!.visibility = View.VISIBLE
                                findViewById<ImageView>(R.id.iv_draw)!!.visibility = View.GONE
                                findViewById<ImageView>(R.id.iv_audio)!!.visibility = View.GONE
                                findViewById<LinearLayout>(R.id.ll_draw)!!.visibility = View.GONE
                                findViewById<HandRichTextEditor>(R.id.et_handdraw_content)!!.visibility = View.VISIBLE
                                findViewById<DrawViewLayout>(R.id.brush_weight)!!.visibility = View.VISIBLE
                                drawingBoardView.visibility = View.GONE
                                val message = mHandler!!.obtainMessage()
                                message.obj = true
                                message.what = 292
                                mHandler!!.sendMessage(message)
                                MyApplication.isAsDraw = Constant.WRITE

                            }
                            "2" -> {
                                findViewById<LinearLayout>(R.id.ll_draw)!!.visibility = View.GONE
                                MyApplication.isAudio = true
                                // In the audio layout only toolbar children 0 and 12 stay visible.
                                // The toolbar therefore needs at least 13 ImageView children for
                                // both to be shown.
                                for (i in 0 until findViewById<LinearLayout>(R.id.ll_tool_bar)!!
                                        .childCount) {
                                    if (i == 0 || i == 12) {
                                        (findViewById<LinearLayout>(R.id.ll_tool_bar)!!.getChildAt(i) as ImageView).visibility =
                                            View.VISIBLE
                                    } else {
                                        (findViewById<LinearLayout>(R.id.ll_tool_bar)!!.getChildAt(i) as ImageView).visibility =
                                            View.GONE
                                    }
                                }
                            }
                        }

                    }
                }
        }
        )
        // Results arriving on ResultUrl are handled by resultUrlObserver with this fragment.
        LiveDataBus.get().with("ResultUrl", ResultUrl::class.java).observe(this, resultUrlObserver(this))
        // Each page-position payload reloads glyphs through initLiveData. A null payload throws on
        // the !!.
        LiveDataBus.get().with("int_test", String::class.java).observe(this, {
            initLiveData(it!!)
        })

        // This toggles the shape bar and the shape overlay iv_draw_arrow together. On hiding, a
        // snapshot of rl_3 is pushed into the board background, so the drawn shapes stay visible
        // after the overlay is gone.
        LiveDataBus.get().with("ll_other", String::class.java).observe(this, {
            if (findViewById<LinearLayout>(R.id.ll_other)!!.visibility == View.GONE) {
                findViewById<LinearLayout>(R.id.ll_other)!!.visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_draw_arrow)!!.visibility = View.VISIBLE
            } else {
                findViewById<LinearLayout>(R.id.ll_other)!!.visibility = View.GONE
                drawingBoardView.setBackgroundBitmap(BitmapUtil.loadBitmapFromView(findViewById(R.id.rl_3)))
                findViewById<ImageView>(R.id.iv_draw_arrow)!!.visibility = View.GONE
            }

        })

        // This always hides, with the same snapshot step as the hide branch of ll_other.
        LiveDataBus.get().with("ll_other_gone", String::class.java).observe(this, {
            findViewById<LinearLayout>(R.id.ll_other)!!.visibility = View.GONE
            drawingBoardView.setBackgroundBitmap(BitmapUtil.loadBitmapFromView(findViewById(R.id.rl_3)))
            findViewById<ImageView>(R.id.iv_draw_arrow)!!.visibility = View.GONE
        })

        mVoicePlayer = VoicePlayer()
        // These start empty, so a save before any serialization writes empty strings.
        editListJson = ""
        audioListJson = ""
        imageListJson = ""
        // When the app is already in drawing mode, this opens in drawing mode. highlightTool(1)
        // lights toolbar child 2, and message 293 hides the editor and pad.
        if (MyApplication.isAsDraw == Constant.DRAW) {
            highlightTool(1)
            val message = mHandler!!.obtainMessage()
            message.obj = true
            message.what = 293
            mHandler!!.sendMessage(message)
        }

        // The anonymous ArrayList subclasses start empty. small and smallPhoto replace the
        // app-wide point buffers, so points from an earlier screen are not reused.
        val list = object : ArrayList<SavePointBean>() {}
        val small = object : ArrayList<ControllerPoint>() {}
        val all = object : ArrayList<ArrayList<SavePointBean>>() {
            init {
                add(list)
            }
        }
        val smallPhoto = object : ArrayList<PhotoControllerPoint>() {}
        MyApplication.smallPointBeans = small
        MyApplication.smallPhotoPointBeans = smallPhoto
        val dm = resources.displayMetrics
        // The glyph size is 37 dp and the emotion size 27 dp in pixels, truncated. At density 2.75
        // this gives 101 and 74.
        mAllHandDrawSize = (dm.density * 37.0).toInt()
        mEmotionSize = (dm.density * 27.0).toInt()

        // findViews assigns mDrawViewLayout, so it must come before the !! calls on the next
        // lines.
        findViews(view)
        mDrawViewLayout!!.setActionCallback(this)
        mDrawViewLayout!!.showPad()
        initData()
        createTableName()
        // The popup is given this fragment as its click listener, so its submit button ends up in
        // onClick. The saved COLOR is loaded into it up front.
        menuWindow =
            SelectColorPopup(requireActivity(), this)
        val color = SharedPreferencesUtil.getValue(MyApplication.mContext, Constant.COLOR, Color.parseColor("#935fe7")) as Int
        menuWindow.setColor(color)
        setActivityBg()
        initWriteBean()
        // After 100 ms the board redraws, once layout has had a chance to run.
        Handler().postDelayed({ //刷新界面
            drawingBoardView.reDraw()
            drawingBoardView.postInvalidate()
        }, 100)
        findViewById<ImageView>(R.id.iv_back)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                this@FieldCharacterShapeFragment.requireActivity().finish()
            }
        })

        // The check mark saves through saveClickListener.
        findViewById<ImageView>(R.id.iv_check)!!.setOnClickListener (saveClickListener(this))

        // This switches to handwriting. It lights toolbar child 1, shows the editor and pad
        // through 292, clears the pad, clears the text, audio and view-out flags, and drops focus
        // from floating text boxes.
        findViewById<ImageView>(R.id.iv_write)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                highlightTool(0)
                if (MyApplication.isToast) {
                    Toast.makeText(requireActivity(), "手写", Toast.LENGTH_SHORT).show()
                }
                val message = mHandler!!.obtainMessage()
                message.obj = true
                message.what = 292
                mHandler!!.sendMessage(message)
                mDrawViewLayout!!.clearScreen()
                MyApplication.isAsDraw = Constant.WRITE
                drawingBoardView.reDraw()
                MyApplication.isText = false
                MyApplication.isAudio = false
                MyApplication.isViewOut = false
                editFocusClear()
            }
        })
        findViewById<ImageView>(R.id.iv_add)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                showDialog(v)
            }
        })
        // This switches to drawing. It lights toolbar child 2, shows the pen options in ll_draw,
        // hides the editor and pad through 293, and clears the text, audio, view-out and image
        // flags.
        findViewById<ImageView>(R.id.iv_draw)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                highlightTool(1)
                if (MyApplication.isToast) {
                    Toast.makeText(requireActivity(), "涂鸦", Toast.LENGTH_SHORT).show()
                }
                findViewById<LinearLayout>(R.id.ll_draw)!!.visibility = View.VISIBLE
                drawingBoardView.setCanvasCode(1)
                val message = mHandler!!.obtainMessage()
                message.obj = true
                message.what = 293
                mHandler!!.sendMessage(message)
                MyApplication.isText = false
                MyApplication.isAudio = false
                MyApplication.isViewOut = false
                MyApplication.isImage = false
                MyApplication.isAsDraw = Constant.DRAW
                imageViewAddAll()
            }
        })
        findViewById<ImageView>(R.id.iv_allowance)!!.setOnClickListener(textInsertClickListener(this))

        // Recording sets isAudio and lights toolbar child 4. The result goes to
        // recordingResultCallback.
        findViewById<ImageView>(R.id.iv_audio)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                highlightTool(3)
                MyApplication.isAudio = true
                if (MyApplication.isToast) { Toast.makeText(requireActivity(), "录音", Toast.LENGTH_SHORT).show() }
                // The input string is passed through to VoiceRecordContract unchanged.
                myActivityLauncher.launch("example")
                imageViewAddAll()
            }
        })

        // Despite its id, this button is wired to undoClickListener.
        findViewById<ImageView>(R.id.iv_audio_play)!!.setOnClickListener(undoClickListener(this))

        // Space, enter and delete act on the pad only in handwriting mode. In drawing mode they
        // only change the highlight.
        findViewById<ImageView>(R.id.iv_block)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                highlightTool(5)
                if (MyApplication.isToast) {
                    Toast.makeText(requireActivity(), "空格", Toast.LENGTH_SHORT).show()
                }
                if (MyApplication.isAsDraw == Constant.WRITE) {
                    mDrawViewLayout!!.block()
                }
                imageViewAddAll()
            }
        })
        findViewById<ImageView>(R.id.iv_enter)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                highlightTool(6)
                if (MyApplication.isToast) {
                    Toast.makeText(requireActivity(), "换行", Toast.LENGTH_SHORT).show()
                }
                if (MyApplication.isAsDraw == Constant.WRITE) {
                    mDrawViewLayout!!.enter()
                }
                imageViewAddAll()
            }
        })
        // In drawing mode, delete shows a prompt to switch to handwriting instead of deleting.
        findViewById<ImageView>(R.id.iv_delete)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                highlightTool(7)
                if (MyApplication.isAsDraw == Constant.WRITE) {
                    if (MyApplication.isToast) {
                        Toast.makeText(requireActivity(), "删除", Toast.LENGTH_SHORT).show()
                    }
                    mDrawViewLayout!!.delete()
                } else {
                    Toast.makeText(requireActivity(), "请切换手写", Toast.LENGTH_SHORT).show()
                }
                imageViewAddAll()
            }
        })
        // The popup is refreshed from the saved COLOR before it is shown at the bottom of fl_main.
        // The chosen colour is only applied when submit reaches onClick.
        findViewById<ImageView>(R.id.iv_pen_color)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                highlightTool(8)

                if (MyApplication.isToast) {
                    Toast.makeText(requireActivity(), "配色", Toast.LENGTH_SHORT).show()
                }
                val color = SharedPreferencesUtil.getValue(MyApplication.mContext, Constant.COLOR, Color.parseColor("#935fe7")) as Int
                menuWindow.setColor(color)
                //设置layout在PopupWindow中显示的位置
                menuWindow.showAtLocation(findViewById<View>(R.id.fl_main), Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 0)

                imageViewAddAll()
            }
        })
        // Each tap builds a new dialog around a freshly inflated picker, so the picker always
        // starts from the saved width.
        findViewById<ImageView>(R.id.iv_pen_width)!!.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View) {
                highlightTool(9)
                if (MyApplication.isToast) {
                    Toast.makeText(requireActivity(), "宽度", Toast.LENGTH_SHORT).show()
                }
                val builder = AlertDialog.Builder(requireActivity())
                val view = View.inflate(requireActivity(), R.layout.pen_editor, null)
                val myView = view.findViewById<BalloonPickerView>(R.id.balloon_picker)
                load(myView)
                builder.setView(view)
                val dialog = builder.create()
                dialog.show()
                imageViewAddAll()
            }
        })
        // This posts to ll_other, whose observer toggles the shape bar, and hides the pen options
        // so the two bars never show together.
        findViewById<ImageView>(R.id.iv_other)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                highlightTool(10)
                if (MyApplication.isToast) {
                    Toast.makeText(requireActivity(), "图形", Toast.LENGTH_SHORT).show()
                }
                LiveDataBus.get().with("ll_other").value = ""
                findViewById<LinearLayout>(R.id.ll_draw)!!.visibility = View.GONE
            }

        })
        // The switch icon is wired to clearClickListener.
        findViewById<ImageView>(R.id.iv_change)!!.setOnClickListener(clearClickListener(this))

        // Plain pen: photo-edit and arrow modes are off. In each of the four pen options the saved
        // colour is re-applied with the second argument 0, to the pad in handwriting mode and to
        // the board otherwise.
        findViewById<ImageView>(R.id.iv_1)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                MyApplication.isPhotoEdit = false
                MyApplication.isDrawArrow = false
                findViewById<LinearLayout>(R.id.ll_draw)!!.visibility = View.GONE
                val mCirclePaintColor = SharedPreferencesUtil.getValue(MyApplication.mContext, Constant.COLOR, Color.parseColor("#935fe7")) as Int
                if (MyApplication.isAsDraw == Constant.WRITE) {
                    mDrawViewLayout?.setPaint(mCirclePaintColor,0)
                } else {
                    drawingBoardView.setPaintColor(mCirclePaintColor,0)
                }
                highlightDrawTool(0)
            }
        })
        // Pen variant with isPhotoEdit and isPen set and the eraser off.
        findViewById<ImageView>(R.id.iv_2)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                MyApplication.isPhotoEdit = true
                MyApplication.isEraser = false
                MyApplication.isPen = true
                MyApplication.isDrawArrow = false
                findViewById<LinearLayout>(R.id.ll_draw)!!.visibility = View.GONE
                val mCirclePaintColor = SharedPreferencesUtil.getValue(MyApplication.mContext, Constant.COLOR, Color.parseColor("#935fe7")) as Int
                if (MyApplication.isAsDraw == Constant.WRITE) {
                    mDrawViewLayout?.setPaint(mCirclePaintColor,0)
                } else {
                    drawingBoardView.setPaintColor(mCirclePaintColor,0)
                }
                highlightDrawTool(1)
            }
        })
        // Same as iv_2 except that isPen is false.
        findViewById<ImageView>(R.id.iv_3)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                MyApplication.isPhotoEdit = true
                MyApplication.isPen = false
                MyApplication.isDrawArrow = false
                MyApplication.isEraser = false
                findViewById<LinearLayout>(R.id.ll_draw)!!.visibility = View.GONE
                val mCirclePaintColor = SharedPreferencesUtil.getValue(MyApplication.mContext, Constant.COLOR, Color.parseColor("#935fe7")) as Int
                if (MyApplication.isAsDraw == Constant.WRITE) {
                    mDrawViewLayout?.setPaint(mCirclePaintColor,0)
                } else {
                    drawingBoardView.setPaintColor(mCirclePaintColor,0)
                }
                highlightDrawTool(2)
            }
        })
        // Eraser: isEraser is set and isPen is left as it was.
        findViewById<ImageView>(R.id.iv_4)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                MyApplication.isPhotoEdit = true
                MyApplication.isDrawArrow = false
                MyApplication.isEraser = true
                findViewById<LinearLayout>(R.id.ll_draw)!!.visibility = View.GONE
                val mCirclePaintColor = SharedPreferencesUtil.getValue(MyApplication.mContext, Constant.COLOR, Color.parseColor("#935fe7")) as Int
                if (MyApplication.isAsDraw == Constant.WRITE) {
                    mDrawViewLayout?.setPaint(mCirclePaintColor,0)
                } else {
                    drawingBoardView.setPaintColor(mCirclePaintColor,0)
                }
                highlightDrawTool(3)
            }
        })
        // Each shape button captures its own index i. Tapping it switches to shape mode, turns
        // photo-edit off and lights that button.
        for (i in 0 until findViewById<LinearLayout>(R.id.ll_other)!!
                .childCount) {
            (findViewById<LinearLayout>(R.id.ll_other)!!.getChildAt(i) as ImageView).setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View) {
                    MyApplication.isDrawArrow = true
                    MyApplication.isPhotoEdit = false
                    highlightOtherTool(i)
                    // Indices 0 to 2 set the shape code (0 oval, 1 rectangle, 2 arrow). Any
                    // further child is lit but keeps the previous code.
                    when (i) {
                        0 -> {
                            MyApplication.circle = 0
                        }
                        1 -> {
                            MyApplication.circle = 1
                        }
                        2 -> {
                            MyApplication.circle = 2
                        }
                    }
                }
            })
        }
        // This runs after every listener is set, so clearAll can reach drawingBoardView and
        // mDrawViewLayout.
        initIntent()
        // The canvas draws into zoomImg, and paint is shared by the drag preview, redrawShapes and
        // drawArrow.
        canvas = Canvas(zoomImg)
        paint = Paint()
        paint.isAntiAlias = true
        // The overlay takes all touches while visible. Each drag shows a live preview, and lifting
        // the finger records the shape.
        findViewById<ImageView>(R.id.iv_draw_arrow)!!.setOnTouchListener(object : View.OnTouchListener {
            private var startX = 0f
            private var startY = 0f
            private var endX = 0f
            private var endY = 0f
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        startX = event.x
                        startY = event.y
                        // A tap without a move ends where it starts, so the shape it records
                        // is empty and draws nothing.
                        endX = startX
                        endY = startY
                        redrawShapes()
                    }
                    // Each move wipes zoomImg to transparent, replays every saved shape, then
                    // draws the one being dragged. The preview is rebuilt from scratch every
                    // frame.
                    MotionEvent.ACTION_MOVE -> {
                        endX = event.x
                        endY = event.y
                        Log.e("zx", "onTouch: $endX")
                        // CLEAR with drawPaint erases the whole bitmap, including the watermark
                        // page that bgPage put there.
                        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
                        canvas.drawPaint(paint)
                        // redrawShapes switches the xfermode back to SRC, so the shape drawn next
                        // paints normally instead of erasing.
                        redrawShapes()
                        //再绘制当前正在拖动的图形
                        paint.strokeWidth = mWidth.toFloat()
                        paint.color = mColor
                        // Rectangles and ovals are stroked and arrows are filled. Ovals are drawn
                        // only on API 21 and above, because this drawOval overload needs it.
                        if (MyApplication.circle == 1) {
                            paint.setStyle(Paint.Style.STROKE)
                            canvas.drawRect(startX, startY, endX, endY, paint)
                        } else if (MyApplication.circle == 0) {
                            paint.setStyle(Paint.Style.STROKE)
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                canvas.drawOval(startX, startY, endX, endY, paint)
                            }
                        } else if (MyApplication.circle == 2) {
                            paint.setStyle(Paint.Style.FILL)
                            drawArrow(startX, startY, endX, endY, mWidth, paint)
                        }

                        findViewById<ImageView>(R.id.iv_draw_arrow)!!.setImageBitmap(zoomImg)
                    }
                    // The recorded colour is whatever paint holds at lift time. After a drag that
                    // is mColor; after a tap it is the colour last set by redrawShapes.
                    MotionEvent.ACTION_UP -> {
                        //记录图形，便于重绘
                        shapes.add(Shapes(startX, startY, endX, endY, mWidth, paint.color, MyApplication.circle))
                    }
                }
                // Returning true keeps the rest of the gesture on this view, so ACTION_MOVE and
                // ACTION_UP arrive.
                return true //true拦截事件
            }
        })
    }

    //画箭头
    private fun drawArrow(sx: Float, sy: Float, ex: Float, ey: Float, width: Int, paint: Paint) {
        // This draws a filled wedge from the start point that ends in an arrowhead at the end
        // point, on the shared canvas rather than on a passed one. The head is arrowLength back
        // from the tip, and its half-widths are arrowWidth and twice arrowWidth.
        var arrowLength = 20 // 箭头的长度
        var arrowWidth = 5 // 箭头宽度
        // Width 5 gives an 8 by 30 head and width 10 gives 11 by 40. Any other width keeps 5 by
        // 20. mWidth is fixed at 5, so drag previews always use 8 by 30.
        when (width) {
            5 -> {
                arrowWidth = 8
                arrowLength = 30
            }

            10 -> {
                arrowWidth = 11
                arrowLength = 40
            }
        }
        // Worked example: start (0,0), end (100,0), width 5. lineLength is 100, and the head base
        // is at (70,0).
        val dx = ex - sx
        val dy = ey - sy
        val lineLength = Math.sqrt(dx * dx + dy.toDouble() * dy)
        // 箭头底部中点
        val arrX = (ex - dx * arrowLength / lineLength).toFloat()
        val arrY = (ey - arrowLength * dy / lineLength).toFloat()
        val baseX = arrX - sx
        val baseY = arrY - sy
        val baseLength = Math.sqrt(baseX * baseX + baseY.toDouble() * baseY)

        // 计算箭头轮廓点
        val innerX = arrowWidth * baseY / baseLength
        val innerY = arrowWidth * baseX / baseLength
        // For that example baseLength is 70, innerX is 0, innerY is 8, outerX is 0 and outerY is
        // 16. Both offsets are perpendicular to the shaft.
        val outerWidth = arrowWidth * 2
        val outerX = baseY * outerWidth / baseLength
        val outerY = outerWidth * baseX / baseLength

        // The outline runs (0,0), (70,-8), (70,-16), tip (100,0), (70,16), (70,8), then closes.
        // That is a thin wedge from the start, then barbs twice as wide at the head.
        val path = Path()
        path.moveTo(sx, sy)
        path.lineTo((arrX + innerX).toFloat(), (arrY - innerY).toFloat())
        path.lineTo((arrX + outerX).toFloat(), (arrY - outerY).toFloat())
        path.lineTo(ex, ey)
        path.lineTo((arrX - outerX).toFloat(), (outerY + arrY).toFloat())
        path.lineTo((arrX - innerX).toFloat(), (arrY + innerY).toFloat())
        path.close()

        canvas.drawPath(path, paint)
    }

    /**
     * This replays every recorded shape with its own colour, width and type, in the order they
     * were drawn. It then shows zoomImg in the overlay.
     */
    private fun redrawShapes() {
        // SRC replaces the pixels under each shape, including alpha, instead of blending with
        // them.
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC)
        for (shape in shapes) {
            paint.color = shape.color
            paint.strokeWidth = shape.width.toFloat()
            if (shape.circle == 1) { //矩形
                paint.setStyle(Paint.Style.STROKE)
                canvas.drawRect(shape.startX, shape.startY, shape.endX, shape.endY, paint)
            } else if (shape.circle == 0) { //椭圆
                paint.setStyle(Paint.Style.STROKE)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    canvas.drawOval(shape.startX, shape.startY, shape.endX, shape.endY, paint)
                }
            } else if (shape.circle == 2) { //箭头
                paint.setStyle(Paint.Style.FILL)
                drawArrow(shape.startX, shape.startY, shape.endX, shape.endY, shape.width, paint)
            }
        }


        findViewById<ImageView>(R.id.iv_draw_arrow)!!.setImageBitmap(zoomImg)


    }

    private fun drawOld() {
        paint.color = Color.BLACK
        matrix = Matrix()
        canvas.drawBitmap(zoomImg, matrix, paint)
    }
    /**
     * Everything is cleared only when both table wipes report 1. If either returns anything else,
     * the page and lists are left unchanged.
     */
    fun clearAll() {
        if (MyApplication.writeDao.deleteAll() == 1 && MyApplication.savePointDao.deleteAll() == 1) {
            findViewById<HandRichTextEditor>(R.id.et_handdraw_content)!!.lastFocusEdit.setText("")
            drawingBoardView.reDraw()
            mDrawViewLayout!!.clearScreen()
            drawingBoardView.setCanvasCode(0)
            drawingBoardView.postInvalidate()
            editViewList = mutableListOf()
            viewTagIndex = 0
            editListJson = ""
            audioViewList.clear()
            imageViewList.clear()
            // This swaps in a fresh OperateView and empties the voice bubbles.
            resetPageContainers()
            findViewById<RelativeLayout>(R.id.id_content)!!.background = null
        }
    }

    /**
     * This empties the text and picture layer and the voice bubbles, and puts a fresh OperateView
     * back into rl_container for later pictures and text objects.
     */
    fun resetPageContainers() {
        findViewById<RelativeLayout>(R.id.rl_container)!!.removeAllViews()
        operateView = OperateView(requireContext(), mBitmapBg!!)
        findViewById<RelativeLayout>(R.id.rl_container)!!.addView(operateView, RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT))
        findViewById<RelativeLayout>(R.id.play_layout)!!.removeAllViews()
    }
    /**
     * Only results that carry a point update the board. The bitmap becomes the board background.
     */
    override fun result(
            singleTouchView: SingleTouchView,
            bitmap: Bitmap,
            pointF: PointF?,
            sc: Float,
            d: Float
    ) {
        if (pointF != null) {
            drawingBoardView.setBackgroundBitmap(bitmap)
        }
    }

    /**
     * Result to crop.
     */
    val cropImage = registerForActivityResult(
            CropImage()
    ) { result -> if (result.toString().isNotEmpty()) {
        // A non-empty crop result shows the picture layer. Turning it into a file and adding it is
        // done only on API 29 and above; below that nothing is inserted.
        findViewById<RelativeLayout>(R.id.rl_container)!!.visibility = View.VISIBLE
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val file = uriToFileQ(requireActivity(),result)
            // A uri that gives no file adds nothing.
            if (file != null) fillContent(file.absolutePath)
        }
    }
    }

    /**
     * The input string passed to launch reaches VoiceRecordContract, and the result goes to
     * recordingResultCallback.
     */
    private val myActivityLauncher = registerForActivityResult(VoiceRecordContract(), recordingResultCallback(this))

    /**
     * This is the page position key used to look up glyph tables and to store page bitmaps. It
     * defaults to "1" and is replaced by every position received from the bus.
     */
    var sPosition: String = "1"

    /**
     * The decoded file becomes an image object on the current OperateView. setMultiAdd(true) is
     * set on every call before adding, so further pictures can be added.
     */
    fun fillContent(camera_path: String) {

        val originBitmap = BitmapFactory.decodeFile(camera_path)
        operateView.setMultiAdd(true)
        operateView.addItem(operateUtils.getImageObject(originBitmap, operateView, 5, 0, 0))
    }


    /**
     * Every committed shape is kept here for the life of the fragment. Each drag redraws all of
     * them.
     */
    private val shapes = ArrayList<Shapes>()
    private lateinit var paint: Paint
    private lateinit var canvas: Canvas
    private lateinit var zoomImg: Bitmap
    private lateinit var matrix: Matrix
    /**
     * This is the preview colour for shapes. It starts at IPenConfig.PEN_COLOUR and is not changed
     * in this class.
     */
    private var mColor = IPenConfig.PEN_COLOUR //颜色

    /**
     * Fixed stroke width for shapes, which also selects the 8 by 30 arrowhead.
     */
    private val mWidth = 5
    /**
     * This builds the overflow menu each time. It dims the window while the menu is open, and each
     * item dismisses the menu before acting.
     */
    fun showDialog(v: View) {
        //设置contentView
        val contentView: View
        contentView = LayoutInflater.from(requireActivity()).inflate(R.layout.popu_department, null)
        val mPopWindow: PopupWindow = PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        mPopWindow.setTouchable(true)
        mPopWindow.isOutsideTouchable = true
        contentView.background = ResourcesCompat.getDrawable(
                resources,
                R.drawable.manager_dialog_bg,
                requireActivity().theme
        )

        mPopWindow.setBackgroundDrawable(
                ResourcesCompat.getDrawable(
                        resources,
                        R.drawable.company,
                        requireActivity().theme
                )
        )
        //设置各个控件的点击响应
        val tvImage: TextView
        val tvPen: TextView
        val tvWrite: TextView
        val tvOut: TextView
        val tvNew: TextView
        val tvSave: TextView
        val tvSetting: TextView
        val tvSynchronization: TextView
        tvImage = contentView.findViewById<TextView>(R.id.tv_image)
        tvPen = contentView.findViewById<TextView>(R.id.tv_pen)
        tvWrite = contentView.findViewById<TextView>(R.id.tv_write)
        tvOut = contentView.findViewById<TextView>(R.id.tv_out)
        tvNew = contentView.findViewById<TextView>(R.id.tv_new)
        tvSave = contentView.findViewById<TextView>(R.id.tv_save)
        tvSetting = contentView.findViewById<TextView>(R.id.tv_setting)
        tvSynchronization = contentView.findViewById<TextView>(R.id.tv_synchronization)


        //测量View的宽高
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        // The content is measured first so its width is known before it is shown. With a 300 px
        // menu and a 90 px anchor, the x offset is -(300 - 60) = -240, so the menu's right edge
        // sits two thirds of the way across the anchor.
        mPopWindow.showAsDropDown(v, (-(contentView.measuredWidth - (v.width / 1.5))).toInt(), 0)
        ///设置背景色透明度
        val lp = requireActivity().window.attributes
        // The window dims to 0.7 while the popup is open. The dismiss listener restores 1.
        lp.alpha = 0.7f
        requireActivity().window.attributes = lp

        ///pop的dismiss监听, 用来重新设置背景色透明度
        mPopWindow.setOnDismissListener {
            val params = requireActivity().window.attributes
            params.alpha = 1f
            requireActivity().window.attributes = params
        }

        // The edit-only items show only when the activity was opened with a non-empty INTENT_STR
        // extra.
        val intent: String? = requireActivity().intent.getStringExtra(Constant.INTENT_STR)
        if (intent != null && intent.isNotEmpty()) {
            contentView.findViewById<LinearLayout>(R.id.ll_only_edit).visibility = View.VISIBLE

        } else {
            contentView.findViewById<LinearLayout>(R.id.ll_only_edit).visibility = View.GONE
        }
        // This clears every toolbar highlight, then opens the picker. The picked uri goes on to
        // cropImage, and the cropped file to fillContent.
        tvImage.setOnClickListener {
            mPopWindow.dismiss()
            if (MyApplication.isToast) {
                Toast.makeText(requireActivity(), "插入图片", Toast.LENGTH_SHORT).show()
            }
            val linearLayout = this.view!!.findViewById<LinearLayout>(R.id.ll_tool_bar)
            for (i in 0 until linearLayout.childCount) {
                (this.view!!.findViewById<LinearLayout>(R.id.ll_tool_bar).getChildAt(i) as ImageView).background = null
            }
            MyApplication.isText = false
            MyApplication.isImage = true
            myActivityLauncherO.launch("")
            imageViewAddAll()
        }
        // Pen mode and handwriting mode only store SWITCH_PEN as 2 or 1 and clear the text and
        // audio flags. Reading the value is left to other code.
        tvPen.setOnClickListener {
            mPopWindow.dismiss()
            SharedPreferencesUtil.putValue(requireActivity(), Constant.SWITCH_PEN, 2)
            if (MyApplication.isToast) {
                Toast.makeText(requireActivity(), "触摸笔模式", Toast.LENGTH_SHORT).show()
            }

            MyApplication.isText = false
            MyApplication.isAudio = false
        }
        tvWrite.setOnClickListener {
            mPopWindow.dismiss()
            SharedPreferencesUtil.putValue(requireActivity(), Constant.SWITCH_PEN, 1)
            if (MyApplication.isToast) {
                Toast.makeText(requireActivity(), "手写模式", Toast.LENGTH_SHORT).show()
            }
            MyApplication.isText = false
            MyApplication.isAudio = false
        }

        // Save-as is handled by saveAsClickListener, which keeps this popup so it can dismiss it.
        tvOut.setOnClickListener (saveAsClickListener(this@FieldCharacterShapeFragment, mPopWindow))

        // New page: this saves the current page as a note_ table, adds it to the last note's list,
        // then clears the page. The MyApplication view lists are appended to here and emptied at
        // the end, so entries left from an earlier flow would be saved too.
        tvNew.setOnClickListener {
            mPopWindow.dismiss()
            // Each voice bubble is saved as its tag and its left, top, right and bottom positions.
            for (i in 0 until audioViewList.size) {
                MyApplication.audioViewList.add(AudioItemBean(audioViewList[i].tag.toString(), audioViewList[i].left.toString(), audioViewList[i].top.toString(), audioViewList[i].right.toString(), audioViewList[i].bottom.toString(), "", 0))
            }
            audioListJson = JSON.toJSONString(MyApplication.audioViewList)
            for (i in 0 until imageViewList.size) {
                MyApplication.imageViewList.add(ImageItemBean(imageViewList[i].tag.toString(), (imageViewList[i] as SingleTouchView).centerPoint.x.toString(), (imageViewList[i] as SingleTouchView).centerPoint.y.toString(), (imageViewList[i] as SingleTouchView).imageScale.toString(), (imageViewList[i] as SingleTouchView).imageDegree.toString(), "", 0))
            }
            imageListJson = JSON.toJSONString(MyApplication.imageViewList)
            // The default name is a fixed prefix plus the clock's milliseconds modulo 10000.
            val menuName: MenuTitleBean= MenuTitleBean("未分类","未命名"+(System.currentTimeMillis() % 10000).toString())
            val menuNameJson = JSON.toJSONString(menuName)
            // The whole top_container is snapshotted. The snapshot becomes the board background
            // and the page bitmap stored for sPosition.
            val tmpBitmap = BitmapUtil.loadBitmapFromView(this.view!!.findViewById<RelativeLayout>(R.id.top_container))
            drawingBoardView.setBackgroundBitmap(tmpBitmap)
            MyApplication.bitMapDao.insert(sPosition,tmpBitmap!!)
            val noteName = SharedPreferencesUtil.getValue(requireActivity(), Constant.TABLE_NAME, "") as String
            // This copies the current glyph table, whose name comes from TABLE_NAME with an empty
            // string as the default.
            MyApplication.writeDao.copyTable(noteName)
            val uuid = UUID.randomUUID()
            val snoteName = uuid.toString().replace("-".toRegex(), "") // "-" 被去除
            SharedPreferencesUtil.putValue(requireActivity(), Constant.TABLE_NOTE_NAME, "note_${snoteName}")
            val allPoint = MyApplication.savePointDao.getAllPointData()
            val position = SharedPreferencesUtil.getValue(requireActivity(), Constant.DATA_POSITION, 0)
            // One SaveNoteBean is staged with the glyph table name, points, snapshot, page
            // background index and serialized overlays. It is then copied into note_ plus a UUID.
            val saveFlag =
                MyApplication.saveNoteDao.insert(
                SaveNoteBean(0, System.currentTimeMillis().toString(), menuNameJson, noteName, allPoint, tmpBitmap, position.toString(), editListJson, audioListJson, imageListJson))
            if (saveFlag) {
                // The copy and the cleanup run only when the insert succeeded. The cleanup also
                // needs the copy to return 1.
                val flag = MyApplication.saveNoteDao.copyTable("note_${snoteName}")
                if (flag == 1) {
                    // The point and staging tables are wiped only when the glyph wipe returns 1.
                    val flagWrite = MyApplication.writeDao.deleteAll()
                    if (flagWrite == 1) {
                        MyApplication.savePointDao.deleteAll()
                        MyApplication.saveNoteDao.deleteAll()
                    }

                    // The new list is rebuilt from the last note's current entries plus the new
                    // note_ entry. If that note's notesJson is empty, the entries already in
                    // MyApplication.noteItemBeans are kept instead.
                    val referenceSave = MyApplication.saveNoteAllDao.lastNote
                    if (referenceSave?.notesJson != ""){
                        val referenceJsonSave = JSON.parseObject(referenceSave?.notesJson, SaveNoteListBean::class.java)
                        MyApplication.noteItemBeans.clear()
                        if (referenceJsonSave != null) {
                            for (i in 0 until referenceJsonSave.noteBeans.size) {
                                MyApplication.noteItemBeans.add(
                                    SaveNoteItemBean(
                                        referenceJsonSave.noteBeans[i].itemPosition,
                                        referenceJsonSave.noteBeans[i].saveNoteBean
                                    )
                                )
                            }
                        }
                    }
                    MyApplication.noteItemBeans.add(SaveNoteItemBean(sPosition,"note_${snoteName}"))
                    val listBean = SaveNoteListBean(MyApplication.noteItemBeans)
                    //  添加 add到notesJson
                    val reJson = JSON.toJSONString(listBean)
                    MyApplication.saveNoteAllDao.update(SqlNoteAllBean(referenceSave?.id, "", System.currentTimeMillis().toString(), reJson))

                }
            }
            // Whether or not the save steps succeeded, the page is reset to a new write_ table and
            // cleared.
            createTableName()
            findViewById<HandRichTextEditor>(R.id.et_handdraw_content)!!.lastFocusEdit.setText("")
            drawingBoardView.reDraw()
            mDrawViewLayout!!.clearScreen()
            drawingBoardView.setCanvasCode(0)
            drawingBoardView.postInvalidate()
            editViewList = mutableListOf()
            viewTagIndex = 0
            editListJson = ""
            imageViewList.clear()
            audioViewList.clear()
            resetPageContainers()
            Toast.makeText(requireActivity(),"已存盘", Toast.LENGTH_SHORT).show()
            isFresh = true
            MyApplication.audioViewList.clear()
            MyApplication.imageViewList.clear()
            // Posting Update on key_test asks other screens to refresh their note lists.
            LiveDataBus.get().with("key_test").value = "Update"
        }

        // Save and export are handled by listeners elsewhere, each given this popup to dismiss.
        tvSave.setOnClickListener(saveNoteMenuClickListener(this@FieldCharacterShapeFragment, mPopWindow))
        contentView.findViewById<TextView>(R.id.tv_export).setOnClickListener(ExportClickListener(this, mPopWindow))

        // The page-list item is shown only when MyApplication.isHasDraw is false.
        if (MyApplication.isHasDraw) {
            contentView.findViewById<View>(R.id.v_pager2).visibility = View.GONE
            contentView.findViewById<TextView>(R.id.tv_page).visibility = View.GONE

        } else {
            contentView.findViewById<View>(R.id.v_pager2).visibility = View.VISIBLE
            contentView.findViewById<TextView>(R.id.tv_page).visibility = View.VISIBLE
        }
        contentView.findViewById<TextView>(R.id.tv_page).setOnClickListener {
            mPopWindow.dismiss()
            imageViewAddAll()
            startActivity(Intent(requireActivity(), WaterFallActivity::class.java))

        }

        tvSetting.setOnClickListener {
            mPopWindow.dismiss()
            startActivity(Intent(requireActivity(), SettingActivity::class.java))
        }
        tvSynchronization.setOnClickListener {
            mPopWindow.dismiss()
            Toast.makeText(requireActivity(), "\"同步\"功能敬请期待", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The message it sends has obj false and leaves what at its default of 0.
     */
    private var task: TimerTask = object : TimerTask() {
        override fun run() {
            val message = mHandler!!.obtainMessage()
            message.obj = false
            mHandler!!.sendMessage(message)
        }
    }

    private val runnable: Runnable = object : Runnable {
        override fun run() {
            // A glyph is committed once more than HAND_DRAW_TIME (300 ms) has passed since the
            // last pen-up. Until then the check repeats every `time` ms (100 by default), so the
            // commit lands roughly 300 to 400 ms after the pen lifts.
            if (System.currentTimeMillis() - mOldTime > HAND_DRAW_TIME) {
                mHandler!!.removeCallbacks(this)
                val message = mHandler!!.obtainMessage()
                message.obj = true
                message.what = 291
                mHandler!!.sendMessage(message)
            } else {
                mHandler!!.postDelayed(this, time.toLong())
            }
        }
    }

    /**
     * This handler runs on the thread that created the fragment. 291 commits a glyph, 292 shows
     * the editor and pad for handwriting, and 293 hides them for drawing.
     */
    var mHandler: Handler? = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                // A false obj skips the commit but still clears the pending poll.
                291 -> {
                    try {
                        if (msg.obj as Boolean) {
                            val penView = mDrawViewLayout!!.penView
                            if (penView != null) {
                                // The pad bitmap is trimmed with clearBlank(100), then runnableUi
                                // runs on this same handler, after the current message.
                                mBitmap = penView.clearBlank(100)
                                post(runnableUi)
                            }
                        }
                    } catch (e: Exception) {
                    } finally {
                        // Any exception is swallowed. The poll is removed even then, so a failed
                        // commit does not retry.
                        removeCallbacks(runnable)
                    }
                }
                // Handwriting mode: the pad and editor are shown, and the last editor line gets a
                // cursor and focus so glyphs land there.
                292 -> {
                    mDrawViewLayout?.visibility = View.VISIBLE
                    findViewById<HandRichTextEditor>(R.id.et_handdraw_content)!!.visibility = View.VISIBLE
                    findViewById<HandRichTextEditor>(R.id.et_handdraw_content)!!.setVisibilityEdit(View.VISIBLE)
                    findViewById<HandRichTextEditor>(R.id.et_handdraw_content)!!.setVisibilityClose(View.VISIBLE)
                    findViewById<HandRichTextEditor>(R.id.et_handdraw_content)!!.lastFocusEdit.isCursorVisible = true
                    findViewById<HandRichTextEditor>(R.id.et_handdraw_content)!!.lastFocusEdit.requestFocus()
                }
                // Drawing mode is the reverse of 292. Focus is cleared so key input does not land
                // in the editor, and the editor (a scroll view over drawView) leaves the touches
                // to the board.
                293 -> {
                    mDrawViewLayout?.visibility = View.GONE
                    findViewById<HandRichTextEditor>(R.id.et_handdraw_content)!!.visibility = View.GONE
                    findViewById<HandRichTextEditor>(R.id.et_handdraw_content)!!.setVisibilityEdit(View.GONE)
                    findViewById<HandRichTextEditor>(R.id.et_handdraw_content)!!.setVisibilityClose(View.GONE)
                    findViewById<HandRichTextEditor>(R.id.et_handdraw_content)!!.lastFocusEdit.isCursorVisible = false
                    findViewById<HandRichTextEditor>(R.id.et_handdraw_content)!!.lastFocusEdit.clearFocus()
                }
            }
        }
    }

    /**
     * This commits one glyph. It scales the chosen bitmap to mAllHandDrawSize square, stores it in
     * writeDao under a word_ name, and inserts a span token at the editor cursor. The pad is
     * cleared every time.
     */
    var runnableUi: Runnable = object : Runnable {

        public override fun run() {
            // A stroke shorter than 150 ms counts as a tap. It is dropped and nothing is stored.
            if (isTap) {
                mDrawViewLayout!!.clearScreen()
                return
            }
            // After needSpace the blank bitmap is used once. Otherwise the trimmed pad bitmap is
            // used.
            if (mIsCreateBitmap) {
                mBitmapResize = BitmapDrawUtils.resizeImage(mCreatedBitmap, mAllHandDrawSize, mAllHandDrawSize)
                mIsCreateBitmap = false
            } else {
                mBitmapResize = BitmapDrawUtils.resizeImage(mBitmap, mAllHandDrawSize, mAllHandDrawSize)
            }
            if (mBitmapResize != null) {
                val imageSpan = ImageSpan(requireActivity(), mBitmapResize!!)

                // The name is word_ followed by the current milliseconds, so two commits in the
                // same millisecond would share a name.
                full_name = LAST_NAME + System.currentTimeMillis()
                // The glyph is stored before it is shown, so refreshWrite can rebuild it later
                // from writeDao.
                MyApplication.writeDao.insert(full_name, mBitmapResize!!)
                val stringBuilder = "$FONT_NAME_HEAD$full_name$FONT_NAME_TAIL"
                val spanString = SpannableString(stringBuilder)
                spanString.setSpan(
                        imageSpan, 0, stringBuilder.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                val curEditText = findViewById<HandRichTextEditor>(R.id.et_handdraw_content)!!.lastFocusEdit
                val selectionStart = curEditText.selectionStart
                val editable = curEditText.editableText
                // Same placement rule as refreshWrite: an invalid cursor appends and a valid one
                // inserts.
                if (selectionStart < 0 || selectionStart >= editable.length) {
                    editable.append(spanString)
                } else {
                    editable.insert(selectionStart, spanString)
                }

            }
            mDrawViewLayout!!.clearScreen()
        }
    }

    /**
     * On API 29 and above this is a fixed path in the app data directory; below that it sits under
     * external storage plus ROOT_PATH. Both end in handdraw/writePad/draftId/.
     */
    fun getHandPath(draftId: Long): String {
        val path: String
        path = if (Build.VERSION.SDK_INT > 28){
            "/data/data/com.calnorio.pen" + File.separator + "handdraw" + File.separator +
                    "writePad" + File.separator + draftId + File.separator
        }else{
            Environment.getExternalStorageDirectory().path + ROOT_PATH + File.separator + "handdraw" + File.separator +
                    "writePad" + File.separator + draftId + File.separator
        }

        return path
    }

    /**
     * This returns a transparent bitmap the size of the screen, in ARGB_8888. runnableUi shrinks
     * it to glyph size, so a space takes one glyph cell.
     */
    private fun createBitmap(): Bitmap {
        val background = ColorDrawable(Color.TRANSPARENT)
        val metric = DisplayMetrics()
        requireActivity().windowManager.defaultDisplay.getMetrics(metric) // 获取屏幕宽高
        val width = metric.widthPixels
        val height = metric.heightPixels
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        background.draw(Canvas(bitmap))
        return bitmap
    }

    /**
     * This binds the pen pad. Any focus change or click in the editor shows the pad again.
     */
    private fun findViews(v: View) {
        val edit = findViewById<HandRichTextEditor>(R.id.et_handdraw_content)
        mDrawViewLayout = findViewById<DrawViewLayout>(R.id.brush_weight)
        findViewById<HandRichTextEditor>(R.id.et_handdraw_content)!!.setOnHandRichEditTextHasFocus(object : HandRichTextEditor.OnHandRichEditTextHasFocus {
            override fun onClickChange(v: View) {
                mDrawViewLayout!!.showPad()
            }

            override fun hasFocus(view: View) {
                mDrawViewLayout!!.showPad()
            }
        })
    }

    /**
     * On each resume the editor's last line takes focus with a visible cursor, and the shape bar
     * is hidden.
     */
    override fun onResume() {
        findViewById<HandRichTextEditor>(R.id.et_handdraw_content)!!.lastFocusEdit.requestFocus()
        findViewById<HandRichTextEditor>(R.id.et_handdraw_content)!!.lastFocusEdit.isCursorVisible = true
        findViewById<LinearLayout>(R.id.ll_other)!!.visibility = View.GONE
        super.onResume()
    }

    /**
     * 创建新的行
     */
    override fun createNewLine() {
        // The newline goes in at the cursor of the editor's last-focused line.
        val indext = findViewById<HandRichTextEditor>(R.id.et_handdraw_content)!!.lastFocusEdit.selectionStart
        val et = findViewById<HandRichTextEditor>(R.id.et_handdraw_content)!!.lastFocusEdit.text as Editable
        et.insert(indext, "\n")
    }

    /**
     * 获取本次抬笔时间戳
     *
     * @param upTime
     */
    override fun getUptime(upTime: Long) {
        // Worked example: a pen-down at 1000 ms and a pen-up at 1120 ms give 120 ms, under 150, so
        // the stroke is a tap. The idle poll starts only in handwriting mode, so drawing mode
        // never commits glyphs.
        mOldTime = upTime
        isTap = upTime - mStartTime < 150
        if (MyApplication.isAsDraw == Constant.WRITE) {
            mHandler!!.postDelayed(runnable, time.toLong())
        }
    }
    /**
     * This clears the current floating box and makes every EditText in rl_container non-focusable
     * and non-clickable, with no background, so later taps no longer open them.
     */
    private fun editFocusClear(){
        lastFocusEdit?.clearFocus()
        lastFocusEdit?.background = null
        for (i in 0 until findViewById<RelativeLayout>(R.id.rl_container)!!.childCount) {
            if (findViewById<RelativeLayout>(R.id.rl_container)!!.getChildAt(i) is EditText) {
                findViewById<RelativeLayout>(R.id.rl_container)!!.getChildAt(i).apply {
                    isFocusable = false
                    clearFocus() //恢复默认
                    background = null
                    isClickable = false
                }
            }
        }
    }
    /**
     * This cancels a pending commit poll so the current stroke is not turned into a glyph yet.
     */
    override fun stopTime() {
        mHandler!!.removeCallbacks(runnable)
    }

    /**
     * This is the newest floating text box on the picture layer. It is not the same as
     * HandRichTextEditor.lastFocusEdit, which is the handwriting editor line.
     */
    private var lastFocusEdit: EditText? = null

    /**
     * 获取当前的集合和坐标
     * x x坐标
     * y y坐标
     */
    override fun getDownXY(x: Float, y: Float) {
        // In text mode a pen-down drops a new text box at the touch point. In every mode it
        // records the down time and moves the editor cursor toward the touched glyph cell.
        lastFocusEdit?.clearFocus()
        lastFocusEdit?.background = null
        // The box is placed with margins equal to the touch coordinates, gets focus, and forces
        // the soft keyboard open.
        if (MyApplication.isText) {
            val editParam = RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            editParam.leftMargin = x.toInt()
            editParam.topMargin = y.toInt()
            val mRlContainer = findViewById<RelativeLayout>(R.id.rl_container)
            val edit = EditText(requireActivity())
            lastFocusEdit = edit
            edit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14F)
            // Left padding is 10 dp while right padding is 10 raw pixels. The box is at least 30
            // dp high and 100 dp wide.
            edit.setPadding(ScreenUtil.dip2px(requireActivity(),10f),0,10,0)
            edit.minHeight = ScreenUtil.dip2px(requireActivity(),30f)
            edit.minWidth = ScreenUtil.dip2px(requireActivity(),100f)
            edit.background = ContextCompat.getDrawable(requireActivity(),R.drawable.edit_bg)
            edit.hint = ""
            edit.isFocusable = true
            edit.requestFocus()
            val imm = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(edit,InputMethodManager.SHOW_FORCED)

            // The border follows focus only while text mode is on. After leaving text mode, focus
            // changes leave the background alone.
            edit.onFocusChangeListener = object : View.OnFocusChangeListener {
                override fun onFocusChange(v: View?, hasFocus: Boolean) {
                    if (!MyApplication.isText) {
                        return
                    }
                    if (hasFocus) {
                        v?.background = ContextCompat.getDrawable(requireActivity(), R.drawable.edit_bg)
                    } else {
                        v?.background = null
                        edit.clearFocus() //恢复默认
                    }
                }
            }
            edit.setOnLongClickListener(downXYLongClickListener)

            edit.addTextChangedListener(downXYTextWatcher(this, edit, x, y))
            // The tag is read before it is incremented, so the first box gets 0.
            edit.tag = viewTagIndex++
            mRlContainer!!.addView(edit, editParam)
        }
        // This time is paired with the pen-up time in getUptime to decide whether the stroke was a
        // tap.
        mStartTime = System.currentTimeMillis()
        val wm = requireActivity().windowManager
        val outMetrics = DisplayMetrics()
        wm.defaultDisplay.getMetrics(outMetrics)
        val mWidth = outMetrics.widthPixels
        val mHeight = outMetrics.heightPixels
        val editList = findViewById<HandRichTextEditor>(R.id.et_handdraw_content)!!.allEdit
        val rect = Rect()
        editList[0].getLocalVisibleRect(rect)
        val editText =
            findViewById<HandRichTextEditor>(R.id.et_handdraw_content)!!.lastFocusEdit
        // Splitting on the token tail gives one part per glyph token plus the text after the last
        // one.
        val mContentList = editText.text.toString().split(FONT_NAME_TAIL.toRegex()).toTypedArray()
        val lastIndex = mContentList.size.toString() + ""
        count =
            if (lastIndex.length > 1) lastIndex.substring(0, 1).toInt() + 1 else lastIndex.length
        //判断前面的几位升位
        val a = lastIndex.substring(0, lastIndex.length - 1)
        if (!TextUtils.isEmpty(a)) {
            count = lastIndex.substring(0, lastIndex.length - 1).toInt()
        }
        // This is the number of 37 dp glyph cells per row. At 1080 px width and density 3 it is
        // 1070 / 111 = 9.
        val Hor = ((mWidth - 10) / (37 * outMetrics.density)).toInt()
        val allRow = count / Hor + 1 // 所有行
        val lastRow = count % Hor // 最后一行个数

        val calculatY = y - SystemUtils.px2dip(
            requireActivity(),
            View.inflate(requireActivity(), getLayoutId(), null)
                .findViewById<LinearLayout>(R.id.ms_tool).height
        ) - SystemUtils.getStatusBarHeight(requireActivity())
        // y轴行数
        val rowIndex = (calculatY / (outMetrics.density * 27.0)).toInt() + 2
        // rowIndex is the touched row counting 27 dp per row, plus 2. colToTal is the fractional
        // column; for example, x = 540 on a 1080 px screen with 9 cells gives 4.5.
        val colToTal = x / mWidth * Hor
        // Only when count reaches the touched column is the cursor moved to that cell.
        if (count >= colToTal) { //达到某行的列数
            val lastLocY = Math.floor(colToTal.toDouble()).toInt()
            if (allRow >= rowIndex) {//达到某列的行数
                // The cell index is row-major. Row 3, column 4 with 9 per row gives (3 - 1) * 9 +
                // 4 = 22.
                val curIndex = (rowIndex - 1) * Hor + lastLocY
                if (curIndex >= count) { //超过一列的长度
                    isNotDraw = true
                    // Each token built by runnableUi is [font] (6) plus word_ (5) plus a 13-digit
                    // millisecond stamp plus [/font] (7), 31 characters in all. Multiples of 31
                    // therefore fall on token boundaries when every token has that length.
                    editText.setSelection(minOf(count * 31, editText.length()))
                } else {
                    isNotDraw = true
                    editText.setSelection(curIndex * 31)
                }
            }
        } else {
            // An empty editor leaves the cursor alone.
            if (editText.text.toString().isEmpty()) {
                return
            }
            isNotDraw = true
            editText.setSelection(minOf(count * 31, editText.length()))
        }
    }

    private var count = 0

    /**
     * Space: a pending stroke is committed first, and after time ms a blank glyph follows. With
     * nothing drawn, only the blank is committed. The poll is removed last so the stroke is not
     * committed a second time.
     */
    override fun needSpace() {
        val penView = mDrawViewLayout!!.penView
        if (penView != null) {
            if (penView.hasDraw) {
                mBitmap = penView.bitmap
                mHandler!!.post(runnableUi)
                // The delay lets the stroke commit finish and clear the pad before the one-shot
                // blank flag is set.
                mHandler!!.postDelayed(object : Runnable {
                    override fun run() {
                        mIsCreateBitmap = true
                        if (mCreatedBitmap == null) {
                            mCreatedBitmap = createBitmap()
                        }
                        mHandler!!.post(runnableUi)
                    }
                }, time.toLong())
            } else {
                mIsCreateBitmap = true
                if (mCreatedBitmap == null) {
                    mCreatedBitmap = createBitmap()
                }
                mHandler!!.post(runnableUi)
            }
        }
        // This cancels the idle poll, because needSpace has already queued its own commits.
        mHandler!!.removeCallbacks(runnable)
    }

    /**
     * At the start of a line, the backspace is handed to HandRichTextEditor and any pending commit
     * is cancelled. Elsewhere a DEL key event is sent through SystemUtils.
     */
    override fun deleteOnClick() {
        val index = findViewById<HandRichTextEditor>(R.id.et_handdraw_content)!!.lastFocusEdit.selectionStart
        if (index == 0) {
            findViewById<HandRichTextEditor>(R.id.et_handdraw_content)!!.onBackspacePress(findViewById<HandRichTextEditor>(R.id.et_handdraw_content)!!.lastFocusEdit)
            mHandler!!.removeCallbacks(runnable)
        } else {
            SystemUtils.sendKeyCode(KeyEvent.KEYCODE_DEL)
        }
    }

    /**
     * Same as deleteOnClick, with a null check on the handler.
     */
    override fun deleteOnLongClick() {
        val index =findViewById<HandRichTextEditor>(R.id.et_handdraw_content)!!.lastFocusEdit.selectionStart
        if (index == 0) {
            findViewById<HandRichTextEditor>(R.id.et_handdraw_content)!!.onBackspacePress(findViewById<HandRichTextEditor>(R.id.et_handdraw_content)!!.lastFocusEdit)
            if (mHandler != null) {
                mHandler!!.removeCallbacks(runnable)
            }
        } else {
            SystemUtils.sendKeyCode(KeyEvent.KEYCODE_DEL)
        }
    }

    /**
     * 显示键盘
     *
     * @param show
     */
    override fun showKeyboard(show: Boolean) {
        // Only show requests focus. The cursor is made visible either way.
        if (show) {
            findViewById<HandRichTextEditor>(R.id.et_handdraw_content)!!.lastFocusEdit.requestFocus()
        }
        findViewById<HandRichTextEditor>(R.id.et_handdraw_content)!!.lastFocusEdit!!.isCursorVisible = true
    }

    override fun onDestroy() {
        super.onDestroy()
        if (mHandler != null) {
            // The idle poll and queued glyph commits are dropped first: from here on every
            // mHandler!! throws NullPointerException, so nothing may post to or poll the handler
            // after destroy.
            mHandler!!.removeCallbacksAndMessages(null)
            mHandler = null
        }
    }

    /**
     * btn_change_pen toggles penConfig between 1 and 2, and any other value becomes 1. submit
     * saves the popup colour and applies it to both the pad and the board.
     */
    override fun onClick(v: View) {
        val penConfig = mDrawViewLayout!!.penConfig
        when (v.id) {
            R.id.btn_change_pen -> {
                mDrawViewLayout!!.penConfig = if (penConfig == 1) 2 else 1
            }
            R.id.submit -> {
                menuWindow.dismiss()
                SharedPreferencesUtil.putValue(requireActivity(), Constant.COLOR, menuWindow.color)
                mDrawViewLayout?.setPaint(menuWindow.color, 0)
                drawingBoardView.setPaintColor(menuWindow.color, 0)
            }
        }
    }

    /**
     * Save-as asks for a name, keeping the default on cancel, then opens BottomMoveToView. The
     * save itself runs in onPreviewSaved, only on API 29 and above, and uses the chosen image as the
     * page background.
     */
    private fun saveAsClickListener(
            fragment: FieldCharacterShapeFragment,
            mPopWindow: PopupWindow
    ) =
            View.OnClickListener {
                // The popup closes first. The save happens later, when BottomMoveToView calls
                // onPreviewSaved.
                mPopWindow.dismiss()
                //进行另存为新的笔记操作
                if (MyApplication.isToast) {
                    Toast.makeText(requireActivity(), "另存为", Toast.LENGTH_SHORT).show()
                }
                // This is the default name, used if the user confirms without typing.
                newNote = "未命名"+(System.currentTimeMillis() % 10000).toString()
                DialogHelper.showLimitSingleInputDialog(
                    requireActivity(), "另存为", "请输入笔记名称",
                        object : DialogHelper.OnDialogWithLimitCallClickListener {
                            override fun onPositiveClick(name: String?) {
                                // An empty or null name keeps the default.
                                if (name != null && name.isNotEmpty()){
                                    newNote = name
                                }
                                // The name is passed to the dialog as "message" only on API 29 and
                                // above.
                                val dialog = BottomMoveToView()
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                    val bundle = Bundle()
                                    bundle.putString("message", newNote)
                                    dialog.setArguments(bundle)
                                }
                                dialog.setOnBottomMoveToViewClickListener(
                                    object : BottomMoveToView.OnBottomMoveToViewClickListener {
                                        @RequiresApi(Build.VERSION_CODES.Q)
                                        override fun onPreviewSaved(url: String?) {
                                            // The chosen file becomes the page background. The
                                            // save then follows the same staging and copy steps as
                                            // a new page, with the file path stored as note_image.
                                            val camera_path = url
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                                if (camera_path != null) {
                                                    val bitmap = BitmapFactory.decodeFile(camera_path)
                                                    findViewById<ImageView>(R.id.iv_draw_bg)!!.setImageBitmap(
                                                        bitmap
                                                    )
                                                    // The picture layer entries store tag, centre, scale
                                                    // and rotation.
                                                    for (i in 0 until imageViewList.size) {
                                                        MyApplication.imageViewList.add(
                                                            ImageItemBean(
                                                                imageViewList[i].tag.toString(), (imageViewList[i] as SingleTouchView).centerPoint.x.toString(),
                                                                (imageViewList[i] as SingleTouchView).centerPoint.y.toString(),
                                                                (imageViewList[i] as SingleTouchView).imageScale.toString(),
                                                                (imageViewList[i] as SingleTouchView).imageDegree.toString(),
                                                                ""
                                                            )
                                                        )
                                                    }
                                                    imageListJson =
                                                        JSON.toJSONString(MyApplication.imageViewList)
                                                    for (i in 0 until audioViewList.size) {
                                                        MyApplication.audioViewList.add(
                                                            AudioItemBean(
                                                                audioViewList[i].tag.toString(), audioViewList[i].left.toString(),
                                                                audioViewList[i].top.toString(),
                                                                audioViewList[i].right.toString(),
                                                                audioViewList[i].bottom.toString(),
                                                                ""
                                                            )
                                                        )
                                                    }
                                                    audioListJson =
                                                        JSON.toJSONString(MyApplication.audioViewList)
                                                    val menuName: MenuTitleBean= MenuTitleBean("未分类",newNote,System.currentTimeMillis().toString())
                                                    val menuNameJson = JSON.toJSONString(menuName, true)
                                                    drawingBoardView.setBackgroundBitmap(BitmapUtil.loadBitmapFromView(findViewById(R.id.top_container)))
                                                    // The thumbnail is taken from the latest stored
                                                    // bitmap for sPosition when there is one, and from a
                                                    // snapshot of top_container otherwise. Either way it
                                                    // is stored again for sPosition.
                                                    val bitBean =
                                                        MyApplication.bitMapDao.getLatestByTime(sPosition)
                                                    // The thumbnail comes from the stored page bitmap
                                                    // for sPosition, else from top_container.
                                                    val tmpBitmap = bitBean.bitMap?.let { BitmapUtil.drawableToBitmap(it) } ?: BitmapUtil.loadBitmapFromView(findViewById(R.id.top_container))!!
                                                    MyApplication.bitMapDao.insert(
                                                        sPosition,
                                                        tmpBitmap
                                                    )
                                                    val noteName = SharedPreferencesUtil.getValue(
                                                        requireActivity(),
                                                        Constant.TABLE_NAME,
                                                        ""
                                                    ) as String
                                                    MyApplication.writeDao.copyTable(noteName)
                                                    val uuid = UUID.randomUUID()
                                                    val snoteName = uuid.toString().replace("-".toRegex(), "") // "-" 被去除
                                                    SharedPreferencesUtil.putValue(
                                                        requireActivity(),
                                                        Constant.TABLE_NOTE_NAME,
                                                        "note_${snoteName}"
                                                    )
                                                    val allPoint =
                                                        MyApplication.savePointDao.getAllPointData()
                                                    val position = SharedPreferencesUtil.getValue(
                                                        requireActivity(),
                                                        Constant.DATA_POSITION,
                                                        0
                                                    )
                                                    // Named arguments leave the SaveNoteBean's other
                                                    // fields at their defaults.
                                                    val saveFlag =
                                                        MyApplication.saveNoteDao.insert(
                                                            SaveNoteBean(
                                                                timestamp = System.currentTimeMillis().toString(),
                                                                menuName = menuNameJson,
                                                                noteName = noteName,
                                                                allPointData = allPoint,
                                                                png = tmpBitmap,
                                                                note_image = url!!,
                                                                page_position = position.toString(),
                                                                addText = editListJson,
                                                                addAudio = audioListJson,
                                                                addImage = imageListJson
                                                            )
                                                        )
                                                    if (saveFlag) {
                                                        val flag =
                                                            MyApplication.saveNoteDao.copyTable(
                                                                "note_${snoteName}"
                                                            )
                                                        if (flag == 1) {
                                                            val flagWrite =
                                                                MyApplication.writeDao.deleteAll()
                                                            if (flagWrite == 1) {
                                                                MyApplication.savePointDao.deleteAll()
                                                                MyApplication.saveNoteDao.deleteAll()
                                                            }
                                                            // Unlike the new-page flow, the list is updated only
                                                            // when the last note's notesJson is non-empty.
                                                            val referenceSave = MyApplication.saveNoteAllDao.lastNote
                                                            if (referenceSave?.notesJson != ""){
                                                                val referenceJsonSave = JSON.parseObject(referenceSave?.notesJson, SaveNoteListBean::class.java)
                                                                MyApplication.noteItemBeans.clear()
                                                                if (referenceJsonSave != null) {
                                                                    for (i in referenceJsonSave.noteBeans.indices){
                                                                        MyApplication.noteItemBeans.add(SaveNoteItemBean(referenceJsonSave.noteBeans[i].itemPosition,referenceJsonSave.noteBeans[i].saveNoteBean))
                                                                    }
                                                                }
                                                                MyApplication.noteItemBeans.add(SaveNoteItemBean(sPosition,"note_${snoteName}"))
                                                                val listBean = SaveNoteListBean(MyApplication.noteItemBeans)
                                                                //  添加 add到notesJson
                                                                val reJson = JSON.toJSONString(listBean)
                                                                MyApplication.saveNoteAllDao.update(SqlNoteAllBean(referenceSave?.id, "", System.currentTimeMillis().toString(), reJson))
                                                            }
                                                        }
                                                    }
                                                    // As with a new page, the page is reset whether or
                                                    // not the copy steps succeeded.
                                                    createTableName()
                                                    findViewById<HandRichTextEditor>(R.id.et_handdraw_content)!!.lastFocusEdit.setText(
                                                        ""
                                                    )
                                                    drawingBoardView.reDraw()
                                                    mDrawViewLayout!!.clearScreen()
                                                    drawingBoardView.setCanvasCode(0)
                                                    drawingBoardView.postInvalidate()
                                                    editViewList = mutableListOf()
                                                    viewTagIndex = 0
                                                    editListJson = ""
                                                    audioViewList.clear()
                                                    imageViewList.clear()
                                                    resetPageContainers()
                                                    Toast.makeText(
                                                        requireActivity(),
                                                        "已存盘",
                                                        Toast.LENGTH_SHORT
                                                    ).show()
                                                    MyApplication.imageViewList.clear()
                                                    MyApplication.audioViewList.clear()
                                                    LiveDataBus
                                                        .get()
                                                        .with("key_test")
                                                        .value = "Update"
                                                    isFresh = true
                                                } else {
                                                    Toast.makeText(
                                                        requireActivity(),
                                                        "此文件不存在",
                                                        Toast.LENGTH_SHORT
                                                    ).show()
                                                }
                                            }
                                        }

                                        // A name confirmed in the bottom dialog replaces newNote
                                        // unless it is empty.
                                        override fun onNameConfirmed(name: String?) {
                                            if (name != null && name.isNotEmpty()){
                                                newNote = name
                                            }
                                        }
                                    }
                                )
                                // The dialog is added through the child manager, and
                                // commitAllowingStateLoss allows the commit even after state has
                                // been saved.
                                val ft: FragmentTransaction = childFragmentManager.beginTransaction()
                                ft.add(dialog, "FG_DIALOG")
                                ft.commitAllowingStateLoss()

                            }

                            // Declining resets the name to a fresh default. No dialog is opened.
                            override fun onNegativeClick(name: String?) {
                                newNote = "未命名"+(System.currentTimeMillis() % 10000).toString()
                            }

                            override fun onCancelClick() {

                            }
                        }
                )
            }
    /**
     * getTask and setTask expose the TimerTask; this class does not schedule it.
     */
    fun getTask(): TimerTask {
        return task
    }

    fun setTask(task: TimerTask) {
        this.task = task
    }

    /**
     * getTime and setTime expose the poll interval, which is also used as the delay before polling
     * and before a space's blank glyph.
     */
    fun getTime(): Int {
        return time
    }

    fun setTime(time: Int) {
        this.time = time
    }

    /**
     * This exposes the commit poll so callers can cancel it with removeCallbacks.
     */
    fun getRunnable(): Runnable {
        return runnable
    }

    override fun onStop() {
        super.onStop()
    }

    fun imageViewAddAll() {}

    /**
     * 选择照片结果回调
     */
    private val myActivityLauncherO =
        registerForActivityResult(PictureSelectContract(), object : ActivityResultCallback<PictureBean> {
            // Only a result with a uri goes on to cropping. The crop result is handled by
            // cropImage.
            override fun onActivityResult(result: PictureBean) {
                if (result != null && result.uri != null) {
                    cropImage.launch(CropImageRequest(result.uri, 1, 1))
                }
            }
        })
    /**
     * getDownXY also inflates this layout to look up ms_tool.
     */
    override fun getLayoutId(): Int {
        return R.layout.fragment_field_character_shape
    }

    fun updateData(name: String) {
    }

    /**
     * "Update" on "key_test" is the note-list refresh signal.
     */
    fun updateNoteList() {
        LiveDataBus.get().with("key_test").value = "Update"
    }

    companion object {
        /**
         * Every glyph in the editor text is stored as FONT_NAME_HEAD + name + FONT_NAME_TAIL.
         * getDownXY splits on the tail to count tokens.
         */
        const val FONT_NAME_HEAD = "[font]"
        const val FONT_NAME_TAIL = "[/font]"
        /**
         * This is the idle time in milliseconds that the pen must stay up before runnable commits
         * the glyph.
         */
        const val HAND_DRAW_TIME = 300
        /**
         * Prefix of the glyph names made by runnableUi, and also of the glyph tables chosen in
         * inEnterDisplay and initLiveData.
         */
        private const val LAST_NAME = "word_"
        /**
         * These are set in initView from the screen density. Being companion fields, they are
         * shared by every instance.
         */
        var mAllHandDrawSize = 0
        var mEmotionSize = 0
        /**
         * This is scratch storage for the last token name. Both runnableUi and refreshWrite
         * overwrite it, and every instance shares it.
         */
        private var full_name = ""
        /**
         * This is appended to the external storage path in getHandPath below API 29.
         */
        val ROOT_PATH = File.separator + "com.calnorio.pen"
    }
}
