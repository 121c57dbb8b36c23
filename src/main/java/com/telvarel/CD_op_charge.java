/*
 * Keeps one record per tile download operation: pyramid, territory, serialized tile set, bounding
 * box and tile counters. The constructor inserts the row at once, naming it with the creation date
 * and time. majNbTuiles recounts the associated tiles through DatabaseManager, passes the
 * Info_op_charge list to the tuilerie and writes everything back with sync.
 */
package com.telvarel;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;

/**
 * une classe pour stocker les pyramides déjà téléchargées
 */
@DatabaseTable
public class CD_op_charge {
	
	private static final Logger		logger		= Logger.getLogger(CD_op_charge.class);

	
	@DatabaseField(generatedId = true)
	int		 								op_id;

	@DatabaseField()
	String 	pyramide;
	
	/**
	 * Stored as a serialized blob, so Tuilerie must be Serializable and readable by existing rows.
	 */
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	Tuilerie		tuilerie;

	@DatabaseField()
	String code_territoire;
	
	@DatabaseField()
	int nb_tuiles_emprise;

	@DatabaseField()
	int nb_tuiles_cour;

	@DatabaseField()
	int nb_tuiles_stocke;
	
	/**
	 * The four box coordinates share one composite index; gx and gy are projected values that
	 * getCoinGauche converts to WGS84.
	 */
	@DatabaseField( indexName = "bbox_index")
	double gx;
	
	@DatabaseField( indexName = "bbox_index")
	double gy;

	@DatabaseField( indexName = "bbox_index")
	double dx;
	
	@DatabaseField( indexName = "bbox_index")
	double dy;

	@DatabaseField()
	long								date	;
	
	@DatabaseField()
	String								nom;

	
	CD_op_charge() {
			// ORMLITE needs a no-arg constructor 
	}

	/**
	 * creer un op_charge pour sauvegarder une pyramide
	 */
	CD_op_charge(String nom_pyra, String codeterr, double gx, double gy, double dx, double dy, int nbtuiles, Tuilerie pt)  { 
		this.pyramide = nom_pyra;
		this.tuilerie = pt ;
		this.code_territoire = codeterr ;
		// Planned tile count for the area; the other two counters start at zero and change only
		// through majNbTuiles.
		this.nb_tuiles_emprise  = nbtuiles;
		this.nb_tuiles_cour = 0;
		this.nb_tuiles_stocke = 0;
		this.gx = gx;
		this.gy = gy;
		this.dx = dx;
		this.dy = dy;
		Date now = new Date () ;
		this.date = now.getTime();
		this.nom = DateFormat.getDateInstance(DateFormat.MEDIUM).format(now) +" "+ DateFormat.getTimeInstance().format(now) ;
		try{
			DatabaseManager.getInstance().getHelper().getOpDao().create(this);
		}
		catch(SQLException e) {
			logger.error( "save " + e);
		}
	}

	public  String detailToString(){
		// Prints stored / current / planned counts, e.g. territory T with 12, 40 and 100 gives
		// "(T) 12 / 40 / 100" followed by the localized tiles label.
		return String.format("(%s) %d / %d / %d %s", this.code_territoire,  this.nb_tuiles_stocke, this.nb_tuiles_cour, this.nb_tuiles_emprise, TelvarelApplication.getInstance().getString(R.string.tuiles));
	}

	/**
	 * @return une coordonnee du coin gauche de la pyramide 
	 */
	LocationCoordinate2D getCoinGauche()
	{
		return Geo_coords.mercator_vers_wgs84(new XY_proj(this.gx,this.gy));
	}

	void majNbTuiles(){
		this.nb_tuiles_cour = (int) DatabaseManager.getInstance().nbTuileOpChargeByOp(this.op_id);
		this.nb_tuiles_stocke = (int) DatabaseManager.getInstance().nbTuileCacheOpChargeByOp(this.op_id);
		List<Info_op_charge> icci  = DatabaseManager.getInstance().getInfoCacheCoucheZoomOpChargeByOp(this.op_id) ;
		for (Info_op_charge ic : icci)
			logger.debug(ic.toString());
		
		// The tuilerie is updated before sync, so the serialized blob is rewritten along with the
		// counters.
		this.tuilerie.setInfoOpCharge(icci) ;

		this.sync() ;
		
		
	}

	int getNbTuilesStocke()
	{
		return this.nb_tuiles_stocke ;
	}
	int getNbTuilesCour()
	{
		return this.nb_tuiles_cour ;
	}
	int getTuilesCount()
	{
		// Counts live from the database, unlike getNbTuilesCour, which returns the value last
		// stored by majNbTuiles.
		return (int) DatabaseManager.getInstance().nbTuileOpChargeByOp(this.op_id) ;
	}

	String getTerritoire()
	{
		return this.code_territoire ;
	}
	
	int getNbTuilesEmprise()
	{
		return this.nb_tuiles_emprise ;
	}

	String getNom()
	{
		return this.nom ;
	}
	void setNom(String n)
	{
		// The new name stays in memory only until sync is called.
		this.nom = n;
	}
	String getDetail()
	{
		try {
			// Reloading replaces in-memory fields not yet synced, such as a name set by setNom, so
			// the detail shows database values.
			DatabaseManager.getInstance().getHelper().getOpDao().refresh(this);
		} catch (SQLException e) {
			logger.error( "save " + e);
		}
		return this.detailToString();
	}

	String getDate() {
		return DateFormat.getDateInstance(DateFormat.MEDIUM).format(this.date);

	}
	/**
	 * sauve la pyramide dans la base 
	 */
	void sync() {
		try {
			DatabaseManager.getInstance().getHelper().getOpDao().update(this);
		} catch (SQLException e) {
			logger.error( "save " + e);
		}
	}

	/**
	 * supprime la pyramide de la base
	 */
	void supprime()
	{
		
		try	{
			// Deletes only this row; linked tiles and their associations are not touched here.
			DatabaseManager.getInstance().getHelper().getOpDao().delete(this);
		}
		catch(SQLException e) {
			logger.error( "save " + e);
		}				
	}
}
