/*
 * Posts the string "display" on the "key_test" bus key.
 */
package com.calnorio.pen.mupdf

import com.calnorio.pen.livedata.LiveDataBus

/**
 * 显示 test
 *
 */
fun displayTest() {
    LiveDataBus.get().with("key_test").value = "display"
}
