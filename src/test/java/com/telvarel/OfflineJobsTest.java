package com.telvarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telvarel.dock.DockState;

import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Offline areas and tile cache jobs (survey E), from the main screen's offline dock. The user has no
 * licence: the paid offline-map functions stay refused, which the tests show.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void garderLeCache() throws Exception {
        MapJobsTest.garder();
    }

    @After
    public void remettreLaCarte() throws Exception {
        MapJobsTest.remettre();
    }

    private TelvarelActivity dockHorsLigne() throws Exception {
        TelvarelActivity ecran = MapJobsTest.ecranPrincipal();
        ecran.findViewById(R.id.dock).performClick();
        ecran.findViewById(R.id.bt_cache).performClick();
        assertEquals(DockState.DOCK_CACHE, ModeleCartes.getInstance().getDockState());
        shadowOf(app).clearNextStartedActivities();
        return ecran;
    }

    private <T extends Activity> T suivante(Class<T> classe) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(classe.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(classe, intent).setup().get();
    }

    /** E1, E3: without a licence, the area frame and its download are refused with the app's message. */
    @Test
    public void frameAndDownloadAreRefusedWithoutLicence() throws Exception {
        TelvarelActivity ecran = dockHorsLigne();
        String refus = ecran.getString(R.string.fonctions_cache);
        for (int bouton : new int[] {R.id.cache_cadres, R.id.cache_remplir}) {
            ecran.findViewById(bouton).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(refus, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
            assertTrue(ModeleCartes.getInstance().getCoucheTrace().getMode() != Couche_trace.Mode.EMPRISE);
        }
        assertTrue(DatabaseManager.getInstance().getAllEmprise().isEmpty());
    }

    /** E5, E6: the list shows the stored areas; the detail renames and deletes one, reload stays locked. */
    @Test
    public void areaListOpensDetailThatRenamesAndDeletes() throws Exception {
        new CD_Emprise(45.0, 6.0, 45.1, 6.1, 12, 40, new HashMap<>());
        TelvarelActivity ecran = dockHorsLigne();

        ecran.findViewById(R.id.cache_listes).performClick();
        EmpriseListActivity liste = suivante(EmpriseListActivity.class);
        ListView vue = liste.getListView();
        assertEquals(1, vue.getAdapter().getCount());
        shadowOf(vue).performItemClick(0);

        EmpriseDetailActivity detail = suivante(EmpriseDetailActivity.class);
        assertFalse(detail.findViewById(R.id.emprise_b_recharger).isEnabled());
        detail.findViewById(R.id.emprise_editer).performClick();
        ((EditText) detail.findViewById(R.id.emprise_nom_editor)).setText("Col du Lautaret");
        detail.findViewById(R.id.emprise_editer).performClick();
        assertEquals("Col du Lautaret", ((TextView) detail.findViewById(R.id.emprise_nom)).getText().toString());
        assertEquals("Col du Lautaret", DatabaseManager.getInstance().getAllEmprise().get(0).getNom());

        detail.findViewById(R.id.emprise_b_supprimer).performClick();
        assertTrue(DatabaseManager.getInstance().getAllEmprise().isEmpty());
        assertTrue(ModeleCartes.getInstance().getCoucheTrace().lesEmprises.isEmpty());
    }

    /** E7: the tiles that the map cached while browsing are purged from the purge screen. */
    @Test
    public void purgeScreenDeletesTheBrowsedTiles() throws Exception {
        TelvarelActivity ecran;
        try (ServeursLocaux serveurs = new ServeursLocaux()) {
            System.setProperty(Serveurs.PROPRIETE, serveurs.adresse());
            ecran = dockHorsLigne();
            AppHost.attendre(200, () -> nbTuiles() > 0, "tiles cached");
        } finally {
            System.clearProperty(Serveurs.PROPRIETE);
        }
        ecran.findViewById(R.id.cache_purge).performClick();
        PurgeCacheActivity purge = suivante(PurgeCacheActivity.class);
        purge.findViewById(R.id.cache_purge_select_all).performClick();
        purge.findViewById(R.id.cache_purge_ignore_territoire).performClick(); // the browsed territory only
        purge.findViewById(R.id.cache_purger).performClick();
        AppHost.attendre(200, () -> nbTuiles() == 0, "the tiles purged");
    }

    private static long nbTuiles() {
        try {
            return DatabaseManager.getInstance().getHelper().getTuileDao().countOf();
        } catch (java.sql.SQLException e) {
            throw new IllegalStateException(e);
        }
    }
}
