/*
 * Merges every pyramid's layers into one list, keeping pyramid order, and looks a layer up by its
 * indice.
 */
package com.telvarel.maps.presentation

import com.telvarel.LayerDescriptor
import com.telvarel.PyramidDescriptor

fun List<PyramidDescriptor>.flattenMapsAndLayers(): List<LayerDescriptor> {
    return map { it.layers }
        .fold(mutableListOf()) { acc, layers -> acc.addAll(layers); acc }
}

/**
 * Returns the first layer whose indice matches, or null when none does.
 */
fun List<PyramidDescriptor>.getFrom(id: Int):  LayerDescriptor? = flattenMapsAndLayers().find { it.indice == id }
