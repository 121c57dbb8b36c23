/*
 * Per-layer values that IgnGeoplateformeTileUrlBuilder writes into WMTS tile URLs.
 */
package com.telvarel.ign.data

data class GeoplateformeInfos(val requestId: String,
                              val imageFormat: ImageFormat = ImageFormat.PNG,
                              val isIgnPaidMap : Boolean = false,
                              val style: String = "normal" )
