/*
 * Drives the editor in note mode. Each test seeds a stored note with Fx.note, posts a sticky
 * NoteEvent carrying a chapter key, and then starts the activity with the note's VALUE, so that it
 * loads that note instead of a PDF. The assertions read the fragment's title, the drawing board
 * background and the TABLE_NAME preference to confirm that the note's page was moved into a fresh
 * working table. Further tests export the note's pages as a single print job and check the close
 * item of the more popup. tearDown destroys every started activity and clears the recorded print
 * jobs.
 */
package com.calnorio.pen.pdf

import android.graphics.Color
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.calnorio.pen.Constant
import com.calnorio.pen.MyApplication
import com.calnorio.pen.PrintRecorder
import com.calnorio.pen.R
import com.calnorio.pen.TestSupport
import com.calnorio.pen.event.NoteEvent
import com.calnorio.pen.fragment.FieldCharacterShapeFragment
import com.calnorio.pen.mupdf.FieldCharacterShapeActivity
import com.calnorio.pen.mupdf.MuPDFCore
import com.calnorio.pen.mupdf.NotePager
import com.calnorio.pen.pdf.Fx.app
import com.calnorio.pen.pdf.Fx.popup
import com.calnorio.pen.utils.SharedPreferencesUtil
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/** Note mode: J2, J9 (note's pages), J10. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [PrintRecorder::class])
class NoteModeTest {
    @After fun tearDown() = Fx.finishAll()

    /**
     * The editor fragment attached to the activity; first throws if no FieldCharacterShapeFragment
     * is attached.
     */
    private val FieldCharacterShapeActivity.f
        get() = supportFragmentManager.fragments.first { it is FieldCharacterShapeFragment } as FieldCharacterShapeFragment
    private val FieldCharacterShapeActivity.heading get() = f.requireView().findViewById<TextView>(R.id.tv_title)!!.text.toString()
    /**
     * The working table name the editor keeps in preferences, or an empty string when none is set.
     */
    private fun table() = SharedPreferencesUtil.getValue(app, Constant.TABLE_NAME, "") as String

    /** Opens a saved note the way the menu does: sticky NoteEvent, then the activity with VALUE. */
    private fun open(key: String, value: String = Fx.MENU): FieldCharacterShapeActivity {
        // The event is posted sticky before the activity exists, so it is still held when the
        // activity starts; the first test checks that it is gone once the note has loaded.
        EventBus.getDefault().postSticky(NoteEvent(key, "Sec1"))
        return Fx.start("", value).get()
    }

    @Test
    fun savedNoteOpensWithItsPageForBothKeys() {
        Fx.note("note_a")
        // The same note must open when the key is the chapter title and when it is the decimal
        // string of "Ch1".hashCode().
        for (key in listOf("Ch1", "Ch1".hashCode().toString())) {
            val a = open(key)
            assertEquals(1, a.findViewById<NotePager>(R.id.vp_note)!!.currentItem)
            // Loading finishes asynchronously: the test waits until the heading shows the section
            // and the working table has a new name starting with "word_".
            assertTrue(TestSupport.idleUntil { a.heading == "Sec1" && table().startsWith("word_") })
            assertEquals("2", MyApplication.isType)
            val bg = a.f.drawingBoardView.backgroundBitmap!!
            // The background is the 300 x 400 blue bitmap written by Fx.note, proving the stored
            // page itself was loaded.
            assertEquals(listOf(300, 400, Color.BLUE), listOf(bg.width, bg.height, bg.getPixel(5, 5)))
            // The single note_all row now names the new working table, quoted as in the
            // saveNoteBean field.
            assertTrue(MyApplication.saveNoteAllDao.noteAllData.single().notesJson.contains("\"${table()}\""))
            assertNull(EventBus.getDefault().getStickyEvent(NoteEvent::class.java))
            if (key == "Ch1") TestSupport.saveScreen(a, "note_opened")
            // Each key gets a fresh activity; finishAll also clears the print jobs before the next
            // round.
            Fx.finishAll()
        }
        // A title with no stored note: after 500 ms there is still no background, and both the
        // heading and inNewNote stay empty.
        val a = open("X", """{"title":"X","name":"Y"}""")
        Fx.idle(500)
        assertNull(a.f.drawingBoardView.backgroundBitmap)
        assertEquals(listOf("", ""), listOf(a.heading, MyApplication.inNewNote))
    }

    @Test
    fun exportsTheNotesPagesAsOnePdfAndOnePrintJob() {
        Fx.note("note_a", "note_b")
        val a = open("Ch1")
        assertTrue(TestSupport.idleUntil { table().startsWith("word_") })
        // The open rewrote the note_all row, so the preference snapshot is refreshed from the DAO
        // before exporting.
        Fx.cache()
        popup(a, R.id.tv_export_print)
        // In note mode the popup hides the save-to-category item.
        assertEquals(View.GONE, a.popupWindow!!.contentView.findViewById<View>(R.id.tv_save_category)!!.visibility)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.llAudio)!!.performClick()
        assertTrue(TestSupport.idleUntil { PrintRecorder.jobs.isNotEmpty() })
        // The extra idle gives a second job the chance to appear; the result must be exactly one
        // job and a PDF with one page per stored table.
        Fx.idle(300)
        assertEquals(listOf("测试PDF"), PrintRecorder.jobs)
        assertEquals(2, MuPDFCore(a, Constant.PDF_Path).countPages())
    }

    @Test
    fun closeShowsTheEditorsToolsAndTextDialog() {
        Fx.note("note_a")
        val a = open("Ch1")
        assertTrue(TestSupport.idleUntil { a.heading == "Sec1" })
        // In note mode, close also shows the editor's other tools and opens a dialog, unlike
        // PdfModeTest's closeOnlyClosesThePopup.
        popup(a, R.id.tv_close)
        assertFalse(a.popupWindow!!.isShowing)
        assertEquals(View.VISIBLE, a.f.requireView().findViewById<LinearLayout>(R.id.ll_other)!!.visibility)
        val d = ShadowDialog.getLatestDialog()
        assertTrue(d.isShowing)
        assertEquals("新建文本", d.findViewById<TextView>(R.id.tv_title)!!.text.toString())
    }
}
