/*
 * Inflates the blank layout and wires its add row to announce taps through LiveDataBus.
 */
package com.calnorio.pen.fragment

import android.view.View
import android.widget.RelativeLayout

import com.calnorio.pen.R
import com.calnorio.pen.base.BaseFragment
import com.calnorio.pen.livedata.LiveDataBus

class BlankLeftFragment : BaseFragment() {
    override fun getLayoutId(): Int {
        return R.layout.fragment_blank
    }

    override fun initView(view: View) {
        val rlAdd = findViewById<RelativeLayout>(R.id.rl_add)
        if (rlAdd != null) {
            // Posts "left_add" on "key_test", so observers of that key can tell this tap from the
            // right fragment's.
            rlAdd.setOnClickListener { LiveDataBus.get().with("key_test").setValue("left_add") }
        }
    }
}
