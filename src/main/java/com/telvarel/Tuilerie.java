/*
 * Holds, for one download operation, the zoom of its box and a list of zoom levels for each layer.
 * setInfoOpCharge refreshes the tile counts of those levels from the operation's Info_op_charge
 * rows, rebuilding them on each call rather than adding to them.
 */
package com.telvarel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Tile set of a download operation (CD_op_charge): the zoom of its box and, for each of the three
 * layers 10, 11 and 12 (index 0 to 2 of tuilerie), the zoom levels with their selection and their
 * tile counts. CD_op_charge stores it serialized, so the class names, the field names and the
 * serialVersionUIDs must stay as they are; a field added later reads as its default from older rows.
 */
public class Tuilerie implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = Logger.getLogger(Tuilerie.class);

	/** Id of the layer at index 0; layers 10 to 12 are at 0 to 2. */
	static final int PREMIERE_COUCHE = 10;

	static final int NB_COUCHES = 3;

	/** One zoom level of a layer. */
	static class Info implements Serializable {
		private static final long serialVersionUID = 1L;

		int zoom;
		boolean select;
		/** Tiles of the operation at this layer and zoom, and those of them held in the stock cache. */
		long nb_tuiles_cour;
		long nb_tuiles_stocke;

		Info(int zoom, boolean select) {
			this.zoom = zoom;
			this.select = select;
		}
	}

	private int zoom;

	/**
	 * Indexed by layer id minus PREMIERE_COUCHE. It is a raw array of lists because Java cannot
	 * create an array of a generic type, hence the unchecked warning on the constructor.
	 */
	ArrayList<Info>[] tuilerie;

	@SuppressWarnings("unchecked")
	Tuilerie(int zoom) {
		this.zoom = zoom;
		tuilerie = new ArrayList[NB_COUCHES];
		for (int i = 0; i < NB_COUCHES; i++) {
			tuilerie[i] = new ArrayList<Info>();
		}
	}

	int getZoom() {
		return zoom;
	}

	/**
	 * Replaces the counts of every zoom level by those of the rows (one per layer and zoom). Levels
	 * with no row go back to 0; rows for another layer or for a zoom the set does not hold are left
	 * out.
	 */
	void setInfoOpCharge(List<Info_op_charge> infos) {
		// Every level is zeroed first, so a level missing from the rows ends at 0 instead of
		// keeping its old count.
		for (ArrayList<Info> couche : tuilerie) {
			for (Info info : couche) {
				info.nb_tuiles_cour = 0;
				info.nb_tuiles_stocke = 0;
			}
		}
		for (Info_op_charge ioc : infos) {
			// A row of layer 11 goes to index 1; a row of layer 13 gives index 3, which is outside
			// the three lists and is skipped.
			int indice = ioc.couche - PREMIERE_COUCHE;
			if (indice < 0 || indice >= tuilerie.length) {
				logger.debug("couche hors tuilerie : " + ioc);
				continue;
			}
			// Every level of the layer with the row's zoom takes the counts; when two rows name
			// the same layer and zoom, the later row wins.
			for (Info info : tuilerie[indice]) {
				if (info.zoom == ioc.zoom) {
					info.nb_tuiles_cour = ioc.nb_tuiles_cour;
					info.nb_tuiles_stocke = ioc.nb_tuiles_stocke;
				}
			}
		}
	}
}
