/*
 * Screen listing the track groups, built from the cloud database's categories plus a synthetic
 * visible-tracks entry, each counted from the store's group tables. Buttons post requests to the
 * store's messenger thread. The store reports back through the static cont_traces reference
 * (finSauvegardeTraces, reactualise, finProgressAsynchrone), which posts the UI work on this
 * screen's handler. Exports run on the shared thread pool and then open a share chooser; on
 * resume, an export file the user did not save is queued for deletion on the store thread. The
 * static reference is set in onCreate and cleared in onDestroy only while it still points to this
 * instance.
 */
package com.telvarel;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.telvarel.common.presentation.dialogs.SelectColorBottomSheet;
import com.telvarel.databinding.ListeGroupeTracesBinding;
import com.telvarel.databinding.ListeGroupeTracesDetailBinding;
import com.telvarel.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Ecran des groupes de traces, le pendant de PoiCategoryListActivity pour les traces : creer, renommer,
 * colorier, mettre au cloud, exporter, supprimer un groupe, l'ouvrir (Cont_liste_traces), importer,
 * sauvegarder, restaurer et recharger les traces.
 */
public class Cont_traces extends AppCompatActivity {

	private static final Logger logger = Logger.getLogger(Cont_traces.class);

	/** L'ecran vivant, de onCreate a onDestroy : les appels statiques ne font rien sans lui */
	public static Cont_traces cont_traces;

	private ListeGroupeTracesBinding binding;
	private Handler handler;
	protected Mag_reperes_traces magasin;
	/**
	 * Replaced by a new vector on each update, not cleared in place.
	 */
	protected Vector<ItemGroupe> items = new Vector<>();
	/**
	 * The pending export task. A new export click cancels it if it has not started yet.
	 */
	private ScheduledFuture<?> tacheExport;
	private DialogueSaisieIdIgn dlgSaisieIdIgn;
	/**
	 * The last exported file, kept so onResume can queue its deletion once the share screen
	 * returns. It is null when no export exists or the last one failed.
	 */
	File exportfile;
	MyFile myExportFile;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		binding = ListeGroupeTracesBinding.inflate(getLayoutInflater());
		setContentView(binding.getRoot());
		setSupportActionBar(binding.trackGroupListToolbar);

		// Built on the main thread, so posts from store or pool threads run their view changes
		// there.
		handler = new Handler();
		magasin = ModeleCartes.getInstance().getCoucheTrace().mag_reperes_traces;
		((Mag_reperes_traces_file) magasin).setActivityClientTraces(this);
		cont_traces = this;
		dlgSaisieIdIgn = new DialogueSaisieIdIgn(this);

		// The two docks alternate. The info banner shows while a save or export runs, and the
		// group bar shows otherwise.
		binding.dockInfosExport.setVisibility(View.INVISIBLE);
		binding.dockGroupeTrace.setVisibility(View.VISIBLE);
		binding.cloudTraceProgress.setVisibility(View.INVISIBLE);
		binding.rechargerTracesProgress.setVisibility(View.INVISIBLE);

		binding.quiterGroupesTraces.setAction(new ActionBoutonTelvarel() {
			public void exec() {
				onBackPressed();
			}
		});
		binding.ajouterGroupeTrace.setAction(new ActionBoutonTelvarel() {
			public void exec() {
				// The default name is the label plus the personal group count plus one; with 2
				// personal groups it ends in " 3".
				magasin.nouveauGroupeTrace(getString(R.string.classeurs_traces) + " " + (magasin.getCategorieTracePerso().length + 1));
				update();
			}
		}, "Créer un nouveau groupe\nde traces");
		binding.importerTraces.setAction(new ActionBoutonTelvarel() {
			public void exec() {
				ouvrirFichiers("TIMPORT");
			}
		}, "Import (traces ou reperes)");
		binding.restaurerTraces.setAction(new ActionBoutonTelvarel() {
			public void exec() {
				// Nothing opens when no backup directory is returned.
				if (ExternalFileManager.getExternalBackupDirectory(Cont_traces.this) != null) ouvrirFichiers("TBACKUP");
			}
		}, getString(R.string.sauvegarde_GPX));
		binding.sauvegarderTraces.setAction(new ActionBoutonTelvarel() {
			public void exec() {
				// Sauvegarde par le magasin (REQUETE_SAUVEGARDE_TRACES), qui rappelle finSauvegardeTraces
				if (ExternalFileManager.getExternalBackupDirectory(Cont_traces.this) == null) return;
				// The banner replaces the group bar until the store calls finSauvegardeTraces.
				binding.dockInfosExportMessage.setText(R.string.sauvegarde_GPX);
				binding.dockInfosExport.setVisibility(View.VISIBLE);
				binding.dockGroupeTrace.setVisibility(View.INVISIBLE);
				envoyerAuMagasin(Message.obtain(null, Mag_reperes_traces_file.REQUETE_SAUVEGARDE_TRACES));
			}
		}, getString(R.string.sauvegarde_GPX));
		binding.rechargerTraces.setAction(new ActionBoutonTelvarel() {
			public void exec() {
				// Rechargement force du modele ; finProgressAsynchrone cache la barre a la fin
				if (envoyerAuMagasin(Message.obtain(null, Mag_reperes_traces_file.REQUETE_RECHARGER_MODELE, 1, 0)))
					binding.rechargerTracesProgress.setVisibility(View.VISIBLE);
			}
		}, getString(R.string.sauvegarde_GPX));
		binding.cloudSelectTrace.setAction(new ActionBoutonTelvarel() {
			public void exec() {
				startActivityForResult(Cloud.getInstance().getCredential().newChooseAccountIntent(), PoiCategoryListActivity.REQUEST_ACCOUNT_PICKER);
			}
		}, getString(R.string.cloud_select));
		// The button is disabled without a cloud instance or connection. When connected but not in
		// sync, it shows the no-cloud image.
		boolean connecte = Cloud.getInstance() != null && Cloud.getInstance().isConnected();
		binding.cloudSelectTrace.setEnabled(connecte);
		binding.cloudSelectTrace.setImage(connecte && !Cloud.getInstance().isSync() ? R.drawable.no_cloud_button : R.drawable.cloud_sync_button);

		ExternalFileManager.getExternalImportDirectory(this);
		update();
	}

	private void ouvrirFichiers(String filtre) {
		Intent i = new Intent(this, Cont_liste_fichiers.class);
		i.putExtra("FILTRE", filtre);
		startActivity(i);
	}

	/**
	 * Returns true only if the message was handed to the store's messenger. A messenger that is
	 * not set yet, or any exception from the cast or send, gives false; the exception is logged at
	 * debug level.
	 */
	private boolean envoyerAuMagasin(Message msg) {
		try {
			Mag_reperes_traces_file mag = (Mag_reperes_traces_file) magasin;
			if (mag.mMessenger == null) return false;
			mag.mMessenger.send(msg);
			return true;
		} catch (Exception e) {
			logger.debug(e.toString());
			return false;
		}
	}

	void majTitreActivity() {
		String titre = getString(R.string.classeurs_traces);
		// With an active cloud, the active cloud name is appended in brackets, or an empty name if
		// there is no instance.
		if (Cloud.isActive())
			titre = String.format("%s [cloud : %s]", titre, Cloud.getInstance() != null ? Cloud.getInstance().getCloudActiveName() : "");
		setTitle(titre);
	}

	/** Reconstruit la liste : les groupes du magasin et le groupe des traces visibles, par nom, avec leur nombre de traces */
	public void update() {
		items = new Vector<>();
		for (CD_Categorie_trace ct : DatabaseManagerCloud.getInstance().getAllCategorieTrace()) {
			items.addElement(new ItemGroupe(ct, ct.id, ct.nom, ct.categoriePerso));
		}
		// The visible-tracks entry has no category (cd null) and is never personal, so its row
		// never shows delete or edit.
		items.addElement(new ItemGroupe(null, "TRACES_VISIBLES", getString(R.string.visibles), false));
		// The sort ignores case, so the visible-tracks entry falls among the others by its label.
		Collections.sort(items, (s, t) -> s.nom.compareToIgnoreCase(t.nom));
		for (ItemGroupe item : items) {
			GroupeTraces gt = magasin.tables_groupes_traces.get(item.id);
			// Groups missing from the store's tables keep count 0, which hides their export and
			// detail buttons.
			if (gt != null) item.count = gt.size();
		}
		binding.listeCategorieTraces.setAdapter(new ItemGroupeAdapter(this, items));
		majTitreActivity();
	}

	void ouvrirDialogGroupeTrace(final ItemGroupe item) {
		final View view = getLayoutInflater().inflate(R.layout.dialog_edit_groupe_name, null);
		final Button btColor = view.findViewById(R.id.repere_couleur);
		final EditText edittext = view.findViewById(R.id.groupe_name_editor);
		final CheckBox incloud = view.findViewById(R.id.in_cloud);
		// Captured before the dialog opens, so the OK handler can compare the old and new cloud
		// state.
		final boolean incloudpre = item.getInCloud();
		edittext.setText(item.nom);
		incloud.setEnabled(Cloud.isActive());
		incloud.setChecked(incloudpre);
		// The warning only matches the checkbox's new state; the check itself is not reverted.
		incloud.setOnClickListener(v -> new AlertDialog.Builder(this).setTitle(R.string.warning)
				.setMessage(incloud.isChecked() ? R.string.incloud_warning : R.string.outcloud_warning)
				.setPositiveButton("Ok", null).show());
		btColor.setBackgroundColor(item.getColor());
		// The picked color is written to cd right away, before OK. The cached icon is dropped so
		// getIcon rebuilds it with the new color.
		btColor.setOnClickListener(v -> SelectColorBottomSheet.show(getSupportFragmentManager(), color -> {
			item.cd.setCodeColor(color.getIphId());
			item.icon = null;
			btColor.setBackgroundColor(item.getColor());
		}));
		// On OK, the name is set first, then the category's update gets both the previous and
		// chosen cloud flags; update then rebuilds the list.
		new AlertDialog.Builder(this).setView(view)
				.setPositiveButton(R.string.ok, (dialog, id) -> {
					// le nom d'abord, puis le passage au cloud ou son retrait
					item.cd.setNom(edittext.getText().toString());
					((CD_Categorie_trace_file) item.cd).update(incloudpre, incloud.isChecked());
					update();
				})
				.setNegativeButton(R.string.annuler, null).show();
	}

	/** Export du groupe en GPX (hors fil UI), puis partage */
	void exportGroupeTrace(final ItemGroupe item) {
		// Reset first, so a failed export leaves null and onResume queues no deletion.
		exportfile = null;
		try {
			// Runs on a thread-pool thread (scheduled from the adapter), so every view change
			// below goes through the handler.
			myExportFile = ((Mag_reperes_traces_file) magasin).exportGroupeTrace(item.id, item.nom);
			exportfile = myExportFile.getTheFile();
		} catch (Exception e) {
			logger.debug("export gpx " + e);
		}
		// The docks are restored whether the export succeeded or not; sharing happens only with a
		// file.
		handler.post(() -> {
			if (exportfile != null) partagerExportGPX(this, exportfile, "GTRACES");
			binding.dockInfosExport.setVisibility(View.INVISIBLE);
			binding.dockGroupeTrace.setVisibility(View.VISIBLE);
		});
	}

	/**
	 * Partage d'un fichier exporte ; une entree du choix l'enregistre en local et au cloud
	 * (TelvarelDirectoryPickerActivity, qui le reprend de l'ecran d'origine selon le type).
	 */
	static void partagerExportGPX(Activity activite, File fichier, String type) {
		// The flag is reset for each share, and effacementDiffereFichierExport deletes the file
		// only while the flag stays false.
		ModeleCartes.getInstance().setFichierExportEnregistre(false);
		Intent mailSend = new Intent(Intent.ACTION_SEND);
		mailSend.setType("text/xml+gpx");
		mailSend.putExtra(Intent.EXTRA_EMAIL, new String[]{"...@..."});
		mailSend.putExtra(Intent.EXTRA_SUBJECT, fichier.getName());
		mailSend.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// FileProvider needs this authority to match a provider declared by the app; otherwise
		// getUriForFile throws.
		Uri uri = FileProvider.getUriForFile(TelvarelApplication.getInstance(), "com.telvarel", fichier);
		mailSend.putExtra(Intent.EXTRA_STREAM, uri);
		try {
			Intent iphi = new Intent(TelvarelApplication.getInstance(), TelvarelDirectoryPickerActivity.class);
			iphi.putExtra("FILENAME", fichier.getName());
			iphi.putExtra("TYPE", type);
			List<LabeledIntent> intentList = new ArrayList<>();
			// The extra labelled entry is added to the chooser ahead of the apps that handle
			// ACTION_SEND.
			intentList.add(new LabeledIntent(iphi, "com.telvarel", "Enregistrer local et cloud", R.drawable.icon));
			// Each app able to handle the send gets read access to the content URI, since the
			// chooser target must open it.
			for (ResolveInfo ri : activite.getPackageManager().queryIntentActivities(mailSend, PackageManager.MATCH_DEFAULT_ONLY)) {
				activite.grantUriPermission(ri.activityInfo.packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
			}
			Intent chooser = Intent.createChooser(mailSend, "Choisissez une application de partage :");
			chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new Parcelable[0]));
			activite.startActivity(chooser);
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(activite, activite.getString(R.string.aucune_application), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Au retour du partage, le dernier fichier d'export non enregistre par l'usager est efface, plus tard, sur le fil
	 * du magasin (REQUETE_EXECUTION_DIFFEREE) qui l'a produit.
	 */
	static void effacementDiffereFichierExport(final File fichier) {
		// Nothing is done without a file, or when the export was saved.
		if (fichier == null || ModeleCartes.getInstance().getFichierExportEnregistre()) return;
		try {
			Mag_reperes_traces_file mag = (Mag_reperes_traces_file) ModeleCartes.getInstance().getCoucheTrace().mag_reperes_traces;
			// The Runnable travels as the message object and the store thread runs it later. A
			// store without a messenger throws, and that is caught and logged below; only a
			// successful delete is logged.
			mag.mMessenger.send(Message.obtain(null, Mag_reperes_traces_file.REQUETE_EXECUTION_DIFFEREE, (Runnable) () -> {
				if (fichier.delete()) logger.debug("fichier d'export efface " + fichier.getName());
			}));
		} catch (Exception e) {
			logger.debug("effacementDiffereFichierExport " + e);
		}
	}

	/** Fin de la sauvegarde des traces : le bandeau des groupes revient */
	static void finSauvegardeTraces() {
		// The static is copied to a local, so a concurrent onDestroy clearing it cannot null it
		// between the check and the post.
		final Cont_traces ecran = cont_traces;
		if (ecran != null) ecran.handler.post(() -> {
			ecran.binding.dockInfosExport.setVisibility(View.INVISIBLE);
			ecran.binding.dockGroupeTrace.setVisibility(View.VISIBLE);
		});
	}

	/** Cache les barres de progression ; appelable depuis tout fil */
	void finProgressAsynchrone() {
		// Posting makes this callable from store or cloud threads; both bars are hidden together.
		handler.post(() -> {
			binding.cloudTraceProgress.setVisibility(View.INVISIBLE);
			binding.rechargerTracesProgress.setVisibility(View.INVISIBLE);
		});
	}

	public static void reactualise() {
		final Cont_traces ecran = cont_traces;
		if (ecran != null) {
			logger.debug("réactualisation groupes traces");
			// The rebuild runs on the main thread through the handler, since the caller may be any
			// thread.
			ecran.handler.post(ecran::update);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Rebuilds on every start, so returning from a group's track list shows fresh counts.
		update();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// On the first resume exportfile is still null, so this does nothing.
		effacementDiffereFichierExport(exportfile);
		try {
			// The screen itself is the message object for the cloud service. A missing service or
			// a failed send is only logged.
			TelvarelApplication.mServiceCloud.send(Message.obtain(null, Cloud.REQUETE_SERVICE_GET_LIST_CHANGES, this));
		} catch (Exception e) {
			logger.debug(e.toString());
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A newer instance may already have replaced the reference; only a reference that still
		// points here is cleared.
		if (cont_traces == this) cont_traces = null;
	}

	@Override
	public void onBackPressed() {
		// The menu stack is read before finishing. After super, its top action, if any, is popped
		// and run.
		ModeleCartes.PileMenu p = ModeleCartes.getInstance().getPileMenu();
		super.onBackPressed();
		if (p.size() > 0) p.pop().exec();
	}

	/** Choix du compte cloud (comme l'ecran des groupes de reperes) et repertoires externes */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case PoiCategoryListActivity.REQUEST_ACCOUNT_PICKER:
				// A cancel or missing data gives null, and nothing happens.
				String compte = (resultCode == Activity.RESULT_OK && data != null) ? data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME) : null;
				if (compte == null) break;
				SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(TelvarelApplication.getAppContext());
				// The same account as the saved one only restarts synchronisation. A new account
				// is saved and its credential set up; if consent is needed, the consent screen
				// comes back as REQUEST_AUTHORIZATION. Either way, the cloud progress bar is then
				// shown.
				if (compte.equals(settings.getString("accountName", ""))) {
					((Mag_reperes_traces_file) magasin).lancerLaSynchronisation(false, false);
				} else {
					settings.edit().putString("accountName", compte).apply();
					try {
						Cloud.getInstance().setUpCredential(compte);
					} catch (UserRecoverableAuthIOException e) {
						startActivityForResult(e.getIntent(), PoiCategoryListActivity.REQUEST_AUTHORIZATION);
					} catch (Exception e) {
						logger.debug("onActivityResult " + e);
					}
					// Runs on both outcomes of setUpCredential, including after the consent screen
					// was started.
					DatabaseManagerCloud.getInstance().creationStructureTelvarelCloud(1, true);
				}
				binding.cloudTraceProgress.setVisibility(View.VISIBLE);
				break;
			case PoiCategoryListActivity.REQUEST_AUTHORIZATION:
				// The permission-request flag is cleared whatever the result; the cloud structure
				// is created only on RESULT_OK.
				Cloud.getInstance().setRequestPermission(false);
				if (resultCode == Activity.RESULT_OK) DatabaseManagerCloud.getInstance().creationStructureTelvarelCloud(1, false);
				break;
			case ExternalFileManager.REQUETE_BACKUP:
			case ExternalFileManager.REQUETE_IMPORT_EXPORT:
				// Both external-directory requests are handed to ExternalFileManager with their
				// request code.
				ExternalFileManager.onResultCreateExternalDirectory(this, requestCode, data);
				break;
		}
	}

	class ItemGroupeAdapter extends ArrayAdapter<ItemGroupe> {

		ItemGroupeAdapter(Context context, Vector<ItemGroupe> liste) {
			super(context, 0, liste);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is rebound, not inflated again.
			ListeGroupeTracesDetailBinding ligne = convertView == null
					? ListeGroupeTracesDetailBinding.inflate(getLayoutInflater(), parent, false)
					: ListeGroupeTracesDetailBinding.bind(convertView);
			final ItemGroupe item = getItem(position);
			ligne.labelGroupeTrace.setText(StringUtil.limit(item.nom, 100, "..."));
			ligne.countGroupeTrace.setText(item.count + " " + getString(R.string.classeurs_traces));
			ligne.imageGroupeTrace.setImageDrawable(new BitmapDrawable(getResources(), item.getIcon()));
			ligne.groupeTraceProgress.setVisibility(item.isMigrationEnCours() ? View.VISIBLE : View.INVISIBLE);

			ligne.groupeDeleteTrace.setOnClickListener(v -> {
				// The delete button shows only for empty personal groups; the list is rebuilt
				// right after.
				magasin.deleteGroupeTrace(item.id);
				update();
			});
			ligne.groupeDetailTrace.setOnClickListener(v -> {
				magasin.setGroupeTracesCour(item.id, item.nom);
				// Makes the group current in the store before the check, so the track list opens
				// on it.
				if (magasin.isGroupeTracesCourIGN()) {
					// Les parcours IGNrando de l'usager sont recharges ; sans identifiant IGN, il est demande
					EspaceLoisir el = EspaceLoisir.getInstance();
					// Without an IGN id, the input dialog opens instead of the track list.
					// Otherwise the user's routes are requested before the list opens.
					if (el.isIdIGNEmpty()) {
						dlgSaisieIdIgn.show();
						return;
					}
					el.getListeParcours();
				}
				startActivity(new Intent(Cont_traces.this, Cont_liste_traces.class));
			});
			ligne.groupeEditTrace.setOnClickListener(v -> ouvrirDialogGroupeTrace(item));
			ligne.groupeExportTrace.setImageBitmap(BitmapPool.bExportIV);
			ligne.groupeExportTrace.setOnClickListener(v -> {
				binding.dockInfosExportMessage.setText(R.string.exporter);
				binding.dockInfosExport.setVisibility(View.VISIBLE);
				binding.dockGroupeTrace.setVisibility(View.INVISIBLE);
				// cancel(false) stops a queued export but lets a running one finish.
				if (tacheExport != null) tacheExport.cancel(false);
				tacheExport = ModeleCartes.threadPool.schedule(() -> exportGroupeTrace(item), 10, TimeUnit.MILLISECONDS);
			});

			// Suppression des seuls groupes personnels vides, export des groupes non vides, edition des groupes personnels
			ligne.groupeDeleteTrace.setVisibility(item.catperso && item.count == 0 ? View.VISIBLE : View.INVISIBLE);
			// For example, an empty personal group shows delete and edit but not export or detail.
			// A non-personal group with tracks shows export and detail only. The
			// "TRACES_ESPACE_LOISIR" group opens even when empty.
			ligne.groupeExportTrace.setVisibility(item.count != 0 ? View.VISIBLE : View.INVISIBLE);
			ligne.groupeDetailTrace.setVisibility(item.count != 0 || "TRACES_ESPACE_LOISIR".equals(item.id) ? View.VISIBLE : View.INVISIBLE);
			ligne.groupeEditTrace.setVisibility(item.catperso ? View.VISIBLE : View.INVISIBLE);
			return ligne.getRoot();
		}
	}

	/** Un groupe de la liste ; cd est nul pour le groupe des traces visibles */
	class ItemGroupe {
		/**
		 * Null only for the visible-tracks entry. getColor dereferences cd, which is reachable
		 * only from the edit dialog, shown for personal groups only.
		 */
		final CD_Categorie_trace cd;
		final String id;
		final String nom;
		final boolean catperso;
		/**
		 * count is filled by update; icon is a cache built lazily by getIcon and cleared on color
		 * change.
		 */
		int count;
		Bitmap icon;

		ItemGroupe(CD_Categorie_trace cd, String id, String nom, boolean catperso) {
			this.cd = cd;
			this.id = id;
			this.nom = nom;
			this.catperso = catperso;
		}

		boolean getInCloud() {
			// False for a null cd and for categories that are not CD_Categorie_trace_file.
			return cd instanceof CD_Categorie_trace_file && ((CD_Categorie_trace_file) cd).isInCloud();
		}

		boolean isMigrationEnCours() {
			return cd instanceof CD_Categorie_trace_file && ((CD_Categorie_trace_file) cd).isMigrationEnCours();
		}

		/** Dossier cloud (ou de migration) pour un groupe au cloud, sinon l'icone du groupe ou un dossier a sa couleur */
		Bitmap getIcon() {
			if (icon == null) {
				// The visible-tracks entry uses its id as the picto key.
				String picto = cd == null ? id : cd.getCodePicto();
				// Order of choice: the migration icon first, then the cloud icon, then the trace
				// icon for the picto, and finally a folder icon from the picto.
				if (isMigrationEnCours()) icon = BitmapPool.bCloud_migration;
				else if (getInCloud()) icon = BitmapPool.getIconeCloud(picto);
				else icon = BitmapPool.iconesTraces.containsKey(picto) ? BitmapPool.iconesTraces.get(picto) : BitmapPool.getIconeFolder(picto);
			}
			return icon;
		}

		int getColor() {
			return ModeleCartes.getInstance().getPaletteCouleur().getColor(cd.getCodeColor());
		}
	}
}
