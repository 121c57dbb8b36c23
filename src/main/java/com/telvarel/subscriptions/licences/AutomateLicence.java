/*
 * Drives one licence through the Etat states: the state starts from the ordinal stored in the
 * licence, changes on three events, and is saved back as an ordinal after each.
 * syncronizeLicenceState reacts to a licence fetched from the server, timeout compares the clock
 * with datePeremption or echeanceSursit, and updateGracePeriodStatus moves SURSIT_LONG to
 * SURSIT_COURT. The sursit deadline lives in licence.echeanceSursit and is set by the two
 * placerEcheance methods. Server refreshes, user messages and restoration requests go through
 * eloge; cache purges go through Purger.
 */
package com.telvarel.subscriptions.licences;

import com.telvarel.Connectivite;
import com.telvarel.Eloge;
import com.telvarel.TelvarelApplication;
import com.telvarel.Licence;
import com.telvarel.Logger;
import com.telvarel.Purger;
import com.telvarel.R;

public class AutomateLicence {
    private static final Logger logger = Logger.getLogger(AutomateLicence.class);

    /**
     * Only gates the debug lines at the end of the two purge methods.
     */
    boolean debugon = true;
    Licence licence;
    public Etat etat;
    /**
     * Counts timeout calls made past datePeremption while in TRANSIT; it lives only in this object
     * and is not saved, so a new automaton starts it at 0.
     */
    int dureeTransit;
    /**
     * Raised when a provision purge is asked and cleared only if Purger's
     * activePurgeCacheProvision returns true.
     */
    public boolean purgeProvisionDemandee;
    private final Eloge eloge;

    public AutomateLicence(Eloge eloge, Licence licence) {
        this.eloge = eloge;
        this.licence = licence;
        // The stored ordinal indexes Etat.values(), so an out-of-range value throws
        // ArrayIndexOutOfBoundsException.
        etat = Etat.values()[licence.etatAutomate];
    }

    public boolean isLicenceTolerated() {
        // True only for the three in-between states; VALIDE itself returns false.
        return etat == Etat.SURSIT_COURT || etat == Etat.SURSIT_LONG || etat == Etat.TRANSIT;
    }

    /*
     * Convertit une durée en secondes en texte : jours et heures, heures, ou minutes
     */
    String longToDuree(long differencesenseconde) {
        long minutes;
        long heures;
        long jours;

        // Example: 90061 s gives 1 day with 3661 s left, so 1 hour and 1 minute, and the result is
        // "1j 1h "; 5400 s gives "1h " and 600 s gives "10min ".
        jours = differencesenseconde / (60 * 60 * 24);
        long heuresminutes = differencesenseconde % (60 * 60 * 24);
        heures = heuresminutes / (60 * 60);
        minutes = heuresminutes % (60 * 60) / 60;

        if (jours > 0 && heures > 0) {
            return jours + "j " + heures + "h ";
        } else if (heures > 0) {
            return heures + "h ";
        } else {
            return minutes + "min ";
        }
    }

    public void syncronizeLicenceState(Licence licenceserveur) {
        // The merge runs before the switch, so the licence.type check below reads the licence as
        // left by synchronizeWithServerVersion.
        licence.synchronizeWithServerVersion(licenceserveur);
        logger.debug("SUBSCRIPTION", "syncronizeLicenceState. State: " + etat);
        switch (etat) {
            case AUCUNE_LICENCE:
                // Any server type other than PERIME and INVALIDE counts as valid; the same rule
                // applies in LICENCE_PERIME and SURSIT_COURT.
                if (licenceserveur.type != Licence.TypeLicence.PERIME &&
                        licenceserveur.type != Licence.TypeLicence.INVALIDE) {
                    etat = Etat.VALIDE;
                }
                break;
            case VALIDE:
            case TRANSIT:
                if (licenceserveur.type == Licence.TypeLicence.PERIME) {

                    if (licence.type == Licence.TypeLicence.RESTREINT) {
                        /*
                         * On passe en perime
                         */
                        etat = Etat.LICENCE_PERIME;
                    } else {
                        etat = Etat.SURSIT_LONG;
                        placerEcheanceSursitLong();
                    }

                    // A refresh is asked only when isEssayable allows it, whichever of the two
                    // states was chosen.
                    if (licence.isEssayable()) {
                        eloge.refreshLicencesFromServer(true);
                    }
                }
                break;
            case LICENCE_PERIME:
                if (licenceserveur.type != Licence.TypeLicence.PERIME &&
                        licenceserveur.type != Licence.TypeLicence.INVALIDE) {
                    etat = Etat.VALIDE;
                }
                break;
            case SURSIT_LONG:
                // A RESTREINT server licence shortens the wait to one day; any type other than
                // RESTREINT and PERIME, INVALIDE included, restores VALIDE.
                if (licenceserveur.type == Licence.TypeLicence.RESTREINT) {
                    etat = Etat.SURSIT_COURT;
                    placerEcheanceSursitCourt();
                } else if (licenceserveur.type != Licence.TypeLicence.PERIME) {
                    etat = Etat.VALIDE;
                }
                break;
            case SURSIT_COURT:
                if (licenceserveur.type != Licence.TypeLicence.PERIME &&
                        licenceserveur.type != Licence.TypeLicence.INVALIDE) {
                    etat = Etat.VALIDE;
                }
                break;
        }

        // Saved after every sync, even when no transition happened.
        licence.sauvegarder(etat.ordinal());
        logger.debug("Automate[oklicence] : " + licence.getNom() +
                " etat : " + etat +
                " typeLicence : " + licence.type +
                " datePeremption : " + licence.datePeremption +
                " dateSursit : " + licence.echeanceSursit);
    }

    private long getSystemTime() {
        long systemTime = System.currentTimeMillis();
        logger.debug("getSystemTime " + System.currentTimeMillis() + " " + systemTime);
        return systemTime;
    }

    void timeout() {
        logger.debug("SUBSCRIPTION", "Refresh license " + licence.code + ". State: " + etat);

        switch (etat) {
            case AUCUNE_LICENCE:
                break;
            case VALIDE:
                // Past expiry a VALIDE licence enters TRANSIT with a reset counter; if
                // trialPeriodIsOver is also true, that check runs second and SURSIT_LONG wins.
                if (getSystemTime() >= licence.datePeremption.getTime()) {
                    etat = Etat.TRANSIT;
                    dureeTransit = 0;
                    eloge.enregistrerDemandeRestauration();
                }
                if (licence.trialPeriodIsOver()) {
                    etat = Etat.SURSIT_LONG;
                    placerEcheanceSursitLong();
                }
                break;
            case TRANSIT:
                if (getSystemTime() >= licence.datePeremption.getTime()) {
                    // Pre-increment: entering TRANSIT set the counter to 0, so the seventh later
                    // call still past expiry is the first to act (7 > 6).
                    if (++dureeTransit > 6) {
                        if (licence.type == Licence.TypeLicence.RESTREINT) {
                            etat = Etat.LICENCE_PERIME;
                            if (licence.isEssayable()) {
                                eloge.refreshLicencesFromServer(true);
                            }
                        } else {
                            logger.trace("Echeance detectée, restauration demandee : " + licence.type
                                    + "systime : " + getSystemTime() + " date premption : " + licence.datePeremption.getTime());
                            eloge.enregistrerDemandeRestauration();
                            // Connectivity decides the deadline: online gets the one-day
                            // SURSIT_COURT, offline the type-based SURSIT_LONG.
                            if (Connectivite.isConnected(TelvarelApplication.getInstance())) {
                                placerEcheanceSursitCourt();
                                etat = Etat.SURSIT_COURT;
                            } else {
                                placerEcheanceSursitLong();
                                etat = Etat.SURSIT_LONG;
                            }
                        }
                        licence.setPerime();
                    }
                } else {
                    // If the clock is back before datePeremption, TRANSIT returns to VALIDE and
                    // the counter resets.
                    etat = Etat.VALIDE;
                    dureeTransit = 0;
                }
                break;
            case LICENCE_PERIME:
                break;
            case SURSIT_LONG:
                // At the deadline the licence becomes LICENCE_PERIME, and purgerCache picks the
                // cache to clear by licence code.
                if (getSystemTime() >= licence.echeanceSursit.getTime()) {
                    etat = Etat.LICENCE_PERIME;
                    purgerCache();
                } else  {
                    // Now is before echeanceSursit here, so the absolute difference is the time
                    // left, divided by 1000 to give longToDuree seconds.
                    String translatableDelay = longToDuree((Math.abs(getSystemTime() - licence.echeanceSursit.getTime()) / 1000));
                    if (licence.code.equals("com.telvarel.abo_r.licence.tz")) {
                        String message = String.format(TelvarelApplication.getInstance().getResources().getString(R.string.votre_cache_de_consultation),
                                translatableDelay);
                        // The message and notification go out only when eloge.cptnotif is a
                        // multiple of 144; SURSIT_COURT below uses 36.
                        if (eloge.cptnotif % 144 == 0) {
                            eloge.messageUsager(message);
                            TelvarelApplication.addNotification("licence", R.drawable.icon, "Licence iPGN", message);
                            logger.trace(message);
                        }
                    }
                }
                /*
                 * On essaye tout le temps de rafraichir
                 */
                if (licence.isEssayable()) {
                    eloge.refreshLicencesFromServer(true);
                }
                break;
            case SURSIT_COURT:
                if (getSystemTime() >= licence.echeanceSursit.getTime()) {
                    if (licence.code.equals("com.telvarel.abo_r.licence.tz")) {
                        // Only this licence code returns from an expired SURSIT_COURT to VALIDE,
                        // after both caches are purged and a refresh with false is asked; every
                        // other code becomes LICENCE_PERIME.
                        etat = Etat.VALIDE;
                        purgerCacheConsultation();
                        purgerCacheProvision();
                        if (licence.isEssayable()) {
                            eloge.refreshLicencesFromServer(false);
                        }
                    } else {
                        etat = Etat.LICENCE_PERIME;
                    }
                } else {
                    String delay = longToDuree((Math.abs(getSystemTime() - licence.echeanceSursit.getTime()) / 1000));
                    if (licence.code.equals("com.telvarel.abo_r.licence.tz")) {
                        String message = String.format(TelvarelApplication.getInstance().getResources().getString(R.string.au_dela_le_cache_de_consultation),
                                delay + "(" + licence.code + ")");
                        if (eloge.cptnotif % 36 == 0) {
                            eloge.messageUsager(message);
                            TelvarelApplication.addNotification("licence", R.drawable.icon, "Licence iPGN", message);
                            logger.trace(message);
                        }
                    }
                    // Runs on every call before the deadline, not only on calls that show a
                    // message.
                    eloge.enregistrerDemandeRestauration();
                }
                break;
        }

        logger.debug("Automate[timeout] : " + licence.getNom() +
                " etat : " + etat +
                " typeLicence : " + licence.type +
                " datePeremption : " + licence.datePeremption +
                " dateSursit : " + licence.echeanceSursit);

        licence.sauvegarder(etat.ordinal());
    }

    /**
     * Only SURSIT_LONG reacts, dropping to SURSIT_COURT with a one-day deadline from now; every
     * other state is left as is but still saved.
     */
    public void updateGracePeriodStatus() {
        switch (etat) {
            case AUCUNE_LICENCE:
                break;
            case VALIDE:
                break;
            case TRANSIT:
                break;
            case LICENCE_PERIME:
                break;
            case SURSIT_LONG:
                /*
                 * On passe du SURSIT LONG au SURSIT COURT
                 */
                etat = Etat.SURSIT_COURT;
                placerEcheanceSursitCourt();
                eloge.enregistrerDemandeRestauration();
                if (licence.isEssayable()) {
                 eloge.refreshLicencesFromServer(true);
                }

                break;
            case SURSIT_COURT:
                break;
        }

        licence.sauvegarder(etat.ordinal());
    }

    private void placerEcheanceSursitLong() {
        long delay;
        // Delay is in days and computed in long arithmetic. Example: COMPLET_AN gives 8 ×
        // 86,400,000 = 691,200,000 ms; types not listed get 0, so the deadline is now and the next
        // SURSIT_LONG timeout ends it.
        switch (licence.type) {
            case PERIME:
            case ESSAI:
                delay = 3;
                break;
            case COMPLET_MOIS:
                delay = 4;
                break;
            case COMPLET_AN:
                delay = 8;
                break;
            default:
                delay = 0;
                break;
        }
        // The Date is changed in place; with a null echeanceSursit no deadline is set at all.
        if (licence.echeanceSursit != null) {
            licence.echeanceSursit.setTime(getSystemTime() + delay * 24 * 3600 * 1000);
        }
    }

    private void placerEcheanceSursitCourt() {
        if (licence.echeanceSursit != null) {
            // 24 × 3600 × 1000 = 86,400,000 ms, one day, which fits in an int before it is added
            // to the long time.
            licence.echeanceSursit.setTime(getSystemTime() + 24 * 3600 * 1000);
        }
    }

    private void purgerCacheConsultation() {
        logger.trace("purgerCacheConsultation systime = " + getSystemTime() +
                " echeanceSursit : " + licence.echeanceSursit.getTime());
        // The flag is raised first and cleared only if activePurgeCacheIGNNonLibre returns true,
        // so it stays set when that call returns false.
        eloge.purgeConsultationDemandee = true;
        if (Purger.getInstance().activePurgeCacheIGNNonLibre()) {
            eloge.purgeConsultationDemandee = false;
        }
        if (debugon) logger.debug(" [...] : PURGER_CACHE_CONSULTATION");
    }

    private void purgerCacheProvision() {
        logger.trace("purgerCacheProvision systime = " + getSystemTime() +
                " echeanceSursit : " + licence.echeanceSursit.getTime());
        purgeProvisionDemandee = true;
        if (Purger.getInstance().activePurgeCacheProvision()) {
            purgeProvisionDemandee = false;
        }
        if (debugon) logger.debug(" [...] : PURGER_CACHE_PRECHARGEMENT");
    }

    private void purgerCache() {
        // This licence code gets the consultation purge; every other code gets the provision
        // purge.
        if (licence.code.equals("com.telvarel.abo_r.licence.tz")) {
            purgerCacheConsultation();
        } else {
            purgerCacheProvision();
        }
    }
}
