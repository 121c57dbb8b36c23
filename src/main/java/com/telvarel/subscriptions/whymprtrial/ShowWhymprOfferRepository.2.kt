/*
 * Persists the offer's display state and last display time in a preferences DataStore, and decides
 * from both whether the offer is due. Each setter writes inside one edit transaction, and setShown
 * and setStopShowing write the state and the timestamp together. isTimeToShowOffer reads one
 * snapshot of each value through mapped flows of dataStore.data and combines them with a 60-day
 * cool-down. A missing or unknown state id reads as NO_SIGNUP_YET.
 */
package com.telvarel.subscriptions.whymprtrial

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import com.telvarel.util.getLogger
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.daysUntil
import kotlinx.datetime.toInstant
import kotlinx.datetime.toLocalDateTime

const val WHYMPR_OFFER_LOG = "WHYMPR_OFFER"

private const val DAYS_BEFORE_NEXT_OFFER_DISPLAY = 60
/**
 * setStopShowing stores this as the last display time, but the STOP_SHOWING state alone already
 * makes isTimeToShowOffer return false.
 */
private const val SOME_DAY_IN_3024 = 33_267_852_120_000L

@Singleton
class ShowWhymprOfferRepository @Inject constructor(
    private val dataStore: DataStore<Preferences>,
) {
    private val offerStateKey = intPreferencesKey("ShowWhymprOfferState")
    private val offerLastDisplayTimeKey = longPreferencesKey("OfferLastDisplayTime")

    /**
     * This is a cold flow, so each firstOrNull collects it anew and returns the latest stored
     * snapshot.
     */
    private val offerStateFlow =
        dataStore.data
            .map { preferences ->
                WhymperOfferState.get(preferences[offerStateKey])
            }

    /**
     * Null when no display was ever recorded; otherwise the stored epoch milliseconds are
     * converted to local time in the device's current zone.
     */
    private val offerLastDisplayTimeFlow =
        dataStore.data
            .map { preferences ->
                preferences[offerLastDisplayTimeKey]?.let {
                    Instant.fromEpochMilliseconds(it).toLocalDateTime(TimeZone.currentSystemDefault())
                }
            }

    suspend fun setShowAfterNextLoginState() {
        dataStore.edit { preferences ->
            preferences[offerStateKey] = WhymperOfferState.SHOW_AT_NEXT_LAUNCH.id
        }
    }

    suspend fun setShow() {
        dataStore.edit { preferences ->
            preferences[offerStateKey] = WhymperOfferState.SHOW.id
        }
    }

    suspend fun setShown() {
        val dateTime =
            Instant
                .fromEpochMilliseconds(Clock.System.now().toEpochMilliseconds())
                .toLocalDateTime(TimeZone.currentSystemDefault())
        dataStore.edit { preferences ->
            preferences[offerLastDisplayTimeKey] = dateTime.toInstant(TimeZone.currentSystemDefault()).toEpochMilliseconds()
            preferences[offerStateKey] = WhymperOfferState.SHOWN.id
        }
    }

    suspend fun setStopShowing() {
        dataStore.edit { preferences ->
            preferences[offerStateKey] = WhymperOfferState.STOP_SHOWING.id
            preferences[offerLastDisplayTimeKey] = SOME_DAY_IN_3024
        }
    }

    suspend fun isTimeToShowOffer(): Boolean {
        val now = Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault())
        val lastDisplayTime = offerLastDisplayTimeFlow.firstOrNull()
        val state = offerStateFlow.firstOrNull()
        // The offer counts as seen only if a state or a time was ever recorded and the state is
        // not a pending request, so SHOW and SHOW_AT_NEXT_LAUNCH make the offer due at once.
        val seenWhymprOffer =
            (state != WhymperOfferState.NO_SIGNUP_YET || lastDisplayTime != null) && (
                state != WhymperOfferState.SHOW_AT_NEXT_LAUNCH &&
                    state != WhymperOfferState.SHOW
            )
        // Elvis binds tighter than >, so a missing time gives 0 > 60, which is false. For example,
        // state SHOWN with the last display 61 days ago gives true, 60 days gives false, and
        // STOP_SHOWING gives false in every case.
        val res =
            state != WhymperOfferState.STOP_SHOWING && (
                !seenWhymprOffer || lastDisplayTime?.date?.daysUntil(now.date)
                    ?: 0 > DAYS_BEFORE_NEXT_OFFER_DISPLAY
            )
        getLogger().info(
            WHYMPR_OFFER_LOG,
            "Last display: $lastDisplayTime (${lastDisplayTime?.let { now.date.daysUntil(it.date) }}), State: $state. Time to display? $res",
        )
        return res
    }
}
