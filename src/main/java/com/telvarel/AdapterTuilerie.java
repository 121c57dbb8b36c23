/*
 * Top-level adapter with one group per pyramid of a VueTuilerieParPyramide and one child per layer
 * of that pyramid. Each child row is itself a nested ExpandableListView given a fresh
 * AdapterCoucheZoom for that layer, so every nested list reports selection changes to the same
 * MajSelectionEchelle. Group headers show the pyramid's title, found in PyramidConfig.pyramides by
 * the key of that group's pyramid.
 */
package com.telvarel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

public class AdapterTuilerie extends BaseExpandableListAdapter {
	private static final Logger logger = Logger.getLogger(AdapterTuilerie.class);
	private LayoutInflater inflater;
	private Context context;
	private VueTuilerieParPyramide vueParPyra;
	private MajSelectionEchelle majSelection;

	public AdapterTuilerie(Context context, VueTuilerieParPyramide vuePyra, MajSelectionEchelle m) {
		vueParPyra = vuePyra;
		this.context = context;
		majSelection = m;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getGroupCount() {
		return vueParPyra.getTailleTablePyramide();
	}

	@Override
	public int getChildrenCount(int i) {
		int t;
		logger.debug("getChildrenCount : "+i+" max "+vueParPyra.getTailleTablePyramide());
		// A group index past the pyramid table yields zero children and a debug message instead of
		// an index failure.
		if (i<vueParPyra.getTailleTablePyramide())
			t=vueParPyra.getTailleTableInfoCoucheZooms(i);
		else{
			logger.debug("PROBLÈME getChildrenCount : groupPosition "+i+", getGroupCount "+getGroupCount());
			t=0;
		}
		return t;
	}

	@Override
	public VueTuilerie getGroup(int i) {
		return vueParPyra.getVueTuiles(i);
	}

	// This Function used to get item in the listChild by using parent position and child position

	@Override
	public VueTuilerie.InfoLayerZooms getChild(int parentPosition, int childPosition) {
		return vueParPyra.getVueTuiles(parentPosition).get(childPosition);
	}


	@Override
	public long getGroupId(int i) {

		return i;
	}

	// This Function used to get Children ID by using parent position & child position

	@Override
	public long getChildId(int parentPosition, int childPosition) {
		// Child ids are the InfoLayerZooms object's hashCode rather than its position.
		return getChild(parentPosition, childPosition).hashCode();
	}

	@Override
	public boolean hasStableIds() {

		return true;
	}

	@Override
	public View getGroupView(int i, boolean isExpanded, View v, ViewGroup viewGroup) {
		VueTuilerie vueTuilerie = getGroup(i);
		if (v == null) {
			v = inflater.inflate(R.layout.liste_pyramide, viewGroup, false);
		}

		TextView nom_pyramide = v.findViewById(R.id.nom_pyramide);
		PyramidDescriptor pyramid = PyramidConfig.pyramides.get(vueParPyra.getClePyramide(i));
		nom_pyramide.setText(pyramid.titre);
		return v;
	}

	// This Function used to inflate child rows view
	@Override
	public View getChildView(int parentPosition, int childPosition, boolean isLastChild, View v, ViewGroup parent) {
		VueTuilerie.InfoLayerZooms infoCoucheZoom = getChild(parentPosition, childPosition);
		ExpandableListView v2;
		if (v == null) {
			// A fresh nested list is built only when there is no row to reuse.
			v2 = new CustomExpandableListView(context, false);
		} else {
			// Any recycled child row is one this method built earlier, so the cast holds.
			v2 = (ExpandableListView) v;
		}
		// A new adapter on every bind makes a reused nested list show the layer now at this
		// position.
		v2.setAdapter(new AdapterCoucheZoom(context,infoCoucheZoom,majSelection));
		return v2;
	}

	@Override
	public boolean isChildSelectable(int i, int i1) {
		return true;
	}

}
