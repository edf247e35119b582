/*
 * A shared harness for the note editor tests. EditorTest supplies the Robolectric runner, native
 * graphics and a 360×640 dp xhdpi screen, and closes each test's editor afterwards. Editor
 * launches FieldCharacterShapeActivity with note-mode extras, locates its
 * FieldCharacterShapeFragment, and records every "key_test" bus value in bus. It offers view
 * lookups, taps, dialog answers, touch strokes and a pump that advances real time and looper time
 * together. Top-level helpers make solid bitmaps, register fake media and find a bitmap's most
 * common colour.
 */
package com.calnorio.pen.editor

import android.content.Intent
import android.graphics.*
import android.app.Dialog
import android.os.*
import android.view.*
import android.widget.*
import androidx.lifecycle.Observer
import com.calnorio.pen.*
import com.calnorio.pen.R.id.*
import com.calnorio.pen.field_character.HandRichTextEditor
import com.calnorio.pen.fragment.FieldCharacterShapeFragment
import com.calnorio.pen.livedata.LiveDataBus
import com.calnorio.pen.mupdf.FieldCharacterShapeActivity
import com.calnorio.pen.utils.SharedPreferencesUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.annotation.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import org.robolectric.shadows.util.DataSource
import java.time.Duration

/** Each test's editor, closed after it, on a 720×1280 screen. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
abstract class EditorTest {
    /**
     * Each subclass must assign e before its test ends, because close reads it.
     */
    lateinit var e: Editor
    @After fun close() = e.close()
}

/** The note editor in its real host (note mode), with touch and wait helpers. */
class Editor(value: String = "{}") : AutoCloseable {
    /**
     * setup() takes the activity through create, start and resume, so the fragment exists by the
     * time the next fields are read.
     */
    val controller = Robolectric.buildActivity(FieldCharacterShapeActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), FieldCharacterShapeActivity::class.java).putExtra(Constant.PATH, "")
            .putExtra(Constant.INTENT_STR, "").putExtra(Constant.VALUE, value).putExtra(Constant.TYPE, "2")).setup()
    val activity: FieldCharacterShapeActivity = controller.get()
    val f = activity.supportFragmentManager.fragments.first { it is FieldCharacterShapeFragment } as FieldCharacterShapeFragment
    val bus = ArrayList<Any?>()
    private val busObserver = Observer<Any?> { bus.add(it) }

    /**
     * Running 200 ms lets the editor's startup posts finish before a test touches it.
     * observeForever has no owner, so close must remove the observer.
     */
    init { run(200); MyApplication.isToast = true; LiveDataBus.get().with("key_test").observeForever(busObserver) }

    fun <T : View> v(id: Int): T = f.requireView().findViewById(id)
    fun vis(id: Int) = v<View>(id).visibility
    fun text(id: Int) = v<TextView>(id).text.toString()
    fun tap(id: Int) { v<View>(id).performClick(); run(20) }
    val editor: EditText get() = v<HandRichTextEditor>(et_handdraw_content).lastFocusEdit
    /**
     * This counts glyph markers of the form [font]word_ followed by 13 digits and [/font]. For
     * example, two committed glyphs give 2, while a space or newline adds nothing unless it is
     * stored as such a marker.
     */
    val glyphs get() = Regex("\\[font]word_\\d{13}\\[/font]").findAll(editor.text).count()
    val rows get() = MyApplication.writeDao.getAllData().size
    val points get() = MyApplication.savePointDao.getAllPointData().size
    val toast: String? get() = ShadowToast.getTextOfLatestToast()
    fun pref(key: String): Any = SharedPreferencesUtil.getValue(activity, key, 0)
    val tableName get() = SharedPreferencesUtil.getValue(activity, Constant.TABLE_NAME, "") as String
    /** The index of the one highlighted tool bar child, or -1. */
    val lit get() = v<LinearLayout>(ll_tool_bar).let { b -> (0 until b.childCount).singleOrNull { b.getChildAt(it).background != null } ?: -1 }
    fun dialog() = ShadowDialog.getLatestDialog()
    /** Answers the shown one-line input dialog, whose "title hint" is [title]. */
    fun answer(title: String, text: String) = dialog().run {
        val input = findViewById<EditText>(et_input)
        // The dialog's title and the input's hint, joined by one space, must equal title.
        assertEquals(title, "${findViewById<TextView>(tv_title).text} ${input.hint}")
        input.setText(text); click(btn_sure); run(50)
    }
    fun popup(): View = shadowOf(activity.application).latestPopupWindow.contentView
    /**
     * This throws if no activity has been started since the last read.
     */
    fun started() = shadowOf(activity).nextStartedActivity.component!!.className

    /** Runs the main looper for [ms] of real and looper time (the pen timings read the wall clock). */
    fun run(ms: Long) {
        // Each step sleeps 10 ms of wall time and idles 10 ms of looper time. For example,
        // run(200) makes 20 steps and then runs whatever is due at that point.
        var left = ms
        while (left > 0) { Thread.sleep(10); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10)); left -= 10 }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** A touch through the points (view coordinates of [target], the page stack by default), held [holdMs] first. */
    fun stroke(vararg p: Pair<Float, Float>, target: View = v(rl_3), holdMs: Long = 200) {
        // Every event of one gesture shares the down time t, while its event time is the current
        // uptime.
        val t = SystemClock.uptimeMillis()
        fun send(a: Int, q: Pair<Float, Float>) = MotionEvent.obtain(t, SystemClock.uptimeMillis(), a, q.first, q.second, 0).also { target.dispatchTouchEvent(it); it.recycle() }
        // The hold falls between DOWN and the first MOVE, so any code that times a press sees
        // about holdMs.
        send(MotionEvent.ACTION_DOWN, p[0]); run(holdMs)
        p.drop(1).forEach { send(MotionEvent.ACTION_MOVE, it) }
        // UP reuses the last point, so a one-point stroke is a tap at that point.
        send(MotionEvent.ACTION_UP, p.last())
    }

    /** Writes one glyph on the pad and waits until it is committed. */
    fun glyph(x: Float = 60f, y: Float = 80f) { stroke(x to y, x + 150 to y + 250, x + 300 to y + 50); run(600) }

    override fun close() {
        LiveDataBus.get().with("key_test").removeObserver(busObserver)
        // The activity is walked down to destroyed so its observers and timers stop before the
        // next test.
        controller.pause().stop().destroy()
    }
}

/**
 * Returns an ARGB bitmap filled with one colour, fully transparent by default.
 */
fun bitmap(w: Int = 9, h: Int = 9, colour: Int = 0): Bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply { eraseColor(colour) }

/**
 * Registers media with the given duration and no preparation delay, so a player can start at once.
 */
fun media(path: String, ms: Int) = ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), ShadowMediaPlayer.MediaInfo(ms, 0))
fun View.click(id: Int) = findViewById<View>(id).performClick()
fun Dialog.click(id: Int) = findViewById<View>(id).performClick()

/** The most common colour of a grid of samples (placeholder art is one solid colour). */
fun dominant(b: Bitmap) = (0 until 100).map { b.getPixel(it % 10 * b.width / 10, it / 10 * b.height / 10) }.groupingBy { it }.eachCount().maxByOrNull { it.value }!!.key
