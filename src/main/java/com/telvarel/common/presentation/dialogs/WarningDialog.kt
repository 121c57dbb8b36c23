/*
 * Shows a warning alert with one OK button and an optional callback that runs when OK is pressed.
 * Errors thrown by show() are caught and logged, so when the dialog cannot appear, the caller gets
 * no callback.
 */
package com.telvarel.common.presentation.dialogs

import android.app.AlertDialog
import android.content.Context
import com.telvarel.Logger
import com.telvarel.R

object WarningDialog {

    @JvmStatic
    @JvmOverloads
    fun show(context: Context, message: String, listener: Listener? = null) {
        val alertDialogBuilder: AlertDialog.Builder = AlertDialog.Builder(context)
        logger.debug(DIALOGS_LOG, "Showing warning dialog: $message")
        alertDialogBuilder.setMessage(message)
        alertDialogBuilder.setTitle(R.string.warning)
        alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert)
        // onOk runs only for the OK button; closing the dialog with back or by tapping outside
        // does not call it.
        alertDialogBuilder.setPositiveButton(android.R.string.ok) { _, _ ->
            listener?.onOk()
        }
        val alert = alertDialogBuilder.create()

        try {
            alert.show()
        } catch (e: Exception) {
            logger.info(DIALOGS_LOG, "Could not display warning dialog: $e")
        }
    }

    interface Listener {

        fun onOk()
    }

    private val logger = Logger.getLogger(WarningDialog::class.java)
}
