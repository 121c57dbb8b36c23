/*
 * Reports whether a feature is granted by either the user account or a legacy licence. Coroutine
 * code can call it as a suspend function, and other callers can use it as a blocking call through
 * the companion.
 */
package com.telvarel.premium

import com.telvarel.Eloge
import com.telvarel.TelvarelApplication
import com.telvarel.Logger
import com.telvarel.account.controlledfeatures.ControlledFeatureRepository
import com.telvarel.premium.features.FeatureOrMap
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.components.SingletonComponent
import javax.inject.Inject
import kotlinx.coroutines.runBlocking

class IsActivatedUseCase @Inject constructor(
    eloge: Eloge = Eloge.getInstance(),
    controlledFeatureRepository: ControlledFeatureRepository
) : AbstractControlledFeaturesUseCase(eloge, controlledFeatureRepository, Logger.getLogger(IsActivatedUseCase::class.java)) {

    suspend operator fun invoke(feature: FeatureOrMap): Boolean {
        val activated = super@IsActivatedUseCase.isActivated(feature)
        // Both checks always run, even when the account already grants the feature, so both
        // results appear in the log.
        val legacyGranted = super@IsActivatedUseCase.isLegacyGranted(feature)
        logger.debug("SUBSCRIPTION", "Feature ${feature.name} granted by user account: $activated. Legacy: $legacyGranted")
        return activated || legacyGranted
    }

    /**
     * Blocks the calling thread until the suspend check finishes, and only the companion calls it.
     */
    private fun withFeature(feature: FeatureOrMap) = runBlocking { invoke(feature) }

    companion object {
        @JvmStatic
        fun feature(feature: FeatureOrMap) =
            EntryPointAccessors.fromApplication(
                TelvarelApplication.getAppContext()!!,
                ProductIsValidUseCaseEntryPoint::class.java,
            ).productIsValidUseCase().withFeature(feature)

        @EntryPoint
        @InstallIn(SingletonComponent::class)
        interface ProductIsValidUseCaseEntryPoint {
            fun productIsValidUseCase(): IsActivatedUseCase
        }
    }
}
