/*
 * Shows the traces of the store's current group as a sortable, selectable list and applies bulk
 * actions to the selected entries. update() rebuilds the items Vector from
 * magasin.tables_groupes_traces for magasin.groupeTracesCour, sorts it by the tricour criterion
 * and pushes it into the single adapter, whose rows read that same Vector. Each rebuild creates
 * fresh items, so any action followed by update() clears the selection. The dock buttons gather
 * the selected traces and hand them to the store for move, delete, join, invert, duplicate,
 * altitude filtering and export; export writes a file, then offers it through a share chooser that
 * has an extra local-save entry. A static reference to the live instance lets other code refresh
 * the list or the progress bar through the activity's Handler until onDestroy clears it.
 */
package com.telvarel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.telvarel.analytics.Analytics;
import com.telvarel.analytics.EventNames;
import com.telvarel.common.presentation.dialogs.MessageDialog;
import com.telvarel.settings.IntSetting;
import com.telvarel.settings.data.SettingsRepository;
import com.telvarel.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * The group shown, and the meaning of the move and delete buttons, depend on which group the store
 * marks as current when onCreate runs.
 */
public class Cont_liste_traces extends Activity {

    static final private Logger logger = Logger.getLogger(Cont_liste_traces.class);

    /**
     * Set in onCreate and reset to null in onDestroy, so it is null whenever no list screen
     * exists; the static refresh methods and several dialogs use it.
     */
    static public Cont_liste_traces cont_liste_traces;
    /**
     * Rebuilt from scratch by update(). The adapter and the row click handlers index it by list
     * position, so it must hold the same entries in the same order as the adapter's list.
     */
    protected Vector<ItemListeMixte> items;
    /**
     * Created by the first update() and reused afterwards; updateView() needs it to exist already.
     */
    protected ItemListeMixteAdapter ilma;

    AlertDialog dialogRechercheIGN;

    /**
     * The traces store of the trace layer, taken from ModeleCartes in onCreate before the first
     * update().
     */
    protected Mag_reperes_traces magasin;

    BoutonTelvarel bQuiter;
    BoutonTelvarel bExporter;
    BoutonTelvarel bt_selectioner_traces;
    BoutonTelvarel bt_deselectioner_traces;
    BoutonTelvarel bt_inverser_selection;
    BoutonTelvarel bt_supprimer_traces;
    BoutonTelvarel bt_trier;
    /**
     * Sort criterion from 0 to 3, read by ItemListeMixte.compareTo: 0 is by title, 1 is relative
     * to the current position, 2 is the trace's own compareTo order, and 3 is the reverse of 2.
     */
    private int tricour;
    BoutonTelvarel bt_deplacer_traces;
    BoutonTelvarel bt_cacher_traces;
    BoutonTelvarel bt_joindre_traces;
    BoutonTelvarel bt_inverser_traces;
    BoutonTelvarel bt_dupliquer_traces;
    BoutonTelvarel bt_filtrer_traces;
    VariableLinearLayout dock;

    /**
     * Built once in onCreate; the index the user taps is used as the target group for every
     * selected trace.
     */
    AlertDialog dialogueChoisirGroupe;
    AlertDialog dialogConfirmationSuppression;

    SelectionCoucheDialog dialogueSelectionCouche;

    ListView listeTraces;

    GroupeTraces groupe_trace;
    /**
     * Last file produced by the export button. It stays null until an export succeeds, and it is
     * passed to deferred deletion on each resume.
     */
    File exportfile;
    MyFile myExportFile;
    ProgressBar progress;

    /**
     * Created in onCreate on the main thread, so posted runnables run on the UI thread.
     */
    private Handler handler;

    /**
     * Lists the altitude filter names from the resource array. The tapped index goes to
     * creerParFiltrage together with the selected traces, and update() then rebuilds the list,
     * which clears the selection.
     */
    public void choisirFiltreAltitude ( final ArrayList<Cont_trace> traces ) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.filtre_altitude);

        final String[] items = getResources().getStringArray(R.array.nom_filtre_altitude);
        Mag_reperes_traces mag_traces = ModeleCartes.getInstance().getCoucheTrace().mag_reperes_traces;
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int indice) {
                magasin.creerParFiltrage(traces,indice);
                update();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * exportfile must be non-null here because the FileProvider call needs a file; the export
     * button posts this call only after checking that.
     */
    void mailExportGPX ()
    {
        //mettre a zero la variable d'enregistrement di fichier global
        ModeleCartes.getInstance().setFichierExportEnregistre( false);
        // The file travels as EXTRA_STREAM with a read-grant flag, so receivers can open the
        // content URI without direct file access.
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {"...@..."});
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Export Traces GPX");
        emailIntent.setType("text/xml+gpx");
        emailIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION) ;
        // The authority "com.telvarel" must match the FileProvider declared for the app, or
        // getUriForFile throws.
        Uri uri = FileProvider.getUriForFile ( TelvarelApplication.getInstance(), "com.telvarel", exportfile);
        emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, uri);

        // The chooser gets one extra entry, a LabeledIntent to TelvarelDirectoryPickerActivity
        // carrying the file name and TYPE "TRACES", so the user can save the file instead of
        // sending it.
        try {
            List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();

            Intent intent = new Intent(TelvarelApplication.getInstance(), TelvarelDirectoryPickerActivity.class);
            intent.putExtra("FILENAME",exportfile.getName());
            intent.putExtra("TYPE","TRACES");
            LabeledIntent locallabel = new LabeledIntent(intent, "com.telvarel", "Enregistrer local et cloud", R.drawable.icon);
            intentList.add(locallabel);

            logger.debug(intentList.toString());
            // Each activity that answers the send intent is also granted read access on the URI
            // explicitly, on top of the flag set on the intent.
            PackageManager pm = getPackageManager() ;
            List activities = pm.queryIntentActivities(emailIntent,PackageManager.MATCH_DEFAULT_ONLY ) ;
            for (Object o: activities) {
                ResolveInfo ri = (ResolveInfo) o;
                grantUriPermission(ri.activityInfo.packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

            // createChooser wraps the send intent, and EXTRA_INITIAL_INTENTS adds the local-save
            // entry to the choices shown.
            Intent act = Intent.createChooser(emailIntent, "Choisissez une application de partage :");

            LabeledIntent[] extraIntents = intentList.toArray(new LabeledIntent[ intentList.size() ]);
            act.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);

            // Request code 1000 is the one onActivityResult checks for.
            startActivityForResult(act,1000,null);

        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, "There are no sharing app clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        logger.debug ("onActivityResult Cont_listes_traces " + resultCode + " "+ requestCode);
        if ( requestCode == 1000) {
            if (resultCode != Activity.RESULT_OK ) {
                // L'utilisateur a annulé
                logger.debug("Fin d'export par appli tierce");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_liste_traces);

        dock = (VariableLinearLayout)findViewById(R.id.dock_traces);

        handler = new Handler();
        magasin = ModeleCartes.getInstance().getCoucheTrace().mag_reperes_traces;

        // Published before the buttons are built, because their dialogs use it as context and the
        // static refresh methods reach this screen through it.
        cont_liste_traces = this;

        listeTraces = (ListView) findViewById(R.id.layout_liste_traces);

        update();

        // Used by each row's go-to button.
        dialogueSelectionCouche = new SelectionCoucheDialog(this);

        progress = (ProgressBar) findViewById(R.id.recherche_encours);
        // Stays hidden until updateProgress(true) is called.
        progress.setVisibility(View.INVISIBLE);

        bQuiter = (BoutonTelvarel) findViewById(R.id.quiter_traces);
        bQuiter.setAction(new ActionBoutonTelvarel() {
            @Override
            public void exec() {
                onBackPressed();
            }
        });
        bQuiter.setLabel(getResources().getString(R.string.label_finir));

        bt_selectioner_traces = (BoutonTelvarel) findViewById(R.id.select_traces);
        bt_selectioner_traces.setAction(new ActionBoutonTelvarel() {
            public void exec() {
                // The selection buttons only change flags on the current items and call
                // updateView(), not update(), because update() would rebuild the items and lose
                // the selection.
                for (ItemListeMixte item : items) {
                    item.setSelected(true);
                }
                updateView();
            }
        }, "Tout selectionner");
        bt_selectioner_traces.setLabel(getResources().getString(R.string.label_select_traces));

        bt_deselectioner_traces = (BoutonTelvarel) findViewById(R.id.deselect_traces);
        bt_deselectioner_traces.setAction(new ActionBoutonTelvarel() {
            public void exec() {
                for (ItemListeMixte item : items) {
                    item.setSelected(false);
                }
                updateView();
            }
        }, "Rien selectionner");
        bt_deselectioner_traces.setLabel(getResources().getString(R.string.label_aucune_traces));

        bt_inverser_selection = (BoutonTelvarel) findViewById(R.id.inverser_select_traces);
        bt_inverser_selection.setAction(new ActionBoutonTelvarel() {
            public void exec() {
                for (ItemListeMixte item : items) {
                    item.toggleSelected();
                }
                updateView();
            }
        }, "Inverser selection");
        bt_inverser_selection.setLabel(getResources().getString(R.string.label_inverse_select_traces));

        bExporter = (BoutonTelvarel) findViewById(R.id.exporter_traces);
        bExporter.setAction(new ActionBoutonTelvarel() {
            public void exec() {
                // Collects the selected traces and asks the store to write them to a file; the
                // cast requires magasin to be a Mag_reperes_traces_file.
                ArrayList<Cont_trace> la = new ArrayList<Cont_trace>();
                for (ItemListeMixte item : items) {
                    if (item.getSelected() ) la.add(item.getTrace());
                }
                try {
                    myExportFile  = ((Mag_reperes_traces_file)magasin).exportListeTraces(la);
                    exportfile = myExportFile.getTheFile();
                } catch (Exception e) {
                    e.printStackTrace();
                    logger.debug("export gpx " + e);
                }

                // Posting delays the chooser until the current click handling has returned.
                if ( exportfile != null ) handler.post (new Runnable() {
                    public void run() {
                        mailExportGPX ();
                    }
                });
            }
        });
        bExporter.setLabel(getResources().getString(R.string.label_export_trace));

        bt_trier = (BoutonTelvarel) findViewById(R.id.trier_traces);
        bt_trier.setAction(new ActionBoutonTelvarel() {
            public void exec() {
                // Pre-increment followed by modulo cycles through 0, 1, 2, 3 and back. With
                // tricour at 3, ++ gives 4 and 4 % 4 gives 0, which shows the alphabetical icon;
                // update() then re-sorts.
                tricour = (++tricour) % 4;
                switch (tricour) {
                    case 0: bt_trier.changeImageBitmap (BitmapPool.bAlphaBeta);
                        break;
                    case 1:bt_trier.changeImageBitmap (BitmapPool.bTriDist);
                        break;
                    case 2: bt_trier.changeImageBitmap (BitmapPool.bTriDate);
                        break;
                    case 3: bt_trier.changeImageBitmap (BitmapPool.bTriDateMoins);
                        break;
                }
                update();
            }
        }, "Trier selon");
        bt_trier.setLabel(getResources().getString(R.string.label_ordre));
        // The saved criterion is applied after the first update() near the top of onCreate, but
        // onResume runs update() again, so the visible order uses this value. A value outside 0 to
        // 3 leaves the icon unchanged and makes compareTo return 0 for every pair, so the store's
        // order is kept.
        tricour = SettingsRepository.get(IntSetting.SORT_CRITERION) ;
        switch (tricour) {
            case 0: bt_trier.changeImageBitmap (BitmapPool.bAlphaBeta);
                break;
            case 1:bt_trier.changeImageBitmap (BitmapPool.bTriDist);
                break;
            case 2: bt_trier.changeImageBitmap (BitmapPool.bTriDate);
                break;
            case 3: bt_trier.changeImageBitmap (BitmapPool.bTriDateMoins);
                break;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(TelvarelApplication.getInstance().getString(R.string.deplacer_trace));

        // The category names are read when the screen is created, and the tapped index is what
        // moveTraceDansGroupe receives for each selected trace.
        builder.setItems(magasin.getCategorieTracePerso (), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int itemgroupe) {
                for (Iterator<ItemListeMixte> it = items.iterator(); it.hasNext(); ) {
                    ItemListeMixte cont = it.next();
                    if (cont.getSelected() ) {
                        magasin.moveTraceDansGroupe(cont.getTrace(), itemgroupe);
                    }
                }
                update();
            }
        });

        dialogueChoisirGroupe = builder.create();

        bt_deplacer_traces = (BoutonTelvarel) findViewById(R.id.deplacer_traces);
        // Move means three things, chosen by the current group at click time. For the group tested
        // by isGroupeTracesCourIGN it calls embarqueParcours with false; for the search-result
        // group it calls it with true; otherwise it opens the category dialog when a personal
        // group exists. Nothing happens when there is no selection.
        bt_deplacer_traces.setAction(new ActionBoutonTelvarel() {
            public void exec() {
                if ( existeSelection() ) {
                    if ( magasin.isGroupeTracesCourIGN()) {
                        new AlertDialog.Builder(cont_liste_traces)
                                .setTitle(TelvarelApplication.getInstance().getString(R.string.message_confirm))
                                .setMessage(TelvarelApplication.getInstance().getString(R.string.message_debarquer_ign))
                                .setNegativeButton(TelvarelApplication.getInstance().getString(R.string.annuler), null)
                                .setPositiveButton(TelvarelApplication.getInstance().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                        for (Iterator<ItemListeMixte> it = items.iterator(); it.hasNext(); ) {
                                            ItemListeMixte cont = it.next();
                                            if (cont.getSelected() ) {
                                                // Entries of this group must be
                                                // ParcoursEspaceLoisir, otherwise the cast throws
                                                // ClassCastException.
                                                ParcoursEspaceLoisir rep = (ParcoursEspaceLoisir) cont.rep;
                                                EspaceLoisir.getInstance().embarqueParcours( false, rep.id_ign, rep.createAnalyseurResultatParcours(false));
                                            }
                                        }
                                    }
                                }).show();
                    } else if ( magasin.isGroupeTracesCourIGNrecherche()) {
                        new AlertDialog.Builder(cont_liste_traces)
                                .setTitle(TelvarelApplication.getInstance().getString(R.string.message_confirm))
                                .setMessage(TelvarelApplication.getInstance().getString(R.string.message_embarquer_ign))
                                .setNegativeButton(TelvarelApplication.getInstance().getString(R.string.annuler), null)
                                .setPositiveButton(TelvarelApplication.getInstance().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                        for (Iterator<ItemListeMixte> it = items.iterator(); it.hasNext(); ) {
                                            ItemListeMixte cont = it.next();
                                            if (cont.getSelected() ) {
                                                // The same loop for search results, whose entries
                                                // must be ParcoursRecherche; it passes true to both
                                                // calls where the branch above passes false.
                                                ParcoursRecherche rep = (ParcoursRecherche) cont.rep;
                                                EspaceLoisir.getInstance().embarqueParcours( true, rep.id_ign, rep.createAnalyseurResultatParcours(true));
                                            }
                                        }
                                    }
                                }).show();
                    } else if ( magasin.hasCustomTraceGroup() ) {
                        dialogueChoisirGroupe.show();
                    } else {
                        Toast.makeText(Cont_liste_traces.this, TelvarelApplication.getAppContext().getString ( R.string.pas_de_groupe_perso), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }, magasin.isGroupeTracesCourIGN() ? TelvarelApplication.getInstance().getString(R.string.message_debarquer_ign) : magasin.isGroupeTracesCourIGNrecherche() ? TelvarelApplication.getInstance().getString(R.string.message_embarquer_ign) : "Déplacer selection");
        bt_deplacer_traces.setLabel(magasin.isGroupeTracesCourIGN() ?  TelvarelApplication.getAppContext().getString(R.string.label_debarquer_ign) : magasin.isGroupeTracesCourIGNrecherche() ?  TelvarelApplication.getAppContext().getString(R.string.label_embarquer_ign) : TelvarelApplication.getAppContext().getString(R.string.label_deplacer_traces));

        if (magasin.isGroupeTracesCourIGN()) {
            bt_deplacer_traces.changeImageBitmap(BitmapPool.bExport);
        } else if (magasin.isGroupeTracesCourIGNrecherche()) {
            bt_deplacer_traces.changeImageBitmap(BitmapPool.bRemplir);
        }

        bt_cacher_traces = (BoutonTelvarel) findViewById(R.id.cacher_traces);
        bt_cacher_traces.setAction(new ActionBoutonTelvarel() {
            public void exec() {
                // This button only ever hides: toggleVisible is called only for selected items
                // that are still visible, so hidden ones stay hidden. update() then rebuilds the
                // list and clears the selection.
                for (ItemListeMixte item : items) {
                    if (item.getSelected() ) {
                        if ( item.getVisible () ) item.toggleVisible();
                    }
                }
                update();
            }
        }, "Cacher selection");
        bt_cacher_traces.setLabel(getResources().getString(R.string.label_cacher_traces));

        bt_joindre_traces = (BoutonTelvarel) findViewById(R.id.joindre_traces);
        bt_joindre_traces.setAction(new ActionBoutonTelvarel() {
            public void exec() {
                // Join, invert and duplicate each gather every selected trace, whatever its
                // visibility, and leave the rest to the store; update() then shows the resulting
                // traces.
                ArrayList<Cont_trace> la = new ArrayList<Cont_trace>();
                for (ItemListeMixte item : items) {
                    if (item.getSelected() ) la.add( item.getTrace() );
                }
                magasin.creerParUnion(la);
                update();
            }
        }, "Joindre les traces visibles de la selection");
        bt_joindre_traces.setLabel(getResources().getString(R.string.label_joindre_traces));

        bt_inverser_traces = (BoutonTelvarel) findViewById(R.id.inverser_traces);
        bt_inverser_traces.setAction(new ActionBoutonTelvarel() {
            public void exec() {
                ArrayList<Cont_trace> la = new ArrayList<Cont_trace>();
                for (ItemListeMixte item : items) {
                    if (item.getSelected() ) la.add(item.getTrace());
                }
                magasin.creerParInversion(la);
                update();
            }
        }, "Inverser les traces visibles de la selection");
        bt_inverser_traces.setLabel(getResources().getString(R.string.label_inverser_traces));

        bt_dupliquer_traces = (BoutonTelvarel) findViewById(R.id.dupliquer_traces);
        bt_dupliquer_traces.setAction(new ActionBoutonTelvarel() {
            public void exec() {
                ArrayList<Cont_trace> la = new ArrayList<Cont_trace>();
                for (ItemListeMixte item : items) {
                    if (item.getSelected() ) la.add( item.getTrace() );
                }
                magasin.creerParDuplication(la);
                update();
            }
        }, "Dupliquer les traces visibles de la selection");
        bt_dupliquer_traces.setLabel(getResources().getString(R.string.label_dupliquer_traces));

        bt_filtrer_traces = (BoutonTelvarel) findViewById(R.id.filtrer_traces);
        bt_filtrer_traces.setAction(new ActionBoutonTelvarel() {
            public void exec() {
                ArrayList<Cont_trace> la = new ArrayList<Cont_trace>();
                for (ItemListeMixte item : items) {
                    if (item.getSelected() ) la.add(item.getTrace());
                }
                choisirFiltreAltitude ( la);
            }
        }, "Filtrer les traces visibles de la selection");
        bt_filtrer_traces.setLabel(getResources().getString(R.string.label_filtrer_traces));

        // The confirmation cannot be dismissed with back or an outside tap. Only Ok deletes,
        // removing each selected trace from the store before a single update().
        AlertDialog.Builder builderSuppression = new AlertDialog.Builder( this);
        builderSuppression.setMessage(TelvarelApplication.getInstance().getString(R.string.suprimer_trace));
        builderSuppression.setCancelable(false);
        builderSuppression.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                for (ItemListeMixte item : items) {
                    if ( item.getSelected() ) {
                        magasin.supprime_trace( item.getTrace() );
                    }
                }
                update();
            }
        });
        // Cancel does nothing, so the selection stays intact.
        builderSuppression.setNegativeButton( TelvarelApplication.getInstance().getString(R.string.annuler), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        dialogConfirmationSuppression = builderSuppression.create();

        AlertDialog.Builder builderRechercheIGN = new AlertDialog.Builder(  this);
        final String[] criteres = new String[] {"Département", "Commune", "INSEE commune", "Emprise"} ;
        final EditText editRechercheIGN = new EditText(this);

        builderRechercheIGN.setCancelable(false)
                .setTitle( TelvarelApplication.getInstance().getString(R.string.recherche_parcours_ign))
                .setMessage(TelvarelApplication.getInstance().getString(R.string.mess_rech_ignrando))
                .setView (  editRechercheIGN  )
                .setPositiveButton( TelvarelApplication.getInstance().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {

                        // The typed text goes to rechercherParcours unchanged. The group switch
                        // below happens only when that call returns true and the current group is
                        // the one tested by isGroupeTracesCourIGN.
                        final String critere = editRechercheIGN.getText().toString () ;

                        if ( EspaceLoisir.getInstance().rechercherParcours (  critere )) {
                            if (magasin.isGroupeTracesCourIGN() ) {
                                // Switching to the search-result group also puts the move button
                                // into its loading form, matching what onCreate would set for that
                                // group.
                                magasin.setGroupeTracesCour( "TRACES_EL_RECHERCHE", TelvarelApplication.getInstance().getString(R.string.ignel_recherche));
                                bt_deplacer_traces.setLabel(  TelvarelApplication.getAppContext().getString(R.string.label_embarquer_ign) );
                                bt_deplacer_traces.changeImageBitmap(BitmapPool.bRemplir);
                                bt_deplacer_traces.setHelp(TelvarelApplication.getInstance().getString(R.string.message_embarquer_ign));
                                // update() rebuilds the list for the new group and sets the title;
                                // updateView() posts one more refresh.
                                update();
                                updateView();
                            }
                        }
                    }
                })
                .setNegativeButton( TelvarelApplication.getInstance().getString(R.string.annuler), null);

        dialogRechercheIGN = builderRechercheIGN.create() ;

        bt_supprimer_traces = (BoutonTelvarel) findViewById(R.id.supprimer_traces);
        // In a leisure-space group this button searches instead of deleting: it opens
        // DialogueCritereRecherche unless a search is already running. In other groups it asks for
        // delete confirmation only when something is selected.
        bt_supprimer_traces.setAction(new ActionBoutonTelvarel() {
            public void exec() {
                if (magasin.isGroupeTracesCourEspaceLoisir() ) {

                    logger.debug("Lancer la recherche" ) ;
                    if ( !EspaceLoisir.getInstance().isRechercheParcoursEncours () ) {
                        new DialogueCritereRecherche ( cont_liste_traces ).show();
                    } else {
                        // Shown on whichever activity the application reports as current.
                        MessageDialog.show(TelvarelApplication.getInstance().getCurrentActivity(), "Recherche déjà en cours");
                    }
                } else {
                    if ( existeSelection() ) dialogConfirmationSuppression.show();
                }
            }
        }, magasin.isGroupeTracesCourEspaceLoisir() ? "Rechercher sur IGNrando" : "Supprimer selection");
        bt_supprimer_traces.setLabel(magasin.isGroupeTracesCourEspaceLoisir() ? TelvarelApplication.getAppContext().getString(R.string.label_rechercher_ign) : TelvarelApplication.getAppContext().getString(R.string.label_supprimer_traces));

        if (magasin.isGroupeTracesCourEspaceLoisir() ) {
            bt_supprimer_traces.changeImageBitmap(BitmapPool.bCherche);
        }

        // INVISIBLE buttons keep their space in the dock. In the visible-traces group, delete and
        // move are hidden as well.
        if (magasin.isGroupeTracesCourEspaceLoisir() ) {
            bt_joindre_traces.setVisibility(View.INVISIBLE);
            bt_inverser_traces.setVisibility(View.INVISIBLE);
            bt_dupliquer_traces.setVisibility(View.INVISIBLE);
            bt_filtrer_traces.setVisibility(View.INVISIBLE);
        } else if (magasin.isGroupeTracesCourVisible() ) {
            bt_supprimer_traces.setVisibility(View.INVISIBLE);
            bt_deplacer_traces.setVisibility(View.INVISIBLE);
            bt_joindre_traces.setVisibility(View.INVISIBLE);
            bt_inverser_traces.setVisibility(View.INVISIBLE);
            bt_dupliquer_traces.setVisibility(View.INVISIBLE);
            bt_filtrer_traces.setVisibility(View.INVISIBLE);
        }

        // This is the same adapter update() already attached; the dock is then laid out for the
        // screen width held by ModeleCartes.
        listeTraces.setAdapter(ilma);
        dock.adjustLayout(ModeleCartes.getInstance().getWidthPixels()) ;
    }

    /**
     * Runs only the base onCreate and publishes the static reference; it sets no layout, store or
     * handler.
     */
    public void onCreate( Bundle savedInstanceState, boolean isV) {
        super.onCreate(savedInstanceState);

        cont_liste_traces = this ;
    }

    // Titre Activite contenant titre groupe
    void majTitreActivity () {
        // For a group labelled "Randos", the title is the classeurs_traces string followed by " :
        // Randos".
        setTitle ( String.format("%s : %s",getBaseContext().getResources ().getString ( R.string.classeurs_traces) ,magasin.libelleGroupeTracesCour));
    }

    /**
     * A linear scan that returns false for an empty list, in which case the move and delete
     * buttons do nothing.
     */
    boolean existeSelection () {
        for (ItemListeMixte item : items) {
            if (item.getSelected() ) return true;
        }
        return false;
    }

    public void update () {
        // A fresh Vector each time, filled with new items whose selected flag starts false, so
        // every update() clears the selection; visibility is copied from each trace.
        items = new Vector<ItemListeMixte>();
        // Any exception here, including one rethrown by compareTo during sorting, is logged at
        // trace level and swallowed; the title is still refreshed.
        try {
            boolean isRecherche = magasin.isGroupeTracesCourEspaceLoisir() ;
            for (Cont_trace c : magasin.tables_groupes_traces.get(magasin.groupeTracesCour)) {
                items.addElement( new ItemListeMixte(c, new BitmapDrawable( c.getIcone()))  );

            }
            // Sorting uses ItemListeMixte.compareTo, and therefore the current tricour.
            Collections.sort ( items ) ;
            // The first call creates and attaches the adapter; later calls refill it, so the
            // ListView keeps the same adapter.
            if (ilma == null) {
                ilma = new ItemListeMixteAdapter(this, items);
                listeTraces.setAdapter(ilma);
            } else {
                ilma.setList ( items ) ;
            }
            logger.debug("update trace");
            ilma.notifyDataSetChanged();
        }catch(Exception e) {
            logger.trace("update cont_liste_trace " +e.toString());
        }
        majTitreActivity() ;
    }

    public void updateView () {
        // Posted to the handler so it runs on the UI thread after the current event; it needs ilma
        // to have been created by update().
        handler.post (new Runnable() {
            public void run() {
                ilma.notifyDataSetChanged();
            }
        }) ;
    }

    /**
     * Rows take their text and icon from liste, and their flags and click targets from the outer
     * items; update() keeps both holding the same entries in the same order.
     */
    class ItemListeMixteAdapter extends ArrayAdapter<ItemListeMixte> {
        private Vector<ItemListeMixte> liste;
        ViewGroup parent;
        public ItemListeMixteAdapter(Context context, Vector<ItemListeMixte> l) {
            // Resource id 0 is enough because getView inflates the rows itself.
            super(context, 0, l);
            liste =l;
        }

        /**
         * clear() and add() replace the contents of the ArrayAdapter's own list, which drives the
         * row count, and liste is swapped so getView reads the new entries.
         */
        public void setList ( Vector<ItemListeMixte> l){
            liste =l;
            this.clear();
            for (ItemListeMixte item : l) this.add(item);
        }

        /**
         * Rows are recycled, so each binding reattaches all listeners with the current position
         * and resets every icon and visibility; skipping any of these would leave values from a
         * previous row.
         */
        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            this.parent = parent;

            View view;
            if (convertView == null)
                view = getLayoutInflater().inflate(R.layout.liste_traces, parent, false);
            else
                view = convertView;

            ImageButton selectView = (ImageButton) view.findViewById(R.id.select_trace);
            ImageView imageView = (ImageView) view.findViewById(R.id.image_trace);
            TextView titreView = (TextView) view.findViewById(R.id.titre_trace);
            TextView sousTitreView = (TextView) view
                    .findViewById(R.id.sous_titre_trace);
            ImageButton goView = (ImageButton) view
                    .findViewById(R.id.bgoto_trace);
            ImageButton mascView = (ImageButton) view
                    .findViewById(R.id.visible_trace);
            ImageButton infosView = (ImageButton) view.findViewById(R.id.infos_detail_trace);

            // Toggling visibility changes the trace itself and calls update(), which re-sorts and
            // clears the selection.
            mascView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View vue) {
                    Cont_liste_traces.this.items.elementAt(position).toggleVisible();
                    Cont_liste_traces.this.update();
                }
            });

            // Selection lives only on the item, so a redraw through updateView() is enough.
            selectView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View vue) {
                    ItemListeMixte item = Cont_liste_traces.this.items
                            .elementAt(position);
                    item.toggleSelected();
                    logger.debug("selectView.setOnClickListener : "+position+", " + item.getSelected());
                    Cont_liste_traces.this.updateView();

                }
            });

            // Marks the trace as focused in the store, then opens TrackDetailsActivity through
            // TelvarelActivity.telvarelActivity, which must not be null.
            infosView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View vue) {
                    Cont_trace rep = Cont_liste_traces.this.items.elementAt(position).rep ;
                    magasin.setTraceFocus(rep);
                    TelvarelActivity.telvarelActivity.startActivity ( new Intent( TelvarelActivity.telvarelActivity, TrackDetailsActivity.class)) ;
                }
            });

            goView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View vue) {
                    // Vector.elementAt throws ArrayIndexOutOfBoundsException when position is past
                    // the end of items, and the click is then ignored.
                    try {
                        Cont_trace cont = Cont_liste_traces.this.items
                                .elementAt(position).rep;
                        dialogueSelectionCouche.go(cont);
                    } catch (ArrayIndexOutOfBoundsException e) { }
                }
            });

            // StringUtil.limit gets 100 for the title and 50 for the subtitle, with "..." as the
            // marker.
            titreView.setText(StringUtil.limit(liste.elementAt(position).getTitre(), 100, "..."));
            sousTitreView.setText(StringUtil.limit(liste.elementAt(position).getSousTitre(), 50, "..."));
            imageView.setImageDrawable(liste.elementAt(position).getIcon());
            Cont_trace repCouche = liste.elementAt(position).rep;
            // Leisure-space entries also download their image into the same ImageView, after the
            // stored icon has been set.
            if (repCouche instanceof ParcoursEspaceLoisir ) {
                ((ParcoursEspaceLoisir) repCouche).downloadImage ( imageView);
            }
            if (Cont_liste_traces.this.items.elementAt(position).getVisible() )
                mascView.setImageBitmap(BitmapPool.bVisible);
            else
                mascView.setImageBitmap(BitmapPool.bInvisible);

            if ( Cont_liste_traces.this.items.elementAt(position).getSelected() )
            {
                logger.debug(position +" : selected ");
                selectView.setImageBitmap(BitmapPool.bChecked);
            }
            else
            {
                logger.debug(position +" : not selected ");
                selectView.setImageBitmap(BitmapPool.bCheckedHS);
            }

            // The go-to and details buttons show only when the trace has points; INVISIBLE keeps
            // the row layout fixed.
            if ( Cont_liste_traces.this.items.elementAt(position).pointsDisponibles() ) {
                goView.setVisibility(View.VISIBLE);
                infosView.setVisibility ( View.VISIBLE) ;
            } else {
                goView.setVisibility(View.INVISIBLE);
                infosView.setVisibility ( View.INVISIBLE) ;
            }

            return view;
        }
    }
    /**
     * Wraps one trace with a selected flag that exists only in this list and a cached visible
     * flag. As an inner class, its compareTo reads the outer tricour.
     */
    class ItemListeMixte implements Comparable<ItemListeMixte>{
        private Cont_trace rep;
        private Drawable icon;
        private boolean selected,visible;
        static final String blank = "                " ;

        ItemListeMixte(Cont_trace r, Drawable i) {
            rep = r;
            icon = i;
            // Visibility is copied when the item is built; the visibility setters write it back to
            // the trace.
            visible = rep.getVisible() ;
            selected = false ;
        }

        /**
         * Case 3 negates case 2 to reverse the order, and a tricour outside 0 to 3 returns 0. An
         * exception is logged with up to ten characters of each title and rethrown, so the sort in
         * update() ends in that method's catch.
         */
        @Override
        public int compareTo( ItemListeMixte item) {
            try {
                switch ( tricour) {
                    case 0 :return rep.getTitre().compareTo(item.rep.getTitre());
                    case 1 :return rep.compareToPositionCourante(item.rep );
                    case 2 :return rep.compareTo(item.rep );
                    case 3 :return -rep.compareTo(item.rep );
                }
                return 0;
            }catch ( Exception e ) {
                String s = String.format ( "Problem compare "+ tricour + " : " + StringUtil.limit(rep.getTitre (),10,".")+StringUtil.limit(item.rep.getTitre (),10,"."));
                logger.trace ( s);
                throw e ;
            }
        }

        public String getSousTitre() {
            return rep.getSousTitre();
        }
        public String getTitre() {
            return rep.getTitre();
        }

        /**
         * Writes both the cached flag and the trace, so the two stay equal.
         */
        public void setVisible ( boolean c) {
            visible = c ;
            rep.setVisible(c);
        }

        public void setSelected ( boolean c) {
            selected = c ;
        }

        /**
         * Takes the new state from the trace's own toggle, so the item and the trace cannot drift
         * apart.
         */
        public boolean toggleVisible() {
            visible = rep.toggleVisible ();
            return visible ;
        }

        public void toggleSelected() {
            selected = !selected ;
        }

        public boolean getVisible(){
            return visible;
        }

        public boolean getSelected(){
            return selected;
        }

        public boolean pointsDisponibles() {
            return rep.pointsDisponibles();
        }

        public Drawable getIcon() {
            return icon;
        }
        public Cont_trace getTrace() {
            return rep;
        }
    }

    /**
     * Clearing the static reference turns reactualise() and updateProgress() into no-ops once the
     * screen is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        cont_liste_traces = null ;
    }

    /**
     * Rebuilds the list on every return, so store changes made elsewhere appear and the selection
     * is cleared. The last export file, which is null if nothing has been exported, is then handed
     * to Cont_traces for deferred deletion.
     */
    @Override
    public void onResume() {
        logger.debug( "onResume Cont_list_trace");
        update () ;
        super.onResume();
        Cont_traces.effacementDiffereFichierExport( exportfile);
        logEvents();

    }

    /**
     * Logs the generic open event every time, plus a group-specific event when EventNames maps the
     * current group name.
     */
    private void logEvents() {
        Analytics.logEvent("Open track list");
        String groupeTracesCour = magasin.groupeTracesCour;
        if (groupeTracesCour != null) {
            String eventName = EventNames.forName(groupeTracesCour);
            if (eventName != null) {
                Analytics.logEvent(eventName);
            }
        }
    }

    /**
     * Can be called from any thread while the screen exists. The work is posted to the UI-thread
     * handler, and the null check is repeated inside because onDestroy may run before the runnable
     * does; failures while posting are ignored.
     */
    static public void reactualise() {
        if (cont_liste_traces != null) {
            logger.debug ("réactualisation liste traces");
            try {
                cont_liste_traces.handler.post (new Runnable() {
                    public void run() {
                        if (cont_liste_traces != null) cont_liste_traces.update();
                    }
                }) ;
            } catch (Exception e) {

            }
        } else {
            logger.debug ("pas de réactualisation");
        }
    }

    /**
     * Uses the same posting pattern as reactualise(): true shows the progress bar and false hides
     * it with INVISIBLE.
     */
    static public void updateProgress(final boolean IsVisible ) {
        if (cont_liste_traces != null) {
            logger.debug ("réactualisation barre de progression liste traces");
            try {
                cont_liste_traces.handler.post (new Runnable() {
                    public void run() {
                        if (cont_liste_traces != null) cont_liste_traces.progress.setVisibility(IsVisible ? View.VISIBLE : View.INVISIBLE) ;
                    }
                }) ;
            } catch (Exception e) {

            }
        } else {
            logger.debug ("pas de réactualisation barre de progressio");
        }
    }

}
