/*
 * Drives the editor opened on a generated PDF at a fixed 360 x 640 dp screen, with native graphics
 * so that bitmaps hold real pixels. The tests cover page rendering and turning, refusal of a
 * non-PDF file, pen strokes and undo, text boxes, voice bubbles, picture insertion through the
 * pick and crop results, saving to a category, export to print, the close item and MuPDF alerts.
 * Results from child activities are fed back through Robolectric's shadow activity with
 * receiveResult, and toasts and dialogs are read from ShadowToast and ShadowDialog. tearDown
 * destroys every activity a test started.
 */
package com.calnorio.pen.pdf

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.calnorio.pen.Constant
import com.calnorio.pen.MyApplication
import com.calnorio.pen.PrintRecorder
import com.calnorio.pen.R
import com.calnorio.pen.TestSupport
import com.calnorio.pen.bean.EditTextBean
import com.calnorio.pen.bean.MenuTitleBean
import com.calnorio.pen.helper.WritingSqlDBHelper
import com.calnorio.pen.mupdf.FieldCharacterShapeActivity
import com.calnorio.pen.mupdf.MuPDFAlert
import com.calnorio.pen.mupdf.MuPDFAlert.ButtonGroupType
import com.calnorio.pen.mupdf.MuPDFCore
import com.calnorio.pen.mupdf.MuPDFPageView
import com.calnorio.pen.mupdf.ReaderView
import com.calnorio.pen.new_code.NewDrawPenView
import com.calnorio.pen.pdf.Fx.app
import com.calnorio.pen.pdf.Fx.idle
import com.calnorio.pen.pdf.Fx.popup
import com.calnorio.pen.pdf.Fx.start
import com.calnorio.pen.pdf.Fx.stroke
import com.calnorio.pen.utils.SharedPreferencesUtil
import com.calnorio.pen.view.SingleTouchView
import com.wildma.pictureselector.PictureBean
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.ByteArrayOutputStream
import java.io.File

/** PDF mode: J1, J3-J8, J9 (last row), J10-J12. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp", shadows = [PrintRecorder::class])
class PdfModeTest {
    @After fun tearDown() = Fx.finishAll()

    private fun <T : View> FieldCharacterShapeActivity.v(id: Int): T = findViewById(id)!!
    private val FieldCharacterShapeActivity.pen get() = v<NewDrawPenView>(R.id.myglsurface_view)
    /**
     * Index of the single toolbar child that has a background, which marks the active tool; single
     * throws if no child or several children have one.
     */
    private fun FieldCharacterShapeActivity.lit() = v<LinearLayout>(R.id.ll_tool_bar).let { b -> (0 until b.childCount).single { b.getChildAt(it).background != null } }

    @Test
    fun opensPdfPagesTurnsAndFreesBitmaps() {
        val c = start(Fx.pdf(2).path)
        val a = c.get()
        TestSupport.saveScreen(a, "pdf_opened")
        // The reader is the only child the editor adds to fl_reader, and its displayed view is the
        // page currently on screen.
        val reader = a.v<FrameLayout>(R.id.fl_reader).getChildAt(0) as ReaderView
        val page = reader.displayedView as MuPDFPageView
        val bm = page.getPageBitmap()!!
        assertEquals(0, page.getPageNumber())
        // The page bitmap keeps the MediaBox proportions, 612 / 792 ≈ 0.773, within 0.01.
        assertEquals(612f / 792f, bm.width.toFloat() / bm.height, 0.01f)
        // The centre pixel is -1, which as an ARGB int is opaque white, because the generated
        // pages have no content.
        assertEquals(-1, bm.getPixel(bm.width / 2, bm.height / 2))
        assertEquals("1/2", a.v<TextView>(R.id.tv_page_num).text.toString())
        a.v<View>(R.id.iv_page_next).performClick()
        assertEquals(1, reader.displayedViewIndex)
        assertEquals("2/2", a.v<TextView>(R.id.tv_page_num).text.toString())
        val fl = a.v<FrameLayout>(R.id.fl_pdf)
        // top_container has a higher child index than fl_reader, so it is drawn above the page and
        // the ink layers sit over the PDF.
        assertTrue(fl.indexOfChild(a.v(R.id.top_container)) > fl.indexOfChild(a.v(R.id.fl_reader)))
        c.pause().stop().destroy()
        // Destroying the activity must release the page bitmap.
        assertNull(page.getPageBitmap())
    }

    @Test
    fun refusesTextFile() {
        // A plain-text file must be refused with a toast, and the activity must finish.
        val f = File(app.cacheDir, "a.txt").apply { writeText("hello, not a pdf") }
        val a = start(f.path).get()
        assertEquals("无法打开文件", ShadowToast.getTextOfLatestToast())
        assertTrue(a.isFinishing)
    }

    @Test
    fun handwritingStaysAndUndoTakesTheLastStroke() {
        val a = start(Fx.pdf(1).path).get()
        stroke(a.pen, 100f)
        val frame = Canvas(Bitmap.createBitmap(a.pen.width, a.pen.height, Bitmap.Config.ARGB_8888))
        // Several draw passes, each followed by an idle, and then the stroke must still be present
        // in the view's bitmap at y 100.
        repeat(3) { a.pen.draw(frame); idle() }
        assertTrue(Fx.inked(a.pen.bitmap!!, 100))
        // One completed stroke leaves exactly one stored point row.
        assertEquals(1, MyApplication.savePointDao.getAllPointData().size)
        stroke(a.pen, 300f)
        a.v<View>(R.id.iv_undo).performClick()
        idle()
        a.pen.draw(frame)
        // Undo removes the second stroke at y 300, keeps the first stroke and its point row, and
        // leaves the toolbar child at index 5 highlighted.
        assertEquals(5, a.lit())
        assertEquals(1, MyApplication.savePointDao.getAllPointData().size)
        assertTrue(Fx.inked(a.pen.bitmap!!, 100))
        assertTrue(Fx.blank(a.pen.bitmap!!, 300))
        // Drawing still works after an undo.
        stroke(a.pen, 200f)
        a.pen.draw(frame)
        assertTrue(Fx.inked(a.pen.bitmap!!, 200))
    }

    private fun typeAt(a: FieldCharacterShapeActivity, x: Float, y: Float, text: String): EditText {
        // In text mode a tap, DOWN and UP at the same point, adds an EditText as the last child of
        // top_container_edit, and that box receives the text.
        Fx.touch(a.pen, MotionEvent.ACTION_DOWN, x, y)
        Fx.touch(a.pen, MotionEvent.ACTION_UP, x, y)
        val edits = a.v<RelativeLayout>(R.id.top_container_edit)
        return (edits.getChildAt(edits.childCount - 1) as EditText).apply { setText(text) }
    }

    @Test
    fun textModePutsBoxesWhereTapped() {
        val a = start(Fx.pdf(1).path).get()
        a.v<View>(R.id.iv_text).performClick()
        idle(800)
        // Text mode highlights toolbar child 3, sets isText and clears isAudio.
        assertEquals(3, a.lit())
        assertTrue(MyApplication.isText && !MyApplication.isAudio)
        val images = a.v<RelativeLayout>(R.id.top_container_image)
        assertEquals(0, images.childCount)
        // The image layer has no children yet but already shows a bitmap as its background.
        assertTrue(images.background is BitmapDrawable)
        val e = typeAt(a, 200f, 300f, "hi")
        val lp = e.layoutParams as RelativeLayout.LayoutParams
        // The box is placed with its margins at the tap point, and its tag 0 is the index of the
        // first box.
        assertEquals(listOf(200, 300, 0), listOf(lp.leftMargin, lp.topMargin, e.tag))
        // editListJson records one bean holding the text and the tap coordinates as strings.
        assertEquals(listOf(EditTextBean("hi", "200", "300", "", 0)), JSON.parseArray(a.editListJson, EditTextBean::class.java))
        typeAt(a, 50f, 60f, "ab")
        assertEquals(2, JSON.parseArray(a.editListJson, EditTextBean::class.java).size)
    }

    @Test
    fun voiceBubbleShowsDragsAndPlays() {
        val a = start(Fx.pdf(1).path).get()
        val path = File(app.cacheDir, "v.m4a").path
        // ShadowMediaPlayer needs media info for the path; MediaInfo(3000, 0) gives a 3000 ms
        // duration with no preparation delay, which the bubble shows as 3''.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), ShadowMediaPlayer.MediaInfo(3000, 0))
        fun record(): View {
            a.v<View>(R.id.iv_audio).performClick()
            // The audio button starts an activity for a result; the test answers it with the
            // recording path under "result".
            val req = shadowOf(a).nextStartedActivityForResult.intent
            shadowOf(a).receiveResult(req, Activity.RESULT_OK, Intent().putExtra("result", path))
            idle()
            return a.audioViewList.last()
        }
        val b = record()
        val label = b.findViewById<TextView>(R.id.voice_time_tv_left)!!
        assertEquals("3''", label.text.toString())
        // The bubble is tagged with its file path and placed in the text layer.
        assertEquals(path, b.tag)
        assertEquals(a.v<View>(R.id.top_container_edit), b.parent)
        assertEquals(1, a.audioViewList.size)
        val top = b.top
        Fx.touch(b, MotionEvent.ACTION_DOWN, 10f, 10f)
        Fx.touch(b, MotionEvent.ACTION_MOVE, 10f, 110f)
        Fx.touch(b, MotionEvent.ACTION_UP, 10f, 110f)
        // Dragging the bubble 100 px down moves its top by exactly 100.
        assertEquals(top + 100, b.top)
        val b2 = record()
        idle()
        // A second bubble with the same duration gets the same width.
        assertEquals(b2.width, b.width)
        b.performClick()
        idle(1100)
        // After a click and 1100 ms of looper time, the playing bubble's label reads 1''.
        assertEquals("1''", label.text.toString())
    }

    @Test
    fun pictureInsertAndCancelledPicker() {
        val a = start(Fx.pdf(1).path).get()
        a.v<View>(R.id.iv_image).performClick()
        // A cancelled picker starts no crop activity and adds no image.
        shadowOf(a).receiveResult(shadowOf(a).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        idle()
        assertNull(shadowOf(a).nextStartedActivityForResult)
        assertTrue(a.imageViewList.isEmpty())
        // A 40 x 30 PNG encoded in memory and stored as a MediaStore entry, so src is a content
        // Uri that can actually be read.
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        val cr = a.contentResolver
        val src = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply { put(MediaStore.Images.Media.DISPLAY_NAME, "p.png"); put(MediaStore.Images.Media.MIME_TYPE, "image/png") })!!
        cr.openOutputStream(src)!!.use { it.write(png) }
        a.v<View>(R.id.iv_image).performClick()
        val pick = shadowOf(a).nextStartedActivityForResult.intent
        // A successful pick leads to a crop activity; the test writes the PNG to that activity's
        // EXTRA_OUTPUT Uri and then answers OK.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, Intent().putExtra("picture_result", PictureBean(src)))
        val crop = shadowOf(a).nextStartedActivityForResult.intent
        val out = crop.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        cr.openOutputStream(out)!!.use { it.write(png) }
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, Intent())
        val images = a.v<RelativeLayout>(R.id.top_container_image)
        val v = images.getChildAt(0) as SingleTouchView
        // mBitmap is private and loaded asynchronously, so it is read by reflection and awaited.
        val field = SingleTouchView::class.java.getDeclaredField("mBitmap").apply { isAccessible = true }
        assertTrue(TestSupport.idleUntil { field.get(v) != null })
        // The image view is tagged with the crop output Uri as a string.
        assertEquals(listOf(1, out.toString(), 1), listOf(images.childCount, v.tag, a.imageViewList.size))
        a.v<View>(R.id.iv_image).performClick()
        // A pick followed by a cancelled crop adds no second image.
        shadowOf(a).receiveResult(shadowOf(a).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().putExtra("picture_result", PictureBean(src)))
        shadowOf(a).receiveResult(shadowOf(a).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        idle()
        assertEquals(1, images.childCount)
        // Text mode is switched on and off with an image present; nothing is asserted, so the test
        // only requires that this runs without throwing.
        repeat(2) { a.v<View>(R.id.iv_text).performClick(); idle(900) }
    }

    /**
     * Fills the save dialog's two fields, confirms, and returns the latest toast.
     */
    private fun save(a: FieldCharacterShapeActivity, ch: String, sec: String): String? {
        popup(a, R.id.tv_save_category)
        val d = ShadowDialog.getLatestDialog()
        d.findViewById<EditText>(R.id.et_msg1)!!.setText(ch)
        d.findViewById<EditText>(R.id.et_msg2)!!.setText(sec)
        d.findViewById<View>(R.id.btn_sure)!!.performClick()
        idle()
        return ShadowToast.getTextOfLatestToast()
    }

    /** A PDF sheet with one pen stroke and a text box holding "hi". */
    private fun inkedSheetWithText(): FieldCharacterShapeActivity {
        val a = start(Fx.pdf(1).path).get()
        stroke(a.pen, 100f)
        a.v<View>(R.id.iv_text).performClick()
        idle(800)
        typeAt(a, 200f, 300f, "hi")
        return a
    }

    @Test
    fun saveCategoryStoresTheNoteAndClearsTheSheet() {
        val a = inkedSheetWithText()
        val table = SharedPreferencesUtil.getValue(a, Constant.TABLE_NAME, "")
        // A blank chapter and an empty section are each rejected with their own toast, and nothing
        // is stored.
        assertEquals("类名不能为空", save(a, " ", "Sec1"))
        assertEquals("名称不能为空", save(a, "Ch1", ""))
        assertTrue(MyApplication.saveNoteDao.getAllData().isEmpty())
        save(a, "Ch1", "Sec1")
        val row = MyApplication.saveNoteDao.getAllData().single()
        // The stored row's type holds the chapter and section as MenuTitleBean JSON.
        assertEquals(JSON.toJSONString(MenuTitleBean("Ch1", "Sec1")), row.type)
        assertTrue(row.bitmap != null)
        // A successful save empties both overlay layers and editListJson, moves to a new working
        // table, deletes the point rows and clears the pen bitmap.
        assertEquals(0, a.v<RelativeLayout>(R.id.top_container_edit).childCount + a.v<RelativeLayout>(R.id.top_container_image).childCount)
        assertEquals("", a.editListJson)
        assertTrue(table != SharedPreferencesUtil.getValue(a, Constant.TABLE_NAME, ""))
        assertTrue(MyApplication.savePointDao.getAllPointData().isEmpty())
        a.pen.draw(Canvas(Bitmap.createBitmap(a.pen.width, a.pen.height, Bitmap.Config.ARGB_8888)))
        assertTrue(Fx.blank(a.pen.bitmap!!, 100))
    }

    @Test
    fun exportsTheLastNoteAsOnePdfAndOnePrintJob() {
        // In PDF mode the export uses the most recently stored note; the two tables give a
        // two-page PDF.
        Fx.note("note_a", "note_b")
        val a = start(Fx.pdf(1).path).get()
        fun export(button: Int): Dialog {
            popup(a, R.id.tv_export_print)
            return ShadowDialog.getLatestDialog().also { it.findViewById<View>(button)!!.performClick() }
        }
        export(R.id.llAudio)
        assertTrue(TestSupport.idleUntil { PrintRecorder.jobs.isNotEmpty() })
        assertEquals(listOf("测试PDF"), PrintRecorder.jobs)
        assertEquals(2, MuPDFCore(a, Constant.PDF_Path).countPages())
        // A second note with no pages becomes the latest one, so the next export shows a no-data
        // toast, and the llVideo button only closes the dialog.
        Fx.note(name = """{"title":"Ch2","name":"Sec2"}""")
        export(R.id.llAudio)
        assertTrue(TestSupport.idleUntil { ShadowToast.getTextOfLatestToast() == "无数据" })
        assertFalse(export(R.id.llVideo).isShowing)
        idle(300)
        // After both exports the job list still holds only the first job.
        assertEquals(1, PrintRecorder.jobs.size)
    }

    @Test
    fun closeOnlyClosesThePopup() {
        val a = start(Fx.pdf(1).path).get()
        popup(a, R.id.tv_close)
        assertFalse(a.popupWindow!!.isShowing)
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun alertsAreShownAnsweredAndStopWithTheScreen() {
        val c = start(Fx.pdf(1).path)
        val core = c.get().muPDFCore!!
        var last: Dialog? = null
        // Waits for a showing dialog that is not the one returned before, so a stale dialog cannot
        // satisfy the wait.
        fun raise(g: ButtonGroupType): AlertDialog {
            core.raiseAlert(MuPDFAlert("Hello", MuPDFAlert.IconType.Question, g, "Title", MuPDFAlert.ButtonPressed.None))
            assertTrue(TestSupport.idleUntil { ShadowDialog.getLatestDialog().let { it !== last && it?.isShowing == true } })
            return (ShadowDialog.getLatestDialog() as AlertDialog).also { last = it }
        }
        fun buttons(d: AlertDialog) = listOf(AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE).map { d.getButton(it).text.toString() }
        var d = raise(ButtonGroupType.YesNo)
        assertEquals(listOf("Title", "Hello"), listOf(shadowOf(d).title.toString(), shadowOf(d).message.toString()))
        assertEquals(listOf("是", "否"), buttons(d))
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        // awaitReply waits up to 5000 ms for the answer, which must be Yes for the positive
        // button.
        assertEquals(MuPDFAlert.ButtonPressed.Yes, core.awaitReply(5000)!!.buttonPressed)
        // Dismissing with back answers None.
        raise(ButtonGroupType.YesNo).onBackPressed()
        idle()
        assertEquals(MuPDFAlert.ButtonPressed.None, core.awaitReply(5000)!!.buttonPressed)
        d = raise(ButtonGroupType.OkCancel)
        assertEquals(listOf("确定", "取消"), buttons(d))
        c.pause().stop()
        core.raiseAlert(MuPDFAlert("Late", MuPDFAlert.IconType.Status, ButtonGroupType.Ok, "T", null))
        // Once the screen is stopped, an alert raised late must not show; the real sleep and the
        // looper idle give it time to appear if it were going to.
        Thread.sleep(200)
        idle(200)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun failedSaveKeepsTheSheet() {
        val a = inkedSheetWithText()
        // A trigger aborts every insert into note, forcing the save to fail.
        WritingSqlDBHelper(app).writableDatabase.execSQL("CREATE TRIGGER full BEFORE INSERT ON note BEGIN SELECT RAISE(ABORT, 'full'); END")
        assertEquals("保存失败", save(a, "Ch1", "Sec1"))
        // After the failed save the text box, its JSON and the ink on the sheet are all kept.
        assertEquals(1, a.v<RelativeLayout>(R.id.top_container_edit).childCount)
        assertEquals("hi", JSON.parseArray(a.editListJson, EditTextBean::class.java).single().text)
        a.pen.draw(Canvas(Bitmap.createBitmap(a.pen.width, a.pen.height, Bitmap.Config.ARGB_8888)))
        assertTrue(Fx.inked(a.pen.bitmap!!, 100))
    }

    @Test
    fun exportWithNoStoredNoteSaysNoData() {
        val a = start(Fx.pdf(1).path).get()
        popup(a, R.id.tv_export_print)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.llAudio)!!.performClick()
        // With no stored note the export shows a no-data toast and produces no print job.
        assertTrue(TestSupport.idleUntil { ShadowToast.getTextOfLatestToast() == "无数据" })
        assertTrue(PrintRecorder.jobs.isEmpty())
    }
}
