// Stand-in for the splash-ad service's ad screen: it shows no ad and opens the home at once.
package com.calnorio.pen

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.calnorio.pen.ui.MainActivity

class SplashADActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // MainActivity is started before finish, so pressing Back on the home screen does not come
        // back here.
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }
}
