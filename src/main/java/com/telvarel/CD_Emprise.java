/*
 * Stores one ORMLite row per downloaded map area: a WGS84 box, a zoom, a map from layer id to a
 * zoom bitmask, tile counts, a date and a name. Every constructor except the no-argument one
 * inserts its row immediately, and the generated op_id then ties the area to its tile rows. After
 * that, sync() writes the changes, getDetail() reloads them, majNbTuiles() recounts the tiles from
 * the database, and supprime() removes the row. upgradeToV3() turns the older load-operation rows
 * and their tiles into areas and area tiles.
 */
package com.telvarel;

import com.j256.ormlite.dao.CloseableWrappedIterable;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.IOException;
import java.sql.SQLException;
import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;

@DatabaseTable
public class CD_Emprise {
	private static final Logger logger = Logger.getLogger(CD_Emprise.class);
	/**
	 * Filled by the DAO when create() succeeds; the tile counts and the tile links use this id.
	 */
	@DatabaseField(generatedId = true)
	int op_id;

	@DatabaseField
	byte zoom;
	@DatabaseField(indexName = "box_index")
	double south;
	@DatabaseField(indexName = "box_index")
	double west;
	@DatabaseField(indexName = "box_index")
	double north;
	@DatabaseField(indexName = "box_index")
	double east;
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	HashMap<Integer, Integer> tuileSet;
	@DatabaseField
	int nb_tuiles_emprise;
	@DatabaseField
	int nb_tuiles_provision;
	@DatabaseField
	int nb_tuiles_caches;
	@DatabaseField
	long date;
	@DatabaseField
	String nom;
	CD_Emprise() {
	}
	CD_Emprise(CD_op_charge op) {
		zoom = (byte) op.tuilerie.getZoom();
		// The south and west edges come from the gy/gx corner and the north and east edges from
		// dy/dx, each converted from map x/y to latitude/longitude.
		south = Geo_coords.y_to_lat(op.gy);
		west = Geo_coords.x_to_lon(op.gx);
		north = Geo_coords.y_to_lat(op.dy);
		east = Geo_coords.x_to_lon(op.dx);
		tuileSet = new HashMap<Integer, Integer>();
		// Layers 0 to 2 are stored under ids 10 to 12. For example, with zooms 12 and 14 selected
		// in layer 0, key 10 gets 4096|16384 = 20480. A layer with nothing selected is left out,
		// and zooms must stay within 0 to 31 to get distinct bits.
		for (int i = 0; i < 3; i++) {
			int idCouche = i + 10;
			int tuiles = 0;
			for (Tuilerie.Info item : op.tuilerie.tuilerie[i]) {
				if (item.select) {
					tuiles = tuiles | (1 << item.zoom);
				}
			}
			if (tuiles != 0) tuileSet.put(idCouche, tuiles);
		}
		nb_tuiles_emprise = op.nb_tuiles_emprise;
		// The old current count becomes the provision count, and the old stored count becomes the
		// cached count.
		nb_tuiles_provision = op.nb_tuiles_cour;
		nb_tuiles_caches = op.nb_tuiles_stocke;
		date = op.date;
		nom = op.nom;
		try {
			// An insert failure is only logged, so the object stays in memory without a row or a
			// generated id.
			DatabaseManager.getInstance().getHelper().getEmpriseDao().create(this);
		} catch (SQLException e) {
			logger.error("save " + e);
		}
	}
	CD_Emprise(double sud, double ouest, double nord, double est, int z, int nbtuiles, HashMap<Integer, Integer> tuilerie) {
		logger.debug("nouvelle CD_Emprise" + nbtuiles);
		zoom = (byte) z;
		south = sud;
		west = ouest;
		north = nord;
		east = est;
		tuileSet = tuilerie;
		nb_tuiles_emprise = nbtuiles;
		nb_tuiles_provision = 0;
		nb_tuiles_caches = 0;
		Date d = new Date();
		date = d.getTime();
		// The default name is the current date in medium format plus the time, both in the default
		// locale.
		nom = DateFormat.getDateInstance(DateFormat.MEDIUM).format(d) + " " + DateFormat.getTimeInstance().format(d);
		try {
			DatabaseManager.getInstance().getHelper().getEmpriseDao().create(this);
		} catch (SQLException e) {
			logger.error("save " + e);
		}
	}
	CD_Emprise(Emprise e) {
		logger.debug("nouvelle CD_Emprise à partir de l'emprise saisie");
		BboxWGS84 b = e.boiteWGS;
		zoom = (byte) b.zoom;
		south = b.south;
		west = b.west;
		north = b.north;
		east = b.east;
		tuileSet = e.getTuileSet();
		nb_tuiles_emprise = e.getNbTuiles();
		nb_tuiles_provision = 0;
		nb_tuiles_caches = 0;
		Date d = new Date();
		date = d.getTime();
		nom = DateFormat.getDateInstance(DateFormat.MEDIUM).format(d) + " " + DateFormat.getTimeInstance().format(d);
		try {
			DatabaseManager.getInstance().getHelper().getEmpriseDao().create(this);
		} catch (SQLException ex) {
			logger.error("save " + ex);
		}
	}
	BboxWGS84 getBoiteWGS() {
		return new BboxWGS84(south, west, north, east, zoom);
	}
	public String detailToString() {
		// Formats the counts as provision / cached / area followed by the localized word for
		// tiles, for example "5 / 3 / 20 tiles".
		String res = String.format("%d / %d / %d %s", nb_tuiles_provision, nb_tuiles_caches,nb_tuiles_emprise, TelvarelApplication.getInstance().getString(R.string.tuiles));
		return res;
	}
	void majNbTuiles() {
		// Both counts are queried by op_id and then written back through sync(), so the area must
		// already have its generated id.
		nb_tuiles_provision = (int)DatabaseManager.getInstance().nbTuileProvisionParEmprise(op_id);
		nb_tuiles_caches = (int)DatabaseManager.getInstance().nbTuileEmpriseParEmprise(op_id);
		sync();
		logger.debug("majNbTuiles:" + " nb_tuiles_provision " + nb_tuiles_provision);
	}
	int getNbTuilesCaches() {
		return nb_tuiles_caches;
	}
	int getNbTuilesProvision() {
		return nb_tuiles_provision;
	}
	int getNbTuilesEmprise() {
		return nb_tuiles_emprise;
	}
	String getNom() {
		return nom;
	}
	void setNom(String name) {
		nom = name;
	}
	String getDetail() {
		try {
			// Reloads the row first so the text shows counts written elsewhere; if the reload
			// fails, the values in memory are used.
			DatabaseManager.getInstance().getHelper().getEmpriseDao().refresh(this);
		} catch (SQLException e) {
			logger.error("save " + e);
		}
		return detailToString();
	}
	String getDate() {
		// Only the date part is formatted; the time is dropped.
		return DateFormat.getDateInstance(DateFormat.MEDIUM).format(date);
	}
	void sync() {
		try {
			DatabaseManager.getInstance().getHelper().getEmpriseDao().update(this);
		} catch (SQLException e) {
			logger.error("save " + e);
		}
	}
	void supprime() {
		try {
			DatabaseManager.getInstance().getHelper().getEmpriseDao().delete(this);
		} catch (SQLException e) {
			logger.error("save " + e);
		}
	}
	void setTuileSet(HashMap<Integer, Integer> ts, int nb_tuiles) {
		this.tuileSet = ts;
		nb_tuiles_emprise = nb_tuiles;
		sync();
	}
	static void upgradeToV3() throws SQLException {
		CloseableWrappedIterable<CD_op_charge> iterator = DatabaseManager.getInstance().getIteratorOpCharge();
		try {
			// Each new area is inserted before its tiles are copied, because every CD_TuileEmprise
			// is linked to the op_id that the insert generates.
			for (CD_op_charge item : iterator){
				CD_Emprise emp = new CD_Emprise(item);
				CloseableWrappedIterable<CD_Tuile_OpCharge> iteratorTuileOp = DatabaseManager.getInstance().getIteratorTuileOpChargeByOp(item.op_id);
				try {
					for (CD_Tuile_OpCharge item2 : iteratorTuileOp){
						@SuppressWarnings("unused")
						CD_TuileEmprise tuile = new CD_TuileEmprise(item2, emp.op_id);
					}
				} finally{
					try {
						iteratorTuileOp.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} finally{
			try {
				iterator.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
