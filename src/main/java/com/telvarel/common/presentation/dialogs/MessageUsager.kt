/*
 * Top-level helpers that log a message through one shared logger and then show it in an alert with
 * a single Ok button. messageUsager shows it as info, and warningUsager shows it as a warning that
 * catches display failures.
 */
package com.telvarel.common.presentation.dialogs

import android.app.AlertDialog
import android.content.Context
import com.telvarel.Logger
import com.telvarel.R

private val logger = Logger.getLogger("Legacy dialogs")

fun messageUsager(context: Context?, message: String?) {
    logger.info("DIALOG", "Warning: $message")
    // The message is passed to the builder unchanged, and the title and button text are literal
    // strings rather than resources.
    val alertDialogBuilder = AlertDialog.Builder(context)
    alertDialogBuilder.setMessage(message)
    alertDialogBuilder.setTitle("Info")
    alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_info)
    alertDialogBuilder.setPositiveButton("Ok") { _, _ -> }
    alertDialogBuilder.create().show()
}

fun warningUsager(context: Context, message: String?) {
    logger.warn("DIALOG", "Warning: $message")
    val alertDialogBuilder = AlertDialog.Builder(context)
    alertDialogBuilder.setMessage(message)
    alertDialogBuilder.setTitle(R.string.warning)
    alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert)
    alertDialogBuilder.setPositiveButton("Ok") { _, _ -> }
    val alert = alertDialogBuilder.create()

    // Only warningUsager catches failures from show(); messageUsager lets them propagate.
    try {
        alert.show()
    } catch (e: Exception) {
        // The logged text blames a finishing activity and includes the context, not the caught
        // exception.
        logger.error("DIALOG", "Warning impossible car Activité finissante : $context")
    }
}
