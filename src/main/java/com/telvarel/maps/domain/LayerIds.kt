/*
 * Named numeric ids used as Layer.id values. Each must differ from the literal ids written
 * directly in Layer, such as 15 to 17, or fromId may return the wrong entry.
 */
package com.telvarel.maps.domain

const val FR_IGN_CLASSIC = 10
const val FR_IGN_SATELLITE = 11
const val FR_IGN_CADASTRE = 12
const val FR_IGN_CADASTRE_VECTORIEL = 24
const val FR_IGN_LIMITES_ADMIN = 13
const val FR_IGN_PLAN_V2 = 14
const val FR_IGN_RANDONNEES_HIVERNALES = 25
const val FR_IGN_SCAN_25 = 22
const val FR_IGN_LITTO = 30
const val FR_IGN_OACI = 32
const val FR_IGN_PARIS_1906 = 18
const val FR_IGN_ESRI = 49

const val GPP3_PENTE30 = 48
const val GPP3_EVOL_Cl = 20
const val GPP3_EVOL_Pa = 21
