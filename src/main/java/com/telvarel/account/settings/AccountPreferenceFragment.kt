/*
 * Shows the account section of settings and switches it between signed-in, signed-out and loading
 * layouts. Click listeners are wired once when the view is created, and handleState later changes
 * only texts and visibility. Each state change rebinds the identifier rows and then applies one
 * layout per state. onResume asks the view model for fresh state each time the screen returns. A
 * confirmed logout shows a success message and then swaps this activity for the connection screen.
 */
package com.telvarel.account.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import com.telvarel.Logger
import com.telvarel.R
import com.telvarel.account.domain.Profile
import com.telvarel.account.presentation.AccountUpdateActivity
import com.telvarel.account.presentation.DeleteAccountBottomSheet
import com.telvarel.account.settings.AccountPreferenceViewAction.ConfirmLogoutViewAction
import com.telvarel.account.settings.AccountPreferenceViewState.Processing
import com.telvarel.account.settings.AccountPreferenceViewState.UserConnectedViewState
import com.telvarel.account.settings.AccountPreferenceViewState.UserDisconnectedViewState
import com.telvarel.common.presentation.displaySuccess
import com.telvarel.connection.login.resetpassword.ResetPasswordBottomSheet
import com.telvarel.connection.presentation.ConnectionActivity
import com.telvarel.connection.presentation.ConnectionOrigin
import com.telvarel.connection.presentation.ConnectionViewAction
import com.telvarel.connection.presentation.ConnectionViewModel
import com.telvarel.connection.presentation.ConnectionViewState
import com.telvarel.databinding.AccountPreferenceFragmentBinding
import com.telvarel.support.SupportEmailSender
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint
class AccountPreferenceFragment : Hilt_AccountPreferenceFragment<ConnectionViewState, ConnectionViewAction, AccountPreferenceViewState, AccountPreferenceViewAction, AccountPreferenceFragmentBinding>() {

    /**
     * Assigned in onCreateView; every later use of binding depends on this assignment having run
     * first.
     */
    override var baseBinding: AccountPreferenceFragmentBinding? = null

    @Inject
    lateinit var supportEmailSender: SupportEmailSender

    /**
     * Scoped to the host activity, so it is shared with other screens of that activity; viewModel
     * below lives only as long as this fragment.
     */
    override val sharedViewModel by activityViewModels<ConnectionViewModel>()
    override val viewModel by viewModels<AccountPreferenceViewModel>()

    private val logger = Logger.getLogger(AccountPreferenceFragment::class.java)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        baseBinding = AccountPreferenceFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        logger.info("VIEW", "Account preference screen")
        // Listeners are set here once per view, independent of state; handleState only toggles
        // which rows can be tapped.
        setupStateIndependantViews()
    }

    private fun setupStateIndependantViews() {
        with(binding) {

            iuidInfoLayout.itemTitleTextView.text = getString(R.string.preferences_iuid)
            iuidInfoLayout.root.setOnClickListener { supportEmailSender.send(requireContext()) }

            ignRandoIdInfoLayout.itemTitleTextView.text = getString(R.string.preferences_ignrando_id)
            // The callback passed to the sheet calls viewModel.getState(), the same refresh that
            // onResume triggers.
            ignRandoIdInfoLayout.root.setOnClickListener { SetIgnRandoIdBottomSheet.show(parentFragmentManager) { viewModel.getState() } }

            // One listener is shared by the three profile rows, so each of them opens the same
            // update screen.
            val openProfileListener = View.OnClickListener { openProfileUpdateScreen() }
            firstNameInfoLayout.root.setOnClickListener(openProfileListener)
            lastNameInfoLayout.root.setOnClickListener(openProfileListener)
            emailInfoLayout.root.setOnClickListener(openProfileListener)

            accountPreferenceOpenSignupSigninButton.setOnClickListener {
                ConnectionActivity.open(requireActivity(), ConnectionOrigin.SETTINGS)
            }
            passwordInfoLayout.root.setOnClickListener { ResetPasswordBottomSheet.show(parentFragmentManager) }
            accountPreferenceLogoutButton.setOnClickListener { viewModel.logout() }
            accountPreferenceDeleteAccountButton.setOnClickListener { DeleteAccountBottomSheet.show(parentFragmentManager) }

        }
    }

    private fun openProfileUpdateScreen() {
        AccountUpdateActivity.open(requireContext())
    }

    /**
     * The identifier rows are rebound for every state subtype before the when. A blank id, for
     * example "" or "  ", is shown as "-".
     */
    override fun handleState(viewState: AccountPreferenceViewState) = with(binding) {
        super.handleState(viewState)

        iuidInfoLayout.itemValueTextView.text = viewState.iuid
        ignRandoIdInfoLayout.itemValueTextView.text = viewState.ignRandoId.ifBlank { "-" }

        // Any other subtype falls to else and leaves the current layout untouched.
        when (viewState) {

            is UserConnectedViewState -> {
                showAccountInfo(viewState.profile)
            }

            is UserDisconnectedViewState -> {
                hideAccountInfo()
            }

            is Processing -> {
                // Processing shows only the spinner; the connected and disconnected branches
                // reverse both flags.
                settingsUserInfoProgressBar.isVisible = true
                settingsUserInfoView.isGone = true
            }

            else -> Unit
        }
    }

    /**
     * Every view that showAccountInfo makes visible is set explicitly here too, because views keep
     * their last visibility across state changes.
     */
    private fun hideAccountInfo() = with(binding) {

        settingsUserInfoProgressBar.isGone = true
        settingsUserInfoView.isVisible = true

        with(binding) {
            firstNameInfoLayout.root.isGone = true
            lastNameInfoLayout.root.isGone = true
            emailInfoLayout.root.isGone = true
            passwordInfoLayout.root.isGone = true

            accountPreferenceOpenSignupSigninButton.isVisible = true
            accountPreferenceDeleteAccountButton.isGone = true
            accountPreferenceLogoutButton.isGone = true

            profileSeparator1.root.isGone = true
            profileSeparator2.root.isGone = true
            profileSeparator3.root.isGone = true
            profileSeparator4.root.isGone = true
        }

    }

    /**
     * This mirrors hideAccountInfo: the spinner is hidden, the account rows, logout, delete and
     * separators are shown, and the sign-in button is hidden.
     */
    private fun showAccountInfo(profile: Profile) = with(binding) {
        settingsUserInfoProgressBar.isGone = true
        settingsUserInfoView.isVisible = true

        bindAccountFirstName(profile.firstName)
        bindAccountLastName(profile.lastName)
        bindAccountEmail(profile.email)
        bindAccountPassword()

        accountPreferenceLogoutButton.isVisible = true
        accountPreferenceDeleteAccountButton.isVisible = true
        accountPreferenceOpenSignupSigninButton.isGone = true

        profileSeparator1.root.isVisible = true
        profileSeparator2.root.isVisible = true
        profileSeparator3.root.isVisible = true
        profileSeparator4.root.isVisible = true
    }

    private fun bindAccountFirstName(firstName: String) = with(binding) {
        firstNameInfoLayout.root.isVisible = true
        firstNameInfoLayout.itemTitleTextView.text = getString(R.string.settings_account_firstname)
        firstNameInfoLayout.itemValueTextView.text = firstName
    }

    private fun bindAccountLastName(lastName: String) = with(binding) {
        lastNameInfoLayout.root.isVisible = true
        lastNameInfoLayout.itemTitleTextView.text = getString(R.string.settings_account_lastname)
        lastNameInfoLayout.itemValueTextView.text = lastName
    }

    /**
     * A null email is shown as an empty value, while the row itself stays visible.
     */
    private fun bindAccountEmail(email: String?) = with(binding) {
        emailInfoLayout.root.isVisible = true
        emailInfoLayout.itemTitleTextView.text = getString(R.string.settings_account_user_email)
        emailInfoLayout.itemValueTextView.text = email ?: ""
    }

    private fun bindAccountPassword() = with(binding) {
        passwordInfoLayout.root.isVisible = true
        passwordInfoLayout.itemTitleTextView.text = getString(R.string.settings_account_password)
        // The value is a fixed mask, so the profile's password is never read or displayed.
        passwordInfoLayout.itemValueTextView.text = "************"
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, including a return from the update or connection screens, so
        // edits or a new login show up without recreating the view.
        viewModel.getState()
    }

    override fun handleAction(viewAction: AccountPreferenceViewAction) {
        super.handleAction(viewAction)
        // The action is compared by equality, while Common is matched by type and its wrapped
        // action is handed to handleCommon.
        if (viewAction == ConfirmLogoutViewAction) {
            handleLoggedOut()
        } else if (viewAction is AccountPreferenceViewAction.Common) {
            handleCommon(viewAction.action)
        }
    }

    private fun handleLoggedOut() = with(binding) {
        // Inside run, this is the host activity. It is used both to open the connection screen and
        // to finish itself, so back navigation does not return to the signed-out settings.
        requireActivity().run {
            displaySuccess(accountSettingsView, R.string.logout_success) {
                ConnectionActivity.open(this, ConnectionOrigin.SETTINGS)
                finish()
            }
        }
    }
}
