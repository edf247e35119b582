/*
 * Subclasses supply a layout id and initView. onCreate sets the layout before initView runs, so
 * views looked up there already exist. TAG is the runtime subclass's simple name.
 */
package com.calnorio.pen.base

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/**
 * 页面基类：设置布局后调用 initView
 */
abstract class BaseActivity : AppCompatActivity() {
    val TAG: String = javaClass.simpleName

    protected abstract fun getLayoutId(): Int

    protected abstract fun initView()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        initView()
    }

    fun jumpActivity(clazz: Class<*>) {
        startActivity(Intent(this, clazz))
    }
}
