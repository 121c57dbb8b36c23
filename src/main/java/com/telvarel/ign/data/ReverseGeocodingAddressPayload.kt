package com.telvarel.ign.data

import com.squareup.moshi.Json

/**
 *
 * example:
https://api-adresse.data.gouv.fr/reverse/?lat=45.59&lon=4.40&limit=1
{
    "type": "FeatureCollection",
    "version": "draft",
    "features": [{
                    "type": "Feature",
                    "geometry": {"type": "Point", "coordinates": [...]},
                    "properties": {
                        "score": 0.3879054545454545,
                        "postcode": "42440",
                        "citycode": "42001",
                        "city": "Andrézieux-Bouthéon",
                        "context": "42, Loire, Auvergne-Rhône-Alpes",
                        "type": "housenumber",
                        "importance": 0.56465,
                        "distance": 310
                    }
                }],
    "attribution": "BAN",
    "licence": "ETALAB-2.0",
    "limit": 1
}
 */
data class ReverseGeocodingAddressPayload(@Json(name = "features") val features: List<ReverseGeocodingFeature>)
