/*
 * Immutable screen state holding the latest address and parcel lookups; each stays null until its
 * request succeeds.
 */
package com.telvarel.pois.details

import com.telvarel.common.presentation.BaseViewState
import com.telvarel.ign.data.ReverseGeocodingAddressPayload
import com.telvarel.ign.data.ReverseGeocodingParcelPayload

data class PoiDetailsViewState(
    val reverseGeocodingAddress: ReverseGeocodingAddressPayload? = null,
    val reverseGeocodingCadastreParcel: ReverseGeocodingParcelPayload? = null,
) : BaseViewState
