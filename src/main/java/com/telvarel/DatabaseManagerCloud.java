/*
 * Keeps static handles on the Telvarel folder tree, an app root with trace and landmark group
 * folders and a public root with backup and public folders, and creates them lazily in
 * creationStructureTelvarel. That method also scans the local data directory for the highest group
 * and item numbers and writes each into its own sequence file. creationStructureTelvarelCloud runs
 * that step first, rebuilds each folder in the cloud, then sends messages to the cloud service and
 * may schedule a synchronization. The rest reads categories from the map model's store, drives the
 * migration screen and zips the data folder. The folder-based methods need
 * creationStructureTelvarel to have run, since the handles start null.
 */
package com.telvarel;

import android.content.Intent;
import android.os.Message;
import android.os.RemoteException;
import android.view.View;
import android.widget.Toast;

import com.telvarel.util.StringUtil;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class DatabaseManagerCloud
{
	private static final Logger logger = Logger.getLogger(DatabaseManagerCloud.class);

	/**
	 * Created on the first getInstance call and then reused for the rest of the process.
	 */
	private static DatabaseManagerCloud databaseManagerCloud = null;

	/**
	 * Each handle stays null until creationStructureTelvarel builds it; the first three make up
	 * the app tree (ROOTAPP, then IPHIGENIEAPP children) and the rest the public tree (ROOTPUBLIC,
	 * then IPHIGENIEPUBLIC children).
	 */
	public static MyFolder iphiAppFolder = null;
	public static MyFolder groupes_traces = null;
	public static MyFolder groupes_reperes = null;
	public static MyFolder iphiPublicFolder = null;
	public static MyFolder backup_traces = null;
	public static MyFolder backup_reperes = null;
	public static MyFolder public_traces = null;
	public static MyFolder public_reperes = null;
	
	static HashMap<String, CD_Categorie_repere_file> tableFolderReperes = new HashMap<String, CD_Categorie_repere_file>();
	static HashMap<String, CD_Categorie_trace_file> tableFolderTraces = new HashMap<String, CD_Categorie_trace_file>();
	

	/**
	 * These names serve both as MyFolder names and as relative paths under the local data
	 * directory, so renaming one changes where counters are read and written.
	 */
	public static final String RACINE = "Telvarel_data";
	public static final String GROUPES_TRACES = "Groupes_traces";
	public static final String GROUPES_REPERES = "Groupes_reperes";
	public static final String RACINEPUBLIC = "Telvarel_public_data";
	public static final String BACKUP_TRACES = "Backup_traces";
	public static final String BACKUP_REPERES = "Backup_reperes";
	public static final String PUBLIC_TRACES = "Public_traces";
	public static final String PUBLIC_REPERES = "Public_reperes";

	/**
	 * Reported by isRestaurationRepereEnCours.
	 */
	private boolean restaurationGroupesEnCours = false;

	/**
	 * Set to true when the migration screen is opened and back to false when it is closed.
	 */
	public static boolean migrationEnCours = false;
	
	/**
	 * Names of the counter files; creationStructureTelvarel writes each one as a single 4-byte
	 * big-endian int through DataOutputStream.writeInt.
	 */
	public static final String SEQUENCE_GTRACES = "sequence_gtraces";
	public static final String SEQUENCE_GREPERES = "sequence_greperes";
	public static final String SEQUENCE_REPERES = "sequence_reperes";
	public static final String SEQUENCE_TRACES = "sequence_traces";
	
	/**
	 * singleton pattern
	 * @return instance
	 */
	public static DatabaseManagerCloud getInstance()
	{
		if (databaseManagerCloud == null)
		{
			databaseManagerCloud = new DatabaseManagerCloud();
		}
		return databaseManagerCloud;
	}

	public boolean isRestaurationRepereEnCours()
	{
		return restaurationGroupesEnCours;
	}
	
	/**
	 * Creation de l'arborescence Telvarel dans Cloud 
	 */
	public static void creationStructureTelvarelCloud(int synchrostartdelai, final boolean newdrive)
	{
		// The folder handles must exist before rebuildInCloud is called on them, and this call
		// also refreshes the four sequence files.
		creationStructureTelvarel();

		logger.debug("debut creationStructureTelvarelCloud : " + synchrostartdelai);

		// Each root is rebuilt before the child folders listed under it.
		iphiAppFolder.rebuildInCloud();
		groupes_traces.rebuildInCloud();
		groupes_reperes.rebuildInCloud();

		iphiPublicFolder.rebuildInCloud();
		backup_traces.rebuildInCloud();
		backup_reperes.rebuildInCloud();
		public_traces.rebuildInCloud();
		public_reperes.rebuildInCloud();

		try
		{
			// If mServiceCloud is null, this send throws NullPointerException, which the second
			// catch turns into a short toast.
			TelvarelApplication.mServiceCloud.send(Message.obtain(null, Cloud.REQUETE_SERVICE_GET_START_PAGE_TOKEN));
			
			// Only a delay in the range 0 to 999 schedules a synchronization; for example 500 is
			// passed as arg1 with the Runnable as obj, while -1 or 1000 skips it and only the
			// token request is sent.
			if (synchrostartdelai >= 0 && synchrostartdelai < 1000)
			{
				TelvarelApplication.mServiceCloud.send(Message.obtain(null, Cloud.REQUETE_TACHE_ASUIVRE, synchrostartdelai, 0, new Runnable()
						{	public void run()
						{
						// The cast assumes the trace layer's store is the file-based
						// Mag_reperes_traces_file.
						Couche_trace coucheTraces = ModeleCartes.getInstance().getCoucheTrace();
						Mag_reperes_traces mag_reperes_traces = coucheTraces.mag_reperes_traces;
						Mag_reperes_traces_file mag_reperes_traces_file = (Mag_reperes_traces_file)mag_reperes_traces;

						mag_reperes_traces_file.lancerLaSynchronisation(newdrive, false);

						}
						}));
			}
		}
		catch (RemoteException e)
		{
			logger.debug(e.toString());
		}
		catch (NullPointerException e)
		{
			// The toast is built on the application's current activity.
			logger.trace("ERROR : Telvarel Cloud service not available");
			Toast toast = Toast.makeText(TelvarelApplication.getInstance().getCurrentActivity(), "Telvarel Cloud service not available", Toast.LENGTH_SHORT);
			toast.show();			
		}
	}

	static void zipTelvarelData()
	{
		// Shadows the class constant RACINE with the same value.
		final String RACINE = "Telvarel_data";

		try
		{
			// The archive is written beside the data folder in the root directory, as
			// root/telvarel_data.zip from root/Telvarel_data; any exception is logged and not
			// rethrown.
			File racine = TileCache.getTelvarelRootDir();
			DatabaseManagerCloud.zipFolder(racine.getAbsolutePath() + "/" + RACINE, racine.getAbsolutePath() + "/telvarel_data.zip");
		}
		catch(Exception e)
		{
			e.printStackTrace();
			logger.trace("zipTelvarelData error : " + e);
		}
	}

	static String rapportEtatFS(boolean repArboCorrect)
	{
		// A null folder is printed as "null" instead of being dereferenced; the content section
		// lists every handle except iphiPublicFolder.
		StringBuffer mes = new StringBuffer("Etat du FS Telvarel\n--------------------\n");

		mes.append("\niphiAppFolder : " + (iphiAppFolder!=null?iphiAppFolder.toString():"null"));
		mes.append("\ngroupes_traces : " + (groupes_traces!=null?groupes_traces.toString():"null"));
		mes.append("\ngroupes_reperes : " + (groupes_reperes!=null?groupes_reperes.toString():"null"));
		mes.append("\niphiPublicFolder : " + (iphiPublicFolder!=null?iphiPublicFolder.toString():"null"));
		mes.append("\nbackup_traces : " + (backup_traces!=null?backup_traces.toString():"null"));
		mes.append("\nbackup_reperes : " + (backup_reperes!=null?backup_reperes.toString():"null"));
		mes.append("\npublic_traces : " + (public_traces!=null?public_traces.toString():"null"));
		mes.append("\npublic_reperes : " + (public_reperes!=null?public_reperes.toString():"null"));

		mes.append("\n\niphiAppFolder : " + (iphiAppFolder!=null?iphiAppFolder.listContent():"null"));
		mes.append("\n\ngroupes_traces : " + (groupes_traces!=null?groupes_traces.listContent():"null"));
		mes.append("\n\ngroupes_reperes : " + (groupes_reperes!=null?groupes_reperes.listContent():"null"));
		mes.append("\n\nbackup_traces : " + (backup_traces!=null?backup_traces.listContent():"null"));
		mes.append("\n\nbackup_reperes : " + (backup_reperes!=null?backup_reperes.listContent():"null"));
		mes.append("\n\npublic_traces : " + (public_traces!=null?public_traces.listContent():"null"));
		mes.append("\n\npublic_reperes : " + (public_reperes!=null?public_reperes.listContent():"null"));

		// repArboCorrect is only echoed from the caller.
		mes.append("\n\nRepertoires predefinis correct : " + repArboCorrect);

		return mes.toString();
	}

	/**
	 * Recherche du dernier numero de sequence de la structure Telvarel dans le repertoire Groupes_reperes
	 * du systeme de fichier file
	 * 
	 * @return numero de sequence max
	 */
	static int rechercherNumSequenceRepere()
	{
		// Scans the group folders under Groupes_reperes, skipping those whose names begin with
		// "EL", and returns the highest landmark number found in their files.
		File groupesDir = new File(TileCache.getTelvarelDataDir(), GROUPES_REPERES);

		File[] groupeDirs = groupesDir.listFiles();

		int sequence = 0;
		for (File groupeDir : groupeDirs)
		{
			if (groupeDir.isDirectory() && !groupeDir.getName().startsWith("EL"))
			{
				File[] files = groupeDir.listFiles();
				for (File file : files)
				{
					// Eviter les repertoires contenus dans le repertoire
					// groupeDir
					if (!file.isDirectory())
					{
						String tab[] = file.getName().split("\\.");
						// Only names of the form "R<number>.<ext>" count, for example "R42.xml"
						// gives 42. Other names, such as "Rx.xml" or a name starting with ".",
						// are skipped.
						if (tab.length == 2 && tab[0].startsWith("R"))
						{
							try
							{
								// garder le numero le plus eleve
								int num = Integer.parseInt(tab[0].substring(1));
								if (num > sequence)
								{
									sequence = num;
								}
							}
							catch (NumberFormatException e)
							{
								// A name such as "Rabc.xml" gets here and is logged, and the scan
								// goes on.
								logger.trace("rechercherNumSequenceRepere : nom ignore " + file.getName());
							}
						}
					}
				}
			}
		}

		// With files R3.xml, R12.xml and R7.gpx the result is 12; it is 0 when no matching file
		// exists.
		return sequence;
	}
	
	/**
	 * Returns the highest n among directories named "GRepere_<n>" directly under Groupes_reperes,
	 * for example 5 for GRepere_2 and GRepere_5, or 0 when none exist.
	 */
	static int rechercherNumSequenceGRepere()
	{
		File groupesDir = new File(TileCache.getTelvarelDataDir(), GROUPES_REPERES);

		File[] groupeDirs = groupesDir.listFiles();

		int sequence = 0;
		for (File groupeDir : groupeDirs)
		{
			if (groupeDir.isDirectory() && groupeDir.getName().startsWith("GRepere_"))
			{
				// garder le numero le plus eleve
				int num = Integer.parseInt(groupeDir.getName().substring("GRepere_".length()));
				if (num > sequence)
				{
					sequence = num;
				}
			}
		}
		return sequence;
	}
	
	/**
	 * Only subdirectories of groups not prefixed "TRACES_EL" or "TRACES_ESPACE" are counted, and
	 * plain files in a group are ignored.
	 */
	static int rechercherNumSequenceTrace()
	{
		File groupesDir = new File(TileCache.getTelvarelDataDir(), GROUPES_TRACES);

		File[] groupeDirs = groupesDir.listFiles();

		int sequence = 0;
		for (File groupeDir : groupeDirs)
		{
			if (groupeDir.isDirectory() && !groupeDir.getName().startsWith("TRACES_EL") && !groupeDir.getName().startsWith("TRACES_ESPACE"))
			{
				File[] files = groupeDir.listFiles();
				for (File file : files)
				{
					// Chaque trace est un sous repertoire "T<numero>"
					if (file.isDirectory() && file.getName().charAt(0) == 'T')
					{
						// garder le numero le plus eleve
						int num = Integer.parseInt(file.getName().substring(1));
						if (num > sequence)
						{
							sequence = num;
						}
					}
				}
			}
		}
		return sequence;
	}
	
	/**
	 * Highest n among "GTrace_<n>" directories; only this scan checks for a null listing, so a
	 * missing Groupes_traces directory yields 0.
	 */
	static int rechercherNumSequenceGTrace()
	{
		File groupesDir = new File(TileCache.getTelvarelDataDir(), GROUPES_TRACES);

		File[] groupeDirs = groupesDir.listFiles();

		int sequence = 0;
		if(groupeDirs != null)
		{
			for (File groupeDir : groupeDirs)
			{
				if (groupeDir.isDirectory() && groupeDir.getName().startsWith("GTrace_"))
				{
					// garder le numero le plus eleve
					int num = Integer.parseInt(groupeDir.getName().substring("GTrace_".length()));
					if (num > sequence)
					{
						sequence = num;
					}
				}
			}
		}
		return sequence;
	}

	/**
	 * Construction de l'arborescence des groupes et sous groupes Telvarel dans le systeme de fichier
	 */
	static void creationStructureTelvarel()
	{
		// Each handle is created only when null, so repeated calls keep the existing folders while
		// still rewriting all four counter files.
		if(iphiAppFolder==null) iphiAppFolder = new MyFolder(false, RACINE, RACINE, RACINE, false, MyFolder.TypeFolder.ROOTAPP);
		if(groupes_traces==null) groupes_traces = new MyFolder(false, GROUPES_TRACES, GROUPES_TRACES, GROUPES_TRACES, false, MyFolder.TypeFolder.IPHIGENIEAPP);
		if(groupes_reperes==null) groupes_reperes = new MyFolder(false, GROUPES_REPERES, GROUPES_REPERES, GROUPES_REPERES, false, MyFolder.TypeFolder.IPHIGENIEAPP);
		if(iphiPublicFolder==null) iphiPublicFolder = new MyFolder(false, RACINEPUBLIC, RACINEPUBLIC, RACINEPUBLIC, false, MyFolder.TypeFolder.ROOTPUBLIC);
		if(backup_traces==null) backup_traces = new MyFolder(false, BACKUP_TRACES, BACKUP_TRACES, BACKUP_TRACES, false, MyFolder.TypeFolder.IPHIGENIEPUBLIC);
		if(backup_reperes==null) backup_reperes = new MyFolder(false, BACKUP_REPERES, BACKUP_REPERES, BACKUP_REPERES, false, MyFolder.TypeFolder.IPHIGENIEPUBLIC);
		if(public_traces==null) public_traces = new MyFolder(false, PUBLIC_TRACES, PUBLIC_TRACES, PUBLIC_TRACES, false, MyFolder.TypeFolder.IPHIGENIEPUBLIC);
		if(public_reperes==null) public_reperes = new MyFolder(false, PUBLIC_REPERES, PUBLIC_REPERES, PUBLIC_REPERES, false, MyFolder.TypeFolder.IPHIGENIEPUBLIC);

		// Each of the four counter files is rewritten independently; a write failure is logged and
		// the next file is still processed, e.g. GTrace_1 and GTrace_4 leave 4 in
		// sequence_gtraces.
		int sequenceGTrace;

		// Creation du fichier "sequence_gtraces" contenant le numero de
		// sequence GTrace max
		File fsg = new File(TileCache.getTelvarelDataDir(), GROUPES_TRACES + "/" + SEQUENCE_GTRACES);
		sequenceGTrace = rechercherNumSequenceGTrace();
		try
		{
			// FileOutputStream truncates any earlier content, so the file holds exactly the new
			// 4-byte value.
			DataOutputStream dosEn = new DataOutputStream(new FileOutputStream(fsg));
			dosEn.writeInt(sequenceGTrace);
			dosEn.close();
		}
		catch (IOException e)
		{
			logger.trace(StringUtil.traceStackTrace(e));
		}

		// Creation du fichier "sequence_greperes" contenant le numero de
		// sequence GRepere max
		File fsgr = new File(TileCache.getTelvarelDataDir(), GROUPES_REPERES + "/" + SEQUENCE_GREPERES);
		int sequenceGRepere = rechercherNumSequenceGRepere();

		try
		{
			DataOutputStream dosEn = new DataOutputStream(new FileOutputStream(fsgr));
			dosEn.writeInt(sequenceGRepere);
			dosEn.close();
		}
		catch (IOException e)
		{
			logger.trace(StringUtil.traceStackTrace(e));
		}

		// Creation du fichier "sequence_reperes" contenant le numero de
		// sequence repere max
		File fsr = new File(TileCache.getTelvarelDataDir(), GROUPES_REPERES + "/" + SEQUENCE_REPERES);
		int sequenceRepere = rechercherNumSequenceRepere();

		try
		{
			DataOutputStream dosEn = new DataOutputStream(new FileOutputStream(fsr));
			dosEn.writeInt(sequenceRepere);
			dosEn.close();
		}
		catch (IOException e)
		{
			logger.trace(StringUtil.traceStackTrace(e));
		}

		// Creation du fichier "sequence_traces" contenant le numero de sequence
		// trace max
		File fst = new File(TileCache.getTelvarelDataDir(), GROUPES_TRACES + "/" + SEQUENCE_TRACES);
		int sequenceTrace = rechercherNumSequenceTrace();

		try
		{
			DataOutputStream dosEn = new DataOutputStream(new FileOutputStream(fst));
			dosEn.writeInt(sequenceTrace);
			dosEn.close();
		}
		catch (IOException e)
		{
			logger.trace(StringUtil.traceStackTrace(e));
		}

		logger.trace("Compteurs Gtraces : " + sequenceGTrace + " Greperes : " + sequenceGRepere + " Traces : " + sequenceTrace + " Reperes : " + sequenceRepere);
	}
	/**
	 * test migrationCloudRepereFaite
	 * @return boolean
	 */
	static boolean migrationCloudFaite()
	{
		// True only when the old database returns no landmark categories, e.g. a list of size 0
		// gives true and size 3 gives false.
		boolean ok;
		List<CD_Categorie_repere> allRepere = DatabaseManager.getInstance().getAllCategorieRepere();
		ok = allRepere.size() == 0 ? true: false;
		logger.trace("migrationCloudRepereFaite : " + allRepere.size());
		return ok;
	}

	static void ouvrirDialogueMigration()
	{
		// The flag is raised before the activity starts, so it is already set while the screen is
		// opening.
		migrationEnCours  = true;
		Intent intent = new Intent(TelvarelActivity.telvarelActivity, MigrationActivity.class);
		TelvarelActivity.telvarelActivity.startActivity(intent);
	}
	
	static void fermerDialogueMigration()
	{
		migrationEnCours = false;
		// Does nothing when no migration activity instance exists; otherwise the view change is
		// posted to that activity's handler and any exception is only logged.
		if(MigrationActivity.migrationActivity!=null)
		{
			MigrationActivity.migrationActivity.getHandler().post(new Runnable()
			{
				public void run()
				{
					try 
					{ 
						MigrationActivity.migrationActivity.retour.setVisibility(View.VISIBLE);
					} 
					catch (Exception e) 
					{ 
						logger.debug(e.toString()); 
					}
				}
			});
		}
	}

	static String mes3 = "";
	/**
	 * The refresh with the three messages and val is posted to the migration activity's handler
	 * and skipped when there is no instance; the parameter mes3 hides the static field of the same
	 * name.
	 */
	public static void actualiseDialogueMigration(final String mes1, final String mes2, final String mes3, final int val)
	{
		if(MigrationActivity.migrationActivity!=null)
		{
			MigrationActivity.migrationActivity.getHandler().post(new Runnable()
			{
				public void run()
				{
					try {MigrationActivity.migrationActivity.refresh(mes1, mes2, mes3, val);} catch (Exception e) {logger.debug(e.toString());}
				}
			});
		}
	}

	/**
	 * Returns the store's own list object, so changes made by the caller affect the store.
	 */
	public List<CD_Categorie_repere> getAllCategorieRepere()
	{
		Couche_trace couc = ModeleCartes.getInstance().getCoucheTrace();
		Mag_reperes_traces mag = couc.mag_reperes_traces;
		return mag.categorieReperes;
	}

	public List<CD_Categorie_trace> getAllCategorieTrace()
	{
		Couche_trace couc = ModeleCartes.getInstance().getCoucheTrace();
		Mag_reperes_traces mag = couc.mag_reperes_traces;
		return mag.categorieTraces;
	}

	/**
	 * Builds a new category object for each local subfolder of groupes_reperes on every call;
	 * groupes_reperes must already be set.
	 */
	public List<CD_Categorie_repere> getCategorieRepereLocaux()
	{
		List<CD_Categorie_repere> listeCategorieRepere = new ArrayList<CD_Categorie_repere>();
		for(MyFolder folder : groupes_reperes.getLocalFolders())
		{
			CD_Categorie_repere_file categorie = new CD_Categorie_repere_file(folder);
			listeCategorieRepere.add(categorie);
		}
		return listeCategorieRepere;
	}

	public List<CD_Categorie_trace> getCategorieTraceLocaux()
	{
		List<CD_Categorie_trace> listeCategorieTrace = new ArrayList<CD_Categorie_trace>();
		for(MyFolder folder : groupes_traces.getLocalFolders())
		{
			CD_Categorie_trace_file categorie = new CD_Categorie_trace_file(folder);
			listeCategorieTrace.add(categorie);
		}
		return listeCategorieTrace;
	}

	/**
	 * Keeps personal categories that are in the cloud; the cast assumes every personal category is
	 * a CD_Categorie_repere_file and would throw ClassCastException otherwise.
	 */
	public List<CD_Categorie_repere_file> getCategorieReperePerso()
	{
		List<CD_Categorie_repere_file> listeCategorieRepere = new ArrayList<CD_Categorie_repere_file>();
		for(CD_Categorie_repere categorie : getAllCategorieRepere())
		{
			if(categorie.categoriePerso)
			{
				CD_Categorie_repere_file categorie_file = (CD_Categorie_repere_file)categorie;
				if(categorie_file.isInCloud())
					listeCategorieRepere.add(categorie_file);
			}
		}
		return listeCategorieRepere;
	}

	/**
	 * Same filter as getCategorieReperePerso, applied to trace categories.
	 */
	public List<CD_Categorie_trace_file> getCategorieTracePerso()
	{
		List<CD_Categorie_trace_file> listeCategorieTrace = new ArrayList<CD_Categorie_trace_file>();
		for(CD_Categorie_trace categorie : getAllCategorieTrace())
		{
			if(categorie.categoriePerso)
			{
				CD_Categorie_trace_file categorie_file = (CD_Categorie_trace_file)categorie;
				if(categorie_file.isInCloud())
					listeCategorieTrace.add(categorie_file);
			}
		}
		return listeCategorieTrace;
	}

	/**
	 * Linear search of the "REPERES_ESPACE_LOISIR" group; the first landmark with a matching
	 * id_ign wins and null means no match.
	 */
	public CD_Repere getRepereByIdIGN(int idIGN)
	{
		Couche_trace couc = ModeleCartes.getInstance().getCoucheTrace();
		Mag_reperes_traces mag = couc.mag_reperes_traces;

		for(Repere_pos repere_pos : ((Mag_reperes_traces_file)mag).tables_groupes.get("REPERES_ESPACE_LOISIR"))
			if(repere_pos.poiData.id_ign==idIGN) return repere_pos.poiData;

		return null;
	}

	/**
	 * Linear search of the "TRACES_ESPACE_LOISIR" group, returning the first trace with that
	 * id_ign or null.
	 */
	public CD_Trace getTraceByIdIGN(int idIGN)
	{
		Couche_trace couc = ModeleCartes.getInstance().getCoucheTrace();
		Mag_reperes_traces mag = couc.mag_reperes_traces;

		for(Cont_trace cont_trace : ((Mag_reperes_traces_file)mag).tables_groupes_traces.get("TRACES_ESPACE_LOISIR"))
			if(cont_trace.traceData.id_ign==idIGN) return cont_trace.traceData;

		return null;
	}

	//
	// Zip
	//
	
	public static void zipFolder(String srcFolder, String destZipFile) throws Exception
	{
		ZipOutputStream zip = null;
		FileOutputStream fileWriter = null;

		fileWriter = new FileOutputStream(destZipFile);
		zip = new ZipOutputStream(fileWriter);

		// An empty path makes the source folder's own name the prefix, so
		// src/Groupes_traces/sequence_traces becomes entry
		// "Telvarel_data/Groupes_traces/sequence_traces" when src is Telvarel_data.
		addFolderToZip("", srcFolder, zip);

		zip.flush();
		zip.close();
	}

	/**
	 * Copies the file in 1024-byte chunks into a fresh entry; the next putNextEntry or close of
	 * the ZipOutputStream ends the entry.
	 */
	public static void addFileToZip(String path, File file, ZipOutputStream zip) throws Exception
	{
		FileInputStream in;
		byte[] data = new byte[1024];
		int read;

		in = new FileInputStream(file);
		// Entry names join path and file name with "/", so one level of nesting gives
		// "Telvarel_data/Groupes_traces/file".
		ZipEntry ze = new ZipEntry(path + "/" + file.getName());
		zip.putNextEntry(ze);
		while (true)
		{
			read = in.read(data);
			// A read result of -1 at end of stream, or 0, ends the copy.
			if (read <= 0) break;
			zip.write(data, 0, read);
		}
		in.close();
	}

	private static void addFileToZip(String path, String srcFile, ZipOutputStream zip) throws Exception
	{
		// Directories recurse through addFolderToZip with the same path, while files are copied
		// into an entry named path plus "/" plus the file name.
		File folder = new File(srcFile);
		if (folder.isDirectory())
			addFolderToZip(path, srcFile, zip);
		else
		{
			FileInputStream in;
			byte[] data = new byte[1024];
			int read;

			in = new FileInputStream(srcFile);
			ZipEntry ze = new ZipEntry(path + "/" + folder.getName());
			zip.putNextEntry(ze);
			while (true)
			{
				read = in.read(data);
				if (read <= 0) break;
				zip.write(data, 0, read);
			}
			in.close();
		}
	}

	private static void addFolderToZip(String path, String srcFolder, ZipOutputStream zip) throws Exception
	{
		File folder = new File(srcFolder);

		// Entries follow the order returned by File.list, and an empty directory adds no entry to
		// the archive.
		for (String folderName : folder.list())
		{
			// At the top level the folder's name becomes the path; deeper down it is appended to
			// the path built so far.
			if (path.equals(""))
				addFileToZip(folder.getName(), srcFolder + "/" + folderName, zip);
			else
				addFileToZip(path + "/" + folder.getName(), srcFolder + "/" + folderName, zip);
		}
	}

}
