/*
 * Drives DialogHelper's dialogs and BaseActivity on a plain Robolectric activity, finding dialogs
 * through ShadowDialog and clicking their buttons directly. showing keeps only the dialogs still
 * on screen, so single() asserts that exactly one is open at each step. The nested Screen subclass
 * records what findViewById returns inside initView, proving the layout is already set by then.
 * Listener calls are collected into locals and compared after the clicks.
 */
package com.calnorio.pen.core

import android.app.Activity
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.calnorio.pen.R
import com.calnorio.pen.base.BaseActivity
import com.calnorio.pen.dialog.TwoInputDialogView
import com.calnorio.pen.helper.DialogHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** J13-J14: the shared dialogs and the screen base class. */
@RunWith(RobolectricTestRunner::class)
class DialogsAndScreenBaseTest {
    /**
     * JUnit creates a new instance per test method, so each test gets its own activity.
     */
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /**
     * ShadowDialog remembers every dialog ever shown, so closed ones are filtered out.
     */
    private fun showing() = ShadowDialog.getShownDialogs().filter { it.isShowing }

    @Test
    fun twoInputDialogHandsBothFieldsAndCloses() {
        var got: Pair<String, String>? = null
        val view = DialogHelper.showTwoInputDialogAndReturnDialog(activity, "t", "h1", "h2",
            TwoInputDialogView.OnSureClickListener { a, b, _, _, _, _, _, _ -> got = a.text.toString() to b.text.toString() })
        val d = view.dialog!!
        d.findViewById<EditText>(R.id.et_msg1).setText("1")
        d.findViewById<EditText>(R.id.et_msg2).setText("2")
        // Clicking sure must pass both texts and then close the dialog.
        d.findViewById<View>(R.id.btn_sure).performClick()
        assertEquals("1" to "2", got)
        assertFalse(d.isShowing)
    }

    @Test
    fun limitInputDialogFormsAndProgressDialog() {
        var clicked: View? = null
        DialogHelper.showLimitSingleInputDialog(activity, "新建文本", "请输入文本", View.OnClickListener { clicked = it })
        val first = showing().single()
        assertEquals("新建文本", first.findViewById<TextView>(R.id.tv_title).text.toString())
        first.findViewById<View>(R.id.btn_sure).performClick()
        // The plain click listener receives the input field itself, not the button.
        assertSame(first.findViewById<EditText>(R.id.et_input), clicked)
        assertFalse(first.isShowing)

        val calls = ArrayList<String>()
        val listener = object : DialogHelper.OnDialogWithLimitCallClickListener {
            override fun onPositiveClick(text: String?) { calls.add("+$text") }
            override fun onNegativeClick(text: String?) { calls.add("-$text") }
            override fun onCancelClick() { calls.add("cancel") }
        }
        // One dialog per button: sure reports the typed text with a plus sign, cancel with a minus
        // sign.
        for (button in listOf(R.id.btn_sure, R.id.btn_cancel)) {
            DialogHelper.showLimitSingleInputDialog(activity, "另存为", "请输入笔记名称", listener)
            val d = showing().single()
            d.findViewById<EditText>(R.id.et_input).setText("x")
            d.findViewById<View>(button).performClick()
        }
        DialogHelper.showLimitSingleInputDialog(activity, "另存为", "请输入笔记名称", listener)
        // Dialog.cancel delivers its cancel message through the main looper, hence the idle before
        // the calls are checked.
        showing().single().cancel()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("+x", "-x", "cancel"), calls)

        DialogHelper.showProgressDialog(activity)
        // A second show while one is open must not stack another dialog; a second dismiss with
        // nothing open must leave zero dialogs showing.
        DialogHelper.showProgressDialog(activity)
        assertNotNull(showing().single().findViewById<View>(R.id.pb_progress))
        DialogHelper.dismissProgressDialog()
        DialogHelper.dismissProgressDialog()
        assertEquals(0, showing().size)
    }

    class Screen : BaseActivity() {
        var layoutAtInit: View? = null
        override fun onCreate(savedInstanceState: Bundle?) {
            // The app theme is applied before super.onCreate, so the layout inflates with it.
            setTheme(R.style.AppTheme)
            super.onCreate(savedInstanceState)
        }
        /**
         * Any existing layout works; dialog_progress is reused because it contains tv_message.
         */
        override fun getLayoutId() = R.layout.dialog_progress
        override fun initView() { layoutAtInit = findViewById(R.id.tv_message) }
    }

    @Test
    fun baseActivitySetsTheLayoutBeforeInitViewAndJumps() {
        val screen = Robolectric.buildActivity(Screen::class.java).setup().get()
        assertNotNull(screen.layoutAtInit)
        // TAG must equal the simple class name.
        assertEquals("Screen", screen.TAG)
        screen.jumpActivity(Activity::class.java)
        // jumpActivity must start the target, and the next assertion shows it does not finish the
        // caller.
        assertEquals(Activity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        assertFalse(screen.isFinishing)
    }
}
