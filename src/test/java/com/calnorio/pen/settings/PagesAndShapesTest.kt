/*
 * Covers the paper picker, the page grid and the shape drawing screen, each started as its own
 * activity with an explicit intent. Colours are checked by reading the top-left pixel of an
 * ImageView's bitmap drawable. Shapes are checked by reading pixels of the drawing screen's bitmap
 * after synthetic touch sequences. The shape fields are property initializers, so every test
 * instance first launches the drawing screen and copies its blank picture. Pull gestures and their
 * timed spring-back are driven by idling the main looper for exact durations.
 */
package com.calnorio.pen.settings

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.calnorio.pen.Constant
import com.calnorio.pen.R
import com.calnorio.pen.TestSupport
import com.calnorio.pen.bean.PageBean
import com.calnorio.pen.dialog.MainActivity
import com.calnorio.pen.dialog.Shapes
import com.calnorio.pen.view.PaperAdapter
import com.calnorio.pen.livedata.LiveDataBus
import com.calnorio.pen.ui.PageActivity
import com.calnorio.pen.ui.WaterFallActivity
import com.calnorio.pen.utils.SharedPreferencesUtil
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.time.Duration

/** S18-S25: the paper picker, the page grid and the shape drawing screen. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PagesAndShapesTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Runs the full lifecycle up to resume, with an intent that names the class, so the activity
     * gets a real intent.
     */
    private fun <T : android.app.Activity> start(c: Class<T>) = Robolectric.buildActivity(c, Intent(app, c)).setup().get()
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * Reads the top-left pixel of the view's bitmap. Throws if the view is not an ImageView
     * holding a BitmapDrawable.
     */
    private fun colour(v: View) = ((v as ImageView).drawable as BitmapDrawable).bitmap.getPixel(0, 0)

    @Test
    fun paperPickerShowsFourPapersAndMovesTheCheckToTheTappedOne() {
        val act = start(WaterFallActivity::class.java)
        val rv = act.findViewById<RecyclerView>(R.id.rv_waterfall)!!
        fun row(i: Int) = rv.findViewHolderForAdapterPosition(i)!!.itemView
        // A row counts as checked only if its check mark is visible and its image has a
        // background.
        fun checked() = (0..3).filter {
            row(it).findViewById<View>(R.id.iv_check).visibility == View.VISIBLE && row(it).findViewById<View>(R.id.iv_item_water_fall).background != null
        }
        idle()
        assertEquals("纸张", act.findViewById<TextView>(R.id.tv_title_left)!!.text.toString())
        assertEquals(View.VISIBLE, act.findViewById<View>(R.id.iv_title_left)!!.visibility)
        assertEquals(3, (rv.layoutManager as GridLayoutManager).spanCount)
        assertEquals(listOf(0xFFFAFAFA, 0xFFFFE0B2, 0xFFBBDEFB, 0xFFC8E6C9).map { it.toInt() },
            (0..3).map { colour(row(it).findViewById(R.id.iv_item_water_fall)) })
        assertEquals(listOf(0), checked())

        // Cleared first, so the later value proves the tap posted it.
        LiveDataBus.get().with("key_test").value = ""
        row(2).performClick()
        idle()
        // The tapped index is stored in shared preferences.
        assertEquals(2, SharedPreferencesUtil.getValue(act, Constant.DATA_POSITION, 0))
        assertEquals(listOf(2), checked())
        assertEquals("UpdateView", LiveDataBus.get().with("key_test").value)
        TestSupport.saveScreen(act, "paper-picker")
    }

    @Test
    fun pullsRefreshAndLoadMoreForOneSecondAndBackFinishes() {
        val act = start(WaterFallActivity::class.java)
        val layout = act.findViewById<SmartRefreshLayout>(R.id.refreshlayout)!!
        val rv = act.findViewById<View>(R.id.rv_waterfall)!!
        // The list is held this far out during refresh or load more: 60 dp, for example 120 px at
        // density 2.
        val hold = 60 * act.resources.displayMetrics.density
        idle()
        // dir 1 pulls down for refresh and -1 pulls up for load more. Each gesture ends 400 px
        // from its start.
        for (dir in listOf(1, -1)) {
            for ((a, y) in listOf(MotionEvent.ACTION_DOWN to 200, MotionEvent.ACTION_MOVE to 200 + dir * 20,
                    MotionEvent.ACTION_MOVE to 200 + dir * 400, MotionEvent.ACTION_UP to 200 + dir * 400)) {
                layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, a, 100f, y.toFloat(), 0))
            }
            assertEquals(dir * hold, rv.translationY, 0.5f)
            // The offset holds through 900 ms and is gone by 1000 ms, so the finish delay falls
            // between the two.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900))
            assertEquals(dir * hold, rv.translationY, 0.5f)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            assertEquals(0f, rv.translationY, 0f)
        }
        act.findViewById<View>(R.id.iv_title_left)!!.performClick()
        assertTrue(act.isFinishing)
    }

    @Test
    fun pageGridShowsSevenPicturesAndATapDoesNothing() {
        val act = start(PageActivity::class.java)
        val rv = act.findViewById<RecyclerView>(R.id.rv_page)!!
        idle()
        assertEquals(3, (rv.layoutManager as StaggeredGridLayoutManager).spanCount)
        assertEquals(7, rv.adapter!!.itemCount)
        // Every laid-out cell shows the same paper.
        assertTrue((0 until rv.childCount).all { colour(rv.getChildAt(it)) == 0xFFFFE0B2.toInt() })
        rv.getChildAt(2).performClick()
        // A tap starts no activity and does not finish the screen.
        assertNull(shadowOf(act).nextStartedActivity)
        assertFalse(act.isFinishing)
        TestSupport.saveScreen(act, "page-grid")
    }

    /**
     * Initialized for every test instance, because it is a property.
     */
    private val shapes = start(MainActivity::class.java)
    /**
     * The getter re-reads the drawable on each call, so it follows any bitmap the screen swaps in.
     */
    private val pic: Bitmap get() = (shapes.findViewById<ImageView>(R.id.iv)!!.drawable as BitmapDrawable).bitmap
    /**
     * An immutable snapshot of the blank picture, used by the clear check.
     */
    private val plain = pic.copy(Bitmap.Config.ARGB_8888, false)
    /**
     * The channel sum must be under 500. White (765) fails and pure blue (255) passes, so blue
     * strokes also count as dark.
     */
    private val dark = { c: Int -> Color.red(c) + Color.green(c) + Color.blue(c) < 500 }
    private val blue = { c: Int -> Color.blue(c) > 200 && Color.red(c) < 100 }

    /** DOWN at the first point, MOVE to the middle ones, UP at the last. */
    private fun touch(vararg p: Float) {
        // Coordinates come in x, y pairs. Two points give DOWN then UP with no MOVE, which is how
        // a tap is sent.
        val n = p.size / 2
        for (i in 0 until n) {
            val a = if (i == 0) MotionEvent.ACTION_DOWN else if (i == n - 1) MotionEvent.ACTION_UP else MotionEvent.ACTION_MOVE
            shapes.findViewById<View>(R.id.iv)!!.dispatchTouchEvent(MotionEvent.obtain(0, 0, a, p[2 * i], p[2 * i + 1], 0))
        }
    }
    /**
     * True if any pixel in the square of side 2r + 1 centred on (x, y) matches. getPixel throws if
     * the square leaves the bitmap.
     */
    private fun near(x: Int, y: Int, r: Int, p: (Int) -> Boolean) = (x - r..x + r).any { i -> (y - r..y + r).any { p(pic.getPixel(i, it)) } }
    /**
     * findViewsWithText matches substrings, so the exact-text filter picks the right button when
     * labels overlap.
     */
    private fun tap(text: String) = ArrayList<View>().also { shapes.window.decorView.findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }
        .first { (it as TextView).text == text }.performClick()

    @Test
    fun dragDrawsAHairlineOvalAndATapLeavesNoPhantom() {
        // The box (100, 100) to (300, 200) gives an oval centred at (200, 150) with radii 100 and
        // 50. Its left, right and top edges are then at (100, 150), (300, 150) and (200, 100).
        touch(100f, 100f, 300f, 200f, 300f, 200f)
        assertTrue(near(100, 150, 2, dark) && near(300, 150, 2, dark) && near(200, 100, 2, dark))
        // Checks for a hairline: 8 px inside the left edge is blank, the centre area is empty, and
        // the default colour is not blue.
        assertFalse(near(108, 150, 2, dark) || near(200, 150, 20, dark) || near(100, 150, 2, blue))
        // A tap, then a second drag from (150, 300) to (250, 350), whose left edge is at (150,
        // 325).
        touch(50f, 50f, 50f, 50f)
        touch(150f, 300f, 250f, 350f, 250f, 350f)
        assertTrue(near(100, 150, 2, dark) && near(150, 325, 2, dark))
        // An oval from the tap point (50, 50) to the first drag's end (300, 200) would have edges
        // at (50, 125) and (175, 50). Both points must be blank.
        assertFalse(near(50, 125, 2, dark) || near(175, 50, 2, dark))
        TestSupport.saveScreen(shapes, "shapes-oval")
    }

    @Test
    fun blueThickArrowUndoAndClear() {
        // Selects the colour, the stroke width and the tool by their label text.
        for (t in listOf("蓝", "粗", "箭头")) tap(t)
        touch(50f, 300f, 250f, 300f, 250f, 300f)
        touch(50f, 100f, 250f, 100f, 250f, 100f)
        // (240, 300) lies on the lower arrow's shaft. (220, 315) and (220, 115) sit 15 px off each
        // shaft, 30 px before the tip, where only a thick arrowhead reaches.
        assertTrue(blue(pic.getPixel(240, 300)) && blue(pic.getPixel(220, 315)) && blue(pic.getPixel(220, 115)))
        TestSupport.saveScreen(shapes, "shapes-arrow")
        // Undo removes only the last arrow, the one at y = 100. Clear then restores the blank
        // picture exactly.
        tap("撤销")
        assertTrue(blue(pic.getPixel(220, 315)))
        assertFalse(near(220, 100, 20, blue))
        tap("清空")
        assertTrue(pic.sameAs(plain))
    }

    @Test
    fun tapCommitsAShapeInTheChosenColour() {
        tap("蓝")
        touch(100f, 100f, 100f, 100f)
        // Reads the private shapes list by reflection, since the committed shape cannot be seen
        // through the UI.
        val list = MainActivity::class.java.getDeclaredField("shapes").apply { isAccessible = true }.get(shapes) as List<*>
        assertEquals(Color.BLUE, (list.single() as Shapes).color)
    }

    @Test
    fun rowsReportTheirPositionAfterAddAndRemove() {
        val act = start(WaterFallActivity::class.java)
        val rv = act.findViewById<RecyclerView>(R.id.rv_waterfall)!!
        val ad = rv.adapter as PaperAdapter
        val got = ArrayList<Int>()
        idle()
        ad.setOnItemClickListener(object : PaperAdapter.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) { got += position }
        })
        // Removing row 0 must renumber the rest, so clicking what is now position 2 reports 2.
        ad.removeData(0); idle()
        rv.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        assertEquals(listOf(2), got)
        // Two items are inserted at 1. The order becomes the first remaining paper, the two
        // inserted items (0xFFFAFAFA, write_bg's colour here), then the two papers that followed.
        ad.addData(1, arrayListOf(PageBean(R.mipmap.write_bg, false), PageBean(R.mipmap.write_bg, false))); idle()
        assertEquals(listOf(0xFFFFE0B2, 0xFFFAFAFA, 0xFFFAFAFA, 0xFFBBDEFB, 0xFFC8E6C9).map { it.toInt() },
            (0..4).map { colour(rv.findViewHolderForAdapterPosition(it)!!.itemView.findViewById(R.id.iv_item_water_fall)) })
    }
}
