/*
 * Dismisses the progress dialog shown through DialogHelper, such as HandDrawEditorCloser's.
 */
package com.calnorio.pen.fragment

import com.calnorio.pen.helper.DialogHelper

/**
 * 关闭进度条
 */
class ProgressDismisser {
    fun run() {
        DialogHelper.dismissProgressDialog()
    }
}
