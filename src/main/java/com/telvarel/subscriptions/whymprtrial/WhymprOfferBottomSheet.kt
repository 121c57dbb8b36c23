/*
 * Shows the offer as a bottom sheet that opens fully expanded and records the user's choice
 * through the view model. Closing or deferring marks the offer shown and dismisses the sheet.
 * Opening stops future displays, dismisses, then tries the Whympr link, falling back to the Play
 * Store app and then to its web page. Launches happen only while the fragment is attached to an
 * activity, and show is the entry point for callers.
 */
package com.telvarel.subscriptions.whymprtrial

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.net.toUri
import androidx.fragment.app.viewModels
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.telvarel.Logger
import com.telvarel.R
import com.telvarel.databinding.WhymprOfferAlertDialogBinding
import com.telvarel.util.getLogger
import dagger.hilt.android.AndroidEntryPoint

private const val WHYMPR_APP_ID = "com.whympr.w"

@AndroidEntryPoint
class WhymprOfferBottomSheet : Hilt_WhymprOfferBottomSheet() {
    /**
     * Set in onCreateView; binding throws if it is read before that.
     */
    private var _binding: WhymprOfferAlertDialogBinding? = null
    private val binding get() = _binding!!
    val viewModel: WhymprOfferViewModel by viewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        _binding = WhymprOfferAlertDialogBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        // Forces the expanded state once the dialog is shown, so the whole sheet appears instead
        // of a peek height, and requests a layout of the sheet's container to apply it.
        dialog?.setOnShowListener {
            val dialog = it as BottomSheetDialog
            val bottomSheet: View? = dialog.findViewById<View>(R.id.design_bottom_sheet)
            bottomSheet?.let {
                val behavior = dialog.behavior
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
                it.parent.parent.requestLayout()
            }
        }
        setupSpecificListeners(binding)
    }

    private fun setupSpecificListeners(binding: WhymprOfferAlertDialogBinding) {
        binding.whymprOfferCloseButton.setOnClickListener {
            // Records the skip before dismissing the sheet.
            viewModel.setShown()
            this.dismiss()
        }
        // Has the same effect as the close button.
        binding.whymprLaterButton.setOnClickListener {
            viewModel.setShown()
            this.dismiss()
        }
        // Does not dismiss here, because launchWhymprOrPlay dismisses before starting the external
        // activity.
        binding.openWhymprButton.setOnClickListener {
            viewModel.setStopShowing()
            launchWhymprOrPlay(this)
        }
    }

    private fun launchWhymprOrPlay(dialog: BottomSheetDialogFragment) {
        activity?.let { activity ->
            val pm = activity.packageManager
            val launchIntent = pm.getLaunchIntentForPackage(WHYMPR_APP_ID)
            logger.debug(WHYMPR_OFFER_LOG, "Intent: $launchIntent")
            dialog.dismiss()
            // The installed-app check only selects the branch: the link is opened with ACTION_VIEW
            // rather than with launchIntent, and a link that no activity handles falls back to
            // Play.
            if (launchIntent != null) {
                try {
                    launchWhympr(activity)
                } catch (e: ActivityNotFoundException) {
                    launchGooglePlay(activity)
                }
            } else {
                launchGooglePlay(activity)
            }
        }
    }

    private fun launchGooglePlay(activity: Activity) {
        logger.info(WHYMPR_OFFER_LOG, "Whympr not installed. Launching Play...")
        // Prefers the store app's market scheme and drops to the browser page when no app handles
        // it.
        try {
            launchGooglePlayApp(activity)
        } catch (e: ActivityNotFoundException) {
            launchGooglePlayWeb(activity)
        }
    }

    private fun launchGooglePlayWeb(activity: Activity) {
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$WHYMPR_APP_ID")))
    }

    private fun launchGooglePlayApp(activity: Activity) {
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$WHYMPR_APP_ID")))
    }

    private fun launchWhympr(activity: Activity) {
        val whymprUrl = "https://links.whympr.com/offre_iphi"
        activity.startActivity(Intent(Intent.ACTION_VIEW, whymprUrl.toUri()))
        logger.info(WHYMPR_OFFER_LOG, "Launching Whympr...")
    }

    override fun getTheme(): Int = R.style.BlockingBottomSheetDialog

    companion object {
        private const val TAG = "WhymprOfferDialog"
        private val logger: Logger = getLogger()

        /**
         * Creates a fresh sheet on each call and adds it under TAG to the activity's fragment
         * manager.
         */
        @JvmStatic
        fun show(activity: AppCompatActivity) {
            logger.info("VIEW", "Display Whympr offer dialog")
            val alert = WhymprOfferBottomSheet()
            alert.show(activity.supportFragmentManager, TAG)
        }
    }
}
