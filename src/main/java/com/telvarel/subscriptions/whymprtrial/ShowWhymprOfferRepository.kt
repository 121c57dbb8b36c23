/*
 * Keeps the offer's state in the settings DataStore and decides whether to show the offer. Each
 * public setter writes a state id through setState, and writing SHOWN also stores the date of the
 * next showing. shouldShowOffer first turns SHOWN into SHOW once that date has passed, then reads
 * the state again. The offer is shown only when the local state is SHOW and the remote flag is
 * true.
 */
package com.telvarel.subscriptions.whymprtrial

import android.content.Context

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey

import com.telvarel.Logger
import com.telvarel.common.data.settingsDataStore
import com.telvarel.common.domain.getNow
import com.telvarel.common.domain.plusDays
import com.telvarel.util.getLogger

import javax.inject.Inject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map

const val WHYMPR_OFFER_LOG = "WHYMPR_OFFER"

/**
 * Stores the state of the Whympr offer in the settings data store and tells whether it should be shown.
 * Once shown, the offer is shown again 60 days later.
 */
class ShowWhymprOfferRepository @Inject constructor(
    private val applicationContext: Context,
    private val externalScope: CoroutineScope,
) {
    private val logger: Logger = getLogger(this)
    private val showWhymprOfferKey = intPreferencesKey("SHOW_WHYMPR_OFFER")

    // Date after which the offer must be shown
    private val showWhymprOfferDateKey = longPreferencesKey("SHOW_WHYMPR_OFFER_DATE")

    private fun getSettingsDataStore(): DataStore<Preferences> {
        return applicationContext.settingsDataStore
    }

    suspend fun setNoSignupYet() {
        setState(WhymperOfferState.NO_SIGNUP_YET)
    }

    suspend fun setShowAfterSignup() {
        setState(WhymperOfferState.SHOW_AT_NEXT_LAUNCH)
    }

    suspend fun setShow() {
        setState(WhymperOfferState.SHOW)
    }

    suspend fun setShown() {
        setState(WhymperOfferState.SHOWN)
    }

    suspend fun setStopShowing() {
        setState(WhymperOfferState.STOP_SHOWING)
    }

    /**
     * The edit runs on IO in externalScope, and join suspends the caller until the edit finishes,
     * so a getState call made right after sees the new value.
     */
    private suspend fun setState(state: WhymperOfferState) {
        externalScope.launch(Dispatchers.IO) {
            getSettingsDataStore().edit { settings ->
                logger.info("WHYMPR_OFFER", "Whympr offer new state: $state")
                settings[showWhymprOfferKey] = state.id
                if (state == WhymperOfferState.SHOWN) {
                    // Only SHOWN writes this date; other states keep the date stored before.
                    settings[showWhymprOfferDateKey] = getNow().plusDays(60)
                }
            }
        }.join()
    }

    suspend fun shouldShowOffer(showWhymprOfferRemoteParam: Boolean): Boolean {
        logger.info("WHYMPR_OFFER", "Remote param: $showWhymprOfferRemoteParam")
        if (getState() == WhymperOfferState.SHOWN) {
            val now = getNow()
            val nextDate = getNextDate()

            // When no date is stored, getNextDate returns its fallback constant, so this holds
            // only once getNow reaches that value.
            if (now >= nextDate) {
                setState(WhymperOfferState.SHOW)
            }
        }
        // The state is read again because the step above may have changed it from SHOWN to SHOW.
        val localState = getState()
        logger.info("WHYMPR_OFFER", "Local state: $localState")
        logger.debug("WHYMPR_OFFER", "Whympr offer current state: $localState")
        // Example: local SHOW with a remote false gives false, and any other local state gives
        // false whatever the remote flag is.
        return when (localState) {
            WhymperOfferState.SHOW -> showWhymprOfferRemoteParam
            else -> false
        }
    }

    suspend fun shouldShowNextLaunch(): Boolean {
        return getState() == WhymperOfferState.SHOW_AT_NEXT_LAUNCH
    }

    private suspend fun getState(): WhymperOfferState {
        // first() reads only the current snapshot; a missing key gives null, which goes to
        // WhymperOfferState.get as it is.
        val int = getSettingsDataStore()
            .data.map { preference -> preference[showWhymprOfferKey] }
            .first()
        return WhymperOfferState.get(int)
    }

    private suspend fun getNextDate(): Long {
        return getSettingsDataStore()
            .data.map { preference -> preference[showWhymprOfferDateKey] }
            .firstOrNull() ?: 33267852120000
    }

}
