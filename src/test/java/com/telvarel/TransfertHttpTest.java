/*
 * Runs Transfert_http.loadHttp against local servers whose address is set as a system property
 * before each test and cleared after it. Retour records what the delegate receives on the transfer
 * thread and then releases a latch. attendre waits on that latch before the assertions read
 * Retour's fields. The tests cover an HTTP refusal, a closed server and a device with no active
 * network.
 */
package com.telvarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Transfert_http's error paths, against the stand-in server: its licence pages always refuse. */
@RunWith(RobolectricTestRunner.class)
public class TransfertHttpTest {

    private static final String LICENCE = "https://license-server.example/licence_3.php?udid=1";

    private ServeursLocaux serveurs;

    /** What the delegate was handed, on the transfer's thread. */
    static class Retour implements delegation_transfert {
        /**
         * countDown and await order the writes of corps and status before the test thread reads
         * them, so the fields need no other synchronization.
         */
        final CountDownLatch fin = new CountDownLatch(1);
        InputStream corps;
        Transfert_http.HttpStatusResponse status;

        @Override
        public boolean retour_transfert(InputStream in, Transfert_http.HttpStatusResponse retour) {
            corps = in;
            status = retour;
            fin.countDown();
            // Returns true only when a body was handed in.
            return in != null;
        }

        Retour attendre() throws InterruptedException {
            // Fails the test if the call has not ended within 20 seconds, instead of hanging.
            assertTrue(fin.await(20, TimeUnit.SECONDS));
            return this;
        }
    }

    @Before
    public void demarrer() throws IOException {
        serveurs = new ServeursLocaux();
        System.setProperty(Serveurs.PROPRIETE, serveurs.adresse());
    }

    @After
    public void arreter() {
        System.clearProperty(Serveurs.PROPRIETE);
        serveurs.close();
    }

    /** A refusal is handed on with its code and no body, and is not asked again: only failed connections are. */
    @Test
    public void errorStatusGivesNoBodyAndIsNotRetried() throws Exception {
        Retour r = new Retour();
        assertTrue(Transfert_http.getInstance().loadHttp(LICENCE, null, r, 2, 0L));
        r.attendre();
        assertEquals(403, r.status.codeReponse);
        assertNull(r.corps);
        // The trailing space in the prefix matches the query exactly, so a request such as udid=10
        // would not be counted.
        assertEquals(1, serveurs.appels.stream().filter(a -> a.startsWith("GET /licence_3.php?udid=1 ")).count());
    }

    /** With no server answering, each try fails and the delegate still gets the end of the call, with no answer. */
    @Test
    public void noServerEndsTheCallWithoutAnswer() throws Exception {
        // Closing the servers first makes every connection fail; status -1 then marks the end of
        // the call with no HTTP answer.
        serveurs.close();
        Retour r = new Retour();
        Transfert_http.getInstance().loadHttp(LICENCE, "udid=1", r, 1, 0L);
        r.attendre();
        assertEquals(-1, r.status.codeReponse);
        assertNull(r.corps);
    }

    /** Without network the call is refused at once, and no delegate is called. */
    @Test
    public void noNetworkRefusesTheCall() throws Exception {
        ConnectivityManager reseau = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Robolectric's shadow marks the default network inactive; loadHttp then returns false
        // right away, so status can be checked without waiting on the latch.
        shadowOf(reseau).setDefaultNetworkActive(false);
        Retour r = new Retour();
        assertFalse(Transfert_http.getInstance().loadHttp(LICENCE, null, r, 0, 0L));
        assertNull(r.status);
    }
}
