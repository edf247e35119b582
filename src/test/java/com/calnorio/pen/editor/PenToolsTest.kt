/*
 * Checks the editor's pen tool bar. Each test opens a fresh Editor and checks, after each tap,
 * which tool is lit, the toast, view visibility and the MyApplication flags. It then draws with
 * stroke and inspects the glyph text, database rows or bitmap pixels. The tests cover writing and
 * editing glyphs, doodling with undo and pen modes, the colour popup and width picker, and shapes
 * that survive a page re-theme. They also cover leaving the editor while work is still pending.
 */
package com.calnorio.pen.editor

import android.app.AlertDialog
import android.graphics.drawable.BitmapDrawable
import android.text.style.ImageSpan
import android.view.View.*
import android.widget.*
import cn.jarlen.photoedit.scrawl.DrawingBoardView
import com.alibaba.fastjson.JSON
import com.calnorio.pen.*
import com.calnorio.pen.R.id.*
import com.calnorio.pen.MyApplication.Companion as A
import com.calnorio.pen.field_character.DrawViewLayout
import com.calnorio.pen.field_character.HandRichTextEditor
import com.calnorio.pen.livedata.LiveDataBus
import com.calnorio.pen.utils.SharedPreferencesUtil
import org.junit.*
import org.junit.Assert.*
import org.robolectric.*
import tech.lanrovik.balloonpicker.*

/** J1-J5, J8-J14, J30: opening, back, glyphs, space, new line, delete, doodle, undo, pen modes, colour, width, shapes, re-theme. */
class PenToolsTest : EditorTest() {

    @Test
    fun writeGlyphsThenSpaceNewLineAndDelete() {
        // A glyph row inserted before the editor opens shows as one glyph at start.
        A.writeDao.insert("word_1234567890123", bitmap())
        e = Editor()
        val bg = (e.v<ImageView>(iv_draw_bg).drawable as BitmapDrawable).bitmap
        // The default page is 720 px wide (360 dp × 2 at xhdpi) and mostly 0xFFFAFAFA.
        assertEquals(listOf(0xFFFAFAFA.toInt(), 720, 1), listOf(dominant(bg), bg.width, e.glyphs))
        // A new note gets a table named write_ plus 32 hex characters.
        assertTrue(e.tableName.matches(Regex("write_[0-9a-f]{32}")))
        // Going through doodle and back to write makes the write tool active, with the pad and
        // delete shown.
        e.tap(iv_draw)
        e.tap(iv_write)
        assertEquals(listOf(1, VISIBLE, VISIBLE, Constant.WRITE, "手写", true), listOf(e.lit, e.vis(brush_weight),
            e.vis(iv_delete), A.isAsDraw, e.toast, e.editor.isShown && e.editor.hasFocus()))
        e.tap(iv_delete)
        // Delete removes the only glyph and lights index 8.
        assertEquals(listOf(0, "删除", 8), listOf(e.glyphs, e.toast, e.lit))
        // A second delete on empty text is harmless, and enter then inserts a newline.
        e.tap(iv_delete)
        e.tap(iv_enter)
        assertEquals(listOf("\n", "换行", VISIBLE), listOf(e.editor.text.toString(), e.toast, e.vis(iv_enter)))
        e.glyph(300f)
        // A glyph written after the newline follows it, so the text starts with "\n[font]".
        assertEquals("\n[font]", e.editor.text.substring(0, 7))
        e.tap(iv_delete); e.tap(iv_delete)
        assertEquals("", e.editor.text.toString())

        e.glyph(100f, 200f)
        val text = e.editor.text
        assertEquals("[font]" + A.writeDao.getAllData().last().time + "[/font]", text.toString())
        val span = text.getSpans(0, 99, ImageSpan::class.java).single()
        // A single image span covers all 31 characters: 6 for "[font]", 18 for word_ plus 13
        // digits, and 7 for "[/font]". Its drawable is 74 px wide.
        assertEquals(listOf(0, 31, 74), listOf(text.getSpanStart(span), text.getSpanEnd(span), span.drawable.intrinsicWidth))
        TestSupport.saveScreen(e.activity, "editor-glyph")

        // A tap: the pad reports its pen-up 100 ms after pen-down (each pen-down inflates a layout, too slow to time).
        val t0 = System.currentTimeMillis(); e.stroke(50f to 300f, 80f to 320f, holdMs = 0); e.f.getUptime(t0 + 100); e.run(600)
        // A tap is not committed as a glyph, so the count stays at 1.
        assertEquals(1, e.glyphs)
        e.stroke(150f to 300f, 200f to 350f)
        e.tap(iv_block)
        e.run(300)
        // The held stroke and the space each add a row, taking rows from 3 to 5 and glyphs from 1
        // to 3.
        assertEquals(listOf(3, 5, 6, "空格"), listOf(e.glyphs, e.rows, e.lit, e.toast))
        e.tap(iv_delete); e.tap(iv_delete)
        assertEquals(1, e.glyphs)
        e.tap(iv_draw)
        // In doodle mode, space, enter and delete change nothing and show a toast asking to switch
        // tools.
        e.tap(iv_block); e.tap(iv_enter); e.tap(iv_delete)
        assertEquals(listOf(1, 5, "请切换手写"), listOf(e.glyphs, e.rows, e.toast))
        e.tap(iv_back)
        assertTrue(e.activity.isFinishing)
    }

    @Test
    fun doodleUndoPenModesColourAndWidth() {
        e = Editor()
        val board = e.v<DrawingBoardView>(drawView)
        e.tap(iv_draw)
        assertEquals(listOf(2, "涂鸦", VISIBLE, GONE, false, Constant.DRAW), listOf(e.lit, e.toast, e.vis(ll_draw), e.vis(brush_weight), e.editor.isShown, A.isAsDraw))
        e.stroke(40f to 100f, 150f to 100f, 250f to 110f)
        e.stroke(40f to 300f, 150f to 300f, 250f to 310f)
        // Each doodle stroke is stored as one point row.
        assertEquals(2, e.points)
        e.tap(iv_audio_play)
        // Undo removes the latest row and erases its pixels, while the first stroke stays drawn.
        assertEquals(listOf(5, "撤销", 1, 0), listOf(e.lit, e.toast, e.points, board.bitmap!!.getPixel(150, 300)))
        assertTrue(board.bitmap!!.getPixel(150, 100) ushr 24 != 0)

        val bar = e.v<LinearLayout>(ll_draw)
        // Before each tap the bar is shown and A.isDrawArrow is set, so each mode is seen to hide
        // the bar and reset the flags to its own pattern.
        listOf(iv_1, iv_2, iv_3, iv_4).forEachIndexed { i, id ->
            bar.visibility = VISIBLE; A.isDrawArrow = true
            e.tap(id)
            assertEquals(listOf(GONE, i), listOf(bar.visibility, (0..3).single { bar.getChildAt(it).background != null }))
            assertEquals(listOf("0000", "1100", "1000", "1010")[i], listOf(A.isPhotoEdit, A.isPen, A.isEraser, A.isDrawArrow).joinToString("") { if (it) "1" else "0" })
        }

        e.tap(iv_pen_color)
        val popup = e.popup()
        assertEquals(listOf(9, "配色", true), listOf(e.lit, e.toast, popup.isShown))
        // Picking the third swatch and submitting stores 0xFFF44336 under Constant.COLOR.
        popup.findViewById<LinearLayout>(ll_palette).getChildAt(2).performClick()
        popup.click(submit)
        assertEquals(0xFFF44336.toInt(), e.pref(Constant.COLOR))
        val pad = e.v<DrawViewLayout>(brush_weight)
        // btn_change_pen toggles penConfig, first to 2 and then to 1.
        for (p in listOf(2, 1)) { popup.click(btn_change_pen); assertEquals(p, pad.penConfig) }

        e.tap(iv_pen_width)
        val track = (e.dialog() as AlertDialog).findViewById<BalloonPickerView>(balloon_picker).getChildAt(0) as TrackLayerView
        // The width picker offers 60, 80 and 100 and starts at 60.
        assertEquals(listOf(10, "宽度", listOf(60L, 80L, 100L), 60L, "请滑动选择宽度(dp)"), listOf(e.lit, e.toast, track.layers, track.value, track.descText))
        // A tap at the right end of the track selects 100.
        e.stroke(track.width - 1f to track.trackY, target = track, holdMs = 0)
        assertEquals(100, e.pref(Constant.WIDTH))
        e.stroke(40f to 400f, 250f to 400f)
        // The next doodle stroke stores the chosen colour and width in its paintJson.
        val paint = JSON.parseObject(A.savePointDao.getAllPointData().first().paintJson)
        assertEquals(listOf(0xFFF44336.toInt(), 100.0), listOf(paint.getIntValue("color"), paint.getDoubleValue("width")))
        e.tap(iv_write)
        e.stroke(40f to 200f, 250f to 200f, holdMs = 0)
        // In write mode, the inked pixels along y=200 of the pen bitmap are mostly the chosen
        // colour.
        val ink = pad.penView!!.bitmap!!.let { b -> (0 until b.width).map { b.getPixel(it, 200) }.filter { it != 0 } }
        assertEquals(0xFFF44336.toInt(), ink.groupingBy { it }.eachCount().maxByOrNull { it.value }!!.key)
    }

    @Test
    fun shapesKeepThroughPageStyles() {
        // DATA_POSITION 1 is set before launch, so the page opens in the style whose colour is
        // mostly 0xFFFFE0B2.
        SharedPreferencesUtil.putValue(RuntimeEnvironment.getApplication(), Constant.DATA_POSITION, 1)
        e = Editor()
        val page = e.v<ImageView>(iv_draw_bg)
        assertEquals(0xFFFFE0B2.toInt(), dominant((page.drawable as BitmapDrawable).bitmap))
        val bar = e.v<LinearLayout>(ll_other)
        val overlay = e.v<ImageView>(iv_draw_arrow)
        val board = e.v<DrawingBoardView>(drawView)
        // The colour the shapes are expected to be drawn in.
        val pen = 0xFF935FE7.toInt()
        // This helper opens the shape bar at lit index 11 and selects kind, which then becomes
        // A.circle and the highlighted child.
        fun shape(kind: Int, vararg p: Pair<Float, Float>) {
            e.tap(iv_other)
            assertEquals(listOf(11, "图形", VISIBLE, VISIBLE), listOf(e.lit, e.toast, bar.visibility, overlay.visibility))
            bar.getChildAt(kind).performClick()
            assertEquals(listOf(kind, true, kind), listOf(A.circle, A.isDrawArrow, (0..2).single { bar.getChildAt(it).background != null }))
            e.stroke(*p)
        }
        shape(1, 100f to 100f, 200f to 150f, 300f to 200f)
        val drawn = (overlay.drawable as BitmapDrawable).bitmap
        // For kind 1, the outline passes through (100,150) while (200,150), between the drag's
        // ends, stays empty.
        assertEquals(listOf(pen, 0), listOf(drawn.getPixel(100, 150), drawn.getPixel(200, 150)))
        e.tap(iv_other)
        // Closing the shape tool hides the bar and overlay and bakes the shape into the board's
        // background bitmap.
        assertEquals(listOf(GONE, GONE, pen), listOf(bar.visibility, overlay.visibility, board.backgroundBitmap!!.getPixel(100, 150)))

        SharedPreferencesUtil.putValue(e.activity, Constant.DATA_POSITION, 2)
        // With DATA_POSITION now 2, "UpdateView" re-themes both the page and the board background
        // to 0xFFBBDEFB.
        LiveDataBus.get().with("key_test").value = "UpdateView"
        e.run(20)
        assertEquals(listOf(0xFFBBDEFB.toInt(), 0xFFBBDEFB.toInt()), listOf(dominant((page.drawable as BitmapDrawable).bitmap), dominant(board.backgroundBitmap!!)))
        shape(0, 400f to 400f, 500f to 500f, 600f to 600f)
        val again = (overlay.drawable as BitmapDrawable).bitmap
        // The overlay redraws the earlier shape with the new one, so the shape survived the
        // re-theme.
        assertEquals(listOf(pen, pen, 0), listOf(again.getPixel(400, 500), again.getPixel(100, 150), again.getPixel(500, 500)))
    }

    @Test
    fun shapeTapAddsNoShapeAndEditorGetsTheDraftPath() {
        e = Editor()
        val path = HandRichTextEditor::class.java.getDeclaredField("mPath").apply { isAccessible = true }
        // The editor's private mPath must be the fragment's draft path for index 0.
        assertEquals(e.f.getHandPath(0), path.get(e.v(et_handdraw_content)))
        e.tap(iv_other); e.v<LinearLayout>(ll_other).getChildAt(1).performClick()
        e.stroke(100f to 100f, 200f to 150f, 300f to 200f)
        e.stroke(400f to 400f, holdMs = 0) // a tap
        e.stroke(500f to 500f, holdMs = 0) // redraws the kept shapes
        val drawn = (e.v<ImageView>(iv_draw_arrow).drawable as BitmapDrawable).bitmap
        // The taps after the shape add nothing at (400,300) or (400,400), while the first shape is
        // still drawn.
        assertEquals(listOf(0xFF935FE7.toInt(), 0, 0), listOf(drawn.getPixel(100, 150), drawn.getPixel(400, 300), drawn.getPixel(400, 400)))
    }

    @Test
    fun leavingWithTextToolOrIdlePollPending() {
        e = Editor()
        val crashes = ArrayList<Throwable>() // coroutine failures go to the thread's handler
        val main = Thread.currentThread(); val old = main.uncaughtExceptionHandler
        main.setUncaughtExceptionHandler { _, t -> crashes += t }
        e.tap(iv_allowance)
        e.tap(iv_write)
        e.stroke(40f to 200f, 250f to 200f)
        // The fragment is removed while the text tool and a write stroke are pending. Running 1 s
        // then fires its posted work against a detached fragment, and none of it may throw.
        e.activity.supportFragmentManager.beginTransaction().remove(e.f).commitNow()
        e.run(1000)
        // The old handler is restored before the assertion, so a failure does not leave the
        // capturing handler installed.
        main.uncaughtExceptionHandler = old
        assertEquals(listOf<Throwable>(), crashes)
    }
}
