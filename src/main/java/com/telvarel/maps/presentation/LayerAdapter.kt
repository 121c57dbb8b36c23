/*
 * Shows map layers grouped under category headers, each layer row carrying a checkbox the user
 * flips by tapping anywhere on the row. The row type comes from the model's class and picks one of
 * two layouts. A row is bound from its model's name and selected flag. A tap toggles the checkbox,
 * may request a warning from the shared view model, passes the layer model to that view model,
 * then rebinds every row so each checkbox is redrawn from its model's selected flag.
 */
package com.telvarel.maps.presentation

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.telvarel.R
import com.telvarel.maps.domain.Layer

class LayerAdapter(private val sharedViewModel: MapLayerSelectionViewModel,
                   private val layers: List<MapLayerModel>) : RecyclerView.Adapter<LayerAdapter.ViewHolder>() {

    // View types: 1 = category header, 2 = selectable layer
    override fun getItemViewType(position: Int): Int {
        // Only CategoryModel entries become headers; any other model gets type 2, and
        // onBindViewHolder then casts it to LayerModel.
        return if (layers[position] is MapLayerModel.CategoryModel) 1 else 2
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        // Type 1 inflates the header layout and any other type falls through to the selection
        // layout, so only these two layouts are used.
        val layoutId = when (viewType) {
            1 -> R.layout.layer_category_item
            else -> R.layout.layer_selection_item

        }
        // attachToRoot is false because the RecyclerView attaches the row itself.
        val view = LayoutInflater.from(viewGroup.context).inflate(layoutId, viewGroup, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val layer = layers[position]
        if (viewHolder.itemViewType == 2) {
            val layerModel = layer as MapLayerModel.LayerModel
            viewHolder.layerSelectionTextView.text = layer.name
            // The checkbox is nullable because this holder also serves header rows; the safe call
            // skips rows whose layout has none.
            viewHolder.layerSelectionCheckBox?.isChecked = layerModel.selected
            // The listener is set again on every bind so a recycled holder captures the model for
            // its current position.
            viewHolder.layerSelectionView.setOnClickListener {
                viewHolder.layerSelectionCheckBox?.apply {
                    toggle()
                    // isChecked is read after toggle(), so the warning is requested only when this
                    // tap checks that layer, never when it unchecks it.
                    if (layerModel.id == Layer.RANDONNEES_HIVERNALES.id && isChecked) {
                        sharedViewModel.showRandonneesHivernalesWarning()
                    }
                }
                sharedViewModel.setSelectedLayer(layerModel)
                // A fourth layer evicts the oldest one, whose row must show it unchecked.
                notifyDataSetChanged()
            }
        } else {
            viewHolder.layerSelectionTextView.text = layer.name
        }
    }

    override fun getItemCount() = layers.size

    class ViewHolder(val layerSelectionView: View) : RecyclerView.ViewHolder(layerSelectionView) {

        val layerSelectionTextView: TextView = layerSelectionView.findViewById(R.id.layerSelectionTextView)
        /**
         * findViewById returns null when the inflated layout has no such id, which is why this
         * field is nullable while the text view is not.
         */
        val layerSelectionCheckBox: CheckBox? = layerSelectionView.findViewById(R.id.layerSelectionCheckBox)
    }
}
