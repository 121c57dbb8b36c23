/*
 * Stores selected pairs as single long keys in a set, so repeated memorise calls are harmless.
 */
package com.telvarel;

import java.util.HashSet;

/**
 * Remembers which layer/zoom pairs the user selected for a purge, so that a reloaded PurgeCoucheZoom
 * keeps them. A pair never memorised is not selected.
 */
class MemoSelection {

	private final HashSet<Long> selection = new HashSet<Long>();

	private static long cle(int couche, int zoom) {
		// Layer in the high 32 bits, zoom in the low 32; the mask stops a negative zoom from
		// spilling into the layer bits.
		return ((long) couche << 32) | (zoom & 0xffffffffL);
	}

	void memorise(int couche, int zoom, boolean select) {
		if (select) {
			selection.add(cle(couche, zoom));
		} else {
			selection.remove(cle(couche, zoom));
		}
	}

	boolean isSelect(int couche, int zoom) {
		return selection.contains(cle(couche, zoom));
	}
}
