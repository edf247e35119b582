/*
 * Opens either a PDF under a drawing overlay or the note editor pager, chosen by whether the PATH
 * extra is empty. Much of the state lives in MyApplication statics: onCreate clears the text and
 * audio flags, and PDF mode switches the drawing flag and restores it in onDestroy. Note mode
 * loads a saved note only after the sticky NoteEvent has arrived and the editor fragment has
 * resumed, in either order. In PDF mode the image button chains picture selection, cropping and a
 * ResultUrl message into a new picture view, and the alert waiter runs between onStart and onStop.
 */
package com.calnorio.pen.mupdf

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.Observer
import com.alibaba.fastjson.JSON
import com.calnorio.pen.Constant
import com.calnorio.pen.MyApplication
import com.calnorio.pen.R
import com.calnorio.pen.audio.VoicePlayer
import com.calnorio.pen.bean.EditTextBean
import com.calnorio.pen.bean.MenuTitleBean
import com.calnorio.pen.bean.ResultUrl
import com.calnorio.pen.event.NoteEvent
import com.calnorio.pen.field_character.DrawViewLayout
import com.calnorio.pen.field_character.HandRichTextEditor
import com.calnorio.pen.fragment.BlankLeftFragment
import com.calnorio.pen.fragment.BlankRightFragment
import com.calnorio.pen.fragment.ChineseFragment
import com.calnorio.pen.fragment.FieldCharacterShapeFragment
import com.calnorio.pen.fragment.inEnterDisplayLoader
import com.calnorio.pen.helper.ImageLoadHelper
import com.calnorio.pen.livedata.LiveDataBus
import com.calnorio.pen.new_code.NewDrawPenView
import com.calnorio.pen.result.CropImage
import com.calnorio.pen.result.CropImageRequest
import com.calnorio.pen.result.VoiceRecordContract
import com.calnorio.pen.result.PictureSelectContract
import com.calnorio.pen.utils.ScreenUtil
import com.calnorio.pen.utils.SharedPreferencesUtil
import com.calnorio.pen.utils.TimeUtil
import com.calnorio.pen.view.SingleTouchView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.UUID
import kotlin.jvm.internal.Ref

/**
 * Editor screen. With a PATH it shows that PDF under a writing overlay with its own tool bar
 * (PDF mode); with an empty PATH it hosts the note editor fragment and its sibling pages in a
 * pager (note mode). Both modes share the "more" popup.
 */
class FieldCharacterShapeActivity : AppCompatActivity(), NewDrawPenView.TimeListener {
    var muPDFCore: MuPDFCore? = null
    var mAlertDialog: AlertDialog? = null
    /**
     * Volatile, so a write on one thread is seen by reads on any other; createAlertWaiter sets it
     * and destroyAlertWaiter clears it.
     */
    @Volatile
    var mAlertsActive = false
    var mAlertBuilder: AlertDialog.Builder? = null
    var mVoicePlayer: VoicePlayer? = null
    val audioViewList: MutableList<View> = ArrayList()
    val imageViewList: MutableList<View> = ArrayList()
    var editViewList: MutableList<EditTextBean> = ArrayList()
    var editListJson: String = ""
    var audioListJson: String = ""
    var imageListJson: String = ""
    /**
     * Tag for the next text box; getDownXY gives each new box the current value and then
     * increments it, so tags run 0, 1, 2 and so on.
     */
    var viewTagIndex = 0
    var isFresh = false
    var mDrawViewLayout: DrawViewLayout? = null
    lateinit var mRichEditor: HandRichTextEditor
    var mHandler: Handler? = null
    var openedNoteJson: String? = null
    var popupWindow: PopupWindow? = null
    var docView: ReaderView? = null

    private var alertTask: AlertWaiterTask? = null
    private var isNoteMode = false
    /**
     * The drawing mode found on entering PDF mode, written back in onDestroy; it stays null in
     * note mode, so nothing is restored there.
     */
    private var asDrawBefore: String? = null
    /**
     * The most recent text box, whose focus is cleared on the next overlay touch.
     */
    private var lastEdit: EditText? = null
    /**
     * Set when iv_image starts a selection and cleared when its crop result is inserted, so each
     * press adds at most one picture.
     */
    private var pendingPicture = false
    /**
     * editorFragment, noteRequested and noteLoaded are the three gates checked by tryLoadNote.
     */
    private var editorFragment: FieldCharacterShapeFragment? = null
    private var noteRequested = false
    private var noteLoaded = false

    /**
     * Launchers are registered while the activity is being constructed, because
     * registerForActivityResult must be called before the activity starts.
     */
    private val audioLauncher =
        registerForActivityResult(VoiceRecordContract(), AudioResultCallback(this))
    private val cropLauncher =
        registerForActivityResult(CropImage()) { CropImageResultCallback.onActivityResult(it) }
    /**
     * A cancelled selection has no uri and goes no further; a chosen picture goes straight to
     * cropping.
     */
    private val pictureLauncher =
        registerForActivityResult(PictureSelectContract()) { b ->
            if (b.uri != null) cropLauncher.launch(CropImageRequest(b.uri, 1, 1))
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_field_character_shape)
        // No text or audio mode is left over from an earlier screen.
        MyApplication.isText = false
        MyApplication.isAudio = false
        // The opened note's JSON, parsed later by tryLoadNote.
        openedNoteJson = intent.getStringExtra(Constant.VALUE)
        // TYPE overwrites the global only when the extra is present; otherwise the value left by
        // an earlier screen stays.
        intent.getStringExtra(Constant.TYPE)?.let { MyApplication.isType = it }
        val path = intent.getStringExtra(Constant.PATH)
        // A null or empty PATH means note mode; this flag decides the layout, the popup entries
        // and whether a NoteEvent is acted on.
        isNoteMode = path.isNullOrEmpty()
        if (isNoteMode) {
            // Registered before the pager adds its fragments, so the editor fragment's first
            // resume is seen; false limits it to fragments held directly by this manager.
            supportFragmentManager.registerFragmentLifecycleCallbacks(object :
                FragmentManager.FragmentLifecycleCallbacks() {
                override fun onFragmentResumed(fm: FragmentManager, f: Fragment) {
                    if (f is FieldCharacterShapeFragment) {
                        editorFragment = f
                        // Called on every resume of the editor, but tryLoadNote does its work only
                        // once.
                        tryLoadNote()
                    }
                }
            }, false)
        }
        // A sticky NoteEvent is delivered during register, so the mode is known before it.
        EventBus.getDefault().register(this)
        findViewById<View>(R.id.iv_more)!!.setOnClickListener { showPopup(it) }
        // Outside note mode PATH is non-empty, so path is not null here.
        if (isNoteMode) initNoteMode() else initPdfMode(path!!)
    }

    private fun initNoteMode() {
        findViewById<View>(R.id.fl_pdf)!!.visibility = View.GONE
        findViewById<View>(R.id.ll_tool_bar)!!.visibility = View.GONE
        findViewById<View>(R.id.ll_page_bar)!!.visibility = View.GONE
        val pager = findViewById<NotePager>(R.id.vp_note)!!
        pager.visibility = View.VISIBLE
        // ChineseFragment relies on setUserVisibleHint, and must never be the first current page.
        pager.adapter = object : FragmentPagerAdapter(
            supportFragmentManager,
            FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT
        ) {
            // Four pages: blank pages at both ends around the editor and ChineseFragment.
            override fun getCount(): Int = 4

            override fun getItem(position: Int): Fragment = when (position) {
                0 -> BlankLeftFragment()
                1 -> FieldCharacterShapeFragment()
                2 -> ChineseFragment()
                else -> BlankRightFragment()
            }
        }
        // Page 1 is the editor, so it is the first current page.
        pager.currentItem = 1
    }

    private fun initPdfMode(path: String) {
        findViewById<View>(R.id.fl_pdf)!!.visibility = View.VISIBLE
        findViewById<View>(R.id.ll_tool_bar)!!.visibility = View.VISIBLE
        findViewById<View>(R.id.ll_page_bar)!!.visibility = View.VISIBLE
        findViewById<View>(R.id.vp_note)!!.visibility = View.GONE
        mAlertBuilder = AlertDialog.Builder(this)
        mVoicePlayer = VoicePlayer()
        mHandler = Handler(Looper.getMainLooper())
        // Hidden pad and editor: the save and undo pieces only reset them.
        mDrawViewLayout = findViewById(R.id.act_brush_weight)
        mRichEditor = findViewById(R.id.act_et_handdraw_content)!!
        // The save's copyTable needs a table name.
        createTableName()
        // Strokes are stored for undo while this screen is open.
        asDrawBefore = MyApplication.isAsDraw
        // The previous value was saved just above, so onDestroy can restore it even if the PDF
        // fails to open and finish() runs.
        MyApplication.isAsDraw = Constant.DRAW
        MyApplication.smallPointBeans = ArrayList()
        // Points stored by an earlier session are cleared, so undo starts empty.
        MyApplication.savePointDao.deleteAll()
        findViewById<NewDrawPenView>(R.id.myglsurface_view)!!.setGetTimeListener(this)

        // If MuPDFCore cannot open the file the screen ends here; the rest of initPdfMode is
        // skipped, and onStart finds no core.
        val core = try {
            MuPDFCore(this, path)
        } catch (e: Exception) {
            Toast.makeText(this, "无法打开文件", Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        muPDFCore = core
        val pageNum = findViewById<TextView>(R.id.tv_page_num)!!
        val reader = ReaderView(this)
        // index is zero-based, so the first of ten pages shows 1/10.
        reader.setOnPageChangeListener { index, count -> pageNum.text = "${index + 1}/$count" }
        reader.setAdapter(MuPDFPageAdapter(this, core))
        findViewById<FrameLayout>(R.id.fl_reader)!!.addView(
            reader,
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
        docView = reader
        findViewById<View>(R.id.iv_page_prev)!!.setOnClickListener { reader.moveToPrevious() }
        findViewById<View>(R.id.iv_page_next)!!.setOnClickListener { reader.moveToNext() }

        findViewById<View>(R.id.iv_back)!!.setOnClickListener { finish() }
        findViewById<View>(R.id.iv_pen)!!.setOnClickListener {
            // Tool index 0 highlights bar child 1, the pen button.
            highlightTool(0)
            MyApplication.isText = false
            MyApplication.isAudio = false
        }
        findViewById<View>(R.id.iv_image)!!.setOnClickListener {
            highlightTool(1)
            // Set before launching so the later crop result can be recognised as this request's.
            pendingPicture = true
            pictureLauncher.launch("")
        }
        findViewById<View>(R.id.iv_text)!!.setOnClickListener(TextModeClickListener(this))
        findViewById<View>(R.id.iv_audio)!!.setOnClickListener {
            highlightTool(3)
            audioLauncher.launch("example")
        }
        findViewById<View>(R.id.iv_undo)!!.setOnClickListener(UndoClickListener(this))

        // Only a crop result asked for by iv_image inserts a picture; stale values and the
        // popup's empty ResultUrl are skipped.
        LiveDataBus.get().with("ResultUrl", ResultUrl::class.java).observe(this, Observer { r ->
            val url = r?.url
            if (pendingPicture && r?.tag == "result_url" && url != null) {
                pendingPicture = false
                // Pictures that text mode or undo took off the container are put back first, so
                // the new one is added after them.
                imageViewAddAll()
                val v = SingleTouchView(this)
                v.tag = url.toString()
                findViewById<RelativeLayout>(R.id.top_container_image)!!.addView(
                    v,
                    RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                )
                // The view is added and listed before its bitmap exists; the load runs in the
                // background and its callbacks get the result on the main thread.
                imageViewList.add(v)
                ImageLoadHelper.loadBitmap(
                    this,
                    url.toString(),
                    ImageViewBitmapCallback(v),
                    ImageViewFailedCallback
                )
            }
        })
    }

    /**
     * The "more" popup. Saving a category is offered in PDF mode only: in note mode it would
     * snapshot the hidden overlay and clear the fragment's working tables.
     */
    fun showPopup(anchor: View) {
        val content = LayoutInflater.from(this).inflate(R.layout.popup_editor_more, null)
        // Focusable, so the back key closes the popup.
        val popup = PopupWindow(
            content,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            true
        )
        // A background drawable is set so that touches outside the popup dismiss it.
        popup.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        val saveCategory = content.findViewById<TextView>(R.id.tv_save_category)!!
        if (isNoteMode) {
            saveCategory.visibility = View.GONE
        } else {
            saveCategory.setOnClickListener(SaveCategoryClickListener(this, popup))
        }
        content.findViewById<TextView>(R.id.tv_export_print)!!
            .setOnClickListener(ShowToolDialogClickListener(this, popup))
        content.findViewById<TextView>(R.id.tv_close)!!.setOnClickListener(PopupDismissListener(popup))
        popup.showAsDropDown(anchor)
        popupWindow = popup
    }

    /**
     * Highlights child j + 1 of the tool bar (child 0 is the back button); all others lose it.
     */
    fun highlightTool(j: Int) {
        val bar = findViewById<LinearLayout>(R.id.ll_tool_bar)!!
        for (i in 0 until bar.childCount) {
            // E.g. j 0 marks child 1 and j 3 marks child 4; every other child's background is
            // cleared, and a j past the end clears them all.
            bar.getChildAt(i).background =
                if (i == j + 1) ContextCompat.getDrawable(this, R.drawable.bg_btn_room) else null
        }
    }

    /**
     * Puts back, in list order, every picture that text mode or undo took off the container.
     */
    fun imageViewAddAll() {
        val container = findViewById<RelativeLayout>(R.id.top_container_image)!!
        for (v in imageViewList) {
            // Views that are still attached are skipped, because adding a view that already has a
            // parent throws.
            if (v.parent == null) container.addView(v)
        }
    }

    fun createTableName() {
        // Removing the dashes and adding the prefix keep the name to letters, digits and
        // underscores, e.g. write_ followed by 32 hex digits.
        val withoutDash = UUID.randomUUID().toString().replace("-", "")
        SharedPreferencesUtil.putValue(this, Constant.TABLE_NAME, "write_$withoutDash")
    }

    fun showKeyboard(activity: Activity, view: View) {
        // Focus is requested first because showSoftInput acts on the view that has focus.
        view.requestFocus()
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    override fun getTime(time: Long) {}

    override fun stopTime() {}

    /**
     * A touch on the overlay ends editing of the last text box; in text mode it opens a new box
     * at the touch point.
     */
    override fun getDownXY(x: Float, y: Float) {
        // This runs on every touch, so a touch outside text mode still ends editing of the last
        // box.
        lastEdit?.clearFocus()
        if (MyApplication.isText) {
            val params = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // The margins place the new box at the touch coordinates.
            params.leftMargin = x.toInt()
            params.topMargin = y.toInt()
            val edit = EditText(this)
            edit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            edit.setPadding(ScreenUtil.dip2px(this, 10f), 0, 0, 0)
            edit.minHeight = ScreenUtil.dip2px(this, 30f)
            edit.minWidth = ScreenUtil.dip2px(this, 100f)
            edit.background = ContextCompat.getDrawable(this, R.drawable.edit_bg)
            edit.tag = viewTagIndex++
            edit.addTextChangedListener(DownXyTextWatcher(this, edit, x, y))
            findViewById<RelativeLayout>(R.id.top_container_edit)!!.addView(edit, params)
            lastEdit = edit
            showKeyboard(this, edit)
        }
    }

    /**
     * A saved note was opened. Its fields are not used: title and name come from VALUE.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onNoteEvent(e: NoteEvent) {
        // Removed at once so this note is not delivered again to a later registration; in PDF mode
        // the event is consumed and ignored.
        EventBus.getDefault().removeStickyEvent(e)
        if (isNoteMode) {
            noteRequested = true
            tryLoadNote()
        }
    }

    /**
     * Loads the saved note once, when it is asked for and the editor fragment is resumed: the
     * page bitmap and bubbles first (the loader empties the write table), then "display", which
     * picks the page's table and fills the header.
     */
    private fun tryLoadNote() {
        val f = editorFragment ?: return
        if (!noteRequested || noteLoaded) return
        // Set before parsing, so a missing or unreadable VALUE is not retried on the next resume.
        noteLoaded = true
        val menu = JSON.parseObject(openedNoteJson, MenuTitleBean::class.java) ?: return
        val title = menu.title
        val name = menu.name
        // Each saved row stores its own MenuTitleBean JSON in name; the first row whose title and
        // name both match is used.
        val row = MyApplication.saveNoteAllDao.noteAllData.firstOrNull {
            val m = JSON.parseObject(it.name, MenuTitleBean::class.java)
            m != null && m.title == title && m.name == name
        }
        if (row != null) {
            val time = TimeUtil.getStringByFormat(row.time!!.toLong(), "yyyy-MM-dd")
            MyApplication.inNewNote = JSON.toJSONString(
                MenuTitleBean(
                    title = title,
                    name = name,
                    time = time,
                    id = row.id.toString(),
                    caBg = 0,
                    week = TimeUtil.weekDay(time)
                )
            )
        } else {
            // With no matching row, inNewNote is cleared to an empty string.
            MyApplication.inNewNote = ""
        }
        MyApplication.isFirst = true
        // On the main dispatcher: the loader runs on IO, and displayTest starts on the main thread
        // only after the loader returns.
        GlobalScope.launch(Dispatchers.Main) {
            withContext(Dispatchers.IO) {
                f.inEnterDisplayLoader(MenuTitleBean(title, name))
            }
            displayTest()
        }
    }

    override fun onStart() {
        super.onStart()
        // Only PDF mode has a core, so note mode never starts alerts.
        muPDFCore?.let {
            it.startAlerts()
            createAlertWaiter()
        }
    }

    fun createAlertWaiter() {
        mAlertsActive = true
        // Any earlier task and dialog are dropped first, so at most one waiter runs at a time.
        alertTask?.cancel(true)
        mAlertDialog?.dismiss()
        mAlertDialog = null
        // The serial executor would stay blocked by the waiting task.
        alertTask = AlertWaiterTask(this).also { it.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR) }
    }

    private fun destroyAlertWaiter() {
        // Inactive first, so the cancelled dialog's listener only clears its reference.
        mAlertsActive = false
        mAlertDialog?.cancel()
        alertTask?.cancel(true)
        alertTask = null
    }

    override fun onStop() {
        // The waiter is stopped before the core's alerts, the reverse of the order in onStart.
        destroyAlertWaiter()
        muPDFCore?.stopAlerts()
        super.onStop()
    }

    override fun onDestroy() {
        docView?.applyToChildren(BitmapReleaseMapper())
        muPDFCore?.onDestroy()
        // Pending posts are dropped so that none runs after destruction.
        mHandler?.removeCallbacksAndMessages(null)
        mHandler = null
        EventBus.getDefault().unregister(this)
        // Only PDF mode saved a value, so in note mode the drawing flag is left as it is.
        asDrawBefore?.let { MyApplication.isAsDraw = it }
        super.onDestroy()
    }
}
