/*
 * Checks the data beans and helper utilities on their own under Robolectric. The beans must
 * survive a fastjson round trip with equality intact, and NoteEvent must be retrievable as a
 * sticky EventBus event. The screen, time, bitmap, file, PDF and number helpers are run against
 * concrete expected values. Tests that change the default time zone or locale restore it in
 * finally, so later tests see the JVM defaults.
 */
package com.calnorio.pen.core

import android.graphics.Bitmap
import android.graphics.Color
import android.os.ParcelFileDescriptor
import android.print.PageRange
import android.print.PrintDocumentAdapter
import android.view.View
import com.alibaba.fastjson.JSON
import com.calnorio.pen.bean.AudioItemBean
import com.calnorio.pen.bean.MenuTitleBean
import com.calnorio.pen.bean.note_bean.SaveNoteItemBean
import com.calnorio.pen.bean.note_bean.SaveNoteListBean
import com.calnorio.pen.event.NoteEvent
import com.calnorio.pen.utils.BitmapUtil
import com.calnorio.pen.utils.FilePenUtils
import com.calnorio.pen.utils.PDFUtil
import com.calnorio.pen.utils.ScreenUtil
import com.calnorio.pen.utils.TimeUtil
import com.calnorio.pen.utils.toDecimal
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.util.Locale
import java.util.TimeZone
import kotlin.random.Random

/** J15-J16: beans through fastjson and EventBus, and the utilities. */
@RunWith(RobolectricTestRunner::class)
class BeansAndUtilsTest {
    @Test
    fun beansRoundTripAndStickyNoteEvent() {
        val menu = MenuTitleBean("a", "b")
        // Comparing with equals requires every property to come back through fastjson, not only
        // the ones read later.
        assertEquals(menu, JSON.parseObject(JSON.toJSONString(menu), MenuTitleBean::class.java))
        // The coordinates are quoted in the JSON and read back as strings.
        val audio = JSON.parseArray("""[{"path":"/a.m4a","left":"10","top":"2","right":"3","bottom":"4"}]""", AudioItemBean::class.java)
        assertEquals("10", audio.single().left)
        val list = SaveNoteListBean(mutableListOf(SaveNoteItemBean("1", "note_a"), SaveNoteItemBean("1", "word_7")))
        assertEquals(list, JSON.parseObject(JSON.toJSONString(list), SaveNoteListBean::class.java))
        EventBus.getDefault().postSticky(NoteEvent("t", "n"))
        // removeStickyEvent returns the posted instance and clears it, so the sticky event does
        // not carry into other tests.
        assertEquals("t", EventBus.getDefault().removeStickyEvent(NoteEvent::class.java).title)
    }

    @Test
    @Config(qualifiers = "xhdpi")
    fun screenAndTimeUtilities() {
        // The xhdpi qualifier means density 2, so 10dp becomes 20 pixels through both overloads.
        assertEquals(20, ScreenUtil.dip2px(10f))
        assertEquals(20, ScreenUtil.dip2px(RuntimeEnvironment.getApplication(), 10f))
        val zone = TimeZone.getDefault()
        try {
            // In UTC, epoch 0 falls on 1970-01-01 whatever the machine's zone is.
            TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
            assertEquals("1970-01-01", TimeUtil.getStringByFormat(0, "yyyy-MM-dd"))
        } finally {
            TimeZone.setDefault(zone)
        }
        // A pattern TimeUtil cannot format with yields null without the test failing on an
        // exception.
        assertNull(TimeUtil.getStringByFormat(0, "Q&&"))
        // 1970-01-01 was a Thursday; input that does not parse as a date gives an empty string.
        assertEquals("星期四", TimeUtil.weekDay("1970-01-01"))
        assertEquals("", TimeUtil.weekDay("x"))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun bitmapAndFileUtilities() {
        // zoomImg scales to the exact target even when the aspect ratio changes: 100×50 becomes
        // 200×80.
        val zoomed = BitmapUtil.zoomImg(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888), 200, 80)!!
        assertEquals(200 to 80, zoomed.width to zoomed.height)
        val view = View(RuntimeEnvironment.getApplication()).apply { setBackgroundColor(Color.RED) }
        view.layout(0, 0, 40, 30)
        // The view is laid out by hand because it has no parent; the centre pixel must carry the
        // background colour.
        val shot = BitmapUtil.loadBitmapFromView(view)!!
        assertEquals(40 to 30, shot.width to shot.height)
        assertEquals(Color.RED, shot.getPixel(20, 15))
        assertNull(BitmapUtil.loadBitmapFromView(null))

        // A seeded generator produces the same 3072 bytes on every run, so a copy mismatch is
        // reproducible.
        val bytes = Random(1).nextBytes(3072)
        val file = File.createTempFile("copy", ".bin")
        assertTrue(FilePenUtils.writeToLocal(file, bytes.inputStream()))
        assertArrayEquals(bytes, file.readBytes())
        // A null stream is reported as false.
        assertFalse(FilePenUtils.writeToLocal(file, null))

        // The source only needs to be a readable file; onWrite must copy it byte for byte into the
        // descriptor and report all pages as written.
        val pdf = File.createTempFile("doc", ".pdf").apply { writeBytes("%PDF-1.4 x".toByteArray()) }
        val out = File.createTempFile("printed", ".pdf")
        var written: Array<out PageRange>? = null
        ParcelFileDescriptor.open(out, ParcelFileDescriptor.MODE_READ_WRITE).use { fd ->
            PDFUtil.adapter(pdf.path, "测试PDF").onWrite(arrayOf(PageRange.ALL_PAGES), fd, null,
                object : PrintDocumentAdapter.WriteResultCallback() {
                    override fun onWriteFinished(pages: Array<out PageRange>?) { written = pages }
                })
        }
        assertArrayEquals(pdf.readBytes(), out.readBytes())
        assertEquals(PageRange.ALL_PAGES, written!!.single())
    }

    @Test
    fun toDecimalUnderACommaLocale() {
        val locale = Locale.getDefault()
        try {
            Locale.setDefault(Locale.GERMANY)
            // The German locale uses a comma as its decimal separator; rounding 3.14159 to two
            // places must still give exactly 3.14.
            assertEquals(3.14, 3.14159.toDecimal(2)!!, 0.0)
        } finally {
            Locale.setDefault(locale)
        }
    }
}
