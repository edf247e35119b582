/*
 * Exercises MyApplication's start-up and its DAOs against write.db. Each test starts on a fresh
 * Robolectric application, so table ids begin at 1 within a test. ids reads rows straight from the
 * database with SQL, checking what the DAOs stored independently of their own readers. Bitmaps are
 * filled with solid red so every stored picture has real pixel data. The tests cover insert order,
 * newest-first reads, table copies and recovery after a failed update.
 */
package com.calnorio.pen.core

import android.graphics.Bitmap
import android.graphics.Color
import com.alibaba.fastjson.JSON
import com.calnorio.pen.Constant
import com.calnorio.pen.MyApplication
import com.calnorio.pen.R
import com.calnorio.pen.bean.MenuTitleBean
import com.calnorio.pen.bean.SqlDetailPointBean
import com.calnorio.pen.bean.note_bean.SaveNoteBean
import com.calnorio.pen.bean.note_bean.SaveNoteItemBean
import com.calnorio.pen.bean.note_bean.SqlNoteAllBean
import com.calnorio.pen.utils.SharedPreferencesUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** J1-J6: the application start and the notes storage through the DAOs. */
@RunWith(RobolectricTestRunner::class)
class CoreStorageTest {
    /**
     * Fails with a ClassCastException if Robolectric builds a different application class.
     */
    private val app get() = RuntimeEnvironment.getApplication() as MyApplication

    private fun bitmap(w: Int, h: Int) = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }

    /**
     * Opens write.db in private mode (0) and reads ids in ascending order.
     */
    private fun ids(table: String): List<Int> =
        app.openOrCreateDatabase("write.db", 0, null).rawQuery("select id from $table order by id", null).use {
            // generateSequence stops at the first null, which comes once moveToNext returns false
            // after the last row.
            generateSequence { if (it.moveToNext()) it.getInt(0) else null }.toList()
        }

    @Test
    fun appStartOpensTheDaosOnThisAppsDatabaseAndResetsState() {
        assertSame(app, MyApplication.mContext)
        assertFalse(MyApplication.isToast)
        // Static state is changed first so that the later onCreate call shows it resets these
        // fields.
        MyApplication.isFirst = false
        MyApplication.circle = 2
        MyApplication.noteItemBeans.add(SaveNoteItemBean("1", "word_1"))
        // A stored IS_TOAST of true must be read back into isToast by onCreate.
        SharedPreferencesUtil.putValue(app, Constant.IS_TOAST, true)
        app.onCreate()
        assertTrue(MyApplication.isToast)
        assertTrue(MyApplication.isFirst)
        assertEquals(0, MyApplication.circle)
        assertTrue(MyApplication.noteItemBeans.isEmpty())
        assertTrue(MyApplication.saveNoteAllDao.insert(SqlNoteAllBean(0, "n", "1", "")))
        assertTrue(MyApplication.writeDao.insert("1", bitmap(2, 2)))
        assertTrue(MyApplication.bitMapDao.insert("1", bitmap(2, 2)))
        assertTrue(MyApplication.savePointDao.insert(SqlDetailPointBean(null, "1", "[]", "{}", "")))
        assertTrue(MyApplication.saveNoteDao.insert(SaveNoteBean(0, "1", "t", "w", null, bitmap(2, 2), "1", "", "", "")))
        // One insert per DAO, each landing in its own table as id 1: note_all, write_pen, bitmap,
        // Point and note.
        listOf("note_all", "write_pen", "bitmap", "Point", "note").forEach { assertEquals(it, listOf(1), ids(it)) }
    }

    @Test
    fun noteIndexRows() {
        val dao = MyApplication.saveNoteAllDao
        val name = JSON.toJSONString(MenuTitleBean("Ch1", "Sec1"))
        // Two identical rows get ids 1 and 2; noteAllData lists them newest first.
        repeat(2) { dao.insert(SqlNoteAllBean(0, name, "1000", "")) }
        assertEquals(listOf(2, 1), dao.noteAllData.map { it.id })
        assertEquals(SqlNoteAllBean(1, name, "1000", ""), dao.getNoteById(1))
        // The empty name does not overwrite the stored one; only the time and the last field
        // change, as the next assertion shows.
        dao.update(SqlNoteAllBean(1, "", "2000", "[x]"))
        assertEquals(SqlNoteAllBean(1, name, "2000", "[x]"), dao.getNoteById(1))
        assertEquals(2, dao.lastNote!!.id)
        // An id with no row gives null.
        assertNull(dao.getNoteById(99))
        dao.deleteNoteData(1)
        assertEquals(listOf(2), dao.noteAllData.map { it.id })
    }

    @Test
    fun pagePicturesFromResourcesAndBitmaps() {
        val dao = MyApplication.bitMapDao
        dao.insert("9", bitmap(2, 2))
        // deleteAll followed by resetId restarts numbering, so the next insert gets id 1 even
        // though a row existed before.
        dao.deleteAll()
        dao.resetId()
        // Inserts accept either a resource id or a bitmap; the resource row reads back at the
        // logo's intrinsic size.
        assertTrue(dao.insert("1", R.mipmap.logo))
        dao.insert("2", bitmap(20, 10))
        assertEquals(1, ids("bitmap").first())
        val logo = app.getDrawable(R.mipmap.logo)!!
        val page1 = dao.getLatestByTime("1").bitMap!!
        assertEquals(logo.intrinsicWidth, page1.intrinsicWidth)
        assertEquals(logo.intrinsicHeight, page1.intrinsicHeight)
        val page2 = dao.getLatestByTime("2").bitmapDrawable!!.bitmap
        assertEquals(20 to 10, page2.width to page2.height)
        // A time with no row yields a bean whose picture is null, not a null bean.
        assertNull(dao.getLatestByTime("3").bitMap)
    }

    @Test
    fun writeTablesCopyLoadAndKeepGlyphs() {
        val dao = MyApplication.writeDao
        listOf("a", "b", "c").forEach { dao.insert(it, bitmap(3, 3)) }
        // copyTable saves the working rows a, b and c under word_7. The later loadFromTable
        // replaces the working rows with that copy, dropping d.
        dao.copyTable("word_7")
        dao.deleteAll()
        dao.insert("d", bitmap(3, 3))
        dao.loadFromTable("word_7")
        assertEquals(listOf("a", "b", "c"), dao.getAllData().map { it.time })
        dao.insert("e", bitmap(3, 3))
        // Copying again replaces word_7's content rather than appending: the result is a, b, c, e,
        // not seven rows.
        dao.copyTable("word_7")
        assertEquals(listOf("a", "b", "c", "e"), dao.getAllData("word_7").map { it.time })
        // Loading a table that does not exist leaves the four working rows in place.
        dao.loadFromTable("word_none")
        assertEquals(4, dao.getAllData().size)
        // Every row has a picture, so none are removed.
        assertEquals(0, dao.deleteRowsWithoutBitmap())
        assertEquals(4, dao.getAllData().size)
    }

    @Test
    fun strokePointsNewestFirstAndUndoTheLast() {
        val dao = MyApplication.savePointDao
        dao.insert(SqlDetailPointBean(null, "1", "[1]", "{}", ""))
        dao.insert(SqlDetailPointBean(null, "2", "[2]", "{}", ""))
        // The later insert comes first.
        assertEquals(listOf("2", "1"), dao.getAllPointData().map { it.time })
        // Only the newest row is removed, and the call reports one row deleted.
        assertEquals(1, dao.deleteLastPointData)
        assertEquals(listOf("1"), dao.getAllPointData().map { it.time })
        dao.deleteAll()
        assertTrue(dao.getAllPointData().isEmpty())
    }

    @Test
    fun savedNoteRowsKeepPointsAndPicture() {
        val dao = MyApplication.saveNoteDao
        val points = listOf(SqlDetailPointBean(1, "1", "[a]", "{}", ""), SqlDetailPointBean(2, "2", "[b]", "{}", ""))
        // The point list and the picture are stored with the note and must come back equal, with
        // the bitmap still 30×20.
        dao.insert(SaveNoteBean(0, "t", "{}", "word_7", points, bitmap(30, 20), "0", "", "[]", "[]"))
        val last = dao.getLastNote()!!
        assertEquals(points, last.pointBean)
        assertEquals(30 to 20, last.bitmap!!.width to last.bitmap!!.height)
        // The named-argument form must also insert, and getLastNote then returns this newer row.
        assertTrue(dao.insert(SaveNoteBean(timestamp = "t2", menuName = "{}", noteName = "word_8", allPointData = points,
            png = bitmap(4, 4), note_image = "/x.png", page_position = "1", addText = "", addAudio = "[]", addImage = "[]")))
        assertEquals("word_8", dao.getLastNote()!!.writeTable)
        // The copy keeps both note rows in insertion order, pictures included.
        dao.copyTable("note_x")
        assertEquals(listOf("t", "t2"), dao.getAllData("note_x").map { it.time })
        assertNotNull(dao.getAllData("note_x")[1].bitmap)
    }

    @Test
    fun failedNoteUpdateKeepsTheDaoWorkingAndPointsKeepPhotoData() {
        val dao = MyApplication.saveNoteAllDao
        dao.insert(SqlNoteAllBean(0, "n", "1", ""))
        val db = app.openOrCreateDatabase("write.db", 0, null)
        // A trigger that raises abort makes every update on note_all fail, so update must return
        // false. After the trigger is dropped, the same DAO must still insert and list rows.
        db.execSQL("create trigger busy before update on note_all begin select raise(abort, 'busy'); end;")
        assertFalse(dao.update(SqlNoteAllBean(1, "", "2", "[x]")))
        db.execSQL("drop trigger busy;")
        assertTrue(dao.insert(SqlNoteAllBean(0, "m", "3", "")))
        assertEquals(listOf(2, 1), dao.noteAllData.map { it.id })
        val points = MyApplication.savePointDao
        // The fifth argument is the photo points JSON; both the list reader and getLastPointData
        // must return it.
        points.insert(SqlDetailPointBean(null, "1", "[1]", "{}", "[p]"))
        assertEquals(listOf("[p]"), points.getAllPointData().map { it.photoPointJson })
        assertEquals("[p]", points.getLastPointData()!!.photoPointJson)
    }
}
