/*
 * Decides whether a feature or map set is unlocked, using two sources: the account record read
 * through ControlledFeatureRepository and the legacy licences held by eloge. Subclasses run both
 * checks and then combine or rank the results.
 */
package com.telvarel.premium

import com.telvarel.Eloge
import com.telvarel.Logger
import com.telvarel.account.controlledfeatures.ControlledFeatureRepository
import com.telvarel.account.controlledfeatures.ControlledFeaturesAndMaps
import com.telvarel.premium.features.Feature
import com.telvarel.premium.features.FeatureOrMap
import com.telvarel.premium.features.MapSet

abstract class AbstractControlledFeaturesUseCase(
    protected val eloge: Eloge = Eloge.getInstance(),
    protected val controlledFeatureRepository: ControlledFeatureRepository,
    protected val logger: Logger = Logger.getLogger(AbstractControlledFeaturesUseCase::class.java)
) {
    /**
     * Reads the repository on every call without caching, so each isActivated call uses whatever
     * record the repository returns at that moment.
     */
    private suspend fun getControlledFeaturesAndMaps(): ControlledFeaturesAndMaps =
        controlledFeatureRepository.read()

    suspend fun isActivated(feature: FeatureOrMap): Boolean =
        getControlledFeaturesAndMaps().isActivated(feature)

    /**
     * This is the legacy version of the "is activated" process, based on the licences.
     * Every granting licence is logged, even once one is found acquired.
     */
    protected fun isLegacyGranted(feature: FeatureOrMap) =
        when (feature) {
            // This when has no else branch, so it must cover every FeatureOrMap case, and any new
            // Feature or MapSet value needs its own licence list here.
            Feature.TOOLS -> listOf(eloge.licenceAmax)
            Feature.OFFLINE_MAPS -> listOf(eloge.getLicenceIGN(), eloge.licenceNGIBE, eloge.licenceStock)
            MapSet.IGN_FRANCE_MAPS -> listOf(eloge.licenceIGN)
            MapSet.IGN_BELGIUM_MAPS -> listOf(eloge.licenceNGIBE)
            MapSet.SWISSTOPO_MAPS -> listOf(eloge.licenceSwissTopo, eloge.licenceIGN)
        }.fold(false) { granted, licence ->
            logger.verbose("SUBSCRIPTION", "Feature: $feature. Granting licence: $licence. Acquired: ${licence.isAcquired}")
            // This is a plain OR over the list. For OFFLINE_MAPS with only the NGIBE licence
            // acquired, the accumulator goes false, true, true, so the result is true.
            granted || licence.isAcquired
        }
}
