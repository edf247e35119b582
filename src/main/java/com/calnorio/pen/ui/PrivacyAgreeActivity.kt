/*
 * Shows a web page in a WebView, optionally with an agree/disagree bar below it, and decides from
 * the user's choice whether the app moves on. Callers go through startPrivacy, which packs the url
 * and the bar flag into intent extras that initView reads back. Agreeing stores Constant.AGREE as
 * true and opens MainActivity, while disagreeing or tapping the about row only closes the screen.
 */
package com.calnorio.pen.ui

import android.content.Context
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.calnorio.pen.Constant
import com.calnorio.pen.R
import com.calnorio.pen.base.BaseActivity
import com.calnorio.pen.utils.SharedPreferencesUtil

class PrivacyAgreeActivity : BaseActivity() {
    override fun initView() {
        findViewById<LinearLayout>(R.id.ll_about).setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View?) {
                    finish()
                }
            }
        )

        // Reads the extras under the same keys that startPrivacy writes.
        var url = intent.getStringExtra("isPrivacy")
        var web = findViewById<WebView>(R.id.web)
        web.loadUrl(url)

        var agreeBar = intent.getStringExtra("isVisibility")

        // Only the exact string "0" hides the bar, so a missing extra gives null and the bar stays
        // visible.
        if (agreeBar == "0") {
            var rl_agree = findViewById<RelativeLayout>(R.id.rl_agree)
            rl_agree.visibility = View.GONE
        } else {
            var rl_agree = findViewById<RelativeLayout>(R.id.rl_agree)
            rl_agree.visibility = View.VISIBLE
        }

        // Disagree stores nothing, so AGREE stays false and SplashActivity sends the user back to
        // this page on the next launch.
        findViewById<TextView>(R.id.btnDisagree).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }
        })

        findViewById<TextView>(R.id.btnAgree).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // The flag is written before leaving, so on the next launch SplashActivity finds
                // it set and goes to the ad screen instead of this page.
                SharedPreferencesUtil.putValue(this@PrivacyAgreeActivity, Constant.AGREE, true)
                jumpActivity(MainActivity::class.java)
                finish()
            }
        })
    }

    companion object {
        /**
         * Opens the privacy page; url is loaded into the WebView, and agreeBar "0" hides the
         * agree/disagree bar, while any other value shows it.
         */
        fun startPrivacy(ctx: Context, url: String?, agreeBar: String) {
            val intent = Intent(ctx, PrivacyAgreeActivity::class.java)
            intent.putExtra("isPrivacy", url)
            intent.putExtra("isVisibility", agreeBar)
            ctx.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_privacy_agree
    }

}
