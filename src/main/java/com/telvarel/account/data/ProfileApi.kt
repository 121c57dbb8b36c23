package com.telvarel.account.data

import com.telvarel.account.domain.Profile
import com.squareup.moshi.Json

/**
 * A null eligibility is allowed, but the name and email fields are required in the JSON.
 */
data class ProfileApi(
    @Json(name = "bundle_eligibility") val whymprTrialEligibility: String?,
    @Json(name = "firstname") val firstName: String,
    @Json(name = "lastname") val lastName: String,
    @Json(name = "email") val email: String
){
    /**
     * The eligibility field is not carried into the domain profile.
     */
    fun toDomain() = Profile(firstName, lastName, email)
}
