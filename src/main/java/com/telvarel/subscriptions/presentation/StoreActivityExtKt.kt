/*
 * Extension functions on Cont_playstore that show alert dialogs about how purchase restoration
 * went. Each one posts its work through runOnUiThread, so it can be called from a background
 * thread. Every dialog has just an OK button, and pressing it only closes the dialog.
 */
package com.telvarel.subscriptions.presentation

import androidx.appcompat.app.AlertDialog

import com.telvarel.Cont_playstore
import com.telvarel.R

    fun Cont_playstore.warnUserNoProduct() {
        runOnUiThread {
            val alertDialog = AlertDialog.Builder(this)
            alertDialog.setTitle(R.string.no_purchase_to_restore)
            alertDialog.setMessage(R.string.no_purchase_to_restore_hint)
            alertDialog.setPositiveButton(R.string.ok) { _, _ -> }
            val alert = alertDialog.create()
            alert.show()
        }

    }

    fun Cont_playstore.warnUserNoConnection() {
        runOnUiThread {
            val alertDialog = AlertDialog.Builder(this)
            alertDialog.setTitle(R.string.restore_purchases_failed)
            alertDialog.setMessage(R.string.no_network)
            alertDialog.setPositiveButton(R.string.ok) { _, _ -> }
            val alert = alertDialog.create()
            alert.show()
        }
    }

    /**
     * JvmOverloads lets Java callers pass zero, one or both arguments.
     */
    @JvmOverloads
    fun Cont_playstore.warnUserProductRestorationFailed(errorMessage: String? = null, productName: String? = null) {
        runOnUiThread {
            val dialogBuilder = AlertDialog.Builder(this)

            // When a product name is given, the title names it; otherwise the general
            // restore-failed title is used.
            if (productName != null) {
                dialogBuilder.setTitle(this.getString(R.string.restore_product_failed, productName))
            } else {
                dialogBuilder.setTitle(R.string.restore_purchases_failed)
            }

            dialogBuilder.setMessage(this.getString(R.string.restore_product_failed_description, errorMessage))

            dialogBuilder.setPositiveButton(R.string.ok) { _, _ -> }
            val alert: AlertDialog = dialogBuilder.create()

            // Only this dialog checks isFinishing, so it is skipped when the activity is closing.
            if (!this.isFinishing) {
                alert.show()
            }

        }
    }
