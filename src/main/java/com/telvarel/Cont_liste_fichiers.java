/*
 * Lists GPX and XML files for one of four filters read from the intent (TBACKUP, TIMPORT, RBACKUP,
 * RIMPORT). Local files from a data directory come first, then either the public Download folder
 * or a storage-access directory, sorted by name, and Drive entries are appended later by
 * updateAfterCloudComplete. A row's import button copies that item's source into the activity's
 * current-file fields and schedules importXML on a shared thread pool, which parses the stream and
 * then offers layer selection for the last imported trace. Deletion goes through a confirmation
 * dialog that acts on the item held in itemCour.
 */
package com.telvarel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.documentfile.provider.DocumentFile;

import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.telvarel.support.SystemInfoProvider;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Cont_liste_fichiers
 *
 *         <p>
 *         Une liste de fichiers (locaux, Drive ou repertoire externe) avec
 *         bouton de suppression et bouton d'import.
 */

public class Cont_liste_fichiers extends ListActivity {

    /**
     * Rebuilt on every update(); updateAfterCloudComplete appends to whichever adapter this field
     * holds at that moment, so update() must have run first.
     */
    protected ItemListeMixteAdapter ilma;
    /**
     * Same vector the adapter wraps, so removing from it and then notifying refreshes the list
     * without building a new adapter.
     */
    protected Vector<ItemListeMixte> items;
    /**
     * Together with cfileCour and dfileCour, set by ItemListeMixte.setFis; only the selected
     * item's own source is non-null, and getFileToImport checks them in this order.
     */
    java.io.File fileCour;
    File cfileCour;
    DocumentFile dfileCour;
    FileInputStream fis;
    java.io.File repertoireDownload;
    /**
     * Last scheduled import; a new click cancels it before scheduling the next one.
     */
    private ScheduledFuture<?> tacheImport;
    SelectionCoucheDialog dialogueSelectionCouche;
    AlertDialog dialogConfirmationSuppression;
    /**
     * Item chosen by the latest import or delete click; importXML, getLibelleGroupe and the delete
     * dialog all read it when they run, not when they were created.
     */
    ItemListeMixte itemCour;
    private static final Logger logger = Logger.getLogger(Cont_liste_fichiers.class);
    /**
     * Created in onCreate; updateView and updateListAndView post through it so that adapter
     * changes run on the thread that created it rather than on pool threads.
     */
    Handler handler;
    /**
     * onCreate switches on this value directly, so the FILTRE extra must be present when the
     * activity is created; update() alone maps null to an empty string.
     */
    private String filtre;
    public static Cont_liste_fichiers cont_liste_fichiers;
    public static final String REPERTOIRE_DOWNLOAD = "Download";
    /**
     * Built once in onCreate and reused for every import click; it reads itemCour and the
     * current-file fields at run time.
     */
    Runnable importXML;
    /**
     * Storage-access directory for the filter; it stays null for an unknown filter or when
     * ExternalFileManager returns none.
     */
    DocumentFile externalDir;

    /**
     * Callable from any thread; the import runnable uses it from a pool thread when it finishes.
     */
    void updateView() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ilma.notifyDataSetChanged();
            }
        });

    }

    /**
     * Posts rather than calling directly because updateAfterCloudComplete adds to the adapter.
     */
    void updateListAndView() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                updateAfterCloudComplete();
            }
        });

    }

    /**
     * Only forwards to the framework onCreate; the flag is not read, and the handler, dialog and
     * importXML set up by the one-argument onCreate are not created.
     */
    public void onCreate(Bundle savedInstanceState, boolean cloud_import) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        filtre = intent.getStringExtra("FILTRE");

        // Releases reported below 1000 take the older path: a fixed title here and the public
        // Download folder in update().
        int androidVersion = SystemInfoProvider.getInstance().getAndroidReleaseAsInt();
        boolean oldVersionAndroid = false;
        if (androidVersion < 1000)
            oldVersionAndroid = true;

        // Backup filters use the external backup directory and import filters the import
        // directory; the title shows "null" when no directory is returned, and any other filter
        // leaves externalDir null and the default title.
        switch (filtre) {
            case "TBACKUP":
                externalDir = ExternalFileManager.getExternalBackupDirectory(this);
                if (oldVersionAndroid)
                    setTitle(R.string.backup_traces);
                else
                    setTitle(TelvarelApplication.getInstance().getString(R.string.repertoire) + " " + ((externalDir == null) ? "null" : externalDir.getName()));
                break;
            case "TIMPORT":
                externalDir = ExternalFileManager.getExternalImportDirectory(this);
                if (oldVersionAndroid)
                    setTitle(R.string.download_traces);
                else
                    setTitle(TelvarelApplication.getInstance().getString(R.string.repertoire) + " " + ((externalDir == null) ? "null" : externalDir.getName()));
                break;
            case "RBACKUP":
                externalDir = ExternalFileManager.getExternalBackupDirectory(this);
                if (oldVersionAndroid)
                    setTitle(R.string.backup_reperes);
                else
                    setTitle(TelvarelApplication.getInstance().getString(R.string.repertoire) + " " + ((externalDir == null) ? "null" : externalDir.getName()));
                break;
            case "RIMPORT":
                externalDir = ExternalFileManager.getExternalImportDirectory(this);
                if (oldVersionAndroid)
                    setTitle(R.string.download_reperes);
                else
                    setTitle(TelvarelApplication.getInstance().getString(R.string.repertoire) + " " + ((externalDir == null) ? "null" : externalDir.getName()));
                break;
        }
        cont_liste_fichiers = this;
        handler = new Handler();
        dialogueSelectionCouche = new SelectionCoucheDialog(this);

        // Runs on a thread-pool thread; the item type picks whether a new trace group, a new
        // marker group or no group is handed to the parser.
        importXML = new Runnable() {

            @Override
            public void run() {
                ModeleCartes modeleCartes = ModeleCartes.getInstance();
                Cont_trace traceImportee = null;
                try {
                    if (itemCour.isTBackup()) {
                        // The new group is named from the selected file, e.g. "walk.gpx" gives
                        // "walk-restore".
                        CD_Categorie_trace_file categorie_trace = ((Mag_reperes_traces_file) modeleCartes.getCoucheTrace().mag_reperes_traces).nouveauGroupeTrace(getLibelleGroupe(), false, 0);
                        XmlTrace.XmlTraceRepereParser parseur = new XmlTrace.XmlTraceRepereParser(getFileToImport(), categorie_trace);
                    } else if (itemCour.isRBackup()) {
                        CD_Categorie_repere_file categorie_repere = ((Mag_reperes_traces_file) modeleCartes.getCoucheTrace().mag_reperes_traces).nouveauGroupe(getLibelleGroupe(), false, 0);
                        XmlTrace.XmlTraceRepereParser parseur = new XmlTrace.XmlTraceRepereParser(getFileToImport(), categorie_repere);
                    } else
                        new XmlTrace.XmlTraceRepereParser(getFileToImport());
                } catch (Exception e) {
                    // Any failure, including a null stream from getFileToImport, is only logged;
                    // the finally block still runs.
                    e.printStackTrace();
                    logger.trace("-------2-----" + e.toString());
                } finally {
                    // Clearing the flag and posting a refresh hides the row's progress bar; the
                    // model's task is cleared, and the dialog opens only if the model reports a
                    // last imported trace.
                    itemCour.setProgress(false);
                    updateView();
                    modeleCartes.setTacheImport(null);
                    traceImportee = modeleCartes.getCoucheTrace().mag_reperes_traces.getDerniereTraceImportee();
                    if (traceImportee != null)
                        dialogueSelectionCouche.go(traceImportee);
                }

            }

        };

    }

    /**
     * Label for the restored group: the file's display label plus "-restore".
     */
    String getLibelleGroupe() {
        return itemCour.getLibelleTitre() + "-restore";
    }


    /**
     * Returns a stream for whichever current-file field is set: a local file directly, a Drive
     * entry through the local file of a MyFile wrapper, or a document URI through the content
     * resolver; an IOException is logged and null is returned.
     */
    InputStream getFileToImport() {

        InputStream fileToImport = null;
        try {
            if (fileCour != null) {
                return new FileInputStream(fileCour);
            } else if (cfileCour != null) {
                MyFile mf;
                mf = new MyFile(cfileCour, cfileCour.getName(), DatabaseManagerCloud.public_traces, new Mag_reperes_traces_file.DataSauvegardees(false));
                return new FileInputStream(mf.getTheFile());
            } else if (dfileCour != null) {
                return getContentResolver().openInputStream(dfileCour.getUri());
            }
        } catch (IOException e) {
            logger.debug("getFileToImport " + e.toString());

        }
        return fileToImport;
    }

    /**
     * Called from every onResume: asks the cloud service for the matching Drive listing, then
     * rebuilds the local list synchronously; Drive entries are added afterwards by
     * updateAfterCloudComplete.
     */
    public void update() {
        Intent intent = this.getIntent();
        filtre = intent.getStringExtra("FILTRE");
        // An empty filter matches no case below, so repertoireDownload keeps its earlier value.
        if (filtre == null || filtre.length() == 0) filtre = "";

        // Any exception from sending the request is logged and the local listing still proceeds.
        try {
            switch (filtre) {
                case "TBACKUP":
                    repertoireDownload = new java.io.File(TileCache.getTelvarelDataDir(), "Backup_traces");
                    // The request asks the cloud service for the Drive listing matching this
                    // filter; the result arrives later through updateListAndView.
                    TelvarelApplication.mServiceCloud.send(Message.obtain(null, Cloud.REQUETE_GET_BACKUP_LIST_TRACES));
                    break;
                case "RBACKUP":
                    repertoireDownload = new java.io.File(TileCache.getTelvarelDataDir(), "Backup_reperes");
                    TelvarelApplication.mServiceCloud.send(Message.obtain(null, Cloud.REQUETE_GET_BACKUP_LIST_REPERES));
                    break;
                case "RIMPORT":
                    repertoireDownload = new java.io.File(TileCache.getTelvarelDataDir(), "Public_reperes");
                    TelvarelApplication.mServiceCloud.send(Message.obtain(null, Cloud.REQUETE_GET_PUBLIC_LIST_REPERES));
                    break;
                case "TIMPORT":
                    repertoireDownload = new java.io.File(TileCache.getTelvarelDataDir(), "Public_traces");
                    TelvarelApplication.mServiceCloud.send(Message.obtain(null, Cloud.REQUETE_GET_PUBLIC_LIST_TRACES));
                    break;
            }
        } catch (Exception e1) {
            logger.debug(e1.toString());
        }

        // type d'item : 0 import, 1 backup de traces, 2 backup de reperes
        items = new Vector<ItemListeMixte>();
        // With an empty filter repertoireDownload may still be null here, which throws out of
        // update; a missing directory gives an empty list.
        java.io.File[] listeFichiers = repertoireDownload.listFiles();
        // A missing or unreadable directory gives null from listFiles; an empty array keeps the
        // loop harmless.
        if (listeFichiers == null)
            listeFichiers = new java.io.File[0];
        logger.debug(repertoireDownload.toString());
        for (java.io.File file : listeFichiers) {
            logger.debug("---- " + file.getName());
            // Substring test in any position and only in all-lower or all-upper case:
            // "track.gpx.bak" is accepted, "track.Gpx" is not.
            if (file.getName().contains("gpx") || file.getName().contains("xml") || file.getName().contains("GPX") || file.getName().contains("XML")) {
                // Type code per filter: 1 for trace backups, 2 for marker backups, 0 for
                // everything else; importXML chooses its branch from it.
                switch (filtre) {
                    case "TBACKUP":
                        items.addElement(new ItemListeMixte(file, 1));
                        break;
                    case "TIMPORT":
                        items.addElement(new ItemListeMixte(file, 0));
                        break;
                    case "RBACKUP":
                        items.addElement(new ItemListeMixte(file, 2));
                        break;
                    case "RIMPORT":
                        items.addElement(new ItemListeMixte(file, 0));
                        break;
                    default:
                        items.addElement(new ItemListeMixte(file, 0));
                        break;
                }
            }
        }

        int androidVersion = SystemInfoProvider.getInstance().getAndroidReleaseAsInt();

        // Older releases also scan the public Download folder with the same rules; newer ones scan
        // the storage-access directory instead.
        if (androidVersion < 1000) {
            repertoireDownload = Environment.getExternalStoragePublicDirectory(Cont_liste_fichiers.REPERTOIRE_DOWNLOAD);
            listeFichiers = repertoireDownload.listFiles();
            if (listeFichiers == null)
                listeFichiers = new java.io.File[0];
            logger.debug(repertoireDownload.toString());
            for (java.io.File file : listeFichiers) {
                logger.debug("---- " + file.getName());
                if (file.getName().contains("gpx") || file.getName().contains("xml") || file.getName().contains("GPX") || file.getName().contains("XML")) {
                    switch (filtre) {
                        case "TBACKUP":
                            items.addElement(new ItemListeMixte(file, 1));
                            break;
                        case "TIMPORT":
                            items.addElement(new ItemListeMixte(file, 0));
                            break;
                        case "RBACKUP":
                            items.addElement(new ItemListeMixte(file, 2));
                            break;
                        case "RIMPORT":
                            items.addElement(new ItemListeMixte(file, 0));
                            break;
                        default:
                            items.addElement(new ItemListeMixte(file, 0));
                            break;
                    }
                }
            }

        } else {
            try {
                // Items from this directory are always type 0 whatever the filter; a null
                // externalDir throws inside the try, so only the local items remain.
                DocumentFile[] listeDocuments = externalDir.listFiles();
                for (DocumentFile file : listeDocuments) {
                    logger.debug("#######  " + file.getName() + " " + file.getUri().getPath());
                    // Skips missing, unreadable and non-file entries such as subfolders before the
                    // name test.
                    if(file.exists() && file.canRead() && file.isFile()){
                        if (file.getName().contains("gpx") || file.getName().contains("xml") || file.getName().contains("GPX") || file.getName().contains("XML"))
                            items.addElement(new ItemListeMixte(file, 0));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        try {
            // Case-insensitive order by getName, so "b.gpx" sorts after "A.gpx"; a
            // NullPointerException here also skips creating the adapter.
            Collections.sort(this.items, new Comparator<ItemListeMixte>() {

                @Override
                public int compare(ItemListeMixte s1, ItemListeMixte s2) {
                    return s1.getName().compareToIgnoreCase(s2.getName());
                }
            });

            // The new adapter replaces the previous one on every call, and rows keep the vector
            // order produced by the sort.
            setListAdapter(ilma = new ItemListeMixteAdapter(this, items));
            logger.debug("update repere");
        } catch (NullPointerException pb) {
            logger.debug("" + pb);

        }
    }

    /**
     * Reads the listing the Cloud singleton holds, sorts it in place by name and appends each
     * entry with the filter's type code; an empty filter adds nothing.
     */
    void updateAfterCloudComplete() {

        FileList fl = Cloud.getInstance().cloudFileList;
        List<File> entries = fl.getFiles();
        Collections.sort(entries, new Comparator<File>() {

            @Override
            public int compare(File s1, File s2) {
                return s1.getName().compareToIgnoreCase(s2.getName());
            }
        });
        try {
            for (File file : entries) {
                switch (filtre) {
                    case "TBACKUP":
                        // ArrayAdapter.add appends to the vector the adapter wraps, so Drive
                        // entries end up after all local items and are sorted only among
                        // themselves.
                        ilma.add(new ItemListeMixte(file, 1));
                        break;
                    case "TIMPORT":
                        ilma.add(new ItemListeMixte(file, 0));
                        break;
                    case "RBACKUP":
                        ilma.add(new ItemListeMixte(file, 2));
                        break;
                    case "RIMPORT":
                        ilma.add(new ItemListeMixte(file, 0));
                        break;
                    default:
                        break;
                }
            }
            ilma.notifyDataSetChanged();

            logger.debug(fl.toString());
        } catch (Exception pbcloud) {
            // Failures while adding, such as ilma still being null, are logged and the list stays
            // as it was.
            logger.debug(pbcloud.toString());
        }

    }

    @Override
    public void onResume() {
        logger.debug("onResume Cont_list_fichiers");

        // Rebuilds the list each time the activity returns to the foreground, for example after
        // the directory picker closes.
        update();
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        // Cancelled or failed results are ignored; only the two directory requests are passed on
        // to ExternalFileManager.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == ExternalFileManager.REQUETE_BACKUP || requestCode == ExternalFileManager.REQUETE_IMPORT_EXPORT) {
            ExternalFileManager.onResultCreateExternalDirectory(this, requestCode, resultData);

        }
    }

    /**
     * Resource id 0 is passed because getView inflates its own row layout.
     */
    class ItemListeMixteAdapter extends ArrayAdapter<ItemListeMixte> {

        private Vector<ItemListeMixte> liste;
        ViewGroup parent;

        public ItemListeMixteAdapter(Context context, Vector<ItemListeMixte> liste) {
            super(context, 0, liste);
            this.liste = liste;

        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ProgressBar progress;
            ImageButton bouton;
            ImageButton effacerGPX;

            this.parent = parent;

            // Recycled rows keep earlier state, so every widget, icon and listener below is set
            // again for the current position.
            if (null == convertView) {
                convertView = getLayoutInflater().inflate(R.layout.liste_fichiers, parent, false);
            }

            TextView zone = (TextView) convertView.findViewById(R.id.titre_fichier);
            bouton = (ImageButton) convertView.findViewById(R.id.infos_detail);
            effacerGPX = (ImageButton) convertView.findViewById(R.id.supprimer);
            progress = (ProgressBar) convertView.findViewById(R.id.import_encours);
            progress.setVisibility(View.INVISIBLE);
            ImageView iV = (ImageView) convertView.findViewById(R.id.icone);

            // Drive entries get the cloud icon and no delete button; local and document rows show
            // delete and no icon.
            if (liste.elementAt(position).cfile != null) {
                iV.setImageDrawable(new BitmapDrawable(getBaseContext().getResources(), BitmapPool.bCloud));
                effacerGPX.setVisibility(View.INVISIBLE);

            } else {
                effacerGPX.setVisibility(View.VISIBLE);
                iV.setImageDrawable(null);

            }
            logger.debug("getView " + String.valueOf((liste.elementAt(position))));

            // importer gpx dans la base
            bouton.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // cancel(false) drops a task that has not started yet but does not interrupt
                    // one already running.
                    if (tacheImport != null)
                        tacheImport.cancel(false);

                    try {
                        itemCour = liste.elementAt(position);
                        // The selection is copied into the activity fields before scheduling, so
                        // the pool thread reads this item's source.
                        itemCour.setFis();
                        itemCour.setProgress(true);
                        progress.setVisibility(View.VISIBLE);

                    } catch (Exception e) {
                        logger.debug("onClick " + fis + " " + e);
                        fis = null;
                    }
                    // The short delay lets the click return first; the task is also stored in the
                    // model, which importXML clears when done.
                    tacheImport = ModeleCartes.threadPool.schedule(importXML, 10,
                            TimeUnit.MILLISECONDS);
                    ModeleCartes modeleCartes = ModeleCartes.getInstance();
                    modeleCartes.setTacheImport(tacheImport);

                }
            });

            // propose a confirmation du delete

            AlertDialog.Builder builder = new AlertDialog.Builder(Cont_liste_fichiers.this);
            builder.setMessage(TelvarelApplication.getInstance().getString(R.string.supprimer_gpx))
                    .setCancelable(false)
                    .setPositiveButton(
                            "Ok",
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog,
                                        int id) {

                                    // Deletes the underlying file, then drops the item from the
                                    // vector and posts a refresh.
                                    itemCour.supprimer();
                                    items.remove(itemCour);
                                    updateView();

                                }
                            })
                    .setNegativeButton(TelvarelApplication.getInstance().getString(R.string.annuler),
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog,
                                        int id) {
                                }
                            });
            dialogConfirmationSuppression = builder.create();

            // supprimer gpx

            effacerGPX.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    itemCour = liste.elementAt(position);

                    dialogConfirmationSuppression.show();

                }
            });

            // Progress state comes from the item, so a row redrawn after updateView still shows an
            // import in progress.
            if (liste.elementAt(position).getProgress())
                progress.setVisibility(View.VISIBLE);
            else
                progress.setVisibility(View.INVISIBLE);

            zone.setText(liste.elementAt(position).getTitre());

            return convertView;
        }


    }

    /**
     * Wraps exactly one of a local file, a Drive entry or a storage-access document, set by the
     * constructor used, plus the type code.
     */
    class ItemListeMixte {
        private java.io.File file;
        private File cfile;
        private DocumentFile dfile;
        private boolean progressOn;
        // 0 import, 1 backup de traces, 2 backup de reperes
        private int type;

        ItemListeMixte(java.io.File declaredFile, int cat) {
            file = declaredFile;
            progressOn = false;
            type = cat;
        }

        ItemListeMixte(File cfile, int cat) {
            this.cfile = cfile;
            progressOn = false;
            type = cat;
        }

        ItemListeMixte(DocumentFile dfile, int cat) {
            this.dfile = dfile;
            progressOn = false;
            type = cat;
        }

        /**
         * Six-character padded size, e.g. a 1234-byte local "a.gpx" gives "a.gpx  (  1234 bytes)";
         * an item with no source shows "no name".
         */
        public String getTitre() {
            if (file != null)
                return String.format("%s  (%6d bytes)",
                        file.getName(), file.length());
            else if (cfile != null)
                return String.format("%s  (%6d bytes in DRIVE)", cfile.getName(), cfile.getSize());
            else if (dfile != null)
                return String.format("%s  (%6d bytes in External Dir)", dfile.getName(), dfile.length());
            else
                return "no name";
        }

        void setProgress(boolean onOff) {
            progressOn = onOff;
        }

        boolean getProgress() {
            return progressOn;
        }

        boolean isTBackup() {
            return type == 1;
        }

        boolean isRBackup() {
            return type == 2;
        }

        /**
         * Strips the four-character extension; "AUTO" names also lose their first five characters
         * ("AUTO_walk.gpx" gives "walk"), and "exp_" names move their first eight characters into
         * brackets ("ABCDEFGH_exp_x.gpx" gives "exp_x(ABCDEFGH)"); names shorter than four
         * characters throw.
         */
        public String getLibelleTitre() {
            String nomFichier = "";
            if (file != null)
                nomFichier = file.getName();
            else if (cfile != null)
                nomFichier = cfile.getName();
            else if (dfile != null)
                nomFichier = dfile.getName();

            String libelle;
            // The AUTO test is applied first, so a name containing both markers takes this branch.
            if (nomFichier.contains("AUTO"))
                libelle = nomFichier.substring(5, nomFichier.length() - 4);
            else if (nomFichier.contains("exp_")) {
                String date = nomFichier.substring(0, 8);
                String nom = nomFichier.substring(9, nomFichier.length() - 4);
                libelle = nom + "(" + date + ")";
            } else
                libelle = nomFichier.substring(0, nomFichier.length() - 4);

            return libelle;
        }

        public String getLibelleSousTitre() {

            // Reads only the local file, so it needs a file-backed item whose name has at least 16
            // characters.
            return file.getName().substring(8, 16);

        }

        /**
         * Copies all three references, so the null ones overwrite whatever an earlier selection
         * left in the activity fields.
         */
        public void setFis() throws FileNotFoundException {

            fileCour = file;
            cfileCour = cfile;
            dfileCour = dfile;
        }

        /**
         * Empty string when no source is set; used as the sort key in update().
         */
        public String getName() {
            String nomFichier = "";
            if (file != null)
                nomFichier = file.getName();
            else if (cfile != null)
                nomFichier = cfile.getName();
            else if (dfile != null)
                nomFichier = dfile.getName();

            return nomFichier;
        }

        /**
         * Drive entries are left untouched; only the local delete result is logged, and the
         * document delete result is ignored.
         */
        public void supprimer() {
            if (file != null) {
                boolean result = file.delete();
                logger.debug("supprimer : " + file.getPath() + " : " + result);
            } else if (dfile != null) {
                dfile.delete();
            }
        }

        @Override
        public String toString() {
            String a;
            // Used in getView's log line; a document-backed item shows both references as null and
            // is told apart only by its title.
            a = "item " + file + " " + cfile + " " + getTitre();
            return a;
        }

    }

}
