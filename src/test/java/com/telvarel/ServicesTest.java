/*
 * Exercises three services inside Robolectric, with real threads where the services use them. The
 * position test binds ServicePosition through a Messenger, feeds fake GPS fixes through the shadow
 * LocationManager and watches what returns to a client handler. The protocol test listens for the
 * datagram announcement on loopback, connects as a desktop peer over TCP and reads the service's
 * JSON answers line by line. The elevation test replaces the HTTP datasource with Altimetrie and
 * counts the callbacks that Service_altimetrie makes on a Delegue.
 */
package com.telvarel;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.telvarel.ign.elevation.ElevatedPoint;
import com.telvarel.ign.elevation.ElevationLinePayload;
import com.telvarel.ign.elevation.ElevationPayload;
import com.telvarel.ign.elevation.IgnElevationApiDatasource;
import com.telvarel.ign.elevation.IgnElevationRepository;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import kotlin.coroutines.Continuation;
import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.Response;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** The GPS service, the desktop peer's socket service and the elevation profile of a segment. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    /**
     * Polls up to 500 times, idling the main looper and sleeping 20 ms each round (about 10 s at
     * most), then asserts the condition; the idle lets callbacks posted to the main thread by
     * background work run.
     */
    private static void attendre(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Position's messages start and stop the GPS; fixes go back to the registered client while the service is in the foreground. */
    @Test
    public void positionServiceSendsFixesToItsClientWhileRunning() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ServiceController<ServicePosition> controleur = Robolectric.buildService(ServicePosition.class).create();
        // The binder from onBind is wrapped so that messages reach the service's handler the way a
        // real client's would.
        Messenger service = new Messenger(controleur.get().onBind(new Intent()));
        List<Message> recus = new ArrayList<>();
        Messenger client = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The message is copied with Message.obtain because the looper recycles the
                // original once handleMessage returns.
                recus.add(Message.obtain(msg));
            }
        });
        // Message what 1, carrying replyTo, registers client as the receiver of the fixes checked
        // below.
        Message inscription = Message.obtain(null, 1);
        inscription.replyTo = client;
        service.send(inscription);
        // After what 3 with arg1 1, the service is in the foreground with a notification on the
        // IPGN channel.
        service.send(Message.obtain(null, 3, 1, 0));
        // Messages are handled on the main looper, so it must be idled before anything is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("IPGN", shadowOf(controleur.get()).getLastForegroundNotification().getChannelId());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(45.19);
        fix.setLongitude(5.72);
        shadowOf(lm).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Position.NOUVELLE_POSITION_BRUTE, recus.get(0).what);
        assertEquals(45.19, ((Location) recus.get(0).obj).getLatitude(), 1e-9);

        // After what 3 with arg1 2, the service leaves the foreground, and a later fix no longer
        // reaches the client.
        service.send(Message.obtain(null, 3, 2, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(controleur.get()).isForegroundStopped());
        recus.clear();
        shadowOf(lm).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(recus.isEmpty());
        controleur.destroy();
    }

    /**
     * The service announces itself, answers each line of a desktop peer on 127.0.0.1, sends nothing for an
     * authorisation request but asks the user, and sends the user's answer to the identified desktop.
     */
    @Test
    public void desktopProtocolAnswersLinesAndRelaysTheAuthorisation() throws Exception {
        // Announcements go to loopback instead of the group, so the socket bound below receives
        // them.
        ProtocoleTelvarel.MCAST_ADDR_DESKTOP = "127.0.0.1";
        // The socket is bound before the service is created so that the first announcement is not
        // missed; the 10 s timeout turns a missing announcement into a failure.
        try (DatagramSocket annonces = new DatagramSocket(ProtocoleTelvarel.MCAST_PORT, InetAddress.getLoopbackAddress())) {
            annonces.setSoTimeout(10000);
            ServiceController<ServiceProtocoleTelvarel> controleur = Robolectric.buildService(ServiceProtocoleTelvarel.class).create();
            try {
                DatagramPacket paquet = new DatagramPacket(new byte[4096], 4096);
                annonces.receive(paquet);
                JSONObject annonce = new JSONObject(new String(paquet.getData(), 0, paquet.getLength(), UTF_8));
                assertEquals("advertisement", annonce.getString("type"));
                // The announcement gives the same port that the TCP connection below uses.
                assertEquals(ProtocoleTelvarel.MCAST_PORT, annonce.getInt("port"));

                Socket desktop = null;
                // The service may not be listening yet when the announcement arrives, so a refused
                // connection is retried every 50 ms, giving up after about a hundred tries.
                for (int i = 0; desktop == null; i++) {
                    try {
                        desktop = new Socket(InetAddress.getLoopbackAddress(), ProtocoleTelvarel.MCAST_PORT);
                    } catch (java.net.ConnectException e) {
                        if (i > 100) throw e;
                        Thread.sleep(50);
                    }
                }
                try (Socket s = desktop) {
                    s.setSoTimeout(10000);
                    BufferedReader entree = new BufferedReader(new InputStreamReader(s.getInputStream(), UTF_8));
                    Writer sortie = new OutputStreamWriter(s.getOutputStream(), UTF_8);
                    sortie.write("{\"req\":\"ident\",\"ordi\":\"PC-test\",\"OS\":\"Linux\"}\n{\"req\":\"auth\",\"ordi\":\"PC-test\"}\n{\"ping\":1}\n");
                    sortie.flush();
                    assertEquals("ident", new JSONObject(entree.readLine()).getString("req"));

                    // The dialog is started asynchronously, so the test polls until it appears.
                    attendre(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
                    Intent dialogue = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                    assertEquals(DialogueAuthDesktop.class.getName(), dialogue.getComponent().getClassName());
                    assertEquals("PC-test", dialogue.getStringExtra("desktop"));
                    // the authorisation request got no line: the next one answers the line after it
                    assertEquals("{\"ping\":1}", entree.readLine());

                    // sendReponse routes the answer by desktop name, and PC-test is the name given
                    // in the identification line.
                    controleur.get().sendReponse("PC-test", ProtocoleTelvarel.reponseAutorisation(2));
                    JSONObject autorisation = new JSONObject(entree.readLine());
                    assertEquals("auth", autorisation.getString("req"));
                    assertEquals(2, autorisation.getInt("auth"));
                }
            } finally {
                controleur.destroy();
            }
        }
    }

    /** Elevations "answered" by the datasource: z is the latitude times 1000, or an HTTP 500. */
    static class Altimetrie implements IgnElevationApiDatasource {
        int requetes;
        /**
         * When set, every call answers HTTP 500 with an empty text body.
         */
        boolean enEchec;

        @Override
        public Object getElevationLine(String resource, Integer sampling, boolean zOnly, String lats, String lons,
                Continuation<? super Response<ElevationLinePayload>> continuation) {
            requetes++;
            // Returning a value instead of suspending completes the Kotlin suspend call at once,
            // so the continuation is never used.
            if (enEchec) return Response.error(500, ResponseBody.create("", MediaType.get("text/plain")));
            String[] la = lats.split("\\|"), lo = lons.split("\\|");
            // The sampling must equal the number of latitudes sent, one elevation for each point.
            assertEquals(la.length, (int) sampling);
            List<ElevatedPoint> points = new ArrayList<>();
            for (int i = 0; i < la.length; i++) {
                float lat = Float.parseFloat(la[i]);
                // z is the latitude times 1000, so the point at 45.1 comes back with about 45100.
                points.add(new ElevatedPoint(lat, Float.parseFloat(lo[i]), lat * 1000));
            }
            return Response.success(new ElevationLinePayload(points));
        }

        @Override
        public Object getElevation(String resource, boolean zOnly, String lats, String lons,
                Continuation<? super Response<ElevationPayload>> continuation) {
            throw new AssertionError("single point");
        }
    }

    static class Delegue implements DelegationAltimetrie {
        /**
         * Counts of the callbacks: retourAltimetrie with fini false, retourAltimetrie with fini
         * true, and abort.
         */
        int intermediaires, finis, abandons;

        @Override
        public void retourAltimetrie(Service_altimetrie service, boolean fini) {
            if (fini) finis++; else intermediaires++;
        }

        @Override
        public void abort() {
            abandons++;
        }
    }

    /** A long segment is asked in overlapping packets and comes back whole; a failed answer or an import aborts. */
    @Test
    public void elevationProfileOfASegmentFromTheElevationAnswers() throws Exception {
        Altimetrie altimetrie = new Altimetrie();
        Delegue delegue = new Delegue();
        Service_altimetrie service = new Service_altimetrie(delegue, new IgnElevationRepository(altimetrie));
        Segment segment = new Segment();
        // Latitudes run from 45.000 to 45.199 at 6, with times from 0 to 199000.
        for (int i = 0; i < 200; i++) segment.add(new point_trace(45 + i * 0.001, 6, 0, 1000L * i));

        Segment profil = service.profilPolyPoint(segment);
        attendre(() -> delegue.finis == 1);
        assertEquals(1, delegue.intermediaires);
        // The 200 points went out in two requests, with one intermediate callback between them and
        // one final callback.
        assertEquals(2, altimetrie.requetes);
        assertEquals(200, profil.size());
        for (int i = 0; i < 200; i++) {
            // Point 100, at latitude 45.1, must read 45100 within 0.01, which covers float parsing
            // and multiplication; each point's time is kept.
            assertEquals(1000 * (45 + i * 0.001), profil.get(i).alti, 0.01);
            assertEquals(1000L * i, profil.get(i).temps);
        }

        altimetrie.enEchec = true;
        // The first failing answer aborts: requetes rises by one to 3, and the second packet is
        // never asked for.
        service.profilPolyPoint(segment);
        attendre(() -> delegue.abandons == 1);

        // With BLOQUE set, the profile aborts without any request, so requetes stays at 3; the
        // static flag is reset in finally.
        Service_altimetrie.BLOQUE = true;
        try {
            service.profilPolyPoint(segment);
            attendre(() -> delegue.abandons == 2);
            assertEquals(3, altimetrie.requetes);
        } finally {
            Service_altimetrie.BLOQUE = false;
        }
    }
}
