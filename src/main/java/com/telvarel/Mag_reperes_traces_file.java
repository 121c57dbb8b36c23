/*
 * Keeps in memory the groups of reperes and traces read from local category folders, and runs the
 * store's heavier work on one background looper thread. Callers post REQUETE_* messages to
 * mMessenger, and IncomingHandler runs them one at a time: reload (createOrUpdateGroupes, then
 * restaurerLesReperes and restaurerLesTraces), check-and-repair, trace saving, backups and
 * maintenance commands. The category maps and id lists rebuilt by createOrUpdateGroupes are shared
 * by lookups, group creation, moves and deletions, so groups must exist before any restore or
 * lookup by id. Backups and exports write a group into an in-memory DataSauvegardees buffer, which
 * a MyFile then saves into a backup or public folder.
 */
package com.telvarel;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.telvarel.common.presentation.dialogs.MessageUsagerKt;
import com.telvarel.settings.BooleanSetting;
import com.telvarel.settings.IntSetting;
import com.telvarel.settings.StringSetting;
import com.telvarel.settings.data.SettingsRepository;
import com.telvarel.support.SystemInfoProvider;
import com.telvarel.util.FileTools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.text.FieldPosition;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Mag_reperes_traces_file
 * <p>
 * Magasin de groupes de reperes.
 * Gerer en memoire la liste des groupes de reperes
 * Les groupes de reperes et les reperes sont charges depuis le systeme de fichier
 * Serialisation au format XML
 */

public class Mag_reperes_traces_file extends Mag_reperes_traces {

    private static final Logger logger = Logger.getLogger(Mag_reperes_traces_file.class);
    /**
     * Static, so the 30-second throttle in REQUETE_ENREGISTRER_TRACE is shared by every trace and
     * every store instance. It starts at zero, so the first request always passes, because the
     * current time minus zero exceeds 30000 ms.
     */
    private static long dateDerniereSauvegarde = 0;
    /**
     * Set through setActivityClientReperes. terminerLaRestaurationReperes casts it to
     * PoiCategoryListActivity, so it must be that kind of activity or null.
     */
    private Activity clientR;
    private Activity clientT;
    // Restauration asynchrone
    private LooperThread restaurateur;
    /**
     * Lock guarding tableFolderReperes and tableFolderTraces. It stays null until the first
     * createOrUpdateGroupes call. Calling findCatRepereById or findCatTraceById before then
     * synchronizes on null and throws NullPointerException.
     */
    private Object objetSynchroTables;
    /**
     * One-shot latch for maintenance commands. A handled command sets it so the command does not
     * run again, and the default branch of either maintenance switch clears it. Both methods share
     * it, so when REQUETE_MAINTENANCE_FS runs the file method and then the cloud method, a file
     * command such as zipfs is cleared again by the cloud switch's default branch.
     */
    private boolean travauxMaintenanceFaits = false;
    /**
     * Becomes true after the first full reload in rechargerLeModeleEnMemoire. Later unforced
     * reload requests then skip the rebuild, and REQUETE_SAUVEGARDE_AUTO does nothing until it is
     * set.
     */
    private boolean restaurationFaite = false;
    /**
     * Scratch field reused by the loop in restaurerLesReperes, together with rep below. After a
     * restore, both still refer to the last repere handled.
     */
    private Repere_pos repm;
    /**
     * Seconds, not milliseconds. REQUETE_SAUVEGARDE_AUTO stores currentTimeMillis divided by 1000,
     * so 12345678 ms becomes 12345.
     */
    private long dateDerniereSauvegardeAuto;
    private CD_Repere rep;

    // liste des requetes
    static final int REQUETE_MIGRATION = 1;//lancement de la migration
    static final int REQUETE_RECHARGER_MODELE = 2;
    static final int REQUETE_ENREGISTRER_TRACE = 3;
    static final int REQUETE_SYNCHONISATION_DES_GROUPES_PERSO = 4;
    static final int REQUETE_SAUVEGARDE_AUTO = 5;
    static final int REQUETE_SAUVEGARDE_TRACES = 6;
    static final int REQUETE_SAUVEGARDE_REPERES = 7;
    static final int REQUETE_CHECK_REPAIR = 8;
    static final int REQUETE_MAINTENANCE_FS = 9;
    static final int REQUETE_EXECUTION_DIFFEREE = 10;
    /**
     * The handler's trace log indexes this array by msg.what, so entry i must stay the label of
     * request code i, and index 0 is a filler. A new REQUETE_* code needs a matching entry here.
     * Otherwise the log line throws ArrayIndexOutOfBoundsException before the switch is reached.
     */
    static final String libelleMessages[] = {
            "NULL",
            "REQUETE_MIGRATION",
            "REQUETE_RECHARGER_MODELE",
            "REQUETE_ENREGISTRER_TRACE",
            "REQUETE_SYNCHONISATION_DES_GROUPES_PERSO",
            "REQUETE_SAUVEGARDE_AUTO",
            "REQUETE_SAUVEGARDE_TRACES",
            "REQUETE_SAUVEGARDE_REPERES",
            "REQUETE_CHECK_REPAIR",
            "REQUETE_MAINTENANCE_FS",
            "REQUETE_EXECUTION_DIFFEREE"
    };
    //Messenger
    Messenger mMessenger;

    /**
     * Starts the looper thread at once. mMessenger is assigned inside that thread's run, so it may
     * still be null just after construction. That is why the senders in this class check it for
     * null.
     */
    Mag_reperes_traces_file() {
        logger.debug("Constructeur Nouveau Magasin");
        tableFolderReperes = new HashMap<>();

        tableFolderTraces = new HashMap<>();
        restaurateur = new LooperThread();
        restaurateur.start();
    }

    long getDateDerniereSauvegardeAuto() {
        return dateDerniereSauvegardeAuto;
    }

    public boolean isRestaurationFaite() {
        return restaurationFaite;
    }

    /**
     * Moves the old cache folder, then the old data folder, to their new locations, showing
     * progress in the migration dialog. Each step counts the files, copies them, then deletes the
     * source.
     */
    void lancerLaMigrationV9V10() {
        //Migration des donnees
        DatabaseManagerCloud.ouvrirDialogueMigration();
        //Calcul de la taille occupée
        File src = TileCache.getTelvarelOldDir();
        File dst = TileCache.getTelvarelDir();
        logger.debug("copie récursive du répertoire " + src.getAbsolutePath());
        long nbfiles = 0;
        try {
            nbfiles = FileTools.RecursiveCount(src);
            logger.debug("Nombre de fichier à deplacer : " + nbfiles);
            // fichiersCopies is reset here and again before each delete, so the copy and the
            // delete each count from zero.
            if (nbfiles == 0) {
                FileTools.fichiersCopies = 0;
            }
            // If the copy throws, control jumps to the catch and skips RecursiveDelete. The source
            // folder is therefore deleted only after a copy that completed without an exception.
            FileTools.RecursiveCopy(src, dst, TelvarelApplication.getInstance().getString(R.string.transfert_cache));
            FileTools.fichiersCopies = 0;
            FileTools.RecursiveDelete(src, TelvarelApplication.getInstance().getString(R.string.effacer_cache));
        } catch (Exception e) {
            logger.debug("Problème copie du répertoire " + src.getAbsolutePath() + " " + e);
        }


        src = TileCache.getTelvarelOldDataDir();
        dst = TileCache.getTelvarelDataDir();
        // The dialog shows 10 while the data folder is measured, then 100 with the final message
        // just before it closes.
        DatabaseManagerCloud.actualiseDialogueMigration(TelvarelApplication.getInstance().getString(R.string.calculer_volume_donnees), "", "", 10);

        logger.debug("copie récursive du répertoire " + src.getAbsolutePath());
        try {
            nbfiles = FileTools.RecursiveCount(src);
            logger.debug("Nombre de fichier à deplacer : " + nbfiles);
            FileTools.fichiersCopies = 0;
            FileTools.RecursiveCopy(src, dst, TelvarelApplication.getInstance().getString(R.string.transfert_donnees));
            FileTools.fichiersCopies = 0;
            FileTools.RecursiveDelete(src, TelvarelApplication.getInstance().getString(R.string.effacer_donnees));
        } catch (Exception e) {
            logger.debug("Problème copie du réperoitre " + src.getAbsolutePath() + " " + e);
        }


        DatabaseManagerCloud.actualiseDialogueMigration("", "", "Migration terminée", 100);
        DatabaseManagerCloud.fermerDialogueMigration();

    }

    /**
     * Adds up the sizes of every repere group and every trace group, including the REPERES_ACTIFS
     * and TRACES_VISIBLES entries placed in those maps. The result is true only above 32. For
     * example, 20 reperes plus 13 traces gives 33, which is true, while 32 gives false.
     */
    boolean existeDocumentsInitiaux() {
        int nb = 0;
        Collection<GroupeReperes> vreps = tables_groupes.values();
        for (GroupeReperes grpr : vreps) {
            nb += grpr.size();
        }
        Collection<GroupeTraces> vtraces = tables_groupes_traces.values();
        for (GroupeTraces grpt : vtraces) {
            nb += grpt.size();
        }
        logger.debug("existeDocumentsInitiaux " + nb);
        return (nb > 32);
    }

    /**
     * Rebuilds the id lists, the folder maps and one empty group per local category. For
     * categories A and B, groupes_rep becomes [A, B, REPERES_ACTIFS] and tables_groupes gets three
     * entries. The REPERES_ACTIFS entry is first a new GroupeReperes, then is replaced by the
     * cleared rep_actifs, so the map-display group keeps its identity across reloads. Traces
     * follow the same pattern with TRACES_VISIBLES.
     */
    @Override
    public void createOrUpdateGroupes() {
        if (null == objetSynchroTables) {
            objetSynchroTables = new Object();
        }
        logger.debug("createOrUpdateGroupes " + categorieReperes);

        // New lists are created outside the lock. Readers that still hold the old lists keep a
        // consistent, if stale, view while the tables are refilled.
        groupes_rep = new ArrayList<>();
        groupes_traces = new ArrayList<>();

        synchronized (objetSynchroTables) {
            //CATEGORIES DE REPERES
            tableFolderReperes = new HashMap<>();
            logger.debug("createOrUpdateGroupes version cloud");
            // Local categories are cast to CD_Categorie_repere_file below, so DatabaseManagerCloud
            // must return file-backed categories here, or a ClassCastException ends the rebuild.
            categorieReperes = DatabaseManagerCloud.getInstance().getCategorieRepereLocaux();
            for (CD_Categorie_repere cr : categorieReperes) {
                groupes_rep.add(cr.id);
                tableFolderReperes.put(cr.id, ((CD_Categorie_repere_file) cr));
            }
            groupes_rep.add("REPERES_ACTIFS");
        }
        synchronized (objetSynchroTables) {
            //CATEGORIES DE TRACES
            tableFolderTraces = new HashMap<>();
            categorieTraces = DatabaseManagerCloud.getInstance().getCategorieTraceLocaux();
            for (CD_Categorie_trace ct : categorieTraces) {
                groupes_traces.add(ct.id);
                tableFolderTraces.put(ct.id, (CD_Categorie_trace_file) ct);
            }
            groupes_traces.add("TRACES_VISIBLES");
        }

  /*
   * Les groupes de reperes avant de restaurer les reperes
   */
        tables_groupes = new HashMap<>(groupes_rep.size());
        // Each group starts empty. restaurerLesReperes later fills it by looking up cr.id, so
        // every category listed above must get an entry here.
        for (String nomg_gr : groupes_rep) {
            GroupeReperes nmgroupe = new GroupeReperes(nomg_gr);
            tables_groupes.put(nomg_gr, nmgroupe);
        }
        // et le groupe pour la cartographie
        rep_actifs.clear();
        tables_groupes.put("REPERES_ACTIFS", rep_actifs);

        /*
         * Les groupes de traces avant de restaurer les traces
         */
        tables_groupes_traces = new HashMap<>(groupes_traces.size());
        for (String nomg_gt : groupes_traces) {
            GroupeTraces nmgroupetraces = new GroupeTraces(nomg_gt);
            tables_groupes_traces.put(nomg_gt, nmgroupetraces);
        }
        // et le groupe pour la cartographie
        traces_visibles.clear();
        tables_groupes_traces.put("TRACES_VISIBLES", traces_visibles);
        logger.trace("createOrUpdateGroupes : ok");
    }

    void setActivityClientReperes(Activity client) {
        clientR = client;
    }

    void setActivityClientTraces(Activity client) {
        clientT = client;
    }

    /**
     * Magasin Service : Recharger le modele
     */
    void rechargerLeModeleEnMemoire(boolean redemmarrage) {
        ModeleCartes modele = ModeleCartes.getInstance();
        modele.getCoucheTrace().restaurerLesEmprises();
        logger.trace("Recharger le magasin en mémoire : " + this.hashCode() + "modeleCarte : " + modele.hashCode());

        // A full rebuild happens when the caller forces it (arg1 != 0 in REQUETE_RECHARGER_MODELE)
        // or when no restore has been done yet. Otherwise the method only logs and repaints.
        if (redemmarrage || !restaurationFaite) {
            logger.trace("DEBUT RECHARGEMENT , forcer : " + redemmarrage + " restaufaite : " + restaurationFaite);
            try {
                TelvarelActivity.telvarelActivity.debutSynchronisation();
            } catch (Exception e) {
            }
            // Order matters: the groups must exist before the restore steps, because those steps
            // add each item to tables_groupes or tables_groupes_traces by category id.
            createOrUpdateGroupes();
            restaurerLesReperes(redemmarrage, false);
            restaurerLesTraces(false);
            Cont_traces.reactualise();
            PoiCategoryListActivity.reactualise();
            arreterLesAnimationsDeProgression();
            // The flag is set before the broadcast and the network start, so anything they trigger
            // sees the store as restored.
            restaurationFaite = true;
            // The network receiver is registered on the application context, not on LocalBroadcastManager.
            TelvarelApplication.getAppContext().sendBroadcast(new Intent("com.telvarel.RESTAURATION_TERMINEE")
                    .setPackage(TelvarelApplication.getAppContext().getPackageName()));
            // The network protocol starts only after the restore, and only on the rebuild path,
            // not on an unforced repeat call.
            TelvarelNetworkStateReceiver.startProtocoleTelvarel();
            logger.trace("FIN RECHARGEMENT");
        }
        logger.debug("categorieTraces : " + categorieTraces);
        Cont_ign.getInstance().repaint(false, "rechargerLeModeleEnMemoire");
    }

    /**
     * Posts its work to the main activity's UI thread, because it updates an activity. A missing
     * activity surfaces as the NullPointerException that the inner catch swallows.
     */
    void terminerLaRestaurationReperes() {
        TelvarelActivity.telvarelActivity.runOnUiThread(new Runnable() {
            public void run() {
                if (clientR != null) {
                    ((PoiCategoryListActivity) clientR).update();
                }

                if (Cloud.isActive()) {
                    // Maintenance
                    executerTravauxMaintenanceCloud();
                }

                try {
                    TelvarelActivity.telvarelActivity.finSynchronisation();
                    PoiCategoryListActivity.poiCategoryListActivity.finProgressAsynchrone();
                } catch (NullPointerException e) {
                }

            }
        });
    }

    /**
     * Runs the file command named by the CLOUD_COMMAND setting at most once per latch. zipfs zips
     * the data; fsck posts REQUETE_CHECK_REPAIR to this store's own looper. Any other value clears
     * travauxMaintenanceFaits.
     */
    void executerTravauxMaintenanceFichier() {
        logger.debug("executerTravauxMaintenanceFichier");
        switch (SettingsRepository.get(StringSetting.CLOUD_COMMAND)) {
            case "zipfs":
                if (!travauxMaintenanceFaits) {
                    //On zippe les données de l'application
                    logger.trace(SettingsRepository.get(StringSetting.CLOUD_COMMAND));
                    DatabaseManagerCloud.zipTelvarelData();
                    travauxMaintenanceFaits = true;
                    MessageUsagerKt.messageUsager(TelvarelActivity.telvarelActivity, "End of ZIPFS process");
                }
                break;
            case "fsck":
                if (!travauxMaintenanceFaits) {
                    logger.trace(SettingsRepository.get(StringSetting.CLOUD_COMMAND));
                    try {
                        if (mMessenger != null) {
                            // When mMessenger is still null, no repair request is sent, but the
                            // latch is set and the user message is shown anyway.
                            mMessenger.send(Message.obtain(null, Mag_reperes_traces_file.REQUETE_CHECK_REPAIR));
                        }
                    } catch (Exception e) {
                        logger.debug(e.toString());
                    }
                    travauxMaintenanceFaits = true;
                    MessageUsagerKt.messageUsager(TelvarelActivity.telvarelActivity, "End of Check and repair process");
                }
                break;
            default:
                travauxMaintenanceFaits = false;
                break;
        }
    }

    /**
     * Parses CLOUD_COMMAND as name=argument and sends the matching request to the cloud service.
     * Most branches run once, guarded by travauxMaintenanceFaits. An unknown name clears the
     * latch, and any uncaught exception sets it.
     */
    void executerTravauxMaintenanceCloud() {
        logger.traceCloud("executerTravauxMaintenanceCloud");
        try {
            // For example, "#delete-data=abc" gives split[0] "#delete-data" and split[1] "abc". A
            // value without "=" yields a one-element array.
            String split[] = SettingsRepository.get(StringSetting.CLOUD_COMMAND).split("=");
            logger.traceCloud("executerTravauxMaintenanceCloud : " + split[0]);

            switch (split[0]) {

                // #revoke only sets the latch, which blocks the guarded branches until an unknown
                // command clears it again.
                case "#revoke":
                    travauxMaintenanceFaits = true;
                    break;
                case "#raz-app":
                    if (!travauxMaintenanceFaits) {
                        logger.trace("Execution maintenance : raz all");
                        try {
                            if (DatabaseManagerCloud.iphiAppFolder != null) {
                                // The request goes to the cloud service. A null mServiceCloud shows
                                // up as the NullPointerException below and is reported by a toast.
                                TelvarelApplication.mServiceCloud.send(Message.obtain(null, Cloud.REQUETE_SERVICE_RAZ_APPFOLDER));
                            }
                        } catch (RemoteException e) {
                            logger.debug(e.toString());
                        } catch (NullPointerException e) {
                            logger.trace("ERROR : Telvarel Cloud service not available");
                            Toast toast = Toast.makeText(TelvarelApplication.getInstance().getCurrentActivity(), "Telvarel Cloud service not available", Toast.LENGTH_SHORT);
                            toast.show();
                        }
                        travauxMaintenanceFaits = true;
                    }
                    break;
                case "#raz-all":
                    if (!travauxMaintenanceFaits) {
                        logger.trace("Execution maintenance : raz all");
                        try {
                            if (DatabaseManagerCloud.iphiAppFolder != null) {
                                TelvarelApplication.mServiceCloud.send(Message.obtain(null, Cloud.REQUETE_SERVICE_RAZ_APPFOLDER));
                            }
                        } catch (RemoteException e) {
                            logger.debug(e.toString());
                        } catch (NullPointerException e) {
                            logger.trace("ERROR : Telvarel Cloud service not available");
                            Toast toast = Toast.makeText(TelvarelApplication.getInstance().getCurrentActivity(), "Telvarel Cloud service not available", Toast.LENGTH_SHORT);
                            toast.show();
                        }
                        try {
                            if (DatabaseManagerCloud.iphiPublicFolder != null) {
                                TelvarelApplication.mServiceCloud.send(Message.obtain(null, Cloud.REQUETE_SERVICE_RAZ_PUBLICFOLDER));
                            }
                        } catch (RemoteException e) {
                            logger.debug(e.toString());
                        } catch (NullPointerException e) {
                            logger.trace("ERROR : Telvarel Cloud service not available");
                            Toast toast = Toast.makeText(TelvarelApplication.getInstance().getCurrentActivity(), "Telvarel Cloud service not available", Toast.LENGTH_SHORT);
                            toast.show();
                        }
                        try {
                            TelvarelApplication.mServiceCloud.send(Message.obtain(null, Cloud.REQUETE_SERVICE_DELETE_FOLDER_NAME, "Telvarel_PUBLIC_3"));
                        } catch (RemoteException e) {
                            logger.debug(e.toString());
                        } catch (NullPointerException e) {
                            logger.trace("ERROR : Telvarel Cloud service not available");
                            Toast toast = Toast.makeText(TelvarelApplication.getInstance().getCurrentActivity(), "Telvarel Cloud service not available", Toast.LENGTH_SHORT);
                            toast.show();
                        }
                        travauxMaintenanceFaits = true;
                    }
                    break;
                case "#raz-backup-reperes":
                    if (!travauxMaintenanceFaits) {
                        logger.debug("Execution maintenance : raz backup reperes");
                        DatabaseManagerCloud.backup_reperes.deleteCloudFiles();
                        travauxMaintenanceFaits = true;
                    }
                    break;
                case "#raz-reperes":
                    if (!travauxMaintenanceFaits) {
                        logger.debug("Execution maintenance : raz  reperes");
                        try {
                            if (DatabaseManagerCloud.groupes_reperes != null) {
                                TelvarelApplication.mServiceCloud.send(Message.obtain(null, Cloud.REQUETE_DELETE_FOLDER, DatabaseManagerCloud.groupes_reperes.getDriveFolderId()));
                            }
                        } catch (RemoteException e) {
                            logger.debug(e.toString());
                        } catch (NullPointerException e) {
                            logger.trace("ERROR : Telvarel Cloud service not available");
                            Toast toast = Toast.makeText(TelvarelApplication.getInstance().getCurrentActivity(), "Telvarel Cloud service not available", Toast.LENGTH_SHORT);
                            toast.show();
                        }
                        travauxMaintenanceFaits = true;
                    }
                    break;

                case "#reset-cloud-account-pref":
                    //Suppression de cle accountname
                    SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(TelvarelApplication.getAppContext()).edit();
                    // Unlike the other branches, this one ignores the latch and blanks the saved
                    // account name each time it runs.
                    prefs.putString("accountName", "");
                    prefs.apply();
                    logger.trace("Commande de service : #reset-cloud-account-pref");
                    break;
                // Looks up a root folder for the name after "=". Either way, control falls through
                // into #clean-cloud below.
                case "#delete-data":
                    if (!travauxMaintenanceFaits) {
                        try {
                            // With no "=", split[1] throws ArrayIndexOutOfBoundsException. The
                            // empty catch swallows it and leaves the latch false, so the
                            // #clean-cloud case sends its clean request.
                            if (split[1] != null) {
                                String rootFolderId = Cloud.getInstance().getRootFolderId(split[1]);
                                if (rootFolderId != null) {
                                    logger.traceCloud("Suppression de RootFolder  Telvarel_data:" + rootFolderId);
                                    // A found root folder only sets the latch, which makes the
                                    // fall-through skip the clean request.
                                    travauxMaintenanceFaits = true;
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                    // se poursuit comme #clean-cloud
                case "#clean-cloud":
                    if (!travauxMaintenanceFaits) {
                        try {
                            TelvarelApplication.mServiceCloud.send(Message.obtain(null, Cloud.REQUETE_SERVICE_CLEAN_CLOUD));
                        } catch (RemoteException e) {
                            logger.debug(e.toString());
                        } catch (NullPointerException e) {
                            logger.trace("ERROR : Telvarel Cloud service not available");
                            Toast toast = Toast.makeText(TelvarelApplication.getInstance().getCurrentActivity(), "Telvarel Cloud service not available", Toast.LENGTH_SHORT);
                            toast.show();
                        }
                        travauxMaintenanceFaits = true;
                    }
                    break;
                case "#list-all":
                    if (!travauxMaintenanceFaits) {
                        try {
                            TelvarelApplication.mServiceCloud.send(Message.obtain(null, Cloud.REQUETE_SERVICE_LIST_ALL));
                        } catch (RemoteException e) {
                            logger.debug(e.toString());
                        } catch (NullPointerException e) {
                            logger.trace("ERROR : Telvarel Cloud service not available");
                            Toast toast = Toast.makeText(TelvarelApplication.getInstance().getCurrentActivity(), "Telvarel Cloud service not available", Toast.LENGTH_SHORT);
                            toast.show();
                        }
                        travauxMaintenanceFaits = true;
                    }
                    break;
                default:
                    travauxMaintenanceFaits = false;
                    break;
            }
        } catch (Exception e) {
            // Catches failures such as a null setting value, where split throws. Setting the latch
            // stops guarded commands from retrying until an unknown command clears it.
            travauxMaintenanceFaits = true;

        }
    }

    /**
     * Magasin Service : Supprimer un repere
     */
    void supprime_repere_file(Repere_pos rep) {
        ((CD_Repere_file) rep.poiData).setBlockSync();
        // Sync is blocked first, so the file deleted at the end is not handled as a pending
        // change. Then the repere is hidden, unmarked, removed from the group keyed by
        // rep.categorie (which must exist), and deleted from local storage.
        rep.setVisible(false);
        // Supprimer son marquage s'il a ete affiche
        masque_repere(rep);
        // Le retirer de son groupe d'appartenance
        tables_groupes.get(rep.categorie).remove(rep);
        // Le supprimer du systeme de fichier
        ((CD_Repere_file) rep.poiData).getMyFile().deleteLocal();
    }

    /**
     * Magasin Service : Supprimer une trace
     */
    void supprime_trace_file(Cont_trace rep) {
        ((CD_Trace_file) rep.traceData).setBlockSync();
        // Same order as for reperes. The trace's group is found by getCategorieId and must exist
        // in tables_groupes_traces.
        rep.setVisible(false);
        // Supprimer son affichage s'il a ete affiche
        masque_trace(rep);
        // Le retirer de son groupe d'appartenance
        tables_groupes_traces.get(rep.getCategorieId()).remove(rep);
        // Le supprimer du systeme de fichier
        ((CD_Trace_file) rep.traceData).deleteLocal();
    }

    /**
     * Magasin Service : Supprimer un groupe
     */
    @Override
    void deleteGroupe(String categ_id) {
        // The category must exist, or the cast result is null and the log line throws. Only the
        // folder is deleted here, with both flags false; the reperes are not deleted one by one as
        // they are in deleteGroupeReperesLocaux.
        CD_Categorie_repere_file cr = ((CD_Categorie_repere_file) findCatRepereById(categ_id));
        logger.debug("deleteGroupe " + cr.theFolder.getTheFileFolder().getAbsolutePath());
        super.deleteGroupe(cr.id);
        categorieReperes.remove(cr);
        // The store tables are emptied before the folder is deleted, so no group remains that
        // points at a removed folder.
        cr.theFolder.delete(false, false);
    }

    @Override
    void deleteGroupeTrace(String categ_id) {
        CD_Categorie_trace_file ct = (CD_Categorie_trace_file) findCatTraceById(categ_id);
        logger.debug("deleteGroupe trace" + ct.theFolder.getTheFileFolder().getAbsolutePath());
        super.deleteGroupeTrace(ct.id);
        categorieTraces.remove(ct);
        ct.theFolder.delete(false, false);
    }

    /**
     * Magasin Service : Supprimer un groupe de reperes libres
     */
    void deleteGroupeReperesLocaux(CD_Categorie_repere_file cr, boolean local) {
        logger.debug("deleteGroupeReperes " + cr.theFolder.getTheFileFolder().getAbsolutePath());
        // A clone is iterated because supprime_repere_file removes each repere from the original
        // group. Walking the original while removing from it would disturb the iteration.
        GroupeReperes gr = (GroupeReperes) tables_groupes.get(cr.id).clone();

        if (null != gr) {
            for (Repere_pos rep : gr) {
                supprime_repere_file(rep);
            }
        }
        // Le retirer
        super.deleteGroupe(cr.id);
        categorieReperes.remove(cr);
        // The first flag is true here, unlike in deleteGroupe, and the second passes on the
        // caller's local choice.
        cr.theFolder.delete(true, local);
    }

    /**
     * Magasin Service : Supprimer un groupe de reperes espace loisir
     */
    @Override
    void deleteGroupeReperesEspaceLoisir(int idc) {
        super.deleteGroupeReperesEspaceLoisir(idc);
        // The id is "EL_" plus the number, for example 42 gives "EL_42", which matches what
        // nouveauGroupeRepereEL(int, String) creates. When no such category is found, only the
        // base-class removal happens.
        CD_Categorie_repere_file cr = ((CD_Categorie_repere_file) findCatRepereById("EL_" + idc));
        if (null != cr) {
            categorieReperes.remove(cr);
            cr.theFolder.delete(true, true);
        }
    }

    /**
     * Magasin Service : Supprimer un groupe de traces
     */
    void deleteGroupeTracesLocaux(CD_Categorie_trace_file ct, boolean supprlocal) {
        // Trace counterpart of deleteGroupeReperesLocaux: it walks a clone so that
        // supprime_trace_file can remove from the real group, then drops the group and its
        // category and deletes the folder with supprlocal.
        logger.debug("deleteGroupeTraces " + ct.theFolder.getTheFileFolder().getAbsolutePath());
        GroupeTraces gt = (GroupeTraces) tables_groupes_traces.get(ct.id).clone();
        if (null != gt) {
            for (Cont_trace t : gt) {
                supprime_trace_file(t);
            }
        }
        // Le retirer
        super.deleteGroupeTrace(ct.id);
        categorieTraces.remove(ct);
        ct.theFolder.delete(true, supprlocal);
    }

    /**
     * Each progress indicator is stopped in its own try, so a missing activity or list does not
     * prevent the other indicators from stopping.
     */
    void arreterLesAnimationsDeProgression() {
        try {
            TelvarelActivity.telvarelActivity.finSynchronisation();
        } catch (Exception e) {
        }
        try {
            Cont_traces.cont_traces.finProgressAsynchrone();
        } catch (Exception e) {
        }
        try {
            PoiCategoryListActivity.poiCategoryListActivity.finProgressAsynchrone();
        } catch (Exception e) {
        }
    }

    /**
     * With a reload, the request goes through mMessenger with arg1 = 1, so the handler forces a
     * full rebuild on the looper thread. Without a reload, only the progress animations stop.
     * Cloud maintenance runs in both cases.
     */
    void terminerLaSynchronisation(boolean rechargement) {
        if (rechargement) {
            if (mMessenger != null) {
                try {
                    mMessenger.send(Message.obtain(null, Mag_reperes_traces_file.REQUETE_RECHARGER_MODELE, 1, 0));
                } catch (RemoteException e) {
                    logger.debug(e.toString());
                }
            }
        } else {
            arreterLesAnimationsDeProgression();
        }
        executerTravauxMaintenanceCloud();
    }

    /**
     * Runs only when the cloud is active and connected. The repere request is sent before the
     * trace request, and both are answered asynchronously by the cloud service.
     */
    void lancerLaSynchronisation(boolean resync, boolean synchro_groupes) {
        if (Cloud.isActive() && Cloud.getInstance().isConnected()) {
            logger.debug("--------------------------####################################################### DEBUT SYNCHRO CLOUD #################### -----------------");
            logger.debug("Ouverture Cloud" + Cloud.getInstance().ouvertureCloud());
            TelvarelActivity.telvarelActivity.debutSynchronisation();
            synchroniserLeCloudReperes(resync, synchro_groupes);
            synchroniserLeCloudTraces(resync, synchro_groupes);
        }
    }

    /**
     * Synchronisation des groupes locaux reperes privés
     */
    void synchroniserLesGroupesLocaux() {
        // Groupes de reperes
        for (CD_Categorie_repere cr : ModeleCartes.getInstance().getCoucheTrace().mag_reperes_traces.categorieReperes) {
            // Walks the category lists of the store held by ModeleCartes' trace layer, not
            // necessarily this instance, and migrates each personal category that is not yet in
            // the cloud.
            if (cr.categoriePerso) {
                if (!((CD_Categorie_repere_file) cr).isInCloud()) {
                    logger.debug("synchroniser Le Groupe de reperes Local " + cr.id);
                    ((CD_Categorie_repere_file) cr).migrateToCloud();
                }
            }
        }
        //Groupes de traces
        for (CD_Categorie_trace ct : ModeleCartes.getInstance().getCoucheTrace().mag_reperes_traces.categorieTraces) {
            if (ct.categoriePerso) {
                if (!((CD_Categorie_trace_file) ct).isInCloud()) {
                    logger.debug("synchroniser Le Groupe de traces Local " + ct.id);
                    ((CD_Categorie_trace_file) ct).migrateToCloud();
                }
            }
        }
    }

    /**
     * Retourne le nombre de groupes locaux non synchronisés
     */
    int getNbGroupesLocaux() {
        // Counts exactly the categories that synchroniserLesGroupesLocaux would migrate: personal
        // and not in the cloud. For example, two personal repere groups, one of them already in
        // the cloud, plus one local personal trace group gives 2.
        int reponse = 0;
        // Groupes de reperes
        for (CD_Categorie_repere cr : ModeleCartes.getInstance().getCoucheTrace().mag_reperes_traces.categorieReperes) {
            if (cr.categoriePerso) {
                if (!((CD_Categorie_repere_file) cr).isInCloud()) {
                    reponse++;
                }
            }
        }
        //Groupes de traces
        for (CD_Categorie_trace ct : ModeleCartes.getInstance().getCoucheTrace().mag_reperes_traces.categorieTraces) {
            if (ct.categoriePerso) {
                if (!((CD_Categorie_trace_file) ct).isInCloud()) {
                    reponse++;
                }
            }
        }
        return reponse;
    }

    /**
     * With local, the base-class restore runs instead. Otherwise every repere of every local
     * category is restored, added to its group and, if visible, to rep_actifs. nbReperesRestaures
     * ends as the total restored.
     */
    void restaurerLesReperes(boolean redemmarrage, boolean local) {

        if (local) {
            super.restaurerLesReperes(redemmarrage);
            return;
        }
        nbReperesRestaures = 0;

        ModeleCartes mc = ModeleCartes.getInstance();
        // The custom repere bitmap is refreshed with the palette and the user's colour before any
        // repere is created, so restored reperes are created after the refresh.
        BitmapPool.majBitmapRepereCustom(mc.getPaletteCouleur(), SettingsRepository.get(IntSetting.USER_POI_COLOR));
        /*
         * Les reperes contenus dans les differents groupes
         */
        for (CD_Categorie_repere cr : categorieReperes) {

            // Only the territory group has duplicates removed before its list is read, so the loop
            // never restores the removed copies.
            if ("REPERES_TERRITOIRES".equals(cr.id)) {
                ((CD_Categorie_repere_file) cr).supprimerLesDoublons();
            }
            List<CD_Repere> lcdp = (((CD_Categorie_repere_file) cr).getList());
            logger.debug("restaurerLesReperes locaux du groupe " + cr.id);
            for (Iterator<CD_Repere> ip = lcdp.iterator(); ip.hasNext(); ) {
                rep = ip.next();
                repm = rep.restaurer();

                // Affichage du repere sur la carte conditionne par son etat
                if (rep.visible) {
                    // rep_actifs is modified only while holding Cont_ign.mutexBitmap, the same
                    // lock other code uses with it.
                    synchronized (Cont_ign.mutexBitmap) {
                        rep_actifs.add(repm);
                    }
                }
                // L'ajouter a une des tables de groupe
                tables_groupes.get(cr.id).add(repm);
                // The group lookup above needs an entry for cr.id, which createOrUpdateGroupes
                // made for each local category.
                nbReperesRestaures++;
            }
        }
        // Groupe corbeille

        corbeilleReperes = findCatRepereById("REPERES_CORBEILLE");

    }

    /**
     * With local, the base-class restore runs. Otherwise each trace of each local category is
     * restored and added to its group. Visible traces are also displayed, and a visible trace with
     * no points is skipped entirely.
     */
    void restaurerLesTraces(boolean local) {
        if (local) {
            super.restaurerLesTraces();
            return;
        }

        for (CD_Categorie_trace ct : categorieTraces) {
            CD_Categorie_trace cur_t = ct;
            for (CD_Trace t : ((CD_Categorie_trace_file) cur_t).getList()) {
                Cont_trace tr = t.restaurer();
                CD_Trace_file ctf = ((CD_Trace_file) t);
                logger.debug(ctf.theTraceContainer.isInCloud() + " " + ctf.theMetaFile.isInCloud() + " " + ctf.thePointsFile.isInCloud() + " " + ctf.thePointsMNTFile.isInCloud());
                if (t != null) {
                    // If a visible trace matches, by traceData, the active trace, the followed
                    // trace or the current trace, the existing object is reused, so the group and
                    // the display share the instance already in use.
                    if (t.getVisible()) {
                        // Traitement differencie suivant l'application de la trace
                        if ((trace_active!=null) && (tr.traceData.equals(trace_active.traceData))) {
                            tr = trace_active;
                        } else if ((trc_suivre!=null) && (tr.traceData.equals(trc_suivre.traceData))) {
                            tr = trc_suivre;
                        } else if ((traceCour!=null) && (tr.traceData.equals(traceCour.traceData))) {
                            tr = traceCour;
                        } else if (!tr.restaurerLesPoints()) {
                            // Il est possible que la trace n'est pas de points. On n'affiche pas.
                            logger.trace(String.format("restaurerLesPoints : la trace %d est vide elle n'est pas restaurée ", ((CD_Trace_file) tr.traceData).id));
                            // continue skips both affiche_trace and the group add, so a visible
                            // trace without points does not appear in its group either.
                            continue;
                        }
                        // On affiche la trace
                        affiche_trace(tr);
                    }
                    // Les traces non visibles sont aussi ajoutees aux groupes (elles
                    // seront proposees
                    // a l'affichage).
                    tables_groupes_traces.get(cur_t.id).add(tr);
                }
            }
        }

        // Restauration de la corbeille
        corbeilleTraces = findCatTraceById("TRACES_CORBEILLE");

    }

    /**
     * Sends one request carrying resync in arg1 and synchro_groupes in arg2 as 1 or 0, with the
     * repere folder as obj. It always returns true, whatever happens.
     */
    boolean synchroniserLeCloudReperes(boolean resync, boolean synchro_groupes) {
        logger.debug("synchronisation avec le cloud : " + Cloud.getInstance().isConnected());
        try {
            // REQUETE_GET_FOLDERS_AND_RESTORE carries resync in arg1 and synchro_groupes in arg2, as 1
            // or 0. Any failure is only logged, and the result is always true.
            TelvarelApplication.mServiceCloud.send(Message.obtain(null, Cloud.REQUETE_GET_FOLDERS_AND_RESTORE, resync ? 1 : 0, synchro_groupes ? 1 : 0, DatabaseManagerCloud.groupes_reperes));
        } catch (Exception e) {
            logger.debug(e.toString());
        }

        return true;
    }

    boolean synchroniserLeCloudTraces(boolean resync, boolean synchro_groupes) {
        logger.debug("synchronisation avec le cloud : " + Cloud.getInstance().isConnected());
        try {
            // Same request as for reperes, but with the trace folder as obj. Any failure,
            // including a null mServiceCloud, is only logged.
            TelvarelApplication.mServiceCloud.send(Message.obtain(null, Cloud.REQUETE_GET_FOLDERS_AND_RESTORE, resync ? 1 : 0, synchro_groupes ? 1 : 0, DatabaseManagerCloud.groupes_traces));
        } catch (Exception e) {
            logger.debug(e.toString());
        }
        return true;
    }

    /**
     * Magasin Service : Ajouter le groupe au modele
     */
    void ajouterGroupeRepere(CD_Categorie_repere_file cdg) {
        // Registers the category in all four structures: the id list, an empty group, the folder
        // map and the category list. Lookups, moves and restores each read a different one of
        // these, so all four must be updated together.
        logger.debug("ajouterGroupeRepere " + cdg);
        groupes_rep.add(cdg.id);
        tables_groupes.put(cdg.id, new GroupeReperes(cdg.id));
        tableFolderReperes.put(cdg.id, cdg);
        categorieReperes.add(cdg);
    }

    void ajouterGroupeTrace(CD_Categorie_trace_file cdg) {
        logger.debug("ajouterGroupeTrace " + cdg);
        groupes_traces.add(cdg.id);
        tables_groupes_traces.put(cdg.id, new GroupeTraces(cdg.id));
        tableFolderTraces.put(cdg.id, cdg);
        categorieTraces.add(cdg);

    }

    /**
     * Creer un nouveau groupe de reperes et l'ajouter au modele
     */
    @Override
    CD_Categorie_repere_file nouveauGroupe(String nouveauLibelle, boolean incloud, long coul) {
        // The colour arrives as a long in ABGR order and is converted to an ARGB int before being
        // stored on the category.
        CD_Categorie_repere_file cd = new CD_Categorie_repere_file(nouveauLibelle, incloud);
        cd.setColor(Cont_trace.colorLongABGRToIntARGB(coul));
        ajouterGroupeRepere(cd);
        return cd;
    }

    @Override
    CD_Categorie_trace_file nouveauGroupeTrace(String nouveauLibelle, boolean incloud, long coul) {
        CD_Categorie_trace_file cd = new CD_Categorie_trace_file(nouveauLibelle, incloud);
        cd.setColor(Cont_trace.colorLongABGRToIntARGB(coul));
        ajouterGroupeTrace(cd);
        return cd;
    }

    @Override
    CD_Categorie_repere_file nouveauGroupe(String nouveauLibelle) {
        // A group created without options goes to the cloud whenever the cloud is active, and gets
        // colour 0.
        return nouveauGroupe(nouveauLibelle, Cloud.isActive(), 0);
    }

    @Override
    CD_Categorie_trace_file nouveauGroupeTrace(String nouveauLibelle) {
        return nouveauGroupeTrace(nouveauLibelle, Cloud.isActive(), 0);
    }

    @Override
    CD_Categorie_repere_file nouveauGroupeRepereEL(String cat, String libelle) {
        // Ajout d'un groupe vide s'il n'existe pas
        if (!groupes_rep.contains(cat)) {
            // The id is used as given. A group already listed in groupes_rep gives null and
            // nothing is added, so callers must handle null.
            CD_Categorie_repere_file cd = new CD_Categorie_repere_file(cat, "REPERES_ESPACE_LOISIR", "[ " + libelle + " ]",false);
            ajouterGroupeRepere(cd);
            return cd;
        } else {
            return null;
        }
    }

    @Override
    CD_Categorie_repere_file nouveauGroupeRepereEL(int cat, String libelle) {
        // Ajout d'un groupe vide s'il n'existe pas
        String ids = "EL_" + String.valueOf(cat);
        // For example, cat 7 gives id "EL_7". A second call with 7 returns null.
        if (!groupes_rep.contains(ids)) {
            CD_Categorie_repere_file cd = new CD_Categorie_repere_file(ids, "REPERES_ESPACE_LOISIR", "[ " + libelle + " ]",false,false);
            ajouterGroupeRepere(cd);
            return cd;
        } else {
            return null;
        }
    }

  /*
   * Chercher une categorie de reperes par identifiant
   */

    public CD_Categorie_repere findCatRepereById(String id) {
        // The lookup is guarded by the same lock as the rebuild in createOrUpdateGroupes, so it
        // sees either the old map or the new one. An unknown id gives null.
        synchronized (objetSynchroTables) {
            return tableFolderReperes.get(id);
        }
    }

    public CD_Categorie_trace_file findCatTraceById(String id) {
        synchronized (objetSynchroTables) {
            return tableFolderTraces.get(id);
        }
    }

    /**
     * Déplacer le repere d'un groupe à un autre
     *
     * @param rep repere a deplacer
     * @param chs rang du groupe personnel de destination
     */
    @Override
    void moveRepereDansGroupe(Repere_pos rep, int chs) {
        // chs is a rank among personal categories, counted by getIemeCategoriePerso. A rank
        // outside that range gives null, and the add then throws before setCategorie runs. The
        // repere is removed from its old group before being added to the new one.
        CD_Categorie_repere cdrep = getIemeCategoriePerso(chs);
        // suppression de l'ancien groupe
        tables_groupes.get(rep.categorie).remove(rep);
        // Ajout au groupe selectionne
        tables_groupes.get(cdrep.id).add(rep);
        rep.setCategorie(cdrep);
    }

    /**
     * Déplacer la trace d'un groupe à un autre
     * @param target trace a deplacer
     * @param chs rang du groupe personnel de destination
     */
    @Override
    void moveTraceDansGroupe(Cont_trace target, int chs){
        CD_Categorie_trace categ_trace = getIemeCategorieTracePerso(chs);

        // Same order as for reperes: remove from the current group, add to the chosen one, then
        // update the trace's category. An out-of-range chs gives a null category and throws on the
        // add.
        tables_groupes_traces.get(target.getCategorieId()).remove(target);
        // Ajout au groupe selectionne
        tables_groupes_traces.get(categ_trace.id).add(target);
        target.setCategorie(categ_trace);
    }

    /**
     * Sauvegarde de tous les groupes de reperes.
     * Les groupes generiques ou autres (pas crees par l'usager) ne sont pas sauvegardes.
     *
     */
    @Override
    void sauvegardeReperes(boolean auto) {
        // Writes one XML file per user repere group into backup_reperes and the external backup
        // folder. An automatic backup uses the name "AUTO_<group>.xml" and stays local, so each
        // run overwrites the previous one. A manual backup prefixes the current date and goes to
        // the cloud when it is active.
        StringBuffer sb = new StringBuffer();
        String prefixe;
        if (auto) {
            //si sauvegarde automatique, le dernier fichier sauvegardé dans le backup écrase les précédents
            prefixe = "AUTO_";
        } else {
            // Date de maintenant
            String date = FORMAT_DATE_MINI.format(new Date(), sb, new FieldPosition(0)).toString();
            prefixe = date + "_";
        }
        List<CD_Categorie_repere> cats = DatabaseManagerCloud.getInstance().getCategorieRepereLocaux();

        for (CD_Categorie_repere cat : cats) {
            // si groupe pas defintif ou recherche
            logger.debug("nouvelle sauvegardeReperes " + cat.nom + " " + prefixe);
            // Groups are skipped by name substring or fixed id. For example, a group named "old
            // trash" or "import gpx" is skipped, while "Rando" is saved as "AUTO_Rando.xml" in an
            // automatic backup.
            if ((cat.nom.contains("corbeille") || cat.nom.contains("trash"))
                    || (cat.nom.contains("restore") || cat.nom.contains("import"))
                    || (cat.nom.contains("territories") || (cat.nom.contains("territoires")))
                    || cat.id.equals("REPERES_ESPACE_LOISIR") || cat.id.equals("REPERES_RECHERCHE"))
                continue;
            try {

                // The same cloud flag must be passed to DataSauvegardees and to MyFile, so that
                // the data and the file agree on whether the backup goes to the cloud.
                DataSauvegardees data = new DataSauvegardees(auto ? false : Cloud.isActive());
                OutputStreamWriter s_data = new OutputStreamWriter(data.sdata);
                // Le groupe
                GroupeReperes gr = tables_groupes.get(cat.id);
                // Sauvegarde de toute la table de l'objet groupe
                gr.sauvegarde(s_data, cat.nom, "sauvegarde", PaletteCouleur.longToUnsignedString(cat.getColorAsLong()));

                s_data.close();
                // Nom de fichier de sauvegarde pour ce groupe.
                String filename =prefixe+cat.nom+".xml";
                MyFile save = new MyFile(auto ? false : Cloud.isActive(), filename, filename, data);
                save.saveIn(DatabaseManagerCloud.backup_reperes);

                // A copy of the written file also goes to the external backup folder, in both the
                // automatic and the manual case.
                ExternalFileManager.saveInExternalBackupDir(save.getTheFile());

                // Only when getAndroidReleaseAsInt returns 1000 or more is the file marked to be
                // deleted after its cloud upload and its duplicate removed.
                if (SystemInfoProvider.getInstance().getAndroidReleaseAsInt() >= 1000) {
                    save.setDeleteAfterCloud(true);
                    save.supprimerLeDoublon(true);
                }
            } catch (IOException e) {
                logger.error("sauvegarde gpx ", e);
            } catch(OutOfMemoryError e) {
                MessageUsagerKt.warningUsager(TelvarelApplication.getInstance().getCurrentActivity(),"Sauvegarde reperes: mémoire interne insuffisante, réduisez la taille du groupe "+cat.nom);
            }

        }
    }

    /**
     * Writes the given traces into one dated GPX file in public_traces, with all routes first,
     * then all traces. On an IOException the method returns null.
     */
    MyFile exportListeTraces(List<Cont_trace> liste){
        MyFile export =  null;
        try {
            DataSauvegardees data = new DataSauvegardees(  Cloud.isActive());
            OutputStreamWriter s_data = new OutputStreamWriter(data.sdata);
            // export takes no writer. The group opened on the static xmlTrace before the loops and
            // closed after them brackets everything exported, so the order open, loops, close must
            // be kept.
            Cont_trace.xmlTrace
                    .ouvrir_sauvegarde_groupe_gpx("", s_data, "liste traces","0");
            // Les routes d'abord
            for (Cont_trace t : liste){
                if (t.isRoute()){
                    t.export();
                }
            }
            for (Cont_trace t : liste){
                if (t.isTrace()){
                    t.export();
                }
            }

            Cont_trace.xmlTrace.cloture_sauvegarde_groupe_gpx();
            s_data.close();
            // Nom de fichier d'export date
            StringBuffer sb = new StringBuffer();
            String date = FORMAT_DATE_MINI.format(new Date(), sb, new FieldPosition(0)).toString();
            String filename = "exp_"+date+"_traces.gpx";
            export = new MyFile(Cloud.isActive(), filename, filename, data);
            export.saveIn(DatabaseManagerCloud.public_traces,true);
        } catch (IOException e) {
            logger.trace("export liste traces gpx " + e);
        }
        return export;

    }
    /**
     * Writes the group named nomg_gt into "exp_<date>_<nom>.gpx" in public_traces and returns the
     * file, or null on an IOException. The group must exist, or gt.sauvegarde throws.
     */
    MyFile exportGroupeTrace(String nomg_gt,String nom){
        MyFile export =  null;
        try {
            DataSauvegardees data = new DataSauvegardees(  Cloud.isActive());
            OutputStreamWriter s_data = new OutputStreamWriter(data.sdata);
            GroupeTraces gt = tables_groupes_traces.get(nomg_gt);
            // Sauvegarde de toute la table de l'objet groupe
            String coul="0";
            // A missing category or a failed colour read leaves the colour as "0" instead of
            // stopping the export.
            try {
                CD_Categorie_trace  ct =tableFolderTraces.get(nomg_gt);
                coul = PaletteCouleur.longToUnsignedString(ct.getColorAsLong());
            } catch(Exception e) {}
            gt.sauvegarde(s_data,nom, "export", coul);
            s_data.close();
            // Nom de fichier d'export date
            StringBuffer sb = new StringBuffer();
            String date = FORMAT_DATE_MINI.format(new Date(), sb, new FieldPosition(0)).toString();
            String filename = "exp_"+date+"_"+nom+".gpx";
            export = new MyFile(Cloud.isActive(), filename, filename, data);
            export.saveIn(DatabaseManagerCloud.public_traces,true);
        } catch (IOException e) {
            logger.trace("sauvegarde gpx " + e);

        }
        return export;

    }
    /**
     * Repere counterpart of exportGroupeTrace: the same colour fallback of "0" and the same file
     * name pattern, but the file is saved in public_reperes.
     */
    MyFile exportGroupeRepere(String nomg_gpe,String nom){
        MyFile export =  null;
        try {
            DataSauvegardees data = new DataSauvegardees(  Cloud.isActive());
            OutputStreamWriter s_data = new OutputStreamWriter(data.sdata);
            GroupeReperes gr = tables_groupes.get(nomg_gpe);
            // Sauvegarde de toute la table de l'objet groupe
            String coul="0";
            try {
                CD_Categorie_repere cat = tableFolderReperes.get(nomg_gpe);
                coul = PaletteCouleur.longToUnsignedString(cat.getColorAsLong());
            } catch(Exception e) {}
            gr.sauvegarde(s_data,nom, "export", coul);
            s_data.close();
            // Nom de fichier d'export date
            StringBuffer sb = new StringBuffer();
            String date = FORMAT_DATE_MINI.format(new Date(), sb, new FieldPosition(0)).toString();
            String filename = "exp_"+date+"_"+nom+".gpx";
            export = new MyFile(Cloud.isActive(), filename, filename, data);
            export.saveIn(DatabaseManagerCloud.public_reperes,true);
        } catch (IOException e) {
            e.printStackTrace();
            logger.trace("sauvegarde gpx " + e);

        }
        return export;

    }

    /**
     * Sauvegarde de tous les groupes de traces.
     * Les groupes generiques ou autres (pas crees par l'usager) ne sont pas sauvegardes.
     */
    @Override
    void sauvegardeTraces(boolean auto) {
        // Same scheme as sauvegardeReperes: the AUTO_ prefix and local storage for automatic runs,
        // a date prefix and the cloud for manual runs. Files go to backup_traces with the "backup"
        // tag, and the trace-specific ids are excluded.
        StringBuffer sb = new StringBuffer();
        String prefixe;
        if (auto) {
            //si sauvegarde automatique, le dernier fichier sauvegardé dans le backup écrase les précédents
            prefixe = "AUTO_";
        } else {
            // Date de maintenant
            String date = FORMAT_DATE_MINI.format(new Date(), sb, new FieldPosition(0)).toString();
            prefixe = date + "_";
        }
        List<CD_Categorie_trace> cats = DatabaseManagerCloud.getInstance().getCategorieTraceLocaux();
        for (CD_Categorie_trace cat : cats) {
            // Exclure les groupes generiques
            logger.debug("nouvelle sauvegardeTraces " + cat.nom);
            // The name filters match sauvegardeReperes, but the excluded ids here are
            // TRACES_ESPACE_LOISIR and TRACES_EL_RECHERCHE.
            if ((cat.nom.contains("corbeille") || cat.nom.contains("trash"))
                    || (cat.nom.contains("restore") || cat.nom.contains("import"))
                    || (cat.nom.contains("territories") || (cat.nom.contains("territoires")))
                    || cat.id.equals("TRACES_ESPACE_LOISIR") || cat.id.equals("TRACES_EL_RECHERCHE"))
                continue;
            try {

                DataSauvegardees data = new DataSauvegardees(auto ? false : Cloud.isActive());
                OutputStreamWriter s_data = new OutputStreamWriter(data.sdata);
                // Le groupe
                GroupeTraces gt = tables_groupes_traces.get(cat.id);
                // Sauvegarde de toute la table de l'objet groupe
                gt.sauvegarde(s_data, cat.nom, "backup", PaletteCouleur.longToUnsignedString(cat.getColorAsLong()));
                s_data.close();
                // Nom de fichier de sauvegarde pour ce groupe.
                String filename = prefixe+cat.nom+".xml";
                MyFile save = new MyFile(auto ? false : Cloud.isActive(), filename, filename, data);
                save.saveIn(DatabaseManagerCloud.backup_traces);
                ExternalFileManager.saveInExternalBackupDir(save.getTheFile());
                if (SystemInfoProvider.getInstance().getAndroidReleaseAsInt() >= 1000) {
                    save.setDeleteAfterCloud(true);
                    save.supprimerLeDoublon(true);
                }
            } catch (IOException e) {
                logger.error("sauvegarde gpx ", e);
            } catch(OutOfMemoryError e) {
                MessageUsagerKt.warningUsager(TelvarelApplication.getInstance().getCurrentActivity(),"Sauvegarde traces: mémoire interne insuffisante, réduisez la taille du groupe "+cat.nom);
            }
        }

    }

    /**
     * Linear search of the repere folders by drive folder id. It returns null when nothing
     * matches, and did must not be null.
     */
    MyFolder rechercherFolderParDid(String did) {
        List<MyFolder> folders = DatabaseManagerCloud.groupes_reperes.getLocalFolders();
        for (MyFolder folder : folders) {
            if (did.equals(folder.getDriveFolderId())) {
                return folder;
            }
        }
        return null;
    }

    /*
     * Retouner vrai si au moins un groupe personnalisé
     */
    @Override
    boolean hasCustomRepereGroup() {
        // Relies on getCategoriePerso, which reads every repere category from
        // DatabaseManagerCloud, not only the local ones.
        return (getCategoriePerso().length > 0);
    }

    @Override
    boolean hasCustomTraceGroup() {
        return (getCategorieTracePerso().length > 0);
    }

    /*
     * Retouner la liste des noms des groupes de reperes non generiques
     */
    @Override
    String[] getCategoriePerso() {
        // Names are kept in the order DatabaseManagerCloud returns them, and that order defines
        // the ranks used by getIemeCategoriePerso. The zero-length array only gives toArray its
        // type, so the result is sized to the list.
        String[] vide = new String[0];
        ArrayList<String> liste_categories = new ArrayList<>();
        for (CD_Categorie_repere cr : DatabaseManagerCloud.getInstance().getAllCategorieRepere()) {
            if (cr.categoriePerso) {
                liste_categories.add(cr.nom);
            }
        }
        return liste_categories.toArray(vide);
    }

    /*
     * Retouner la liste des noms des groupes de traces non generiques
     */
    @Override
    String[] getCategorieTracePerso() {
        String[] vide = new String[0];
        ArrayList<String> liste_categories = new ArrayList<>();
        for (CD_Categorie_trace cr : DatabaseManagerCloud.getInstance().getAllCategorieTrace()) {
            if (cr.categoriePerso) {
                liste_categories.add(cr.nom);
            }
        }
        return liste_categories.toArray(vide);
    }

    /*
     * Retouner le i-emeieme nom de groupe repere non generique
     */
    @Override
    CD_Categorie_repere getIemeCategoriePerso(int rang) {
        // Counts only personal categories. For example, with [Vrac (not personal), Rando, Ski] and
        // rang 1, Vrac is skipped, Rando has rank 0, and Ski is returned. A rank past the end
        // gives null.
        int compte = 0;
        for (CD_Categorie_repere cr : DatabaseManagerCloud.getInstance().getAllCategorieRepere()) {
            if (!cr.categoriePerso) continue;
            if (rang == compte) {
                return cr;
            }
            compte++;
        }
        return null;
    }

    /*
     * Retouner le i-emeieme nom de groupe de trace non generique
     */
    @Override
    CD_Categorie_trace getIemeCategorieTracePerso(int rang) {
        int compte = 0;
        for (CD_Categorie_trace cr : DatabaseManagerCloud.getInstance().getAllCategorieTrace()) {
            if (!cr.categoriePerso) continue;
            if (rang == compte) {
                return cr;
            }
            compte++;
        }
        return null;
    }

    /*
     * Retouner tous les CT d'un groupe de traces
     */

    List<CD_Trace_file> getCDTraceFile(String g) {
        // Collects the data object of each trace in group g. An unknown g makes the get return
        // null, and the loop throws.
        List<CD_Trace_file> cds = new ArrayList<CD_Trace_file>();
        for (Cont_trace ct : tables_groupes_traces.get(g)) {
            cds.add((CD_Trace_file) ct.traceData);
        }
        return cds;
    }

    /**
     * Linear scan of the repere trash group, comparing drive ids. The trash group must be present
     * in tables_groupes.
     */
    boolean trouveDansLaCorbeilleReperes(String rId) {
        for (Repere_pos c : tables_groupes.get("REPERES_CORBEILLE")) {
            if (((CD_Repere_file) c.poiData).getMyFile().getDriveId().equals(rId)) {
                return true;
            }
        }
        return false;
    }

    /*
     * verification de la cohérence et reparation des groupes de reperes prédéfinis
     */
    boolean checkAndRepare(){
        // Lists the predefined repere and trace ids with their labels and reports whether any is
        // missing from the folder maps. A missing id gets a new category object built with the id
        // as both first arguments. The handler reacts to true by forcing a reload.
        HashMap<String,String>  gr_rep=new HashMap<>();
        gr_rep.put("REPERES_RECHERCHE",TelvarelApplication.getInstance().getString(R.string.recherches));
        gr_rep.put("REPERES_VRAC",TelvarelApplication.getInstance().getString(R.string.marques));
        gr_rep.put("REPERES_POSITIONS",TelvarelApplication.getInstance().getString(R.string.positions));
        gr_rep.put("REPERES_TERRITOIRES",TelvarelApplication.getInstance().getString(R.string.territoires));
        gr_rep.put("REPERES_IMPORT",TelvarelApplication.getInstance().getString(R.string.importer));
        gr_rep.put("REPERES_ESPACE_LOISIR",TelvarelApplication.getInstance().getString(R.string.ignel));
        gr_rep.put("REPERES_CORBEILLE",TelvarelApplication.getInstance().getString(R.string.corbeille));
        gr_rep.put("REPERES_BALISE",TelvarelApplication.getInstance().getString(R.string.balise_GPS));
        gr_rep.put("REPERES_DATA_AVL",TelvarelApplication.getInstance().getString(R.string.data_avalanche));
        HashMap<String,String>  gr_trac=new HashMap<>();
        gr_trac.put("TRACES_IMPORT",TelvarelApplication.getInstance().getString(R.string.importer));
        gr_trac.put("TRACES_VRAC",TelvarelApplication.getInstance().getString(R.string.nouvelles));
        gr_trac.put("TRACES_ESPACE_LOISIR",TelvarelApplication.getInstance().getString(R.string.ignel));
        gr_trac.put("TRACES_EL_RECHERCHE",TelvarelApplication.getInstance().getString(R.string.ignel_recherche));
        gr_trac.put("TRACES_CORBEILLE",TelvarelApplication.getInstance().getString(R.string.corbeille));
        boolean repare= false;
        for (String id: gr_rep.keySet()) {
            CD_Categorie_repere cr=tableFolderReperes.get(id);
            if (cr==null) {
                // Il faut recréer le groupe prédéfini
                cr = new CD_Categorie_repere_file(id,id, gr_rep.get(id),false,false);
                logger.trace("GROUPE REPERES PREDEFINI REPARE : "+id);
                repare=true;
            }
        }
        //Groupes de traces
        for (String id: gr_trac.keySet()) {
            CD_Categorie_trace ct=tableFolderTraces.get(id);
            if (ct==null) {
                // Il faut recréer le groupe prédéfini
                ct = new CD_Categorie_trace_file(id,id, gr_trac.get(id),false,false);
                logger.trace("GROUPE TRACES PREDEFINI REPARE : "+id);
                repare=true;
            }
        }
        // True if at least one predefined repere or trace group was missing.
        return repare;
    }
    /**
     * Adds one manual repere per configured territory, at its centre, to REPERES_TERRITOIRES.
     * restaurerLesReperes removes duplicates from that group, which covers repeated creation.
     */
    void creerReperesTerritoiresPredefinis() {
        for (Map.Entry<String, DescripteurTerritoire> entry : PyramidConfig.territoires.entrySet()) {
            DescripteurTerritoire dt = entry.getValue();
            ajout_repere(new Rep_manuel(new Geo_coords(dt.getCenter()),
                    dt.description,
                    dt.code,
                    "REPERES_TERRITOIRES"));
        }
    }

    /**
     * Classe associee au Handler et the thread
     */
    private class LooperThread extends Thread {
        public Handler mHandler;

        /**
         * Everything runs on this thread: the handler is built after Looper.prepare, so its
         * requests are handled here in arrival order, one at a time, off the UI thread.
         */
        public void run() {
            Looper.prepare();
            logger.debug("Restaurateur : run loop begin");
            // mMessenger is published only at this point, which is why senders elsewhere check it
            // for null.
            mHandler = new IncomingHandler();
            mMessenger = new Messenger(mHandler);
            logger.debug("Restaurateur : messenger ready");
            Looper.loop();
        }
    }

    // Handler of incoming messages from clients.
    private class IncomingHandler extends Handler {
        /**
         * Runs each REQUETE_* request on the looper thread. A code outside 0 to 10 fails on the
         * log line, and a code of 0 matches no case.
         */
        @Override
        public void handleMessage(Message msg) {
            logger.trace("Service magasin,  what : " + msg.what + "(" + libelleMessages[msg.what] + ") arg1 = " + msg.arg1);
            switch (msg.what) {
                case REQUETE_MIGRATION:
                    MigrationActivity.lancerLaMigrationV9V10();
                    break;
                case REQUETE_RECHARGER_MODELE:
                    // arg1 != 0 forces a full rebuild. If the repair check then finds a missing
                    // predefined group, the model is reloaded again with force and the territory
                    // reperes are recreated.
                    rechargerLeModeleEnMemoire((msg.arg1 != 0));
                    if (checkAndRepare()){
                        rechargerLeModeleEnMemoire(true);
                        creerReperesTerritoiresPredefinis();
                    }
                    break;
                case REQUETE_ENREGISTRER_TRACE:
                    // Au plus une sauvegarde toutes les 30 secondes, sauf si forcee
                    if (((System.currentTimeMillis() - dateDerniereSauvegarde) > 30000L) || (msg.arg1 != 0)) {
                        // For example, with the last save at 100000 ms and a request at 120000 ms,
                        // the 20000 ms gap is not above 30000, so nothing is saved unless arg1 !=
                        // 0. obj must be a Cont_trace.
                        dateDerniereSauvegarde = System.currentTimeMillis();
                        ((Cont_trace) msg.obj).sauverLesPointsDelegue();
                    }
                    break;
                case REQUETE_SYNCHONISATION_DES_GROUPES_PERSO:
                    synchroniserLesGroupesLocaux();
                    break;
                case REQUETE_SAUVEGARDE_AUTO:
                    // Recupersrer les préférences de sauvegarde enregistrees
                    if (restaurationFaite) {
                        // An automatic backup needs three conditions: a finished restore, the
                        // AUTO_BACKUP setting, and no cloud restore in progress. Only then are
                        // both backups written and the date recorded.
                        if (SettingsRepository.get(BooleanSetting.AUTO_BACKUP)) {
                            if (!Cloud.getInstance().isRestaurationEnCours()) {
                                logger.trace("lancement de la sauvegarde auto");
                                sauvegardeReperes(true);
                                sauvegardeTraces(true);
                                dateDerniereSauvegardeAuto = System.currentTimeMillis() / 1000;
                            }
                        }
                    }
                    break;
                case REQUETE_SAUVEGARDE_TRACES:
                    // A manual backup is refused with a toast while the cloud is restoring.
                    // Otherwise the traces are saved and the trace list is told that the backup
                    // ended.
                    if (!Cloud.getInstance().isRestaurationEnCours()) {
                        sauvegardeTraces(false);
                        Cont_traces.finSauvegardeTraces();
                    } else {
                        Toast.makeText(TelvarelApplication.getInstance().getCurrentActivity(), "Pas de sauvegarde pendant la synchronisation du cloud", Toast.LENGTH_LONG).show();
                    }
                    break;
                case REQUETE_SAUVEGARDE_REPERES:
                    if (!Cloud.getInstance().isRestaurationEnCours()) {
                        sauvegardeReperes(false);
                        PoiCategoryListActivity.finSauvegardeReperes();
                    } else {
                        Toast.makeText(TelvarelApplication.getInstance().getCurrentActivity(), "Pas de sauvegarde pendant la synchronisation du cloud", Toast.LENGTH_LONG).show();
                    }
                    break;
                case REQUETE_CHECK_REPAIR:
                    // The toast only reports the check; unlike REQUETE_RECHARGER_MODELE, this
                    // request does not trigger a reload.
                    if (checkAndRepare()) {
                        Toast.makeText(TelvarelApplication.getInstance().getCurrentActivity(), "Repaired", Toast.LENGTH_SHORT).show();
                    } else{
                        Toast.makeText(TelvarelApplication.getInstance().getCurrentActivity(), "Nothing to repair", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case REQUETE_MAINTENANCE_FS:
                    // The file maintenance runs before the cloud maintenance, and both share the
                    // travauxMaintenanceFaits latch.
                    executerTravauxMaintenanceFichier();
                    executerTravauxMaintenanceCloud();
                    DatabaseManager.getInstance().deleteTuilesEvolution();
                    break;
                // obj must be a Runnable. It runs on this looper thread, serialised with the other
                // store requests.
                case REQUETE_EXECUTION_DIFFEREE:
                    ((Runnable) msg.obj).run();
                    break;
            }

        }
    }

    // Donnees sauvegardees, toujours enregistrees, forcees en local et en cloud
    static class DataSauvegardees implements MyFile.Data {

        /**
         * Holds the serialised content in memory. save writes it out in one call, and
         * loadFromStream appends to it.
         */
        ByteArrayOutputStream sdata = new ByteArrayOutputStream();
        String did;

        // Constructeur force si cloud
        DataSauvegardees(boolean cloud) {
            // A did is set only in cloud mode; in local mode getDid returns null.
            if (cloud) {
                // on le force a partir du cloud
                did = "forced did.";
            }
        }

        @Override
        public String getDid() {
            return did;
        }

        /**
         * The did given by the caller is ignored, so getDid keeps returning the value set in the
         * constructor.
         */
        @Override
        public void setDid(String did) {
        }

        @Override
        public long getVersionLong() {
            return 0;
        }

        @Override
        public String getVersion() {
            return "0";
        }

        @Override
        public void setVersion(long version) {

        }

        /**
         * The buffer always reports itself as synchronised, and setEtatSynchro does not change
         * that.
         */
        @Override
        public MyFolder.EtatSynchro getEtatSynchro() {
            return MyFolder.EtatSynchro.SYNCHRONISE;
        }

        @Override
        public void setEtatSynchro(MyFolder.EtatSynchro etatSynchro) {

        }

        @Override
        public boolean save(File fichier) {
            // Writes the whole buffer into the file, replacing its contents. It returns false on
            // an IOException, after logging it.
            try {
                FileOutputStream fos = new FileOutputStream(fichier);
                fos.write(sdata.toByteArray());
                fos.close();
                return true;
            } catch (IOException e) {
                logger.debug(e.toString());
                return false;
            }
        }

        /**
         * Returns the same instance, so a "copy" shares the buffer and the did with the original.
         */
        @Override
        public DataSauvegardees cloner() {
            return this;
        }

        @Override
        public DataSauvegardees loadFromStream(InputStream is) {
            // The stream must be a ByteArrayInputStream, or the cast throws ClassCastException.
            ByteArrayInputStream bis = (ByteArrayInputStream) is;
            try {
                // available() sizes the buffer, and for a ByteArrayInputStream it is the number of
                // unread bytes. The bytes read are appended to sdata, and the stream is closed
                // only when no exception occurs.
                byte[] buffer = new byte[is.available()];
                is.read(buffer, 0, is.available());
                sdata.write(buffer);
                is.close();

            } catch (IOException e) {
                logger.debug("loadFromStream " + e.toString());
            }
            return this;
        }
        /**
         * Reads nothing from the file and returns this instance with its buffer unchanged.
         */
        @Override
        public DataSauvegardees loadFromFile(File fichier) {
            return this;
        }
    }
}
