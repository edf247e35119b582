/*
 * Mirrors the left blank fragment with its own layout and add row, announcing taps through
 * LiveDataBus.
 */
package com.calnorio.pen.fragment

import android.view.View
import android.widget.RelativeLayout

import com.calnorio.pen.R
import com.calnorio.pen.base.BaseFragment
import com.calnorio.pen.livedata.LiveDataBus

class BlankRightFragment : BaseFragment() {
    override fun getLayoutId(): Int {
        return R.layout.fragment_right_blank
    }

    override fun initView(view: View) {
        val rlAdd = findViewById<RelativeLayout>(R.id.rl_add_right)
        if (rlAdd != null) {
            // Sends "right_add" on the shared "key_test" key, distinct from the left fragment's
            // "left_add".
            rlAdd.setOnClickListener { LiveDataBus.get().with("key_test").setValue("right_add") }
        }
    }
}
