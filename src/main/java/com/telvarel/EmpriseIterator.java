/*
 * Walks every tile address of an area, nested as layer, then zoom level, then row (Y), then column
 * (X). firstTuile must run first: it sorts the layer ids and stops on the first layer that has at
 * least one selected zoom. nextTuile then advances the innermost iterator and, when one runs out,
 * refills it from the next outer level, recomputing the tile box for the current zoom. The same
 * TileAddress object is changed in place and returned on every call, and null means the walk is
 * over.
 */
package com.telvarel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * parcourt les tuiles de l'emprise, couche par couche, zoom par zoom, ligne par ligne.
 *
 */
class EmpriseIterator {

	private static final Logger	logger	= Logger.getLogger(EmpriseIterator.class);

	Iterator<Integer>	iterateurX;

	Iterator<Integer>	iterateurY;

	Iterator<Integer>	iterateurZoom;

	Iterator<Integer>	tileIterator;
	
	/** emprise origine de l'iterator*/
	BboxWGS84 boxEmprise;

	/**
	 * Maps a layer id to its zoom selection, which Emprise.zoomSelectAsListe turns into the list
	 * of zooms to visit.
	 */
	HashMap<Integer, Integer> tuileSet;
	/**
	 * The single address object that firstTuile and nextTuile update in place and hand back to the
	 * caller.
	 */
	TileAddress tileAddress;
	
	/**
	 * Moves one column along. At the end of a row it takes the next row and restarts X for the
	 * same zoom, after the last row it takes the next zoom, and after the last zoom it takes the
	 * next layer. It returns null once tileIterator is exhausted.
	 */
	TileAddress nextTuile() {
		if (this.iterateurX.hasNext()) {
			tileAddress.xlon = iterateurX.next();
		} else { // ligne terminée
			if (this.iterateurY.hasNext()) {
				// on a fini X pour cette ligne
				tileAddress.ylat = iterateurY.next();
				iterateurX = boxEmprise.toBoxTile(tileAddress.zoom).getListeX().iterator();
				tileAddress.xlon = iterateurX.next();
			} else {
				if (this.iterateurZoom.hasNext()) {
					tileAddress.zoom = iterateurZoom.next();
					BboxTile tile=boxEmprise.toBoxTile(tileAddress.zoom);
					this.iterateurY = tile.getListeY().iterator();
					tileAddress.ylat = iterateurY.next();
					this.iterateurX = tile.getListeX().iterator();
					tileAddress.xlon = iterateurX.next();
				} else {
					if (this.tileIterator.hasNext()) {
						tileAddress.layerId = tileIterator.next();
						this.iterateurZoom = Emprise.zoomSelectAsListe(tuileSet.get(tileAddress.layerId)).iterator();
						// A layer that yields no zoom is skipped by recursing. X, Y and zoom are
						// all exhausted at that point, so the recursive call falls straight
						// through to the layer branch.
						if(!this.iterateurZoom.hasNext())
							return nextTuile();
						tileAddress.zoom=iterateurZoom.next();
						BboxTile tile=boxEmprise.toBoxTile(tileAddress.zoom);
						this.iterateurY = tile.getListeY().iterator();
						tileAddress.ylat=iterateurY.next();
						this.iterateurX = tile.getListeX().iterator();
						tileAddress.xlon=iterateurX.next();
					} else {
						return null;
					}
				}
			}
		}
		return tileAddress;
	}

	TileAddress firstTuile() {
		boolean fini, trouve;

		// Layers are visited in ascending id order: keys {7, 2, 5} are walked as 2, 5, 7.
		List<Integer> list = new ArrayList<Integer>(tuileSet.keySet());
		Collections.sort(list);
		logger.debug("liste Couches à récupérer : "+list);
		tileIterator = list.iterator();

		fini = trouve = false;
		// Stops on the first layer with at least one zoom (trouve) or when the layers run out
		// (fini), skipping layers with an empty selection.
		while(!fini && !trouve){
			fini=!tileIterator.hasNext();
			if(!fini){
				tileAddress.layerId=tileIterator.next();
				this.iterateurZoom = Emprise.zoomSelectAsListe(tuileSet.get(tileAddress.layerId)).iterator();
				trouve=iterateurZoom.hasNext();
			}
		}

		if (! fini) {
			if(iterateurZoom.hasNext()){
				tileAddress.zoom = iterateurZoom.next();
				BboxTile tile=boxEmprise.toBoxTile(tileAddress.zoom);
				this.iterateurY = tile.getListeY().iterator();
				if(iterateurY.hasNext()){
					tileAddress.ylat = iterateurY.next();
					this.iterateurX = tile.getListeX().iterator();
					if(iterateurX.hasNext()){
						tileAddress.xlon = iterateurX.next();
					}
				}
			}
		}

		// null when no layer had any zoom, so the caller has nothing to download.
		return fini?null:tileAddress;
	}

	/***
	 * prépare l'iterator pour parcourir les tuiles
	 * @param empriseDB  l'emprise à parcourir
	 */
	EmpriseIterator(CD_Emprise empriseDB) {
		this.boxEmprise = empriseDB.getBoiteWGS();
		// The map itself is shared with the CD_Emprise, not copied.
		this.tuileSet = empriseDB.tuileSet;
		this.tileAddress = new TileAddress();
	}

	EmpriseIterator(BboxWGS84 boxemprise, int nbzoom, Tuilerie tuilerie) {
		
	}
}
