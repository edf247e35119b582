/*
 * Builds the fixtures shared by the editor activity tests: a generated PDF file, a stored note in
 * the app's DAOs and preference cache, and synthetic touch input. start launches the activity
 * through Robolectric and records each controller in started, so finishAll can destroy every
 * activity a test left open and clear PrintRecorder's job list. The touch helpers dispatch
 * MotionEvents straight to a view and then run the main looper, so posted work has happened before
 * a test asserts. inked and blank sample a bitmap along the same x range that stroke draws across.
 */
package com.calnorio.pen.pdf

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.calnorio.pen.Constant
import com.calnorio.pen.MyApplication
import com.calnorio.pen.PrintRecorder
import com.calnorio.pen.bean.note_bean.SaveNoteBean
import com.calnorio.pen.bean.note_bean.SqlNoteAllBean
import com.calnorio.pen.mupdf.FieldCharacterShapeActivity
import com.calnorio.pen.utils.SharedPreferencesUtil
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File
import java.time.Duration

/** Fixtures and touches shared by the editor activity tests. */
object Fx {
    /**
     * The title/name JSON used both as the stored note's name and as the VALUE extra in note mode,
     * so a note seeded with the default name is the one the editor looks up.
     */
    const val MENU = """{"title":"Ch1","name":"Sec1"}"""
    /**
     * A getter rather than a stored value, so every access returns the Application of the current
     * test and not one captured by an earlier test.
     */
    val app get() = RuntimeEnvironment.getApplication()
    /**
     * Every controller made by start, kept so that finishAll can tear down activities a test did
     * not destroy itself.
     */
    val started = mutableListOf<ActivityController<FieldCharacterShapeActivity>>()

    /** An uncompressed PDF of [pages] letter pages. */
    fun pdf(pages: Int) = File(app.cacheDir, "in.pdf").apply {
        // Objects 1 and 2 are the catalog and the page tree, so page i gets object number 3 + i;
        // for pages = 2 the Kids array reads "3 0 R 4 0 R".
        val kids = (0 until pages).joinToString(" ") { "${3 + it} 0 R" }
        // Every page has only a 612 x 792 point MediaBox and no content, so it renders as a blank
        // sheet with that aspect ratio; writeText overwrites, so each call replaces the previous
        // in.pdf.
        writeText("%PDF-1.4\n1 0 obj\n<< /Type /Catalog /Pages 2 0 R >>\nendobj\n2 0 obj\n<< /Type /Pages /Kids [$kids] /Count $pages >>\nendobj\n" +
            (0 until pages).joinToString("") { "${3 + it} 0 obj\n<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] >>\nendobj\n" } + "trailer\n<< /Root 1 0 R >>\n%%EOF\n")
    }

    /** Starts the editor as the app does: PDF mode with a path, note mode with VALUE and TYPE "2". */
    fun start(path: String, value: String? = null): ActivityController<FieldCharacterShapeActivity> {
        val i = Intent(app, FieldCharacterShapeActivity::class.java).putExtra(Constant.PATH, path).putExtra(Constant.INTENT_STR, "")
        // Adding VALUE together with TYPE "2" requests note mode; with no value the intent carries
        // only PATH and the empty INTENT_STR, and the activity opens the file as a PDF.
        if (value != null) i.putExtra(Constant.VALUE, value).putExtra(Constant.TYPE, "2")
        // setup drives the activity through create, start, resume and visible; the controller is
        // recorded before idling so finishAll still reaches it, and idle then runs work the
        // activity posted while starting.
        return Robolectric.buildActivity(FieldCharacterShapeActivity::class.java, i).setup().also { started += it; idle() }
    }

    fun finishAll() {
        // Controllers a test already destroyed, as in opensPdfPagesTurnsAndFreesBitmaps, are
        // skipped so that they are not driven through the lifecycle a second time.
        started.forEach { if (!it.get().isDestroyed) it.pause().stop().destroy() }
        started.clear()
        // PrintRecorder.jobs is static and outlives the test, so it is emptied here to keep each
        // test's job count starting from zero.
        PrintRecorder.jobs.clear()
    }

    /** Fixture N/E: one saved page table per name, a note_all row listing them, the SAVE_NOTE_DAO cache. */
    fun note(vararg tables: String, name: String = MENU) {
        val dao = MyApplication.saveNoteDao
        // Each page table is made by inserting one row into the working note table, copying that
        // table under the name t, then emptying it, so the next table again starts from a single
        // row.
        for (t in tables) {
            // A solid blue 300 x 400 bitmap, which NoteModeTest recognises by size and colour as
            // the page background once the note is loaded.
            val bm = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
            dao.insert(SaveNoteBean(0, "${System.currentTimeMillis()}", name, "write_x", listOf(), bm, "0", "", "[]", "[]"))
            dao.copyTable(t)
            dao.deleteAll()
        }
        // With no tables notesJson is an empty string; with ("note_a", "note_b") it becomes
        // {"noteBeans":[{"itemPosition":"1","saveNoteBean":"note_a"},{"itemPosition":"1","saveNoteBean":"note_b"}]},
        // every item at position "1".
        val json = if (tables.isEmpty()) "" else """{"noteBeans":[${tables.joinToString(",") { """{"itemPosition":"1","saveNoteBean":"$it"}""" }}]}"""
        // Each call inserts a new note_all row, so two calls give two rows; PdfModeTest relies on
        // this to make a note without pages the most recent one.
        MyApplication.saveNoteAllDao.insert(SqlNoteAllBean(0, name, "${System.currentTimeMillis()}", json))
        cache()
    }

    /**
     * Copies all note_all rows into preferences under SAVE_NOTE_DAO; this is a snapshot, so it has
     * to be taken again whenever the DAO changes.
     */
    fun cache() = SharedPreferencesUtil.SharePreferencesSaveObject(app, Constant.SAVE_NOTE_DAO, MyApplication.saveNoteAllDao.noteAllData)

    /**
     * Advances the paused main looper by ms of virtual time and runs everything that falls due in
     * that window.
     */
    fun idle(ms: Long = 50) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    fun touch(v: View, action: Int, x: Float, y: Float) {
        val t = SystemClock.uptimeMillis()
        // A single-pointer event with no meta state, recycled as soon as dispatch returns.
        MotionEvent.obtain(t, t, action, x, y, 0).also { v.dispatchTouchEvent(it); it.recycle() }
    }

    /** A horizontal stroke from x 100 to 200 at [y]. */
    fun stroke(v: View, y: Float) {
        // The two MOVE events between DOWN and UP give the view intermediate points along the
        // line, not just its two ends.
        touch(v, MotionEvent.ACTION_DOWN, 100f, y)
        touch(v, MotionEvent.ACTION_MOVE, 150f, y)
        touch(v, MotionEvent.ACTION_MOVE, 200f, y)
        touch(v, MotionEvent.ACTION_UP, 200f, y)
        idle()
    }

    /** Whether x 110..190 is inked within 3 px of [y]. */
    fun inked(bm: Bitmap, y: Int) = (110..190 step 10).all { x -> (y - 3..y + 3).any { Color.alpha(bm.getPixel(x, it)) > 0 } }

    /**
     * The inverse check of inked: none of the columns x = 110, 120, ..., 190 may have a
     * non-transparent pixel in rows y - 3 to y + 3; the stroke's ends at x 100 and 200 are not
     * sampled.
     */
    fun blank(bm: Bitmap, y: Int) = (110..190 step 10).none { x -> (y - 3..y + 3).any { Color.alpha(bm.getPixel(x, it)) > 0 } }

    /** Opens the "more" popup and taps its item [id]. */
    fun popup(a: FieldCharacterShapeActivity, id: Int) {
        a.findViewById<View>(com.calnorio.pen.R.id.iv_more)!!.performClick()
        // popupWindow is read after the click on iv_more; the !! calls fail the test if no popup
        // or no item with that id exists.
        a.popupWindow!!.contentView.findViewById<View>(id)!!.performClick()
        idle()
    }
}
