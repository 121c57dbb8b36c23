/*
 * Holds the map and layer choices in progress for one selection screen, seeded from the shared
 * ModeleCartes selection when the view model is built. init must be called first: it sets
 * mapPosition and builds flat lists of category headers and items for the map and layer tabs.
 * setSelectedMap and setSelectedLayer change the models' selected flags and the pending ids.
 * Nothing is written back until save, which stores either the background map or the foreground map
 * plus layers, and logs one analytics event per id.
 */
package com.telvarel.maps.presentation

import com.telvarel.CouchesSelectionnees
import com.telvarel.LayerDescriptor
import com.telvarel.ModeleCartes
import com.telvarel.PyramidConfig
import com.telvarel.PyramidDescriptor
import com.telvarel.analytics.Analytics
import com.telvarel.common.FixedSizeQueue
import com.telvarel.common.presentation.BaseViewModel
import com.telvarel.common.presentation.BaseViewState
import com.telvarel.common.presentation.NullState
import com.telvarel.maps.domain.MapPosition
import com.telvarel.maps.domain.MapPosition.BACKGROUND
import com.telvarel.maps.domain.MapPosition.FOREGROUND
import com.telvarel.maps.domain.isLayerCategory
import com.telvarel.maps.domain.isMapCategory
import com.telvarel.maps.domain.isSelectableAsMap
import com.telvarel.maps.presentation.MapLayerModel.CategoryModel
import com.telvarel.maps.presentation.MapLayerModel.LayerModel
import com.telvarel.maps.presentation.MapLayerModel.MapModel
import com.telvarel.maps.presentation.MapLayerModel.NoForegroundMap
import com.telvarel.maps.presentation.MapLayerSelectionViewAction.ShowRandonneesHivernalesWarning
import kotlinx.coroutines.Job

class MapLayerSelectionViewModel :
        BaseViewModel<BaseViewState, MapLayerSelectionViewAction>(NullState) {

    lateinit var mapModels: List<MapLayerModel>
    lateinit var layerModels: List<MapLayerModel>
    lateinit var mapPosition: MapPosition
    /**
     * These values are read once, when the view model is constructed, so later changes to
     * ModeleCartes are not reflected.
     */
    private val pyramidDescriptions: List<PyramidDescriptor> = PyramidConfig.getListeDescrPyramide()
    private val selectedLayers: CouchesSelectionnees = ModeleCartes.getInstance().selectionCouche
    private var selectedBackgroundMapId = selectedLayers.coucheArrierePlan
    private var selectedForegroundMapId = selectedLayers.coucheAvantPlanOpaque
    /**
     * Capacity 3, seeded with at most the first three stored transparent foreground layers.
     */
    private var selectedForegroundLayerIds: FixedSizeQueue<Int> =
            FixedSizeQueue<Int>(3).apply {
                selectedLayers.couchesAvantPlanTransparent.take(3).forEach { add(it) }
            }
    private var lastSelectedItem: MapModel? = null

    /**
     * Must be called before any other member is used: mapPosition, mapModels and layerModels are
     * lateinit, and toMapModels reads mapPosition, so it is assigned first.
     */
    internal fun init(aMapPosition: MapPosition) {
        mapPosition = aMapPosition
        mapModels = pyramidDescriptions.toMapModels()
        layerModels = pyramidDescriptions.toLayerModels()
    }

    fun save() {
        when (mapPosition) {
            BACKGROUND -> {
                selectedLayers.setArrierePlan(selectedBackgroundMapId)
                // When getFrom returns null, the event text contains "null".
                val from = pyramidDescriptions.getFrom(selectedBackgroundMapId)
                Analytics.logEvent("Tap on map ${from?.nom}")
            }

            FOREGROUND -> {
                // The foreground map id comes first, followed by the layer ids. When getFrom finds
                // no descriptor, the event names the entry Transparent.
                selectedLayers.setAvantPlan(selectedForegroundMapAndLayerIds)
                selectedForegroundMapAndLayerIds.forEach {
                    val from = pyramidDescriptions.getFrom(it)
                    Analytics.logEvent("Tap on map ${from?.nom ?: "Transparent"}")
                }
            }
        }
    }

    /**
     * Recomputed on every read. For example, map 5 with layers 2 and 7 gives [5, 2, 7].
     */
    private val selectedForegroundMapAndLayerIds: List<Int>
        get() = listOf(selectedForegroundMapId) + selectedForegroundLayerIds

    /**
     * An item is marked selected when its indice equals the pending id for the current position.
     */
    private fun LayerDescriptor.toMapModel(mapPosition: MapPosition):
            MapModel = MapModel(indice, nom, when (mapPosition) {
        BACKGROUND -> indice == selectedBackgroundMapId
        FOREGROUND -> indice == selectedForegroundMapId
    })

    private fun LayerDescriptor.toLayerModel(): LayerModel =
            LayerModel(indice, nom, selectedForegroundLayerIds.contains(indice))

    private fun List<PyramidDescriptor>.toMapModels(): List<MapLayerModel> {
        val list = mutableListOf<MapLayerModel>()
        // The "no foreground map" entry exists only in foreground mode, and starts selected when
        // the stored foreground id is -1.
        if (mapPosition == FOREGROUND) {
            list.add(NoForegroundMap(selectedForegroundMapId == -1))
        }
        // Only map-category pyramids contribute. Each adds a header followed by its layers that
        // are selectable as maps, keeping descriptor order.
        this.forEach { pyramidDescriptor: PyramidDescriptor ->
            if (pyramidDescriptor.isMapCategory()) {
                list.add(CategoryModel(pyramidDescriptor.titre))
                list.addAll(pyramidDescriptor.layers
                                .filter { layer: LayerDescriptor ->
                                    layer.isSelectableAsMap()
                                }
                                .map { layer: LayerDescriptor ->
                                    layer.toMapModel(mapPosition)
                                })
            }
        }
        return list
    }

    private fun List<PyramidDescriptor>.toLayerModels(): List<MapLayerModel> {
        val list = mutableListOf<MapLayerModel>()
        this.forEach { pyramidDescriptor: PyramidDescriptor ->
            if (pyramidDescriptor.isLayerCategory()) {
                list.add(CategoryModel(pyramidDescriptor.titre))
                // Layer entries must be selectable and not opaque, so opaque layers appear only on
                // the map tab.
                list.addAll(pyramidDescriptor.layers
                                .filter { layer: LayerDescriptor ->
                                    layer.isSelectionnable && !layer.isOpaque
                                }
                                .map { layer: LayerDescriptor ->
                                    layer.toLayerModel()
                                })
            }
        }
        return list
    }

    /**
     * Every MapModel is cleared before the tapped one is marked, so at most one MapModel stays
     * selected.
     */
    fun setSelectedMap(itemModel: MapModel) {
        mapModels.forEach { mapLayerModel ->
            if (mapLayerModel is MapModel) {
                mapLayerModel.selected = false
            }
        }

        lastSelectedItem?.selected = false
        itemModel.selected = true
        lastSelectedItem = itemModel

        // Only the id for the current position changes; the other position's pending id is left
        // alone.
        when (mapPosition) {
            BACKGROUND -> selectedBackgroundMapId = itemModel.id
            FOREGROUND -> selectedForegroundMapId = itemModel.id
        }
    }

    fun setSelectedLayer(itemModel: LayerModel) {
        // A tap toggles the flag, and the new value decides whether the id is added or removed.
        itemModel.selected = !itemModel.selected

        if (itemModel.selected) {
            addSelectedLayer(itemModel)
        } else {
            removeSelectedLayer(itemModel)
        }
    }

    private fun addSelectedLayer(itemModel: LayerModel) {
        // After adding, every LayerModel's flag is recomputed from the queue's contents. If the
        // queue keeps fewer ids than were added, models whose ids are gone show as unselected.
        selectedForegroundLayerIds.add(itemModel.id)
        layerModels.forEach { mapLayerModel ->
            if (mapLayerModel is LayerModel) {
                mapLayerModel.selected = selectedForegroundLayerIds.contains(mapLayerModel.id)
            }
        }
    }

    private fun removeSelectedLayer(itemModel: LayerModel) {
        // Only the queue changes here, because the caller has already cleared the model's flag.
        selectedForegroundLayerIds.remove(itemModel.id)
    }

    /**
     * The returned Job comes from send. The activity reacts to the action in handleViewAction.
     */
    fun showRandonneesHivernalesWarning(): Job = send(ShowRandonneesHivernalesWarning)

}
