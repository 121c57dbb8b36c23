/*
 * Expandable list of the area's layers, each listing its zoom levels, where the user chooses which
 * zooms to download. The title shows a running tile total that starts from the area's count. It
 * moves by a zoom's tile count each time that zoom is toggled, either by a child click or by
 * majSelection. On pause the selection is written back to the area, and the resulting count goes
 * to the frame view the screen was opened from.
 */
package com.telvarel;

import android.app.ExpandableListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

/**
 * Tuilerie plein écran</br>pour la mise au point de la sélection de tuiles dans une emprise
 *
 */
@SuppressWarnings("javadoc")
public class EmpriseSetupActivity extends ExpandableListActivity implements MajSelectionEchelle {

	private static final Logger	logger	= Logger.getLogger(EmpriseSetupActivity.class);
	Emprise emprise = null;
	VueTuilerie vueTuilerie;
	VueTuilerieParPyramide vueTuilerieParPyramide;
	AdapterTuilerie adapterTuilerie;
	Vue_cadre_remplir vueCadreRemplir;
	public static EmpriseSetupActivity empriseSetupActivity;
	/**
	 * Running total shown in the title, changed by adding or subtracting per-zoom counts rather
	 * than recomputed.
	 */
	int total_tuiles;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		empriseSetupActivity = this;
		ModeleCartes modele = ModeleCartes.getInstance();
		vueCadreRemplir = modele.getCoucheTrace().cadre_cache;
		emprise = vueCadreRemplir.getEmprise();
		vueTuilerie = new VueTuilerie(emprise);
		vueTuilerieParPyramide = vueTuilerie.createVueParPyramide();
		adapterTuilerie = new AdapterTuilerie(this, vueTuilerieParPyramide, this);
		setListAdapter(adapterTuilerie);
		total_tuiles = emprise.getNbTuiles();
		this.setTitle(total_tuiles+" "+TelvarelApplication.getInstance().getString(R.string.tuiles));
	}

	/**
	 * @param select vrai si tuiles sélectionnées, faux si tuiles dé-sélectionnées
	 */
	@Override
	public void majSelection(int method, int nivzoom, boolean select){
		// For a zoom of 40 tiles, selecting it raises the total by 40 and deselecting it lowers
		// the total by 40.
		int sel=emprise.nbTuilesZoom(nivzoom);
		if(!select)
			sel=-sel;
		this.total_tuiles+=sel;
		this.setTitle(this.total_tuiles+" "+TelvarelApplication.getInstance().getString(R.string.tuiles));
	}

	/**
	 * retourne le nombre de tuiles du niveau de zoom
	 */
	@Override
	public int getNbSelect(int selectType,int numZoom, boolean cliqueCourant) {
		return emprise.nbTuilesZoom(numZoom);
	}

	@Override
	public boolean isSelectionModifable() {
		return true;
	}

	/**
	 * aucun texte d'échelle
	 */
	@Override
	public String getTexteEchelle(int selectType,int numZoom, boolean calculer) {
		return null;
	}
	
	/** CHILD clicked.
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,int groupPosition, int childPosition, long id) {
		logger.debug("ControleurReglageEmprise onChildClick");
		VueTuilerie.InfoZoom i=vueTuilerie.get(groupPosition, childPosition);
		// toggleSelect returns the new state, so true means the zoom was just selected and its
		// tiles are added; otherwise they are subtracted.
		if(i.toggleSelect())
			total_tuiles+=emprise.nbTuilesZoom(i.zoom);
		else
			total_tuiles-=emprise.nbTuilesZoom(i.zoom);
		setTitle(total_tuiles+" "+TelvarelApplication.getInstance().getString(R.string.tuiles));
		return true; /** silently consume the click */
	}
	
	/**
	 * compte du nombre total de tuiles sélectionnées
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// The count passed on is the one returned by majWithTuileSet, not total_tuiles.
		int nbTuiles = emprise.majWithTuileSet(vueTuilerie.getTuileSet());
		vueCadreRemplir.setNbTuiles(nbTuiles);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		int len = emprise.getNbCouches();
		// Opens every layer group on each resume so all zoom levels are visible without tapping.
		for (int n = 0; n < len; n++)
		{
			getExpandableListView().expandGroup(n);
		}
	}
}
