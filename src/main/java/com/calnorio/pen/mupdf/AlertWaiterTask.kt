/*
 * Waits off the main thread for the next alert from the owner's core, then shows it as a dialog on
 * the main thread and sends back the button the user chose. Each task handles one alert; after
 * replying, the dialog callbacks call owner.createAlertWaiter() so a new task waits for the next
 * one. The task shares state with the owner: mAlertsActive gates both waiting and replying,
 * mAlertDialog holds the dialog on screen, and mAlertBuilder must be set before an alert arrives.
 */
package com.calnorio.pen.mupdf

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.DialogInterface.OnClickListener
import android.os.AsyncTask
import com.calnorio.pen.R
import com.calnorio.pen.mupdf.MuPDFAlert.ButtonGroupType
import com.calnorio.pen.mupdf.MuPDFAlert.ButtonPressed
import com.calnorio.pen.mupdf.MuPDFAlert.IconType

internal class AlertWaiterTask(private val owner: FieldCharacterShapeActivity) :
    AsyncTask<Void?, Void, MuPDFAlert?>() {
    override fun doInBackground(vararg arg0: Void?): MuPDFAlert? {
        // One wait for the next alert. Inactive alerts, no core, a stopped core or an interrupted
        // wait give null, and onPostExecute then shows nothing.
        return if (!owner.mAlertsActive) null else owner.muPDFCore?.waitForAlert()
    }

    override fun onPostExecute(result: MuPDFAlert?) {
        // Return immediately on receiving a null alert.
        if (result == null) return
        // Slot i holds the reply for dialog button i+1 (BUTTON1 to BUTTON3); slots that the button
        // group leaves unused stay None.
        val pressed = arrayOfNulls<ButtonPressed>(3)
        for (i in pressed.indices) pressed[i] = ButtonPressed.None
        val listener =
            OnClickListener { dialog, which ->
                owner.mAlertDialog = null
                if (owner.mAlertsActive) {
                    // BUTTON1 and any unlisted value fall to slot 0; for YesNo, tapping BUTTON2
                    // gives slot 1, so No is the reply.
                    var whichButton = 0
                    when (which) {
                        DialogInterface.BUTTON2 -> whichButton = 1
                        DialogInterface.BUTTON3 -> whichButton = 2
                    }
                    // The slots are filled below, after this lambda is built but before show(), so
                    // a click reads the final values.
                    result.buttonPressed = pressed[whichButton]
                    owner.muPDFCore!!.replyToAlert(result)
                    // A new waiter starts only after the reply; when alerts are inactive, no reply
                    // is sent and no waiter starts.
                    owner.createAlertWaiter()
                }
            }
        // A new dialog is built for each alert and kept in mAlertDialog, which the click and
        // cancel paths reset to null.
        owner.mAlertDialog = owner.mAlertBuilder!!.create()
        owner.mAlertDialog!!.setTitle(result.title)
        owner.mAlertDialog!!.setMessage(result.message)
        when (result.iconType) {
            IconType.Error -> {
            }
            IconType.Status -> {
            }
            IconType.Question -> {
            }
            IconType.Warning -> {
            }
        }
        when (result.buttonGroupType) {
            ButtonGroupType.OkCancel -> {
                owner.mAlertDialog!!
                    .setButton(DialogInterface.BUTTON2, owner.getString(R.string.cancel), listener)
                pressed[1] = ButtonPressed.Cancel
                owner.mAlertDialog!!
                    .setButton(DialogInterface.BUTTON1, owner.getString(R.string.okay), listener)
                pressed[0] = ButtonPressed.Ok
            }
            ButtonGroupType.Ok -> {
                owner.mAlertDialog!!
                    .setButton(DialogInterface.BUTTON1, owner.getString(R.string.okay), listener)
                pressed[0] = ButtonPressed.Ok
            }
            // Here Cancel sits on BUTTON3 (slot 2), unlike OkCancel, where it is on BUTTON2.
            ButtonGroupType.YesNoCancel -> {
                owner.mAlertDialog!!
                    .setButton(DialogInterface.BUTTON3, owner.getString(R.string.cancel), listener)
                pressed[2] = ButtonPressed.Cancel
                owner.mAlertDialog!!
                    .setButton(DialogInterface.BUTTON1, owner.getString(R.string.yes), listener)
                pressed[0] = ButtonPressed.Yes
                owner.mAlertDialog!!
                    .setButton(DialogInterface.BUTTON2, owner.getString(R.string.no), listener)
                pressed[1] = ButtonPressed.No
            }
            ButtonGroupType.YesNo -> {
                owner.mAlertDialog!!
                    .setButton(DialogInterface.BUTTON1, owner.getString(R.string.yes), listener)
                pressed[0] = ButtonPressed.Yes
                owner.mAlertDialog!!
                    .setButton(DialogInterface.BUTTON2, owner.getString(R.string.no), listener)
                pressed[1] = ButtonPressed.No
            }
        }
        // Cancelling the dialog replies None and restarts the waiter, the same way a button does.
        owner.mAlertDialog!!.setOnCancelListener {
            owner.mAlertDialog = null
            if (owner.mAlertsActive) {
                result.buttonPressed = ButtonPressed.None
                owner.muPDFCore!!.replyToAlert(result)
                owner.createAlertWaiter()
            }
        }
        owner.mAlertDialog!!.show()
    }
}
