/*
 * Drives custom views under Robolectric with native graphics, so assertions can read real rendered
 * pixels. Each test builds its widget on a plain activity and feeds it input through view calls or
 * touch dispatch. It then checks public state, or pixels captured with snap and pixels. A view
 * that is not attached to a shown window must go through lay before snap, because snap sizes its
 * bitmap from the view's current width and height. Tests share no state except the activity, which
 * each test instance gets afresh.
 */
package com.calnorio.pen.pen

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ImageSpan
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.View.MeasureSpec
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.calnorio.pen.R
import com.calnorio.pen.TestSupport
import com.calnorio.pen.color.SelectColorPopup
import com.calnorio.pen.field_character.HandRichTextEditor
import com.calnorio.pen.field_character.SystemUtils
import com.calnorio.pen.utils.FontStrokeUtil
import com.calnorio.pen.view.ChineseCharacterView
import com.calnorio.pen.view.PdfManager
import com.calnorio.pen.view.SingleTouchView
import com.calnorio.pen.view.Watermark
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import tech.lanrovik.balloonpicker.BalloonPickerListener
import tech.lanrovik.balloonpicker.BalloonPickerView
import tech.lanrovik.balloonpicker.TrackLayerView
import java.io.File

/** J5-J10, J13: rich editor, sticker, watermark, balloon picker, colour popup, PDF, copybook. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WidgetsTest {
    /**
     * setup() creates, starts and resumes the activity. JUnit makes a new class instance per test,
     * so every test gets its own activity.
     */
    private val act = Robolectric.buildActivity(Activity::class.java).setup().get()

    /**
     * Measures with EXACTLY specs and lays out at the origin, so a detached view gets a w by h
     * size without any window pass. Returns the same view for chaining.
     */
    private fun lay(v: View, w: Int, h: Int) = v.apply {
        measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY)); layout(0, 0, w, h)
    }

    /**
     * Draws the view into a new ARGB_8888 bitmap of its current size. Bitmap.createBitmap throws
     * on a zero width or height, so the view must already be laid out.
     */
    private fun snap(v: View) = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888).also { v.draw(Canvas(it)) }

    /**
     * Row-major copy whose stride is the width, so pixel (x, y) sits at index y * width + x.
     */
    private fun pixels(b: Bitmap) = IntArray(b.width * b.height).also { b.getPixels(it, 0, b.width, 0, 0, b.width, b.height) }

    @Test
    fun richEditorKeepsGlyphsWholeAndThirtyPerEditor() {
        // The editor is attached and the looper idled first, so lastFocusEdit is in a window and
        // can take focus.
        val ed = HandRichTextEditor(act, null)
        act.setContentView(ed)
        idle()
        ed.lastFocusEdit.requestFocus()
        val bmp = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)
        // Each glyph is one marker string covered by a single ImageSpan. It goes in at the caret,
        // or is appended when the caret is unset or at the end. Every string is 31 characters: 6
        // for the opening tag, 5 for the prefix, 13 digits and 7 for the closing tag. The value
        // 1700000000000 + i stays 13 digits for every i up to 30.
        fun glyph(i: Int) { // as FCSF:1575-1595
            val s = SpannableString("[font]word_${1700000000000L + i}[/font]")
            s.setSpan(ImageSpan(act, bmp), 0, s.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            val e = ed.lastFocusEdit.editableText
            val at = ed.lastFocusEdit.selectionStart
            if (at < 0 || at >= e.length) e.append(s) else e.insert(at, s)
        }
        // Number of ImageSpans in editor i, which is its count of whole glyphs.
        fun glyphs(i: Int) = ed.allEdit[i].text.let { it.getSpans(0, it.length, ImageSpan::class.java).size }
        glyph(0); glyph(1)
        // One delete key must remove all 31 characters of the second glyph, leaving exactly the
        // first glyph's text.
        SystemUtils.sendKeyCode(KeyEvent.KEYCODE_DEL)
        assertEquals("[font]word_1700000000000[/font]", ed.lastFocusEdit.text.toString())
        // A backspace reported on the first editor must leave its single glyph in place.
        ed.onBackspacePress(ed.allEdit[0])
        assertEquals(1, glyphs(0))
        // Thirty more glyphs make 31 in total. The expected split is 30 in the first editor and 1
        // in a second editor, with focus moved to the second.
        for (i in 1..30) glyph(i)
        assertEquals(listOf(30, 1), listOf(glyphs(0), glyphs(1)))
        assertSame(ed.allEdit[1], ed.lastFocusEdit)
        // After this backspace the first editor must hold 29 whole glyphs, whose text is 29 * 31 =
        // 899 characters, so no glyph is left cut in half.
        ed.onBackspacePress(ed.allEdit[1])
        assertEquals(29, glyphs(0))
        assertEquals(29 * 31, ed.allEdit[0].text.length)
    }

    @Test
    fun stickerDragsScalesAndTurns() {
        val parent = FrameLayout(act)
        val v = SingleTouchView(act)
        parent.addView(v, FrameLayout.LayoutParams(-1, -1))
        v.setImageBitmap(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888))
        lay(parent, 400, 400)
        // Each drag is a DOWN at the start, one MOVE and an UP at the end, all sent through the
        // parent's touch dispatch.
        fun drag(x0: Float, y0: Float, x1: Float, y1: Float) =
            listOf(ev(MotionEvent.ACTION_DOWN, x0, y0), ev(MotionEvent.ACTION_MOVE, x1, y1), ev(MotionEvent.ACTION_UP, x1, y1)).forEach { parent.dispatchTouchEvent(it) }
        // With editing off, a drag must not move the sticker, so its centre stays at the middle of
        // the 400 by 400 parent.
        v.setEditable(false)
        drag(200f, 200f, 250f, 230f)
        assertEquals(200f to 200f, v.centerPoint.x to v.centerPoint.y)
        v.setEditable(true)
        // Once editable, the same drag moves the centre by (50, 30).
        drag(200f, 200f, 250f, 230f)
        assertEquals(250f to 230f, v.centerPoint.x to v.centerPoint.y)
        // Relative to the centre (250, 230), the finger goes from offset (50, 50) to (-100, 100).
        // The distance grows from about 70.7 to 141.4, which gives scale 2. The angle goes from 45
        // to 135 degrees, which gives a 90 degree turn.
        drag(300f, 280f, 150f, 330f)
        assertEquals(2f, v.imageScale, 0.01f)
        assertEquals(90f, v.imageDegree, 0.01f)
    }

    @Test
    fun watermarkTilesGreyTextOnACopy() {
        val src = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
        val d = Watermark.getInstance().setText("水印文字").setTextSize(14f).setRotation(-30f).show(src) // FCSF:260-263
        // The returned drawable keeps the source's 200 by 200 size.
        assertEquals(200 to 200, d.intrinsicWidth to d.intrinsicHeight)
        val out = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)
        d.setBounds(0, 0, 200, 200)
        d.draw(Canvas(out))
        // Every pixel the drawable changed must be grey, with equal red and blue and red below
        // 255. There must be more than 200 such pixels, so the text was really drawn.
        val marked = pixels(out).filter { it != Color.WHITE }
        assertTrue(marked.size > 200 && marked.all { Color.red(it) == Color.blue(it) && Color.red(it) < 255 })
        // The source bitmap stays all white, so show draws on a copy.
        assertTrue(pixels(src).all { it == Color.WHITE })
    }

    @Test
    fun balloonPickerSnapsAndReports() {
        // The editor layout is inflated and shown, so the track has a real width before the touch
        // x is derived from it.
        val root = View.inflate(act, R.layout.pen_editor, null)
        act.setContentView(root)
        idle()
        val p = root.findViewById<BalloonPickerView>(R.id.balloon_picker)!!
        // Child 0 is expected to be the track and child 1 the balloon.
        val track = p.getChildAt(0) as TrackLayerView
        val balloon = p.getChildAt(1)
        // The assertions below show that 60 and 100 bound the values: a touch near the right end
        // reports 100, and a default of 5 ends up as 60.
        p.layerValues(60, 100, 20)
        p.defaultValue(80)
        val got = ArrayList<Long>()
        p.setValueListener(object : BalloonPickerListener { override fun changed(value: Long) { got += value } })
        // The touch lands 24 dp in from the track's right edge, for example 24 px at density 1,
        // and must still snap to the top value 100.
        val x = track.width - 24 * act.resources.displayMetrics.density
        p.dispatchTouchEvent(ev(MotionEvent.ACTION_DOWN, x, track.trackY))
        assertEquals(View.VISIBLE, balloon.visibility)
        // The finger stays down across this pause, so the balloon is still showing when the screen
        // is saved.
        idle(350)
        TestSupport.saveScreen(act, "pen_editor_balloon")
        p.dispatchTouchEvent(ev(MotionEvent.ACTION_UP, x, track.trackY))
        assertEquals(View.INVISIBLE, balloon.visibility)
        // Exactly one value, 100, is reported across the whole press.
        assertEquals(listOf(100L), got)
        // A default below the range is clamped up to 60.
        p.defaultValue(5)
        assertEquals(60L, track.value)
    }

    @Test
    fun colourPopupPicksAndHandsBothButtons() {
        val ids = ArrayList<Int>()
        val popup = SelectColorPopup(act) { ids += it.id } // FCSF:779
        // setColor and the color getter must round-trip.
        popup.setColor(0xFF123456.toInt())
        assertEquals(0xFF123456.toInt(), popup.color)
        val v = popup.contentView
        // Clicking the third palette swatch must set the popup colour to that swatch's value and
        // repaint the preview's ColorDrawable with it.
        v.findViewById<LinearLayout>(R.id.ll_palette)!!.getChildAt(2).performClick()
        assertEquals(0xFFF44336.toInt(), popup.color)
        assertEquals(popup.color, (v.findViewById<View>(R.id.v_color_preview)!!.background as ColorDrawable).color)
        // Both buttons feed the same callback, and the ids list shows that each fires once, in
        // click order.
        v.findViewById<View>(R.id.submit)!!.performClick()
        v.findViewById<View>(R.id.btn_change_pen)!!.performClick()
        assertEquals(listOf(R.id.submit, R.id.btn_change_pen), ids)
    }

    @Test
    fun pdfFromBitmaps() {
        // The nested folders do not exist, so writePdf must create them before writing.
        val f = File(act.cacheDir, "no/such/dir/n.pdf")
        val list = arrayListOf(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888), Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888))
        assertEquals(f.path, PdfManager.writePdf(list, f.path).path)
        // ISO_8859_1 maps each byte to one char, so string indices equal byte offsets and the xref
        // offsets can be checked against the text directly.
        val t = String(f.readBytes(), Charsets.ISO_8859_1)
        assertTrue(t.startsWith("%PDF-1.4") && t.endsWith("%%EOF"))
        // There is one MediaBox per bitmap, sized in that bitmap's own pixels.
        assertTrue(listOf("/Count 2", "/MediaBox [0 0 100 50]", "/MediaBox [0 0 80 80]").all { it in t })
        // Collects the in-use xref entries after the last xref keyword; each is a 10-digit byte
        // offset with generation 00000. Eight objects are expected for two pages, and entry i must
        // point at the header of object i + 1.
        val entries = Regex("(\\d{10}) 00000 n").findAll(t.substring(t.lastIndexOf("\nxref\n"))).map { it.groupValues[1].toInt() }.toList()
        assertEquals(8, entries.size)
        entries.forEachIndexed { i, at -> assertTrue(t.startsWith("${i + 1} 0 obj", at)) }
    }

    @Test
    fun copybookStepsAndDraws() {
        // Two query(false, ...) calls in a row must give different characters, and query(true,
        // b.font) must give a's character again. Every result has one median path per stroke.
        val fonts = FontStrokeUtil.getInstance()
        val a = fonts.query(false, "")
        val b = fonts.query(false, "")
        val c = fonts.query(true, b.font)
        assertTrue(a.font != b.font && a.font == c.font)
        assertTrue(listOf(a, b, c).all { it.strokes.size == it.medians.size })
        // This query must return the one-stroke horizontal character, whose stroke crosses the
        // view's middle row.
        val one = fonts.query(true, "?")
        assertEquals("一", one.font)

        val cv = ChineseCharacterView(act, null)
        act.setContentView(FrameLayout(act).apply { addView(cv, 300, 300) })
        idle()
        // A static redraw draws the whole stroke, so the centre pixel on row 150 is dark.
        cv.setStrokeInfo(one.strokes).setMedianPaths(one.medians).redraw(false)
        fun red(x: Int) = Color.red(snap(cv).getPixel(x, 150))
        fun dark(x: Int) = red(x) < 0x60
        assertTrue(dark(150))
        cv.isAutoDraw = true
        cv.redraw(true)
        // Runs main looper tasks one at a time, at most 50, until x = 60 turns dark. At that
        // moment x = 240 must still be light, so the animated stroke fills from the left.
        repeat(50) { if (!dark(60)) shadowOf(Looper.getMainLooper()).runOneTask() }
        assertTrue(dark(60))
        assertTrue(red(240) > 0xC0) // the guide's grey
        // After 600 more ms the animation has reached the right end.
        idle(600)
        assertTrue(dark(240))
        // With medians on, some strongly red, low-green pixels must appear.
        cv.isShowMedian = true
        cv.redraw(false)
        assertTrue(pixels(snap(cv)).any { Color.red(it) > 0xC0 && Color.green(it) < 0x80 })
        TestSupport.saveScreen(act, "copybook")
    }
}
