/*
 * Turns reverse-geocoding payloads into small HTML snippets for the point-of-interest details
 * screen, using localised labels from the activity's resources.
 */
package com.telvarel.pois.details

import com.telvarel.PoiDetailsActivity
import com.telvarel.R
import com.telvarel.ign.data.ReverseGeocodingAddressPayload
import com.telvarel.ign.data.ReverseGeocodingParcelPayload

/**
 * Only the first feature is used; a null payload, an empty feature list or missing properties all
 * yield an empty string, so nothing is shown.
 */
internal fun PoiDetailsActivity.toText(addressResponse: ReverseGeocodingAddressPayload?): String {
    return addressResponse?.features
        ?.firstOrNull()
        ?.properties
        ?.let {
            """
        <b>${getString(R.string.poi_reverse_geocoding_address)}</b> ${it.label}<br/>
        <b>${getString(R.string.poi_reverse_geocoding_insee)}</b> ${it.inseeCityCode}<br/>
        """.trimIndent()
        } ?: ""
}

/**
 * Same pattern for the cadastral parcel, except that the last line has no trailing <br/>, unlike
 * the address snippet.
 */
internal fun PoiDetailsActivity.toText(parcelResponse: ReverseGeocodingParcelPayload?): String {
    return parcelResponse?.features
        ?.firstOrNull()
        ?.properties
        ?.let {
            """
            <b>${getString(R.string.poi_reverse_geocoding_cadastre)}</b> ${it.id}<br/>
            <b>${getString(R.string.poi_reverse_geocoding_sheet)}</b> ${it.sheet}<br/>
            <b>${getString(R.string.poi_reverse_geocoding_old_municipality)}</b> ${it.oldMunicipalityCode}<br/>
            <b>${getString(R.string.poi_reverse_geocoding_section)}</b> ${it.section}<br/>
            <b>${getString(R.string.poi_reverse_geocoding_parcel)}</b> ${it.parcelId}
        """.trimIndent()
        } ?: ""
}
