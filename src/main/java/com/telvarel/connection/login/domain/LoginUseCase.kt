package com.telvarel.connection.login.domain

import com.telvarel.account.controlledfeatures.RefreshActivatedFeaturesUseCase
import com.telvarel.analytics.Analytics
import com.telvarel.connection.data.MandatoryConnectionRepository
import com.telvarel.connection.login.data.LoginRepository
import com.telvarel.connection.login.data.PushDeviceIdRepository
import com.telvarel.connection.login.presentation.LoginUserInput
import com.telvarel.connection.logout.LogoutUseCase
import com.telvarel.monitoring.remoteLogBusinessException
import com.telvarel.util.getLogger
import com.ixvabex.foundations.data.ApiResult
import javax.inject.Inject

class LoginUseCase @Inject constructor(
    private val refreshActivatedFeaturesUseCase: RefreshActivatedFeaturesUseCase,
    private val mandatoryConnectionRepository: MandatoryConnectionRepository,
    private val loginRepository: LoginRepository,
    private val logoutUseCase: LogoutUseCase,
    private val pushDeviceIdRepository: PushDeviceIdRepository
){
    private val logger = getLogger()

    /**
     * Steps run in order: login, device registration, then feature refresh. Each later step
     * depends on the earlier one succeeding.
     */
    suspend operator fun invoke(userInput: LoginUserInput): LoginResult {
        // 1) Login tech
        val loginResult = loginRepository.login(userInput)
        logger.info("ACCOUNT", "Result for login with ${userInput.email}:\n$loginResult")
        // 1.1) traçage résultat
        if (loginResult is ApiResult.Success) {
            // 1.2) On met à jour les autorisations globales
            mandatoryConnectionRepository.update()
        } else {
            // Login failures return before anything was recorded, so no logout is needed here: 400
            // maps to bad credentials and every other non-success maps to FAILURE.
            return when (loginResult) {
                // dans le cas où le mdp ou l'email sont incorrects
                is ApiResult.Http400 -> LoginResult.INCORRECT_EMAIL_OR_PASSWORD
                // cas ConnectionFailure spécialisé
                is ApiResult.ConnectionFailure -> LoginResult.CONNECTION_FAILURE
                // identifiants incorrects ou autre
                else -> LoginResult.FAILURE
            }
        }
        // 2) On enregistre le deviceId
        val pushDeviceIdResult = pushDeviceIdRepository.post()
        if (pushDeviceIdResult is ApiResult.Success) {
            // on ne fait rien ici mais on vérifiera plus bas si on a un id conflict
        }  else {
           // Once login has succeeded, every device registration failure calls logoutUseCase
           // before returning, so no half-finished session remains.
           when (pushDeviceIdResult) {
               is ApiResult.ConnectionFailure -> {
                   logoutUseCase()
                   return LoginResult.CONNECTION_FAILURE
               }
               is ApiResult.Http403 -> {
                   logoutUseCase()
                   return LoginResult.TOO_MANY_CONNECTED_DEVICES
               }
               else -> {
                   logoutUseCase()
                   remoteLogBusinessException(
                       eventName = "Login tech sequence interrupted",
                       message = "Login workflow interrupted for ${userInput.email} (2)")
                   return LoginResult.FAILURE
               }
           }
        }
        // 3) On regarde les features utilisateurs, les cartes et les features cartes pour le user
        val refreshActivatedFeaturesResult = refreshActivatedFeaturesUseCase()
        if (refreshActivatedFeaturesResult.isSuccess) {
            // On vérifie si on nous renvoie un ignrando_id_collision :
            // si on récupère ce message le login se passe mal
            // il faut gérer le cas d'erreur
            val responseBody = (pushDeviceIdResult as? ApiResult.Success)?.value
            // A collision still leaves the session logged in, because logoutUseCase is not called
            // on this path.
            if (responseBody != null && responseBody.contains("ignrando_id_collision")) {
                return LoginResult.IGNRANDO_ID_COLLISION
            }
            // SUCCESS_WITH_SUBSCRIPTON_RECOVERY is returned only when the refresh reports at least
            // one product; a null value yields plain SUCCESS.
            return if (refreshActivatedFeaturesResult.getOrNull()
                    ?.userHasAtLeastOneProduct() == true
            ) {
                Analytics.logEvent("Subscription recovery")
                LoginResult.SUCCESS_WITH_SUBSCRIPTON_RECOVERY
            } else {
                LoginResult.SUCCESS
            }
        } else {
            // The device is already registered here, but the session is still undone when feature
            // refresh fails.
            logoutUseCase()
            remoteLogBusinessException(
                eventName = "Login tech sequence interrupted",
                message = "Login workflow interrupted for ${userInput.email} (1)"
            )
            return LoginResult.FAILURE
        }
    }
}
