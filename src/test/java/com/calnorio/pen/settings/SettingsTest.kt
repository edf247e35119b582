/*
 * Drives the settings screen through clicks and reads the results from the pen_share_data
 * preferences, static flags and started intents. ctl is kept so the reward test can pause and
 * resume the same activity, as on returning from the ad screen. Dialogs come from
 * ShadowDialog.getLatestDialog, so each dialog() call returns whichever dialog was shown last.
 */
package com.calnorio.pen.settings

import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.calnorio.pen.Constant
import com.calnorio.pen.LoadADActivity
import com.calnorio.pen.MyApplication
import com.calnorio.pen.R
import com.calnorio.pen.TestSupport
import com.calnorio.pen.ui.AboutActivity
import com.calnorio.pen.ui.MainActivity
import com.calnorio.pen.ui.SettingActivity
import com.calnorio.pen.view.SwitchButton
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import tech.lanrovik.balloonpicker.BalloonPickerView
import tech.lanrovik.balloonpicker.TrackLayerView

/** S1-S7: the settings screen, its reward gate and its time picker. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SettingsTest {
    private val ctl = Robolectric.buildActivity(SettingActivity::class.java).setup()
    private val act = ctl.get()
    private fun sb(id: Int) = act.findViewById<SwitchButton>(id)!!
    private fun dialog() = ShadowDialog.getLatestDialog()
    /**
     * The raw preference value, or null when the key was never written. Its type is checked too,
     * for example Boolean true or Int 500.
     */
    private fun pref(key: String) = act.getSharedPreferences("pen_share_data", 0).all[key]

    @Test
    fun toastSwitchIsStoredAndShownOnReopen() {
        sb(R.id.sb_one).performClick()
        assertEquals(true, pref(Constant.IS_TOAST))
        assertTrue(MyApplication.isToast)
        // A second activity reads the stored value during setup and shows the switch on.
        val again = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        assertTrue(again.findViewById<SwitchButton>(R.id.sb_one)!!.isChecked)
        TestSupport.saveScreen(again, "settings")
    }

    @Test
    fun rewardGateStaysClosedOnCancelAndAfterTheAd() {
        sb(R.id.sb_chinese).performClick()
        assertEquals("播放3个广告视频即可解锁", dialog().findViewById<TextView>(R.id.tv_update_dec).text.toString())
        dialog().findViewById<View>(R.id.btn_not).performClick()
        assertFalse(dialog().isShowing)
        assertFalse(sb(R.id.sb_chinese).isChecked)
        // Cancelling writes no unlock count.
        assertNull(pref(Constant.CHINESE_COUNT))

        sb(R.id.sb_chinese).performClick()
        dialog().findViewById<View>(R.id.btn_update).performClick()
        val ad = shadowOf(act).nextStartedActivity
        assertEquals(LoadADActivity::class.java.name, ad.component!!.className)
        assertEquals("reward_ad", ad.getStringExtra("type"))
        // The ad activity, built from the same intent, finishes during setup.
        assertTrue(Robolectric.buildActivity(LoadADActivity::class.java, ad).setup().get().isFinishing)
        // Returning to settings must not turn the switch on, since no reward was earned.
        ctl.pause().resume()
        assertFalse(sb(R.id.sb_chinese).isChecked)
        assertEquals(0, MyApplication.isChinese())
        assertNull(pref(Constant.CHINESE_COUNT))
    }

    @Test
    fun writingTimePickerDefaultsTo100ThenStoresTheChosenInt() {
        fun open(): TrackLayerView {
            act.findViewById<View>(R.id.tv_setting_time)!!.performClick()
            shadowOf(Looper.getMainLooper()).idle()
            return dialog().findViewById<BalloonPickerView>(R.id.balloon_picker).getChildAt(0) as TrackLayerView
        }
        val track = open()
        assertEquals(100L, track.value)
        // xOf gives the track position for 500, and a DOWN then UP there picks that value.
        val x = track.xOf(500)
        for (a in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            track.dispatchTouchEvent(MotionEvent.obtain(0, 0, a, x, track.trackY, 0))
        }
        // The value is stored as an Int, not a Long.
        assertEquals(500, pref(Constant.TIME))
        assertEquals(500L, open().value)
    }

    @Test
    fun aboutRowBackBarAndBackKey() {
        act.findViewById<View>(R.id.tv_about)!!.performClick()
        assertEquals(AboutActivity::class.java.name, shadowOf(act).nextStartedActivity.component!!.className)
        val other = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        // The back bar on the first activity and the back key on the second both lead to
        // MainActivity and finish their activity.
        act.findViewById<View>(R.id.ll_tool)!!.performClick()
        other.onBackPressed()
        for (a in listOf(act, other)) {
            assertEquals(MainActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
            assertTrue(a.isFinishing)
        }
    }
}
