package com.telvarel.support

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.widget.Toast
import com.telvarel.R
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

private const val SUPPORT_EMAIL = "support.android@mail.example"

/**
 * Opens a mail to the support, its body the system information of the device and the account.
 */
class SupportEmailSender @Inject constructor(
    private val systemInfoProvider: SystemInfoProvider
) {
    /**
     * The system information waits for the account server: it is read off the main thread, and the
     * mail opens once it is there.
     */
    fun send(context: Context) = MainScope().launch {
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "message/rfc822"
            putExtra(Intent.EXTRA_EMAIL, arrayOf(SUPPORT_EMAIL))
            putExtra(Intent.EXTRA_SUBJECT, "My IUID")
            putExtra(Intent.EXTRA_TEXT, withContext(Dispatchers.IO) { systemInfoProvider.systemInfo(context, true) })
        }
        try {
            context.startActivity(Intent.createChooser(intent, "Send mail..."))
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(context, context.getString(R.string.aucune_application), Toast.LENGTH_SHORT).show()
        }
    }
}
