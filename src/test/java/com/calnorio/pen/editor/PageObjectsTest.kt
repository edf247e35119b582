/*
 * One ordered scenario places each kind of page object on a fresh note and then clears the page.
 * Text boxes come from taps in text mode and are read back through editListJson. A voice bubble
 * comes from VoiceRecordActivity's result, and a picture comes through the shadow activity's
 * picker and crop results. Text objects come from "ResultUrl" posts and the input dialog. Later
 * steps count objects that earlier ones left, so the steps cannot be reordered.
 */
package com.calnorio.pen.editor

import android.app.Activity.*
import android.content.*
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.provider.MediaStore.*
import android.view.View
import android.widget.*
import cn.jarlen.photoedit.operate.*
import com.alibaba.fastjson.JSON
import com.calnorio.pen.R.id.*
import com.calnorio.pen.MyApplication.Companion as A
import com.calnorio.pen.bean.*
import com.calnorio.pen.livedata.LiveDataBus
import com.calnorio.pen.ui.VoiceRecordActivity
import com.wildma.pictureselector.PictureBean
import org.junit.*
import org.junit.Assert.*
import org.robolectric.Shadows.shadowOf
import java.io.File

/** J6, J7, J18, J27, then J15: text boxes, a voice bubble, a picture and a text object on the page; Clear. */
class PageObjectsTest : EditorTest() {
    /**
     * The Editor is created in the constructor, so each test instance gets its own.
     */
    init { e = Editor() }
    private val container get() = e.v<RelativeLayout>(rl_container)
    /**
     * This is read through e.f each time, because clearing replaces the board.
     */
    private val items get() = e.f.operateView.allImageList
    private val a = shadowOf(e.activity)
    /**
     * Posting and then pumping 20 ms lets the fragment react before the caller checks.
     */
    private fun post(r: ResultUrl) { LiveDataBus.get().with("ResultUrl", ResultUrl::class.java).value = r; e.run(20) }

    /**
     * A zero-hold tap in text mode adds a new EditText as the container's last child, and that box
     * gets the text.
     */
    private fun box(x: Float, y: Float, text: String) = e.stroke(x to y, holdMs = 0).let {
        (container.getChildAt(container.childCount - 1) as EditText).also { it.setText(text) }
    }

    /**
     * The expected title and hint of the new-text dialog, joined by a space.
     */
    private fun textDialog(text: String) = e.answer("新建文本 请输入文本", text)

    @Test
    fun objectsOnThePageThenClear() {
        val app = e.activity.application
        e.glyph()
        e.tap(iv_draw)
        e.stroke(40f to 700f, 300f to 700f)
        e.tap(iv_allowance)
        // Expected values are the text tool lit at index 3, its toast, A.isText set and the
        // writing pad shown.
        assertEquals(listOf(3, "文本", true, View.VISIBLE), listOf(e.lit, e.toast, A.isText, e.vis(brush_weight)))
        // The 800 ms wait lets the page content become id_content's bitmap background.
        e.run(800)
        assertTrue(e.v<View>(id_content).background is BitmapDrawable)
        val first = box(200f, 300f, "abc")
        val lp = first.layoutParams as RelativeLayout.LayoutParams
        // The box sits at the tap point, gets tag 0 as the first box, and has a text size of 28.
        assertEquals(listOf(200, 300, 0, 28f), listOf(lp.leftMargin, lp.topMargin, first.tag, first.textSize))
        assertEquals(listOf(EditTextBean("abc", "200", "300", "", 0)), JSON.parseArray(e.f.editListJson, EditTextBean::class.java))
        box(100f, 500f, "d").setText("de")
        // Tags number boxes in creation order, and a later edit ("d" to "de") is reflected in the
        // JSON.
        assertEquals(listOf("abc" to 0, "de" to 1), JSON.parseArray(e.f.editListJson, EditTextBean::class.java).map { it.text to it.tag })

        // A real file is created so the recorder's result path exists, with 5 s of media
        // registered for it.
        val voice = File(app.filesDir, "v.m4a").apply { writeText("v") }.path
        media(voice, 5000)
        e.tap(iv_audio)
        assertEquals(listOf(4, "录音"), listOf(e.lit, e.toast))
        val record = a.nextStartedActivityForResult.intent
        assertEquals(VoiceRecordActivity::class.java.name, record.component!!.className)
        a.receiveResult(record, RESULT_OK, Intent().putExtra("result", voice))
        e.run(50)
        val play = e.v<RelativeLayout>(play_layout)
        val bubble = play.getChildAt(0)
        val label = bubble.findViewById<TextView>(voice_time_tv_left)
        val top = e.v<View>(top_container)
        val blp = bubble.layoutParams as RelativeLayout.LayoutParams
        // Expected values are the label 5'' from 5000 ms, the tag set to the path, one bubble, and
        // a position 70,80 left of and above top_container's centre.
        assertEquals(listOf("5''", voice, 1, top.width / 2 - 70, top.height / 2 - 80), listOf(label.text.toString(), bubble.tag, e.f.audioViewList.size, blp.leftMargin, blp.topMargin))
        val (width, y) = bubble.width to bubble.top
        // Dragging 50 px down moves the bubble's top by 50 and keeps its width.
        e.stroke(10f to 10f, 10f to 60f, target = bubble, holdMs = 0)
        bubble.requestLayout(); e.run(20)
        assertEquals(listOf(width, y + 50), listOf(bubble.width, bubble.top))
        // The label counts up during playback, showing 1'' after 1.1 s and returning to 5'' once
        // playback ends.
        bubble.performClick()
        e.run(1100)
        assertEquals("1''", label.text.toString())
        e.run(5000)
        assertEquals("5''", label.text.toString())
        e.tap(iv_audio)
        // A cancelled recording adds no bubble.
        a.receiveResult(a.nextStartedActivityForResult.intent, RESULT_CANCELED, null)
        assertEquals(1, play.childCount)

        // A 200×100 solid PNG serves as both the picked and the cropped image.
        val png = File(app.filesDir, "p.png").apply { outputStream().use { bitmap(200, 100, -65536).compress(Bitmap.CompressFormat.PNG, 100, it) } }
        // The image is registered in MediaStore so the picker result can carry a content Uri.
        val picked = app.contentResolver.insert(Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
            put(Images.Media.DISPLAY_NAME, "p.png"); put(Images.Media.MIME_TYPE, "image/png") })!!
        app.contentResolver.openOutputStream(picked)!!.use { it.write(png.readBytes()) }
        e.tap(iv_add)
        e.popup().click(tv_image)
        assertEquals(listOf("插入图片", -1, true), listOf(e.toast, e.lit, A.isImage))
        // The picker result leads the editor to request a crop with a 1:1 aspect.
        a.receiveResult(a.nextStartedActivityForResult.intent, RESULT_OK, Intent().putExtra("picture_result", PictureBean(picked)))
        val crop = a.nextStartedActivityForResult.intent
        assertEquals(listOf("com.android.camera.action.CROP", 1, 1), listOf(crop.action, crop.getIntExtra("aspectX", 0), crop.getIntExtra("aspectY", 0)))
        // The PNG is written to the crop's EXTRA_OUTPUT as the cropped image.
        app.contentResolver.openOutputStream(crop.getParcelableExtra(EXTRA_OUTPUT)!!)!!.use { it.write(png.readBytes()) }
        a.receiveResult(crop, RESULT_OK, null)
        e.run(20)
        val picture = items.single()
        val board = e.f.operateView
        val (cx, cy) = board.width / 2f to board.height / 2f
        // The picture is placed at the board's centre, and a 60 px drag moves its x by 60.
        assertEquals(cx to cy, picture.point.x to picture.point.y)
        e.stroke(cx to cy, cx + 60 to cy, holdMs = 0)
        assertEquals(cx + 60, picture.point.x)

        // An empty ResultUrl opens the new-text dialog, and the answer becomes a TextObject
        // 150,100 from the centre.
        post(ResultUrl(""))
        textDialog("abc")
        val text = items.last() as TextObject
        assertEquals(listOf("abc", cx + 150, cy + 100), listOf(text.text, text.point.x, text.point.y))
        post(ResultUrl(""))
        // A blank answer adds nothing, so the count stays at 2.
        textDialog("  ")
        assertEquals(2, items.size)
        // Tapping the text object reopens the dialog, which edits that object in place.
        e.stroke(text.point.x to text.point.y, holdMs = 0)
        textDialog("xy")
        assertEquals("xy", text.text)
        // A result_url with a Uri adds an image object, bringing the count to 3.
        post(ResultUrl("result_url", Uri.fromFile(png)))
        assertEquals(3, items.size)

        e.tap(iv_change)
        // After clear, tool 12 is lit and every store and view list is empty. The content
        // background is null, and the container holds only a new board with no items.
        assertEquals(listOf(12, "清空", 0, 0, "", 0, 0, 0, null, 1, 0), listOf(e.lit, e.toast, e.rows, e.points, e.editor.text.toString(),
            play.childCount, e.f.editViewList.size, e.f.audioViewList.size, e.v<View>(id_content).background, container.childCount, items.size))
        assertNotSame(board, container.getChildAt(0))
        assertEquals(1, e.v<cn.jarlen.photoedit.scrawl.DrawingBoardView>(drawView).canvasCode)
        e.tap(iv_allowance)
        // Box numbering restarts at 0 after clear.
        assertEquals(0, box(200f, 300f, "n").tag)
        post(ResultUrl("result_url", Uri.fromFile(png)))
        // The replacement board is the one that receives new images.
        assertEquals(1, (container.getChildAt(0) as OperateView).allImageList.size)
    }
}
