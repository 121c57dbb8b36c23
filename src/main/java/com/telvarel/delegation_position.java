package com.telvarel;

//l'objet IHM doit être informé des changement de position
public interface delegation_position {
	/**
	 * Called with each new position.
	 */
	public void maj_position(Geo_loc position);
}
