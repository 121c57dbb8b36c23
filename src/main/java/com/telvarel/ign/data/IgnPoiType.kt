/*
 * Three kinds, poi, address and parcel, named in lowercase.
 */
package com.telvarel.ign.data

enum class IgnPoiType {
    poi,
    address,
    parcel;

}
