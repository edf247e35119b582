package com.calnorio.pen.bean

import android.net.Uri

/**
 * url defaults to null, so a ResultUrl may carry only tag.
 */
data class ResultUrl(var tag: String, var url: Uri? = null) {

}
