/*
 * Keeps the waypoints and tracks in memory, filed by category id, together with the shared display
 * lists rep_actifs and traces_visibles that drawing reads. Elements come in through ajout_repere,
 * ajout_trace or the two restore methods, which file them into groups made on demand, and they are
 * listed for display only when visible. Deletion either moves an element to the trash group or
 * hands it to the subclass's supprime_*_file, as versLaCorbeille decides. Tracks made by
 * duplicating, inverting, joining or filtering altitudes are built from copies of the visible
 * sources, saved, then filed like any other. The subclass creates, moves and saves groups, and it
 * must set corbeilleReperes and corbeilleTraces before anything can go to the trash.
 */
package com.telvarel;

import android.net.Uri;

import java.io.File;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Mag_reperes_traces
 * <p>
 * Magasin en memoire des reperes et des traces, ranges par groupe (tables_groupes,
 * tables_groupes_traces), avec les reperes affiches (rep_actifs), les traces affichees
 * (traces_visibles) et les traces courante, active (en enregistrement), suivie et au focus.
 * La persistance des groupes est laissee a la sous-classe ; la restauration locale lit la base ORMLite.
 */
public abstract class Mag_reperes_traces {

    private static final Logger logger = Logger.getLogger(Mag_reperes_traces.class);

    /** Date compacte des noms de fichiers de sauvegarde et d'export */
    static final SimpleDateFormat FORMAT_DATE_MINI = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);

    /** Les elements supprimes de ces groupes (ou d'un groupe IGNrando "EL_n") sont detruits ; ceux des autres vont a la corbeille */
    private static final List<String> GROUPES_SANS_CORBEILLE = Arrays.asList(
            "REPERES_CORBEILLE", "REPERES_RECHERCHE", "REPERES_DATA_AVL", "REPERES_BALISE", "REPERES_TERRITOIRES",
            "REPERES_ESPACE_LOISIR", "TRACES_CORBEILLE", "TRACES_ESPACE_LOISIR", "TRACES_EL_RECHERCHE");

    /** Precision supposee des points enregistres, pour le lissage d'altitude */
    private static final float PRECISION_POINTS = 10f;

    /** repertoire des fichiers de points des traces qui ne sont pas sur fichier */
    File cacheDir = TelvarelApplication.getAppContext().getCacheDir();

    List<CD_Categorie_repere> categorieReperes = new ArrayList<>();
    List<CD_Categorie_trace> categorieTraces = new ArrayList<>();
    /**
     * Trash category for waypoints; while it is null, versLaCorbeille is false and every deleted
     * waypoint goes to supprime_repere_file.
     */
    CD_Categorie_repere corbeilleReperes;
    /**
     * Same rule for tracks: with no trash category, supprime_trace always destroys.
     */
    CD_Categorie_trace corbeilleTraces;
    List<String> groupes_rep = new ArrayList<>();
    List<String> groupes_traces = new ArrayList<>();
    /**
     * Keyed by the same category id as tables_groupes; deleteGroupe drops the entry together with
     * the group.
     */
    HashMap<String, CD_Categorie_repere_file> tableFolderReperes = new HashMap<>();
    HashMap<String, CD_Categorie_trace_file> tableFolderTraces = new HashMap<>();
    /**
     * Group id to its waypoints. Entries are made on first use by groupeReperes, so a plain get
     * can return null for a group that never held anything.
     */
    HashMap<String, GroupeReperes> tables_groupes = new HashMap<>();
    HashMap<String, GroupeTraces> tables_groupes_traces = new HashMap<>();
    /**
     * Every change made here to this list holds Cont_ign.mutexBitmap, and affiche_repere keeps it
     * free of duplicates.
     */
    final GroupeReperes rep_actifs = new GroupeReperes("REPERES_ACTIFS");
    /**
     * Unlike rep_actifs, this list is changed here without a lock; getTracesEditables walks a
     * clone of it.
     */
    final GroupeTraces traces_visibles = new GroupeTraces("TRACES_VISIBLES");
    /**
     * Count set by restaurerLesReperes, reset to 0 at each call.
     */
    int nbReperesRestaures;

    /**
     * Id tested by the isGroupeReperesCour* predicates; set together with its label through
     * setGroupeReperesCour.
     */
    String groupeReperesCour;
    String libelleGroupeReperesCour;
    String groupeTracesCour;
    String libelleGroupeTracesCour;

    private Repere_pos repereCour;
    Cont_trace traceCour;      // trace en edition
    Cont_trace trace_active;   // trace en enregistrement
    Cont_trace trc_suivre;     // trace suivie
    /**
     * Also set by setTraceCour whenever a non-null track goes into editing, and cleared by
     * supprime_trace.
     */
    private Cont_trace traceFocus;
    private Cont_trace derniereTraceImportee;

    // ---- Groupes : la sous-classe les cree, les range et les sauvegarde

    public abstract void createOrUpdateGroupes();

    abstract CD_Categorie_repere nouveauGroupe(String nouveauLibelle, boolean incloud, long coul);

    abstract CD_Categorie_repere nouveauGroupe(String nouveauLibelle);

    abstract CD_Categorie_trace nouveauGroupeTrace(String nouveauLibelle, boolean incloud, long coul);

    abstract CD_Categorie_trace nouveauGroupeTrace(String nouveauLibelle);

    abstract CD_Categorie_repere nouveauGroupeRepereEL(String cat, String libelle);

    abstract CD_Categorie_repere nouveauGroupeRepereEL(int cat, String libelle);

    abstract void moveRepereDansGroupe(Repere_pos rep, int chs);

    abstract void moveTraceDansGroupe(Cont_trace target, int chs);

    abstract void sauvegardeReperes(boolean auto);

    abstract void sauvegardeTraces(boolean auto);

    abstract boolean hasCustomRepereGroup();

    abstract boolean hasCustomTraceGroup();

    abstract String[] getCategoriePerso();

    abstract String[] getCategorieTracePerso();

    abstract CD_Categorie_repere getIemeCategoriePerso(int rang);

    abstract CD_Categorie_trace getIemeCategorieTracePerso(int rang);

    /** Destruction definitive d'un repere : memoire et stockage */
    abstract void supprime_repere_file(Repere_pos rep);

    /** Destruction definitive d'une trace : memoire et stockage */
    abstract void supprime_trace_file(Cont_trace t);

    /** Nouveau groupe personnel de reperes, nomme d'apres son rang */
    CD_Categorie_repere nouveauGroupe() {
        // With three custom groups already, the new group gets the reperes string followed by "
        // 4".
        return nouveauGroupe(TelvarelApplication.getInstance().getString(R.string.reperes) + " " + (getCategoriePerso().length + 1));
    }

    static boolean isIgnWaypointCategory(String id) {
        // True for REPERES_ESPACE_LOISIR and for any id such as "EL_12"; a null id gives false.
        return "REPERES_ESPACE_LOISIR".equals(id) || (id != null && id.startsWith("EL_"));
    }

    static boolean isCategorieRepereDataAvalanche(String id) {
        return "REPERES_DATA_AVL".equals(id);
    }

    private static boolean versLaCorbeille(String cat, Object corbeille) {
        // A custom group goes to the trash, while "EL_7" or any listed group is destroyed. cat
        // must not be null once corbeille is set, because startsWith is then called on it.
        return corbeille != null && !GROUPES_SANS_CORBEILLE.contains(cat) && !cat.startsWith("EL_");
    }

    private GroupeReperes groupeReperes(String id) {
        // Get-or-create: a missing group is made empty and registered, so callers never check
        // first; groupes_rep is not updated here.
        GroupeReperes g = tables_groupes.get(id);
        if (g == null) {
            g = new GroupeReperes(id);
            tables_groupes.put(id, g);
        }
        return g;
    }

    private GroupeTraces groupeTraces(String id) {
        GroupeTraces g = tables_groupes_traces.get(id);
        if (g == null) {
            g = new GroupeTraces(id);
            tables_groupes_traces.put(id, g);
        }
        return g;
    }

    void setGroupeReperesCour(String id, String libelle) {
        groupeReperesCour = id;
        libelleGroupeReperesCour = libelle;
    }

    void setGroupeTracesCour(String id, String libelle) {
        groupeTracesCour = id;
        libelleGroupeTracesCour = libelle;
    }

    boolean isGroupeReperesCourEspaceLoisir() {
        return isIgnWaypointCategory(groupeReperesCour);
    }

    boolean isGroupeReperesCourDataAvalanche() {
        return isCategorieRepereDataAvalanche(groupeReperesCour);
    }

    boolean isGroupeReperesCourTerritoires() {
        return "REPERES_TERRITOIRES".equals(groupeReperesCour);
    }

    boolean isGroupeTracesCourIGN() {
        return "TRACES_ESPACE_LOISIR".equals(groupeTracesCour);
    }

    boolean isGroupeTracesCourIGNrecherche() {
        return "TRACES_EL_RECHERCHE".equals(groupeTracesCour);
    }

    /**
     * True for both TRACES_ESPACE_LOISIR and TRACES_EL_RECHERCHE.
     */
    boolean isGroupeTracesCourEspaceLoisir() {
        return isGroupeTracesCourIGN() || isGroupeTracesCourIGNrecherche();
    }

    boolean isGroupeTracesCourVisible() {
        return "TRACES_VISIBLES".equals(groupeTracesCour);
    }

    int getNbReperesGroupe(String id) {
        // Gives 0 for an unknown id without creating a group, unlike groupeReperes.
        GroupeReperes g = tables_groupes.get(id);
        return g == null ? 0 : g.size();
    }

    /** Photos des reperes du groupe, pour les joindre a un export */
    ArrayList<Uri> getUris(String id) {
        // Waypoints without a photo are skipped; an unknown group gives an empty list, never null.
        ArrayList<Uri> uris = new ArrayList<>();
        GroupeReperes g = tables_groupes.get(id);
        if (g != null) {
            for (Repere_pos rep : g) {
                if (rep.getUriPhoto() != null) uris.add(rep.getUriPhoto());
            }
        }
        return uris;
    }

    /** Retire du modele un groupe et ses elements, sans toucher au stockage */
    private void retirerGroupeReperes(String id) {
        GroupeReperes g = tables_groupes.remove(id);
        if (g != null) {
            // Each waypoint also leaves rep_actifs, otherwise it would still be drawn after its
            // group is gone.
            for (Repere_pos rep : g) masque_repere(rep);
        }
        groupes_rep.remove(id);
    }

    /** Supprimer un groupe de reperes : ses reperes suivent la regle de suppression (corbeille ou destruction) */
    void deleteGroupe(String categ_id) {
        GroupeReperes g = tables_groupes.get(categ_id);
        if (g != null) {
            // Walks a copy, because supprime_repere removes the waypoint from this same group when
            // it moves it to the trash.
            for (Repere_pos rep : new ArrayList<>(g)) supprime_repere(rep);
        }
        // Runs after the loop: waypoints moved to the trash now sit in the trash group and are
        // kept.
        retirerGroupeReperes(categ_id);
        tableFolderReperes.remove(categ_id);
    }

    void deleteGroupeTrace(String categ_id) {
        GroupeTraces g = tables_groupes_traces.get(categ_id);
        if (g != null) {
            // Walks a copy, for the same reason as deleteGroupe: supprime_trace removes from this
            // group.
            for (Cont_trace t : new ArrayList<>(g)) supprime_trace(t);
        }
        tables_groupes_traces.remove(categ_id);
        groupes_traces.remove(categ_id);
        tableFolderTraces.remove(categ_id);
    }

    /** Les reperes d'un parcours IGNrando quittent le modele ; le dossier est detruit par la sous-classe */
    void deleteGroupeReperesEspaceLoisir(int idc) {
        // Only memory and display lists change; supprime_repere_file is not called.
        retirerGroupeReperes("EL_" + idc);
    }

    void toggleVisibleGroupeReperesEL(int id_ign, boolean visible) {
        GroupeReperes g = tables_groupes.get("EL_" + id_ign);
        if (g == null) return;
        for (Repere_pos rep : new ArrayList<>(g)) {
            // The flag is set on each waypoint and rep_actifs is updated to match; an unknown EL_
            // id does nothing.
            rep.setVisible(visible);
            if (visible) affiche_repere(rep);
            else masque_repere(rep);
        }
    }

    // ---- Reperes

    /** Range le repere dans son groupe et l'affiche s'il est visible */
    public void ajout_repere(Repere_pos rep) {
        groupeReperes(rep.categorie).add(rep);
        if (rep.getVisible()) affiche_repere(rep);
    }

    void affiche_repere(Repere_pos rep) {
        synchronized (Cont_ign.mutexBitmap) {
            // The contains test keeps a waypoint listed once even if it is shown twice.
            if (!rep_actifs.contains(rep)) rep_actifs.add(rep);
        }
    }

    void masque_repere(Repere_pos rep) {
        synchronized (Cont_ign.mutexBitmap) {
            rep_actifs.remove(rep);
        }
    }

    /** Un repere d'un groupe de l'usager va a la corbeille ; sinon il est detruit */
    void supprime_repere(Repere_pos rep) {
        if (!versLaCorbeille(rep.categorie, corbeilleReperes)) {
            supprime_repere_file(rep);
            return;
        }
        rep.setVisible(false);
        masque_repere(rep);
        // The old group is found through rep.categorie, so this removal must happen before
        // setCategorie changes it.
        groupeReperes(rep.categorie).remove(rep);
        rep.setCategorie(corbeilleReperes);
        groupeReperes(corbeilleReperes.id).add(rep);
    }

    Repere_pos getRepereCour() {
        return repereCour;
    }

    void setRepereCour(Repere_pos rep) {
        repereCour = rep;
    }

    // ---- Traces

    void ajout_trace(Cont_trace t, boolean afficher) {
        groupeTraces(t.getCategorieId()).add(t);
        if (afficher) affiche_trace(t);
    }

    void affiche_trace(Cont_trace t) {
        if (!traces_visibles.contains(t)) traces_visibles.add(t);
    }

    void masque_trace(Cont_trace t) {
        traces_visibles.remove(t);
    }

    /** Une trace d'un groupe de l'usager va a la corbeille, cachee ; sinon elle est detruite */
    void supprime_trace(Cont_trace t) {
        // Every role the track held is cleared first, in both branches, so no recording,
        // following, editing or focus reference outlives a deleted track.
        if (t == trace_active) trace_active = null;
        if (t == trc_suivre) trc_suivre = null;
        if (t == traceCour) traceCour = null;
        if (t == traceFocus) traceFocus = null;
        String cat = t.getCategorieId();
        if (!versLaCorbeille(cat, corbeilleTraces)) {
            supprime_trace_file(t);
            return;
        }
        t.setVisible(false);
        masque_trace(t);
        // cat was read before setCategorie, so this still finds the old group.
        groupeTraces(cat).remove(t);
        t.setCategorie(corbeilleTraces);
        groupeTraces(corbeilleTraces.id).add(t);
    }

    Cont_trace getTraceCour() {
        return traceCour;
    }

    /** La trace mise en edition devient aussi la trace au focus (profil) */
    void setTraceCour(Cont_trace t) {
        traceCour = t;
        // Passing null ends editing but leaves traceFocus unchanged.
        if (t != null) traceFocus = t;
    }

    boolean isTraceCour(Cont_trace t) {
        return t != null && t == traceCour;
    }

    /** Fin d'edition de la trace courante : ses points sont sauvegardes */
    void finEdition() {
        // traceCour is cleared before saving; with no track in editing nothing is saved.
        Cont_trace t = traceCour;
        traceCour = null;
        if (t != null) {
            t.modif = false;
            t.sauverLesPoints(true);
        }
    }

    Cont_trace getTraceActive() {
        return trace_active;
    }

    void setTraceActive(Cont_trace t) {
        trace_active = t;
    }

    boolean isTraceActive(Cont_trace t) {
        return t != null && t == trace_active;
    }

    boolean isEnregistrementTraceEncour() {
        return trace_active != null;
    }

    Cont_trace getTraceSuivit() {
        return trc_suivre;
    }

    void setTraceSuivit(Cont_trace t) {
        trc_suivre = t;
    }

    boolean isTraceActiveOuSuivie(Cont_trace t) {
        return t != null && (t == trace_active || t == trc_suivre);
    }

    Cont_trace getTraceFocus() {
        return traceFocus;
    }

    void setTraceFocus(Cont_trace t) {
        traceFocus = t;
    }

    Cont_trace getDerniereTraceImportee() {
        return derniereTraceImportee;
    }

    void setDerniereTraceImportee(Cont_trace t) {
        derniereTraceImportee = t;
    }

    /** Traces affichees que l'usager peut modifier ou reprendre : toutes sauf celles d'IGNrando */
    GroupeTraces getTracesEditables() {
        GroupeTraces editables = new GroupeTraces("TRACES_EDITABLES");
        // Walks a clone of traces_visibles and returns a new group, so changes to the result leave
        // the display list untouched.
        for (Cont_trace t : (GroupeTraces) traces_visibles.clone()) {
            if (!t.isTraceIGNRecherche()) editables.add(t);
        }
        return editables;
    }

    // ---- Creation de traces a partir de traces existantes (traces visibles de la selection)

    private static List<Cont_trace> tracesVisibles(List<Cont_trace> traces) {
        List<Cont_trace> visibles = new ArrayList<>();
        for (Cont_trace t : traces) {
            // Thanks to short-circuit evaluation, restaurerLesPoints runs only for visible tracks
            // whose points are not EN_MEMOIRE; a failed restore leaves the track out.
            if (t.getVisible() && (t.etatPoints == Cont_trace.EtatPoints.EN_MEMOIRE || t.restaurerLesPoints())) visibles.add(t);
        }
        return visibles;
    }

    /** Copie profonde des points, dans un modele de trace sur fichier */
    private static Cont_trace.ModeleTraceCloud copie(List<Cont_trace.ModeleTrace> modeles) {
        Cont_trace.ModeleTraceCloud copie = new Cont_trace.ModeleTraceCloud();
        // Cleared first so that only the copied segments remain.
        copie.clear();
        for (Cont_trace.ModeleTrace m : modeles) {
            if (m == null) continue;
            // Each segment is cloned, so editing the new track never changes the sources' points.
            for (Segment seg : m) copie.add(seg.cloner());
        }
        // An empty result still gets one empty Segment, so a new track always has at least one
        // segment.
        if (copie.isEmpty()) copie.add(new Segment());
        return copie;
    }

    /** Les balises de guidage de la source valent pour les memes positions de la nouvelle trace */
    private static void copierGuidage(Cont_trace src, Cont_trace dst) {
        if (!src.hasNavigable()) return;
        for (Segment seg : src.data_segs) {
            for (point_trace pt : seg) {
                // Only navigable points are looked up; each one with guidance data gives one
                // beacon on dst, keyed by that source point.
                DonneesGuidage.GuidageBalise gb = pt.isNavigable() ? src.getDonneesGuidage().getDonneesGuidageBalise(pt, false) : null;
                if (gb != null) dst.getDonneesGuidage().ajouterGuidageBalise(pt, gb.messageAudio, gb.distanceDeclenchement, gb.typeBalise);
            }
        }
    }

    /** Nouvelle trace du groupe et du type de la premiere source, faite des points des sources, sauvee et rangee */
    private Cont_trace creerTrace(List<Cont_trace> sources, Cont_trace.ModeleTraceCloud points, Cont_trace.ModeleTraceCloud profil, String libelle, boolean afficher) {
        // Type, group, date, subtitle and colour come from the first source only; a source titled
        // "Lac" with libelle "copie" gives "Lac (copie)".
        Cont_trace src = sources.get(0);
        Cont_trace t = new Cont_trace(src.typeTrace, src.getCategorieId());
        // The casts below require the new track's traceData to be a CD_Trace_file.
        t.data_segs = points;
        t.pts_profil = profil;
        ((CD_Trace_file) t.traceData).majDataPoints(points);
        ((CD_Trace_file) t.traceData).majDataPointsMNT(profil);
        t.vue = new Vue_trace(t);
        t.setDateDebut(new Date(src.getDateDebutAsLong()));
        t.setTitre(src.getTitre() + " (" + libelle + ")");
        t.setSousTitre(src.getSousTitre());
        t.setCodeColor(src.getCodeColor());
        // Totals come from the copied points before saving; guidance is copied after the saves and
        // the track is filed last.
        t.recalcul_totaux();
        t.sauverLesPointsDelegue();
        t.sauverLesPointsMNT();
        for (Cont_trace s : sources) copierGuidage(s, t);
        ajout_trace(t, afficher);
        return t;
    }

    Cont_trace creerParDuplication(Cont_trace src, String libelle, boolean afficher) {
        List<Cont_trace> sources = Collections.singletonList(src);
        // Points and profile are both deep-copied from the single source.
        return creerTrace(sources, copie(Collections.singletonList(src.data_segs)), copie(Collections.singletonList(src.pts_profil)), libelle, afficher);
    }

    void creerParDuplication(List<Cont_trace> traces) {
        String libelle = TelvarelApplication.getInstance().getString(R.string.label_dupliquer_traces);
        // Each visible track gets its own shown copy; invisible or unloadable ones are skipped.
        for (Cont_trace t : tracesVisibles(traces)) creerParDuplication(t, libelle, true);
    }

    void creerParInversion(List<Cont_trace> traces) {
        for (Cont_trace src : tracesVisibles(traces)) {
            src.getDonneesGuidage();
            // The inverted track comes from Cont_trace.inverser; here it is only saved and filed
            // as shown.
            Cont_trace t = src.inverser();
            t.sauverLesPointsDelegue();
            t.sauverLesPointsMNT();
            ajout_trace(t, true);
        }
    }

    /** Une seule trace, faite de tous les segments des traces, dans l'ordre chronologique */
    Cont_trace creerParUnion(List<Cont_trace> traces) {
        List<Cont_trace> sources = tracesVisibles(traces);
        if (sources.isEmpty()) return null;
        // The sort also decides which track lends its type, group and title to the result.
        Collections.sort(sources);
        List<Cont_trace.ModeleTrace> points = new ArrayList<>();
        List<Cont_trace.ModeleTrace> profils = new ArrayList<>();
        for (Cont_trace t : sources) {
            points.add(t.data_segs);
            profils.add(t.pts_profil);
        }
        return creerTrace(sources, copie(points), copie(profils),
                TelvarelApplication.getInstance().getString(R.string.label_joindre_traces), true);
    }

    /**
     * Copie de chaque trace aux altitudes filtrees, avec les filtres du reglage filtre_altitude
     * (meme ordre que R.array.nom_filtre_altitude) : 0 aucun, 1 moyenne glissante ponderee,
     * 2 a 7 passe-bas de plus en plus fort. Chaque segment est filtre depuis son debut.
     */
    void creerParFiltrage(List<Cont_trace> traces, int indice) {
        // indice indexes R.array.nom_filtre_altitude; a value outside it throws before any track
        // is made.
        String libelle = TelvarelApplication.getInstance().getResources().getStringArray(R.array.nom_filtre_altitude)[indice];
        for (Cont_trace src : tracesVisibles(traces)) {
            Cont_trace.ModeleTraceCloud points = copie(Collections.singletonList(src.data_segs));
            // Only the points are filtered; the profile is copied unchanged.
            filtrerAltitudes(points, indice);
            creerTrace(Collections.singletonList(src), points, copie(Collections.singletonList(src.pts_profil)), libelle, true);
        }
    }

    static void filtrerAltitudes(Cont_trace.ModeleTrace points, int indice) {
        for (Segment seg : points) {
            // New filters for each segment, so a segment does not inherit the state left by the
            // previous one; indice 0 changes nothing.
            Position.MoyenneurGlissant moyenne = new Position.MoyenneurGlissant();
            Position.FiltrePasseBas passeBas = new Position.FiltrePasseBas();
            point_trace prec = null;
            long t = 0;
            for (point_trace pt : seg) {
                // secondes depuis le point precedent ; 1 pour les points sans date
                int dt = 0;
                if (prec != null) {
                    // Points at 10000 ms and 13000 ms give dt 3; if either has no time, dt is 1.
                    // The first point of a segment keeps dt 0 and t 0.
                    dt = (pt.temps != 0 && prec.temps != 0) ? (int) ((pt.temps - prec.temps) / 1000) : 1;
                    // Math.max keeps t strictly rising even when two points share a time or time
                    // goes back, while the moving average still gets the raw dt.
                    t += Math.max(dt, 1);
                }
                prec = pt;
                // The moving average also uses the position, dt and PRECISION_POINTS; for indice 2
                // and above the altitude goes through FiltrePasseBas with the running time t.
                if (indice == 1) pt.alti = moyenne.nouveauPoint(pt.loc2d, pt.alti, dt, PRECISION_POINTS);
                else if (indice >= 2) pt.alti = passeBas.nouveauPoint((float) pt.alti, t, indice);
            }
        }
    }

    // ---- Restauration locale : reperes et traces de la base ORMLite

    void restaurerLesReperes(boolean redemmarrage) {
        // If the query throws, nothing is added and the count stays 0.
        nbReperesRestaures = 0;
        try {
            for (CD_Repere cd : DatabaseManager.getInstance().getHelper().getRepereDao().queryForAll()) {
                Repere_pos rep = cd.restaurer();
                groupeReperes(rep.categorie).add(rep);
                if (cd.getVisible()) affiche_repere(rep);
                nbReperesRestaures++;
            }
        } catch (SQLException e) {
            logger.error("restaurerLesReperes ", e);
        }
    }

    void restaurerLesTraces() {
        try {
            for (CD_Trace cd : DatabaseManager.getInstance().getHelper().getTraceDao().queryForAll()) {
                Cont_trace t = cd.restaurer();
                groupeTraces(t.getCategorieId()).add(t);
                // Short-circuit: invisible tracks do not load their points, and a visible track
                // whose points fail to load is filed but not shown.
                if (cd.getVisible() && t.restaurerLesPoints()) affiche_trace(t);
            }
        } catch (SQLException e) {
            logger.error("restaurerLesTraces ", e);
        }
    }
}
