/*
 * Lists four coordinate formats, each carrying its integer id constant.
 */
package com.telvarel.coordinates

enum class CoordinatesFormat(val id: Int) {
    DECIMAL(WGS_DECIMAL_FORMAT),
    SEXAGESIMAL(WGS_SEXAGESIMAL_FORMAT),
    UTM(UTM_FORMAT),
    MRGS(MRGS_FORMAT),
}
