package com.telvarel.maps.domain

import com.telvarel.LayerDescriptor
import com.telvarel.PyramidDescriptor

/**
 * Returns true if this pyramid may be used as a map by the end-user
 */
fun PyramidDescriptor.isMapCategory(): Boolean {
    // A pyramid counts as a map category if at least one of its layers is selectable as a map.
    return this.layers.any { it.isSelectableAsMap() }
}

/**
 * Opaque selectable layers act as base maps; non-opaque ones are overlays. No layer can be both.
 */
fun LayerDescriptor.isSelectableAsMap(): Boolean {
    return this.isSelectionnable && this.isOpaque
}

/**
 * A pyramid may be both a map category and a layer category.
 */
fun PyramidDescriptor.isLayerCategory(): Boolean {
    return this.layers.any { it.isSelectableAsLayer() }
}

fun LayerDescriptor.isSelectableAsLayer(): Boolean {
    return this.isSelectionnable && !this.isOpaque
}
