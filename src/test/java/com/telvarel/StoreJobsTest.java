/*
 * Opens the store screen the way a user does, through the expand and store buttons of the main
 * screen, with the app pointed at a local server object whose refusals it logs as 403, then checks
 * what each store action asks for and shows. The Before step sets the server address as a system
 * property before the main screen opens, and the After step clears it and closes the server. Each
 * test waits through AppHost.attendre on a logged request, a dialog or a view, and checks that the
 * IGN France map set stays off.
 */
package com.telvarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.telvarel.connection.presentation.ConnectionActivity;
import com.telvarel.connection.presentation.ConnectionOrigin;
import com.telvarel.premium.IsActivatedUseCase;
import com.telvarel.premium.features.MapSet;
import com.telvarel.products.domain.Produit;
import com.telvarel.products.presentation.StoreViewModel;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Store, licence and entitlement jobs, from the main screen's store button. The store and
 * licence servers (ServeursLocaux on 127.0.0.1) refuse, Play Billing does not connect: the app
 * stays unpaid and says so.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreJobsTest {

    /**
     * The Robolectric application, whose shadow records the activities started from it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Made anew for each test; its appels list holds one line per request, ending in the status
     * sent.
     */
    private ServeursLocaux serveurs;
    /**
     * The store activity, built from the intent the main screen started and taken through setup.
     */
    private Cont_playstore magasin;

    @Before
    public void ouvrirLeMagasin() throws Exception {
        serveurs = new ServeursLocaux();
        // Set before the main screen opens so the store's requests go to this server.
        System.setProperty(Serveurs.PROPRIETE, serveurs.adresse());
        TelvarelActivity principal = AppHost.openMainScreen();
        // The dock is expanded before the store button is clicked; the started activities are
        // cleared in between so the next one read is the store's.
        principal.findViewById(R.id.expandButton).performClick();
        shadowOf(app).clearNextStartedActivities();
        principal.findViewById(R.id.storeButtonV2).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Cont_playstore.class.getName(), intent.getComponent().getClassName());
        // Setup runs create, start and resume, so the store sends its product request.
        magasin = Robolectric.buildActivity(Cont_playstore.class, intent).setup().get();
    }

    @After
    public void fermer() {
        // Cleared and closed after each test, since a system property is process-wide and would
        // otherwise point the next test's app at a closed server.
        System.clearProperty(Serveurs.PROPRIETE);
        serveurs.close();
    }

    /**
     * True once a logged request whose line holds the given page text anywhere was answered 403.
     */
    private boolean appel(String page) {
        return serveurs.appels.stream().anyMatch(a -> a.contains(page) && a.endsWith("-> 403"));
    }

    /** The message of the dialog shown last, once it is there. */
    private String message() throws InterruptedException {
        // Waits through AppHost.attendre, with 400 as its bound, until the latest dialog is
        // showing, then reads its standard message view.
        AppHost.attendre(400, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), "a message");
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** The store asks the store server for its products; refused, it says so and lists none. */
    @Test
    public void storeListsNoProductWhenTheServerRefuses() throws Exception {
        // The product request carries the device id as udid; its refusal shows server_error and
        // the subscriptions list stays empty.
        AppHost.attendre(400, () -> appel("/produits_2.php?udid=" + OpenUDID.getTelvarelUDID()), "the product request");
        assertEquals(magasin.getString(R.string.server_error), message());
        assertEquals(0, magasin.<androidx.recyclerview.widget.RecyclerView>findViewById(R.id.abonnement).getAdapter().getItemCount());
        assertFalse(IsActivatedUseCase.feature(MapSet.IGN_FRANCE_MAPS));
    }

    /** Buying while signed out first opens the connection screen for the store; nothing is bought. */
    @Test
    public void purchaseAsksASignedOutUserToConnectFirst() throws Exception {
        shadowOf(app).clearNextStartedActivities();
        // Purchase is called on the store's StoreViewModel with a product made here, since the
        // refused product request leaves the list with no row to tap.
        new ViewModelProvider(magasin).get(StoreViewModel.class).purchase(new Produit("com.telvarel.abo_r.licence.tz", "40", true, 1));
        Intent[] connexion = new Intent[1];
        // The one-element array lets the lambda keep the intent it polled.
        AppHost.attendre(400, () -> (connexion[0] = shadowOf(magasin).getNextStartedActivity()) != null, "the connection screen");
        assertEquals(ConnectionActivity.class.getName(), connexion[0].getComponent().getClassName());
        // ORIGIN tells the connection screen it was opened from the store.
        assertEquals(ConnectionOrigin.STORE, connexion[0].getSerializableExtra("ORIGIN"));
        assertFalse(IsActivatedUseCase.feature(MapSet.IGN_FRANCE_MAPS));
    }

    /** Restore asks Play Billing, which does not connect: still unpaid; manage opens Play's subscriptions page. */
    @Test
    public void restoreLeavesTheAppUnpaidAndManageOpensPlay() throws Exception {
        magasin.findViewById(R.id.purchaseRestoreButton).performClick();
        assertTrue(magasin.findViewById(R.id.storeProgressIndicator).isShown());
        // The progress indicator shows during the restore; its hiding marks the end of the Play
        // Billing attempt.
        AppHost.attendre(400, () -> !magasin.findViewById(R.id.storeProgressIndicator).isShown(), "the end of the restore");
        assertFalse(IsActivatedUseCase.feature(MapSet.IGN_FRANCE_MAPS));

        shadowOf(app).clearNextStartedActivities();
        // The suspend/reactivate button starts a VIEW intent on Play's subscriptions page for this
        // package.
        magasin.findViewById(R.id.suspendre_reactiver).performClick();
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("https://play.google.com/store/account/subscriptions?package=com.telvarel", play.getDataString());
    }

    /** Asking for a transfer token and redeeming one both go to the store server; refused, the user is told. */
    @Test
    public void licenceTransferTokenIsRefused() throws Exception {
        // The product list's refusal shows first and is dismissed so the next message() reads the
        // token request's own dialog.
        message(); // the product list's refusal
        ShadowDialog.getLatestDialog().dismiss();
        magasin.findViewById(R.id.get_jeton).performClick();
        AppHost.attendre(400, () -> appel("/demande_jt_tr.php?iuid="), "the token request");
        assertEquals(magasin.getString(R.string.server_error), message());

        magasin.findViewById(R.id.migrer).performClick();
        ((EditText) magasin.findViewById(R.id.saisie_jeton)).setText("AB 12");
        magasin.findViewById(R.id.migrer).performClick();
        // migrer is clicked before and after the token is typed; the check request carries the
        // device id and the token form-encoded, its space sent as +.
        AppHost.attendre(400, () -> appel("/valider_jt_tr.php?iuid=" + OpenUDID.getTelvarelUDID() + "&jt=AB+12"), "the token check");
        assertFalse(IsActivatedUseCase.feature(MapSet.IGN_FRANCE_MAPS));
    }
}
