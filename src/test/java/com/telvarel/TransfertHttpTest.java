package com.telvarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Transfert_http against a server of the test on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class TransfertHttpTest {

    private HttpServer serveur;
    private String base;

    /** What the delegate was handed, on the transfer's thread. */
    static class Retour implements delegation_transfert {
        final CountDownLatch fin = new CountDownLatch(1);
        String corps;
        Transfert_http.HttpStatusResponse status;

        @Override
        public boolean retour_transfert(InputStream in, Transfert_http.HttpStatusResponse retour) {
            try {
                corps = in == null ? null : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            } catch (IOException e) {
                corps = "lecture " + e;
            }
            status = retour;
            fin.countDown();
            return in != null;
        }

        Retour attendre() throws InterruptedException {
            assertTrue(fin.await(10, TimeUnit.SECONDS));
            return this;
        }
    }

    private static void repondre(HttpExchange ex, int code, byte[] corps) throws IOException {
        ex.sendResponseHeaders(code, corps.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(corps);
        }
    }

    @Before
    public void demarrer() throws IOException {
        serveur = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // renvoie le corps posté, compressé quand le client accepte gzip
        serveur.createContext("/echo", ex -> {
            byte[] corps = ("recu:" + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
            if ("gzip".equals(ex.getRequestHeaders().getFirst("Accept-Encoding"))) {
                ByteArrayOutputStream gz = new ByteArrayOutputStream();
                try (GZIPOutputStream z = new GZIPOutputStream(gz)) {
                    z.write(corps);
                }
                ex.getResponseHeaders().set("Content-Encoding", "gzip");
                corps = gz.toByteArray();
            }
            repondre(ex, 200, corps);
        });
        serveur.createContext("/erreur", ex -> repondre(ex, 503, "indisponible".getBytes(StandardCharsets.UTF_8)));
        serveur.createContext("/lent", ex -> {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            repondre(ex, 200, "trop tard".getBytes(StandardCharsets.UTF_8));
        });
        serveur.setExecutor(Executors.newCachedThreadPool());
        serveur.start();
        base = "http://127.0.0.1:" + serveur.getAddress().getPort();
    }

    @After
    public void arreter() {
        serveur.stop(0);
    }

    @Test
    public void postIsAnsweredWithTheBodyUnzipped() throws Exception {
        Retour r = new Retour();
        assertTrue(Transfert_http.getInstance().loadHttp2(base + "/echo", "pos=45.1 6.2", r, 0, 0));
        r.attendre();
        assertEquals(200, r.status.codeReponse);
        assertEquals("recu:pos=45.1 6.2", r.corps);
    }

    @Test
    public void errorStatusGivesNoBody() throws Exception {
        Retour r = new Retour();
        Transfert_http.getInstance().loadHttp(base + "/erreur", null, r, 0, 0L);
        r.attendre();
        assertEquals(503, r.status.codeReponse);
        assertNull(r.corps);
    }

    @Test
    public void readTimeoutEndsTheCallWithoutAnswer() throws Exception {
        Transfert_http http = Transfert_http.getInstance();
        Retour r = new Retour();
        http.setTimeOutRead(300);
        try {
            http.loadHttp(base + "/lent", null, r, 0, 0L);
        } finally {
            http.setTimeOutRead(20000);
        }
        r.attendre();
        assertEquals(-1, r.status.codeReponse);
        assertNull(r.corps);
    }
}
