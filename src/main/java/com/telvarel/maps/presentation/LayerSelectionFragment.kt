/*
 * Hosts the layer picker: once the view exists, it builds a LayerAdapter over the shared view
 * model's layer models and attaches it to a vertical list.
 */
package com.telvarel.maps.presentation

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.telvarel.R

private const val CATEGORY = 1
private const val LAYER = 2

class LayerSelectionFragment : Fragment(R.layout.layer_selection_fragment) {
    /**
     * Scoped to the host activity, so this fragment and its adapter share one view model instance
     * and its selection state with the activity's other fragments.
     */
    private val sharedViewModel: MapLayerSelectionViewModel by activityViewModels()

    override fun onViewCreated(root: View, savedInstanceState: Bundle?) {
        super.onViewCreated(root, savedInstanceState)

        val adapter = LayerAdapter(
            sharedViewModel,
            sharedViewModel.layerModels)
        root.findViewById<RecyclerView>(R.id.layerSelectionRecyclerView).apply {
            this.adapter = adapter
            layoutManager = LinearLayoutManager(this@LayerSelectionFragment.context)
        }
    }
}
