package com.calnorio.pen.bean

import android.net.Uri

/**
 * url defaults to null, so a ResultUrl may carry only s.
 */
data class ResultUrl(var s: String, var url: Uri? = null) {

}
