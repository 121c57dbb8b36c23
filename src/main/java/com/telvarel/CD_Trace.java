/*
 * Persists one saved map trace as an ORMLite row and rebuilds the live trace object from it. Both
 * filling constructors set the fields and insert the row at once, so a new instance already
 * carries its generated traceid, and each setter then writes the whole row back through sync. The
 * typetrace column packs the trace type in its low four bits and a colour number above them.
 * restaurer chooses the concrete trace class from the category id.
 */
package com.telvarel;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.text.DateFormat;
import java.util.Date;

/**
 * une classe pour sauvegarder les traces
 */
@DatabaseTable
public class CD_Trace  {

	private static final Logger				logger		= Logger.getLogger(CD_Trace.class);

	/**
	 * Filled in by the DAO's create call; it stays 0 if the insert fails.
	 */
	@DatabaseField(generatedId = true )
	int								traceid; 


	@DatabaseField()
	int								id_ign						= 0;

	@DatabaseField()
	long							date_expire						= 0;

	@DatabaseField()
	String							titre;
	@DatabaseField()
	long							datedebut;

	@DatabaseField()
	String							sous_titre;
	@DatabaseField()
	int 								typetrace;	

	@DatabaseField()
	boolean							visible;



	@DatabaseField()
	String							infos_detail;
	@DatabaseField()
	int								zoom;




	@DatabaseField(foreign = true)
	CD_Categorie_trace				categorie;


	
	CD_Trace() {
		// ORMLITE needs a no-arg constructor 
	}

	/**
	 * création de la trace 
	 * 
	 * @param parcours 
	 */
	CD_Trace(ParcoursEspaceLoisir parcours){
		this.id_ign = parcours.id_ign;
		this.titre = parcours.titre;
		this.datedebut = parcours.dateModif;
		this.date_expire = parcours.dateExpire;
		this.sous_titre = parcours.sousTitre;
		// Only the type ordinal is stored here, so the colour bits start at zero.
		this.typetrace = parcours.typeTrace.ordinal();
		this.visible = false;
		this.infos_detail = "";
		this.zoom = ModeleCartes.getInstance().getZoomCourant();
		try {
			// The category is fixed by id for these routes; if the lookup or the insert fails, the
			// error is only logged and the object is still returned.
			this.categorie =  DatabaseManager.getInstance().getHelper().getCategorieTraceDao().queryForId("TRACES_ESPACE_LOISIR");
			DatabaseManager.getInstance().getHelper().getTraceDao().create(this);
			logger.debug(" cd trace "+ this.categorie+" traceId : " + this.traceid );
		} catch (SQLException e) {
			logger.error("création trace Espace Loisir "+e); e.printStackTrace();
		}
	}


	/**
	 * creer un CD_Trace pour sauvegarder une trace
	 * @param cat
	 * @param dateDebut
	 * @param visible 
	 */
	CD_Trace(String cat, Date dateDebut, boolean visible, Cont_trace.TypeTrace tt, int zoom) {
		Date now = new Date () ;
		this.visible = visible ;
		this.typetrace = tt.ordinal();
		this.zoom = zoom;
		// Title and subtitle are the start date and start time formatted with the default locale,
		// so the stored text depends on the device settings.
		this.titre = DateFormat.getDateInstance(DateFormat.MEDIUM).format(dateDebut);
		this.sous_titre = DateFormat.getTimeInstance().format(dateDebut) ;  
		this.infos_detail = "comment ...";
		this.datedebut = dateDebut.getTime();
		try{
			this.categorie =  DatabaseManager.getInstance().getHelper().getCategorieTraceDao().queryForId(cat);
			DatabaseManager.getInstance().getHelper().getTraceDao().create(this);
			logger.debug(" cd trace "+ this.categorie+" traceId : " + this.traceid );
		}
		catch(SQLException e) {
			logger.error( "save " + e); e.printStackTrace();
		}
	}

	@Override
	public String toString() {
		return "CD_trace id: " + this.traceid + " titre:" +titre + " vis:"+this.visible + " zoom: "+zoom + " cat: "+this.categorie.id + " typ: "+ this.typetrace ;
	}

	int getZoom(){
		return this.zoom ;
	}
	void setZoom(int newzoom){
		this.zoom = newzoom  ;
		sync() ;
	}
	long getDateDebut(){
		return this.datedebut;
	}

	String getTitre()
	{
		return this.titre;
	}
	String getSousTitre()
	{
		return this.sous_titre;
	}
	String getInfosDetail()
	{
		return this.infos_detail;
	}

	void setCategorie(CD_Categorie_trace cr)
	{
		this.categorie = cr;
		this.sync();
	}
	void setTitre(String n)
	{
		this.titre = n;
		this.sync();
	}
	void setSousTitre(String n)
	{
		this.sous_titre = n;
		this.sync();
	}
	void setInfosDetail(String n)
	{
		this.infos_detail = n;
		this.sync();
	}

	void setDateDebut(Date d)
	{
		this.datedebut = d.getTime();
		this.sync() ;
	}

	/**
	 * The flag is not used; both overloads perform the same full-row update.
	 */
	void sync(boolean majcloud){
		this.sync() ;
		
	}
	/**
	 * sauve la trace dans la base 
	 */
	void sync() {
		try {
			// Writes every column of this object; SQL errors are only logged, so the in-memory
			// values and the row can differ afterwards.
			DatabaseManager.getInstance().getHelper().getTraceDao().update(this);
		} catch (SQLException e) {
			logger.error("save " + e); e.printStackTrace();
		}
	}

	
	void setVisible(boolean v)
	{
		this.visible = v;
		this.sync(false) ;
	}
	boolean getVisible()
	{
		return this.visible;
	}
	boolean toggleVisible() {
		this.visible = ! this.visible;
		this.sync(false) ;
		return visible;
	}
	
	
	void setTypeTrace(Cont_trace.TypeTrace tt) {
		// Keeps the colour bits and adds the new ordinal in the low nibble, e.g. typetrace 0x23
		// with ordinal 5 becomes 0x25.
		this.typetrace = (this.typetrace & ~0x0F) + tt.ordinal();
		this.sync() ;
	}
	Cont_trace.TypeTrace getTypeTrace() {
		// Example: 0x25 & 0x0F gives 5, used as the index into TypeTrace.values().
		return Cont_trace.TypeTrace.values()[this.typetrace & 0x0F];
	}

	
	
	void setColorTrace(int c) {
		// Keeps the type nibble and places the colour above it, e.g. type 5 with colour 3 gives
		// 0x35.
		this.typetrace = (this.typetrace & 0x0F) + (c << 4) ;
		this.sync() ;
	}
	int getColorTrace() {
		// Reverses setColorTrace: 0x35 gives 3.
		return (this.typetrace & ~0x0F)>>4;
	}

	
	
	void delete()
	{
		try {
			DatabaseManager.getInstance().getHelper().getTraceDao().delete(this);
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	Cont_trace restaurer(){
		logger.debug("restaurer CD_trace " + toString());

		// The two named category ids restore their dedicated subclasses; any other id gives a
		// plain Cont_trace.
		if ("TRACES_EL_RECHERCHE".equals(categorie.id))
			return new ParcoursRecherche(this);
		else if ("TRACES_ESPACE_LOISIR".equals(categorie.id))
			return new ParcoursEspaceLoisir(this);
		else return new Cont_trace(this);
		
	}

	
}
