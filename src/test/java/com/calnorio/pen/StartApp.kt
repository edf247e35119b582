/*
 * Drives the app through Robolectric the way a launcher start would, rendering each screen the
 * launch chain opens to a PNG through TestSupport.saveScreen. follow builds the activity, advances
 * the main looper so splash timers fire, and saves the screen unless the activity is already
 * finishing. It then recurses into whatever activity that one started. The whole run sits inside a
 * TestSupport.Server, so the app's server-address properties point at the replacement server until
 * the block ends.
 */
package com.calnorio.pen

import android.app.Activity
import android.content.Intent
import android.os.Looper
import androidx.drawerlayout.widget.DrawerLayout
import androidx.core.view.GravityCompat
import com.alibaba.fastjson.JSON
import com.calnorio.pen.bean.MenuTitleBean
import com.calnorio.pen.bean.note_bean.SqlNoteAllBean
import com.calnorio.pen.utils.SharedPreferencesUtil
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration

/**
 * The start command (README): launches the app as the launcher does, runs the main looper through the
 * splash and follows every screen it opens, writing target/screens/start-*.png. A second launch, after the
 * user's agreement is on record, reaches the home screen with its timeline and side menu.
 * Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    /**
     * Counts saved screens across both launches, so file names record the order of visits.
     */
    private var shot = 0

    private fun show(activity: Activity) {
        val file = TestSupport.saveScreen(activity, "start-${++shot}-${activity.javaClass.simpleName}")
        println("screen: ${activity.javaClass.name} -> $file")
    }

    /** Starts the activity for [intent], then each activity it opens in turn; returns the last one. */
    private fun follow(intent: Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<out Activity>
        val activity = Robolectric.buildActivity(cls, intent).setup().get()
        // Two 1500 ms idles bracket the screenshot: the first lets the screen settle and run
        // delayed work, the second gives timers time to start the next activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        if (!activity.isFinishing) show(activity) else println("passes through: ${activity.javaClass.name}")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        // The chain ends at the first activity that started nothing, so recursion depth equals the
        // number of screens visited.
        val next = shadowOf(activity).nextStartedActivity ?: return activity
        return follow(next)
    }

    @Test
    fun start() {
        ShadowChoreographer.setPaused(true) // animation frames follow the looper clock, as on a device
        TestSupport.Server().use {
            val app = RuntimeEnvironment.getApplication()
            val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
            println("first launch: ${launcher.component!!.className}")
            follow(launcher)

            println("the user agrees on the privacy page; two notes are written")
            // The agreement flag and the notes table are written directly, so the second launch
            // takes the path of a returning user.
            SharedPreferencesUtil.putValue(app, Constant.AGREE, true)
            // Id 0 is passed for each new row; each title and name pair is stored as the JSON of a
            // MenuTitleBean.
            listOf("Ch1" to "Sec1", "Ch2" to "Sec2").forEach { (title, name) ->
                MyApplication.saveNoteAllDao.insert(SqlNoteAllBean(0, JSON.toJSONString(MenuTitleBean(title, name)),
                    System.currentTimeMillis().toString(), ""))
            }
            println("second launch: ${launcher.component!!.className}")
            val home = follow(launcher)
            // The non-null assertion fails the run unless the chain ended on a screen that holds
            // drawer_layout.
            home.findViewById<DrawerLayout>(R.id.drawer_layout)!!.openDrawer(GravityCompat.START)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            show(home)
        }
    }
}
