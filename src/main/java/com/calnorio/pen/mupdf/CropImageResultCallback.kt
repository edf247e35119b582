package com.calnorio.pen.mupdf

import android.net.Uri
import androidx.activity.result.ActivityResultCallback
import com.calnorio.pen.bean.ResultUrl
import com.calnorio.pen.livedata.LiveDataBus

/**
 * A null or empty Uri (a cancelled crop) means no crop result, so nothing is posted. Otherwise
 * the Uri goes out on the "ResultUrl" bus key.
 */
object CropImageResultCallback : ActivityResultCallback<Uri?> {
    override fun onActivityResult(result: Uri?) {
        if (result == null || result.toString().isEmpty()) return
        LiveDataBus.get().with("ResultUrl").value = ResultUrl("result_url", result)
    }
}
