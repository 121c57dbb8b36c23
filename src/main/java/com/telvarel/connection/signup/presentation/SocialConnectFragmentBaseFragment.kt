/*
 * Base for signup fragments that share the activity-scoped ConnectionViewModel and can route a
 * Facebook login into it. setupFacebookButton hides the SDK's LoginButton behind an app-styled
 * button. A click on the custom button is forwarded to the LoginButton, which requests the email
 * permission. A successful login hands its access token to sharedViewModel.socialSignup, while
 * cancel and error are only logged.
 */
package com.telvarel.connection.signup.presentation

import android.widget.Button
import androidx.fragment.app.activityViewModels
import androidx.viewbinding.ViewBinding
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginResult
import com.facebook.login.widget.LoginButton
import com.telvarel.Logger
import com.telvarel.common.presentation.BaseMvvmFragment
import com.telvarel.common.presentation.BaseViewAction
import com.telvarel.common.presentation.BaseViewState
import com.telvarel.connection.presentation.ConnectionViewAction
import com.telvarel.connection.presentation.ConnectionViewModel
import com.telvarel.connection.presentation.ConnectionViewState
import com.telvarel.connection.signup.data.SocialSignupUserInput

abstract class SocialConnectFragmentBaseFragment<ViewState : BaseViewState, ViewAction : BaseViewAction, BaseViewBinding : ViewBinding>
    : BaseMvvmFragment<ConnectionViewState, ConnectionViewAction, ViewState, ViewAction, BaseViewBinding>() {
    /**
     * activityViewModels returns the instance owned by the host activity, so every fragment in
     * that activity sees the same connection state and actions.
     */
    override val sharedViewModel: ConnectionViewModel by activityViewModels()

    private val logger = Logger.getLogger(SocialConnectFragmentBaseFragment::class.java)

    protected fun setupFacebookButton(facebookButton: LoginButton, customButton: Button) {
        facebookButton.apply {
            setPermissions("email")

            customButton.setOnClickListener {
                logger.info("CONNECTION - SIGNUP", "User clicks on the Facebook button")
                // Inside apply this calls the LoginButton's performClick, which starts the
                // Facebook login flow.
                performClick()
            }

            registerCallback(CallbackManager.Factory.create(), object : FacebookCallback<LoginResult> {
                override fun onSuccess(result: LoginResult) {
                    logger.info("CONNECTION - SIGNUP", "Facebook Connect succeeded")
                    // Only the access token string is passed on to drive the social signup.
                    sharedViewModel.socialSignup(SocialSignupUserInput(sourceToken = result.accessToken.token))
                }
                // Nothing reaches the view model here or in onError, so the screen stays as it
                // was.
                override fun onCancel() {
                    logger.info("CONNECTION - SIGNUP", "Facebook Connect cancelled")
                }
                override fun onError(error: FacebookException) {
                    logger.warn("CONNECTION - SIGNUP", "Facebook Connect error: $error")
                }
            })
        }
    }

}
