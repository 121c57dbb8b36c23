/*
 * Stand-in for every server that the app calls, on 127.0.0.1 (com.sun.net.httpserver); the system
 * property telvarel.servers (com.telvarel.Serveurs) sends the app's calls here, path and query kept.
 * Each server is a Service of its own (the Serveur* files beside this one), asked in turn; a call
 * that none of them takes is answered here:
 * - the licence and store servers (licences.cartes.example, license-server.example: their .php
 *   pages) always refuse: 403 Forbidden, no body;
 * - the map tile servers (WMTS GetTile of data.geopf.fr and wxs.ign.fr, the tile proxies' proxy.php,
 *   the Belgian WMTS's .png tiles) answer every tile with the app's placeholder tile,
 *   src/main/assets/tuile_defaut.png;
 * - anything else is 404 Not Found.
 * The servers' data files are in stubs/data.
 */
package com.telvarel;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

final class ServeursLocaux implements AutoCloseable {

    /** A call as the stand-in got it. */
    static final class Appel {
        final String methode;
        /** The path, decoded. */
        final String chemin;
        /** The raw query, "" when there is none. */
        final String requete;
        final Headers entetes;
        final byte[] corps;

        Appel(String methode, String chemin, String requete, Headers entetes, byte[] corps) {
            this.methode = methode;
            this.chemin = chemin;
            this.requete = requete == null ? "" : requete;
            this.entetes = entetes;
            this.corps = corps;
        }

        String texte() {
            return new String(corps, StandardCharsets.UTF_8);
        }

        /** A parameter of the query, else of a form-encoded body, decoded; null when there is none. */
        String parametre(String nom) {
            String valeur = parametre(requete, nom);
            String type = entetes.getFirst("Content-Type");
            boolean formulaire = type != null && type.startsWith("application/x-www-form-urlencoded");
            return valeur != null || !formulaire ? valeur : parametre(texte(), nom);
        }

        private static String parametre(String paires, String nom) {
            for (String paire : paires.split("&")) {
                int egal = paire.indexOf('=');
                String cle = egal < 0 ? paire : paire.substring(0, egal);
                if (URLDecoder.decode(cle, StandardCharsets.UTF_8).equals(nom)) {
                    return egal < 0 ? "" : URLDecoder.decode(paire.substring(egal + 1), StandardCharsets.UTF_8);
                }
            }
            return null;
        }
    }

    /** An answer: its code, content type (null with no body) and body; headers may be added. */
    static final class Reponse {
        final int code;
        final String type;
        final byte[] corps;
        final Map<String, String> entetes = new LinkedHashMap<>();

        Reponse(int code, String type, byte[] corps) {
            this.code = code;
            this.type = type;
            this.corps = corps;
        }

        static Reponse json(int code, String json) {
            return new Reponse(code, "application/json", json.getBytes(StandardCharsets.UTF_8));
        }

        static Reponse vide(int code) {
            return new Reponse(code, null, new byte[0]);
        }
    }

    /** One server: its answer to a call that is its own, null to any other. */
    interface Service {
        Reponse repondre(Appel appel) throws IOException;
    }

    private final HttpServer serveur;
    private final byte[] tuile;
    /** Each call answered, as "METHOD path?query -> code". */
    final List<String> appels = new CopyOnWriteArrayList<>();
    /** Each call as it was got, its body with it. */
    final List<Appel> recus = new CopyOnWriteArrayList<>();

    /** The app's account server (backend.example) and Firebase Remote Config. */
    final ServeurComptes comptes = new ServeurComptes();
    final ServeurConfig config = new ServeurConfig();
    /** Géoplateforme: elevation and geocoding; its itinerary. */
    final ServeurGeoplateforme geoplateforme = new ServeurGeoplateforme();
    final ServeurItineraire itineraire = new ServeurItineraire();
    /** IGNrando, Data-Avalanche, the beacon servers, the news page. */
    final ServeurIgnRando ignRando = new ServeurIgnRando();
    final ServeurAvalanches avalanches = new ServeurAvalanches();
    final ServeurBalises balises = new ServeurBalises();
    final ServeurNouvelles nouvelles = new ServeurNouvelles();
    /** Google Drive v3. */
    final ServeurDrive drive = new ServeurDrive();
    private final List<Service> services = List.of(comptes, config, geoplateforme, itineraire, ignRando, avalanches,
            balises, nouvelles, drive);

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
        Appel appel = new Appel(echange.getRequestMethod(), echange.getRequestURI().getPath(),
                echange.getRequestURI().getRawQuery(), echange.getRequestHeaders(), echange.getRequestBody().readAllBytes());
        Reponse reponse = null;
        try {
            for (Service service : services) {
                if ((reponse = service.repondre(appel)) != null) break;
            }
        } catch (RuntimeException | IOException e) {
            // An exception from any Service ends the search and answers an empty 500; appels and
            // recus then record that 500 like any other answer.
            reponse = Reponse.vide(500);
        }
        if (reponse == null) reponse = tuileOuRefus(appel);
        recus.add(appel);
        appels.add(appel.methode + " " + echange.getRequestURI() + " -> " + reponse.code);
        if (reponse.type != null) echange.getResponseHeaders().set("Content-Type", reponse.type);
        reponse.entetes.forEach(echange.getResponseHeaders()::set);
        boolean sansCorps = reponse.corps.length == 0 || appel.methode.equals("HEAD");
        echange.sendResponseHeaders(reponse.code, sansCorps ? -1 : reponse.corps.length);
        try (OutputStream sortie = echange.getResponseBody()) {
            if (!sansCorps) sortie.write(reponse.corps);
        }
    }

    /** The tile servers answer the placeholder tile, the licence and store pages refuse, the rest is not found. */
    private Reponse tuileOuRefus(Appel appel) {
        String chemin = appel.chemin;
        if (chemin.endsWith("proxy.php") || chemin.endsWith("wmts") && appel.requete.contains("REQUEST=GetTile")
                || chemin.endsWith(".png")) {
            return new Reponse(200, "image/png", tuile);
        }
        return Reponse.vide(chemin.endsWith(".php") ? 403 : 404);
    }

    @Override
    public void close() {
        serveur.stop(0);
        ((java.util.concurrent.ExecutorService) serveur.getExecutor()).shutdownNow();
    }
}
