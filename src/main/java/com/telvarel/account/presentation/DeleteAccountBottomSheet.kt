/*
 * Asks the user to confirm account deletion, sends the request and reacts to the result. The
 * delete button is usable only while the checkbox is checked. A click starts a coroutine tied to
 * the fragment's lifecycle that calls the repository. On success or an expired session, local
 * account data is cleared before the user is routed to the connection screen. Success also
 * finishes the hosting activity, while connection and other failures only show a message on the
 * sheet.
 */
package com.telvarel.account.presentation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import com.telvarel.Logger
import com.telvarel.R
import com.telvarel.account.data.AccountRepository
import com.telvarel.account.domain.ClearAccountDataUseCase
import com.telvarel.analytics.Analytics
import com.telvarel.common.presentation.displayConnectionError
import com.telvarel.common.presentation.displayError
import com.telvarel.common.presentation.displayGenericError
import com.telvarel.common.presentation.displaySuccess
import com.telvarel.connection.presentation.ConnectionActivity
import com.telvarel.connection.presentation.ConnectionOrigin
import com.telvarel.databinding.DeleteAccountBottomSheetBinding
import com.ixvabex.foundations.data.ApiResult
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch
import javax.inject.Inject

@AndroidEntryPoint
internal class DeleteAccountBottomSheet : Hilt_DeleteAccountBottomSheet<DeleteAccountBottomSheetBinding>() {

    companion object {
        @JvmStatic
        fun show(supportFragmentManager: FragmentManager) {
            logger.debug("CONNECTION", "show()")
            val bs = DeleteAccountBottomSheet()

            bs.show(supportFragmentManager, TAG)
        }

        private const val TAG = "DeleteAccountBottomSheet"

        private val logger = Logger.getLogger(DeleteAccountBottomSheet::class.java)
    }

    @Inject
    lateinit var clearAccountDataUseCase: ClearAccountDataUseCase

    @Inject
    lateinit var repository: AccountRepository

    override var baseBinding: DeleteAccountBottomSheetBinding? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreate(savedInstanceState)
        baseBinding = DeleteAccountBottomSheetBinding.inflate(layoutInflater)
        return binding.root
    }

    private val screenLogger = Logger.getLogger(DeleteAccountBottomSheet::class.java)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        screenLogger.info("VIEW", "Delete account dialog")

        // The button follows the checkbox state, so deletion needs an explicit confirmation; the
        // initial enabled state comes from the layout.
        binding.deleteAccountCheckBox.setOnCheckedChangeListener { _, isChecked ->
            binding.deleteAccountButton.isEnabled = isChecked
        }

        // Each click starts a new deletion coroutine.
        binding.deleteAccountButton.setOnClickListener {
            deleteAccount()
        }
    }

    /**
     * The coroutine is cancelled with the fragment's lifecycle, so a result that arrives after the
     * sheet is destroyed is never handled.
     */
    private fun deleteAccount() = lifecycleScope.launch {
        screenLogger.info("ACCOUNT", "User confirms deletion request")
        when (repository.delete()) {
            is ApiResult.Success -> {
                Analytics.logEvent("Account deletion request confirmed")
                // Local data is cleared only after the server has confirmed the deletion.
                clearAccountDataUseCase()
                // Navigation waits until the success message is dismissed. It opens the connection
                // screen, closes the sheet and finishes the activity so the deleted account's
                // screens are left behind.
                this@DeleteAccountBottomSheet.displaySuccess(
                    messageId = R.string.account_delete_success,
                    onDismissCallback = {
                        ConnectionActivity.open(requireActivity(), ConnectionOrigin.SETTINGS)
                        dismiss()
                        requireActivity().finish()
                    }
                )
            }
            is ApiResult.ConnectionFailure -> {
                this@DeleteAccountBottomSheet.displayConnectionError(
                    rootView = binding.root
                )
            }
            // A 401 means the session is no longer valid, so local data is cleared and the user is
            // sent to connect again. Unlike success, the activity is not finished here.
            ApiResult.Http401 -> {
                clearAccountDataUseCase()
                // FIXME Refactor error to extract the logic to go to login
                this@DeleteAccountBottomSheet.displayError(
                    rootView = binding.root,
                    messageId = R.string.common_error_refresh_token_expired,
                    okButton = true
                ) {
                    ConnectionActivity.open(requireActivity(), ConnectionOrigin.SETTINGS)
                    dismiss()
                }
            }
            else -> {
                // Any other result shows a generic message and leaves the sheet open, so the user
                // can try again.
                this@DeleteAccountBottomSheet.displayGenericError(
                    rootView = binding.root
                )
            }
        }
    }

}
