package com.telvarel;

import android.os.Message;
import android.os.RemoteException;
import android.widget.Toast;

import com.google.api.services.drive.model.File;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.util.Date;
import java.util.Properties;

/** gestion d'une trace physiquement sur fichier.
 *  Les fichiers gerent:
 *  - des points
 *  - des metadata
 *  Les points peuvent aller, en synchro, vers le cloud
 */
public class CD_Trace_file extends CD_Trace {

	final static Logger logger = Logger.getLogger(CD_Trace_file.class);

	private static long cpt = 0;
	int id;
	MyFolder theTraceContainer;				// dossier de la trace 
	MyFile theMetaFile;						// meta data
	MyFile thePointsFile;						// les points
	MyFile thePointsMNTFile;				// les points "converti en mnt"
    private Cont_trace.ModeleTrace tracemnt;
    private Cont_trace.ModeleTrace trace;
	private Cont_trace laTrace ;				// pointeur vers la structure en ram
	private String cat;						// table categorie
	private int codeCouleur;
	boolean ddr;
	String urlVignette;

	private long version;
	private boolean enCreation;

    private String infosGuidage;

    /** creation depuis import clouddrive
     * @param descr
     * @param metaf
     * @param pointf
     * @param mntf
     * @param crf
     */
    CD_Trace_file(File descr, File metaf, File pointf, File mntf,  CD_Categorie_trace_file crf){
		logger.debug("Constructor CD_Trace_file (drive.model.File x 4 ) : "+crf);
		enCreation = true;
		categorie = crf;
		id = nouveauIdTrace();
        theTraceContainer = new MyFolder(descr,getFileName());
        theTraceContainer.setParent(((CD_Categorie_trace_file) categorie).theFolder);
		theTraceContainer.buildInLocal();
        theMetaFile = new MyFile(metaf, this.getMetaFileName(),theTraceContainer, new ModeleMetaTrace());
		thePointsFile  = new MyFile(pointf, this.getPointsFileName(), theTraceContainer, new Cont_trace.ModeleTraceCloud());
		thePointsMNTFile = new MyFile(mntf, this.getPointsMNTFileName(),theTraceContainer, new Cont_trace.ModeleTraceCloud());
		enCreation = false;
	}

    /** creation a partir d'une trace en ram, sauvee en fichiers locaux
     * @param qui la trace ram
     * @param catt categorie
     * @param dh date heure
     * @param isVisible visible ?
     * @param tt le type
     * @param zoom zoom
     * @param couleur couleur
     */
    CD_Trace_file(Cont_trace qui, String catt, Date dh, boolean isVisible,  Cont_trace.TypeTrace tt, int zoom, int couleur){
        id =  nouveauIdTrace();
        cat = catt;
        datedebut = dh.getTime();
        categorie = ((Mag_reperes_traces_file) ModeleCartes.getInstance().getCoucheTrace().mag_reperes_traces).findCatTraceById(catt);
        titre = DateFormat.getDateInstance(DateFormat.MEDIUM).format(datedebut);
        sous_titre = DateFormat.getTimeInstance().format(datedebut);
        infos_detail = "comment ...";
        this.zoom = zoom ;
        codeCouleur = couleur ;
        typetrace = qui.typeTrace.ordinal() ;
        visible = isVisible ;
        typetrace = tt.ordinal() ;
        id_ign = 0;
        version = 0;
        ddr = false;
        infosGuidage = "";
        urlVignette = "";

        try {
            if (categorie==null) {
                Mag_reperes_traces_file mag = (Mag_reperes_traces_file) ModeleCartes.getInstance().getCoucheTrace().mag_reperes_traces;
                logger.trace("Incoherence de structure reperes"+mag.hashCode()+" modeleCarte : "+ModeleCartes.getInstance().hashCode() + "  "+ mag.tableFolderTraces);
            }
        } catch (Exception e) {
            ;
        }
        theTraceContainer = new MyFolder(false ,getFileName(), titre, "default", false, MyFolder.TypeFolder.TRACE, ((CD_Categorie_trace_file) categorie).theFolder);
		theTraceContainer.buildInLocal();
		ModeleMetaTrace meta = new ModeleMetaTrace(id,id_ign,titre,sous_titre,visible, infos_detail, datedebut, date_expire, zoom, version, "", MyFolder.EtatSynchro.SYNCHRONISE, codeCouleur, typetrace, ddr, urlVignette, infosGuidage );
        theMetaFile = new MyFile(new java.io.File(theTraceContainer.getTheFileFolder(),this.getMetaFileName()),theTraceContainer,meta, false);
		theMetaFile.saveLocal();
		updateMetaData();
		thePointsFile  = new MyFile(new java.io.File(theTraceContainer.getTheFileFolder(),this.getPointsFileName()),theTraceContainer, qui.data_segs, false);
		thePointsFile.saveLocal();
		thePointsMNTFile = new MyFile(new java.io.File(theTraceContainer.getTheFileFolder(),this.getPointsMNTFileName()),theTraceContainer, qui.pts_profil,false);
		thePointsMNTFile.saveLocal();
	}


	/** creation a partir d'une trace en ram
	 * @param qui  trace en mem	
	 * @param fexist categorie existant
	 */
	CD_Trace_file(Cont_trace qui, CD_Categorie_trace_file fexist ){
		laTrace = qui;
		logger.debug("Constructor CD_Trace_file (Cont_trace) : "+fexist);
		enCreation = true;
		id = nouveauIdTrace();
		cat = qui.traceData.categorie.id;
		categorie = fexist;		
		titre = qui.getTitre();
		codeCouleur = qui.getCodeColor();
		typetrace = qui.typeTrace.ordinal() ;
		sous_titre = qui.getSousTitre();
		infos_detail = qui.getInfosDetail();
		ddr = false;
		urlVignette = "";
		zoom = qui.getZoom();
		datedebut = qui.getDateDebutAsLong();
		visible = qui.getVisible();
		id_ign = qui.traceData.id_ign;
		version = 0;
		infosGuidage = "";

        theTraceContainer = new MyFolder(false ,getFileName(), qui.getTitre(), "default", false, MyFolder.TypeFolder.TRACE, fexist.theFolder);
		theTraceContainer.buildInLocal();
	
		ModeleMetaTrace meta = new ModeleMetaTrace(id,id_ign,titre,sous_titre,visible, infos_detail, datedebut, date_expire, zoom, version, "", MyFolder.EtatSynchro.SYNCHRONISE, codeCouleur, typetrace, ddr, urlVignette, infosGuidage);
        theMetaFile = new MyFile(new java.io.File(theTraceContainer.getTheFileFolder(),getMetaFileName()),theTraceContainer, meta,false);
		theMetaFile.saveLocal();
		updateMetaData();
	
		Cont_trace.ModeleTraceCloud tt = new Cont_trace.ModeleTraceCloud();
        tt.setModel(qui.data_segs);
        thePointsFile  = new MyFile(new java.io.File(theTraceContainer.getTheFileFolder(),getPointsFileName()),theTraceContainer, tt, false);
		thePointsFile.saveLocal();
		// The MNT file gets its own ModeleTraceCloud object, separate from the points file.
		Cont_trace.ModeleTraceCloud ttMnt = new Cont_trace.ModeleTraceCloud();
		ttMnt.setModel(qui.pts_profil);
        thePointsMNTFile = new MyFile(new java.io.File(theTraceContainer.getTheFileFolder(),getPointsMNTFileName()),theTraceContainer, ttMnt, false);
		thePointsMNTFile.saveLocal();
		enCreation = false;

	}
	
	/** charger en ram à la demande à partie d'un folder répertoire dont on connait l'ID
	 * 	cas d'une trace présente en données (pas en cloud)
	 *  on construit une "trace file" avec os file sur le device
	 */
	CD_Trace_file(MyFolder t, CD_Categorie_trace_file fexist){
		logger.debug("Constructor CD_Trace_file (MyFolder) : "+fexist);
		enCreation = true;
		theTraceContainer=t;
		t.setParent(fexist.theFolder);
		// The folder id is the letter "T" followed by the numeric trace id, so "T42" gives 42. An
		// id whose remainder is not an integer throws NumberFormatException out of the
		// constructor.
		id = Integer.parseInt(theTraceContainer.getId().substring(1));
        // The meta file is always loaded, since updateMetaData reads its properties right after.
        theMetaFile = new MyFile( new java.io.File(theTraceContainer.getTheFileFolder(),getMetaFileName()),theTraceContainer, new ModeleMetaTrace(), true);
		categorie = fexist;
		updateMetaData();
		// updateMetaData must run before this line, because the visible flag it reads from the
		// meta file is passed on for both points files.
		thePointsFile  = new MyFile(new java.io.File(theTraceContainer.getTheFileFolder(),getPointsFileName()),theTraceContainer, new Cont_trace.ModeleTraceCloud(), visible);
		thePointsMNTFile = new MyFile(new java.io.File(theTraceContainer.getTheFileFolder(),getPointsMNTFileName()), theTraceContainer, new Cont_trace.ModeleTraceCloud(), visible);
		enCreation = false;
	}
	/**
	 * pour import parcours espace loisir ...
	 * import de parcours, :
	 * creation d'un répertoire ou l'on sauve tous les fichier
	 * @param r le parcours
	 * @param idCat
	 */
	CD_Trace_file (ParcoursEspaceLoisir r, String idCat){
		// id takes the value of id_ign, as it is parsed back from the folder name on reload. All
		// file names here are built from id_ign.
		id_ign = r.id_ign;
		id = r.id_ign;
		titre = r.titre;
		datedebut = r.dateModif;
		date_expire = r.dateExpire;
		sous_titre = r.sousTitre;
		typetrace = r.typeTrace.ordinal() ;
		visible = false;
		ddr = r.isDdR;
		urlVignette = r.urlVignette;
		infos_detail = r.infosDetail;
		zoom = ModeleCartes.getInstance().getZoomCourant();
		categorie = ((Mag_reperes_traces_file) ModeleCartes.getInstance().getCoucheTrace().mag_reperes_traces).findCatTraceById(idCat);
		version = 0;
		infosGuidage = "";
		logger.debug("new cd trace file. stitre = "+sous_titre);
		// The folder and files are named after id_ign, so two imports with the same id_ign share
		// the same names.
		theTraceContainer = new MyFolder(false ,getIGNFileName(), titre, "default", false, MyFolder.TypeFolder.TRACE, ((CD_Categorie_trace_file) categorie).theFolder);
		theTraceContainer.buildInLocal();
		ModeleMetaTrace meta = new ModeleMetaTrace(id,id_ign,titre,sous_titre,visible, infos_detail, datedebut, date_expire, zoom, version, "", MyFolder.EtatSynchro.SYNCHRONISE, codeCouleur, typetrace, ddr, urlVignette, infosGuidage );
        theMetaFile = new MyFile(new java.io.File(theTraceContainer.getTheFileFolder(),this.getIGNMetaFileName()),theTraceContainer,meta, false);
		theMetaFile.saveLocal();
		updateMetaData();
		thePointsFile  = new MyFile(new java.io.File(theTraceContainer.getTheFileFolder(),this.getIGNPointsFileName()),theTraceContainer, r.data_segs,false);
		thePointsFile.saveLocal();
		thePointsMNTFile = new MyFile(new java.io.File(theTraceContainer.getTheFileFolder(),this.getIGNPointsMNTFileName()),theTraceContainer, r.pts_profil,false);
		thePointsMNTFile.saveLocal();
	}
	
	/** test existance physique des fichiers
	 */
	boolean exist(){
		// Unlike isCorrecte, this also checks the folder itself and assumes none of the MyFile
		// fields is null.
		return (theTraceContainer.getTheFileFolder().exists()
                && theMetaFile.getTheFile().exists()
				&& thePointsFile.getTheFile().exists()
				&& thePointsMNTFile.getTheFile().exists() );
	}

	void logInfos(String msg){
		logger.debug(msg+" -- points + "+thePointsFile.getTheFile().length()+" meta : "+theMetaFile.getTheFile().length());
	}
	
	/**  construction d'un id  de trace
	 * 
	 * @return l'id
	 */
	static int nouveauIdTrace(){
		// Reads the last used id from the sequence file, adds one and writes it back, so each call
		// returns a new id as long as the file can be written. A missing or unreadable file is
		// restarted from the current time in seconds. An error on writing gives 999999, and later
		// calls may then return 999999 again.
		int id;
        java.io.File fich = new java.io.File(TileCache.getTelvarelDataDir(),"Groupes_traces/sequence_traces");
		try {
			try {
				DataInputStream s = new DataInputStream(new FileInputStream (fich));
				id = s.readInt();
				id ++;
				s.close();
			} catch(IOException e){
				logger.trace("erreur nouveauIdTrace : "+e.toString());
				id = (int) (System.currentTimeMillis() / 1000);
			}
			DataOutputStream out = new DataOutputStream( new FileOutputStream(fich));
			out.writeInt(id);
			out.close();
		} catch(IOException e){
			id=999999 ;
			logger.trace("erreur nouveauIdTrace : "+e.toString());
		}
		return id;
	}

	/**
	 * @return nom de fichier en fonction de son id de trace propre à Telvarel
	 */
	String getFileName(){
		return "T"+id;
	}

	/**
	 * @return nom de fichier en fonction de son id de trace externe  (ign)
	 */
	String getIGNFileName(){
		return "T"+id_ign;
	}
	/**
	 * @return nom de fichier en fonction de son id de trace propre à Telvarel
	 */
	String getMetaFileName(){
		return "T"+id+".meta";
	}
	/**
	 * @return nom de fichier en fonction de son id de trace externe  (ign)
	 */
	String getIGNMetaFileName(){
		return "T"+id_ign+".meta";
	}
	/**
	 * @return nom de fichier en fonction de son id de trace propre à Telvarel
	 */
	String getPointsFileName(){
		return "T"+id+".poi";
	}
	/**
	 * @return nom de fichier en fonction de son id de trace IGN
	 */
	String getIGNPointsFileName(){
		return "T"+id_ign+".poi";
	}
	/**
	 * @return nom de fichier en fonction de son id de trace - pour MNT
	 */
	String getPointsMNTFileName(){
		return "T"+id+".mnt";
	}
	/**
	 * @return nom de fichier en fonction de son id de trace ign - pour MNT
	 */
	String getIGNPointsMNTFileName(){
		return "T"+id_ign+".mnt";
	}

    /** retourne le nom de fichier icone.
     * @return nom de fichier en fonction de son id de trace ign
     */
    String getIconeFileName() {
        return "T"+id_ign+".ico";
    }

    /** mise à jour des data de la trace
	 * @param data
	 */
	void majDataPoints(MyFile.Data data){
		this.thePointsFile.data=data;
	}
	
	/** mise à jour des data du mnt de la trace
	 * @param data
	 */
	void majDataPointsMNT(MyFile.Data data){
		this.thePointsMNTFile.data=data;
	}

	/** on charge les données dans les champs de la trace à partir de la table des data (qui vient d'être lue)
	 * 
	 */
	void updateMetaData(){
		// Fields are read one after another. If a numeric key is missing or cannot be parsed, the
		// exception is caught and logged, and every field after it keeps its previous value. A
		// null meta data object leaves all fields unchanged.
		try {
			ModeleMetaTrace ps = (ModeleMetaTrace) theMetaFile.data;
			if (ps != null){
				titre = ps.prop.getProperty("titre");
				// Missing titles fall back to "???" so callers never receive null here.
				if (titre == null) titre ="???";
				sous_titre = ps.prop.getProperty("sous_titre");
				if (sous_titre == null) sous_titre ="???";
				infos_detail = ps.prop.getProperty("infos_detail");
				datedebut = Long.parseLong(ps.prop.getProperty("date_debut"));
				id_ign = Integer.parseInt(ps.prop.getProperty("id_ign"));				
				visible = Boolean.parseBoolean(ps.prop.getProperty("visible"));	
				zoom = Integer.parseInt(ps.prop.getProperty("zoom"));
				version = Long.parseLong(ps.prop.getProperty("version"));
				theMetaFile.setDriveId(ps.prop.getProperty("did"));
				codeCouleur = PaletteCouleur.getInstance().codeCouleurToFormatInterne( ps.prop.getProperty("codeCouleur"));
                // Meta files without a typeTrace key are read as type 0.
                typetrace = Integer.parseInt(ps.prop.getProperty("typeTrace", "0"));
                ddr =Boolean.parseBoolean(ps.prop.getProperty("ddr"));
				urlVignette = ps.prop.getProperty("urlVignette");
				// A missing infosGuidage key gives "" rather than null.
				infosGuidage =ps.prop.getProperty("infosGuidage","");
			}
		} catch (Exception e) {
			logger.debug("updateData");
		}
	}

	/**
	 * on commence par mettre à jour les datas
	 * @return Cont trace de la trace
	 */
	@Override
	Cont_trace restaurer(){		
		updateMetaData();
		laTrace = super.restaurer();
		return laTrace;
	}

	/** sauve les metas à partir de la ram - sur fichier interne
	 */
	ModeleMetaTrace saveMetaToFile(){
		logger.debug(" Trace saveMetaToFile");
		ModeleMetaTrace meta = new ModeleMetaTrace(id,id_ign,titre,sous_titre,visible, infos_detail, datedebut, date_expire, zoom, version, "", MyFolder.EtatSynchro.SYNCHRONISE, codeCouleur, typetrace, ddr, urlVignette, infosGuidage);
        theMetaFile = new MyFile(new java.io.File(theTraceContainer.getTheFileFolder(),getMetaFileName()),theTraceContainer, meta, false);

		theMetaFile.saveLocal();
		return meta;
	}

	/** Sauve les points de la trace à partir des data de la mtc
	 * @param mtc modele de  points 
     * @param cloud
     * @return modele ecrit
     */
    Cont_trace.ModeleTraceCloud savePointsToFile(Cont_trace.ModeleTrace mtc, boolean cloud){
		logger.debug("Trace savePointsToFile");
		Cont_trace.ModeleTraceCloud tt = new Cont_trace.ModeleTraceCloud();
		tt.setModel(mtc);
        thePointsFile  = new MyFile(cloud, getPointsFileName(), titre, tt);
		thePointsFile.saveIn(theTraceContainer);
		return tt;
	}
	
	/** Sauve les points du mnt de la trace à partir des data de la mtc
	 * @param mtc modele de  points 
     * @param cloud
     * @return modele ecrit
     */
    Cont_trace.ModeleTraceCloud savePointsMNTToFile(Cont_trace.ModeleTrace mtc,boolean cloud){
		logger.debug("Trace savePointsMNTToFile");
		Cont_trace.ModeleTraceCloud tt = new Cont_trace.ModeleTraceCloud();
		tt.setModel(mtc);
       thePointsMNTFile  = new MyFile(cloud, getPointsMNTFileName(), titre, tt);
		thePointsMNTFile.saveIn(theTraceContainer);
		return tt;
	}

	/** On change de categorie : le dossier de la trace est deplace vers la categorie destination,
	 * puis le service cloud est prevenu si l'ancienne ou la nouvelle categorie est sur le cloud
	 * */
	@Override
	void setCategorie( CD_Categorie_trace  cr) {
        // The move uses the old category, so it must happen before categorie is reassigned below.
        CD_Categorie_trace_file crud = ((CD_Categorie_trace_file) categorie);
        crud.move(theTraceContainer, (CD_Categorie_trace_file) cr);
		// The old category is tested here, before reassignment. The delete-folder request carries the
		// drive folder id of the trace.
		if (((CD_Categorie_trace_file) categorie).isInCloud()) {
			try {
				TelvarelApplication.mServiceCloud.send(Message.obtain(null, Cloud.REQUETE_DELETE_FOLDER, this.theTraceContainer.getDriveFolderId()));
			} catch (RemoteException e) {
				logger.debug(e.toString());
			} catch (NullPointerException ee) {
				logger.trace("ERROR : Telvarel Cloud service not available");
				Toast.makeText(TelvarelApplication.getInstance().getCurrentActivity(), "Telvarel Cloud service not available", Toast.LENGTH_SHORT).show();
			}
		}
		// From here on categorie is the destination, so the next test and the upload request refer to
		// the new category.
		categorie = cr;
		if (((CD_Categorie_trace_file) cr).isInCloud()) {
			try {
				TelvarelApplication.mServiceCloud.send(Message.obtain(null, Cloud.REQUETE_UPLOAD_TRACE_FILES, this));
			} catch (RemoteException e) {
				logger.debug(e.toString());
			} catch (NullPointerException ee) {
				logger.trace("ERROR : Telvarel Cloud service not available");
				Toast.makeText(TelvarelApplication.getInstance().getCurrentActivity(), "Telvarel Cloud service not available", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/** on teste l'existance des fichiers
	 * @return true si la trace est correcte
	 */
	boolean isCorrecte(){
		boolean bok = true;
		// Null file objects count as missing, so this never throws for a partially built trace.
		if ( (theMetaFile == null) || (theMetaFile.getTheFile() == null) ||  ! theMetaFile.getTheFile().exists() ) bok = false;
		if ( (thePointsFile == null) || (thePointsFile.getTheFile() == null) ||  ! thePointsFile.getTheFile().exists() ) bok = false;
		if ( (thePointsMNTFile == null) || (thePointsMNTFile.getTheFile() == null) ||  ! thePointsMNTFile.getTheFile().exists() ) bok = false;
		return bok;
	}

	/* true si le dossier de la trace et ses trois fichiers sont synchronises
	 * 
	 */
	boolean isSynchronized(){
		boolean bok = true;
		// All four items, the folder and its three files, must be SYNCHRONISE for true.
		if (theTraceContainer.getEtatSynchro() != MyFolder.EtatSynchro.SYNCHRONISE) bok=false;
		if (thePointsFile.getEtatSynchro() != MyFolder.EtatSynchro.SYNCHRONISE) bok=false;
		if (thePointsMNTFile.getEtatSynchro() != MyFolder.EtatSynchro.SYNCHRONISE) bok=false;
		if (theMetaFile.getEtatSynchro() != MyFolder.EtatSynchro.SYNCHRONISE) bok=false;
		return bok;
	}
	/**	le répertoire de la trace est migré *à plat* sur le cloud, si la trace est correcte
	 * 
	 */
	void migrateToCloud(){
		// Migration only happens when all three files exist on disk. Otherwise the trace is only
		// logged.
		if (this.isCorrecte()){
			this.theTraceContainer.migrateToCloud(false);
			// For a hidden trace the points content is read from disk first, so that content is
			// present before the points files are migrated.
			if (!getVisible()) {
				this.thePointsFile.loadContentLocal();
				this.thePointsMNTFile.loadContentLocal();
			}
			this.thePointsFile.migrateToCloud();
			this.thePointsMNTFile.migrateToCloud();
			this.theMetaFile.migrateToCloud();
		} else {			
			logger.trace("trace incorrecte "+getTitre()+" fichier : "+getFileName());
		}
	}
	
	/** les fichiers sont rappatries, locallement, les id du cloud sont remis à rien.
	 * 
	 */
	void migrateToLocal(){
	
		// Drive ids are set to "" and each object is saved locally, which detaches the folder and
		// all three files from their cloud copies.
		theTraceContainer.setDriveFolderId("");
		theTraceContainer.saveLocal();
		theMetaFile.setDriveId("");
		theMetaFile.saveLocal();
		// Hidden traces have their points content loaded before the save, so that the save writes
		// the contents back.
		if (!getVisible()) {
			thePointsFile.loadContentLocal();
			thePointsMNTFile.loadContentLocal();
		}
		thePointsFile.setDriveId("");
		thePointsFile.saveLocal();
		thePointsMNTFile.setDriveId("");
		thePointsMNTFile.saveLocal();
	}
	
	/** detruit localement la trace (inconditionnellement)
	 */
	void deleteLocal(){
		theTraceContainer.delete(true,true);
	}
	
	
	@Override
	void delete(){	
		logger.trace("delete trace : "+titre);
		theTraceContainer.delete(false,true);
	}

	/** permet de bloquer le prochain sync (ex. à l'import des renseignements IGN)
	 * 
	 */
	
	private boolean blockSync = false;
	
	void setBlockSync(){
		blockSync=true;
	}
	
	/** on synchro les données de la TRACE, cad des DATA
	 *  idem à Cont trace
	 */

	@Override
	void sync(boolean toClouToo){
		// blockSync skips exactly one sync, then resets itself. The version is not incremented for
		// the skipped call.
		if (!blockSync) {
			logger.debug("sync CD_Trace_file");
			// The version goes up by one on every sync that is not blocked. The current drive id
			// is carried into the new meta so the update stays tied to the same cloud file.
			version ++;
			ModeleMetaTrace meta = new ModeleMetaTrace(id,id_ign,titre,sous_titre,visible, infos_detail, datedebut, date_expire, zoom, version, theMetaFile.getDriveId(), MyFolder.EtatSynchro.SYNCHRONISE, codeCouleur, typetrace, ddr, urlVignette,infosGuidage);
            theMetaFile.update(meta,toClouToo);
		} else blockSync=false;
	}

	@Override
	void sync(){
		sync(true);
	}
	
	/**
	 * @return les fichers de meta
	 */
	MyFile getMyFile(){
		return theMetaFile;
	}

	/** Classe de données des meta data d'une trace, stockees sous forme de Properties.
	 *
	 */

	 static class ModeleMetaTrace implements MyFile.Data {
		static final long serialVersionUID = 2000L;
		private Properties prop;

		ModeleMetaTrace() {
			prop = new Properties();
		}

		ModeleMetaTrace(int id, int id_ign, String titre, String sous_titre, boolean visible, String infos_detail, long datedebut, long dateExp, int zoom, long version, String drivId, MyFolder.EtatSynchro es, int codeCouleur, int typetrace, boolean ddr, String urlVignette, String infosGuidage) {
			prop  =  new Properties();
			// A null string is stored as "" because Properties rejects null values.
			prop.setProperty("did",drivId==null?"":drivId);
			prop.setProperty("titre",titre==null?"":titre);
			prop.setProperty("sous_titre",sous_titre==null?"":sous_titre);
			prop.setProperty("infos_detail",infos_detail==null?"":infos_detail);
			prop.setProperty("date_debut",""+datedebut);
			prop.setProperty("date_expire",""+dateExp);
			prop.setProperty("id_ign",""+id_ign);
			prop.setProperty("visible", ""+visible);
			prop.setProperty("zoom", ""+zoom);
			prop.setProperty("version", ""+version);
			// The colour is written in the palette's external format. updateMetaData converts it
			// back with codeCouleurToFormatInterne.
			prop.setProperty("codeCouleur",PaletteCouleur.getInstance().codeCouleurToFormatExterne(codeCouleur));
            prop.setProperty("typeTrace",""+typetrace);
			prop.setProperty("etatSynchro",es.toString());
			prop.setProperty("ddr",""+ddr);
			prop.setProperty("urlVignette",""+urlVignette);
			prop.setProperty("infosGuidage",""+infosGuidage);
		}

		@Override
		public void setDid(String id){
			prop.setProperty("did",id==null?"":id);
		}	
		
		@Override
		public String getDid(){
			return prop.getProperty("did");
		}
		@Override
		public void setVersion(long v) {
			prop.setProperty("version", ""+v);
		}
		@Override
		public String getVersion(){
			return prop.getProperty("version");
		}
		@Override
		public long getVersionLong(){
			// Throws if the version key is missing or not a number.
			return Long.parseLong(prop.getProperty("version"));
		}
		@Override
		public boolean save(java.io.File fi){
			boolean buf = true;
			try {
					// Every property is written as text. A failed write returns false instead of
					// throwing.
					FileOutputStream  resource = new FileOutputStream (fi);				
					prop.store(resource,"waypoint data");
					resource.close();
			} catch (IOException e) {
					buf = false;
					logger.debug(e.toString());
			}
			return buf;
		}
		@Override
		public ModeleMetaTrace loadFromFile(java.io.File fi) {
			try {
				// Load errors are only logged, and the object is returned with whatever properties
				// it already held.
				FileInputStream resource = new FileInputStream (fi);				
				prop.load(resource);
				resource.close();
		    }catch (Exception e ) {
		    	logger.debug(e.toString());
		    }
			return this;
		}
		@Override
		public ModeleMetaTrace loadFromStream(InputStream is) {
			try {
				prop.load(is);			
			}catch (Exception e ) {
				logger.debug(e.toString());
			}
			return this;
		}

		@Override
		public String toString(){
			return prop.toString();
		}

		@Override
		public MyFolder.EtatSynchro getEtatSynchro(){
			MyFolder.EtatSynchro es;
			try {
				// A missing or unknown etatSynchro value is treated as SYNCHRONISE.
				es = MyFolder.EtatSynchro.valueOf(prop.getProperty("etatSynchro"));
			} catch (Exception ee) {
				es=MyFolder.EtatSynchro.SYNCHRONISE;
			}
			return es;
		}
	
		@Override
		public void setEtatSynchro( MyFolder.EtatSynchro es){
			prop.setProperty("etatSynchro",es.toString());
		}
		
		void eraseDids(){
			prop.setProperty("did","");
		}

		@Override
		public ModeleMetaTrace cloner() {
			// Returns the same instance, so any change to the "clone" also changes the original.
			return this;
		}
	}

	void renewId() {
		id = nouveauIdTrace();
	}
	
	@Override
	public String toString() {
		// Reads categorie.nom, so categorie must be set before this is called.
		return String.format( "CD_trace_file id %d %s %s %s  %s %d %s" ,id, titre, sous_titre, infos_detail, categorie.nom, version, theMetaFile.getDriveId());
	}
	
	/**
	 * @param fexist
	 * @return la trace de la table de trace identifiee par le cd en parametres
	 */
	Cont_trace getTrace(CD_Categorie_trace_file fexist) {
		Mag_reperes_traces_file mag = (Mag_reperes_traces_file) ModeleCartes.getInstance().getCoucheTrace().mag_reperes_traces;
		GroupeTraces table = mag.tables_groupes_traces.get(fexist.id);
		if (table != null) {
			for (Cont_trace t : table ) {

				// Matching goes through equals, so cloud traces are found by drive folder id and
				// local ones by integer id.
				if (t.traceData.equals(this)) return t;
			}
		}
		return null;
	}
	
	/**
	 * @return true si même drive ID ou si integers ID egaux
	 */
	@Override
	public boolean equals(Object o){
		boolean result = false;
		if (o instanceof CD_Trace_file) {
			CD_Trace_file cd = (CD_Trace_file) o;
			// Drive folder ids are compared only when both traces are in the cloud. Otherwise the
			// local integer ids decide.
			if ((theTraceContainer.isInCloud()) && (cd.theTraceContainer.isInCloud())) {
					result = cd.theTraceContainer.getDriveFolderId().equals(this.theTraceContainer.getDriveFolderId());
			}else {
				result = (cd.id == this.id);
			}
		}
		return result;
	}

	/**
	 * @return etat de synchro des meta
	 */
	MyFolder.EtatSynchro getEtatSynchro(){
		// The state comes from the meta file data only, not from the folder or the points files.
		return theMetaFile.data.getEtatSynchro() ;
	}

	@Override
	void setColorTrace(int c){
		this.codeCouleur = c;
		// Each colour or guidance change calls sync, which also increments the version and pushes
		// the meta to the cloud.
		sync();
	}
	
	void setInfosGuidage(String ig){
		infosGuidage = ig;
		sync();
	}
	
	String getInfosGuidage() { return  infosGuidage ;}
	
	@Override
	int getColorTrace(){
		return codeCouleur;
	}

	java.io.File getIconeFile(){
		return new java.io.File (theTraceContainer.getTheFileFolder(), getIconeFileName());
	}

	String getIconePathName(){
		// Builds the same path as getIconeFile, named from id_ign rather than id.
		return theTraceContainer.getTheFileFolder().getAbsolutePath()+"/"+getIconeFileName();
	}

	enum TypeTrace {
		POSITION,
		RECHERCHE,
		MANUEL,
		BALISE,
		MESURE,
		PERSISTANT
	}

}
