/*
 * Shows a Material alert with the app's dialog style, a title, a message and an OK button; the
 * optional callback becomes the button's click listener, and when it is null the button only
 * closes the dialog.
 */
package com.telvarel.common.presentation

import android.app.Activity
import android.content.DialogInterface
import androidx.annotation.StringRes
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.telvarel.R

fun Activity.showOkMessage(
    @StringRes titleId: Int,
    @StringRes messageId: Int,
    okButtonCallback: ((DialogInterface, Int) -> Unit)? = null
) {
    MaterialAlertDialogBuilder(this, R.style.NewTelvarelAlertDialog)
        .setTitle(titleId)
        .setMessage(messageId)
        .setPositiveButton(android.R.string.ok, okButtonCallback?.let { callback ->
            DialogInterface.OnClickListener { dialog, which -> callback(dialog, which) }
        })
        .show()
}
