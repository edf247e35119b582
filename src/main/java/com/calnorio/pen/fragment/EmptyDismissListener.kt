/*
 * A dialog dismiss listener that deliberately does nothing.
 */
package com.calnorio.pen.fragment

import android.content.DialogInterface

object EmptyDismissListener : DialogInterface.OnDismissListener {
    override fun onDismiss(p0: DialogInterface?) {
    }

}
