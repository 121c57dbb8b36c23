/*
 * Drives the splash screen by checking runtime permissions, turning the result into a
 * continue-or-quit command, and sending the view to the main screen for an authenticated user or
 * to the home screen otherwise. Commands reach the view through send, inherited from
 * BaseViewModel, which holds the NullState view state. init and handleConnection run on
 * viewModelScope. Feature refresh runs on a private IO scope that nothing here cancels, so
 * clearing the view model does not stop it.
 */
package com.telvarel.splash

import android.app.Activity
import androidx.lifecycle.viewModelScope
import com.telvarel.account.controlledfeatures.RefreshActivatedFeaturesUseCase
import com.telvarel.common.presentation.BaseViewModel
import com.telvarel.common.presentation.BaseViewState
import com.telvarel.common.presentation.NullState
import com.telvarel.connection.domain.UserIsAuthenticatedUseCase
import com.telvarel.permissions.PermissionImpact
import com.telvarel.permissions.PermissionRequester
import com.telvarel.subscriptions.whymprtrial.ShowWhymprOfferRepository
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class SplashScreenViewModel @Inject constructor(
        private val userIsAuthenticatedUseCase: UserIsAuthenticatedUseCase,
        private val refreshActivatedFeaturesUseCase: RefreshActivatedFeaturesUseCase,
        private val showWhymprOfferRepository: ShowWhymprOfferRepository,
) : BaseViewModel<BaseViewState, SplashScreenViewAction>(NullState) {

    private val featureScope = CoroutineScope(Dispatchers.IO)

    fun init(): Job {
        return viewModelScope.launch {
            // The offer is marked to show only when the repository flags it for the next launch;
            // otherwise nothing changes.
            if (showWhymprOfferRepository.shouldShowNextLaunch()) {
                showWhymprOfferRepository.setShow()
            }
        }
    }

    /**
     * The Job is returned so callers can wait for or cancel the refresh.
     */
    fun refreshActivatedFeatures(): Job {
        return featureScope.launch {
            logger.info("SUBSCRIPTION", "Refreshing the controlled features...")
            refreshActivatedFeaturesUseCase()
        }
    }

    /**
     * Exactly one of the two navigation commands is sent, chosen by the authentication check.
     */
    fun handleConnection(): Job {
        return viewModelScope.launch {
            if (userIsAuthenticatedUseCase()) {
                // the user is already connected
                logger.info("CONNECTION", "No need for signup dialog")
                send(SplashScreenViewAction.OpenMainScreenViewAction)
            } else {
                logger.info("CONNECTION", "Showing optional signup proposal...")
                send(SplashScreenViewAction.OpenHomeScreenViewAction)
            }
        }
    }

    fun onRequestPermissionsResult(activity: Activity, code: Int, permissions: Array<out String>,
                                   grantResults: IntArray) {
        // Any impact other than OK or QUIT sends nothing, so the view gets no command from that
        // result.
        when (PermissionRequester.onRequestPermissionsResult(activity, code, permissions,
            grantResults)) {
            PermissionImpact.OK -> {
                send(SplashScreenViewAction.PostCreateViewAction)
            }
            PermissionImpact.QUIT -> {
                send(SplashScreenViewAction.MissingStoragePermissionViewAction)
            }
            else -> {}
        }
    }

    fun requestPermissionsIfNeeded(activity: Activity) {
        // with brings PermissionRequester into scope so its extension on Activity can be called.
        // When it returns false nothing is sent here, and the only other route to
        // PostCreateViewAction is an OK result in onRequestPermissionsResult.
        val permissionGranted = with(PermissionRequester) { activity.requestPermissionsIfNeeded() }
        if (permissionGranted) {
            send(SplashScreenViewAction.PostCreateViewAction)
        }
    }
}
