/*
 * Settings screen that ties three preferences to controls: a toast switch, a switch gated behind
 * reward ads, and a writing-time picker shown in a dialog. Each control writes its value through
 * SharedPreferencesUtil, and the two switches read their starting state from MyApplication. The
 * gated switch only shows as on once MyApplication.isChinese() reaches 3. Turning it on earlier
 * opens a dialog that can start LoadADActivity, and onResume reads the count again when the user
 * comes back. Leaving by the tool row or the back key opens MainActivity and closes this screen.
 */
package com.calnorio.pen.ui

import android.app.AlertDialog
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.calnorio.pen.Constant
import com.calnorio.pen.LoadADActivity
import com.calnorio.pen.MyApplication
import com.calnorio.pen.R
import com.calnorio.pen.base.BaseActivity
import com.calnorio.pen.dialog.ChineseDialog
import com.calnorio.pen.helper.DialogHelper
import com.calnorio.pen.utils.SharedPreferencesUtil
import com.calnorio.pen.view.SwitchButton

import tech.lanrovik.balloonpicker.BalloonPickerListener
import tech.lanrovik.balloonpicker.BalloonPickerView

class SettingActivity : BaseActivity() {

    override fun initView() {
        findViewById<SwitchButton>(R.id.sb_one).setChecked(MyApplication.isToast)
        findViewById<SwitchButton>(R.id.sb_one).setOnCheckedChangeListener { button, isToast ->
            SharedPreferencesUtil.putValue(this@SettingActivity, Constant.IS_TOAST, isToast)
            MyApplication.isToast = isToast
        }

        findViewById<SwitchButton>(R.id.sb_chinese).setChecked(MyApplication.isChinese().toInt() > 2)
        findViewById<SwitchButton>(R.id.sb_chinese).setOnCheckedChangeListener { button, isChecked ->
            if (isChecked && MyApplication.isChinese().toInt() < 3) {
                DialogHelper.showChineseDialog(
                    this,
                    false,
                    "播放${3 - MyApplication.isChinese().toInt()}个广告视频即可解锁",
                    object : ChineseDialog.OnConfirmListener {
                        override fun onConfirm() {
                            LoadADActivity.startActivity(this@SettingActivity,"reward_ad")
                        }

                        override fun onCancel() {
                            // Puts the switch back to off. If this fires the listener again, the
                            // unchecked state opens no dialog.
                            findViewById<SwitchButton>(R.id.sb_chinese).setChecked(false)
                            Log.e(TAG, "onCancel: "+MyApplication.isChinese() )
                        }
                    })
            }
        }

        findViewById<LinearLayout>(R.id.ll_tool).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                jumpActivity(MainActivity::class.java)
                finish()
            }

        })

        findViewById<TextView>(R.id.tv_setting_time).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val builder = AlertDialog.Builder(this@SettingActivity)
                val view = View.inflate(this@SettingActivity, R.layout.pen_editor, null)
                load(view.findViewById<BalloonPickerView>(R.id.balloon_picker))
                builder.setView(view)
                builder.create().show()
            }

        })

        findViewById<TextView>(R.id.tv_about).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                jumpActivity(AboutActivity::class.java)
            }

        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        // Syncs the switch again after returning from LoadADActivity, so it shows as on only once
        // the count has reached 3.
        findViewById<SwitchButton>(R.id.sb_chinese).setChecked(MyApplication.isChinese().toInt() > 2)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Opens MainActivity after the default back handling, the same as the tool row, so leaving
        // settings always lands on the main screen.
        jumpActivity(MainActivity::class.java)
        finish()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_setting;
    }

    fun load(balloonPickerView: BalloonPickerView) {
        balloonPickerView.layerValues(
            100,
            2000,
            80
        )
        // Falls back to 100 on first use. The cast to Int holds because the listener below stores
        // an Int under the same key.
        val value = SharedPreferencesUtil.getValue(this, Constant.TIME, 100) as Int
        balloonPickerView.defaultValue(value)

        balloonPickerView.setColorForThumb(
            Color.parseColor("#DBF9FD"),
            Color.parseColor("#512DA8")
        )
        balloonPickerView.setColorForLayer(
            Color.parseColor("#512DA8"),
            Color.parseColor("#BDBDBD")
        )
        balloonPickerView.setColorForBalloon(Color.parseColor("#512DA8"))
        balloonPickerView.setColorForBalloonValue(Color.parseColor("#FFFFFF"))
        balloonPickerView.setColorOfDesc(Color.parseColor("#000000"))
        balloonPickerView.setColorOfValue(Color.parseColor("#000000"))

        balloonPickerView.setDesc("请滑动选择书写时长(ms)")
        balloonPickerView.setValueListener(object : BalloonPickerListener {
            override fun changed(value: Long) {
                // Each change is saved right away under Constant.TIME, the key read above, so the
                // next dialog starts at the last chosen value.
                SharedPreferencesUtil.putValue(this@SettingActivity, Constant.TIME, value.toInt())
            }
        })
    }

}
