/*
 * Exercises the editor's check button and its "+" popup menu on a note row that init inserts and
 * opens. The page-saving paths (check, new chapter, save, save-as) all end in savedPage, which
 * reads the newest page entry from the note-all row's JSON and asserts that the working tables
 * were emptied. Export and print go through the export dialog, and PrintRecorder, installed as a
 * shadow, records job names. Tests share the process-wide DAOs on MyApplication, so each one reads
 * state that its own earlier steps wrote.
 */
package com.calnorio.pen.editor

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable

import android.view.View
import android.view.View.*
import android.widget.*
import cn.jarlen.photoedit.scrawl.DrawingBoardView
import com.alibaba.fastjson.JSON
import com.calnorio.pen.*
import com.calnorio.pen.R.id.*
import com.calnorio.pen.MyApplication.Companion as A
import com.calnorio.pen.bean.MenuTitleBean
import com.calnorio.pen.bean.note_bean.*
import com.calnorio.pen.event.NoteEvent
import com.calnorio.pen.fragment.BottomMoveToView
import com.calnorio.pen.helper.WritingSqlDBHelper
import com.calnorio.pen.ui.*
import com.calnorio.pen.utils.SharedPreferencesUtil
import org.greenrobot.eventbus.EventBus
import org.junit.*
import org.junit.Assert.*
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.*
import java.io.File

/** J16, J17, J19-J26: ✓, the "+" menu and its saves, export and print, pages and settings. */
@Config(shadows = [PrintRecorder::class])
class SaveAndMenuTest : EditorTest() {
    private val row = """{"title":"Ch1","name":"Sec1"}"""
    /**
     * The row's name is the chapter/section JSON and its third field is the type "1", which
     * savedPage later uses as the bitmap key; the editor is opened on the same JSON.
     */
    init { A.saveNoteAllDao.insert(SqlNoteAllBean(null, row, "1", "")); e = Editor(row) }

    /**
     * Opens the popup from iv_add, clicks the item, runs 50 ms of work, and returns the popup
     * content so callers can inspect its views.
     */
    private fun menu(id: Int) = e.run { tap(iv_add); popup().also { it.click(id); run(50) } }
    /**
     * Page entries are stored as a SaveNoteListBean JSON in the notesJson of the newest note-all
     * row; each save appends one entry.
     */
    private val pages get() = JSON.parseObject(A.saveNoteAllDao.lastNote!!.notesJson, SaveNoteListBean::class.java).noteBeans
    /**
     * A note's type field holds chapter/section JSON, and this decodes it.
     */
    private fun menuName(note: SaveNoteBean) = JSON.parseObject(note.type, MenuTitleBean::class.java)

    /** The note row of the newest page entry; the working tables were emptied. */
    private fun savedPage(): SaveNoteBean {
        val page = pages.last()
        // A saved entry points at position "1" and at a table named note_ followed by 32 lowercase
        // hex digits.
        assertTrue(page.itemPosition == "1" && page.saveNoteBean.matches(Regex("note_[0-9a-f]{32}")))
        // Rows, points and saveNote rows must all be back to zero after a save, the last toast
        // must be the saved message, and a bitmap must exist under type "1".
        assertEquals(listOf(0, 0, 0, "已存盘", true), listOf(e.rows, e.points, A.saveNoteDao.getAllData().size, e.toast, A.bitMapDao.getLatestByTime("1").bitMap != null))
        // The entry's table name filters the saveNote rows, and the last matching row is the
        // page's note.
        return A.saveNoteDao.getAllData(page.saveNoteBean).last()
    }

    @Test
    fun checkSavesThePageAndMenuEntriesAct() {
        // Writes the DB snapshot the way the splash does before home starts.
        SharedPreferencesUtil.SharePreferencesSaveObject(e.activity, Constant.SAVE_NOTE_DAO, A.saveNoteAllDao.noteAllData)
        // The home is kept paused and stopped, then restarted at the reopen step so it is live
        // again, as it would be when the user returns to it.
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().pause().stop()
        e.glyph()
        val table = e.tableName
        e.tap(iv_draw)
        e.stroke(40f to 300f, 300f to 300f)
        // The audio screen's result returns this file path in the "result" extra.
        val voice = File(e.activity.filesDir, "v.m4a").apply { writeText("v") }.path
        media(voice, 5000)
        e.tap(iv_audio)
        shadowOf(e.activity).run { receiveResult(nextStartedActivityForResult.intent, RESULT_OK, Intent().putExtra("result", voice)) }
        e.tap(iv_check)
        // After the check, the container is visible, the fragment and draw bar are hidden, and an
        // "ms_status" message reached the bus.
        assertEquals(listOf(VISIBLE, GONE, GONE, true), listOf(e.vis(rl_container), e.vis(ms_frag), e.vis(ll_draw), "ms_status" in e.bus))
        val note = savedPage()
        // With no chapter chosen, the default category is used and an auto name ending in one to
        // four digits.
        assertTrue(menuName(note).run { title == "未分类" && name.matches(Regex("未命名\\d{1,4}")) })
        // The note keeps the table that held the glyph, that table keeps its one row, and the text
        // field is cleared.
        assertEquals(listOf(table, 1, ""), listOf(note.writeTable, A.writeDao.getAllData(table).size, e.editor.text.toString()))
        // The stroke ran along y=300 from x=40 to x=300, so pixel (150,300) lies on it; ushr 24
        // takes the alpha, and a non-zero alpha shows the stroke was baked into the board
        // background.
        assertTrue(e.v<DrawingBoardView>(drawView).backgroundBitmap!!.getPixel(150, 300) ushr 24 != 0)
        // A fresh table is assigned for the next page.
        assertNotEquals(table, e.tableName)
        e.close(); home.start().resume()
        // Reopening needs the sticky NoteEvent for the same chapter and section; the saved audio
        // then comes back as one child of play_layout, and the stroke comes back in the
        // background.
        EventBus.getDefault().postSticky(NoteEvent("Ch1", "Sec1")); e = Editor(row)
        assertTrue(TestSupport.idleUntil { e.v<RelativeLayout>(play_layout).childCount == 1 })
        assertTrue(e.v<DrawingBoardView>(drawView).backgroundBitmap!!.getPixel(150, 300) ushr 24 != 0)
        home.destroy()

        val content = menu(tv_pen)
        // The pen item sets SWITCH_PEN to 2, hides ll_only_edit, shows tv_page, and restores the
        // window alpha to 1 once the popup is gone.
        assertEquals(listOf(2, "触摸笔模式", GONE, VISIBLE, 1f), listOf(e.pref(Constant.SWITCH_PEN), e.toast,
            content.findViewById<View>(ll_only_edit).visibility, content.findViewById<View>(tv_page).visibility, e.activity.window.attributes.alpha))
        e.tap(iv_add)
        // While the popup shows, the window is dimmed to 0.7.
        assertEquals(0.7f, e.activity.window.attributes.alpha)
        e.popup().click(tv_write)
        assertEquals(listOf(1, "手写模式", false, false), listOf(e.pref(Constant.SWITCH_PEN), e.toast, A.isText, A.isAudio))
        menu(tv_synchronization)
        assertEquals("\"同步\"功能敬请期待", e.toast)
        menu(tv_page)
        assertEquals(WaterFallActivity::class.java.name, e.started())
        menu(tv_setting)
        assertEquals(SettingActivity::class.java.name, e.started())
        A.isHasDraw = true
        // Once a drawing exists (isHasDraw), the popup hides the page item.
        assertEquals(GONE, menu(tv_pen).findViewById<View>(tv_page).visibility)
    }

    @Test
    fun newChapterAndSaveAs() {
        e.glyph()
        var table = e.tableName
        e.tap(iv_allowance)
        e.stroke(200f to 300f, holdMs = 0)
        menu(tv_new)
        // A new chapter saves the current page under the default name and posts "Update".
        assertTrue("Update" in e.bus && menuName(savedPage()).run { title == "未分类" && name.startsWith("未命名") })
        val container = e.v<RelativeLayout>(rl_container)
        // The container is left with one child and the audio layout is emptied.
        assertEquals(listOf(1, 0), listOf(container.childCount, e.v<RelativeLayout>(play_layout).childCount))
        assertNotEquals(table, e.tableName)

        e.glyph(); e.bus.clear()
        menu(tv_save)
        val two = e.dialog()
        val (chapter, section) = two.findViewById<EditText>(et_msg1) to two.findViewById<EditText>(et_msg2)
        assertEquals("保存当前笔记分类 请输入章 请输入节", "${two.findViewById<TextView>(tv_title).text} ${chapter.hint} ${section.hint}")
        val db = WritingSqlDBHelper(e.activity).writableDatabase
        // The trigger aborts every insert into the note table, so this save must fail, keep the
        // glyph and show the failure toast.
        db.execSQL("CREATE TRIGGER full BEFORE INSERT ON note BEGIN SELECT RAISE(ABORT, 'full'); END")
        chapter.setText("1"); section.setText("2")
        two.click(btn_sure)
        assertEquals(listOf("保存失败", 1), listOf(e.toast, e.glyphs))
        db.execSQL("DROP TRIGGER full")
        // The third pair is valid and does save, as the single note below shows; its expected
        // toast is just the one left by the empty-section attempt.
        for ((c, s, toast) in listOf(Triple("", "", "类名不能为空"), Triple("1", "", "名称不能为空"), Triple("1", "2", "名称不能为空"))) {
            chapter.setText(c); section.setText(s)
            two.click(btn_sure)
            assertEquals(toast, e.toast)
        }
        val note = A.saveNoteDao.getAllData().single()
        // The bitmap is stored under the note's type, which is the chapter/section JSON, not "1".
        assertEquals(listOf(MenuTitleBean("1", "2"), true, 0, 0, 2, 1, true), listOf(menuName(note), A.bitMapDao.getLatestByTime(note.type).bitMap != null,
            e.rows, e.points, e.v<RelativeLayout>(top_container).childCount, container.childCount, "Update" in e.bus))

        e.glyph(); e.bus.clear()
        table = e.tableName
        val before = pages.size
        // Emptying the bitmaps first means savedPage's bitmap check can pass only on a bitmap
        // written by save-as.
        A.bitMapDao.deleteAll()
        menu(tv_out)
        assertEquals("另存为", e.toast)
        // Answers the name prompt and returns the dialog of the BottomMoveToView sheet registered
        // under the tag FG_DIALOG.
        fun name(text: String) = e.answer("另存为 请输入笔记名称", text).let { (e.f.childFragmentManager.findFragmentByTag("FG_DIALOG") as BottomMoveToView).dialog!! }
        val sheet = name("test")
        assertEquals("test", sheet.findViewById<EditText>(et_move_name).text.toString())
        sheet.click(tv_move_sure); e.run(50)
        // Save-as leaves exactly one image in the save_as folder, and the background view shows
        // that image.
        val chosen = File(e.activity.filesDir, "save_as").listFiles()!!.single()
        assertEquals(BitmapFactory.decodeFile(chosen.path).width, (e.v<ImageView>(iv_draw_bg).drawable as BitmapDrawable).bitmap.width)
        val saved = savedPage()
        // Save-as keeps the page's table, takes the typed name, and appends one page entry.
        assertEquals(listOf("test", table, before + 1, true), listOf(menuName(saved).name, saved.writeTable, pages.size, "Update" in e.bus))

        // A plain file now stands where the save_as folder was, so the next save-as cannot list it
        // and shows the missing-file toast.
        chosen.parentFile!!.deleteRecursively(); chosen.parentFile!!.writeText("not a folder")
        menu(tv_out)
        name("x").click(tv_move_sure); e.run(50)
        assertEquals("此文件不存在", e.toast)
    }

    @Test
    fun exportImageAndPrint() {
        // PrintRecorder keeps its jobs in a shared list, so the list is cleared before this test.
        PrintRecorder.jobs.clear()
        e.tap(iv_draw)
        e.stroke(40f to 300f, 300f to 300f)
        menu(tv_export)
        e.dialog().click(llVideo)
        // The image option writes 1.png into the app's data directory.
        assertTrue(e.toast == "请在相册里查看" && File(e.activity.dataDir, "1.png").length() > 0)
        menu(tv_export)
        e.dialog().click(llAudio)
        // ISO-8859-1 maps each byte to one char, so the binary PDF can be searched as text;
        // "/Count 1" in the page tree means a single page.
        assertTrue("/Count 1" in File(Constant.PDF_Path).readText(Charsets.ISO_8859_1))
        assertEquals(listOf("测试PDF"), PrintRecorder.jobs)
    }

}
