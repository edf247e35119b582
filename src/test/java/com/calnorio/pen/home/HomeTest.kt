/*
 * Covers the home screen built from note-all rows: the two-column timeline with its date-block
 * decoration, the empty state, opening notes and PDFs, and deleting through the long-press dialog.
 * It also covers reloads from pull-down or from an "Update" message, and importing a PDF through a
 * document picker. Each test inserts rows, opens the home via HomeBase, acts on views or results,
 * then checks the DB rows, the cached snapshot and the next started intent. Rec and Docs stand in
 * for the canvas and the document provider so the drawn labels and the imported file can be
 * checked.
 */
package com.calnorio.pen.home

import android.app.Activity
import android.content.*
import android.database.MatrixCursor
import android.graphics.*
import android.net.Uri
import android.os.*
import android.view.*
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.calnorio.pen.*
import com.calnorio.pen.bean.MenuTitleBean
import com.calnorio.pen.event.NoteEvent
import com.calnorio.pen.livedata.LiveDataBus
import com.calnorio.pen.mupdf.FieldCharacterShapeActivity
import com.calnorio.pen.ui.MainActivity
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import java.io.File
import java.time.Duration

/** J7-J15: the timeline, taps, deletes, reloads and the PDF import. */
class HomeTest : HomeBase() {
    private fun list(a: Activity) = a.v(R.id.rv_content) as RecyclerView
    /**
     * Searches only the attached children, so the target row must be on screen.
     */
    private fun item(a: Activity, title: String) = list(a).run { (0 until childCount).map(::getChildAt) }.first { text(it, R.id.tv_name) == title }
    /**
     * Both notes and PDFs open the same editor; only PATH differs, and INTENT_STR is always empty
     * in these checks.
     */
    private fun assertEditor(i: Intent?, path: String) {
        assertEquals(FieldCharacterShapeActivity::class.java.name, i.target())
        assertEquals(path to "", i!!.getStringExtra(Constant.PATH) to i.getStringExtra(Constant.INTENT_STR))
    }

    /**
     * Records drawn text and each rectangle's paint colour instead of drawing, so the decoration's
     * output can be compared as lists.
     */
    private class Rec(b: Bitmap) : Canvas(b) {
        val texts = ArrayList<String>()
        val colors = ArrayList<Int>()
        override fun drawText(text: String, x: Float, y: Float, paint: Paint) { texts += text }
        override fun drawRect(l: Float, t: Float, r: Float, b: Float, paint: Paint) { colors += paint.color }
    }

    @Test
    fun timelineShowsNewestFirstInTwoColumnsWithDateBlocks() {
        addRow("Ch1", "Sec1", 4); addRow("Ch2", "Sec2", 5); addRow("Ch3", "Sec3", 6)
        val home = openHome()
        TestSupport.saveScreen(home, "home")
        val rv = list(home)
        assertEquals(3, rv.adapter!!.itemCount)
        assertEquals(1, rv.itemDecorationCount)
        for (p in 0..2) {
            val v = rv.findViewHolderForAdapterPosition(p)!!.itemView
            // Rows were added on days 4, 5 and 6, so position p shows chapter 3-p; the newest
            // comes first.
            assertEquals("Ch${3 - p}/《Sec${3 - p}》", text(v, R.id.tv_name) + "/" + text(v, R.id.tv_detail))
            // Only position 1 starts in the right half, which is what a two-column grid gives for
            // three items.
            assertEquals(p == 1, v.left >= rv.width / 2)
        }
        val c = Rec(Bitmap.createBitmap(rv.width, rv.height, Bitmap.Config.ARGB_8888))
        rv.getItemDecorationAt(0).onDraw(c, rv, RecyclerView.State())
        // Each block draws a date line, then a weekday-and-time line, newest first.
        assertEquals(listOf("2024-03-06", "星期三 09:30:15", "2024-03-05", "星期二 09:30:15", "2024-03-04", "星期一 09:30:15"), c.texts)
        // One coloured rectangle is drawn per block, in block order.
        assertEquals(listOf("#4FC1E9", "#37BC9B", "#48CFAD").map(Color::parseColor), c.colors)
    }

    @Test
    fun noNotesHidesTheListButKeepsTheBar() {
        val home = openHome()
        // With no rows, both the refresh layout and the list are GONE while the menu and import
        // items stay shown.
        assertEquals(View.GONE to View.GONE, home.v(R.id.srl_main).visibility to list(home).visibility)
        assertTrue(home.v(R.id.tv_menu).isShown && home.v(R.id.tv_import).isShown)
    }

    @Test
    fun tapOpensAPdfByItsCopyAndANoteByItsTitleJson() {
        // A PDF row stores the file name as title and the copy's path as name; tapping it passes
        // that path.
        addRow("a.PDF", "/f/1.pdf"); addRow("Ch1", "Sec1")
        val home = openHome()
        item(home, "a.PDF").performClick()
        assertEditor(started(home), "/f/1.pdf")
        item(home, "Ch1").performClick()
        val i = started(home)
        assertEditor(i, "")
        // A note opens with TYPE "2", and its VALUE is the title JSON.
        assertEquals("2", i!!.getStringExtra(Constant.TYPE))
        assertEquals(MenuTitleBean("Ch1", "Sec1"), bean(i.getStringExtra(Constant.VALUE)))
        val e = EventBus.getDefault().getStickyEvent(NoteEvent::class.java)
        // The sticky event carries the chapter's hashCode as its title, not the chapter text.
        assertEquals("Ch1".hashCode().toString() + "/Sec1", e.title + "/" + e.name)
    }

    @Test
    fun longPressDeleteRemovesEveryCopyAndRestartsHome() {
        addRow("Ch1", "Sec1"); addRow("Ch2", "Sec2"); addRow("Ch1", "Sec1")
        val home = openHome()
        val menu = home.v(R.id.companyRecycle) as RecyclerView
        // Two distinct chapters plus the all-notes header give three side-menu items.
        assertEquals(3, menu.adapter!!.itemCount)
        item(home, "Ch2").performLongClick()
        // Cancelling keeps all rows and starts nothing.
        answerDialog(DialogInterface.BUTTON_NEGATIVE)
        assertEquals(3, rows().size)
        assertNull(started(home))
        item(home, "Ch1").performLongClick()
        // Confirming removes both Ch1 copies, finishes this home, and starts a new one.
        answerDialog(DialogInterface.BUTTON_POSITIVE)
        assertTrue(TestSupport.idleUntil { home.isFinishing })
        assertEquals(listOf("Ch2/Sec2"), rows())
        assertEquals(2, menu.adapter!!.itemCount)
        // The restarted home reads the reduced data and shows a single item.
        assertEquals(1, list(launch(MainActivity::class.java, started(home))).adapter!!.itemCount)
    }

    @Test
    fun pullDownReloadsFromTheDbAndRestartsHome() {
        addRow("Ch1", "Sec1")
        val home = openHome()
        addRow("Ch2", "Sec2")
        val srl = home.v(R.id.srl_main) as SwipeRefreshLayout
        val t = SystemClock.uptimeMillis()
        for (k in 0..11) // down, 10 moves, up
            // Action codes 0, 2 and 1 are down, move and up; y runs from 10 to 450 in 40-pixel
            // steps, which is enough to trigger the refresh.
            srl.dispatchTouchEvent(MotionEvent.obtain(t, t, if (k == 0) 0 else if (k < 11) 2 else 1, 100f, 10f + 40 * k, 0))
        // Advances 50 ms at a time until a restart is queued and the spinner has stopped.
        assertTrue(TestSupport.idleUntil { looper.idleFor(Duration.ofMillis(50)); shadowOf(home).peekNextStartedActivity() != null && !srl.isRefreshing })
        assertEquals(MainActivity::class.java.name, started(home).target())
        // The reloaded snapshot includes the row added after home opened.
        assertEquals(2, cache().size)
        assertTrue(home.isFinishing)
    }

    @Test
    fun updateFromTheEditorReloadsAndRestartsHomeOnce() {
        addRow("Ch1", "Sec1")
        val home = openHome()
        addRow("Ch2", "Sec2")
        homeCtl.pause().stop()
        // The value is posted while home is stopped; LiveData delivers it once the observer is
        // active again on resume.
        LiveDataBus.get().with("key_test").value = "Update"
        homeCtl.start().resume()
        looper.idle()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(2, cache().size)
        val next = started(home)
        assertEquals(MainActivity::class.java.name, next.target())
        // The update restarts home once only.
        assertNull(started(home))
        val again = launch(MainActivity::class.java, next)
        // A home launched from that intent does not act on the same value again.
        assertNull(started(again))
    }

    /**
     * Answers any query with one display name and serves the src file read-only; it is registered
     * under the "docs" authority.
     */
    class Docs : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?) =
            MatrixCursor(arrayOf("_display_name")).apply { addRow(arrayOf("sample.pdf")) }
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor = ParcelFileDescriptor.open(src, ParcelFileDescriptor.MODE_READ_ONLY)
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, v: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
    }

    @Test
    fun importPdfCopiesThePickedFileAndACancelledPickToasts() {
        val bytes = "%PDF-1.4 sample".toByteArray()
        src = File(app.cacheDir, "in.pdf").apply { writeBytes(bytes) }
        Robolectric.setupContentProvider(Docs::class.java, "docs")
        val home = openHome()
        fun pick() = home.v(R.id.tv_import).performClick().let { shadowOf(home).nextStartedActivityForResult.intent }
        var pick = pick()
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.action)
        assertArrayEquals(arrayOf("application/pdf"), pick.getStringArrayExtra(Intent.EXTRA_MIME_TYPES))
        // A cancelled pick shows the no-file toast and adds no row.
        shadowOf(home).receiveResult(pick, Activity.RESULT_CANCELED, null)
        looper.idle()
        assertEquals("无打开文件", ShadowToast.getTextOfLatestToast())
        assertTrue(rows().isEmpty())

        pick = pick()
        val uri = Uri.parse("content://docs/7")
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, Intent().setData(uri))
        looper.idle()
        // The picked URI's permission is persisted.
        assertEquals(listOf(uri), app.contentResolver.persistedUriPermissions.map { it.uri })
        val copy = app.filesDir.listFiles { f -> f.name.endsWith(".pdf") }!!.single()
        assertArrayEquals(bytes, copy.readBytes())
        // The new row takes the provider's display name as title and the copy's path as name, and
        // the editor opens on that copy.
        assertEquals(listOf("sample.pdf/${copy.path}"), rows())
        assertEditor(started(home), copy.path)
    }

    /**
     * The provider instance is created by Robolectric, so it can read the source file only through
     * this static field.
     */
    companion object { lateinit var src: File }
}
