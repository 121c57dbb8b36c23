/*
 * Shows an informational alert with a fixed title and an OK button that only closes it.
 */
package com.telvarel.common.presentation.dialogs

import android.app.AlertDialog
import android.content.Context
import com.telvarel.Logger

object MessageDialog {

    @JvmStatic
    fun show(context: Context, message: String) {
        val alertDialogBuilder: AlertDialog.Builder = AlertDialog.Builder(context)
        logger.debug(DIALOGS_LOG, "Showing info dialog: $message")
        alertDialogBuilder.setMessage(message)
        alertDialogBuilder.setTitle("Info")
        alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_info)
        alertDialogBuilder.setPositiveButton(android.R.string.ok) { _, _ -> }
        // Unlike ChoiceDialog and WarningDialog, this show() is not wrapped in try, so a failure
        // to display the dialog reaches the caller.
        alertDialogBuilder.create().show()
    }

    private val logger = Logger.getLogger(MessageDialog::class.java)
}
