/*
 * Value row of an operation's tile counts by layer and zoom. toString formats it for logs, for
 * example "[couche 2, zoom 14, nb 100, stocke 40]".
 */
package com.telvarel;

/**
 * One row of the counts of a download operation, grouped by layer and zoom: the tiles linked to
 * the operation and those of them held in the stock cache (see CD_op_charge.majNbTuiles).
 */
public class Info_op_charge {
	int couche;
	int zoom;
	long nb_tuiles_cour;
	long nb_tuiles_stocke;

	Info_op_charge(int couche, int zoom, long nb_tuiles_cour, long nb_tuiles_stocke) {
		this.couche = couche;
		this.zoom = zoom;
		this.nb_tuiles_cour = nb_tuiles_cour;
		this.nb_tuiles_stocke = nb_tuiles_stocke;
	}

	@Override
	public String toString() {
		return "[couche " + couche + ", zoom " + zoom + ", nb " + nb_tuiles_cour + ", stocke " + nb_tuiles_stocke + "]";
	}
}
