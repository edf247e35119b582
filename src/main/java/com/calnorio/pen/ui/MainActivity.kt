package com.calnorio.pen.ui

import android.widget.TextView

import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout

import com.calnorio.pen.R
import com.calnorio.pen.base.BaseActivity
import com.calnorio.pen.fragment.MainFragment
import com.calnorio.pen.navigation.MenuFragment

/**
 * Home screen: the note timeline (MainFragment) with the side menu (MenuFragment) in a drawer.
 * MainFragment reloads the home by starting a new MainActivity and finishing this one.
 */
class MainActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun initView() {
        if (supportFragmentManager.findFragmentById(R.id.nav_view) == null) {
            // MenuFragment goes first: MainFragment reaches it as fragments[0].
            supportFragmentManager.beginTransaction()
                .add(R.id.nav_view, MenuFragment())
                .add(R.id.main_container, MainFragment())
                .commit()
        }

        findViewById<TextView>(R.id.tv_menu)!!.setOnClickListener {
            findViewById<DrawerLayout>(R.id.drawer_layout)!!.openDrawer(GravityCompat.START)
        }

        findViewById<TextView>(R.id.tv_import)!!.setOnClickListener {
            (supportFragmentManager.findFragmentById(R.id.main_container) as MainFragment).importPdf()
        }
    }
}
