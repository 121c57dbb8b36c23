/*
 * Shows base maps under category headers as a single-choice list of radio buttons. Binding checks
 * the button of a model whose selected flag is set and remembers that button in lastChecked. A tap
 * unchecks the remembered button, checks the tapped one and passes the model to the shared view
 * model. Unlike the layer list, it never calls a notify method, so a tap changes other rows only
 * through the remembered button.
 */
package com.telvarel.maps.presentation

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.telvarel.R

class MapAdapter(private val sharedViewModel: MapLayerSelectionViewModel,
                 private val layers: List<MapLayerModel>) : RecyclerView.Adapter<MapAdapter.ViewHolder>() {

    /**
     * Radio button most recently checked by a bind or a tap; the next tap unchecks it before
     * checking its own button.
     */
    private var lastChecked: RadioButton? = null

    // View types: 1 = category header, 2 = selectable map
    override fun getItemViewType(position: Int): Int {
        return if (layers[position] is MapLayerModel.CategoryModel) 1 else 2
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val layoutId = when (viewType) {
            1 -> R.layout.map_category_item
            else -> R.layout.map_selection_item

        }
        val view = LayoutInflater.from(viewGroup.context).inflate(layoutId, viewGroup, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val model = layers[position]
        if (viewHolder.itemViewType == 2) {
            // NoForegroundMap shows a string resource instead of the name stored in its model.
            viewHolder.mapSelectionTextView.text =
                when (model) {
                    is MapLayerModel.NoForegroundMap -> viewHolder.itemView.context.getString(R.string.transparent_foreground_map)
                    else -> model.name
                }
            // Every non-header entry must be a MapModel, NoForegroundMap included; a LayerModel
            // here would throw ClassCastException.
            val mapModel = model as MapLayerModel.MapModel
            viewHolder.mapSelectionRadioButton?.apply {
                // Both branches set isChecked, because a recycled button keeps whatever state its
                // previous row left.
                if (mapModel.selected) {
                    isChecked = true
                    lastChecked = this
                } else {
                    isChecked = false
                }
            }

            viewHolder.mapSelectionView.setOnClickListener {
                // The old button is unchecked before lastChecked is replaced; tapping the
                // already-remembered row unchecks it here, then checks it again two lines down.
                lastChecked?.isChecked = false
                lastChecked = viewHolder.mapSelectionRadioButton
                viewHolder.mapSelectionRadioButton?.isChecked = true
                // The adapter never writes mapModel.selected itself; the model goes to the view
                // model after the buttons are updated.
                sharedViewModel.setSelectedMap(mapModel)
            }
        } else {
            viewHolder.mapSelectionTextView.text = model.name
        }
    }

    override fun getItemCount() = layers.size

    class ViewHolder(val mapSelectionView: View) : RecyclerView.ViewHolder(mapSelectionView) {

        val mapSelectionTextView: TextView = mapSelectionView.findViewById(R.id.mapSelectionTextView)
        val mapSelectionRadioButton: RadioButton? = mapSelectionView.findViewById(R.id.mapSelectionRadioButton)
    }
}
