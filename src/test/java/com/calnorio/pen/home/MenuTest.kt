/*
 * Drives the side drawer on the home screen, which lists an all-notes header and then one group
 * per note title; tapping a group expands or collapses its notes. Rows are told apart by a label,
 * either the group name or "name|time", and each arrow is matched against the expected drawable
 * resource. Tapping a note starts the editor, stores the note's JSON in SAVE_ITEM and posts a
 * sticky NoteEvent. Deleting through the long-press dialog removes every copy and rebuilds the
 * tree.
 */
package com.calnorio.pen.home

import android.app.Activity
import android.content.*
import android.graphics.Color
import android.view.View
import android.widget.*
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.calnorio.pen.*
import com.calnorio.pen.bean.MenuTitleBean
import com.calnorio.pen.event.NoteEvent
import com.calnorio.pen.mupdf.FieldCharacterShapeActivity
import com.calnorio.pen.utils.SharedPreferencesUtil
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.*
import org.junit.Test
import java.time.Duration

/** J16-J19: the side menu tree, its groups, opening and deleting notes from it. */
class MenuTest : HomeBase() {
    private fun openMenu(): Activity {
        val home = openHome()
        home.v(R.id.tv_menu).performClick()
        // The drawer slides open under the looper clock, so a second of idle lets it finish.
        looper.idleFor(Duration.ofSeconds(1))
        assertTrue((home.v(R.id.drawer_layout) as DrawerLayout).isDrawerOpen(GravityCompat.START))
        return home
    }

    /**
     * Idles first so the latest adapter changes are laid out before the children are read.
     */
    private fun menu(a: Activity) = (a.v(R.id.companyRecycle) as RecyclerView).run { looper.idle(); (0 until childCount).map(::getChildAt) }
    /**
     * Group rows show ll_group; any other row is a note, labelled by its name and time.
     */
    private fun label(v: View) = if (v.findViewById<View>(R.id.ll_group).visibility == View.VISIBLE) text(v, R.id.tv_group_name)
        else text(v, R.id.tv_text_name) + "|" + text(v, R.id.tv_text_role)
    private fun labels(a: Activity) = menu(a).map(::label)
    private fun row(a: Activity, label: String) = menu(a).first { label(it) == label }
    private fun tap(a: Activity, label: String, id: Int = R.id.ll_group) = row(a, label).findViewById<View>(id).performClick()
    /**
     * Drawables are compared by constant state, which identifies which image resource the arrow
     * shows.
     */
    private fun arrow(a: Activity, label: String) = row(a, label).findViewById<ImageView>(R.id.iv_arrow).drawable.constantState
    private fun art(id: Int) = app.getDrawable(id)!!.constantState
    private fun sticky() = EventBus.getDefault().getStickyEvent(NoteEvent::class.java).run { "$title/$name" }

    @Test
    fun drawerGroupsNotesByTitleAndOpensThem() {
        addRow("Ch1", "Sec1", 4); addRow("Ch2", "Sec2", 5); addRow("Ch1", "Sec3", 6); addRow("b.pdf", "/f/2.pdf", 7)
        val home = openMenu()
        // Ch1 sorts below Ch2 even though it holds the newest of the three notes, so the order
        // follows neither the newest note per group nor the title.
        assertEquals(listOf("全部笔记", "b.pdf", "Ch2", "Ch1"), labels(home))
        val notice = menu(home)[0].findViewById<TextView>(R.id.notification_des)
        assertEquals("暂无公告", notice.text.toString())
        assertEquals(Color.parseColor("#9E9E9E"), notice.currentTextColor)
        assertEquals(art(R.mipmap.ex), arrow(home, "全部笔记"))

        tap(home, "Ch1")
        // Expanding Ch1 lists its notes oldest first, each with its formatted time.
        assertEquals(listOf("全部笔记", "b.pdf", "Ch2", "Ch1", "Sec1|2024-03-04 09:30:15", "Sec3|2024-03-06 09:30:15"), labels(home))
        assertEquals(art(R.mipmap.ex), arrow(home, "Ch1"))
        TestSupport.saveScreen(home, "menu")
        tap(home, "Sec3|2024-03-06 09:30:15", R.id.rl_personal)
        val i = started(home)!!
        assertEquals(FieldCharacterShapeActivity::class.java.name, i.target())
        assertEquals("" to "2", i.getStringExtra(Constant.PATH) to i.getStringExtra(Constant.TYPE))
        assertEquals(MenuTitleBean("Ch1", "Sec3"), bean(i.getStringExtra(Constant.VALUE)))
        // The opened note's JSON is also stored in SAVE_ITEM.
        assertEquals(i.getStringExtra(Constant.VALUE), pref(Constant.SAVE_ITEM, ""))
        assertEquals("Ch1/Sec3", sticky())

        tap(home, "Ch1")
        assertEquals(4, labels(home).size)
        // Collapsing hides the notes again and switches the arrow to the other image.
        assertEquals(art(R.mipmap.ec), arrow(home, "Ch1"))
        tap(home, "b.pdf")
        tap(home, "/f/2.pdf|2024-03-07 09:30:15", R.id.rl_personal)
        assertEquals("/f/2.pdf", started(home)!!.getStringExtra(Constant.PATH))
    }

    @Test
    fun longPressDeleteRemovesEveryCopyAndRebuildsTheTree() {
        // Ch1/Sec1 appears twice; deleting one row removes both copies.
        addRow("Ch1", "Sec1", 4); addRow("Ch2", "Sec2", 5); addRow("Ch1", "Sec1", 6)
        val home = openMenu()
        fun delete(group: String, note: String) {
            tap(home, group)
            row(home, note).findViewById<View>(R.id.rl_personal).performLongClick()
            answerDialog(DialogInterface.BUTTON_POSITIVE)
        }
        delete("Ch1", "Sec1|2024-03-04 09:30:15")
        assertEquals(listOf("Ch2/Sec2"), rows())
        assertEquals(listOf("全部笔记", "Ch2"), labels(home))

        // Marks Ch2 as the saved item, so deleting that note should post a sticky event naming it;
        // no note was opened in this test, so the base setup left no sticky event.
        SharedPreferencesUtil.putValue(app, Constant.SAVE_ITEM, """{"title":"Ch2","name":"Sec2"}""")
        delete("Ch2", "Sec2|2024-03-05 09:30:15")
        assertTrue(rows().isEmpty())
        // With no notes left, only the header remains.
        assertEquals(listOf("全部笔记"), labels(home))
        assertEquals("Ch2/Sec2", sticky())
    }
}
