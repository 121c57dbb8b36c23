/*
 * Drives the POI search end to end against local servers. The setup opens the main screen, waits
 * for the marks store to finish restoring, taps the search button and keeps the intent that it
 * started. Each test builds the search activity from that intent and acts on its Compose tree
 * through semantics: saisir sets the field's text, noeud finds a row by its action and leading
 * text, and taper dispatches a real touch. The shared serveurs records every call, so
 * geocodageAppele can tell whether the geocoding service was asked.
 */
package com.telvarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.compose.ui.geometry.Rect;
import androidx.compose.ui.node.RootForTest;
import androidx.compose.ui.semantics.SemanticsActions;
import androidx.compose.ui.semantics.SemanticsConfiguration;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsProperties;
import androidx.compose.ui.semantics.SemanticsPropertyKey;
import androidx.compose.ui.text.AnnotatedString;

import com.telvarel.pois.search.PoiSearchActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The POI search from the main screen's search button, against the Géoplateforme's geocoding in ServeursLocaux. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {

    /**
     * Local servers whose appels list records each call that they receive.
     */
    private ServeursLocaux serveurs;
    /**
     * The marks store of the map's trace layer; its REPERES_RECHERCHE group receives the tapped
     * result.
     */
    private Mag_reperes_traces_file mag;
    /**
     * The intent started by the search button, reused to build each search screen.
     */
    private Intent recherche;

    @Before
    public void ouvrirLaRecherche() throws Exception {
        serveurs = new ServeursLocaux();
        // The property points Serveurs at the local servers for the whole test, and @After clears
        // it again.
        System.setProperty(Serveurs.PROPRIETE, serveurs.adresse());
        Robolectric.buildService(Cloud.class).create(); // started by the boot, as in ProgramStart
        TelvarelActivity carte = AppHost.openMainScreen();
        mag = (Mag_reperes_traces_file) ModeleCartes.getInstance().getCoucheTrace().mag_reperes_traces;
        AppHost.attendre(100, mag::isRestaurationFaite, "restauration");
        // Clears earlier launches so that the next started activity is the one the search button
        // starts.
        shadowOf(carte.getApplication()).clearNextStartedActivities();
        carte.findViewById(R.id.repere_recherche_v2).performClick();
        recherche = shadowOf(carte).getNextStartedActivity();
        assertEquals(PoiSearchActivity.class.getName(), recherche.getComponent().getClassName());
    }

    @After
    public void arreter() {
        System.clearProperty(Serveurs.PROPRIETE);
        serveurs.close();
    }

    /** The screen's Compose root, whose merged semantics tree holds what a user sees: a tappable row is one node with its texts. */
    private static RootForTest racine(Activity ecran) {
        // The cast holds only while the first child of the content view's first child is the
        // Compose owner view.
        return (RootForTest) ((ViewGroup) ((ViewGroup) ecran.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
    }

    /**
     * Walks in pre-order, listing a node before its children, so noeud returns the outermost
     * match, the row that carries the merged texts.
     */
    private static void ajouter(SemanticsNode noeud, List<SemanticsNode> noeuds) {
        noeuds.add(noeud);
        for (SemanticsNode enfant : noeud.getChildren()) ajouter(enfant, noeuds);
    }

    private static String texte(SemanticsNode noeud) {
        SemanticsConfiguration c = noeud.getConfig();
        // A node without text gives "", which a prefix test with "" still accepts.
        if (!c.contains(SemanticsProperties.INSTANCE.getText())) return "";
        // Several texts are joined with newlines, so a row with a name and a second line reads
        // "Mont Aiguille\n38930".
        return c.get(SemanticsProperties.INSTANCE.getText()).stream().map(AnnotatedString::getText).collect(Collectors.joining("\n"));
    }

    /** The node with this action (any node for null) whose texts begin with the given one, null when the screen shows none. */
    private static SemanticsNode noeud(Activity ecran, SemanticsPropertyKey<?> action, String debut) {
        List<SemanticsNode> noeuds = new ArrayList<>();
        ajouter(racine(ecran).getSemanticsOwner().getRootSemanticsNode(), noeuds);
        for (SemanticsNode n : noeuds) {
            // The first match in pre-order wins, and an empty debut matches the first node that
            // has the action.
            if ((action == null || n.getConfig().contains(action)) && texte(n).startsWith(debut)) return n;
        }
        return null;
    }

    /** The user types in the search field. */
    private static void saisir(Activity ecran, String texte) {
        // With "" as the prefix this is the first node that offers SetText; if the screen shows
        // none, it is null and the next line throws.
        SemanticsNode champ = noeud(ecran, SemanticsActions.INSTANCE.getSetText(), "");
        // The SetText action is invoked directly with plain text, without span or paragraph
        // styles.
        champ.getConfig().get(SemanticsActions.INSTANCE.getSetText()).getAction().invoke(new AnnotatedString(texte, List.of(), List.of()));
    }

    /** A finger's tap in the middle of the node. */
    private static void taper(Activity ecran, SemanticsNode noeud) {
        Rect r = noeud.getBoundsInRoot();
        // Takes the centre of the node's bounds in root coordinates: for example, bounds 0..200 by
        // 100..160 give 100, 130.
        float x = (r.getLeft() + r.getRight()) / 2, y = (r.getTop() + r.getBottom()) / 2;
        View vue = (View) racine(ecran);
        long t = SystemClock.uptimeMillis();
        // Down and up at the same point, 50 ms apart, dispatched on the Compose root view so that
        // its pointer input sees a tap.
        vue.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        vue.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private boolean geocodageAppele() {
        return serveurs.appels.stream().anyMatch(a -> a.contains("/geocodage/"));
    }

    @Test
    public void placeNameIsSearchedAndTheTappedResultMarksTheMapAndTheHistory() throws Exception {
        PoiSearchActivity ecran = Robolectric.buildActivity(PoiSearchActivity.class, recherche).setup().get();
        saisir(ecran, "mont aiguille");
        // The geocoding answer arrives asynchronously, so the test polls until a clickable row
        // beginning with the place name shows.
        AppHost.attendre(100, () -> noeud(ecran, SemanticsActions.INSTANCE.getOnClick(), "Mont Aiguille") != null, "result");
        SemanticsNode resultat = noeud(ecran, SemanticsActions.INSTANCE.getOnClick(), "Mont Aiguille");
        assertEquals("Mont Aiguille\n38930", texte(resultat));

        // Tapping the result: a search marker, the map centred there, back to the main screen.
        taper(ecran, resultat);
        GroupeReperes groupe = mag.tables_groupes.get("REPERES_RECHERCHE");
        // The newest mark in the group is the last one, the one that the tap just added.
        Repere_pos marque = groupe.get(groupe.size() - 1);
        assertTrue(marque instanceof Rep_rech);
        assertEquals("Mont Aiguille", marque.titre);
        assertEquals(44.8427, marque.position.getLatitude(), 1e-6);
        assertEquals(5.5434, marque.position.getLongitude(), 1e-6);
        Intent retour = shadowOf(ecran).getNextStartedActivity();
        assertEquals(TelvarelActivity.class.getName(), retour.getComponent().getClassName());
        // CLEAR_TOP brings back the existing main screen instead of stacking a new one.
        assertTrue((retour.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // The query is in the history that the next search screen shows.
        PoiSearchActivity suivant = Robolectric.buildActivity(PoiSearchActivity.class, recherche).setup().get();
        // The history row keeps the query as it was typed, in lower case, unlike the title of the
        // result.
        AppHost.attendre(100, () -> noeud(suivant, SemanticsActions.INSTANCE.getOnClick(), "mont aiguille") != null, "history");
    }

    @Test
    public void typedCoordinatesGiveTheirPlaceWithoutGeocodingAndATooShortQueryNothing() throws Exception {
        PoiSearchActivity ecran = Robolectric.buildActivity(PoiSearchActivity.class, recherche).setup().get();
        saisir(ecran, "Mo");
        // A query of two characters never searches: after the wait has passed, the home list is
        // still shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // past the search's 500 ms wait
        assertNotNull(noeud(ecran, null, "Toponyme et lieu-dit")); // still the search's home
        assertFalse(geocodageAppele());

        // Typed latitude and longitude give a row labelled with them, and geocodageAppele staying
        // false shows that no server was asked.
        saisir(ecran, "44.8427 5.5434");
        AppHost.attendre(20, () -> noeud(ecran, SemanticsActions.INSTANCE.getOnClick(), "Lat: 44.8427, Lon: 5.5434") != null, "coordinates");
        assertFalse(geocodageAppele());
    }
}
