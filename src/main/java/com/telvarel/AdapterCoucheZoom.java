/*
 * Feeds an expandable list with exactly one group, a single layer, whose children are that layer's
 * zoom levels. Each child row shows the zoom's scale label and either text from
 * MajSelectionEchelle or the zoom's tile count. Tapping a row flips InfoZoom.select, redraws its
 * check icon and reports the layer, zoom and new state back to the MajSelectionEchelle. The click
 * listener is attached only when isSelectionModifable returns true at bind time.
 */
package com.telvarel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

class AdapterCoucheZoom extends BaseExpandableListAdapter {
    private static final Logger logger = Logger.getLogger(AdapterCoucheZoom.class);
    private MajSelectionEchelle majSelection;
    private LayoutInflater inflater;
    private Context context;
    private VueTuilerie.InfoLayerZooms infoLayerZooms;

    public AdapterCoucheZoom(Context context,VueTuilerie.InfoLayerZooms lz,MajSelectionEchelle m) {
        this.context = context;
        this.infoLayerZooms = lz;
        majSelection = m;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getGroupCount() {
        // The whole adapter shows one layer, so there is always exactly one group.
        int ngroups = 1;
        return ngroups;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        int nchild = infoLayerZooms.listeInfoZoom.size();
        logger.debug("getChildrenCount "+nchild);
        return nchild;
    }

    @Override
    public VueTuilerie.InfoLayerZooms getGroup(int groupPosition) {
        return infoLayerZooms;
    }

    @Override
    public VueTuilerie.InfoZoom getChild(int groupPosition, int childPosition) {
        // groupPosition is ignored; childPosition indexes listeInfoZoom directly, so it must be
        // below getChildrenCount.
        return infoLayerZooms.listeInfoZoom.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {

        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {

        return childPosition;
    }

    @Override
    public boolean hasStableIds() {

        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View v, ViewGroup parent) {
        if (v == null) {
            // Inflated against the parent for layout params but not attached; the list attaches
            // it.
            v = inflater.inflate(R.layout.liste_couche,parent,false);
        }
        TextView nom_groupe = v.findViewById(R.id.nom_groupe_echelle);
        TextView nb_tuiles_groupe = v.findViewById(R.id.nb_tuiles_couche);
        nom_groupe.setText(PyramidConfig.layerHashMap.get(infoLayerZooms.couche).nom);
        // Expanded, the header shows no count; collapsed with 3 selected zooms it reads " 3".
        nb_tuiles_groupe.setText(isExpanded ? "" : " " +infoLayerZooms.getNbSelect());
        return v;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View v, ViewGroup parent) {
        // Group 0 is passed because the single group makes the group index irrelevant.
        final VueTuilerie.InfoZoom infoZoom =  getChild(0,childPosition);
        if (v == null) {
            v = inflater.inflate(R.layout.liste_echelles,null);
        }
        // The click listener is set again each time, so a recycled row toggles the zoom it now shows.
        final ImageView piquetChecked = v.findViewById(R.id.picto_checked);
        if (majSelection.isSelectionModifable()) {
            v.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v1) {
                    // toggleSelect returns the zoom's new selected state, used for both the icon
                    // and the report.
                    boolean select = infoZoom.toggleSelect();
                    logger.debug("AdapterCoucheZoom convertView.onClick "+" group "+groupPosition+"/couche "+infoLayerZooms.couche+"/child "+childPosition+"/zoom "+infoZoom.zoom+"/select "+select);
                    // Updating the icon here shows the change at once without rebinding the row.
                    piquetChecked.setImageBitmap(select ? BitmapPool.bChecked: BitmapPool.bCheckedHS);
                    // Lets the shared selection owner react to the change for this layer and zoom.
                    majSelection.majSelection(infoLayerZooms.couche, infoZoom.zoom, select);
                }
            });
        }

        TextView nom_echelle = v.findViewById(R.id.echelle_nom);
        CheckedTextView nb_tuiles = v.findViewById(R.id.nb_tuiles);
        // Zoom level is used as an index into echelles_txt, so it must lie within that array.
        nom_echelle.setText(PyramidTiles.echelles_txt[infoZoom.zoom]);
        // Text from the selection owner wins; when it is null the tile count is shown instead,
        // e.g. 12 tiles gives " 12".
        String s = majSelection.getTexteEchelle(infoLayerZooms.couche, infoZoom.zoom, infoZoom.select);
        if (s!=null) nb_tuiles.setText(s);
        else nb_tuiles.setText(" "+infoZoom.nbTuiles);
        // Set on every bind so a recycled row never keeps the previous zoom's icon.
        piquetChecked.setImageBitmap(infoZoom.select ? BitmapPool.bChecked: BitmapPool.bCheckedHS);
        return v;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }


}
