/*
 * Extension functions on Cont_playstore that show the restore-purchase alert dialogs. Each one
 * builds its AlertDialog inside runOnUiThread, so it can be called from any thread. Each dialog
 * has a single OK button whose listener does nothing beyond the default dismiss. Only the failure
 * dialog takes arguments, and only it skips showing once the activity is finishing.
 */
package com.telvarel.subscriptions.presentation

import androidx.appcompat.app.AlertDialog

import com.telvarel.Cont_playstore
import com.telvarel.R

fun Cont_playstore.warnUserNoProduct() {
    runOnUiThread {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.no_purchase_to_restore)
        builder.setMessage(R.string.no_purchase_to_restore_hint)
        builder.setPositiveButton(R.string.ok) { _, _ -> }
        val dialog = builder.create()
        dialog.show()
    }
}

fun Cont_playstore.warnUserNoConnection() {
    runOnUiThread {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.restore_purchases_failed)
        builder.setMessage(R.string.no_network)
        builder.setPositiveButton(R.string.ok) { _, _ -> }
        val dialog = builder.create()
        dialog.show()
    }
}

@JvmOverloads
fun Cont_playstore.warnUserProductRestorationFailed(
    errorMessage: String? = null,
    productName: String? = null
) {
    runOnUiThread {
        val builder = AlertDialog.Builder(this)

        if (productName != null) {
            builder.setTitle(getString(R.string.restore_product_failed, productName))
        } else
            builder.setTitle(R.string.restore_purchases_failed)

        // errorMessage is passed to the format even when it is null, so the message is built in
        // every case.
        builder.setMessage(getString(R.string.restore_product_failed_description, errorMessage))
        builder.setPositiveButton(R.string.ok) { _, _ -> }

        val dialog = builder.create()

        // The activity may already be finishing by the time this runs, so check before showing.

        if (!this.isFinishing)
            dialog.show()
    }
}
