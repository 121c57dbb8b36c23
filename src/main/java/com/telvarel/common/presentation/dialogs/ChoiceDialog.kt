/*
 * Shows a two-button alert built from string resource ids and reports which button was pressed
 * through an optional Listener. Errors from show() are caught and logged, so when the dialog
 * cannot appear, neither listener method is called.
 */
package com.telvarel.common.presentation.dialogs

import android.app.AlertDialog
import android.content.Context
import com.telvarel.Logger

object ChoiceDialog {

    @JvmStatic
    @JvmOverloads
    fun show(context: Context, message: Int, positiveText: Int = android.R.string.ok, negativeText: Int = android.R.string.cancel, listener: Listener? = null) {
        val alertDialogBuilder: AlertDialog.Builder = AlertDialog.Builder(context)
        // message is a resource id, so it is resolved to its text before logging.
        logger.debug(DIALOGS_LOG, "Showing choice dialog: ${context.getString(message)}")
        alertDialogBuilder.setMessage(message)
        // With a null listener, both buttons only close the dialog.
        alertDialogBuilder.setPositiveButton(positiveText) { _, _ ->
            listener?.onPositiveResponse()
        }
        alertDialogBuilder.setNegativeButton(negativeText) { _, _ ->
            listener?.onNegativeResponse()
        }
        val alert = alertDialogBuilder.create()

        // Errors from show(), such as a window that can no longer be attached, are logged instead
        // of reaching the caller.
        try {
            alert.show()
        } catch (e: Exception) {
            logger.info(DIALOGS_LOG, "Could not display warning dialog: $e")
        }
    }

    interface Listener {

        fun onPositiveResponse()

        fun onNegativeResponse()
    }

    private val logger = Logger.getLogger(ChoiceDialog::class.java)
}
