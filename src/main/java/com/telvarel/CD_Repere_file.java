/*
 * Keeps a map marker in its own properties file instead of a database row, reusing the parent
 * record's fields. ModeleRepere holds the values as string properties and is what MyFile saves and
 * loads; updateData parses it back into the fields. Constructors either wrap a file already on
 * disk or in Drive, or copy a marker and write a new file in the category's folder through
 * saveToFile. Ids come from a shared counter file, and every sync not blocked by setBlockSync
 * raises version and hands a fresh ModeleRepere to the MyFile.
 */
package com.telvarel;

import com.google.api.services.drive.model.File;
import com.telvarel.tracks.details.TrackColor;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Modèle de donnees d'un repere
 */
public class CD_Repere_file extends CD_Repere {
    static final Logger logger = Logger.getLogger(CD_Repere_file.class);

    /**
     * Local id from the counter file; it names the data and photo files unless the marker is an
     * IGN waypoint, and equals compares it when a file is not in the cloud.
     */
    private int id;
    /**
     * String id of the category, kept so saveToFile can find or make the folder when categorie is
     * null.
     */
    private String categoryId;
    private MyFile theFile;
	/**
	 * 0 means the marker follows its category's colour; any other value overrides it.
	 */
	private int iphColorId;

	MyFolder.EtatSynchro etatSynchro;
	/**
	 * When true, the next sync is skipped and clears it.
	 */
	private boolean blockSync = false;
	private long version;

	/**
	 * Wraps a data file already on disk: the parent folder is attached and the content loaded
	 * before updateData copies the properties into the fields.
	 */
	CD_Repere_file(final MyFile mf, CD_Categorie_repere_file crf) {
        theFile = mf;
        categorie = crf;
        theFile.setTheParent(crf.theFolder);

		theFile.loadContentLocal() ;
		updateData();
	}

	/**
	 * Wraps a Drive file with a fresh local id; id_ign is still 0 here, so the name given to
	 * MyFile is R followed by that id. No properties are read yet.
	 */
	CD_Repere_file(File mf, CD_Categorie_repere_file crf) {
		logger.debug("Constructor CD_Repere_file : " + crf);
		categorie = crf;
		id = nouveauIdRepere();

		theFile = new MyFile(mf, getFileName(), crf.theFolder, new ModeleRepere());
	}

	/**
	 * Copies a database record with a new local id, version 0 and iphColorId 0, then writes it;
	 * incloud is passed on to the new MyFile.
	 */
	CD_Repere_file(CD_Repere rep, CD_Categorie_repere_file crf, boolean incloud)
	{
		logger.debug(rep.toString());
		id = nouveauIdRepere();
		categoryId = rep.categorie.id;
		categorie = crf;
		titre = rep.titre;
		sous_titre = rep.sous_titre;
		infos_detail = rep.infos_detail;
		zoom = rep.zoom;
		date = rep.date;
		latitude = rep.latitude;
		longitude = rep.longitude;
		altitude = rep.altitude;
		visible = rep.visible;
		positionMutable = rep.positionMutable;
		supprimable = rep.supprimable;
		id_ign = rep.id_ign;
		photos = rep.photos;
		version = 0;
		saveToFile(incloud);
	}

	/**
	 * The category is looked up in the file store by its id; when absent, a warning is logged and
	 * the file is saved with inCloud false, saveToFile then resolving the folder from categoryId.
	 */
	CD_Repere_file(Repere_pos rep, String cat, boolean vis, boolean posimut, boolean suppr, int zoom)
	{
		logger.debug(rep.toString());
		id = nouveauIdRepere();
		categoryId = cat;
		this.categorie = ((Mag_reperes_traces_file)ModeleCartes.getInstance().getCoucheTrace().mag_reperes_traces).findCatRepereById(cat);

		titre = rep.titre;
		sous_titre = rep.sous_titre;
		infos_detail = rep.infos_detail;
		this.zoom = zoom;
		date = rep.date;
		latitude = (float) rep.position.getWgs84().getLatitude();
		longitude = (float) rep.position.getWgs84().getLongitude();

		visible = vis;
		positionMutable = posimut;
		supprimable = suppr;
		if (rep instanceof RepereEspaceLoisir) {
			RepereEspaceLoisir rep_ign = (RepereEspaceLoisir) rep;
			id_ign = rep_ign.id_ign;
			altitude = (float) rep_ign.altitude;
		} else {
			id_ign = 0;
		}
		version = 0;
		try {
			if (categorie == null) {
				Mag_reperes_traces_file magasin = (Mag_reperes_traces_file) ModeleCartes.getInstance().getCoucheTrace().mag_reperes_traces;
				logger.warn("POI", "Incoherence de structure reperes" + magasin.hashCode() + " " + magasin.tableFolderReperes);
			}
		} catch (Exception e) {
			logger.error("POI", e);
		}
		saveToFile(categorie!=null && ((CD_Categorie_repere_file) categorie).isInCloud());
	}

	boolean exist()
	{
		return getMyFile().getTheFile().exists();
	}

	/**
	 * The next id comes from a counter file holding one int, which is read, incremented and
	 * rewritten; e.g. a stored 41 gives id 42 and leaves 42 in the file. A missing or unreadable
	 * file is restarted from the current time in seconds. An error on writing gives 9999999, so
	 * several markers can then share that id and that file name.
	 */
	static int  nouveauIdRepere()
	{
		int id=0;
		java.io.File sequence_reperes_file = new java.io.File(TileCache.getTelvarelDataDir(), "Groupes_reperes/sequence_reperes");

		try {
			try {
				DataInputStream ds = new DataInputStream(new FileInputStream(sequence_reperes_file));
				id = ds.readInt() + 1;
				ds.close();
			} catch (IOException e) {
				logger.debug("nouveauIdRepere " + e);
				id = (int) (System.currentTimeMillis() / 1000);
			}
			DataOutputStream dds = new DataOutputStream(new FileOutputStream(sequence_reperes_file));
			dds.writeInt(id);
			dds.close();
		} catch (IOException e) {
			logger.debug("nouveauIdRepere " + e);
			id = 9999999;
		}
		return id;
	}

	/** Nom du fichier à sauver dans le répertoire de la catégorie */
	String getFileName()
	{
		// id 42 gives R42.modelerepere, and an IGN waypoint with id_ign 1234 gives
		// R1234.modelerepere; getPhotoFileName applies the same test, so a marker's data and photo
		// files share one stem.
		if (isAnIgnWaypoint())
			return "R" + id_ign + ".modelerepere";
		else
			return "R" + id + ".modelerepere";
	}

	/** Nom du fichier photo à sauver dans le répertoire de la catégorie */
	String getPhotoFileName()
	{
		if (isAnIgnWaypoint())
			return "R" + id_ign + ".photo";
		else
			return "R" + id + ".photo";
	}


	/**
	 * All three must hold: a category is set, it is an IGN waypoint category, and id_ign is
	 * non-zero.
	 */
	private boolean isAnIgnWaypoint() {
		return categorie != null && Mag_reperes_traces.isIgnWaypointCategory(categorie.id) && id_ign != 0;
	}

	java.io.File getPhotoFile()
	{
		// The photo sits in the same folder as the data file, which requires theFile to have a
		// parent.
		java.io.File dir = theFile.parent.getTheFileFolder();
		java.io.File photo_file = new java.io.File(dir, getPhotoFileName());
		return photo_file;
	}

	String getPhotoPathName()
	{
		java.io.File dir = theFile.parent.getTheFileFolder();
		return dir.getAbsolutePath()+"/"+getPhotoFileName();
	}

	public int getIphColorId() {
		if (iphColorId != 0)
			return iphColorId;
		return categorie.getCodeColor();
	}

	public void setIphColorId(int iphColorId) {
		this.iphColorId = iphColorId;
		this.sync();
	}

	/**
	 * Three cases: 0 takes the category's colour; 1 up to the number of TrackColor values is read
	 * as a TrackColor code, e.g. 3 gives that entry's colour int; any other value, negative or
	 * larger, is returned unchanged as the colour.
	 */
	public int getColor() {
		if (iphColorId == 0)
			return categorie.getColor();
		else if (iphColorId > 0 && iphColorId <= TrackColor.values().length)
			return TrackColor.getFromIphCode(iphColorId).getColorInt();
		return iphColorId;
	}

	public void setCouleur(int col)
	{
		// The colour is turned into a palette code; a code equal to the category's is stored as 0,
		// so the marker keeps following the category's colour.
		int couleur = PaletteCouleur.getInstance().getCodeColor(col);
		if (couleur == categorie.getCodeColor())
			iphColorId = 0;
		else
			iphColorId = couleur;
		this.sync();
	}

	/////////////////////////////////////////////////////////////////////////////////////////////////////////////

	static class ModeleRepere implements MyFile.Data {
		/**
		 * Every value is kept here as a string; save writes the map as Properties text and
		 * updateData parses it back into the record's fields.
		 */
		private final Properties prop = new Properties() ;

		static final long serialVersionUID = 1000L;

		ModeleRepere() {
		}

		/**
		 * Null details and photo become empty strings because Properties rejects null values;
		 * titre, stitre, did and es get no such guard and must not be null.
		 */
		ModeleRepere(int id, int idign, String titre, String stitre, String photo, boolean visible, boolean positionmutable, boolean sup, String details, float longitude, float latitude,
					 long date, float alti, int zoom, long version, String did, MyFolder.EtatSynchro es, int codeCouleur) {
			prop.setProperty("id", id+"");
			prop.setProperty("did", did);
			prop.setProperty("titre", titre);
			prop.setProperty("sous_titre", stitre);
			if (details == null)
				prop.setProperty("infos_detail", "");
			else
				prop.setProperty("infos_detail", details);
			prop.setProperty("date", date+"");
			prop.setProperty("altitude", alti+"");
			prop.setProperty("longitude", longitude+"");
			prop.setProperty("latitude", latitude+"");
			prop.setProperty("positionMutable", positionmutable+"");
			prop.setProperty("supprimable", sup+"");
			prop.setProperty("id_ign", idign+"");
			prop.setProperty("visible", visible+"");
			if (photo == null)
				prop.setProperty("photo", "");
			else
				prop.setProperty("photo", photo);
			prop.setProperty("zoom", zoom+"");
			prop.setProperty("version", version+"");
			this.prop.setProperty("etatSynchro", es.toString());
			// Written in the palette's external format; updateData turns it back with
			// codeCouleurToFormatInterne.
			prop.setProperty("couleur", ""+PaletteCouleur.getInstance().codeCouleurToFormatExterne(codeCouleur));
		}
		
		public void setDid(String did)
		{
			prop.setProperty("did", did);
		}
		
		public String getDid()
		{
			return prop.getProperty("did");
		}
		
		public void setVersion(long version)
		{
			prop.setProperty("version", version+"");
		}
		
		/**
		 * Throws NumberFormatException when the version property is absent or not a number.
		 */
		public long getVersionLong()
		{
			return Long.parseLong(prop.getProperty("version"));
		}

		public String getVersion()
		{
			return prop.getProperty("version");
		}
		
		@Override
		public boolean save(java.io.File file)
		{
			OutputStream out ;
			try {
				out = new FileOutputStream(file);
				prop.store(out, "waypoint data");
				out.close();
			} catch (IOException e) {
				logger.debug(e.toString());
			}
			return true ;
		}

		/**
		 * load adds the file's keys to the existing map, so keys absent from the file keep their
		 * earlier values; returning this lets calls be chained.
		 */
		@Override
		public ModeleRepere loadFromFile(java.io.File file)
		{
			InputStream in ;
			try {
				in = new FileInputStream(file) ;
				prop.load(in) ;
				in.close();
			} catch (IOException e) {
				logger.debug(e.toString());;
			}
			return this ;
		}
		
		@Override
		public ModeleRepere loadFromStream(InputStream inputstream)
		{
			try {
				prop.load(inputstream) ;
			} catch (IOException e) {
				logger.debug(e.toString());;
			}
			return this ;
		}

		public String toString()
		{
			return prop.toString() ;
		}

		/**
		 * A missing property or unknown name makes valueOf throw, and the state then reads as
		 * SYNCHRONISE.
		 */
		@Override
		public MyFolder.EtatSynchro getEtatSynchro() {
			MyFolder.EtatSynchro es;
			try {
				es = MyFolder.EtatSynchro.valueOf(this.prop.getProperty("etatSynchro")) ;
			}
			catch (Exception e) {
				es = MyFolder.EtatSynchro.SYNCHRONISE ;
			}
			return es ;
		}

		@Override
		public void setEtatSynchro(MyFolder.EtatSynchro es) {
			this.prop.setProperty("etatSynchro", es.toString());
		}

		/**
		 * Returns this same instance, so the copy and the original share one map.
		 */
		@Override
		public ModeleRepere cloner()
		{
			return this ;
		}
	}

    /////////////////////////////////////////////////////////////////////////////////////////////////////////////


	void updateData()
	{
			// One try covers every parse, so a failure stops partway: with no "date" property, the
			// fields read before it are already updated and those after keep their previous
			// values. Null data changes nothing.
			try
			{
				ModeleRepere data = (ModeleRepere)theFile.data ;
				if (data != null) {
					id = Integer.parseInt(data.prop.getProperty("id")) ;
					titre = data.prop.getProperty("titre") ;
					// An absent title or subtitle becomes "???"; infos_detail and photos may stay
					// null.
					if (titre == null) titre = "???" ;
					sous_titre = data.prop.getProperty("sous_titre") ;
					if (sous_titre == null) sous_titre = "???" ;
					infos_detail = data.prop.getProperty("infos_detail") ;
					date = Long.parseLong(data.prop.getProperty("date")) ;
					altitude = Float.parseFloat(data.prop.getProperty("altitude")) ;
					longitude = Float.parseFloat(data.prop.getProperty("longitude")) ;
					latitude = Float.parseFloat(data.prop.getProperty("latitude")) ;
					positionMutable = Boolean.parseBoolean(data.prop.getProperty("positionMutable")) ;
					supprimable = Boolean.parseBoolean(data.prop.getProperty("supprimable")) ;
					id_ign = Integer.parseInt(data.prop.getProperty("id_ign")) ;
					visible = Boolean.parseBoolean(data.prop.getProperty("visible")) ;
					photos = data.prop.getProperty("photo") ;
					zoom = Integer.parseInt(data.prop.getProperty("zoom")) ;
					version = Long.parseLong(data.prop.getProperty("version")) ;
					theFile.setDriveId(data.prop.getProperty("did")) ;
					iphColorId = PaletteCouleur.getInstance().codeCouleurToFormatInterne(data.prop.getProperty("couleur")) ;

					try {
						etatSynchro = MyFolder.EtatSynchro.valueOf(data.prop.getProperty("etatSynchro"));
					}
					catch (Exception e) {
						etatSynchro = MyFolder.EtatSynchro.SYNCHRONISE;
					}
				}
			}
			catch (Exception e)
			{
				logger.debug("updateData") ;
			}
	}

	/**
	 * Refreshes the fields from the MyFile data before the parent class chooses the marker
	 * subclass and copies them.
	 */
	Repere_pos restaurer()
	{
		updateData() ;
		return super.restaurer() ;
	}

	/**
	 * Sauve la notion de repere sur la carte dans un fichier.
	 */
	void saveToFile(boolean inCloud)
	{
		logger.info("POI", "saveToFile(). In cloud: "+inCloud);
		logger.info("POI", "Category ID: "+categoryId);
		// Each save builds new data with an empty Drive id and state SYNCHRONISE, and replaces
		// theFile with a new MyFile.
		ModeleRepere data = new ModeleRepere(id, id_ign, titre, sous_titre, photos, visible,  positionMutable, supprimable, infos_detail, longitude, latitude, date, altitude, zoom, version, "", MyFolder.EtatSynchro.SYNCHRONISE, iphColorId) ;
		theFile = new MyFile(inCloud, getFileName(), this.titre, data) ;
		logger.info("POI", "POI's category: "+categorie);
		CD_Categorie_repere cr = categorie;
		if (cr == null) {
			logger.info("POI", "Trying to get from the Magasin...");
			cr = ((Mag_reperes_traces_file) ModeleCartes.getInstance().getCoucheTrace().mag_reperes_traces).findCatRepereById(categoryId);
			logger.info("POI", "Category obtained from the Magasin: "+cr);
			// The store has no group of that id: its folder is made, as checkAndRepare makes a
			// predefined group's, and the next reload lists it.
			if (cr == null) cr = new CD_Categorie_repere_file(categoryId, categoryId, categoryId, false, false);
		}
		// The folder comes from the category, which must be file-backed for this cast.
		MyFolder theFolder = ((CD_Categorie_repere_file)cr).theFolder;
		theFile.saveIn(theFolder) ;
	}

	/**
	 * The file is moved to the new category's folder before the field changes; unlike the parent
	 * version no sync is made, so version stays the same.
	 */
	void setCategorie(CD_Categorie_repere cr)
	{
		((CD_Categorie_repere_file)categorie).move(theFile, (CD_Categorie_repere_file)cr) ;
		categorie = cr ;		
	}
	
	/**
	 * Only the file is deleted; no database row is touched.
	 */
	void delete() {
		theFile.delete();
	}

	// le prochain sync sera ignoré
	void setBlockSync()
	{
		blockSync = true ;
	}

	@Override
    void sync()
	{
		sync(true) ;
	}

    @Override
    void sync(boolean majcloud)
    {
		// A blocked call writes nothing and clears the flag: after setBlockSync, setTitre changes
		// the title in memory only, version stays the same, and the next sync writes it.
		if (! blockSync) {
			logger.debug("sync CD_Repere_file");
			version ++ ;
			// The current Drive id is carried into the new data so the update keeps it, while the
			// state is reset to SYNCHRONISE.
			ModeleRepere data = new ModeleRepere(id, id_ign, titre, sous_titre, photos, visible, positionMutable, supprimable, infos_detail, longitude, latitude, date, altitude, zoom, version, this.theFile.getDriveId(), MyFolder.EtatSynchro.SYNCHRONISE, iphColorId);
			theFile.update(data, majcloud);
		}
		else
			blockSync = false ;
    }

	MyFile getMyFile()
	{
		return theFile ;
	}

	/**
	 * Only the field changes; theFile keeps its name until saveToFile builds a new one.
	 */
	void renewId()
	{
		id = nouveauIdRepere();
	}

	@Override
	public String toString()
	{
		return String.format("%s %s %s %f %f %s %d %s", titre, sous_titre, infos_detail, latitude, longitude, categorie.nom, version, theFile.getDriveId());
	}

	/**
	 * Takes the group list stored under this marker's id and returns the first entry whose poiData
	 * equals this record under equals below, or null when there is no list or no match.
	 */
	Repere_pos getReperePos()
	{
		Mag_reperes_traces_file magasin = (Mag_reperes_traces_file)ModeleCartes.getInstance().getCoucheTrace().mag_reperes_traces;
		GroupeReperes reps = magasin.tables_groupes.get(id) ;
		if (reps != null)
		{
			for (Repere_pos repPos : reps)
				if (((CD_Repere_file)repPos.poiData).equals(this)) 
					return repPos;
		}
		return null ;
	}

	/**
	 * When both files are in the cloud the Drive ids decide; otherwise local ids do, so a local
	 * marker with id 42 equals a cloud one with id 42.
	 */
	@Override
	public boolean equals(Object o)
	{
		if (! (o instanceof CD_Repere_file))
			return false ;
		
		CD_Repere_file that = (CD_Repere_file)o ;
		if (this.theFile.isInCloud() && that.theFile.isInCloud())
			return this.theFile.getDriveId().equals(that.theFile.getDriveId()) ;
		else
			return that.id == this.id ;
	}
	
	/**
	 * Markers count as duplicates only by an exact, case-sensitive title match; a null title on
	 * this marker never matches.
	 */
	public boolean estDoublon(CD_Repere A)
	{
		if (this.titre != null && this.titre.equals(A.titre))
			return true ;
		else
			return false ;
	}	

}
