/*
 * Shows saved notes and imported PDFs as a two-sided timeline list, built from a list cached in
 * shared preferences under SAVE_NOTE_DAO rather than read straight from the DAO. Pull-to-refresh,
 * the Update EventBus event and the "Update" LiveDataBus message all reload rows from
 * saveNoteAllDao, store them in that cache and restart MainActivity, so showNotes rebuilds from
 * fresh data. Importing a PDF goes through the SAF picker: the picked file is copied into
 * filesDir, a row is inserted and the viewer activity opens. Item clicks open
 * FieldCharacterShapeActivity, and long clicks delete matching rows and then post Update.
 */
package com.calnorio.pen.fragment

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import cn.zengcanxiang.androidqstorage.AndroidQStorageQueryUtils
import cn.zengcanxiang.androidqstorage.SAF.ResultCallBack
import cn.zengcanxiang.androidqstorage.SAF.SAFHelper

import com.alibaba.fastjson.JSON
import com.calnorio.pen.Constant
import com.calnorio.pen.MyApplication
import com.calnorio.pen.R
import com.calnorio.pen.base.BaseFragment
import com.calnorio.pen.bean.MenuTitleBean
import com.calnorio.pen.bean.note_bean.SqlNoteAllBean
import com.calnorio.pen.event.NoteEvent
import com.calnorio.pen.event.Update
import com.calnorio.pen.helper.DialogHelper
import com.calnorio.pen.livedata.LiveDataBus
import com.calnorio.pen.mupdf.FieldCharacterShapeActivity
import com.calnorio.pen.navigation.MenuFragment
import com.calnorio.pen.timeline.BaseAdapter
import com.calnorio.pen.timeline.DateInfo
import com.calnorio.pen.timeline.DateInfoDTL
import com.calnorio.pen.timeline.DoubleSideLayoutManager
import com.calnorio.pen.timeline.RecyclerAdapter
import com.calnorio.pen.timeline.TimeLine
import com.calnorio.pen.ui.MainActivity
import com.calnorio.pen.utils.FilePenUtils
import com.calnorio.pen.utils.ScreenUtil
import com.calnorio.pen.utils.SharedPreferencesUtil

import java.io.File
import java.util.ArrayList
import java.util.Calendar

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainFragment : BaseFragment() {

    /**
     * Rebuilt on every showNotes call and filled from the DateInfo list that initDateInfo
     * produces.
     */
    private var mAdapter: RecyclerAdapter<DateInfo>? = null
    private lateinit var rv_content: RecyclerView

    private lateinit var srl_main: SwipeRefreshLayout

    /**
     * Lets only the first showNotes call schedule one more showNotes; that second call sees false
     * and does not schedule again.
     */
    private var isInitMain = true

    /**
     * Receives the SAF picker result; success acts only when exactly one Uri comes back, and any
     * other count is ignored without feedback.
     */
    private val resultCallBack = object : ResultCallBack {
        override fun success(data: List<Uri?>) {
            if (data.size == 1) {
                data[0]?.let {
                    // The picked file's display name, which becomes the stored title and later the
                    // DateInfo name.
                    val fileName =
                        AndroidQStorageQueryUtils.queryFileName4Uri(requireActivity(), it, "_display_name")
                    // The copy goes ahead only if the persistable permission is granted; otherwise
                    // the stream is never opened and nothing is saved.
                    if (SAFHelper.requestUriPersistablePermission(requireActivity() as AppCompatActivity, data[0]!!)) {
                        val ins = requireActivity().contentResolver.openInputStream(data[0]!!)

                        // The copy is named after the current time in milliseconds, so each import
                        // gets its own file inside the app's private files directory.
                        val path = "${requireActivity().filesDir}/${System.currentTimeMillis()}.pdf"

                        val pdfFile = File(path)

                        // The title holds the display name and name holds the local path;
                        // initDateInfo maps these to DateInfo name and detail, so a normal PDF
                        // import takes the PDF branch of onItemClick.
                        val save2LocalData = MenuTitleBean(Uri.parse(fileName).toString(), path)
                        val save2LocalStr = JSON.toJSONString(save2LocalData)
                        // If the file already exists, createNewFile returns false and the stream
                        // is closed without inserting a row.
                        if (pdfFile.createNewFile()) {
                            // The row is stored with id 0, the current millis as its time string,
                            // and an empty last field.
                            val inserted = MyApplication.saveNoteAllDao.insert(
                                SqlNoteAllBean(
                                    0,
                                    save2LocalStr,
                                    "${System.currentTimeMillis()}",
                                    ""
                                )
                            )
                            if (inserted) {
                                // The viewer opens only when the copy succeeds, with the local
                                // copy's path and an empty INTENT_STR.
                                if (FilePenUtils.writeToLocal(pdfFile, ins)) {
                                    val intent = Intent(requireActivity(), FieldCharacterShapeActivity::class.java)
                                    intent.putExtra(Constant.PATH, path)
                                    intent.putExtra(Constant.INTENT_STR, "")
                                    startActivity(intent)
                                }
                            } else ins?.close()
                        } else ins?.close()
                    }
                }
            }
        }

        // Called when the picker returns nothing; only a short toast is shown.
        override fun fail() {
            Toast.makeText(requireActivity(), "无打开文件", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Public entry point for importing; the picker result reaches resultCallBack.
     */
    fun importPdf() = SAFHelper.openSafActivity(requireActivity() as AppCompatActivity, "application/pdf", resultCallBack)

    override fun onStart() {
        super.onStart()
        // Registration is tied to onStart and onStop, so onUpdate only runs while the fragment is
        // started.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    /**
     * Filled by showNotes from the preferences cache and read by initDateInfo; each entry's name
     * field holds a JSON MenuTitleBean.
     */
    private var noteBean: List<SqlNoteAllBean>? = arrayListOf()
    /**
     * Ten colours that initDateInfo picks by (size - 1 - i) % 10, so the last row always gets the
     * first colour. With 12 rows, row 0 gets index 1 and row 11 gets index 0.
     */
    var colorList: ArrayList<Int> = arrayListOf(
        Color.parseColor("#48CFAD"),
        Color.parseColor("#37BC9B"),
        Color.parseColor("#4FC1E9"),
        Color.parseColor("#3BAFDA"),
        Color.parseColor("#5D9CEC"),
        Color.parseColor("#4A89DC"),
        Color.parseColor("#AC92EC"),
        Color.parseColor("#967ADC"),
        Color.parseColor("#EC87C0"),
        Color.parseColor("#D770AD")
    )

    /**
     * Timeline line offset in dp, passed to setLine in provideTimeLine.
     */
    private var lineOffset = 60

    /**
     * Runs on the main thread, so the DAO read below runs there too.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdate(update: Update) {
        DialogHelper.showProgressDialog(requireActivity())
        // A refresh reloads all rows from the DAO and caches them under SAVE_NOTE_DAO.
        // MainActivity is then recreated, so showNotes rebuilds the list from that cache.
        val noteData = MyApplication.saveNoteAllDao.noteAllData
        SharedPreferencesUtil.SharePreferencesSaveObject(
            requireActivity(),
            Constant.SAVE_NOTE_DAO,
            noteData
        )
        val intent = Intent(requireContext(), MainActivity::class.java)
        requireActivity().startActivity(intent)
        requireActivity().overridePendingTransition(0, 0)
        requireActivity().finish()
    }


    override fun initView(view: View) {

        rv_content = findViewById(R.id.rv_content)

        srl_main = findViewById(R.id.srl_main)

        // The DAO read and cache write run in a GlobalScope coroutine off the main thread. The
        // spinner is stopped on the main thread after a 100 ms delay, once the activity restart
        // has been started.
        srl_main.setOnRefreshListener { // 这里是主线程
            //开启一个协程
            GlobalScope.launch {
                val noteData = MyApplication.saveNoteAllDao.noteAllData
                SharedPreferencesUtil.SharePreferencesSaveObject(
                    requireContext(),
                    Constant.SAVE_NOTE_DAO,
                    noteData
                )
                val intent = Intent(requireContext(), MainActivity::class.java)
                requireActivity().startActivity(intent)
                requireActivity().overridePendingTransition(0, 0)
                requireActivity().finish()
                withContext(Dispatchers.Main) {
                    delay(100)

                    //停止动画效果，设置为false
                    srl_main.isRefreshing = false
                }
            }

        }



        // Builds the list from whatever the cache holds when the view is created.
        showNotes()

        //订阅 key_test 主题的信息
        LiveDataBus.get().with("key_test", String::class.java)
            .observe(this, Observer<String> { message ->
                when (message) {
                    "Update" -> {
                        // Only the message "Update" on key_test acts, and any other string is
                        // ignored. The observer is bound to this fragment's lifecycle, and the
                        // steps match onUpdate.
                        DialogHelper.showProgressDialog(requireActivity())
                        val noteData = MyApplication.saveNoteAllDao.noteAllData
                        SharedPreferencesUtil.SharePreferencesSaveObject(
                            requireActivity(),
                            Constant.SAVE_NOTE_DAO,
                            noteData
                        )
                        val intent = Intent(
                            requireContext(),
                            MainActivity::class.java
                        )
                        requireActivity().startActivity(intent)
                        requireActivity().overridePendingTransition(0, 0)
                        requireActivity().finish()
                    }
                }
            })
    }

    private fun showNotes() {
        // The cache must already hold a list, because the size check below dereferences it with
        // !!. An empty list hides both the swipe layout and the list.
        noteBean = SharedPreferencesUtil.readSharePreferencesObject(
            requireContext(),
            Constant.SAVE_NOTE_DAO
        ) as List<SqlNoteAllBean>?

        if (noteBean!!.size == 0) {
            srl_main.visibility = View.GONE
            rv_content.visibility = View.GONE
        } else {
            srl_main.visibility = View.VISIBLE
            rv_content.visibility = View.VISIBLE
        }

        View.inflate(requireActivity(), R.layout.empty_layout, null)

        // Draws items on both sides of the line with a transparent background; 40 dp is converted
        // to pixels first.
        rv_content.layoutManager =
            DoubleSideLayoutManager(Color.TRANSPARENT, ScreenUtil.dip2px(40f))


        // Both listeners receive the DateInfo of the touched row, whose name is the stored title
        // and whose detail is the stored name or path.
        mAdapter = object : RecyclerAdapter<DateInfo>(
            object : BaseAdapter.AdapterListener<DateInfo> {

                override fun onItemClick(holder: BaseAdapter.ViewHolder<DateInfo>?, data: DateInfo?) {

                    // Takes the PDF branch only when both name and detail end in ".pdf" or ".PDF"
                    // in any pairing of those two spellings; other casings such as ".Pdf" fall to
                    // the note branch.
                    if ((data!!.name.endsWith(".pdf") && data.detail.endsWith(".pdf")) ||
                        (data.name.endsWith(".PDF") && data.detail.endsWith(".PDF")) ||
                        (data.name.endsWith(".PDF") && data.detail.endsWith(".pdf")) ||
                        (data.name.endsWith(".pdf") && data.detail.endsWith(".PDF"))
                    ) {
                        val intent = Intent(requireActivity(), FieldCharacterShapeActivity::class.java)
                        intent.putExtra(Constant.PATH, data.detail)
                        intent.putExtra(Constant.INTENT_STR, "")
                        startActivity(intent)
                    } else {
                        // Sticky, so the activity started next receives it when it registers; the
                        // key is the name's hashCode as a string, the same key the delete path
                        // posts.
                        EventBus.getDefault().postSticky(NoteEvent(data.name.hashCode().toString(), data.detail))

                        val intent = Intent(requireActivity(), FieldCharacterShapeActivity::class.java)
                        intent.putExtra(Constant.PATH, "")
                        intent.putExtra(Constant.INTENT_STR, "")
                        // Notes open with an empty PATH, TYPE "2", and the title and detail
                        // re-encoded as a JSON MenuTitleBean.
                        intent.putExtra(
                            Constant.VALUE,
                            JSON.toJSONString(MenuTitleBean(data.name, data.detail))
                        )
                        intent.putExtra(Constant.TYPE, "2")
                        startActivity(intent)
                    }
                }


                // Asks for confirmation before deleting; setCancelable(false) means only the two
                // buttons close the dialog.
                override fun onItemLongClick(
                    holder: BaseAdapter.ViewHolder<DateInfo>?,
                    data: DateInfo?
                ) {
                    val dialog = AlertDialog.Builder(requireActivity())
                    dialog.setTitle("提示")
                    dialog.setIcon(R.mipmap.logo)
                    dialog.setMessage("确认删除这篇笔记？")
                    dialog.setCancelable(false)
                    dialog.setPositiveButton("删除", DialogInterface.OnClickListener { di, i ->

                        GlobalScope.launch {
                            // Scans every row, so every row whose title hash string equals the row
                            // name's hash string and whose stored name equals the detail is
                            // deleted, including duplicates.
                            val noteData = MyApplication.saveNoteAllDao.noteAllData
                            for (index in noteData!!.indices) {

                                val parseObject = JSON.parseObject(
                                    noteData[index].name,
                                    MenuTitleBean::class.java
                                )
                                if (parseObject.title.hashCode().toString() ==
                                    data?.name.hashCode().toString() && parseObject.name == data?.detail
                                ) {
                                    MyApplication.saveNoteAllDao.deleteNoteData(noteData[index].id!!)

                                    // SAVE_ITEM holds a JSON MenuTitleBean, or an empty string
                                    // when unset; when empty, the loop moves to the next row
                                    // without posting.
                                    val item = SharedPreferencesUtil.getValue(
                                        requireActivity(),
                                        Constant.SAVE_ITEM,
                                        ""
                                    ) as String

                                    if (TextUtils.equals(item, "")) {
                                        continue
                                    }
                                    val item_last =
                                        JSON.parseObject(item, MenuTitleBean::class.java)
                                    // When the deleted note is the one stored under SAVE_ITEM, a
                                    // sticky NoteEvent with the click-path key is posted for
                                    // whichever screen registers next.
                                    if (item_last.title == data?.name && item_last.name == data?.detail) {
                                        EventBus.getDefault()
                                            .postSticky(
                                                NoteEvent(
                                                    data?.name.hashCode().toString(),
                                                    data?.detail
                                                )
                                            )
                                    }
                                }
                            }
                            // Once every matching row is deleted, this triggers onUpdate and
                            // rebuilds the side menu on the main thread.
                            withContext(Dispatchers.Main) {
                                EventBus.getDefault().post(Update())

                                // The parent manager's first fragment must be a MenuFragment, or
                                // the cast throws; fragmentManager and the nav_view fragment must
                                // also be non-null.
                                val nav = fragmentManager!!.findFragmentById(R.id.nav_view)!!
                                val parentFragmentManager = nav.parentFragmentManager
                                (parentFragmentManager.fragments[0] as MenuFragment).refresh()
                            }
                        }
                    })
                    // Cancelling only dismisses the dialog and leaves the data unchanged.
                    dialog.setNegativeButton("取消", DialogInterface.OnClickListener { dialog1, which ->
                        dialog1.dismiss()
                    })
                    dialog.show()
                }

            }
        ) {

            // Every row uses DateInfoHolder.
            override fun onCreateViewHolder(root: View, viewType: Int): DateInfoHolder {


                return DateInfoHolder(
                    root
                )
            }

            // Every row uses the same layout whatever its data or position.
            override fun getItemLayout(data: DateInfo?, position: Int): Int {

                return R.layout.date_info_recycle_item
            }

        }

        rv_content.adapter = mAdapter

        // Built from noteBean, so it reflects the cache as read at the top of showNotes.
        val initDateInfoData = initDateInfo()
        mAdapter!!.addAllData(initDateInfoData)

        val timeLine = provideTimeLine(
            initDateInfoData
        )
        rv_content.setHasFixedSize(true)
        // Removes the decoration added by an earlier showNotes call so repeated calls don't stack
        // timelines.
        if (rv_content.itemDecorationCount > 0) rv_content.removeItemDecorationAt(0)
        rv_content.addItemDecoration(timeLine)

        // The second showNotes is posted to the main thread and runs after initView returns,
        // rebuilding the adapter and decoration once more.
        if (isInitMain) {
            isInitMain = false
            GlobalScope.launch(Dispatchers.Main) {
                showNotes()
            }
        }
    }

    /**
     * 初始化数据
     */
    fun initDateInfo(): MutableList<DateInfo> {
        val dateInfos = mutableListOf<DateInfo>()
        Calendar.getInstance()

        // For an empty cache the loop doesn't run and an empty list is returned. Each row's JSON
        // title becomes the DateInfo name, its name becomes the detail, and the row's time string
        // is passed through.
        for (i in 0..noteBean!!.size - 1) {
            val parseObject = JSON.parseObject(noteBean!![i].name, MenuTitleBean::class.java)
            dateInfos.add(
                DateInfo(
                    parseObject.title,
                    parseObject.name,
                    noteBean!![i].time,
                    colorList[(noteBean!!.size - 1 - i) % 10]
                )
            )
        }

        return dateInfos
    }

    private fun provideTimeLine(timeItems: MutableList<DateInfo>): TimeLine {
        // Shows no titles, a centred grey line of width 1 at lineOffset, and a dot per item, drawn
        // by DateInfoDTL. The !! requires build to return non-null.
        return TimeLine.Builder(requireContext(), timeItems)
            .setTitleStyle(TimeLine.FLAG_TITLE_NONE, 0) //设置标题的大小(单位sp)
            .setLine(TimeLine.FLAG_LINE_CENTER, lineOffset, Color.parseColor("#757575"), 1) //设置时间轴(单位dp)
            .setDot(TimeLine.FLAG_DOT_ITEM) //设置点的位置样式
            .build(DateInfoDTL::class.java)!!
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_main
    }


    /**
     * Looks up its three views once per holder; onBind fills only the two text views.
     */
    inner class DateInfoHolder(itemView: View) : RecyclerAdapter.ViewHolder<DateInfo>(itemView) {
        var mNameTv: TextView
        var mDetailTv: TextView
        var iv_image: ImageView

        init {
            mNameTv = itemView.findViewById(R.id.tv_name)
            mDetailTv = itemView.findViewById(R.id.tv_detail)
            iv_image = itemView.findViewById(R.id.iv_image)
        }


        override fun onBind(data: DateInfo?) {
            mNameTv.text = data?.name
            // The detail is shown inside 《》; Kotlin string concatenation of a null detail shows
            // the text "null" inside them.
            mDetailTv.text = "《" + data?.detail + "》"
        }
    }

}
