/*
 * BaseCallback subclass for String results, handing the constructor's class up to BaseCallback;
 * onResponse receives the ObjectResult and does nothing with it.
 */
package com.calnorio.pen.mupdf

import com.calnorio.pen.http.callback.BaseCallback
import com.calnorio.pen.http.result.ObjectResult

import okhttp3.Call

class LoginTestCallback(clazz: Class<*>?) : BaseCallback<String>(clazz) {
    override fun onError(call: Call, e: Exception) {
        TODO("Not yet implemented")
    }

    override fun onResponse(result: ObjectResult<String>) {
    }

}
