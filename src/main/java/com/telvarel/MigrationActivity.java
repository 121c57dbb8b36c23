package com.telvarel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.documentfile.provider.DocumentFile;

import com.telvarel.settings.StringSetting;
import com.telvarel.settings.data.SettingsRepository;
import com.telvarel.support.SystemInfoProvider;
import com.telvarel.util.FileTools;

import java.io.File;

/**
 * Interface principal pour le déplacement des fichiers entre les anciens répertoires Telvarel_cache et Telvarel_data
 * vers le nouveau Telvarel
 */
public class MigrationActivity extends Activity  {
	private static final Logger logger = Logger.getLogger(MigrationActivity.class);
	TextView tv;
	ProgressBar pg;
	Handler handler;

	TextView tv2;
	TextView tv3;
	TextView  message;
	Button retour;
	Button autorisations;
	Button autorisationsData;
	CheckBox gererSuppression;
	
	
	
	static MigrationActivity migrationActivity;
	static File oldDir;
	static long nbcache;

	static File oldDataDir;
	static long nbdata;

	// Effacement des anciens répertoires via DocumentFile
	static Thread deleteExternalCacheThread;
	static Thread deleteExternalDataThread;
	
	// Effacement des anciens répertoires via java.io.File
	static Thread deleteThread;

	
	/**
	 * Built apart from onCreate so that migrationV9V10 can rebuild it when it is still null. A
	 * Thread can be started only once, so each migration needs a fresh instance.
	 */
	static void initDeleteThread(){
		deleteThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				// Each directory is deleted with its own count in fichiersACopier, which is used
				// as the progress total. The cache count is nbcache and the data count is nbdata,
				// both set during the copy.
				if ((oldDir != null) && (oldDir.exists())) {
					/* L'effacement du répertoire fonctionne en Java pur */
					try {
						FileTools.fichiersACopier = nbcache;
						FileTools.ddeb = System.currentTimeMillis();
						FileTools.RecursiveDelete(oldDir, TelvarelApplication.getInstance().getString(R.string.effacer_donnees));
					} catch (Exception e1) {
						MigrationActivity.logger.debug("Problème effacement du répertoire " + oldDir.getAbsolutePath() + " " + e1.toString());
					}
				}
				

				if ((oldDataDir != null) && (oldDataDir.exists())) {
					/* L'effacement du répertoire fonctionne en Java pur */
					try {
						FileTools.fichiersACopier = nbdata;
						FileTools.RecursiveDelete(oldDataDir, TelvarelApplication.getInstance().getString(R.string.effacer_donnees));
					} catch (Exception e1) {
						MigrationActivity.logger.debug("Problème effacement du répertoire " + oldDataDir.getAbsolutePath() + " " + e1.toString());
					}
				}
				
					
				// Reports completion even if a deletion above failed. Failures are only logged.
				DatabaseManagerCloud.actualiseDialogueMigration(TelvarelApplication.getInstance().getString(R.string.migration_terminee),"","",100);

			}
		});		
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept in a static field so that the static helpers and the worker threads can reach the
        // live activity. onDestroy clears it, which is why every helper checks for null.
        migrationActivity = this;
        // Created on the UI thread. The background threads post their view changes through it
        // instead of touching views directly.
        handler = new Handler();
     
        setContentView(R.layout.migration_dialog);

        pg = findViewById(R.id.progress_migration);
        tv = findViewById(R.id.log_migration);
        message = findViewById(R.id.texte_migration);
		// Demande de donner les autorisations au niveau de l'effacement du réperttoire Telvarel_cache
		autorisations = findViewById(R.id.donner_permissions);
		// Hidden until setModeEffacementCache shows it, which happens only when the old cache
		// directory cannot be deleted without a granted permission.
		autorisations.setVisibility(View.INVISIBLE);
		// Request code REQUETE_TELVAREL must match the case in onActivityResult so that the returned
		// directory grant is forwarded.
		autorisations.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Demande autorisations
				ExternalFileManager.createExternalDirectory(MigrationActivity.this,
						ExternalFileManager.REQUETE_TELVAREL,
						TelvarelApplication.getInstance().getString(R.string.titre_autoriser_effacement_Telvarel),
						TelvarelApplication.getInstance().getString(R.string.message_autoriser_effacement_Telvarel));

			}
		});
		// Demande de donner les autorisations au niveau de l'effacement du réperttoire Telvarel_data
		autorisationsData = findViewById(R.id.donner_permissions_data);
		autorisationsData.setVisibility(View.INVISIBLE);
		// Request code REQUETE_TELVAREL_DATA is the data counterpart of REQUETE_TELVAREL and is also
		// handled in onActivityResult.
		autorisationsData.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Demande autorisations
				ExternalFileManager.createExternalDirectory(MigrationActivity.this,
						ExternalFileManager.REQUETE_TELVAREL_DATA,
						TelvarelApplication.getInstance().getString(R.string.titre_autoriser_effacement_Telvarel_data),
						TelvarelApplication.getInstance().getString(R.string.message_autoriser_effacement_Telvarel_data));

			}
		});

		if (SystemInfoProvider.getInstance().getAndroidReleaseAsInt() >= 1100)
			message.setText(R.string.v9_v10_api30);
		gererSuppression = findViewById(R.id.gerer_suppression_cache);
		// Bouton de retour au menu général de l'application
		retour = (Button) findViewById(R.id.fin_migration);

		// On ne peut pas quitter cette Activite pendan que la migration aautomatique s'exécute
		retour.setVisibility((DatabaseManagerCloud.migrationEnCours ? View.INVISIBLE : View.VISIBLE));

		retour.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// On quitte cette activité
				MigrationActivity.super.onBackPressed();
				// Si la suppression n'est pas gérée, on marque la migration terminée
				// et on arrête l'effacement automatique en cours
				if (! gererSuppression.isChecked()) {
					// Without deletion management, the migration is marked finished even while the
					// old directories still exist.
					TileCache.markMigrationTerminée();

					// Sets the shared deleteInprogess flag to false if any deletion thread is
					// still running. These checks assume all three thread fields have been
					// assigned, which onCreate does before the migration thread starts.
					if (deleteThread.isAlive())
						FileTools.deleteInprogess = false;

					if (deleteExternalDataThread.isAlive())
						FileTools.deleteInprogess = false;

					if (deleteExternalCacheThread.isAlive())
						FileTools.deleteInprogess = false;
				}
			}
		});

		// Threads are created before the migration thread starts, because migrationV9V10 may start
		// one of them.
		initDeleteThread();
		deleteExternalCacheThread = new Thread(new Runnable() {
			@Override
			public void run() {
				logger.debug("deleteExternalCacheThread");
				// Hides the permission button once access has been granted and deletion through
				// the content resolver begins.
				clearModeEffacementCache();
				// Utilisation du content resolver
				DocumentFile telvarelExternalDir = ExternalFileManager.getiphigenieExternalDir(MigrationActivity.migrationActivity);
				try {
					FileTools.fichiersACopier = nbcache;
					FileTools.RecursiveDelete3(telvarelExternalDir, TelvarelApplication.getInstance().getString(R.string.effacer_cache));
					DatabaseManagerCloud.actualiseDialogueMigration("Suppression cache terminée, il reste les données", "", "", 100);
					// After the cache, the UI switches to asking for the data directory
					// permission. Deletion of Telvarel_data is started separately, through
					// deleteExternalDataThread.
					setModeEffacementData();
					// Completion is acknowledged only when both old directories are gone.
					if (!      (oldDir.exists() || oldDataDir.exists()))
					{

						DatabaseManagerCloud.actualiseDialogueMigration(TelvarelApplication.getInstance().getString(R.string.migration_terminee),"","",100);
						TileCache.getInstance().acquitterDemandeMigration();
					}
				} catch (Exception e) {
					logger.debug("Problème effacement du répertoire telvarel " + e.toString());
				}
			}
		});

		deleteExternalDataThread = new Thread(new Runnable() {
			@Override
			public void run() {
				logger.debug("effacement du répertoire Telvarel_data");
				clearModeEffacementData();

				// Utilisation du content resolver
				DocumentFile telvarelDataExternalDir = ExternalFileManager.getiphigenieDataExternalDir(MigrationActivity.migrationActivity);

				try {
					FileTools.fichiersACopier = nbdata;
					FileTools.RecursiveDelete3(telvarelDataExternalDir, TelvarelApplication.getInstance().getString(R.string.effacer_donnees));
					if (!      (oldDir.exists() || oldDataDir.exists()))
					{

						DatabaseManagerCloud.actualiseDialogueMigration(TelvarelApplication.getInstance().getString(R.string.migration_terminee),"","",100);
						TileCache.getInstance().acquitterDemandeMigration();
					}
				} catch (Exception e) {
					logger.debug("Problème effacement du répertoire telvarel_data " + e.toString());
				}
			}
		});

        // The copy and the deletion decision run off the UI thread, because both walk whole
        // directory trees.
        new Thread() {
            public void run() {
                migrationV9V10();
                }
            }.start();
        }


	Handler getHandler() {
		return handler;
	}

	/**
	 * Any failure while setting the text is ignored, so that a detached view cannot stop progress
	 * reporting. The progress bar is still updated.
	 */
	void refresh(String mes1, String mes2, String mes3, int val ) {
		try {
			tv.setText(mes1);
			tv.invalidate();
		}
		catch(Exception e) {
		}
		pg.setProgress(val);
	}

	/**
	 * May be called from any thread. The view changes are posted to the handler, and the call is
	 * dropped when no activity is alive.
	 */
	public static void setModeEffacementCache() {
		if (migrationActivity != null)
			migrationActivity.getHandler().post(new Runnable() {
				@Override
				public void run() {
					try {
						migrationActivity.autorisations.setVisibility(View.VISIBLE);
						migrationActivity.autorisationsData.setVisibility(View.INVISIBLE);
						migrationActivity.refresh(TelvarelApplication.getInstance().getString(R.string.suppression_cache_impossible_sans_permission), "", "", 0);
						logger.debug("Migration Acitivy active");
					}
					catch(Exception e){
						logger.debug(e.toString());
					}
				}});
	}
	public static void clearModeEffacementCache() {
		if (migrationActivity != null)
			migrationActivity.getHandler().post(new Runnable() {
				@Override
				public void run() {
					try {
						migrationActivity.autorisations.setVisibility(View.INVISIBLE);

					}
					catch(Exception e){
						logger.debug(e.toString());
					}
				}});
	}
	public static void setModeEffacementData() {
		if (migrationActivity != null)
			migrationActivity.getHandler().post(new Runnable() {
				@Override
				public void run() {
					try {
						migrationActivity.autorisations.setVisibility(View.INVISIBLE);
						migrationActivity.autorisationsData.setVisibility(View.VISIBLE);
						migrationActivity.refresh(TelvarelApplication.getInstance().getString(R.string.suppression_data_impossible_sans_permission), "", "", 0);
						logger.debug("Migration Acitivy active");
					}
					catch(Exception e){
						logger.debug(e.toString());
					}
				}});
	}

	public static void clearModeEffacementData() {
		if (migrationActivity != null)
			migrationActivity.getHandler().post(new Runnable() {
				@Override
				public void run() {
					try {
						migrationActivity.autorisationsData.setVisibility(View.INVISIBLE);

					}
					catch(Exception e){
						logger.debug(e.toString());
					}
				}});
	}

	/**
	 * Ouvre le dialogue de migration
	 */
	public static void lancerLaMigrationV9V10() {
		DatabaseManagerCloud.ouvrirDialogueMigration();
}

	/**
	 * Cette méthode permet la migration automatique des cartes et des données sans avoir à désinstaller
	 * l'application et sans avoir à tout retélécharger
	 * <p>
	 * 1. On déplace l'ancien répertoire Telvarel_cache
	 * 2. On déplace l'ancien répertoire Telvarel_data
	 * 3. On efface l'ancien répertoire Telvarel_cache
	 * 4. On efface l'ancien répertoire Telvarel_data
	 */

	void migrationV9V10() {


		// The copy happens before any deletion. If the copy throws, the error is logged and the
		// old directories are kept, without going through the deletion step below.
		boolean copieReussie = true;
		oldDir = TileCache.getTelvarelOldDir();
		File telvarelDir = TileCache.getTelvarelDir();

		FileTools.ddeb = System.currentTimeMillis();
		logger.debug("copie récursive du répertoire " + oldDir.getAbsolutePath());
		try {
			nbcache = FileTools.RecursiveCount(oldDir);
			logger.debug("Nombre de fichier à deplacer : " + nbcache);
			FileTools.fichiersACopier = nbcache;
			// With nothing to copy, the copied counter starts at 0 so that progress does not carry
			// over a previous value.
			if (nbcache == 0)
				FileTools.fichiersCopies = 0;

			FileTools.RecursiveCopy(oldDir, telvarelDir, TelvarelApplication.getInstance().getString(R.string.transfert_cache));
			// Reset after each tree so that the data copy counts from zero against its own total.
			FileTools.fichiersCopies = 0;

		} catch (Exception e) {
			logger.debug("Problème copie du répertoire " + oldDir.getAbsolutePath() + " " + e.toString());
			copieReussie = false;
		}

		oldDataDir = TileCache.getTelvarelOldDataDir();
		File telvarelDataDir = TileCache.getTelvarelDataDir();
		DatabaseManagerCloud.actualiseDialogueMigration(TelvarelApplication.getInstance().getString(R.string.calculer_volume_donnees), "", "", 10);
		logger.debug("copie récursive du répertoire " + oldDataDir.getAbsolutePath());
		try {
			nbdata = FileTools.RecursiveCount(oldDataDir);
			logger.debug("Nombre de fichier à deplacer : " + nbdata);
			FileTools.fichiersCopies = 0;
			FileTools.RecursiveCopy(oldDataDir, telvarelDataDir, TelvarelApplication.getInstance().getString(R.string.transfert_donnees));
			FileTools.fichiersCopies = 0;

		} catch (Exception e) {
			logger.debug("Problème copie du réperoire " + oldDataDir.getAbsolutePath() + " " + e.toString());
			copieReussie = false;
		}


		// Copie incomplète : on conserve les anciens répertoires
		if (!copieReussie) {
			DatabaseManagerCloud.fermerDialogueMigration();
			return;
		}

		// Une fois la copie effectuée, on essaye d'identifier si on peut effacer les anciens caches
		if (TileCache.getInstance().isEffacementPossible()) {
			logger.debug("effacement autorisé");
			FileTools.deleteInprogess = true;
			if (deleteThread == null)
				initDeleteThread();

			deleteThread.start();
		}
		// Sinon on passe par les répertoires autorisés ou on demande les autorisations
		else {
			logger.debug("effacement non autorisé " + (migrationActivity != null));

			if (TileCache.getTelvarelOldDir().exists() ) {
				String repertoire_telvarel_uri = SettingsRepository.get(StringSetting.TELVAREL_DIR_URI);
				logger.debug("repertoire_telvarel_uri : " + repertoire_telvarel_uri);
				// Si on a essayé d'autoriser l'accès à ce répertoire
				if ((repertoire_telvarel_uri != null) && (repertoire_telvarel_uri.endsWith("Telvarel"))) {
					FileTools.deleteInprogess = true;

					// The isAlive check prevents a second start while the thread is running.
					if (! deleteExternalCacheThread.isAlive())
						deleteExternalCacheThread.start();
				}
				// Sinon on demande l'autorisation d'avoir accès au réperotire interdit
				else {
					setModeEffacementCache();
				}
			}
			// The data directory is handled only once the old cache directory is gone, so only one
			// permission request is shown at a time.
			if (!TileCache.getTelvarelOldDir().exists()) {

				if (TileCache.getTelvarelOldDataDir().exists()) {
					String repertoire_telvarel_data_uri = SettingsRepository.get(StringSetting.TELVAREL_DATA_DIR_URI);
					logger.debug("repertoire_telvarel_data_uri : " + repertoire_telvarel_data_uri);
					// Si on a essayé d'autoriser l'accès à ce répertoire
					if ((repertoire_telvarel_data_uri != null) && (repertoire_telvarel_data_uri.endsWith("Telvarel_data"))) {
						FileTools.deleteInprogess = true;

						if (! deleteExternalDataThread.isAlive())
							deleteExternalDataThread.start();
					}
					// Sinon on demande l'autorisation d'avoir accès au réperotire interdit
					else {
						setModeEffacementData();
					}
				}
			}
		}

		// The completion message is shown only when neither old directory remains. A deletion
		// still running in the background reports completion on its own.
		if (! (oldDir.exists() || oldDataDir.exists()))
		{

			DatabaseManagerCloud.actualiseDialogueMigration(TelvarelApplication.getInstance().getString(R.string.migration_terminee),"","",100);

		}
		// The request is acknowledged and the dialog is closed even when deletion is still pending
		// or waiting for a permission.
		TileCache.getInstance().acquitterDemandeMigration();

		DatabaseManagerCloud.fermerDialogueMigration();
	}



	/**
	 * Intentionally empty, to block the back key during migration. The retour button is used to
	 * leave.
	 */
	@Override
	public void onBackPressed() {
		// On ne peut pas revenir en arrière
		// Il faut appuyer sur le bouton de retour pour quitter cette activité
	}


	/**
	 * Appelé après qu'on a donné les autorisations d'accès au réperotire Iphignie
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
		super.onActivityResult(requestCode, resultCode, resultData);

		// Cancelled or refused requests are ignored. The permission buttons stay as they were, so
		// the user can try again.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}

		switch (requestCode) {
			case ExternalFileManager.REQUETE_TELVAREL:
			case ExternalFileManager.REQUETE_TELVAREL_DATA:
				ExternalFileManager.onResultCreateExternalDirectory(this, requestCode, resultData);
				break;
		}
	}


	public void onDestroy() {
		super.onDestroy();
        // Static helpers become no-ops from here on. Threads that are still running keep reporting
        // through DatabaseManagerCloud.
        migrationActivity = null;
		logger.debug("onDestroy MigrationActivity");
	}

	/**
	 * Active ou désactive les boutons d'autorisation de l'activité de migration courante
	 */
	static void disableAutorisations() {
		if (migrationActivity != null) {
			migrationActivity.autorisations.setEnabled(false);
		}
	}

	static void enableAutorisations() {
		if (migrationActivity != null) {
			migrationActivity.autorisations.setEnabled(true);
		}
	}

	static void disablaAutorisationsData() {
		if (migrationActivity != null) {
			migrationActivity.autorisationsData.setEnabled(false);
		}
	}

	static void enableAutorisationsData() {
		if (migrationActivity != null) {
			migrationActivity.autorisationsData.setEnabled(true);
		}
	}


}
