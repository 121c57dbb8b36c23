/*
 * Single access point to the local tile database through the DAOs of DatabaseHelper. Most IGN tile
 * queries start from requeteIgn, which narrows by pyramid, an exact list of cache values and
 * whether the layer needs a subscription. compte and iterateur then turn a SQLException into 0 or
 * null. Per-area and per-operation statistics use raw SQL whose string rows are parsed by column
 * position. Returned ORMLite iterators hold a database cursor, so callers must close them and must
 * check for null first.
 */
package com.telvarel;

import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.CloseableWrappedIterable;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.telvarel.maps.domain.Layer;
import com.telvarel.maps.domain.LayerIdsKt;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Singleton over the ORMLite helper of telvarel.sqlite, with the queries on tiles, caches,
 * offline areas, download operations and waypoint categories. Query failures are logged and give
 * an empty answer (null iterator, 0, empty list), except where a caller handles SQLException.
 */
public class DatabaseManager {

	private static final Logger logger = Logger.getLogger(DatabaseManager.class);

	/** Pyramid of the IGN layers, whose tiles carry paid and free layers. */
	static final String PYRAMIDE_IGN = "GPP3";

	private static DatabaseManager instance;

	private final TelvarelApplication application;
	private final DatabaseHelper helper;

	private DatabaseManager(TelvarelApplication application) {
		this.application = application;
		this.helper = new DatabaseHelper(application);
	}

	/** The manager of the running application, made on first use. */
	public static synchronized DatabaseManager getInstance() {
		TelvarelApplication app = TelvarelApplication.getInstance();
		// The instance is rebuilt whenever TelvarelApplication.getInstance returns a different
		// object than the one it was built for, so the helper always belongs to the current
		// application.
		if (instance == null || instance.application != app) {
			instance = new DatabaseManager(app);
		}
		return instance;
	}

	public DatabaseHelper getHelper() {
		return helper;
	}

	/** IGN layers that need a subscription (the "paid" or "non free" IGN layers). */
	private static List<Byte> couchesIgnPayantes() {
		List<Byte> couches = new ArrayList<>();
		for (Layer l : Layer.values()) {
			// Ids are narrowed to byte to match the "couche" column values. The list is rebuilt on
			// every call from Layer.values().
			if (l.getNeedsSubscription()) couches.add((byte) l.getId());
		}
		return couches;
	}

	/** IGN topographic maps: the paid layers that the Telvarel server serves. */
	private static List<Byte> couchesTopographiques() {
		List<Byte> couches = new ArrayList<>();
		for (Layer l : Layer.values()) {
			// A subset of couchesIgnPayantes: only paid layers the Telvarel server serves.
			if (l.getNeedsSubscription() && Layer.isServedByTelvarelServer(l.getId())) couches.add((byte) l.getId());
		}
		return couches;
	}

	/**
	 * Exact cache values: CACHES_CONSULT is scroll only, CACHES_STOCK is stock plus
	 * consult-and-stock, and CACHES_IGN is all three.
	 */
	private static final List<Byte> CACHES_CONSULT = Collections.singletonList(CD_Tuile.CACHE_CONSULT);
	private static final List<Byte> CACHES_STOCK = Arrays.asList(CD_Tuile.CACHE_STOCK, CD_Tuile.CACHE_CONSULT_STOCK);
	private static final List<Byte> CACHES_IGN = Arrays.asList(CD_Tuile.CACHE_CONSULT, CD_Tuile.CACHE_STOCK, CD_Tuile.CACHE_CONSULT_STOCK);

	/** Tiles of the IGN pyramid whose layer is (or is not) paid, in the given caches. */
	private QueryBuilder<CD_Tuile, Integer> requeteIgn(boolean payantes, List<Byte> caches) throws SQLException {
		QueryBuilder<CD_Tuile, Integer> qb = helper.getTuileDao().queryBuilder();
		// The trailing and() leaves the clause open; one of the two branches below must close it
		// with the couche test.
		Where<CD_Tuile, Integer> w = qb.where().eq("pyramide", PYRAMIDE_IGN).and().in("caches", caches).and();
		if (payantes) w.in("couche", couchesIgnPayantes());
		else w.notIn("couche", couchesIgnPayantes());
		return qb;
	}

	private long compte(QueryBuilder<CD_Tuile, Integer> qb) {
		try {
			return qb.countOf();
		} catch (SQLException e) {
			logger.error("TILES", "count", e);
			// A failure gives 0, which callers cannot tell apart from an empty result.
			return 0;
		}
	}

	private CloseableIterator<CD_Tuile> iterateur(QueryBuilder<CD_Tuile, Integer> qb) {
		try {
			return qb.iterator();
		} catch (SQLException e) {
			logger.error("TILES", "iterator", e);
			// A failure gives null, so callers must test for it before iterating.
			return null;
		}
	}

	// ---------------------------------------------------------------- tiles

	/** The row of a tile of a pyramid, or null if the tile is not in the base. */
	CD_Tuile getTileCoordinates(String pyramide, TileAddress adr) {
		try {
			// All five columns must match; queryForFirst gives null when no row does.
			return helper.getTuileDao().queryBuilder().where()
					.eq("pyramide", pyramide).and().eq("couche", (byte) adr.layerId).and().eq("zoom", (byte) adr.zoom)
					.and().eq("tile_x", adr.xlon).and().eq("tile_y", adr.ylat).queryForFirst();
		} catch (SQLException e) {
			logger.error("TILES", "getTileCoordinates " + adr, e);
			return null;
		}
	}

	/** The nb least recently shown tiles whose cache value is in the list, oldest first. */
	List<CD_Tuile> getOldestTiles(List<Byte> caches, long nb) {
		// nb can be zero or negative when a caller passes a count minus a level; both that case
		// and an empty cache list give an empty list with no query.
		if (nb <= 0 || caches.isEmpty()) return new ArrayList<>();
		try {
			// Ascending date_aff puts the least recently shown tiles first.
			return helper.getTuileDao().queryBuilder().orderBy("date_aff", true).limit(nb)
					.where().in("caches", caches).query();
		} catch (SQLException e) {
			logger.error("TILES", "getOldestTiles", e);
			return new ArrayList<>();
		}
	}

	CD_Tuile getOldestTile(List<Byte> caches) {
		List<CD_Tuile> l = getOldestTiles(caches, 1);
		// Null when no tile matches.
		return l.isEmpty() ? null : l.get(0);
	}

	List<CD_Tuile> getOldestPaidIGNTiles(List<Byte> caches, long nb) {
		if (nb <= 0 || caches.isEmpty()) return new ArrayList<>();
		try {
			return requeteIgn(true, caches).orderBy("date_aff", true).limit(nb).query();
		} catch (SQLException e) {
			logger.error("TILES", "getOldestPaidIGNTiles", e);
			return new ArrayList<>();
		}
	}

	long getPaidIGNConsultCount() {
		try {
			// requeteIgn throws only while building the query; that case also gives 0, without a
			// log.
			return compte(requeteIgn(true, CACHES_CONSULT));
		} catch (SQLException e) {
			return 0;
		}
	}

	long getPaidIGNStockageCount() {
		try {
			return compte(requeteIgn(true, CACHES_STOCK));
		} catch (SQLException e) {
			return 0;
		}
	}

	long getFreeGPP3ConsultCount() {
		try {
			// The free count also takes CACHE_FREE tiles, unlike the stock count below.
			return compte(requeteIgn(false, Arrays.asList(CD_Tuile.CACHE_CONSULT, CD_Tuile.CACHE_FREE)));
		} catch (SQLException e) {
			return 0;
		}
	}

	long getFreeGPP3StockageCount() {
		try {
			return compte(requeteIgn(false, CACHES_STOCK));
		} catch (SQLException e) {
			return 0;
		}
	}

	CloseableIterator<CD_Tuile> getIteratorCacheConsultIGNPaid() {
		try {
			return iterateur(requeteIgn(true, CACHES_CONSULT));
		} catch (SQLException e) {
			return null;
		}
	}

	/** Paid IGN tiles of the scroll (consultation) cache become offline (stock) tiles. */
	boolean convertPaidIGNScrollTilesToOfflineTiles() {
		try {
			UpdateBuilder<CD_Tuile, Integer> ub = helper.getTuileDao().updateBuilder();
			// Only rows whose value is exactly CACHE_CONSULT change; rows with CACHE_CONSULT_STOCK
			// are left as they are. The logged number is the count of rows updated.
			ub.updateColumnValue("caches", CD_Tuile.CACHE_STOCK).where().eq("pyramide", PYRAMIDE_IGN)
					.and().in("couche", couchesIgnPayantes()).and().eq("caches", CD_Tuile.CACHE_CONSULT);
			logger.debug("TILES", "convertPaidIGNScrollTilesToOfflineTiles : " + ub.update());
			return true;
		} catch (SQLException e) {
			logger.error("TILES", "convertPaidIGNScrollTilesToOfflineTiles", e);
			return false;
		}
	}

	/**
	 * Like convertPaidIGNScrollTilesToOfflineTiles, but only for the scroll tiles whose file is on
	 * the file system; their size is taken from the file.
	 */
	boolean convertPaidIGNFilesystemTilesToOfflineTiles() {
		try {
			// All matching rows are loaded into a list. A byte count of 0 leaves the row
			// unchanged; any other count updates one row at a time.
			for (CD_Tuile t : requeteIgn(true, CACHES_CONSULT).query()) {
				int taille = TileCache.getInstance().tileByteCount(t.pyramide, new TileAddress(t.couche, t.zoom, t.tile_x, t.tile_y));
				if (taille != 0) {
					t.caches = CD_Tuile.CACHE_STOCK;
					t.taille = taille;
					helper.getTuileDao().update(t);
				}
			}
			return true;
		} catch (SQLException e) {
			logger.error("TILES", "convertPaidIGNFilesystemTilesToOfflineTiles", e);
			return false;
		}
	}

	/** Deletes the oldest paid IGN scroll tiles, files included, until flushLevel remain. */
	boolean purgePaidIGNScrollTilesDownTo(Integer flushLevel) {
		if (flushLevel == null || flushLevel < 0) return false;
		// The number to delete is the count minus the level. With 1200 tiles and a level of 1000,
		// the 200 oldest go; with 800 tiles it is -200 and nothing is deleted. The result is true
		// when the recount is within the level.
		for (CD_Tuile t : getOldestPaidIGNTiles(CACHES_CONSULT, getPaidIGNConsultCount() - flushLevel)) {
			t.delete(CD_Tuile.CACHE_CONSULT);
		}
		return getPaidIGNConsultCount() <= flushLevel;
	}

	/** Deletes the tiles, files included, of the withdrawn IGN evolution layers. */
	void deleteTuilesEvolution() {
		try {
			// Filters on layer only, so tiles of any pyramid and any cache are deleted.
			List<CD_Tuile> tuiles = helper.getTuileDao().queryBuilder().where()
					.in("couche", (byte) LayerIdsKt.GPP3_EVOL_Cl, (byte) LayerIdsKt.GPP3_EVOL_Pa).query();
			for (CD_Tuile t : tuiles) t.delete(CD_Tuile.CACHE_ALL);
			logger.debug("TILES", "deleteTuilesEvolution : " + tuiles.size());
		} catch (SQLException e) {
			logger.error("TILES", "deleteTuilesEvolution", e);
		}
	}

	// ---------------------------------------------------------------- purge

	/** Number of tiles matched by the purge clause; 0 when no criterion is active (null). */
	long nbTuileSelectPurge(String where) {
		// A null clause means no active criterion, so there is no query.
		if (where == null) return 0;
		QueryBuilder<CD_Tuile, Integer> qb = helper.getTuileDao().queryBuilder();
		// The clause is inserted into the SQL as given.
		qb.where().raw(where);
		return compte(qb);
	}

	CloseableIterator<CD_Tuile> getIteratorTuileSelectPurge(String where) {
		if (where == null) return null;
		QueryBuilder<CD_Tuile, Integer> qb = helper.getTuileDao().queryBuilder();
		qb.where().raw(where);
		return iterateur(qb);
	}

	/** The nb least recently shown tiles of the caches of the clause (all tiles when null). */
	CloseableIterator<CD_Tuile> getIteratorNbOldTuile(String whereCache, long nb) {
		// The limit applies even without a clause, giving the nb oldest tiles of the whole table.
		QueryBuilder<CD_Tuile, Integer> qb = helper.getTuileDao().queryBuilder().orderBy("date_aff", true).limit(nb);
		if (whereCache != null) qb.where().raw(whereCache);
		return iterateur(qb);
	}

	private CloseableIterator<CD_Tuile> iterateurCaches(List<Byte> caches) {
		try {
			return helper.getTuileDao().queryBuilder().where().in("caches", caches).iterator();
		} catch (SQLException e) {
			logger.error("TILES", "iterator", e);
			return null;
		}
	}

	CloseableIterator<CD_Tuile> getIteratorCacheProvision() {
		return iterateurCaches(CACHES_STOCK);
	}

	CloseableIterator<CD_Tuile> getIteratorCacheLittoral() {
		return iterateurCaches(Collections.singletonList(CD_Tuile.CACHE_LITTORAL));
	}

	CloseableIterator<CD_Tuile> getIteratorCacheOaci() {
		return iterateurCaches(Collections.singletonList(CD_Tuile.CACHE_OACI));
	}

	/** Paid IGN tiles of the consultation and provision caches. */
	CloseableIterator<CD_Tuile> getIteratorIgnNonLibre() {
		try {
			return iterateur(requeteIgn(true, CACHES_IGN));
		} catch (SQLException e) {
			return null;
		}
	}

	/** Tiles of the IGN topographic maps in the consultation and provision caches. */
	CloseableIterator<CD_Tuile> getIteratorZoomTopographique() {
		try {
			// Same as requeteIgn(true, CACHES_IGN), but restricted to the topographic layers.
			return helper.getTuileDao().queryBuilder().where().eq("pyramide", PYRAMIDE_IGN)
					.and().in("couche", couchesTopographiques()).and().in("caches", CACHES_IGN).iterator();
		} catch (SQLException e) {
			logger.error("TILES", "iterator", e);
			return null;
		}
	}

	/** Rows (couche, zoom, count, size) of a query as InfoCacheZoom. */
	private List<InfoCacheZoom> infoCoucheZoom(String sql, String... args) {
		List<InfoCacheZoom> res = new ArrayList<>();
		try {
			// Columns are read by position: couche, zoom, count, size. A parse or query failure is
			// logged and the rows parsed so far are returned.
			GenericRawResults<String[]> rows = helper.getTuileDao().queryRaw(sql, args);
			for (String[] r : rows) {
				res.add(new InfoCacheZoom(Integer.parseInt(r[0]), Integer.parseInt(r[1]), Long.parseLong(r[2]), Long.parseLong(r[3])));
			}
			rows.close();
		} catch (Exception e) {
			logger.error("CACHE", sql, e);
		}
		return res;
	}

	/** Tile count and size by layer and zoom, grouped by layer. */
	List<InfoCacheZoom> getInfoCachePyramideCoucheZoom() {
		// Covers the whole table, across pyramids and caches.
		return infoCoucheZoom("select couche, zoom, count(*), sum(taille) from cd_tuile group by couche, zoom order by couche, zoom");
	}

	/** Tile count by territory code. */
	List<InfoCacheTerritoire> getInfoCacheParTerritoire() {
		List<InfoCacheTerritoire> res = new ArrayList<>();
		try {
			GenericRawResults<String[]> rows = helper.getTuileDao().queryRaw(
					"select code_territoire, count(*) from cd_tuile group by code_territoire");
			// The first column is kept as a string and may be null for tiles with no territory
			// code.
			for (String[] r : rows) res.add(new InfoCacheTerritoire(r[0], Long.parseLong(r[1])));
			rows.close();
		} catch (Exception e) {
			logger.error("CACHE", "getInfoCacheParTerritoire", e);
		}
		return res;
	}

	List<CD_Cache> getAllCaches() {
		try {
			return helper.getCacheDao().queryForAll();
		} catch (SQLException e) {
			logger.error("CACHE", "getAllCaches", e);
			return new ArrayList<>();
		}
	}

	// ---------------------------------------------------------------- offline areas

	List<CD_Emprise> getAllEmprise() {
		try {
			return helper.getEmpriseDao().queryForAll();
		} catch (SQLException e) {
			logger.error("CACHE", "getAllEmprise", e);
			return new ArrayList<>();
		}
	}

	CD_Emprise getEmpriseById(int op_id) {
		try {
			return helper.getEmpriseDao().queryForId(op_id);
		} catch (SQLException e) {
			logger.error("CACHE", "getEmpriseById " + op_id, e);
			return null;
		}
	}

	/** Number of areas that hold the tile; the caller handles the failure. */
	long nbTuileEmpriseByTuile(int tuile_id) throws SQLException {
		// A SQLException reaches the caller instead of becoming 0.
		return helper.getTuileEmpriseDao().queryBuilder().where().eq("tuile_id", tuile_id).countOf();
	}

	private long compteRaw(String sql, int id) {
		try {
			// queryRawValue gives the first column of the first row as a long; the id is bound as
			// a string argument to the ? placeholder.
			return helper.getTuileDao().queryRawValue(sql, String.valueOf(id));
		} catch (SQLException e) {
			logger.error("CACHE", sql, e);
			return 0;
		}
	}

	/** Tiles linked to the area and still in the cache. */
	long nbTuileEmpriseParEmprise(int op_id) {
		return compteRaw("select count(*) from cd_tuileemprise where emprise_id = ?", op_id);
	}

	/** Tiles linked to the area that are in the provision (offline) cache. */
	long nbTuileProvisionParEmprise(int op_id) {
		// The caches test is bitwise, so any value sharing a bit with CACHE_STOCK counts. The in()
		// lists elsewhere compare exact values instead.
		return compteRaw("select count(*) from cd_tuileemprise te join cd_tuile t on t.tuile_id = te.tuile_id"
				+ " where te.emprise_id = ? and (t.caches & " + CD_Tuile.CACHE_STOCK + ") != 0", op_id);
	}

	/**
	 * The prefix ends inside the where clause, so callers can append "and ..." filters before
	 * their group by.
	 */
	private static final String SQL_EMPRISE_COUCHE_ZOOM = "select t.couche, t.zoom, count(*), sum(t.taille)"
			+ " from cd_tuileemprise te join cd_tuile t on t.tuile_id = te.tuile_id where te.emprise_id = ?";

	/** By layer and zoom, the tiles linked to the area (see nbTuileEmpriseParEmprise). */
	List<InfoCacheZoom> getInfoCacheCoucheZoomEmpriseParEmprise(int op_id) {
		return infoCoucheZoom(SQL_EMPRISE_COUCHE_ZOOM + " group by t.couche, t.zoom order by t.couche, t.zoom", String.valueOf(op_id));
	}

	/** By layer and zoom, the tiles of the area in provision (see nbTuileProvisionParEmprise). */
	List<InfoCacheZoom> getInfoCacheCoucheZoomProvisionParEmprise(int op_id) {
		return infoCoucheZoom(SQL_EMPRISE_COUCHE_ZOOM + " and (t.caches & " + CD_Tuile.CACHE_STOCK + ") != 0"
				+ " group by t.couche, t.zoom order by t.couche, t.zoom", String.valueOf(op_id));
	}

	CloseableIterator<CD_TuileEmprise> getIteratorTuileEmpriseParEmprise(int op_id) {
		try {
			return helper.getTuileEmpriseDao().queryBuilder().where().eq("emprise_id", op_id).iterator();
		} catch (SQLException e) {
			logger.error("CACHE", "getIteratorTuileEmpriseParEmprise " + op_id, e);
			return null;
		}
	}

	// ---------------------------------------------------------------- download operations (before V3)

	CloseableWrappedIterable<CD_op_charge> getIteratorOpCharge() {
		// The wrapped iterable holds a cursor until it is closed.
		return helper.getOpDao().getWrappedIterable();
	}

	CloseableWrappedIterable<CD_Tuile_OpCharge> getIteratorTuileOpChargeByOp(int op_id) throws SQLException {
		// A prepared query on opCharge_id; a SQLException reaches the caller.
		return helper.getTuile_op_Dao().getWrappedIterable(
				helper.getTuile_op_Dao().queryBuilder().where().eq("opCharge_id", op_id).prepare());
	}

	long nbTuileOpChargeByOp(int op_id) {
		return compteRaw("select count(*) from cd_tuile_opcharge where opCharge_id = ?", op_id);
	}

	/** Tiles of the operation that are in the provision cache. */
	long nbTuileCacheOpChargeByOp(int op_id) {
		return compteRaw("select count(*) from cd_tuile_opcharge o join cd_tuile t on t.tuile_id = o.tuile_id"
				+ " where o.opCharge_id = ? and (t.caches & " + CD_Tuile.CACHE_STOCK + ") != 0", op_id);
	}

	/** Tile count of the operation by layer and zoom, with the count of those in provision. */
	List<Info_op_charge> getInfoCacheCoucheZoomOpChargeByOp(int op_id) {
		List<Info_op_charge> res = new ArrayList<>();
		try {
			// In SQLite a comparison gives 0 or 1, so the sum counts the tiles with the stock bit.
			// For example, 5 tiles with 3 in stock give a count of 5 and a sum of 3.
			GenericRawResults<String[]> rows = helper.getTuileDao().queryRaw(
					"select t.couche, t.zoom, count(*), sum((t.caches & " + CD_Tuile.CACHE_STOCK + ") != 0)"
							+ " from cd_tuile_opcharge o join cd_tuile t on t.tuile_id = o.tuile_id"
							+ " where o.opCharge_id = ? group by t.couche, t.zoom order by t.couche, t.zoom",
					String.valueOf(op_id));
			for (String[] r : rows) {
				res.add(new Info_op_charge(Integer.parseInt(r[0]), Integer.parseInt(r[1]), Long.parseLong(r[2]), Long.parseLong(r[3])));
			}
			rows.close();
		} catch (Exception e) {
			logger.error("CACHE", "getInfoCacheCoucheZoomOpChargeByOp " + op_id, e);
		}
		return res;
	}

	// ---------------------------------------------------------------- waypoints

	List<CD_Categorie_repere> getAllCategorieRepere() {
		try {
			return helper.getCategorieRepereDao().queryForAll();
		} catch (SQLException e) {
			logger.error("POI", "getAllCategorieRepere", e);
			return new ArrayList<>();
		}
	}
}
