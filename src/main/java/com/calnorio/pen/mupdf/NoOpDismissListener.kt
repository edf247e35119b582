/*
 * Gives dialogs one shared listener that ignores every dismissal.
 */
package com.calnorio.pen.mupdf

import android.content.DialogInterface

/**
 * 无操作监听器
 */
internal object NoOpDismissListener : DialogInterface.OnDismissListener {
    /**
     * The argument is never read, so any dialog can share it.
     */
    override fun onDismiss(di: DialogInterface) {}
}
