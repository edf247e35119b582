/*
 * Base class for the home-screen tests: it runs them under Robolectric with native graphics and
 * tracks every activity controller it builds, so teardown can destroy them in reverse order.
 * Helpers insert note-all rows with fixed timestamps and read the rows back as "title/name". They
 * also write and read the SAVE_NOTE_DAO snapshot that home loads, answer the latest AlertDialog,
 * and take the next started intent. openHome must be used to start the home, since it writes the
 * snapshot first and keeps homeCtl for tests that pause and resume it.
 */
package com.calnorio.pen.home

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.alibaba.fastjson.JSON
import com.calnorio.pen.*
import com.calnorio.pen.bean.MenuTitleBean
import com.calnorio.pen.bean.note_bean.SqlNoteAllBean
import com.calnorio.pen.ui.MainActivity
import com.calnorio.pen.utils.SharedPreferencesUtil
import org.greenrobot.eventbus.EventBus
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.*
import java.util.Calendar

/** Base of the part-2 tests (runner and graphics mode hold for subclasses). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
abstract class HomeBase {
    val app get() = RuntimeEnvironment.getApplication()
    val looper get() = shadowOf(Looper.getMainLooper())
    private val opened = ArrayList<ActivityController<*>>()
    lateinit var homeCtl: ActivityController<MainActivity>

    @Before fun base() {
        // Sticky events live on the process-wide bus, so a NoteEvent from an earlier test would
        // otherwise still be seen here.
        EventBus.getDefault().removeAllStickyEvents()
        ShadowView.setUseRealDrawTraversals(true) // drawer and refresh spinner animate in draw
    }

    // Started home fragments stay on the process-wide EventBus until their activities end.
    @After fun closeAll() {
        // Newest activities go first; runCatching lets teardown continue past controllers that
        // already finished or were destroyed.
        opened.reversed().forEach { runCatching { it.pause().stop().destroy() } }
        ShadowView.setUseRealDrawTraversals(false)
    }

    /**
     * Builds, records, and runs setup (create through resume), then idles the main looper so
     * posted work has run before the caller looks.
     */
    fun <T : Activity> ctl(cls: Class<T>, i: Intent? = null) = Robolectric.buildActivity(cls, i).also { opened += it }.setup().also { looper.idle() }
    fun <T : Activity> launch(cls: Class<T>, i: Intent? = null): T = ctl(cls, i).get()

    /**
     * Only the day varies; the time of day is fixed and the milliseconds are zeroed, so the
     * formatted stamps the tests compare are exact.
     */
    fun time(day: Int) = Calendar.getInstance().apply { set(2024, 2, day, 9, 30, 15); set(Calendar.MILLISECOND, 0) }.timeInMillis

    /**
     * The third field is the creation time in epoch milliseconds, as a string.
     */
    fun addRow(title: String, name: String, day: Int = 4) = MyApplication.saveNoteAllDao
        .insert(SqlNoteAllBean(0, """{"title":"$title","name":"$name"}""", "${time(day)}", ""))
    fun rows() = MyApplication.saveNoteAllDao.noteAllData.map { bean(it.name).run { "$title/$name" } }
    fun bean(json: String?) = JSON.parseObject(json, MenuTitleBean::class.java)
    /**
     * Reads back the list that openHome and the splash store under SAVE_NOTE_DAO.
     */
    fun cache() = SharedPreferencesUtil.readSharePreferencesObject(app, Constant.SAVE_NOTE_DAO) as List<SqlNoteAllBean>
    fun pref(key: String, def: Any) = SharedPreferencesUtil.getValue(app, key, def)

    /** The home as the splash leaves it: DB snapshot in SAVE_NOTE_DAO, then ui.MainActivity. */
    fun openHome(): MainActivity {
        SharedPreferencesUtil.SharePreferencesSaveObject(app, Constant.SAVE_NOTE_DAO, MyApplication.saveNoteAllDao.noteAllData)
        // homeCtl is kept so tests can pause and resume this same home.
        return ctl(MainActivity::class.java).also { homeCtl = it }.get()
    }

    fun answerDialog(which: Int) {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(which).performClick()
        // Idling runs whatever the button click posted.
        looper.idle()
    }

    /**
     * nextStartedActivity removes the intent it returns, so a second call yields the next one or
     * null.
     */
    fun started(a: Activity): Intent? = shadowOf(a).nextStartedActivity
    fun Intent?.target() = this!!.component!!.className
    fun Activity.v(id: Int): View = findViewById(id)!!
    fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()
}
