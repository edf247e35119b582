/*
 * The companion's startActivity launches this screen, and onCreate calls finish straight away, so
 * control returns to the caller with nothing shown.
 */
package com.calnorio.pen

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

/**
 * Stands in for the reward-ad service: it shows no ad and closes at once. It never grants a
 * reward, so the count behind MyApplication.isChinese() is left as it is and the copybook gate
 * stays in force.
 */
class LoadADActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        finish()
    }

    companion object {
        fun startActivity(context: Context, type: String) {
            val intent = Intent(context, LoadADActivity::class.java)
            // The literal "type" is the same text as Constant.TYPE.
            intent.putExtra("type", type)
            context.startActivity(intent)
        }
    }
}
