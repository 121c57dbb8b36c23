/*
 * Every call is keyed by a layer index and a zoom, and the select flag is passed along, so texts
 * and counts can depend on the choice.
 */
package com.telvarel;

/**
 * What a screen listing layers and zoom levels (AdapterCoucheZoom) asks of its owner: whether the
 * selection may change, the change itself, and the texts and counts shown per zoom.
 */
interface MajSelectionEchelle {
	boolean isSelectionModifable();

	void majSelection(int couche, int zoom, boolean select);

	String getTexteEchelle(int couche, int zoom, boolean select);

	int getNbSelect(int couche, int zoom, boolean select);
}
