/*
 * Keeps the app's licence records, one per product code, with a state automaton for most of them
 * and the catalogue of store products, and keeps them in step with a remote licence server.
 * Licences are read from the repository at construction; while the app is in the foreground a
 * scheduled task queries the server, and each parsed reply updates local expiry dates and drives
 * the automata. The same periodic cycle replays unfinished purchases, pending restore requests
 * recorded in a lock file, cache purges and a daily backup request. Purchase validation, restore
 * and IGN consolidation send store data to further server scripts, and their callbacks share the
 * parser and the last-message field with the refresh path. User feedback is posted to the running
 * activity's handler.
 */
package com.telvarel;

import android.os.Build;
import android.os.Message;
import android.os.RemoteException;
import android.util.Base64;

import com.android.billingclient.api.Purchase;
import com.telvarel.analytics.Analytics;
import com.telvarel.common.lifecycle.AppFocusListener;
import com.telvarel.common.lifecycle.ForegroundObserver;
import com.telvarel.monitoring.CrashlyticsWrapperKt;
import com.telvarel.premium.IsActivatedUseCase;
import com.telvarel.premium.features.MapSet;
import com.telvarel.products.domain.Produit;
import com.telvarel.subscriptions.BillingClientRequest;
import com.telvarel.subscriptions.LicenseRepository;
import com.telvarel.subscriptions.licences.AutomateLicence;
import com.telvarel.subscriptions.licences.Etat;

import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;

import org.json.JSONObject;

/**
 * Singleton gérant les licences de l'application.
 */
public class Eloge implements AppFocusListener {

    /**
     * Number of characters createSignature takes from the UDID, so the signature is 4 characters
     * long.
     */
    public static final int L_CLE = 4;

    /**
     * Base of every server URL built here: licence_3.php, transaction_android.php and
     * consolider_EL.php are appended to it.
     */
    public static final String PREFIX_URL_SERVEUR_LICENCE = "https://licences.cartes.example/";
    /**
     * Interval in seconds between refresh cycles: 10 * 60 = 600 s, ten minutes, used both as the
     * initial delay and as the delay between runs.
     */
    public static final long PERIODE_SERVEUR_LICENCE = 10 * 60 ;

    private final static Logger logger = Logger.getLogger(Eloge.class);

    /**
     * Computed once in the constructor and sent in front of the UDID in the udid parameter of the
     * licence request.
     */
    String signa;
    TelvarelBillingClient telvarelBillingClient;

    /**
     * When set, each refresh cycle asks the Purger for the non-free IGN cache purge; nothing in
     * this class clears it.
     */
    public boolean purgeConsultationDemandee;

    /** compteur des rafraîchissements des licences */
    public int cptnotif;

    /**
     * Each licence object is stored in mesLicences and passed to its automaton, so server expiry
     * dates copied onto it through the map reach the object the automaton was given.
     */
    public Licence licenceIGN  ;
    public Licence licenceStock;
    public Licence licenceLitto;
    public Licence licenceOACI;
    public Licence licenceAmax;
    public Licence licenceNGIBE;
    public Licence licenceSwissTopo;
    /**
     * Maps each product code to its licence; dispatchMessageLicence looks server licences up here
     * to copy their expiry date, and codes missing from it get no copy.
     */
    public HashMap<String, Licence> mesLicences;
    private static Eloge eloge;
    /**
     * Products by name that are not flagged as other products; scanned by getModules,
     * getAbonnements and relanceAchatNonTermine.
     */
    HashMap<String, Produit> mesProduits;
    /**
     * Products flagged as other products, kept apart so they only appear through
     * getAbonnementsAutres.
     */
    HashMap<String, Produit> mesAutresProduits;
    /**
     * Auto-renewal flag per product code, false for all seven codes at start and overwritten from
     * the autoRenewing field of each purchase checked by isNotSyncedWithLocalLicence.
     */
    HashMap<String, Boolean> renouvelements;

    /**
     * Last parsed server reply; each of the three server callbacks overwrites it, so it holds
     * whichever reply was parsed most recently.
     */
    private MessageLicence msg;
    /**
     * Handle of the periodic refresh task; null until the first foreground start.
     */
    private ScheduledFuture<?> scheduler;

    // automates
    AutomateLicence automateLicenceIGN;
    /**
     * One automaton per licence except licenceAmax, each built in the constructor around its
     * licence; dispatchLicence chooses which one to synchronise.
     */
    AutomateLicence automateLicenceStock;
    AutomateLicence automateLicenceLitto;
    AutomateLicence automateLicenceOACI;
    AutomateLicence automateLicenceNGIBE;
    AutomateLicence automateLicenceSwissTopo;

    // parseur
    private MessageServeurLicenceHandler parseur;
    /**
     * In-memory mirror of the restauration.lock file; set when a restore is recorded and cleared
     * once sendRestoreTransaction has issued its requests.
     */
    private boolean restaurationDemandee = false;
    private boolean bRequeteLicence = false;

    public Licence getLicenceIGN() {
        return licenceIGN;
    }

    /**
     * Licences are read first because the maps and automata below are built from these objects;
     * any exception while reading is only logged. Registering for foreground events comes last,
     * after every map, automaton and the parser exist, since a refresh cycle reads them.
     */
    Eloge() {
        setSignature();

        try {
            licenceIGN = LicenseRepository.read("com.telvarel.abo_r.licence.tz");
            licenceStock = LicenseRepository.read("com.telvarel.opt.stock");
            licenceLitto = LicenseRepository.read("com.telvarel.opt.litto");
            licenceOACI = LicenseRepository.read("com.telvarel.opt.oaci");
            licenceAmax = LicenseRepository.read("com.telvarel.amax");

            // When the repository returns null for NGIBE or SwissTopo, a new domain licence is
            // built from the code with ".0" appended, so these two fields are not left null by a
            // missing record.
            licenceNGIBE = LicenseRepository
                    .read("com.telvarel.abo_r.opt.ngibe.an");
            if (licenceNGIBE == null) {
                licenceNGIBE = CD_Licence
                        .createDomain(new CD_Licence("com.telvarel.abo_r.opt.ngibe.an.0"));
            }
            licenceSwissTopo = LicenseRepository
                    .read("com.telvarel.abo_r.opt.swisstopo.an");
            if (licenceSwissTopo == null) {
                licenceSwissTopo = CD_Licence
                        .createDomain(new CD_Licence("com.telvarel.abo_r.opt.swisstopo.an.0"));
            }
            if (!licenceAmax.isCorrecte()
                    || !licenceIGN.isCorrecte()
                    || !licenceStock.isCorrecte()
                    || !licenceOACI.isCorrecte()
                    || !licenceNGIBE.isCorrecte()
                    || !licenceSwissTopo.isCorrecte()
                    || !licenceAmax.isCorrecte()) {
                logger.trace("Pour une raison inconnue les licences sont incorrectes, redémarez le tel");
            }
        } catch (Exception e) {
            logger.trace("-------4-----" + e);
        }

        mesLicences = new HashMap<>();
        mesProduits = new HashMap<>();
        mesAutresProduits = new HashMap<>();
        renouvelements = new HashMap<>();

        mesLicences.put("com.telvarel.abo_r.licence.tz", licenceIGN);
        mesLicences.put("com.telvarel.opt.stock", licenceStock);
        mesLicences.put("com.telvarel.opt.litto", licenceLitto);
        mesLicences.put("com.telvarel.opt.oaci", licenceOACI);
        mesLicences.put("com.telvarel.amax", licenceAmax);
        mesLicences.put("com.telvarel.abo_r.opt.ngibe.an", licenceNGIBE);
        mesLicences.put("com.telvarel.abo_r.opt.swisstopo.an", licenceSwissTopo);
        renouvelements.put("com.telvarel.abo_r.licence.tz", new Boolean(false));
        renouvelements.put("com.telvarel.opt.stock", new Boolean(false));
        renouvelements.put("com.telvarel.opt.litto", new Boolean(false));
        renouvelements.put("com.telvarel.opt.oaci", new Boolean(false));
        renouvelements.put("com.telvarel.amax", new Boolean(false));
        renouvelements.put("com.telvarel.abo_r.opt.ngibe.an", new Boolean(false));
        renouvelements.put("com.telvarel.abo_r.opt.swisstopo.an", new Boolean(false));
        // The automata receive the licence objects themselves, which is why the reads above must
        // come first.
        automateLicenceIGN = new AutomateLicence(this, licenceIGN);
        automateLicenceStock = new AutomateLicence(this, licenceStock);
        automateLicenceLitto = new AutomateLicence(this, licenceLitto);
        automateLicenceOACI = new AutomateLicence(this, licenceOACI);
        automateLicenceNGIBE = new AutomateLicence(this, licenceNGIBE);
        automateLicenceSwissTopo = new AutomateLicence(this, licenceSwissTopo);

        // Single parser reused by all server callbacks to turn a response stream into a
        // MessageLicence.
        parseur = new MessageServeurLicenceHandler();
        
        // Only registers the foreground listener; the periodic task itself starts in
        // onAppInForeground.
        initRefreshLicencesLoop();
    }

    /**
     * Lazily creates the singleton on first call, then runs postInit on the finished instance to
     * attach the billing client. postInit2, which performs an immediate server refresh, is not
     * called here.
     */
    public static Eloge getInstance() {
        if (eloge == null) {
            eloge = new Eloge();
            eloge.postInit();
        }        
        return eloge;
    }

    // Une demande de restauration est mémorisée dans un fichier afin d'être faite ou redemandée plus tard
    public void enregistrerDemandeRestauration() {
        // Creating the file marks the request on disk; createNewFile leaves an existing file
        // untouched, so recording the request twice is harmless.
        File f = new File(TileCache.getTelvarelDir(), "restauration.lock");
        try {
            f.createNewFile();
        } catch (Exception e) { CrashlyticsWrapperKt.remoteLog(new Exception(CrashlyticsWrapperKt.logAndGetMessage(logger, "SUBSCRIPTION - RESTORATION", "Can't save restore query! " + e.getMessage())));}
        
        // The in-memory flag is set even if the file could not be created, so the next refresh
        // cycle still retries the restore.
        restaurationDemandee = true;
        logger.debug("enregistrerDemandeRestauration " + f.exists());
    }

    /**
     * Clears the request both on disk and in memory; refreshLicencesFromServer calls it once
     * sendRestoreTransaction returns true.
     */
    void acquiterDemandeRestauration() {
        File f = new File(TileCache.getTelvarelDir(), "restauration.lock");
        f.delete();
        restaurationDemandee = false;
        logger.trace("acquiterDemandeRestauration, demande en cours : " + f.exists());
    }

    /**
     * Outside the "01_iGNF" pyramid the result is true for any map code. Inside it, each of the
     * three remaining branches also needs the IGN maps feature, so the result equals that feature
     * flag whatever codeCarte is: codes 30, 32 and 25 all give the same answer.
     */
    public boolean hasIgnOrLittoOrOaci(int codeCarte, String pyramidId) {
        // hors pyramide IGN, aucune restriction
        boolean result = !"01_iGNF".equals(pyramidId)
                || (codeCarte == 30 && IsActivatedUseCase.feature(MapSet.IGN_FRANCE_MAPS))
                || (codeCarte == 32 && IsActivatedUseCase.feature(MapSet.IGN_FRANCE_MAPS))
                || (codeCarte != 30 && codeCarte != 32 && IsActivatedUseCase.feature(MapSet.IGN_FRANCE_MAPS));

        logger.debug("SUBSCRIPTION", "hasIgnOrLittoOrOaci: " + result);
        return result;
    }

    /**
     * Returns the IGN key when the IGN maps feature is active, the licence is IGN-restricted, or
     * the IGN automaton is in state SURSIT_COURT, SURSIT_LONG or TRANSIT; otherwise null. The log
     * shows "***" instead of the key.
     */
    @Nullable
    public String getIgnKeyOrNull() {
        String ignKey = null;
        if (IsActivatedUseCase.feature(MapSet.IGN_FRANCE_MAPS)
                || licenceIGN.isAnIgnRestrictedLicense()
                || automateLicenceIGN.etat == Etat.SURSIT_COURT
                || automateLicenceIGN.etat == Etat.SURSIT_LONG
                || automateLicenceIGN.etat == Etat.TRANSIT) {
            ignKey = licenceIGN.getIgnKeyOrNull();
        }
        logger.verbose("SUBSCRIPTION", "IGN key: " + (ignKey != null ? "***" : null));
        return ignKey;
    }

    /**
     * Registers this instance with the foreground observer, whose callbacks onAppInForeground and
     * onAppInBackground start and stop the refresh task.
     */
    private void initRefreshLicencesLoop() {
        logger.debug("SUBSCRIPTION", "Init refresh licences loop");

        ForegroundObserver.INSTANCE.setListener(this);
    }

    @Override
    public void onAppInForeground() {
        startRefreshLicencesLoop();
    }

    /**
     * Cancelling first means repeated foreground events leave a single scheduled task instead of
     * stacking one per event. The first run comes one full period after the start, not
     * immediately.
     */
    private void startRefreshLicencesLoop() {
        cancelRefreshLicencesLoop();

        logger.debug("SUBSCRIPTION", "Start refresh licences loop");

        // Each cycle refreshes licences together with all the side tasks of
        // refreshLicencesFromServer, then checks the battery, on a pool thread.
        Runnable refreshLicencesTB = () -> {
            logger.debug("SUBSCRIPTION", "Scheduled tasks starting...");

            refreshLicencesFromServer();
            TelvarelActivity.monitorBattery();
        };
        // With a fixed delay the next run is timed from the end of the previous one, so a slow
        // cycle does not overlap the next.
        scheduler = ModeleCartes.threadPool.scheduleWithFixedDelay(refreshLicencesTB, PERIODE_SERVEUR_LICENCE, PERIODE_SERVEUR_LICENCE, TimeUnit.SECONDS);
    }

    /**
     * On the very first start scheduler is still null; the resulting exception is caught so the
     * start goes on. cancel(false) lets a cycle already running finish.
     */
    private void cancelRefreshLicencesLoop() {
        try {
            scheduler.cancel(false);
            logger.debug("SUBSCRIPTION", "Cancelled refresh licences loop");
        } catch (Exception ignored) {
        }
    }

    /**
     * Stops the periodic cycle while the app is in the background; it resumes at the next
     * foreground event.
     */
    @Override
    public void onAppInBackground() {
        cancelRefreshLicencesLoop();
    }

    /**
     * Attaches the billing client, which sendRestoreTransaction later uses to fetch store
     * purchases.
     */
    void postInit() {
        telvarelBillingClient = TelvarelBillingClient.getInstance();
        majProduitsAchetes();
        logger.debug("postInit " + mesProduits);
    }

    /**
     * Runs one refresh cycle immediately, outside the periodic schedule.
     */
    void postInit2() {
        refreshLicencesFromServer();

        logger.debug("postInit2 " + mesProduits);
    }

    void majProduitsAchetes() {
    }

    /**
     * Builds a new list on each call holding the non-subscription products applicable to Android;
     * its order follows the HashMap and is unspecified.
     */
    List<Produit> getModules() {
        ArrayList<Produit> solution = new ArrayList<>();
        for (Produit produit : mesProduits.values()) {
            if (!produit.isAbonnement() && produit.isApplicableToAndroid()) {
                solution.add(produit);
            }
        }
        logger.debug("getModules " + solution);
        return solution;
    }

    /**
     * Same filter as getModules but keeping subscriptions.
     */
    List<Produit> getAbonnements() {
        ArrayList<Produit> solution = new ArrayList<>();
        for (Produit produit : mesProduits.values()) {
            if (produit.isAbonnement() && produit.isApplicableToAndroid()) {
                solution.add(produit);
            }
        }
        logger.debug("getAbonnements " + solution);
        return solution;
    }

    /**
     * Same subscription filter as getAbonnements, applied to the other-products map.
     */
    List<Produit> getAbonnementsAutres() {
        ArrayList<Produit> solution = new ArrayList<>();
        for (Produit produit : mesAutresProduits.values()) {
            if (produit.isAbonnement() && produit.isApplicableToAndroid()) {
                solution.add(produit);
            }
        }
        logger.debug("getAutresAbonnements " + solution);
        return solution;
    }

    /**
     * The product goes to exactly one of the two maps, and a name already present there is
     * replaced; origine is only used in the log.
     */
    void ajouterProduit(String nom, Produit p, String origine) {
        logger.debug("SUBSCRIPTION", "Add product: " + origine + " : " + nom + ":\n" + p);
        if(p.isAutreProduit()) {
            mesAutresProduits.put(nom, p);
        } else {
            mesProduits.put(nom, p);
        }
    }

    /**
     * The IGN licence when it is free, else null.
     */
    Licence getLicenceGratuite() {
        return licenceIGN.isGratuite() ? licenceIGN : null;
    }

    /**
     * Every product in the list is added under its name, replacing any entry with the same name;
     * the log shows whether the name was new to mesProduits.
     */
    void ajouterProduitsDisponibles(ArrayList<Produit> liste_produits) {
        logger.debug("SUBSCRIPTION", "Add products. Count: " + liste_produits.size());

        for (Produit p : liste_produits) {
            logger.debug("ajouterProduitsDisponibles " + p.getCodeAchat() + " " + p.isAchetable() + " " + !mesProduits.containsKey(p.getNom()) + " " + p.etat);
            ajouterProduit(p.getNom(), p, "disponible");
        }
    }

    /**
     * Called only from the constructor, so the signature is not recomputed later in the instance's
     * life.
     */
    private void setSignature() {
        signa = createSignature(OpenUDID.getTelvarelUDID());
    }

    /** interroge le serveur pour refresh les Licences */
    void refreshLicencesFromServer() {
        // Current time in seconds, compared below with the last automatic backup date.
        final long TEMPS_ACTUEL = System.currentTimeMillis() / 1000;

        logger.debug("SUBSCRIPTION", "Refresh licences...");
        // The periodic path passes false so no user message is shown; forcer passes true.
        refreshLicencesFromServer(false);

        // on profite de l'occasion pour lancer une purge du cache fichier si nécessaire
        relancePurgeCache();

        // on profite de l'occasion pour relancer un achat inachevé éventuel
        relanceAchatNonTermine();
        
        // on profite de l'occasion pour relancer une restauration demandée précédement
        if (restaurationDemandee) {
            // relanceAchatNonTermine above may have just recorded a request, so it is handled in
            // the same cycle. The request is cleared as soon as the restore was issued while
            // connected; offline it stays pending for the next cycle.
            if (sendRestoreTransaction()) {
                acquiterDemandeRestauration();
            }
        }

        // on profite de l'occasion pour relancer la sauvegarde de rep app si nécessaire (= toutes les 24heures)
        // et si le service est lié (très important !)
        final Mag_reperes_traces_file magasin = (Mag_reperes_traces_file) ModeleCartes.getInstance().getCoucheTrace().mag_reperes_traces;
        // Example: with the last auto backup at T, the backup is scheduled only when now exceeds T
        // + 86400 and the service messenger is bound.
        if (TEMPS_ACTUEL > magasin.getDateDerniereSauvegardeAuto() + (24*60*60) &&
            (magasin.mMessenger != null)) {
            // le service n'est pas forcément toujours actif, je réalise néanmoins un handler pour sauvegarde auto (durée 1/2 heure)
            TelvarelActivity.getInstance().handlerRetour.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Runs 30 * 60 * 1000 = 1,800,000 ms, thirty minutes, after posting; the
                        // messenger is read again at that moment, and a RemoteException is only
                        // logged.
                        magasin.mMessenger.send(Message.obtain(null, 5));
                    } catch (RemoteException e) {
                        logger.trace(e.toString());
                    }
                }
            }, 30 * 60 * 1000);
        }
        
        // Counted on every cycle, whether or not the server has replied yet, since the request is
        // asynchronous.
        cptnotif++;
    }

    /**
     * For each licence in the reply, a known code first gets the server's expiry date copied onto
     * the local object before dispatchLicence updates its state; an unknown code skips the copy
     * and reaches dispatchLicence, which has no case for it.
     */
    void dispatchMessageLicence(MessageLicence msg) {
        for(Licence l : msg.licences) {
            logger.debug("SUBSCRIPTION", "Server license: " + l);
            Licence mon_licence = mesLicences.get(l.code);
            if (mon_licence != null) {
                logger.debug("SUBSCRIPTION", "Date before: " + mon_licence.datePeremption);
                mon_licence.datePeremption = l.datePeremption;
                logger.debug("SUBSCRIPTION", "Date after: " + mon_licence.datePeremption);
            }
            dispatchLicence(l);
        }
    }

    /**
     * The automaton of the received licence synchronises with it, then the other five automata
     * re-evaluate their grace period status. A code with no case is ignored.
     */
    void dispatchLicence(Licence l) {
        switch (l.code) {
            case "com.telvarel.abo_r.licence.tz":
                automateLicenceIGN.syncronizeLicenceState(l);
                automateLicenceStock.updateGracePeriodStatus();
                automateLicenceLitto.updateGracePeriodStatus();
                automateLicenceOACI.updateGracePeriodStatus();
                automateLicenceNGIBE.updateGracePeriodStatus();
                automateLicenceSwissTopo.updateGracePeriodStatus();
                break;
            case "com.telvarel.opt.stock":
                automateLicenceStock.syncronizeLicenceState(l);
                automateLicenceIGN.updateGracePeriodStatus();
                automateLicenceLitto.updateGracePeriodStatus();
                automateLicenceOACI.updateGracePeriodStatus();
                automateLicenceNGIBE.updateGracePeriodStatus();
                automateLicenceSwissTopo.updateGracePeriodStatus();
                break;
            case "com.telvarel.opt.litto":
                automateLicenceLitto.syncronizeLicenceState(l);
                automateLicenceIGN.updateGracePeriodStatus();
                automateLicenceStock.updateGracePeriodStatus();
                automateLicenceOACI.updateGracePeriodStatus();
                automateLicenceNGIBE.updateGracePeriodStatus();
                automateLicenceSwissTopo.updateGracePeriodStatus();
                break;
            case "com.telvarel.opt.oaci":
                automateLicenceOACI.syncronizeLicenceState(l);
                automateLicenceIGN.updateGracePeriodStatus();
                automateLicenceStock.updateGracePeriodStatus();
                automateLicenceLitto.updateGracePeriodStatus();
                automateLicenceNGIBE.updateGracePeriodStatus();
                automateLicenceSwissTopo.updateGracePeriodStatus();
                break;
            // Amax has no automaton, so it is synchronised directly and saved, and the other
            // automata are not re-evaluated for it.
            case "com.telvarel.amax":
                licenceAmax.synchronizeWithServerVersion(l);
                licenceAmax.sauvegarder(0);
                break;
            case "com.telvarel.abo_r.opt.ngibe.an":
                automateLicenceNGIBE.syncronizeLicenceState(l);
                automateLicenceSwissTopo.updateGracePeriodStatus();
                automateLicenceIGN.updateGracePeriodStatus();
                automateLicenceStock.updateGracePeriodStatus();
                automateLicenceLitto.updateGracePeriodStatus();
                automateLicenceOACI.updateGracePeriodStatus();
                break;
            case "com.telvarel.abo_r.opt.swisstopo.an":
                automateLicenceSwissTopo.syncronizeLicenceState(l);
                automateLicenceNGIBE.updateGracePeriodStatus();
                automateLicenceIGN.updateGracePeriodStatus();
                automateLicenceStock.updateGracePeriodStatus();
                automateLicenceLitto.updateGracePeriodStatus();
                automateLicenceOACI.updateGracePeriodStatus();
                break;
        }
    }

    /**
     * Chooses the blurb parameter of the licence request.
     */
    private boolean ignLicenceTrialExpired() {
        return licenceIGN.trialHasExpired();
    }

    /**
     * Each flag triggers its own purge independently; the automata flags are read here, not
     * cleared.
     */
    private void relancePurgeCache() {
        if (automateLicenceStock.purgeProvisionDemandee) {
            Purger.getInstance().activePurgeCacheProvision();
        }
        if (automateLicenceLitto.purgeProvisionDemandee) {
            Purger.getInstance().activePurgeCacheLittoral();
        }
        if (purgeConsultationDemandee) {
            Purger.getInstance().activePurgeCacheIGNNonLibre();
        }
    }

    /**
     * Walks the UID: the first index is 70 - 35 = 35, and each later index is the code of the
     * character just read minus 35. Example: if the character at 35 is 'a' (97), the next index is
     * 62. A null UID yields an empty signature; charAt throws if an index falls outside the
     * string.
     */
    private String createSignature(String uid) {
        char[] cle_addr = new char[L_CLE] ;
        if (uid == null) return "";
        int z = 70 ;
        for(int i=0;i<L_CLE;i++) {
            // le caractère lu sert à calculer l'indice du suivant
            z -= 35 ;
            z = uid.charAt(z) ;
            cle_addr[i] = (char) z ;
        }
        return new String(cle_addr) ;
    }

    /**
     * Shows msg from any thread by posting to the running activity's handler; with no running
     * activity the message is only logged.
     */
    public void messageUsager(final String msg) {
        logger.debug("messageUsager " + msg);

        if ( TelvarelActivity.telvarelActivity != null &&
             TelvarelActivity.telvarelActivity.isRunning.get() ) {
            TelvarelActivity.telvarelActivity.getHandlerRetour().post(new Runnable() {
                @Override
                public void run() {
                    // The IGN map reselection runs on each posted call while the feature is
                    // active, even when the message is empty; a null or empty message shows no
                    // alert.
                    if (IsActivatedUseCase.feature(MapSet.IGN_FRANCE_MAPS)) {
                        TelvarelActivity.telvarelActivity.cont_ign.selection_carte(true, false);
                    }

                    if (msg != null && msg.length() > 0) {
                        TelvarelActivity.telvarelActivity.alertBox.showMessage(msg);
                    }
                }
            } );
        }
        else {
            logger.trace("messageUsager, impossible d'afficher, pas de context actif : " + msg);
        }
    }

    /** remet toutes les Licences au statuts initiaux */
    private void resetLicenceUDID() {
        licenceIGN.reset();
        licenceStock.reset();
        licenceLitto.reset();
        licenceOACI.reset();
        licenceNGIBE.reset();
        licenceSwissTopo.reset();
        licenceAmax.reset();

        // After all seven licences are reset, the stored key is deleted through Identifiant.
        Identifiant.deleteKC(TelvarelActivity.telvarelActivity);
    }


    /**
     * RECUP and LAMBDA both query the server with a user message shown; RESET wipes licences
     * locally without contacting the server; any other code does nothing.
     */
    void forcer(MessageListeProduits.CodeExec code) {

        logger.debug("SUBSCRIPTION","Forcing the licences with code: " + code.toString());

        switch (code) {
            case RECUP:
            case LAMBDA:
                refreshLicencesFromServer(true);
                break;

            case RESET:
                resetLicenceUDID();
                break;
        }
    }

    /**
     * Runs on every refresh cycle, so a purchase whose validation could not be sent is resent each
     * cycle while its product stays in progress.
     */
    private void relanceAchatNonTermine() {
        for (Produit produit : mesProduits.values()) {
            // A product in the other state only records a restore request, which the same cycle
            // then sends.
            if       (produit.isAchatEnCours()) {
                logger.trace("relance achat : " + produit.getCodeAchat());
                sendOnePurchaseTransaction(produit.getSignedData(), produit.getSignature());
            }
            else if  (produit.isAchatAmorcé()) {
                logger.trace("relance restauration : " + produit.getCodeAchat());
                enregistrerDemandeRestauration();
            }
        }
    }

    /**
     * Sends only when connected; otherwise nothing happens and relanceAchatNonTermine retries next
     * cycle. No Purchase object is passed, so the validation callback acknowledges with null.
     */
    private void sendOnePurchaseTransaction(String signedData, String signature) {
        logger.debug("sendOnePurchaseTransaction");
        if (Connectivite.isConnected(TelvarelApplication.getInstance())) {
            // création de la requête
            logger.debug("requestOnePurchase   : " + signedData);
            validationTransactionBatch(signedData, signature, BillingClientRequest.REQUEST_PURCHASE_DUP, null);
        }
    }

    /**
     * Returns true when the local licence for the purchased product is not acquired or expires
     * before the date derived from the purchase, meaning a restore is needed. An exception is
     * logged remotely and the method returns retour as set so far, false if the failure came
     * before the switch.
     */
    boolean isNotSyncedWithLocalLicence(String signedData) {
        boolean retour = false;
        try {
            JSONObject json = new JSONObject(signedData);
            final Licence licence = new Licence(json.getString("productId"));

            logger.debug("isLicenceSync suffixe : " + licence.suffixe);
            Date date = null;
            switch (licence.suffixe) {
                case "mois":
                    // "mois" adds 30 * 24 * 3600 = 2,592,000 to purchaseTime / 1000.
                    date = new Date(json.getLong("purchaseTime")/1000 + ( 30 * 24 * 3600)) ;   // achat 30 jours
                    break;
                case "an":
                case "0":
                case "60":
                case "40":
                    // "an", "0", "60" and "40" add 365 * 24 * 3600 = 31,536,000; any other suffix
                    // leaves date null.
                    date = new Date(json.getLong("purchaseTime")/1000 + (365 * 24 * 3600)) ;   // achat 1 an
                    break;
                case "module":
                    // With Long.MAX_VALUE, isAcquiredAndDateValid passes only if the local expiry
                    // is also Long.MAX_VALUE.
                    date = new Date(Long.MAX_VALUE);                                              // achat module
                    break;
            }

            logger.debug("isLicenceSync code : " + licence.code);

            // Amax is checked for acquisition only; codes not listed return false.
            switch (licence.code) {
                case "com.telvarel.abo_r.licence.tz" :  // Abonnement IGN
                    retour = !isAcquiredAndDateValid(licenceIGN, date);
                    break ;
                case "com.telvarel.opt.stock" : // Stockage hors ligne
                    retour = !isAcquiredAndDateValid(licenceStock, date);
                    break;
                case "com.telvarel.opt.oaci" : // Approches VAC
                    retour = !isAcquiredAndDateValid(licenceOACI, date);
                    break;
                case "com.telvarel.opt.litto" :  // Service LITTORAL
                    retour = !isAcquiredAndDateValid(licenceLitto, date);
                    break;
                case "com.telvarel.amax" :  // Autour de moi
                    retour = !licenceAmax.isAcquise();
                    logger.debug("LicenceSync licence : " + licenceAmax + " res : " + retour);
                    break;
                case "com.telvarel.abo_r.opt.ngibe.an" :  // NGIBE
                    retour = !isAcquiredAndDateValid(licenceNGIBE, date);
                    break;
                case "com.telvarel.abo_r.opt.swisstopo.an":
                    retour = !isAcquiredAndDateValid(licenceSwissTopo, date);
                    break;
                default:
                    retour = false;
            }

            // Records autoRenewing for any product id, including unknown codes; optBoolean gives
            // false when the field is absent.
            renouvelements.put(licence.code, json.optBoolean("autoRenewing"));

        } catch (Exception e) {
            CrashlyticsWrapperKt.remoteLog( new Exception(CrashlyticsWrapperKt.logAndGetMessage(logger, "SUBSCRIPTION", "isLicenceSync() issue: " + e.getMessage())));
        }

        logger.trace("isLicenceSync, besoin de restauration : " + retour);

        return retour;
    }

    /**
     * True if the local licence is acquired and its expiry date is not
     * before the Google Play expiry date.
     */
    private boolean isAcquiredAndDateValid(Licence licence, Date date) {
        // Equal times pass. Example: a computed time of 1,000 against a local expiry of 2,000
        // passes, while 3,000 against 2,000 fails and triggers a restore.
        return licence.isAcquise()
               && date.getTime() <= licence.datePeremption.getTime();
    }

    /** envoie une demande de restauration des achats */
    private boolean sendRestoreTransaction() {
        // Returns true once the requests are issued while connected, without waiting for their
        // results; false offline, so the caller keeps the restore pending.
        boolean retour = false;
        logger.debug("sendRestoreTransaction");
        if (Connectivite.isConnected(TelvarelApplication.getInstance())) {
            // récupération des achats Google Play
            telvarelBillingClient.getPurchaseInformation(BillingClientRequest.RESTORE_TRANSACTIONS_BY_APP, null);

            // If an IGN id is known but the IGN licence is not acquired and valid, purchases tied
            // to that id are also consolidated on the server.
            final String idIGN = EspaceLoisir.getInstance().getIdIGN();
            Identifiant.getIdIGN();
            // si inconsistance entre IgnId et TelvarelLicence ...
            if (idIGN != null && !licenceIGN.isAcquiseEtValide()) {
                fetchIgnStorePurchases(idIGN);
            }
            retour = true;
        }
        return retour;
    }

    /**
     * Sends one store purchase to the server for validation. On a parsed reply whose status is
     * accepted, licences are dispatched, the purchase is acknowledged with the store, and every
     * module and subscription is marked restored; a reply that parses with another status changes
     * nothing locally.
     */
    void validationTransactionBatch(String signedData, String signature, BillingClientRequest currentRequest, final Purchase purchase ) {

        logger.info("SUBSCRIPTION - RESTORATION", "Starting a batch validation...");
        logger.debug("signedData : " + signedData);
        logger.debug("signature : " + signature);
        logger.debug("currentRequest : " + currentRequest);

        // le serveur n'accepte le transfert que si l'encodage se fait sur une ligne
        // ce qui n'est pas le cas de Base64.encode(...
        // d'où NO_WRAP, avec l'alphabet URL_SAFE

        logger.info("SUBSCRIPTION", "Batch transaction validation - Calling transaction_android.php...");
        // The URL-safe alphabet uses '-' and '_' instead of '+' and '/', so the encoded data and
        // signature keep their meaning inside the query string.
        Transfert_http.getInstance().loadHttp(
                PREFIX_URL_SERVEUR_LICENCE + "transaction_android.php?udid=" +
                        OpenUDID.getTelvarelUDID()+ "&data=" + Base64.encodeToString(signedData.getBytes(),Base64.NO_WRAP|Base64.URL_SAFE) +
                        "&signa=" + Base64.encodeToString(signature.getBytes(),Base64.NO_WRAP|Base64.URL_SAFE) +
                        "&requete=" + currentRequest.getKey() + "&lang=fr", null ,
                new delegation_transfert() {
                    @Override
                     public boolean retour_transfert(InputStream in, Transfert_http.HttpStatusResponse status) {
                        Analytics.logEvent("Transaction restoration (manual and batch)");
                        Analytics.logEvent("Batch transaction restoration");

                        logger.info("SUBSCRIPTION", "transaction_android ====> Status: " + status.codeReponse);

                        boolean result = false ;
                        // Saisie des licences dans le modèle suite achat
                        if (in != null) { // Le serveur a effectivement répondu a cette demande
                            // Uses the shared parser and overwrites the shared msg field.
                            msg = (MessageLicence) parseur.parse(in);
                            if (msg != null) {
                                if (msg.statut.isCorrectOrNotTransmitted()) {
                                    eloge.dispatchMessageLicence(msg);

                                    //acquittement
                                    TelvarelBillingClient.getInstance().acquitterGooglePlaystore(purchase);

                                    // mise à jour de l'état local des produits
                                    // parcours de toute la liste
                                    for (Produit produit : eloge.getModules()) {
                                        // Acknowledgement happens only after dispatch; with a null
                                        // purchase, as sent by sendOnePurchaseTransaction, the
                                        // acknowledgement receives null.
                                        produit.setEtatRestauration();
                                    }
                                    for (Produit produit : eloge.getAbonnements()) {
                                        produit.setEtatRestauration();
                                    }
                                }
                            }
                            logger.debug("status : " + (msg != null ? msg.statut : null) + "message licence reçu :  " + msg);

                            // A parsed reply with a rejected status still returns true; only a
                            // missing or unparsable reply returns false.
                            result = msg != null;
                        }
                        return result;
                        // retour faux automatique si pas de connexion
                    }
                }, 0, 5);

    }


    /**
     * Demande d'information à propos des licences, au serveur de licences.
     */
    public void refreshLicencesFromServer(final boolean afficherMsg) {

        // Device description "android,manufacturer,model,product,release", URL encoded as UTF-8;
        // the fallback is plain "android".
        String currentModel;
        try {
            currentModel = URLEncoder.encode("android" + "," + Build.MANUFACTURER + "," + Build.MODEL + "," + Build.PRODUCT + "," + Build.VERSION.RELEASE, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            currentModel = "android";    // encodage de secours
        }

        logger.info("SUBSCRIPTION", "Calling licence_3.php...");
        // udid carries the signature followed by the full UDID; blurb is 'f' when the IGN trial
        // has expired, else the first UDID character; idc carries the cousin UDID.
        String url = PREFIX_URL_SERVEUR_LICENCE + "licence_3.php?" +
                "model=" + currentModel + "&udid=" + signa + OpenUDID.getTelvarelUDID() +
                String.format("&blurb=%c", (ignLicenceTrialExpired() ? 'f' : OpenUDID.getTelvarelUDID().charAt(0))) +
                "&idc=" + OpenUDID.getCousinUDID() + "&lang=fr";

        Transfert_http.getInstance().loadHttp(
                url,
                null,
                new delegation_transfert() {
                    @Override
                    public boolean retour_transfert(InputStream in, Transfert_http.HttpStatusResponse status) {
                        logger.info("SUBSCRIPTION", "licence_3 ====> Status: " + status.codeReponse);

                        boolean result = false;
                        if (in != null) { // Le serveur a effectivement répondu a cette demande

                            // Unlike the other two callbacks, any parsed message is dispatched
                            // here, without checking its status.
                            msg = (MessageLicence) parseur.parse(in);
                            if (msg != null) {
                                result = true ;
                            }

                            if (result) {
                                dispatchMessageLicence(msg);
                            }
                        }

                        // When asked, the user sees the server's message on success, or the
                        // server_error string when nothing was parsed or the server did not
                        // answer.
                        if (afficherMsg) {
                            messageUsager(result ? msg.getMessage()  : TelvarelApplication.getInstance().getString(R.string.server_error));
                        }

                        return result;
                    }
                },
                0, 5);

    }

    /**
     * Asks the server to consolidate store purchases for idIGN, also sending the previously stored
     * IGN id, or an empty value when none. An accepted reply is dispatched; whenever the server
     * answered, the user gets either the server message or the server_error string, but a missing
     * answer shows nothing.
     */
    void fetchIgnStorePurchases(String idIGN) {
        final String idPrecedent = Identifiant.getIdIGN();
        logger.debug("SUBSCRIPTION - IGN STORE", "Launch request. IGN ID: " + idIGN + "\nPrevious IGN ID: " + idPrecedent);

        String url = PREFIX_URL_SERVEUR_LICENCE + "consolider_EL.php?iuid=" + OpenUDID.getTelvarelUDID() + "&id_ign=" + idIGN  + "&id_prec=" + (idPrecedent == null ? "" : idPrecedent) + "&lang=fr";

        Transfert_http.getInstance().loadHttp(url,
                null,
                new delegation_transfert() {
                    @Override
                    public boolean retour_transfert(InputStream in, Transfert_http.HttpStatusResponse httpStatusRetour) {
                        logger.info("SUBSCRIPTION - IGN STORE", "consolider_EL ====> Status: " + httpStatusRetour.codeReponse);

                        boolean result = false;
                        if (in != null) { // Le serveur a effectivement répondu a cette demande

                            // Same shared parser and msg field as the other callbacks.
                            msg = (MessageLicence) parseur.parse(in);
                            if (msg != null) {
                                if (msg.statut.isCorrectOrNotTransmitted()) {
                                    dispatchMessageLicence(msg);
                                    majProduitsAchetes();
                                }
                            }
                            logger.info("SUBSCRIPTION - IGN STORE", "consolider_EL status : " + (msg != null ? msg.statut : null) + "\nconsolider_EL message : " + msg);
                            result = msg != null ;
                            messageUsager(result ? msg.getMessage()  : TelvarelApplication.getInstance().getString(R.string.server_error));
                        }

                        return result;

                    }
                },
                0, 5);
    }
}
