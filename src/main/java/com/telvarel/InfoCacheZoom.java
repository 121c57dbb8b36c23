/*
 * Plain row of tile counts and byte sizes per layer and zoom, filled from database queries and
 * read through its fields.
 */
package com.telvarel;

/**
 * Cached tiles of one layer at one zoom: their number and their total size in bytes.
 */
public class InfoCacheZoom {
	int couche;
	int zoom;
	long nb;
	long taille;

	InfoCacheZoom(int couche, int zoom, long nb, long taille) {
		this.couche = couche;
		this.zoom = zoom;
		this.nb = nb;
		this.taille = taille;
	}
}
