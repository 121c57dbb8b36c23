/*
 * Shows the map reticule in the 3D view by reusing Bille3D unchanged, except that
 * correctionAltitude is set to the reduction passed to the constructor.
 */
package com.telvarel;

/**
 * Le réticule de la carte dans la vue 3D : une bille posée sur le terrain à la position du
 * réticule, avec sa texture.
 */
class Reticule_3D extends Bille3D {

	Reticule_3D(Cont_3D parent, Reticule reticule, float reduction, Finition finition) {
		super(parent, reticule, reduction, finition);
		// le centre de la bille est relevé de son rayon pour qu'elle repose sur le sol
		correctionAltitude = reduction;
	}
}
