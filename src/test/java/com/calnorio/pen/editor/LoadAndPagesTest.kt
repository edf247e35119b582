/*
 * Checks how the editor reopens saved notes and how the pager's side pages behave. note() builds
 * everything a saved note needs before an Editor opens: a page table, a glyph table, the note_all
 * row listing them, and the preference copy of all notes. The loader then finds them at startup.
 * Tests wait with idleUntil for glyphs or text to load, or post to the "int_test" and "display"
 * bus keys. The pager test walks pages 0, 2 and 3 and answers the copybook's gate dialog both
 * ways.
 */
package com.calnorio.pen.editor

import android.view.View
import android.widget.*
import cn.jarlen.photoedit.scrawl.DrawingBoardView
import com.alibaba.fastjson.JSON
import com.calnorio.pen.*
import com.calnorio.pen.R.id.*
import com.calnorio.pen.MyApplication.Companion as A
import com.calnorio.pen.TestSupport.idleUntil
import com.calnorio.pen.bean.*
import com.calnorio.pen.bean.note_bean.*
import com.calnorio.pen.event.NoteEvent
import com.calnorio.pen.fragment.*
import com.calnorio.pen.livedata.LiveDataBus
import com.calnorio.pen.utils.*
import com.calnorio.pen.view.ChineseCharacterView
import org.greenrobot.eventbus.EventBus
import org.junit.*
import org.junit.Assert.*
import org.robolectric.*
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/** J28, J29: a saved page loads (host flow, "int_test"); J31, J32: the copybook and blank pager pages. */
class LoadAndPagesTest : EditorTest() {
    /**
     * The same menu JSON is the note_all row's key and the Editor's VALUE extra, so loading can
     * match the row.
     */
    private val menu = """{"title":"Ch1","name":"Sec1"}"""
    private val time = System.currentTimeMillis()
    /**
     * Decodes the page list of the newest note_all row, and fails if no row exists.
     */
    private val pages get() = JSON.parseObject(A.saveNoteAllDao.lastNote!!.notesJson, SaveNoteListBean::class.java).noteBeans

    /** Saved page note_a (a 300 px bitmap, one voice bubble), glyph table word_7 (2 glyphs), the note_all row listing [pages]. */
    private fun note(vararg pages: Pair<String, String>) {
        media("/v.m4a", 3000)
        val bubble = JSON.toJSONString(listOf(AudioItemBean("/v.m4a", "30", "40")))
        // The page row carries a 300×400 bitmap and the bubble JSON. copyTable followed by
        // deleteAll leaves the working table empty, so the page reaches the editor only under the
        // name note_a.
        A.saveNoteDao.insert(SaveNoteBean(0, "$time", menu, "write_x", listOf(), bitmap(300, 400), "0", "", bubble, "[]"))
        A.saveNoteDao.copyTable("note_a"); A.saveNoteDao.deleteAll()
        // Two glyph rows with consecutive 13-digit times match the glyphs pattern, which gives the
        // expected count of 2.
        repeat(2) { A.writeDao.insert("word_${time + it}", bitmap()) }
        A.writeDao.copyTable("word_7"); A.writeDao.deleteAll()
        A.saveNoteAllDao.insert(SqlNoteAllBean(null, menu, "$time", JSON.toJSONString(SaveNoteListBean(pages.map { SaveNoteItemBean(it.first, it.second) }.toMutableList()))))
        // The preference copy is written after the insert, so it includes the new note_all row.
        SharedPreferencesUtil.SharePreferencesSaveObject(RuntimeEnvironment.getApplication(), Constant.SAVE_NOTE_DAO, A.saveNoteAllDao.noteAllData)
    }

    @Test
    fun savedPageOpensWithBitmapBubbleGlyphsAndHeader() {
        note("1" to "note_a", "1" to "word_7")
        // The event is sticky, so the fragment receives it when it registers during setup.
        EventBus.getDefault().postSticky(NoteEvent("Ch1", "Sec1"))
        e = Editor(menu)
        assertTrue(idleUntil { e.glyphs == 2 })
        val day = TimeUtil.getStringByFormat(time, "yyyy-MM-dd")
        val bubble = e.v<RelativeLayout>(play_layout).getChildAt(0)
        // Expected values are the glyph table name, the section title, the date and weekday of
        // time, the page bitmap width 300, the bubble at 30,40 from AudioItemBean, and 3'' from
        // the 3000 ms media.
        assertEquals(listOf("word_7", "Sec1", day, TimeUtil.weekDay(day), 300, 30, 40, "3''"), listOf(e.tableName, e.text(tv_title), e.text(tv_time),
            e.text(tv_week), e.v<DrawingBoardView>(drawView).backgroundBitmap!!.width, bubble.left, bubble.top, bubble.findViewById<TextView>(voice_time_tv_left).text.toString()))
        A.bitMapDao.insert("x", bitmap())
        // After a "display" broadcast, the bitMapDao row "x" must still read back with its bitmap.
        LiveDataBus.get().with("key_test").value = "display"; e.run(200)
        assertTrue(A.bitMapDao.getLatestByTime("x").bitMap != null)
    }

    @Test
    fun pageByPositionGetsItsOwnGlyphTable() {
        note("2" to "note_a")
        e = Editor()
        val id = A.saveNoteAllDao.lastNote!!.id
        // Position "2" carries a nested name JSON with the note id, and the editor answers by
        // adding a second page entry for this note.
        LiveDataBus.get().with("int_test").value = """{"position":"2","name":"{\"title\":\"Ch1\",\"name\":\"Sec1\",\"id\":\"$id\",\"time\":\"t\"}"}"""
        assertTrue(idleUntil { pages.size == 2 })
        e.run(100)
        // Expected values are ms_frag hidden, sPosition "2", the header from the nested JSON, and
        // the new page entry pointing at the current table.
        assertEquals(listOf(View.GONE, "2", "Sec1", "t", "2", e.tableName), listOf(e.vis(ms_frag), e.f.sPosition, e.text(tv_title), e.text(tv_time), pages[1].itemPosition, pages[1].saveNoteBean))
        // The new page gets a fresh table named word_ plus 32 hex characters, not the saved
        // word_7.
        assertTrue(e.tableName.matches(Regex("word_[0-9a-f]{32}")))
    }

    @Test
    fun copybookGateAndBlankPages() {
        e = Editor()
        val pager = e.activity.findViewById<androidx.viewpager.widget.ViewPager>(vp_note)
        // This observer records every "chinese" value and is never removed.
        val chinese = ArrayList<Any?>().also { got -> LiveDataBus.get().with("chinese").observeForever { got.add(it) } }
        fun page(i: Int): View { pager.currentItem = i; e.run(100)
            // Fragment classes are listed by pager index. Index 1 is null, so page(1) would fail
            // and is never used.
            return e.activity.supportFragmentManager.fragments.single { it.javaClass == listOf(BlankLeftFragment::class.java, null, ChineseFragment::class.java, BlankRightFragment::class.java)[i] }.requireView() }
        fun gate(button: Int) = e.dialog().run {
            // Entering the copybook must show the gate dialog with exactly this text.
            assertTrue(isShowing && findViewById<TextView>(tv_update_dec).text.toString() == "设置--打开 \"字帖7天使用权\"")
            click(button); assertFalse(isShowing)
        }
        val copybook = page(2)
        // Declining sends a single empty string on "chinese".
        gate(btn_not)
        assertEquals(listOf(""), chinese)
        val cf = e.activity.supportFragmentManager.fragments.single { it is ChineseFragment }
        // The private bean field is read by reflection so the current font can be compared before
        // and after paging.
        val font = { (ChineseFragment::class.java.getDeclaredField("bean").apply { isAccessible = true }.get(cf) as FontStrokeDataBean).font }
        val first = font()
        assertTrue(copybook.findViewById<ChineseCharacterView>(mChineseCharacterView1).isAutoDraw && copybook.findViewById<ChineseCharacterView>(mChineseCharacterView2).isShowMedian)
        copybook.click(bt_down)
        val next = font()
        copybook.click(bt_up)
        // bt_down must move to a different font, and bt_up must return to the first one.
        assertTrue(next != first && font() == first)
        // The right blank page's add button goes first and the left one's later, so the bus must
        // show right_add and then left_add.
        page(3).click(rl_add_right)
        page(2)
        // Accepting the gate opens SettingActivity.
        gate(btn_update)
        assertEquals(com.calnorio.pen.ui.SettingActivity::class.java.name, e.started())
        page(0).click(rl_add)
        assertEquals(listOf("right_add", "left_add"), e.bus.filter { "$it".endsWith("_add") })
    }

    @Test
    fun bubbleDurationPlayerIsReleased() {
        val players = ArrayList<ShadowMediaPlayer>()
        // Collects every ShadowMediaPlayer created from here on.
        ShadowMediaPlayer.setCreateListener { _, s -> players += s }
        note("1" to "note_a", "1" to "word_7")
        EventBus.getDefault().postSticky(NoteEvent("Ch1", "Sec1"))
        e = Editor(menu)
        assertTrue(idleUntil { e.glyphs == 2 })
        val bubbles = players.filter { it.dataSource == DataSource.toDataSource("/v.m4a") }
        // Every player opened for the bubble's file must end in END, meaning it was released after
        // its duration was read.
        assertTrue(bubbles.isNotEmpty() && bubbles.all { it.state == ShadowMediaPlayer.State.END })
    }

    @Test
    fun noteOpensBeforeAnyPageWasSaved() {
        // An empty notesJson means no page was saved, yet the note must still open and show its
        // header.
        A.saveNoteAllDao.insert(SqlNoteAllBean(null, menu, "$time", ""))
        EventBus.getDefault().postSticky(NoteEvent("Ch1", "Sec1"))
        e = Editor(menu)
        assertTrue(idleUntil { e.text(tv_title) == "Sec1" })
    }
}
