/*
 * Stand-in for the servers that the program's start calls, on 127.0.0.1 (com.sun.net.httpserver);
 * the system property telvarel.servers (com.telvarel.Serveurs) sends the app's calls here, path and
 * query kept:
 * - the licence and store servers (licences.cartes.example, license-server.example: their .php
 *   pages) always refuse: 403 Forbidden, no body;
 * - the map tile servers (WMTS GetTile of data.geopf.fr and wxs.ign.fr, the tile proxies' proxy.php,
 *   the Belgian WMTS's .png tiles) answer every tile with the app's placeholder tile,
 *   src/main/assets/tuile_defaut.png;
 * - anything else is 404 Not Found.
 */
package com.telvarel;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

final class ServeursLocaux implements AutoCloseable {

    private final HttpServer serveur;
    private final byte[] tuile;
    /** Each call answered, as "METHOD path?query -> code". */
    final List<String> appels = new CopyOnWriteArrayList<>();

    ServeursLocaux() throws IOException {
        tuile = Files.readAllBytes(Paths.get("src/main/assets/tuile_defaut.png"));
        serveur = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        serveur.createContext("/", this::repondre);
        serveur.setExecutor(Executors.newCachedThreadPool());
        serveur.start();
    }

    String adresse() {
        return "http://127.0.0.1:" + serveur.getAddress().getPort();
    }

    private void repondre(HttpExchange echange) throws IOException {
        String chemin = echange.getRequestURI().getPath();
        String requete = String.valueOf(echange.getRequestURI().getQuery());
        echange.getRequestBody().readAllBytes();
        byte[] corps = new byte[0];
        int code = 404;
        if (chemin.endsWith("proxy.php") || chemin.endsWith("wmts") && requete.contains("REQUEST=GetTile")
                || chemin.endsWith(".png")) {
            code = 200;
            corps = tuile;
            echange.getResponseHeaders().set("Content-Type", "image/png");
        } else if (chemin.endsWith(".php")) {
            code = 403;
        }
        appels.add(echange.getRequestMethod() + " " + echange.getRequestURI() + " -> " + code);
        echange.sendResponseHeaders(code, corps.length == 0 ? -1 : corps.length);
        try (OutputStream sortie = echange.getResponseBody()) {
            sortie.write(corps);
        }
    }

    @Override
    public void close() {
        serveur.stop(0);
        ((java.util.concurrent.ExecutorService) serveur.getExecutor()).shutdownNow();
    }
}
