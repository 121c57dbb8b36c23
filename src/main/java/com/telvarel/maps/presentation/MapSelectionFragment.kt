/*
 * Shows the activity-shared selection view model's mapModels as a vertical RecyclerView list,
 * through a MapAdapter that also receives the view model itself.
 */
package com.telvarel.maps.presentation

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.telvarel.R

class MapSelectionFragment : Fragment(R.layout.map_selection_fragment) {
    /**
     * Scoped to the activity, so other fragments of the same activity that use activityViewModels
     * get this same instance.
     */
    private val sharedViewModel: MapLayerSelectionViewModel by activityViewModels()

    override fun onViewCreated(
        root: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(root, savedInstanceState)
        // A fresh adapter is built each time the view is created.
        val adapter = MapAdapter(sharedViewModel, sharedViewModel.mapModels)
        root.findViewById<RecyclerView>(R.id.mapSelectionRecyclerView).apply {
            this.adapter = adapter
            layoutManager = LinearLayoutManager(context)
        }
    }
}
