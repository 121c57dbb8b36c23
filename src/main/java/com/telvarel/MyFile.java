/*
 * Keeps one record as a local file named by its id inside the parent folder's directory, with its
 * content, drive id, version and sync state held in a pluggable Data object. Local reads and
 * writes go through Data's file methods. Cloud creates, updates and deletes are sent as Messages
 * to the cloud service, while the cloud-built constructor and loadContentCloud download content
 * straight from Drive. Most methods dereference parent and data, so both must be set before
 * getTheFile, isInCloud or any save is used.
 */
package com.telvarel;

import android.os.Message;
import android.os.RemoteException;
import android.widget.Toast;

import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

public class MyFile {
    private static final Logger logger = Logger.getLogger(MyFile.class);


	/**
	 * Only TERMINEE makes hasMigrated true; the cloud-based constructors start at TERMINEE and the
	 * local ones at INEXISTANTE.
	 */
	enum EtatMigration {INEXISTANTE,ENCOURS,TERMINEE};

	private EtatMigration etatMigration;
	
	Data data;

	Runnable asuivre;

	/**
	 * Set through setDeleteAfterCloud and consumed by supprimerLeDoublon(false), which clears it
	 * after deleting.
	 */
	boolean deleteAfterCloud = false;
	/**
	 * Records the parent only when saveIn is asked to hold back the cloud request.
	 */
	MyFolder parentDiffered;


	void setTheFile(java.io.File f) {
	}

	void setDeleteAfterCloud(boolean dac) {
		deleteAfterCloud = dac;
	}


	/**
	 * Runs in two phases: before the cloud step it deletes the local copy only when the file has
	 * no drive id and its name lacks "AUTO"; after it, it deletes only if flagged, then clears the
	 * flag so a repeat call does nothing.
	 */
	void supprimerLeDoublon(boolean beforeCloud) {

		if (beforeCloud && !isInCloud())
		{
			if (!getTheFile().getName().contains("AUTO"))
			{
				getTheFile().delete();
				logger.trace("supprimerLeDoublon 1" + getTheFile().getAbsolutePath());
			}
		}
		else if (!beforeCloud && deleteAfterCloud)
		{
			getTheFile().delete();
			logger.trace("supprimerLeDoublon 2" + getTheFile().getAbsolutePath());

			deleteAfterCloud = false;

		}
	}


	private String id;
	MyFolder parent;


	public void setId(String name) {
		id = name;
	}


	@Override
	public String toString() {
		return "MyFile : id -> " + id + " incloud -> " + isInCloud();
	}

	String getId() {
		return id;
	}

	/**
	 * Builds a new path on each call from the parent's folder and the id, without checking the
	 * disk.
	 */
	java.io.File getTheFile() {

		return new java.io.File(parent.getTheFileFolder(),id);
	}


	void setTheParent(MyFolder mf) {
		parent = mf;

	}


	void setAsuivre(Runnable as) {
		asuivre = as;

	}


	String getDriveId() {
		return data.getDid();
	}


	void setDriveId(String did) {
		data.setDid(did);
	}


	String getVersion() {
		return data.getVersion();
	}


	void setVersion(long v) {
		data.setVersion(v);
	}

	/**
	 * Both this file and its parent folder must qualify for the file to be public.
	 */
	boolean isPublic() {
		return isInCloud() && parent.isPublic();
	}


	/**
	 * Builds the file from its cloud counterpart and saves the downloaded data locally.
	 */
	MyFile(File mf, String id, MyFolder par, Data dat) {

		// Downloads the content of mf by its drive id and stores it locally with mf's version;
		// passing false avoids a second metadata request for the version.
		this.id = id;
		etatMigration = EtatMigration.TERMINEE;
		parent = par;
		data = dat;
		logger.debug("constructor MyFile from File cloud " + getTheFile().getName());
		saveLocal(mf.getId(), mf.getVersion().longValue(), false);

	}

	/**
	 * Builds the file from a local file, creating it if missing.
	 * Loads the whole data when chargerlesdata is set, otherwise only its version.
	 */
	MyFile(java.io.File f, MyFolder parent, Data dat, boolean chargerlesdata) {

		this.parent = parent;
		etatMigration = EtatMigration.INEXISTANTE;
		id = f.getName();
		// Creates an empty file if missing; a creation failure is only printed, and loading then
		// goes ahead.
		if (!f.exists()) {
			try {
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		this.data = dat;
		// With chargerlesdata the loaded Data replaces dat entirely; otherwise only its version is
		// copied into dat. A null result leaves dat unchanged.
		Data da = dat.loadFromFile(f);
		if (chargerlesdata) {
			if (da != null) this.data = da;
		}
		else if (da != null) this.data.setVersion(da.getVersionLong());

	}

	MyFile(String parentdid, String id, MyFolder par, Data dat) {

		// parentdid is not used, and nothing is read or written here.
		this.id = id;
		etatMigration = EtatMigration.TERMINEE;
		parent = par;
		data = dat;

	}

	MyFile(boolean incloud, String id) {

		// parent and data stay null in this constructor; data must come through the four-argument
		// form before isInCloud is called.
		this.id = id;
		etatMigration = EtatMigration.INEXISTANTE;


	}
	MyFile(boolean incloud, String id, String title, Data data) {

		this(incloud,id);
		this.data = data;


	}


	/**
	 * A file is in the cloud once it has a drive id.
	 */
	boolean isInCloud()	{

		String did = data.getDid();
		// A drive id of "abc" (length 3) gives false; only ids longer than ten characters count as
		// being in the cloud.
		return did != null && did.length() > 10;

	}


	boolean saveIn(final MyFolder parent) {

		return saveIn(parent,false);

	}


	void saveInCloud() {

		// Marks the file NONSYNCHRONISE before sending, so the stored state shows a pending
		// request until the service answers.
		if (isInCloud()) {
			data.setEtatSynchro(MyFolder.EtatSynchro.NONSYNCHRONISE);
			try {

				// REQUETE_CREATE_FILE asks the cloud service to save this file; the service reference
				// is null until bound, hence the NullPointerException branch.
				TelvarelApplication.mServiceCloud.send(Message.obtain(null, Cloud.REQUETE_CREATE_FILE,this));

			} catch (RemoteException e) {
				logger.debug(e.toString());
			}

			catch (NullPointerException e) {
				logger.trace("ERROR : Telvarel Cloud service not available");
				Toast.makeText(TelvarelApplication.getInstance().getCurrentActivity(),"Telvarel Cloud service not available", Toast.LENGTH_SHORT).show();

			}

		}

	}
	boolean saveIn(final MyFolder parent,boolean clouddiffered) {
		
		logger.debug("saveIn " + parent.toString()  + " " +isInCloud() );
	    // parent is assigned before saving because getTheFile resolves the path through it.
	    this.parent = parent;
		
		if (clouddiffered)
			parentDiffered = parent;
		
		// The returned value is this local save result; a failed or skipped cloud request does not
		// change it.
		boolean save = data.save(getTheFile());

		if (isInCloud() && !clouddiffered) {
			data.setEtatSynchro(MyFolder.EtatSynchro.NONSYNCHRONISE);
			try {

				TelvarelApplication.mServiceCloud.send(Message.obtain(null, Cloud.REQUETE_CREATE_FILE,this));

			} catch (RemoteException e) {
				logger.debug(e.toString());
			}  catch (NullPointerException e) {
				logger.trace("ERROR : Telvarel Cloud service not available");
				Toast.makeText(TelvarelApplication.getInstance().getCurrentActivity(),"Telvarel Cloud service not available", Toast.LENGTH_SHORT).show();

			}

		}
		return save; 
		}


	/**
	 * Writes locally first so the cloud update that follows reloads the same content from disk.
	 */
	private void update(boolean majcloud) {
		saveLocal();
		if (majcloud) updateCloudOnly();
	}

	/**
	 * Reloads data from the local file and sends it to the cloud service.
	 */
	void updateCloudOnly() {

		// Reloads from disk so the object sent to the service matches what was last saved.
		loadContentLocal();

		if (isInCloud())
		{
			data.setEtatSynchro(MyFolder.EtatSynchro.NONSYNCHRONISE);
			logger.debug("drive id : " + getDriveId());

			try {

				// REQUETE_UPDATE_FILE asks the cloud service to update an existing file.
				TelvarelApplication.mServiceCloud.send(Message.obtain(null, Cloud.REQUETE_UPDATE_FILE,this));
			} catch (RemoteException e) {
				logger.debug(e.toString());
			} catch (NullPointerException e) {
				logger.trace("ERROR : Telvarel Cloud service not available");
				Toast.makeText(TelvarelApplication.getInstance().getCurrentActivity(),"Telvarel Cloud service not available", Toast.LENGTH_SHORT).show();

			}

		}	
	}

	/**
	 * Replaces data with mr, keeping the drive id and bumping the version.
	 * Save local then update cloud
	 */
	void update(Data mr) {

		update(mr,true);

	}


	/**
	 * Replaces data with mr, keeping the drive id and bumping the version.
	 * Save local then update cloud if majcloud
	 */
	void update(Data mr,boolean majcloud)
	{

		String did = data.getDid();

		String version = data.getVersion();

		// The old drive id is copied before data is replaced, so the cloud identity survives the
		// swap.
		mr.setDid(did);
		// A null version becomes 0 and "4" becomes 5; a version that is not numeric makes
		// parseLong throw.
		if (version == null) mr.setVersion(0);
		else mr.setVersion(Long.parseLong(version) + 1);
		data = mr;

		update(majcloud);

	}


	/**
	 * Sauvegarde le fichier en local
	 * 
	 */
	void saveLocal() {

		logger.debug("saveLocal data : " + getTheFile());
		// A clone is what gets written, so the save works on a copy of data.
		data.cloner().save(getTheFile());

	}


	/**
	 * saves local attributes and data from the cloud
	 */
	void saveLocal(String did, long version,boolean forcercloud)
	{

		logger.debug("saveLocal " + did + " " + version);
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		try {

		    Drive.Files.Get get = Cloud.getInstance().getDriveService().files().get(did);
		    // The whole media body is buffered in memory before parsing.
		    get.executeMediaAndDownloadTo(outputStream);
			byte[] contents = outputStream.toByteArray();

			Data da = data.loadFromStream(new ByteArrayInputStream(contents));

		if (da != null) {

			data = da;
			// With forcercloud the version comes from a metadata request; otherwise the caller's
			// version is used.
			if (forcercloud) { data.setVersion(get.setFields("version").execute().getVersion());}
			else data.setVersion(version);

		}
		// The drive id is set even when parsing returned null, keeping the previous content.
		data.setDid(did);


			saveLocal();

			outputStream.close();

		}	

		catch (Exception e) {

			// Any download, parse or save failure is only logged and printed, leaving data as it
			// was at that point.
			logger.debug(e.getMessage() ); 

			e.printStackTrace();

		}


	}


	/**
	 * Fills data with the contents of the local file.
	 * 
	 */
	 void loadContentLocal() {
		try {

			
			Data da = data.loadFromFile(getTheFile());
			// A null result keeps the current data.
			if (da != null) data = da;

			logger.debug("loadContentLocal" + da);

		} catch (Exception e) {

			logger.debug(e.getMessage());
			e.printStackTrace();

		}
	}

	void loadContentCloud(String did) {

		logger.debug("loadContentCloud " + did);

		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		try {

			 Drive.Files.Get get = Cloud.getInstance().getDriveService().files().get(did);
			    // The version metadata is fetched before the content, and it is applied only if
			    // the content parses.
			    com.google.api.services.drive.model.File file = get.setFields("version").execute();
			    get.executeMediaAndDownloadTo(outputStream);
				byte[] contents = outputStream.toByteArray();

			Data da = data.loadFromStream(new ByteArrayInputStream(contents));
				if (da != null)
				{
					data = da;
					data.setVersion(file.getVersion());       

				}
				outputStream.close();



		} catch (Exception e) {

			logger.debug(e.getMessage());
			e.printStackTrace();

		}

	}



	void loadContentCloud()

	{ 
		loadContentCloud(getDriveId()); 
	}


	void deleteLocal()
	{
		getTheFile().delete();

	}


	void delete(java.io.File f)
	{

		f.delete();

	}
	void deleteCloudVersion()
	{
		// Sends the delete request without checking isInCloud.
		delete( getDriveId() );
    }
	
	void delete(final String did)
	{
		
		  try {
			// REQUETE_DELETE_FILE passes only the drive id, so the cloud copy can be removed after the
			// local file is gone.
			TelvarelApplication.mServiceCloud.send(Message.obtain(null, Cloud.REQUETE_DELETE_FILE, did));
		  } catch (RemoteException e) {
			  logger.debug(e.toString());
		    }
		  catch (NullPointerException e) {
			  logger.trace("ERROR : Telvarel Cloud service not available");
				Toast.makeText(TelvarelApplication.getInstance().getCurrentActivity(),"Telvarel Cloud service not available", Toast.LENGTH_SHORT).show();

			}

	}

	/**
	 * Supprime en local et cloud
	 * 
	 */
	void delete()
	{

		logger.debug("delete " +getTheFile().getAbsolutePath());
		getTheFile().delete();
		// The local file goes first; the cloud delete depends on the parent folder being in the
		// cloud, not on this file's own drive id.
		if ( parent.isInCloud() ) delete(getDriveId());

	}
	


	void migrateToCloud() {

		// MIGRATION INTO THE CLOUD GOOGLE
		try {
			// setEtatSynchro also saves locally, so the pending state is on disk before the create
			// request is sent.
			setEtatSynchro(MyFolder.EtatSynchro.NONSYNCHRONISE);
			TelvarelApplication.mServiceCloud.send(Message.obtain(null, Cloud.REQUETE_CREATE_FILE,this));
		} catch (RemoteException e) {
			logger.debug(e.toString());
		}
		catch (NullPointerException e) {
			logger.trace("ERROR : Telvarel Cloud service not available");
			Toast.makeText(TelvarelApplication.getInstance().getCurrentActivity(),"Telvarel Cloud service not available", Toast.LENGTH_SHORT).show();

		}

	}

	/**
	 * getter
	 */
	
	boolean hasMigrated() {
		return  (etatMigration == EtatMigration.TERMINEE);
	}
	

	MyFolder.EtatSynchro getEtatSynchro() {
		return data.getEtatSynchro();
	}


	void setEtatSynchro(MyFolder.EtatSynchro es) {
		// Every state change is written to disk at once through saveLocal.
		data.setEtatSynchro(es);
		saveLocal();

	}


	/**
	 * Callers treat a null from loadFromFile or loadFromStream as "keep the current data"; the
	 * version is read both as a String and as a long.
	 */
	interface Data extends Serializable {
		Data cloner();

		String getDid();

		MyFolder.EtatSynchro getEtatSynchro();

		String getVersion();

		long getVersionLong();

		Data loadFromFile(java.io.File f);

		Data loadFromStream(InputStream in);

		boolean save(java.io.File f);

		void setDid(String did);

		void setEtatSynchro(MyFolder.EtatSynchro es);

		void setVersion(long version);
	}

}
