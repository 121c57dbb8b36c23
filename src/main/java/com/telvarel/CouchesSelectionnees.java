/*
 * Keeps the map layer selection as layer numbers: one background, an optional opaque foreground
 * (COUCHE_AUCUNE when none) and transparent layers on top. The constructor loads the selection
 * from SelectedLayersRepository as a comma-separated string, the user's if present or else the
 * defaults. Position 0 is the background, position 1 the opaque layer and the rest are
 * transparent. setArrierePlan and setAvantPlan first ask PyramidConfig whether a candidate list
 * has a layer visible at a point and zoom. Only then do they change the fields and save the string
 * back.
 */
package com.telvarel;

import android.text.TextUtils;

import com.telvarel.maps.data.SelectedLayersRepository;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * Gère les couches à afficher: une couche d'arrière plan,
 * on peut ajouter une couche opaque au premier plan, et des couches transparentes par dessus le tout.
 *
 */
public class CouchesSelectionnees {

    private final static Logger logger = Logger.getLogger(CouchesSelectionnees.class);

    /**
     * Held in the opaque slot when no opaque foreground is chosen; getListe and
     * getCouchesAvantPlan leave it out.
     */
    public static final int COUCHE_AUCUNE = -1;

    /**
     * Positions of each kind of layer in both the combined list and the preference string.
     */
    private static final int ARRIERE_PLAN = 0;
    private static final int AVANT_PLAN_OPAQUE = 1;
    private static final int AVANT_PLAN_TRANSPARENT = 2;

    private static final String PREFERENCE_DELIMITER = ",";

    private int couche_arriere_plan;
    private int couche_avant_plan_opaque; // < 0 si aucune
    private ArrayList<Integer> couches_avant_plan_transparent;
    /**
     * Cached copy of getListe, rebuilt by synchroListe; isCoordAffichablesAR reads it as is.
     */
    private ArrayList<Integer> listeCouches;

    /**
     * Joins the background, the opaque value unless it is 0, then the transparent layers;
     * background 3, opaque -1, transparent [5] gives "3,-1,5", which fromStringPref reads back
     * into the same slots.
     */
    private String toStringPref() {
        List<Integer> couches = new ArrayList<>();
        couches.add(ARRIERE_PLAN, couche_arriere_plan);
        if (couche_avant_plan_opaque != 0)
            couches.add(AVANT_PLAN_OPAQUE, couche_avant_plan_opaque);
        couches.addAll(couches_avant_plan_transparent);
        return TextUtils.join(PREFERENCE_DELIMITER, couches.toArray(new Integer[couches.size()]));
    }

    /**
     * A non-numeric entry makes Integer.parseInt throw NumberFormatException; with a single entry
     * the opaque field keeps its previous value.
     */
    private void fromStringPref(String pref) {
        String[] couchestr = pref.split(PREFERENCE_DELIMITER);
        logger.debug("Preferences Couches");
        couches_avant_plan_transparent = new ArrayList<>();
        for (int i=0 ; i<couchestr.length ; i++) {
            int num=Integer.parseInt(couchestr[i]);
            // The values 20 and 21 are both stored as 10.
            if (num==20)
                num = 10;
            if (num==21)
                num=10;
            logger.debug(i+":"+num);
            // Entries after position 1 fill the transparent list up to three: "3,-1,5,6,7,8" gives
            // background 3, opaque -1, transparent [5,6,7] and drops 8.
            if (i==ARRIERE_PLAN)
                couche_arriere_plan = num;
            else if (i == AVANT_PLAN_OPAQUE)
                couche_avant_plan_opaque = num;
            else if (couches_avant_plan_transparent.size() < 3)
                couches_avant_plan_transparent.add(num);
        }
    }

    public CouchesSelectionnees() {
        logger.debug("constructeur CouchesSelectionnees");
        if (SelectedLayersRepository.hasUserSelections()) {
            String pref = SelectedLayersRepository.getUserSelections();
            logger.debug("pref /" + pref+"/");
            fromStringPref(pref);
        } else {
            fromStringPref(SelectedLayersRepository.getDefaultSelections());
        }
        // Builds the cache from the loaded fields so isCoordAffichablesAR works right after
        // construction.
        synchroListe();
    }

    private void synchroListe() {
        listeCouches =  getListe();
    }

    /**
     * Returns a new list on each call and skips the opaque slot when it holds -1 or 0: background
     * 3, opaque -1, transparent [5,6] gives [3,5,6].
     */
    ArrayList<Integer> getListe() {
        ArrayList<Integer> couches = new ArrayList<>();
        couches.add(ARRIERE_PLAN, couche_arriere_plan);
        if (couche_avant_plan_opaque != COUCHE_AUCUNE && couche_avant_plan_opaque != 0)
            couches.add(AVANT_PLAN_OPAQUE, couche_avant_plan_opaque);
        couches.addAll(couches_avant_plan_transparent);
        return couches;
    }

    boolean isCoordAffichables(Geo_coords coo, int zoom) {
        return isCoordAffichables(coo.wgs84, zoom);
    }

    boolean isCoordAffichables(LocationCoordinate2D lr, int zoom) {
        synchroListe();
        return !PyramidConfig.getCouchesTerritoireVisible(listeCouches, lr, zoom).isEmpty();
    }

    boolean isCoordAffichablesAR(LocationCoordinate2D lr, int zoom) {
        // Checks only the background, as it stood at the last synchronisation of the cache.
        List<Integer> liste_avant_plan = listeCouches.subList(0, 1);
        return isCoordAffichables(liste_avant_plan, lr, zoom);
    }

    private boolean isCoordAffichables(List<Integer> couches, LocationCoordinate2D lr, int zoom) {
        return !PyramidConfig.getCouchesTerritoireVisible(couches, lr, zoom).isEmpty();
    }

    private boolean isCoordAffichables(ArrayList<Integer> couches, Geo_coords coo, int zoom) {
        return !PyramidConfig.getCouchesTerritoireVisible(couches, coo.wgs84, zoom).isEmpty();
    }

    public boolean setArrierePlan(int numStyle) {
        ModeleCartes modele = ModeleCartes.getInstance();
        return setArrierePlan(numStyle, modele.getCoordsCentreEcran(), modele.getZoomCourant());
    }

    boolean setArrierePlan(int numStyle, Geo_coords coo, int zoom) {
        // Only a layer flagged opaque in PyramidConfig.layerHashMap can become the background.
        boolean ok = PyramidConfig.layerHashMap.get(numStyle).opaque;
        if (ok) {
            ArrayList<Integer> liste_avant_plan = getListe();
            liste_avant_plan.set(ARRIERE_PLAN, numStyle);
            liste_avant_plan.add(AVANT_PLAN_OPAQUE, couche_avant_plan_opaque);
            liste_avant_plan.addAll(couches_avant_plan_transparent);
            // The change is accepted when any layer of the candidate list, with numStyle in slot
            // 0, is visible at coo and zoom.
            ok = isCoordAffichables(liste_avant_plan, coo, zoom);
            logger.debug("setArrierePlan " + coo + " " + zoom + " " + ok);
        }
        if (ok) {
            couche_arriere_plan = numStyle;
            listeCouches.set(ARRIERE_PLAN, numStyle);
            String pref = toStringPref();
            logger.debug("AR sauve pref /" + pref+"/");
            // Saved only when accepted; a refused layer leaves the fields and preference
            // unchanged.
            SelectedLayersRepository.setUserSelection(pref);
        }
        return ok;
    }

    public int getCoucheArrierePlan() {
        return couche_arriere_plan;
    }

    /**
     * Sets the foreground with no visibility check and keeps the given list object itself.
     */
    private void forceAvantPlan(int layeropaque, ArrayList<Integer> layertransparent) {
        logger.debug("forceAvantPlan " + layeropaque + layertransparent);
        couche_avant_plan_opaque = layeropaque;
        couches_avant_plan_transparent = layertransparent;
        synchroListe();
    }

    public boolean setAvantPlan(List<Integer> numsStyle) {
        ModeleCartes modele = ModeleCartes.getInstance();
        return setAvantPlan(numsStyle, modele.getCoordsCentreEcran(), modele.getZoomCourant());
    }

    /**
     * The candidate is [background, numsStyle...], with -1 inserted in slot 1 when numsStyle is
     * empty or starts with a non-opaque layer. With background 3 and numsStyle [7,8], the result
     * is [3,7,8] if 7 is opaque (opaque 7, transparent [8]) and [3,-1,7,8] otherwise.
     */
    boolean setAvantPlan(List<Integer> numsStyle, Geo_coords coo, int zoom) {
        boolean ok;
        ArrayList<Integer> liste_avant_plan = new ArrayList<>();
        liste_avant_plan.add(couche_arriere_plan);
        if (!numsStyle.isEmpty()) {
            int numStylePremier = numsStyle.get(0);
            logger.debug("premiere couche avant " + numStylePremier);
            if (numStylePremier != COUCHE_AUCUNE) {
                if (!PyramidConfig.layerHashMap.get(numStylePremier).opaque)
                    liste_avant_plan.add(AVANT_PLAN_OPAQUE, COUCHE_AUCUNE);
            }
            liste_avant_plan.addAll(numsStyle);
        } else {
            liste_avant_plan.add(AVANT_PLAN_OPAQUE, COUCHE_AUCUNE);
        }
        logger.debug("nouvelle liste " + liste_avant_plan);
        ok = isCoordAffichables(liste_avant_plan, coo, zoom);
        logger.debug("nouvelle liste " + liste_avant_plan + ", ok " + ok);
        if (ok) {
            // Needs at least two entries; an empty numsStyle gets COUCHE_AUCUNE in slot 1, so
            // the foreground is cleared.
            ArrayList<Integer> couches = new ArrayList<>(liste_avant_plan.subList(2, liste_avant_plan.size()));
            // Slot 1 becomes the opaque layer, and a new copy of the remaining slots becomes the
            // transparent list.
            forceAvantPlan(liste_avant_plan.get(1), couches);
            String pref = toStringPref();
            logger.debug("AV sauve pref /" + pref+"/");
            SelectedLayersRepository.setUserSelection(pref);
        }
        return ok;
    }

    public int getCoucheAvantPlanOpaque() {
        return couche_avant_plan_opaque;
    }

    /**
     * Returns the internal list, so a caller's changes alter the selection without any check.
     */
    public ArrayList<Integer> getCouchesAvantPlanTransparent() {
        logger.debug("getCouchesAvantPlanTransparent " + couches_avant_plan_transparent);
        return couches_avant_plan_transparent;
    }


    /**
     * Unlike getListe, only -1 is left out here, not 0.
     */
    public ArrayList<Integer> getCouchesAvantPlan() {
        ArrayList<Integer> couches = new ArrayList<>();
        if (couche_avant_plan_opaque != COUCHE_AUCUNE)
            couches.add(couche_avant_plan_opaque);
        couches.addAll(couches_avant_plan_transparent);
        return couches;
    }


}
