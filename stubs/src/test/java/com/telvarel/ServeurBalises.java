/*
 * Stand-in for the beacon servers (share and follow a position), part of ServeursLocaux: BaliseGPS
 * shares the device's position (balise_init, balise_reprise, balise_posi, balise_fin.php),
 * Cont_balises follows a beacon by its id and password (suivi_init, suivi_posis, suivi_trace,
 * suivi_fin.php). The beacons live in memory, one per sharing device (udid); the answers are the
 * plists that BaliseXmlParser and ContBalisesParseur read, the trace a GPX.
 */
package com.telvarel;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class ServeurBalises implements ServeursLocaux.Service {

    /** BaliseGPS's states; an answer's state above 19 is the delay in seconds before the next call. */
    private static final int RAZ = -1, CONFLIT = -2, FIN = 0, INIT = 1, ACTIF = 1, HORS_JEU = 3, PERIODE = 300;

    private static final class Balise {
        String id, passe, udid;
        boolean active;
        /** Each position sent: latitude, longitude, altitude, time in seconds, battery. */
        final List<String[]> positions = new ArrayList<>();
        /** The ids of those who follow it. */
        final Set<String> suiveurs = new LinkedHashSet<>();
    }

    /** The beacons by the udid of the device that shares them. */
    private final Map<String, Balise> balises = new HashMap<>();

    @Override
    public synchronized ServeursLocaux.Reponse repondre(ServeursLocaux.Appel appel) {
        String page = appel.chemin.substring(appel.chemin.lastIndexOf('/') + 1);
        String udid = appel.parametre("udid"), blob = appel.parametre("blob");
        Balise balise = balises.get(udid);
        switch (page) {
            case "balise_init.php": {
                String[] idPasse = blob.split("\n", 2);
                for (Balise autre : balises.values()) {
                    if (autre.active && autre.id.equals(idPasse[0]) && !autre.udid.equals(udid)) {
                        return plist(etat(CONFLIT) + chaine("message", "Identifiant " + idPasse[0] + " déjà utilisé par une autre balise."));
                    }
                }
                balise = new Balise();
                balise.id = idPasse[0];
                balise.passe = idPasse.length > 1 ? idPasse[1] : "";
                balise.udid = udid;
                balise.active = true;
                balises.put(udid, balise);
                return plist(etat(INIT) + chaine("message", "Fonction baliseGPS active."));
            }
            case "balise_reprise.php":
                return plist(etat(balise != null && balise.active ? INIT : RAZ));
            case "balise_posi.php":
                if (balise == null || !balise.active) return plist(etat(RAZ));
                balise.positions.add(blob.split(" "));
                return plist(etat(PERIODE) + chaine("suiveurs", String.join(", ", balise.suiveurs)));
            case "balise_fin.php":
                if (balise != null) balise.active = false;
                return plist(etat(FIN));
            case "suivi_init.php": {
                // id, password and the follower's own id, in Base64 that the query may carry with spaces for its '+'
                String[] demande = new String(Base64.getMimeDecoder().decode(blob.replace(' ', '+')), UTF_8).split("\n");
                Balise suivie = balises.values().stream().filter(b -> b.id.equals(demande[0])).findFirst().orElse(null);
                String idRep = chaine("id_rep", Base64.getEncoder().encodeToString(demande[0].getBytes(UTF_8)));
                if (suivie == null || demande.length < 2 || !suivie.passe.equals(demande[1])) {
                    return plist(etat(FIN) + idRep + chaine("message", "Balise inconnue ou mot de passe faux."));
                }
                if (demande.length > 2) suivie.suiveurs.add(demande[2]);
                return plist(etat(suivie.active ? ACTIF : HORS_JEU) + idRep + chaine("udid", suivie.udid) + "<key>top_t</key><false/>");
            }
            case "suivi_posis.php": {
                StringBuilder positions = new StringBuilder();
                for (String u : blob.split(",")) {
                    Balise suivie = balises.get(u);
                    if (suivie == null) continue;
                    positions.append("<key>").append(u).append("</key><dict><key>HS</key><integer>").append(suivie.active ? 0 : 1).append("</integer>");
                    if (!suivie.positions.isEmpty()) {
                        String[] p = suivie.positions.get(suivie.positions.size() - 1);
                        positions.append("<key>top</key><date>").append(Instant.ofEpochSecond(Long.parseLong(p[3]))).append("</date><key>lati</key><real>")
                                .append(p[0]).append("</real><key>long</key><real>").append(p[1]).append("</real><key>alti</key><real>").append(p[2])
                                .append("</real><key>batterie</key><real>").append(p[4]).append("</real>");
                    }
                    positions.append("</dict>");
                }
                return plist(etat(PERIODE) + "<key>positions</key><dict>" + positions + "</dict>");
            }
            case "suivi_trace.php": {
                if (balise == null) return ServeursLocaux.Reponse.vide(404);
                StringBuilder gpx = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><gpx version=\"1.1\" creator=\"balises\"><trk><name>")
                        .append(balise.id).append("</name><trkseg>");
                for (String[] p : balise.positions) {
                    gpx.append("<trkpt lat=\"").append(p[0]).append("\" lon=\"").append(p[1]).append("\"><ele>").append(p[2])
                            .append("</ele><time>").append(Instant.ofEpochSecond(Long.parseLong(p[3]))).append("</time></trkpt>");
                }
                return new ServeursLocaux.Reponse(200, "application/gpx+xml", (gpx + "</trkseg></trk></gpx>").getBytes(UTF_8));
            }
            case "suivi_fin.php": {
                String[] udidSuiveur = blob.split("\n");
                Balise suivie = balises.get(udidSuiveur[0]);
                if (suivie != null && udidSuiveur.length > 1) suivie.suiveurs.remove(udidSuiveur[1]);
                return plist(etat(FIN));
            }
            default:
                return null;
        }
    }

    private static String etat(int etat) {
        return "<key>etat</key><integer>" + etat + "</integer>";
    }

    private static String chaine(String cle, String valeur) {
        return "<key>" + cle + "</key><string>" + valeur.replace("&", "&amp;").replace("<", "&lt;") + "</string>";
    }

    private static ServeursLocaux.Reponse plist(String corps) {
        return new ServeursLocaux.Reponse(200, "application/xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><plist version=\"1.0\"><dict>"
                + corps + "</dict></plist>").getBytes(UTF_8));
    }
}
