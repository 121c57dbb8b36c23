package com.telvarel.ign.data

import com.telvarel.ign.domain.Place
import com.squareup.moshi.Json

sealed class GeocodingProperties(
    @Json(name = "_type")
    val type: IgnPoiType
) {
    abstract fun toDomain() : Place

    data class Address(
        @Json(name = "label") val label: String,
        @Json(name = "postcode") val postcode: String?,
        @Json(name = "context") val context: String?,
    ) : GeocodingProperties(IgnPoiType.address) {

        /**
         * A missing postcode becomes an empty list rather than a list that holds null.
         */
        override fun toDomain() = Place(
            label = label,
            postCodes = if (postcode != null) listOf(postcode) else emptyList(),
            context = context
        )
    }

    data class CadastralParcel(
        @Json(name = "id") val id: String,
        @Json(name = "departmentcode") val departmentCode: String
    ) : GeocodingProperties(IgnPoiType.parcel) {

        /**
         * The parcel id serves as the label and the department code fills postCodes, e.g.
         * departmentCode "75" gives postCodes ["75"]; context is not passed.
         */
        override fun toDomain() = Place(
            label = id,
            postCodes = listOf(departmentCode)
        )
    }

    data class Poi(
        @Json(name = "toponym") val toponym: String,
        @Json(name = "postcode") val postcodes: List<String>?,
    ) : GeocodingProperties(IgnPoiType.poi) {

        /**
         * A null postcode list maps to an empty list.
         */
        override fun toDomain() = Place(
            label = toponym,
            postCodes = postcodes.orEmpty(),
        )
    }
}
