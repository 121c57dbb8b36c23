/*
 * Keeps one trace category (group of traces) in step with a folder object that is stored locally
 * or in the cloud. Each constructor fills the inherited id, name, picto code and personal flag and
 * either wraps a given folder or builds a new one of type GTRACES. Setters and sync() push the
 * name and picto code into that folder, and update() chooses between metadata refresh, migration
 * to the cloud or migration back to local storage. The traces of the category are found by its id
 * in the map layer's trace store, and each is migrated along with the folder.
 */
package com.telvarel;

import android.os.Message;
import android.os.RemoteException;

import com.telvarel.common.presentation.dialogs.MessageUsagerKt;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CD_Categorie_trace_file extends CD_Categorie_trace {
	static final Logger logger = Logger.getLogger(CD_Categorie_trace_file.class);
	private static int dernierIdSecours = 0;
	private boolean migrationToCloudEnCours = false;
	MyFolder theFolder;

	CD_Categorie_trace_file(CD_Categorie_trace cat, boolean incloud) {
		// A source id containing "nouveau_" gets a fresh id from the sequence; for example,
		// "nouveau_3" becomes "GTrace_42" when the sequence file holds 41. Any other id is kept as
		// it is.
		if (cat.id.contains("nouveau_")){
			id = "GTrace_" + nouveauIdGroupeTrace();
			nom = cat.nom;
		}else{
			id = cat.id;
			nom = cat.nom;
		}
		codePicto = cat.codePicto;
		categoriePerso = cat.categoriePerso;
		theFolder = new MyFolder(incloud, id, nom, codePicto, categoriePerso,MyFolder.TypeFolder.GTRACES);
	}
	/**
	 * Takes every field from an existing folder and keeps that folder as the backing one, so no
	 * new folder is created.
	 */
	CD_Categorie_trace_file(MyFolder folder) {
		theFolder = folder;
		id = folder.getId();
		nom = folder.getTitle();
		codePicto = folder.getCodePicto();
		logger.debug("----------------------------- " + codePicto);
		categoriePerso = folder.getCategoriePerso();
	}
	CD_Categorie_trace_file(String id, String codePicto, String nom, boolean incloud) {
		this.id = id;
		this.nom = nom;
		this.codePicto = codePicto;
		this.categoriePerso = true;
		theFolder = new MyFolder(incloud, id, nom, codePicto, categoriePerso,MyFolder.TypeFolder.GTRACES);
	}
	CD_Categorie_trace_file(String id, String codePicto, String nom, boolean incloud, boolean catperso) {
		this.id = id;
		this.nom = nom;
		this.codePicto = codePicto;
		this.categoriePerso = catperso;
		theFolder = new MyFolder(incloud, id, nom, codePicto, categoriePerso,MyFolder.TypeFolder.GTRACES);
	}
	boolean exist() {
		return theFolder.getTheFileFolder().exists();
	}
	/**
	 * Creates a new personal category with the picto code "default_trace" and a freshly numbered
	 * "GTrace_" id, by going through the four-argument constructor.
	 */
	CD_Categorie_trace_file(String nom, boolean incloud) {
		this("GTrace_" + nouveauIdGroupeTrace(), "default_trace", nom, incloud);
	}
	/**
	 * Copies the folder's title, picto code and personal flag into this object, then passes the
	 * same folder to theFolder.update().
	 */
	void refresh(MyFolder folder) {
		this.nom = folder.getTitle();
		this.codePicto = folder.getCodePicto();
		this.categoriePerso = folder.getCategoriePerso();
		theFolder.update(folder);
	}

	void finMigration() {
		migrationToCloudEnCours = false;
	}

	boolean isMigrationEnCours() {
		return migrationToCloudEnCours;
	}
	void migrateToCloud() {
		if (!Cloud.getInstance().isRestaurationEnCours()) {
			try {
				// Messages REQUETE_SERVICE_SHOW_CLOUD_ACTIVITY and REQUETE_SERVICE_HIDE_CLOUD_ACTIVITY to
				// the cloud service bracket the migration: SHOW is sent before the folder and its
				// traces move, HIDE after. A failed send is only logged and the migration still runs.
				TelvarelApplication.mServiceCloud.send(Message.obtain(null, Cloud.REQUETE_SERVICE_SHOW_CLOUD_ACTIVITY,
						CD_Categorie_trace_file.this));
			} catch (RemoteException e) {
				logger.debug(e.toString());
			}
			// The flag is set before the folder moves and stays true after this method returns,
			// until finMigration() clears it.
			migrationToCloudEnCours = true;
			theFolder.migrateToCloud(false);
			// on migre les traces de cette catégorie
			for (CD_Trace_file t : ((Mag_reperes_traces_file)ModeleCartes.getInstance().getCoucheTrace().mag_reperes_traces).getCDTraceFile(id)) {
				t.migrateToCloud();
			}
			try {
				TelvarelApplication.mServiceCloud.send(Message.obtain(null, Cloud.REQUETE_SERVICE_HIDE_CLOUD_ACTIVITY, CD_Categorie_trace_file.this));
			} catch (RemoteException e) {
				logger.debug(e.toString());
			}
		}else {
			// While a cloud restore is running, nothing is migrated and the user only gets a
			// warning.
			MessageUsagerKt.warningUsager(Cont_traces.cont_traces, TelvarelApplication.getInstance().getString(R.string.migration_impossible));
		}
	}

	void update(boolean incav, boolean incap) {
		logger.debug("update " + incav + " " + incap);
		// The title is compared before setTitle below; if the order were swapped, the two would
		// always be equal and a renamed cloud folder would never get its metadata refreshed.
		boolean udpateCloud = !theFolder.getTitle().equals(nom);
		theFolder.setCodePicto(codePicto);
		theFolder.setTitle(nom);
		// Four cases: both flags true refreshes the cloud metadata only on a rename; incap alone
		// migrates to the cloud; incav alone clears the cloud image and drive folder id and moves
		// each trace to local; both false only sets the title and picto.
		if (incap) {
			if (incav) {
				if (udpateCloud) {
					theFolder.majMetadonnées(false," update CD-Categorie 3");
				}
			} else {
				this.migrateToCloud();
			}
		} else {
			if (incav) {
				theFolder.deleteCloudImage();
				theFolder.setDriveFolderId("");
				theFolder.majMetadonnées(true," update CD-Categorie 4");
				for (CD_Trace_file t : ((Mag_reperes_traces_file)ModeleCartes.getInstance().getCoucheTrace().mag_reperes_traces).getCDTraceFile(id)) {
					t.migrateToLocal();
				}
			}
		}
	}

	/**
	 * Reads the last id from the sequence file, adds one and writes it back. With 41 stored it
	 * returns 42 and stores 42. Any IO error, including a missing file, returns an id derived from
	 * the clock, strictly increasing within this process, and leaves the file unchanged. The read
	 * and write are not atomic.
	 */
	static int nouveauIdGroupeTrace() {
		int val;
		File fichierSequence = new File(TileCache.getTelvarelDataDir(), "Groupes_traces/sequence_gtraces");
		try {
			DataInputStream in = new DataInputStream(new FileInputStream(fichierSequence));
			val = in.readInt() + 1;
			in.close();
			DataOutputStream out = new DataOutputStream(new FileOutputStream(fichierSequence));
			out.writeInt(val);
			out.close();
		} catch (IOException e) {
			logger.error("erreur nouveauIdGroupeTrace ", e);
			dernierIdSecours = Math.max(dernierIdSecours + 1, (int) (System.currentTimeMillis() / 1000));
			val = dernierIdSecours;
		}
		return val;
	}
	List<Cont_trace> getListTraces() {
		logger.debug("Debut Get liste des traces du goupe : " + id + "did " + theFolder.getDriveFolderId() + " " + theFolder.getDriveSpace());
		List<Cont_trace> liste_CDTraces = new ArrayList<Cont_trace>();
		return ModeleCartes.getInstance().getCoucheTrace().mag_reperes_traces.tables_groupes_traces.get(id);
	}
	/**
	 * Builds a new CD_Trace_file for each local subfolder on every call, with this category as the
	 * parent, so the returned list is never shared between callers.
	 */
	List<CD_Trace> getList() {
		logger.debug("Debut Get liste des traces du goupe : " + id + "did " + theFolder.getDriveFolderId() + " " + theFolder.getDriveSpace());
		List<CD_Trace> liste_CDTraces = new ArrayList<CD_Trace>();
		for (MyFolder folder : theFolder.getLocalFolders()) {
			liste_CDTraces.add(new CD_Trace_file(folder, this));
		}
		logger.debug("Fin Get liste des traces du goupe : " + id);
		return liste_CDTraces;
	}
	@Override
	void sync() {
		theFolder.setCodePicto(codePicto);
		theFolder.setTitle(nom);
		theFolder.sync();
	}
	public boolean isInCloud() {
		return theFolder.isInCloud();
	}
	public void move(MyFile f, CD_Categorie_trace_file desti) {
		theFolder.move(f, desti.theFolder);
	}
	public void move(MyFolder f, CD_Categorie_trace_file desti) {
		theFolder.move(f, desti.theFolder);
	}
	/**
	 * Finds the category by id in the map layer's trace store and deletes its folder.
	 */
	static void delete(String gname) {
		logger.trace("delete " + gname);
		Mag_reperes_traces_file mag = (Mag_reperes_traces_file)ModeleCartes.getInstance().getCoucheTrace().mag_reperes_traces;
		final CD_Categorie_trace_file catg = mag.findCatTraceById(gname);
		catg.delete();
	}
	void delete() {
		theFolder.delete(false,false);
	}
	/**
	 * Only the field changes while theFolder is still null; otherwise the folder gets the same id.
	 */
	void setId(String id) {
		this.id = id;
		if (this.theFolder != null)
			this.theFolder.setId(id);
	}
	@Override
	String getCodePicto() {
		return codePicto;
	}
	@Override
	long getColorAsLong() {
		// A picto code that is not a number falls back to palette index 0; for example,
		// "default_trace" gives the colour at index 0, while "7" gives index 7.
		int numcoul = 0;
		try {
			numcoul = Integer.parseInt(getCodePicto());
		}catch (Exception e){}
		return ModeleCartes.getInstance().getPaletteCouleur().getColorAsLong(numcoul);
	}
	@Override
	void setCodePicto(String codePicto) {
		this.codePicto = codePicto;
		sync();
	}
	@Override
	void setNom(String nom) {
		this.nom = nom;
		sync();
	}
	long getVersion() {
		return theFolder.getVersion();
	}
	@Override
	public String toString(){
		return ("id:" + id +" nom:" + nom+" codePicto"+codePicto+" did "+theFolder.getDriveFolderId());
	}

}
