/*
 * Picks the IGN key string to use and blocks the caller until the account record is read. Account
 * activation wins first, then a legacy licence grant. When neither grants full access, it falls
 * back to whichever key exists, and prefers the licence key when the account has none. getKey
 * offers the same lookup to code that cannot receive this class by injection.
 */
package com.telvarel.premium

import com.telvarel.Eloge
import com.telvarel.TelvarelApplication
import com.telvarel.Logger
import com.telvarel.account.controlledfeatures.ControlledFeatureRepository
import com.telvarel.account.controlledfeatures.ControlledMap
import com.telvarel.premium.features.MapSet
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.components.SingletonComponent
import javax.inject.Inject
import kotlinx.coroutines.runBlocking

class GetIgnKeyUseCase @Inject constructor(
    eloge: Eloge,
    controlledFeatureRepository: ControlledFeatureRepository,
    logger: Logger = Logger.getLogger(GetIgnKeyUseCase::class.java)
) : AbstractControlledFeaturesUseCase(eloge, controlledFeatureRepository, logger) {

    operator fun invoke(): String? {
        logger.verbose("SUBSCRIPTION", "Getting the IGN key...")

        // runBlocking holds the calling thread until the repository reads finish, so invoke stays
        // a plain function that Java can call.
        return runBlocking {
            this@GetIgnKeyUseCase.controlledFeatureRepository.read().run {
                // Checking IGN key, either from legacy licences, or from user account.
                val ignKeyFromAccount = (maps[MapSet.IGN_FRANCE_MAPS.id] as? ControlledMap)?.licenceKey
                val ignKeyFromLicences = this@GetIgnKeyUseCase.eloge.ignKeyOrNull
                when {
                    // isActivated reads the repository a second time instead of reusing the record
                    // already in scope.
                    this@GetIgnKeyUseCase.isActivated(MapSet.IGN_FRANCE_MAPS) -> {
                        logger.debug("SUBSCRIPTION", "IGN full access key read from user account")
                        ignKeyFromAccount
                    }

                    isLegacyGranted(MapSet.IGN_FRANCE_MAPS) -> {
                        logger.debug("SUBSCRIPTION", "IGN full access key read from legacy licence")
                        ignKeyFromLicences
                    }

                    // This branch is reached only without full access. If the account holds no
                    // key, the licence key is returned, and when both keys are null, invoke
                    // returns null.
                    ignKeyFromAccount == null -> {
                        logger.debug("SUBSCRIPTION", "IGN restricted access key read from legacy licence")
                        ignKeyFromLicences
                    }

                    else -> {
                        logger.debug("SUBSCRIPTION", "IGN restricted access key read from user account")
                        ignKeyFromAccount
                    }
                }
            }
        }
    }

    companion object {
        @JvmStatic
        fun getKey(): String? {
            // Gets the singleton-scoped use case through the entry point declared below.
            return EntryPointAccessors.fromApplication(
                TelvarelApplication.getAppContext(),
                GetIgnKeyUseCaseEntryPoint::class.java,
            ).getIgnKeyUseCase().invoke()
        }

        @EntryPoint
        @InstallIn(SingletonComponent::class)
        interface GetIgnKeyUseCaseEntryPoint {
            fun getIgnKeyUseCase(): GetIgnKeyUseCase
        }
    }
}
