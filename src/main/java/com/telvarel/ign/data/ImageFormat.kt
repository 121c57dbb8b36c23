/*
 * Ties each image format to the MIME text sent as WMTS FORMAT.
 */
package com.telvarel.ign.data

enum class ImageFormat(val httpName: String) {
    JPEG("image/jpeg"),
    PNG("image/png"),
    X_BIL("image/x-bil;bits=32")
}
