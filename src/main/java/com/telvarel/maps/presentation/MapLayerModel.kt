/*
 * Row models shared by both pickers: category headers, checkable layers and radio-selectable maps,
 * each carrying a display name.
 */
package com.telvarel.maps.presentation

sealed class MapLayerModel(val name: String) {

    /**
     * Open so NoForegroundMap can extend it; selected is a var so the model can be updated in
     * place.
     */
    open class MapModel(val id: Int, name: String, var selected: Boolean) : MapLayerModel(name)

    /**
     * Id -1 marks this entry.
     */
    class NoForegroundMap(selected: Boolean) :
            MapModel(-1, "Fond transparent", selected)

    class CategoryModel(name: String) : MapLayerModel(name)

    class LayerModel(val id: Int, name: String, var selected: Boolean) : MapLayerModel(name)

}
