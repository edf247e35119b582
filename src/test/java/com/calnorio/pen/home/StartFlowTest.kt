/*
 * Walks the start-up flow. On a fresh launch the splash writes the DB snapshot, animates, and
 * after about three seconds opens the privacy page. Disagreeing or pressing back finishes that
 * page, and the splash keeps sending users there until the AGREE flag is set. Once agreed and
 * FIRST_ENTER is set, the splash goes to the ad screen, which opens home. A per-test server
 * supplies the page origin.
 */
package com.calnorio.pen.home

import android.content.ContextWrapper
import android.content.Intent
import android.graphics.*
import android.view.View
import android.webkit.WebView
import com.calnorio.pen.*
import com.calnorio.pen.ui.*
import com.calnorio.pen.utils.SharedPreferencesUtil
import org.junit.*
import org.junit.Assert.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration

/** J1-J6: splash, privacy page (agree, disagree, back, read-only), ad screen. */
class StartFlowTest : HomeBase() {
    private lateinit var server: TestSupport.Server

    /**
     * A new server is started for each test and closed after it.
     */
    @Before fun up() { server = TestSupport.Server() }
    @After fun down() = server.close()

    /**
     * Uses the package's launcher intent, as the system would.
     */
    private fun splash() = launch(SplashActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName))

    private fun privacy(url: String, bar: String): PrivacyAgreeActivity {
        var got: Intent? = null
        // The ContextWrapper captures the intent startPrivacy builds instead of starting anything,
        // and that intent then launches the page.
        PrivacyAgreeActivity.startPrivacy(object : ContextWrapper(app) { override fun startActivity(i: Intent) { got = i } }, url, bar)
        return launch(PrivacyAgreeActivity::class.java, got)
    }

    private fun assertPrivacy(i: Intent?) {
        assertEquals(PrivacyAgreeActivity::class.java.name, i.target())
        assertEquals(server.origin + "upload/privacy.html", i!!.getStringExtra("isPrivacy"))
        assertEquals("1", i.getStringExtra("isVisibility"))
    }

    private fun purpleAt(v: View): Boolean {
        val b = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
        v.draw(Canvas(b))
        // Samples the pixel at five-eighths of the width and half the height, and compares it with
        // the animation's fill colour.
        return b.getPixel(v.width * 5 / 8, v.height / 2) == Color.parseColor("#512DA8")
    }

    @Test
    fun freshLaunchAnimatesThenAsksAgainUntilAgreed() {
        addRow("Ch1", "Sec1")
        // With the choreographer paused, animation frames advance only with the looper clock, so
        // the timings below are deterministic.
        ShadowChoreographer.setPaused(true) // animation frames follow the looper clock
        val s = splash()
        assertEquals(MyApplication.saveNoteAllDao.noteAllData, cache())
        val lv = s.v(R.id.lv_view)
        looper.idleFor(Duration.ofMillis(100))
        assertFalse(purpleAt(lv))
        looper.idleFor(Duration.ofMillis(1300))
        // The colour appears somewhere between 100 ms and 1400 ms.
        assertTrue(purpleAt(lv))
        TestSupport.saveScreen(s, "splash")
        assertNull(started(s))
        // At 2900 ms the privacy page has started with bar flag "1", the splash is finishing, and
        // FIRST_ENTER is true.
        looper.idleFor(Duration.ofMillis(1500))
        val privacy = started(s)
        assertPrivacy(privacy)
        assertTrue(s.isFinishing)
        assertEquals(true, pref(Constant.FIRST_ENTER, false))

        val page = launch(PrivacyAgreeActivity::class.java, privacy)
        TestSupport.saveScreen(page, "privacy")
        page.v(R.id.btnDisagree).performClick()
        assertTrue(page.isFinishing)
        // Disagreeing finishes the page and leaves AGREE false.
        assertEquals(false, pref(Constant.AGREE, false))

        val s2 = splash()
        // Without agreement the next splash goes straight to the privacy page, with no idling.
        val again = started(s2)
        assertPrivacy(again)
        assertTrue(s2.isFinishing)
        val page2 = launch(PrivacyAgreeActivity::class.java, again)
        page2.v(R.id.ll_about).performClick()
        assertTrue(page2.isFinishing)
    }

    @Test
    fun agreeOpensHomeAndLaterLaunchesPassTheAdScreen() {
        val page = privacy(server.origin + "upload/privacy.html", "1")
        // Bar flag "1" shows the agree bar.
        assertEquals(View.VISIBLE, page.v(R.id.rl_agree).visibility)
        page.v(R.id.btnAgree).performClick()
        assertEquals(true, pref(Constant.AGREE, false))
        assertEquals(MainActivity::class.java.name, started(page).target())
        assertTrue(page.isFinishing)

        // Both flags set makes the splash go to the ad screen.
        SharedPreferencesUtil.putValue(app, Constant.FIRST_ENTER, true)
        val s = splash()
        val ad = started(s)
        assertEquals(SplashADActivity::class.java.name, ad.target())
        assertTrue(s.isFinishing)
        val adScreen = launch(SplashADActivity::class.java, ad)
        assertEquals(MainActivity::class.java.name, started(adScreen).target())
        assertTrue(adScreen.isFinishing)
    }

    @Test
    fun readOnlyPrivacyPageHidesTheBarAndLoadsTheUrl() {
        val url = server.origin + "upload/agreement.html"
        // Flag "0" hides the bar and loads the given page into the WebView.
        val page = privacy(url, "0")
        assertEquals(View.GONE, page.v(R.id.rl_agree).visibility)
        assertEquals(url, shadowOf(page.findViewById<WebView>(R.id.web)!!).lastLoadedUrl)
    }
}
