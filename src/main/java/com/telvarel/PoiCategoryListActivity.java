/*
 * Shows the point categories from DatabaseManagerCloud as a sorted list, together with a fixed
 * "REPERES_ACTIFS" entry. Each row has a count, an icon, and buttons to delete, open, edit or
 * export the category. update() rebuilds the rows and the adapter; it runs on create, on start,
 * after edits, and from other threads through the static reactualise(), which posts to the handler
 * of the instance held in poiCategoryListActivity. Exports run on ModeleCartes.threadPool and post
 * back to the handler to open a share chooser, while the dock switches between the export message
 * panel and the group panel. Dock buttons send backup and reload requests to the store's
 * messenger, and onActivityResult applies the picked cloud account.
 */
package com.telvarel;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.telvarel.common.presentation.dialogs.SelectColorBottomSheet;
import com.telvarel.settings.BooleanSetting;
import com.telvarel.settings.data.SettingsRepository;
import com.telvarel.support.SystemInfoProvider;
import com.telvarel.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.FieldPosition;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class PoiCategoryListActivity extends AppCompatActivity {
	
	private ListView listeGroupes;

    DockButton bt_nouveau_groupe;
    DockButton bt_cloud_select;
    DockButton bt_importer;

    ImageButton bt_export;
    ImageButton bt_detail;
    ImageButton bt_delete;

    private Button bt_color;

    Button bt_edit;

    /**
     * Replaced by a fresh Vector on every update(). The new-group button appends to it just before
     * update() rebuilds it, and the detail button reads it by row position when clicked.
     */
    protected Vector<ItemListeMixte> items;
    protected ItemListeMixteAdapter ilma;

	private static final Logger logger = Logger.getLogger(PoiCategoryListActivity.class);  

	/**
	 * Built once in onCreate and scheduled by each row's export button. It wraps
	 * exportGroupeRepere so that any exception is logged instead of ending up in the pool task.
	 */
	Runnable exportXML;
    /**
     * Set by both export paths and read by mailExportGPX for the subject and attachment. onResume
     * hands the last value to Cont_traces.effacementDiffereFichierExport.
     */
    File exportfile;
    MyFile myExportFile;
    /**
     * The pending export task. Before a new export is scheduled, this one is cancelled with
     * cancel(false), which stops it only if it has not started yet. On the first export it is
     * null, and the empty catch absorbs the resulting exception.
     */
    private ScheduledFuture<?> tacheExport;
	/**
	 * Lets the static methods finSauvegardeReperes and reactualise reach the live instance. It is
	 * set in onCreate and reset to null in onDestroy.
	 */
	public static PoiCategoryListActivity poiCategoryListActivity;
	
	
	/**
	 * Orders rows by display name regardless of case, so "alpes" sorts before "Bivouac" even
	 * though 'B' precedes 'a' in plain comparison.
	 */
	Comparator<ItemListeMixte> strcmp = new Comparator<ItemListeMixte>() {
        public int compare(ItemListeMixte s, ItemListeMixte t){
        	return s.nom.compareToIgnoreCase(t.nom);
        }
    };
        
    /**
     * Created in onCreate on the main thread. Work coming from the export thread or from static
     * callers is posted here so that it touches views on that thread.
     */
    private Handler handler;
    private AlertDialog colorPicker;

    private DocumentFile externalBackupDir;
    
    
    
    // Cloud information
    public static final int REQUEST_ACCOUNT_PICKER = 1000;
    /**
     * Request codes matched against the requestCode in onActivityResult; REQUEST_ACCOUNT_PICKER
     * above belongs to the same set.
     */
    static final int REQUEST_AUTHORIZATION = 1001;
    static final int REQUEST_GOOGLE_PLAY_SERVICES = 1002;
    /**
     * The cloud checkbox of the edit dialog, looked up again each time ouvrirDialogGroupeRepere
     * inflates a new dialog view.
     */
    private CheckBox incloud;
    private ProgressDialog mProgress;
    ProgressBar bt_cloud_repere_progress;
    ProgressBar bt_recharger_progress;
    
    
    // Boutons du bandeau
	DockButton bQuiter;
    DockButton bt_sauvegarder;
    DockButton bt_restaurer;
    DockButton bt_recharger_reperes;
    LinearLayout dockInfosExport;
	LinearLayout dockGroupeRepere;
	/**
	 * The point and track store taken from the ModeleCartes trace layer. Several methods cast it
	 * to Mag_reperes_traces_file to reach export, messenger and sync calls.
	 */
	protected Mag_reperes_traces magasin;
    TextView messageDock;

    /**
     * The picker callback writes the chosen palette id into gitemCour and repaints the dialog's
     * colour button. It therefore relies on the edit button having set gitemCour before the dialog
     * opened.
     */
    private void openColorPicker() {
        SelectColorBottomSheet.show(getSupportFragmentManager(), color -> {
            gitemCour.setIphColorId(color.getIphId());
            bt_color.setBackgroundColor(gitemCour.getColor());
        });
    }

    /**
     * Writes the palette XML into the stream of a DataSauvegardees, names the file "palette_" plus
     * the FORMAT_DATE_MINI date plus ".gpx", and saves it under
     * DatabaseManagerCloud.public_reperes. Returns null when an IOException occurs.
     */
    MyFile _exportPaletteCouleur() {
		
		MyFile retour = null;
		
		try{
			Mag_reperes_traces_file.DataSauvegardees data = new Mag_reperes_traces_file.DataSauvegardees(Cloud.isActive());
			OutputStreamWriter ouw = new OutputStreamWriter(data.sdata);		

			String output = PaletteCouleur.getInstance().toXml();
			ouw.write(output, 0, output.length());
			ouw.close();

	        StringBuffer strDate = new StringBuffer();
	        // Formats the current date into strDate; the FieldPosition is required by the format
	        // call, and the returned buffer becomes the date text.
	        String donnees = Mag_reperes_traces.FORMAT_DATE_MINI.format(new Date(), strDate, new FieldPosition(0)).toString();
	        String nomFichier = "palette_" + donnees+".gpx";
	        retour = new MyFile(Cloud.isActive(), nomFichier, nomFichier, data);
			retour.saveIn(DatabaseManagerCloud.public_reperes, true);
	
		} catch (IOException e) {
			logger.trace("export liste traces gpx " + e);
		}
		
		return retour;
		
	}
    
	/**
	 * If _exportPaletteCouleur returns null, calling getTheFile throws, the catch logs it, and
	 * exportfile stays null, so no share step is posted. The share step receives a null group id,
	 * so mailExportGPX adds no group URIs to the stream list.
	 */
	public void exporterPaletteCouleur(){
		
		exportfile = null;
		
		try {
			myExportFile = _exportPaletteCouleur();
			exportfile = myExportFile.getTheFile();
		} catch(Exception e) {
			e.printStackTrace();
			logger.debug("export gpx " + e);
		}

		if(exportfile != null) {
				handler.post(new Runnable(){
					public void run() {
						mailExportGPX(null);
					}
				});
			}
	}
	
	
	
	/**
	 * Builds the edit dialog for gitemCour with its name, cloud checkbox and colour button. The
	 * two warning builders are shown from the checkbox listener according to the new state. OK
	 * writes the name, closes the dialog, passes the old and new cloud states to the item, then
	 * rebuilds the list.
	 */
	void ouvrirDialogGroupeRepere(){

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        
        AlertDialog.Builder outwarning = new AlertDialog.Builder(this);
        outwarning.setTitle(R.string.warning);
        outwarning.setMessage(R.string.outcloud_warning);
        outwarning.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
        
        AlertDialog.Builder inwarning = new AlertDialog.Builder(this);
        inwarning.setTitle(R.string.warning);
        inwarning.setMessage(R.string.incloud_warning);
        inwarning.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});

        // Get the layout inflater
        LayoutInflater inflater = this.getLayoutInflater();
        builder.create();
        final View  view = inflater.inflate(R.layout.dialog_edit_groupe_name, null);
        builder.setView(view);
        
	   	bt_color = (Button)view.findViewById( R.id.repere_couleur);
		final EditText edittext = (EditText)view.findViewById( R.id.groupe_name_editor);

        incloud = (CheckBox)view.findViewById( R.id.in_cloud );
        // With cloud inactive the checkbox cannot be toggled, so on OK the old and new states are
        // equal.
        incloud.setEnabled(Cloud.isActive());
        // The cloud state is captured before any user change, so that update() on OK can compare
        // the state before and after.
        final boolean incloudpre = gitemCour.getInCloud();
        
        edittext.setText(gitemCour.getNom());
        incloud.setChecked(gitemCour.getInCloud());
        
        incloud.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View pv) {
	
				// isChecked already reflects the click, so ticking the box shows the "into cloud"
				// warning and unticking it shows the "out of cloud" one.
				if(incloud.isChecked())
					inwarning.create().show();

				if(!incloud.isChecked())
					outwarning.create().show();
			}
		});

        
        
	    // Add the buttons
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int id) {
	        	   
	        	   gitemCour.setNom(edittext.getText().toString());
	        	   dialogEditionNomGroupe.dismiss();
	        	   
    			   // Old and new cloud states go to the category's update, which decides from them
    			   // what to change.
    			   gitemCour.update(incloudpre, incloud.isChecked());
        		   update();
        		   
	           }
	       });
        
        builder.setNegativeButton(R.string.annuler, new DialogInterface.OnClickListener() {
 	           public void onClick(DialogInterface dialog, int id) {
 	           }
 	       });
        
        // Starts the colour button with the item's current palette colour; getColor falls back to
        // id 0 when the code is not numeric.
        bt_color.setBackgroundColor(gitemCour.getColor());

        bt_color.setOnClickListener(v -> openColorPicker());

        // Create the AlertDialog
        dialogEditionNomGroupe = builder.show();
        dialogEditionNomGroupe.show();
	}

	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.liste_groupe_reperes);

        Toolbar toolbar = findViewById(R.id.poiListToolbar);
        setSupportActionBar(toolbar);

		// A no-argument Handler binds to the looper of the creating thread, here the main thread,
		// which every posted Runnable in this class relies on.
		handler = new Handler();
	    mProgress = new ProgressDialog(this);
	    mProgress.setMessage("Calling Drive API ...");

		// The store is fetched before setActivityClientReperes registers this activity with it.
		magasin = ModeleCartes.getInstance().getCoucheTrace().mag_reperes_traces;
		Cont_balises.getInstance();// initialisation table couleur repere
	
		((Mag_reperes_traces_file) magasin).setActivityClientReperes(this);
		
	    // Published before any button can fire, so the static helpers find this instance.
	    poiCategoryListActivity = this;

		listeGroupes = (ListView) findViewById(R.id.liste_categorie);
		dockInfosExport = (LinearLayout)findViewById(R.id.dock_infos_export_reperes);
		dockGroupeRepere = (LinearLayout)findViewById(R.id.dock_groupe_repere);
		messageDock = (TextView)this.findViewById(R.id.dock_infos_export_message2);
		// Starts with the group dock visible and the export message dock hidden; export and backup
		// actions swap the two.
		dockInfosExport.setVisibility(View.INVISIBLE);			
		dockGroupeRepere.setVisibility(View.VISIBLE);

		bQuiter= (DockButton)findViewById(R.id.quiter_groupes_reperes);
		bQuiter.setAction(new ActionBoutonTelvarel(){
			public void exec(){
				onBackPressed();
				}
			});

		bt_nouveau_groupe = (DockButton)findViewById(R.id.ajouter_groupe);
		bt_nouveau_groupe.setAction(new ActionBoutonTelvarel(){
			public void exec(){
				// The new group is appended as a custom row that keeps its category, then update()
				// rebuilds the whole list from the database.
				CD_Categorie_repere cr = magasin.nouveauGroupe();
				items.addElement(new ItemListeMixte(
						cr, true,						
						new BitmapDrawable(PoiCategoryListActivity.this.getBaseContext().getResources(), BitmapPool.iconesFolders.get(cr.getCodePicto())))
				);
				update();
				}
			}, "Créer un nouveau groupe\nde repères");


		bt_importer = (DockButton)findViewById(R.id.importer_reperes);
		bt_importer.setAction(new ActionBoutonTelvarel(){
			public void exec(){
				Intent i = new Intent(PoiCategoryListActivity.this, Cont_liste_fichiers.class);
				// The file list screen gets the filter "RIMPORT", which selects its import mode.
				i.putExtra( "FILTRE","RIMPORT");
				startActivity(i);
			}
		}, "Import (traces ou reperes)");


        bt_cloud_select = (DockButton)findViewById(R.id.cloud_select);
		bt_cloud_select.setAction(new ActionBoutonTelvarel(){
			public void exec(){
				// Opens the account chooser of the cloud credential; the result returns to
				// onActivityResult as REQUEST_ACCOUNT_PICKER.
				Intent intent = Cloud.getInstance().getCredential().newChooseAccountIntent();
				startActivityForResult(intent, REQUEST_ACCOUNT_PICKER);
			}
		}, getResources().getString(R.string.cloud_select));
	
		// The cloud button is enabled only while a cloud instance exists and is connected. Its
		// image shows the no-cloud picture when not syncing and the sync picture otherwise.
		if(Cloud.getInstance() != null && Cloud.getInstance().isConnected()) {
        	bt_cloud_select.setEnabled(true);
        	if(Cloud.getInstance().isSync() == false)
        			bt_cloud_select.setImage(R.drawable.no_cloud_button);
        	else
        			bt_cloud_select.setImage(R.drawable.cloud_sync_button);
        } else {
			bt_cloud_select.setImage(R.drawable.cloud_sync_button);
        	bt_cloud_select.setEnabled(false);
        }
        
        bt_cloud_repere_progress = (ProgressBar)findViewById(R.id.cloud_repere_progress);
        bt_cloud_repere_progress.setVisibility( View.INVISIBLE );
        
		bt_sauvegarder = (DockButton)findViewById(R.id.sauvegarder_reperes);
		bt_sauvegarder.setAction(new ActionBoutonTelvarel(){
			public void exec(){
				// message sauvegarde
				externalBackupDir = ExternalFileManager.getExternalBackupDirectory(PoiCategoryListActivity.this);

				// Shows the backup message dock in place of the group dock, then asks the store's
				// messenger to save points; finSauvegardeReperes puts the group dock back when it
				// is called.
				if(externalBackupDir != null || SystemInfoProvider.getInstance().getAndroidReleaseAsInt() < 1000) {
					messageDock.setText(getResources().getString(R.string.sauvegarde_GPX));					
					dockInfosExport.setVisibility(View.VISIBLE);
					dockGroupeRepere.setVisibility(View.INVISIBLE);
					
					// sauvegarde traces + reperes
			 		try {
				 		Mag_reperes_traces_file mag = (Mag_reperes_traces_file) ModeleCartes.getInstance().getCoucheTrace().mag_reperes_traces;
						// The request is sent only when the store's messenger exists; any failure
						// while sending is logged.
						if(mag.mMessenger != null) mag.mMessenger.send(Message.obtain(null, Mag_reperes_traces_file.REQUETE_SAUVEGARDE_REPERES));
											
			 		} catch (Exception e) {
			 			logger.debug(e.toString());
			 		}
				}	
			}
		}, getResources().getString(R.string.sauvegarde_GPX));

        
        
		bt_restaurer = (DockButton)findViewById(R.id.restaurer_reperes);
		bt_restaurer.setAction(new ActionBoutonTelvarel(){
			public void exec(){
				externalBackupDir = ExternalFileManager.getExternalBackupDirectory(PoiCategoryListActivity.this);

				if(externalBackupDir != null || SystemInfoProvider.getInstance().getAndroidReleaseAsInt() < 1000) {
					// restauration traces + reperes
					Intent i = new Intent(PoiCategoryListActivity.this, Cont_liste_fichiers.class);
					// The file list screen gets the filter "RBACKUP", which lists backups to
					// restore.
					i.putExtra( "FILTRE", "RBACKUP");
					startActivity(i);
				}
			}
		}, getResources().getString(R.string.sauvegarde_GPX));

		
		bt_recharger_reperes = (DockButton)findViewById(R.id.recharger_reperes);
		bt_recharger_reperes.setAction(new ActionBoutonTelvarel(){
			public void exec(){
				// recharger tous les repères
		 		try {
					Mag_reperes_traces_file mag = (Mag_reperes_traces_file) ModeleCartes.getInstance().getCoucheTrace().mag_reperes_traces;
					if(mag.mMessenger != null)
					{
						// The progress bar is shown before the reload request with arg1 = 1;
						// finProgressAsynchrone hides it again.
						bt_recharger_progress.setVisibility( View.VISIBLE );
						mag.mMessenger.send(Message.obtain(null, Mag_reperes_traces_file.REQUETE_RECHARGER_MODELE, 1, 0));
					}
		 		} catch (Exception e) {
		 			logger.debug(e.toString());
		 		}
			}
		}, getResources().getString(R.string.sauvegarde_GPX));
		
		bt_recharger_progress = (ProgressBar)findViewById(R.id.recharger_reperes_progress);
		bt_recharger_progress.setVisibility( View.INVISIBLE );


		listeGroupes.setAdapter(ilma);
		
		ExternalFileManager.getExternalImportDirectory(this);


		// Exports run on a pool thread through this Runnable, so the UI steps they trigger are
		// posted to the handler.
		exportXML = new Runnable(){

			public void run() {
				try {
					exportGroupeRepere();
				} catch(Exception e) {
					e.printStackTrace();
					logger.debug(e.toString());
				}
			}
		};

    	// This dialog is shown by the detail button when the leisure-area ID is empty.
    	dlgSaisieIdIgn = new DialogueSaisieIdIgn(this);
    	
    	// Builds the list immediately; onStart calls update() again.
    	update();
    }
    
    
	/**
	 * Sets the title to the points label alone, or to "label [cloud : name]" when cloud is active.
	 * The name is empty if no Cloud instance exists.
	 */
	void majTitreActivity()
	{
        
		String t = (Cloud.isActive()) 
        		? String.format("%s [cloud : %s]", getBaseContext().getResources().getString(R.string.reperes),
        				Cloud.getInstance()!=null? Cloud.getInstance().getCloudActiveName(): "")
		        : String.format("%s", getBaseContext().getResources().getString(R.string.reperes)); 


        setTitle( t );
	}

	

	private AlertDialog dialogEditionNomGroupe;




	public void onCreate(Bundle savedInstanceState, boolean isLarge) {
		super.onCreate(savedInstanceState);
	
	}
	
	/**
	 * Hides the avalanche category while DATA_AVALANCHE_ENABLED is off, and hides every category
	 * whose id starts with "EL_". For example, "EL_12" is always hidden, and "REPERES_DATA_AVL"
	 * shows only when the setting is on.
	 */
	private boolean isCategorieVisible(CD_Categorie_repere cr)
	{
		if("REPERES_DATA_AVL".equals(cr.id) && !SettingsRepository.get(BooleanSetting.DATA_AVALANCHE_ENABLED)) return false;
		
		if(cr.id.startsWith("EL_")) return false;
		
		return true;
	}

    /**
     * Rebuilds rows from the database, adds the fixed entry, sorts, installs a new adapter, and
     * then fills counts. Counts are set after the adapter is installed, which is why
     * notifyDataSetChanged follows.
     */
    public void update(){
        
        // construction liste 
    	items = new Vector<ItemListeMixte>();
	
    	for (CD_Categorie_repere cr : DatabaseManagerCloud.getInstance().getAllCategorieRepere()) {
    		if(!isCategorieVisible(cr)) continue;
    		items.addElement(new ItemListeMixte(
				cr,
				new BitmapDrawable(PoiCategoryListActivity.this.getBaseContext().getResources(), BitmapPool.getIconeFolder(cr.getCodePicto()))));
		}
        
        
		// The fixed entry has no category behind it, so getInCloud returns false and it keeps its
		// folder icon. It is never custom, so edit and delete stay hidden for it.
		items.addElement(new ItemListeMixte(
				"REPERES_ACTIFS", TelvarelApplication.getInstance().getString(R.string.visibles), false,
				new BitmapDrawable(PoiCategoryListActivity.this.getBaseContext().getResources(), BitmapPool.getIconeFolder("REPERES_ACTIFS")))
			);

		
		// The fixed entry is sorted by its localized name together with the categories.
		Collections.sort(items, strcmp);
		ItemListeMixteAdapter adapter = new ItemListeMixteAdapter(this, items);
		ilma = adapter; 
		listeGroupes.setAdapter(adapter);
		
		
		// A row whose id has no table in tables_groupes keeps count 0, which hides its export
		// button and usually its detail button.
		for (ItemListeMixte item : items){
			if(magasin.tables_groupes.get(item.getId())!=null) item.setCount(magasin.tables_groupes.get(item.getId()).size());			
		}

		
		// An exception thrown during notify is logged and does not stop the title update.
		try{
			ilma.notifyDataSetChanged();
        } catch(NullPointerException e){
        	logger.debug("" + e);
        }

        majTitreActivity();
		
	}
	


	/**
	 * Shares the export through ACTION_SEND_MULTIPLE. For a group, the stream list holds the
	 * store's URIs for that group with the export file prepended through FileProvider. A labelled
	 * in-app intent to TelvarelDirectoryPickerActivity is offered next to the chooser targets, and
	 * the dock is restored at the end.
	 */
	void mailExportGPX(String gid){
		// Marks the export file as not yet saved before the user picks a target.
		ModeleCartes.getInstance().setFichierExportEnregistre(false);
		
		Intent mailSend= new Intent(Intent.ACTION_SEND_MULTIPLE);
		
		mailSend.setType("text/plain");

		mailSend.putExtra(Intent.EXTRA_EMAIL, new String[]{"...@..."});
		mailSend.putExtra(Intent.EXTRA_SUBJECT, exportfile.getName());
		
		ArrayList<Uri> arrayList = new ArrayList<Uri>();
		if(gid!=null){
			arrayList = magasin.getUris(gid);
			// Inserting at index 0 makes the exported file the first stream.
			arrayList.add(0, FileProvider.getUriForFile(TelvarelApplication.getInstance(), "com.telvarel", exportfile));
		}
		
		mailSend.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		
		mailSend.putParcelableArrayListExtra(Intent.EXTRA_STREAM, arrayList);

        try {
            List<LabeledIntent> intentList = new ArrayList<LabeledIntent>(); 
            
            Intent iphi = new Intent(TelvarelApplication.getInstance(), TelvarelDirectoryPickerActivity.class);
            iphi.putExtra( "FILENAME", exportfile.getName());
            iphi.putExtra( "TYPE", "REPERES");
            
            LabeledIntent intent = new LabeledIntent(iphi,  "com.telvarel", "Enregistrer local et cloud", R.drawable.icon);
            intentList.add(intent);
            logger.debug(intentList.toString());

            // Read permission is granted for each URI to every app that can handle the send. This
            // covers targets chosen from the chooser, where the intent flag alone may not carry
            // the grant.
            List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(mailSend, PackageManager.MATCH_DEFAULT_ONLY);

            for (ResolveInfo resolveInfo : resInfoList) {
                for (Uri uri: arrayList) {
                    grantUriPermission(resolveInfo.activityInfo.packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
            }

            Intent chooser = Intent.createChooser(mailSend,  "Choisissez une application de partage :");
            
            // EXTRA_INITIAL_INTENTS puts the in-app "save local and cloud" option among the
            // chooser entries.
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new Parcelable[intentList.size()]));

            startActivity(chooser);
        } catch (ActivityNotFoundException ex) {
            // Without any app able to handle the chooser, a toast is shown instead.
            Toast.makeText(this, getString(R.string.aucune_application), Toast.LENGTH_SHORT).show();
        }
       
		// The dock is restored whether or not the chooser opened.
		dockInfosExport.setVisibility(View.INVISIBLE);
		dockGroupeRepere.setVisibility(View.VISIBLE);
	}

	
	/**
	 * gid is captured before the export so the posted mail step uses the group chosen now, even if
	 * gitemCour changes meanwhile. The mail step is posted only if a file was actually produced;
	 * otherwise the normal dock comes back.
	 */
	void exportGroupeRepere() {

		exportfile = null;
		ItemListeMixte item = gitemCour;
		final String gid = item.getId();
		
		try {
			// Runs on the pool thread that exportXML was scheduled on; a failed export leaves
			// exportfile null.
			myExportFile = ((Mag_reperes_traces_file) magasin).exportGroupeRepere(gitemCour.getId(), gitemCour.getNom());
			exportfile = myExportFile.getTheFile();
		} catch(Exception e) {
			e.printStackTrace();
			logger.debug("export gpx " + e);
		}
		
		
		if(exportfile != null) {
			handler.post(new Runnable() {
				public void run() {
						mailExportGPX(gid);
					}
			});
		} else {
			finSauvegardeReperes();
		}

	}
	
    /**
     * Static so other classes can end the backup display. The null check is repeated inside the
     * Runnable because the activity may be destroyed between posting and running.
     */
    static void finSauvegardeReperes() {
   	// message sauvegarde
    	if(poiCategoryListActivity!=null) {
    		poiCategoryListActivity.handler.post(new Runnable(){
    			public void run() {
    				if(poiCategoryListActivity!=null) {
    				poiCategoryListActivity.dockInfosExport.setVisibility(View.INVISIBLE);			
    				poiCategoryListActivity.dockGroupeRepere.setVisibility(View.VISIBLE);
    				}
    			}});
    	}
    }
	
	
 	@Override
	public void onDestroy(){
		super.onDestroy();
		// Clearing the static reference makes reactualise and finSauvegardeReperes do nothing from
		// now on.
		poiCategoryListActivity = null;
	 	logger.debug("onDestroy Repere activity disconnected");
	}

	@Override
	protected void onResume(){
		super.onResume();
	 	logger.debug("onResume");
	 	// The file from the last export is handed over for deferred deletion when the user
	 	// returns, for example after the share chooser.
	 	Cont_traces.effacementDiffereFichierExport(exportfile);
		
 		try {
	            // Asks the cloud service for its list of changes and passes this activity as the
	            // message object; failures, including an unbound service, are only logged.
	            TelvarelApplication.mServiceCloud.send(Message.obtain(null, Cloud.REQUETE_SERVICE_GET_LIST_CHANGES, this));
	 	} catch (Exception e) {
	 			logger.debug(e.toString());
	 	}

	}
 	

 	
 	@Override
	protected void onStart() {
		super.onStart();
		// Rebuilds the list on each start so counts reflect changes made in other screens.
		update();
		logger.debug("onStart");
	 	
	}
	
	
	@Override
	public void onBackPressed() {

		// The menu stack is read before super.onBackPressed finishes this activity. Afterwards its
		// top action is popped and run; with an empty stack nothing further happens.
		ModeleCartes.PileMenu p = ModeleCartes.getInstance().getPileMenu();
	 	logger.debug("onBackPressed " + p.hashCode() + " " + p.size());
		super.onBackPressed();
		if(p.size() > 0) p.pop().exec();

	}
	

	
	/**
	 * Callable from any thread: the rebuild is posted to the live instance's handler, and
	 * exceptions from posting are ignored. When no instance exists, only a log line is written.
	 */
	public static void reactualise(){
        if(poiCategoryListActivity!=null) {
        	logger.debug("réactualisation reperes");
        try {
           	poiCategoryListActivity.handler.post(new Runnable(){
			public void run() {
        		if(poiCategoryListActivity!=null)
        			poiCategoryListActivity.update();
        	}});
        }
        catch(Exception e) {
        }
        }
        else {
        	logger.debug("pas de réactualisation");
        }
	}
	
	
 	/**
 	 * Hides both the cloud and the reload progress bars on the main thread, so it can be called
 	 * from background work.
 	 */
 	void finProgressAsynchrone() {
 		handler.post(new Runnable() {
 			public void run() {
 				bt_cloud_repere_progress.setVisibility( View.INVISIBLE );		
 				bt_recharger_progress.setVisibility( View.INVISIBLE );			 
			}});
 	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        logger.debug("onActivityResult " + resultCode + " " + requestCode);
        
        switch(requestCode){
        case REQUEST_GOOGLE_PLAY_SERVICES:
            if (resultCode != Activity.RESULT_OK) {
                logger.debug("This app requires Google Play Services. Please install " +
                        "Google Play Services on your device and relaunch this app.");
            } else {
                getResultsFromApi();
            }
            break;
        case REQUEST_ACCOUNT_PICKER:
            // Proceeds only when the picker returned OK with extras and an account name.
            if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
                String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                if (accountName != null) {
                    SharedPreferences settings =
                            PreferenceManager.getDefaultSharedPreferences(TelvarelApplication.getAppContext());
                    SharedPreferences.Editor editor = settings.edit();
                    String accountNamePref = settings.getString("accountName", "");
                    
                    // For a new account: store the name, set up the credential, create the cloud
                    // structure, and show progress. For the same account: only restart
                    // synchronisation.
                    if(!accountName.equals(accountNamePref))
                    {
                    	editor.putString("accountName", accountName);
                    	editor.apply();
                    	
                    	try {
        					Cloud.getInstance().setUpCredential(accountName);
                    	} catch(UserRecoverableAuthIOException e) {
                			logger.debug("testResquest error -> " + e.getMessage());
                			// A recoverable auth error opens the consent screen; its result
                			// returns as REQUEST_AUTHORIZATION.
                			startActivityForResult(e.getIntent(), REQUEST_AUTHORIZATION);
                    	} catch(Exception e) {
                    		logger.debug("onActivityResult error " + e);
                    	}
                        
                        logger.debug("Fin onActivityResult REQUEST_ACCOUNT_PICKER ");
                        
                    	// Runs even when the credential setup above threw, since both catches fall
                    	// through to here.
                    	DatabaseManagerCloud.getInstance().creationStructureTelvarelCloud(1, true);
                        bt_cloud_repere_progress.setVisibility( View.VISIBLE );	
                    }
                    else {
                		
                		((Mag_reperes_traces_file) ModeleCartes.getInstance().getCoucheTrace().mag_reperes_traces).lancerLaSynchronisation(false, false);
	
	    		        bt_cloud_repere_progress.setVisibility( View.VISIBLE );
                    }

                }
            }
            break;
        case REQUEST_AUTHORIZATION :
            // The permission-request flag is cleared on any result; the structure is created and
            // the checks are run only on RESULT_OK.
            Cloud.getInstance().setRequestPermission(false);
            if (resultCode == Activity.RESULT_OK) {
            	DatabaseManagerCloud.getInstance().creationStructureTelvarelCloud( 1, false);
 				getResultsFromApi();
            }
        	break;
        // Both external-directory requests fall through to the same handler, which receives the
        // request code.
        case ExternalFileManager.REQUETE_BACKUP:
        case ExternalFileManager.REQUETE_IMPORT_EXPORT:
        	ExternalFileManager.onResultCreateExternalDirectory(this, requestCode, data);
        	break;

       }
    }
    
    /**
     * Only checks preconditions in order: Play Services, then a selected account, then
     * connectivity. It asks for Play Services when they are missing and otherwise just logs which
     * check stopped it.
     */
    private void getResultsFromApi() {
    	
    	GoogleAccountCredential mCredential = Cloud.getInstance().getCredential();

        if (! Cloud.isGooglePlayServicesAvailable()) {
            logger.debug("getResultsFromApi : credential available");
            Cloud.acquireGooglePlayServices(PoiCategoryListActivity.this);
        } else if (mCredential.getSelectedAccountName() == null) {
            logger.debug("getResultsFromApi : No credential available");
        } else if (! Connectivite.isDeviceOnline()) {
            logger.debug("getResultsFromApi : No network connection available.");
        } else {
            logger.debug("getResultsFromApi : ---- ");
        }
    }
    

	/**
	 * The row currently edited or exported, set by a row's edit or export button.
	 * ouvrirDialogGroupeRepere, openColorPicker and exportGroupeRepere read it.
	 */
	private ItemListeMixte gitemCour;

	private DialogueSaisieIdIgn dlgSaisieIdIgn;
    

	/**
	 * Binds ItemListeMixte rows to liste_groupe_reperes_detail; resource id 0 is passed because
	 * getView inflates the layout itself.
	 */
	class ItemListeMixteAdapter extends ArrayAdapter<ItemListeMixte>  {

		private Vector<ItemListeMixte> liste;
    	ViewGroup parent;
	    
		public ItemListeMixteAdapter(Context context, Vector<ItemListeMixte> liste) {
			super(context, 0, liste);
	        this.liste = liste;
		}

		@Override
		public View  getView(final int position, View convertView, final ViewGroup parent) {

	        this.parent = parent;
	        
	        
			// Recycled row views are reused, and only a missing one is inflated.
			if (convertView == null) {
			
		    	LayoutInflater inflater = PoiCategoryListActivity.this.getLayoutInflater();
		        convertView = inflater.inflate(R.layout.liste_groupe_reperes_detail, parent, false);
			}
				
			final ItemListeMixte itemCour = liste.elementAt(position); 
			ImageView iconView = (ImageView) convertView.findViewById(R.id.image);
			TextView labelView =  (TextView) convertView.findViewById(R.id.label);
			TextView countView =  (TextView) convertView.findViewById(R.id.count);

			// Names longer than 100 characters are cut and marked with "...".
			labelView.setText(StringUtil.limit(itemCour.getNom(), 100, "..."));
			
			countView.setText(itemCour.getCount() + " " +  getResources().getString(R.string.reperes));

			iconView.setImageDrawable(itemCour.getIcon());
			
			final ProgressBar cloud_migration_progress = (ProgressBar)convertView.findViewById(R.id.groupe_repere_progress);
			    
			// The button fields are overwritten by every row bound. Each listener captures its own
			// itemCour or position, so clicks act on the row that was bound.
			bt_delete = (ImageButton)convertView.findViewById(R.id.groupe_delete);
			bt_delete.setOnClickListener(new View.OnClickListener() {
				public void onClick(View vue) {	
					// Deletes the group in the store, drops its category from the store's list,
					// then rebuilds the list.
					magasin.deleteGroupe(itemCour.getId());
					magasin.categorieReperes.remove(itemCour.cd);
					update();
				}
			});
			
			bt_detail = (ImageButton)convertView.findViewById(R.id.groupe_detail);
			bt_detail.setOnClickListener(new View.OnClickListener() {
				public void onClick(View vue) {	
					// Reads the row from the current items by position at click time rather than
					// using the captured itemCour.
					ItemListeMixte ccourant = items.elementAt(position); 
					
					// Empty groups do not open, except IGN waypoint categories and the avalanche
					// category.
					if(ccourant.getCount() == 0 && !Mag_reperes_traces.isIgnWaypointCategory(ccourant.getId()) && !"REPERES_DATA_AVL".equals(ccourant.getId()))
						return;
					magasin.setGroupeReperesCour(ccourant.getId(), ccourant.getNom());

					// For the leisure-area group, an empty IGN ID opens the entry dialog and
					// stops. Otherwise the ID is shown in a toast and the POI list is requested
					// before PoiListActivity opens.
					if(magasin.isGroupeReperesCourEspaceLoisir()) {
						EspaceLoisir el = EspaceLoisir.getInstance();
						String idIGN = el.getIdIGN();
						
						if(el.isIdIGNEmpty()) {
				        	dlgSaisieIdIgn.show();
				        	return;
						} else {
				            Toast.makeText(PoiCategoryListActivity.this, idIGN, Toast.LENGTH_SHORT).show();
						}
						
						el.getListePoi();
					}
					
					startActivity(new Intent(PoiCategoryListActivity.this, PoiListActivity.class));
				}
			});
			
			
			
			
			bt_edit = (Button)convertView.findViewById(R.id.groupe_edit);
			bt_edit.setOnClickListener(new View.OnClickListener() {
				public void onClick(View vue) {	
					gitemCour = itemCour;
					ouvrirDialogGroupeRepere();
				}
			});

			
			bt_export = (ImageButton)convertView.findViewById(R.id.groupe_export_repere);
			bt_export.setImageBitmap(BitmapPool.bExportIV);
			bt_export.setOnClickListener(new View.OnClickListener() {
				public void onClick(View vue) {	

					// Remembers the row, swaps to the export message dock, drops any export not
					// yet started, and schedules a new one after 10 ms on the pool.
					gitemCour = itemCour;
					dockInfosExport.setVisibility(View.VISIBLE);			
					dockGroupeRepere.setVisibility(View.INVISIBLE);
					
					try{
						tacheExport.cancel(false);
					} catch(Exception e){}

					tacheExport = ModeleCartes.threadPool.schedule(exportXML, 10, TimeUnit.MILLISECONDS);

				}
			});
			
			
			// Visibility rules: delete only for empty custom rows, export only when count is
			// non-zero, detail unless the row is empty and is neither leisure area nor avalanche,
			// edit only for custom rows. For example, an empty custom row shows delete and edit,
			// and hides export and detail.
			if(itemCour.catperso && itemCour.getCount() == 0) {
				bt_delete.setVisibility(View.VISIBLE);
			}
			else {
				bt_delete.setVisibility(View.INVISIBLE);
			}
			
			if(itemCour.getCount() != 0) {

				bt_export.setVisibility(View.VISIBLE);
			}
			else {
				bt_export.setVisibility(View.INVISIBLE);
			}
			
			if(itemCour.getCount() == 0 && !"REPERES_ESPACE_LOISIR".equals(itemCour.getId()) && !"REPERES_DATA_AVL".equals(itemCour.getId())) {
				bt_detail.setVisibility(View.INVISIBLE);
			}
			else {
				bt_detail.setVisibility(View.VISIBLE);
			}
			
			
			if(itemCour.catperso) {
				bt_edit.setVisibility(View.VISIBLE);
			}
			else {
				bt_edit.setVisibility(View.INVISIBLE);
			}
			
			// The progress bar is shown while the row's category is migrating to or from the
			// cloud.
			if(itemCour.isMigrationEnCours()== true) {
				cloud_migration_progress.setVisibility( View.VISIBLE );
			}
			else {
				cloud_migration_progress.setVisibility( View.INVISIBLE );
			}
	    	
			return convertView;
		}

	}
	

	
	/**
	 * One list row: a category with its name, id, custom flag, icon and count, or a fixed entry
	 * without a category. Count starts at 0 and is filled by update().
	 */
	class ItemListeMixte {

		String nom;
		private int count;
		String id;
		boolean catperso;
		private Drawable icon;
		private CD_Categorie_repere cd;
		
		/**
		 * Keeps the category whatever its custom flag. A cloud category gets the migration bitmap
		 * while migrating, otherwise the cloud icon for its picto code; all others use
		 * defaultIcon.
		 */
		ItemListeMixte(CD_Categorie_repere cd,  Drawable defaultIcon) {
			this.cd = cd;

			nom = cd.nom;
			id = cd.id;
			catperso = cd.categoriePerso;
			
			if(getInCloud()) {
				if(((CD_Categorie_repere_file) cd).isMigrationEnCours() == true) {
					icon = new BitmapDrawable(PoiCategoryListActivity.this.getBaseContext().getResources(), BitmapPool.bCloud_migration);
				}
				else {
					icon = new BitmapDrawable(PoiCategoryListActivity.this.getBaseContext().getResources(), BitmapPool.getIconeCloud(this.cd.getCodePicto()));
				}
		       
			}
			else {
				icon = defaultIcon;
			}

			
	        count = 0;
		}

		/**
		 * The category is kept only for custom rows, so a non-custom row answers false to
		 * getInCloud and keeps defaultIcon.
		 */
		ItemListeMixte(CD_Categorie_repere cd, boolean catperso,  Drawable defaultIcon) {
			
			if(catperso)
				this.cd = cd;
			else
				this.cd = null;
			
			nom = cd.nom;
			id = cd.id;
			this.catperso = catperso;

			if(getInCloud()) {
				icon = new BitmapDrawable(PoiCategoryListActivity.this.getBaseContext().getResources(), BitmapPool.getIconeCloud(this.cd.getCodePicto()));
			}
			else {
				icon = defaultIcon;
			}

			
	        count = 0;
		}


		/**
		 * With no category, getInCloud is false and defaultIcon is always used.
		 */
		ItemListeMixte(String id, String nom, boolean catperso,  Drawable defaultIcon) {
			
			this.cd = null;
			this.nom = nom;
			this.id = id;
			this.catperso = catperso;
			

			if(getInCloud()) {
				icon = new BitmapDrawable(PoiCategoryListActivity.this.getBaseContext().getResources(), BitmapPool.getIconeCloud(this.cd.getCodePicto()));
			}
			else {
				icon = defaultIcon;
			}

			
	        count = 0;
		}
		/**
		 * A row without a category is never in the cloud; otherwise the answer comes from the
		 * category cast to CD_Categorie_repere_file.
		 */
		public boolean getInCloud() {
			if(cd == null)
				return false;
			else
				return ((CD_Categorie_repere_file)cd).isInCloud();
		}

		public boolean isMigrationEnCours() {
			if(cd != null)
				return ((CD_Categorie_repere_file)cd).isMigrationEnCours();
			else
				return false;
		}


		/**
		 * Requires a category, which only custom rows keep; the edit button that leads here is
		 * shown only for custom rows.
		 */
		public void update(boolean incloudpre, boolean b) {
			((CD_Categorie_repere_file)cd).update(incloudpre, b);
		}


		public void setCount(int count) {
			this.count = count;
		}
		
    	public int getCount(){
    		return count;
    	}
		
		
    	public String getNom(){
    		return nom;
    	}

    	public String getId() {
    		return id;
    	}

	    /**
	     * Renaming also renames the backing category when there is one.
	     */
	    public void setNom(String nom){
	    	this.nom = nom;
	    	if(cd!=null) cd.setNom(nom);
	    }
    	
    	/**
    	 * Debug form, for example "  [3] REPERES_ACTIFS".
    	 */
    	public String toString(){
    		return "  ["+count+"] " + id;
    	}
		public Drawable getIcon() {
			return icon;
		}
		
		/**
		 * Palette ids 1 to 8 become picto codes "1" to "8"; any other id, such as 0 or 9, becomes
		 * "default". Cloud rows then get the generic cloud bitmap, and other rows the point icon
		 * for that code.
		 */
		void setIphColorId(int iphId) {
            String codePicto;
			if(iphId > 0 && iphId <= 8)
				codePicto = "" + iphId;
			else
				codePicto = "default";
			
			cd.setCodePicto(codePicto);
			
			if(getInCloud()) {
				icon = new BitmapDrawable(PoiCategoryListActivity.this.getBaseContext().getResources(), BitmapPool.bCloud);
			}
			else {
				icon = new BitmapDrawable(PoiCategoryListActivity.this.getBaseContext().getResources(), BitmapPool.iconesRepere.get(codePicto));
			}

			logger.debug("Code cpicto " + codePicto);

		}
		
		/**
		 * Parses the picto code as a palette id; a non-numeric code such as "default" fails to
		 * parse and leaves 0, so palette colour 0 is returned.
		 */
		int getColor() {
			int iphId = 0;
			try {
				
				iphId = Integer.parseInt(this.cd.getCodePicto());
			}
			catch(Exception e){}
						
			return ModeleCartes.getInstance()
					.getPaletteCouleur().getColor(iphId);
		}
		
	}


}
