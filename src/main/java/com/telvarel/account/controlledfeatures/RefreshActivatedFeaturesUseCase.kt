/*
 * Fetches the user's activated features from the API, provided the user is authenticated, and
 * returns the outcome as a Result. A successful, non-null body is saved through the repository in
 * the injected external scope, and invoke does not wait for that save. A 401 answer triggers a
 * logout before the failure is returned.
 */
package com.telvarel.account.controlledfeatures

import com.telvarel.Logger
import com.telvarel.connection.data.AuthenticationRepository
import com.telvarel.connection.logout.LogoutUseCase
import com.telvarel.util.getLogger
import com.ixvabex.foundations.data.ApiResult
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class RefreshActivatedFeaturesUseCase @Inject constructor(
    private val authenticationRepository: AuthenticationRepository,
    val controlledFeatureRepository: ControlledFeatureRepository,
    private val logoutUseCase: LogoutUseCase,
    private val externalScope: CoroutineScope
) {
    private val logger: Logger = getLogger()

    suspend operator fun invoke(): Result<ControlledFeaturesAndMaps?> {
        logger.info("SUBSCRIPTION", "Refreshing the activated features from the API...")

        //Skip the API call when the user is not authenticated
        if (!authenticationRepository.isAuthenticated()) {
            logger.warn("AUTH", "User not authenticated")

            // A success holding null, not a failure, so an unauthenticated caller gets no error.
            return Result.success(null)
        }

        controlledFeatureRepository
            .readFromApi()
            .apply {
                if (this is ApiResult.Success) {
                    val activatedFeatures = value
                    logger.info("SUBSCRIPTION", "Got activated features from API: $activatedFeatures")

                    //Update in the external scope, without waiting for it
                    if (activatedFeatures != null) {
                        // The job runs in externalScope, so it is not tied to the caller's
                        // coroutine. invoke returns before the update finishes, so an immediate
                        // read may still see the old features.
                        externalScope.launch {
                            controlledFeatureRepository.update(activatedFeatures)
                        }
                    }
                } else if (this is ApiResult.Http401) {
                    logger.warn("AUTH", "Seems there were some expired/invalid OAuth tokens")

                    //The OAuth2 tokens are not valid: log out
                    logoutUseCase()
                }

                // Because apply is inline, this return leaves invoke itself. It passes on the
                // ApiResult converted to a Result, whether it succeeded or failed.
                return this.toResult()
            }
    }
}
