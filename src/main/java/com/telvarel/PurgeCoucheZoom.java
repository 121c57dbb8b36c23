/*
 * Indexes per-layer, per-zoom tile counts into a layer → zoom → Info map and tracks which pairs
 * are selected for purging, then turns that selection into a query condition. The constructor
 * reads the InfoCacheZoom list once, skips layers absent from PyramidConfig.layerHashMap, and adds
 * to nbTotal and nbSelect as it goes. toggleInfoSelect and setInfoSelect change one pair's flag
 * and keep nbSelect in step with it. getWhereCouches walks the map in insertion order, so clauses
 * appear in the order the list supplied them.
 */
package com.telvarel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class PurgeCoucheZoom {

	private static final Logger logger=Logger.getLogger(Purger.class);

	/**
	 * Counts for one (layer, zoom) pair: nb tiles, taille size and whether the pair is selected
	 * for purging.
	 */
	static class Info {
		boolean select;
		int nb;
		long taille;

		Info(int nb, long taille) {
			this.nb = nb;
			this.taille = taille;
			this.select = false;
		}

		public String toString() {
			return "[nb " + nb + ", taile " + taille + ", select " + select
					+ "]";
		}
	}

	/**
	 * Running sum of nb over selected pairs; the selection methods add or subtract each pair's nb
	 * as its flag changes.
	 */
	private long nbSelect = 0;
	private long nbTotal = 0;
	
	long getNbSelect() {
		return nbSelect;
	}

	long getNbTotal() {
		return nbTotal;
	}

	/**
	 * Both levels are created as LinkedHashMap, so iteration follows the order of the input list.
	 */
	LinkedHashMap<Integer, HashMap<Integer, Info>> mapCZInfo = new LinkedHashMap<Integer, HashMap<Integer, Info>>();
	
	PurgeCoucheZoom(List<InfoCacheZoom> listeInfoCacheZoom, MemoSelection memoSelection){
		Info info;
		LinkedHashMap<Integer, Info> mapZInfo = null;
		int couche_prev = -1;
		for (InfoCacheZoom icz : listeInfoCacheZoom){
			int c =icz.couche;
			// couches inconnues de la configuration ignorees
			if (!PyramidConfig.layerHashMap.containsKey(c)){
				continue;
			}
			// A new zoom map starts only when the layer differs from the previous entry, so
			// entries of one layer must be contiguous; if a layer comes back later, put replaces
			// its earlier zoom map.
			if (c != couche_prev){
				mapZInfo = new LinkedHashMap<Integer, Info>();
				mapCZInfo.put(c, mapZInfo);
				couche_prev = c;
			}
			info = new Info((int)icz.nb, icz.taille);
			// nbTotal counts every entry of a known layer, selected or not.
			nbTotal += icz.nb;
			int z = icz.zoom;
			info.select = memoSelection.isSelect(c, z);
			if (info.select){
				nbSelect +=icz.nb;
			}
			
			// mapZInfo is still null only when no known layer has been seen yet, which the skip
			// above already rules out.
			if (mapZInfo != null){
				mapZInfo.put(z, info);
			}
		}
	}

	boolean toggleInfoSelect(int couche, int zoom) {
		// A layer or zoom missing from the map makes the lookup return null and the next line
		// throw NullPointerException.
		Info i = mapCZInfo.get(couche).get(zoom);
		i.select = !i.select;
		if (i.select) {
			nbSelect += i.nb;
		} else {
			nbSelect -= i.nb;
		}
		return i.select;
	}

	boolean setInfoSelect(int couche, int zoom, boolean select) {
		Info i = mapCZInfo.get(couche).get(zoom);
		// nb is added whenever select is true and subtracted whenever it is false, whatever the
		// previous flag was.
		i.select = select;
		if (i.select) {
			nbSelect += i.nb;
		} else {
			nbSelect -= i.nb;
		}
		return i.select;
	}

	boolean isInfoSelect(int couche, int zoom) {
		Info i = mapCZInfo.get(couche).get(zoom);
		return i.select;
	}

	/**
	 * Builds one clause per layer that has at least one selected zoom, e.g. layer 3 with zooms 12
	 * and 14 selected gives "(couche = 3 and zoom in (12,14))"; layers with none are left out.
	 */
	private ArrayList<String> getListWhereCouches() {
		int couche;
		int zoom;
		StringBuffer sbZoom;
		boolean vide;
		ArrayList<String> listWhereCouches = new ArrayList<String>();
		for (Map.Entry<Integer, HashMap<Integer, Info>> entreeCouche : mapCZInfo
				.entrySet()) {
			sbZoom = new StringBuffer();
			couche = entreeCouche.getKey();
			vide = true;
			for (Map.Entry<Integer, Info> entreeZoom : entreeCouche.getValue()
					.entrySet()) {
				zoom = entreeZoom.getKey();
				if (entreeZoom.getValue().select) {
					if (!vide) {
						sbZoom.append(",");
					} else {
						vide = false;
					}
					sbZoom.append("" + zoom);
				}
			}
			if (!vide) {
				listWhereCouches.add(new String("(couche = " + couche
						+ " and zoom in (" + sbZoom + "))"));
			}
		}
		return listWhereCouches;
	}

	/**
	 * Joins the per-layer clauses with " or " inside one pair of parentheses, e.g. "((couche = 3
	 * and zoom in (12,14)) or (couche = 5 and zoom in (8)))"; returns null when nothing is
	 * selected.
	 */
	String getWhereCouches() {
		ArrayList<String> listWhereCouches = getListWhereCouches();
		StringBuffer sb = new StringBuffer();
		boolean vide = true;
		for (String s : listWhereCouches) {
			if (vide) {
				vide = false;
			} else {
				sb.append(" or ");
			}
			sb.append(s);
		}
		if (!vide) {
			sb.insert(0, "(");
			sb.append(")");
			return sb.toString();
		} 
		return null;
	}

	void affiche() {
		for (Map.Entry<Integer, HashMap<Integer, Info>> entreeCouche : mapCZInfo
				.entrySet()) {
			logger.debug("==================== couche : " + entreeCouche.getKey());
			logger.debug("zooms <<<<<<<<<<<<<<<<");
			for (Map.Entry<Integer, Info> entreeZoom : entreeCouche.getValue()
					.entrySet()) {
				logger.debug("z : " + entreeZoom.getKey()
						+ entreeZoom.getValue());
			}
			logger.debug("zooms >>>>>>>>>>>>>>");
		}
	}
}
