/*
 * Inflates the subclass's layout in onCreateView, passes the root to initView, and keeps it in v
 * so findViewById can look up child views later.
 */
package com.calnorio.pen.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

abstract class BaseFragment : Fragment() {
    private lateinit var v: View

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        v = inflater.inflate(getLayoutId(), container, false)
        initView(v)
        return v
    }

    protected abstract fun getLayoutId(): Int
    protected abstract fun initView(view: View)

    /**
     * Works only after onCreateView has set v; earlier calls throw.
     */
    fun <T : View> findViewById(id: Int): T {
        return v.findViewById(id) as T
    }
}
