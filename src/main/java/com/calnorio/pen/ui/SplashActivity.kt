/*
 * Launch screen that routes the user by two stored flags. It first copies all note data from
 * MyApplication.saveNoteAllDao into preferences under Constant.SAVE_NOTE_DAO. When FIRST_ENTER is
 * not yet set, a coroutine plays the LauncherView animation, then opens the privacy page and sets
 * the flag. Once the flag is set, later launches skip the animation: they go to the privacy page
 * if AGREE is false, or to SplashADActivity otherwise.
 */
package com.calnorio.pen.ui

import com.calnorio.pen.Constant
import com.calnorio.pen.MyApplication
import com.calnorio.pen.SplashADActivity
import com.calnorio.pen.R
import com.calnorio.pen.base.BaseActivity
import com.calnorio.pen.http.ServerConfig
import com.calnorio.pen.launcher.LauncherView
import com.calnorio.pen.utils.SharedPreferencesUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SplashActivity : BaseActivity() {
    /**
     * Kept so that onDestroy can cancel the delayed splash sequence.
     */
    private var splashJob: Job? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_splash;
    }

    override fun initView() {
        val noteAllDao = MyApplication.saveNoteAllDao
        val noteAll = noteAllDao.noteAllData
        SharedPreferencesUtil.SharePreferencesSaveObject(
            this,
            Constant.SAVE_NOTE_DAO,
            noteAll
        )

        val first = SharedPreferencesUtil.getValue(this, Constant.FIRST_ENTER, false) as Boolean
        if (first) {
            val agree = SharedPreferencesUtil.getValue(this, Constant.AGREE, false) as Boolean
            if (!agree) {
                // "1" keeps the agree bar visible, so the user has to agree before reaching the
                // main screen.
                PrivacyAgreeActivity.startPrivacy(
                    this,
                    ServerConfig.privacyUrl,
                    "1"
                )

                finish()
            } else {
                //跳转广告页
                jumpActivity(SplashADActivity::class.java);
                finish();
            }
        } else {
            //跳转启动页
            window.setBackgroundDrawableResource(android.R.color.white)
            // Runs on the main dispatcher because it touches views and starts activities.
            splashJob = GlobalScope.launch(Dispatchers.Main) {
                // Waits briefly before starting the animation, then waits LauncherView.DURATION
                // after starting it before the screen changes.
                delay(50)
                findViewById<LauncherView>(R.id.lv_view).start()
                delay(LauncherView.DURATION)
                PrivacyAgreeActivity.startPrivacy(
                    this@SplashActivity,
                    ServerConfig.privacyUrl,
                    "1"
                )
                SharedPreferencesUtil.putValue(this@SplashActivity, Constant.FIRST_ENTER, true)
                finish()
            }
        }
    }

    // Leaving during the splash ends its wait, so the next launch shows the splash again.
    override fun onDestroy() {
        splashJob?.cancel()
        super.onDestroy()
    }
}
