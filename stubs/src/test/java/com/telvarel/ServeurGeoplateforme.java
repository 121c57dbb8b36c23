/*
 * Stand-in for the Géoplateforme's elevation and geocoding services (data.geopf.fr), part of ServeursLocaux.
 * - GET /altimetrie/1.0/calcul/alti/rest/elevation.json and elevationLine.json: the height of each point
 *   asked (lat and lon lists split by "|"), interpolated between the four nodes around it in the grid
 *   stubs/data/geoplateforme_altitudes.asc (ESRI ASCII grid, nodes at xllcenter/yllcenter + k cellsize),
 *   and outside it the grid's no-data value, -99999 as the service gives; zonly=true answers the heights
 *   alone, else each point with its lat, lon and z. The app asks a line's profile at the points it sends.
 * - GET /geocodage/search: the features of the gazetteer stubs/data/geoplateforme_lieux.geojson whose
 *   _type is in index and whose name (toponym, label or parcel id) holds every word of q, case and accents
 *   aside; nearest first when lat and lon are given; at most limit. A q under 3 characters is refused (400),
 *   as the service does.
 * - GET /geocodage/reverse: the features of the gazetteer whose _type is index, nearest first, at most limit.
 */
package com.telvarel;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ServeurGeoplateforme implements ServeursLocaux.Service {

    private static final String ALTIMETRIE = "/altimetrie/1.0/calcul/alti/rest/";

    @Override
    public ServeursLocaux.Reponse repondre(ServeursLocaux.Appel appel) throws IOException {
        try {
            if (appel.chemin.equals(ALTIMETRIE + "elevation.json") || appel.chemin.equals(ALTIMETRIE + "elevationLine.json")) {
                return altitudes(appel);
            }
            if (appel.chemin.equals("/geocodage/search")) return recherche(appel);
            if (appel.chemin.equals("/geocodage/reverse")) return inverse(appel);
            return null;
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private ServeursLocaux.Reponse altitudes(ServeursLocaux.Appel appel) throws IOException, JSONException {
        // The points are always split on "|" here, and the service's delimiter parameter is not
        // read.
        String[] lats = appel.parametre("lat").split("\\|"), lons = appel.parametre("lon").split("\\|");
        boolean zSeul = "true".equals(appel.parametre("zonly"));
        // The sampling parameter is not read, so elevationLine answers only at the points sent,
        // whereas the service resamples the line to the number of points asked.
        List<String> grille = Files.readAllLines(Paths.get("stubs/data/geoplateforme_altitudes.asc"));
        JSONArray altitudes = new JSONArray();
        for (int i = 0; i < lats.length; i++) {
            double lat = Double.parseDouble(lats[i]), lon = Double.parseDouble(lons[i]);
            double z = altitude(grille, lat, lon);
            altitudes.put(zSeul ? z : new JSONObject().put("lat", lat).put("lon", lon).put("z", z));
        }
        return ServeursLocaux.Reponse.json(200, new JSONObject().put("elevations", altitudes).toString());
    }

    /** The height at a point, bilinear between the grid's nodes; the no-data value off the grid or next to a hole. */
    private static double altitude(List<String> grille, double lat, double lon) {
        int colonnes = (int) entete(grille, 0), lignes = (int) entete(grille, 1);
        double pas = entete(grille, 4), sansDonnee = entete(grille, 5);
        double x = (lon - entete(grille, 2)) / pas, y = (lat - entete(grille, 3)) / pas;
        if (x < 0 || y < 0 || x > colonnes - 1 || y > lignes - 1) return sansDonnee;
        int c = Math.min((int) x, colonnes - 2), l = Math.min((int) y, lignes - 2);
        double[][] coins = new double[2][2];
        for (int dl = 0; dl < 2; dl++) {
            // The rows run from north to south, after the 6 header lines.
            String[] ligne = grille.get(6 + lignes - 1 - (l + dl)).trim().split("\\s+");
            for (int dc = 0; dc < 2; dc++) {
                coins[dl][dc] = Double.parseDouble(ligne[c + dc]);
                if (coins[dl][dc] == sansDonnee) return sansDonnee;
            }
        }
        double fx = x - c, fy = y - l;
        double sud = coins[0][0] + (coins[0][1] - coins[0][0]) * fx, nord = coins[1][0] + (coins[1][1] - coins[1][0]) * fx;
        return sud + (nord - sud) * fy;
    }

    private static double entete(List<String> grille, int ligne) {
        return Double.parseDouble(grille.get(ligne).trim().split("\\s+")[1]);
    }

    private ServeursLocaux.Reponse recherche(ServeursLocaux.Appel appel) throws IOException, JSONException {
        String q = appel.parametre("q");
        if (q == null || q.trim().length() < 3) {
            return ServeursLocaux.Reponse.json(400, "{\"code\":400,\"message\":\"q must contain at least 3 characters\"}");
        }
        String index = appel.parametre("index");
        List<String> types = List.of((index == null ? "address" : index).split(","));
        List<JSONObject> trouves = new ArrayList<>();
        for (JSONObject lieu : lieux()) {
            JSONObject p = lieu.getJSONObject("properties");
            String nom = normal(p.optString("toponym", p.optString("label", p.optString("id"))));
            boolean tous = types.contains(p.getString("_type"));
            for (String mot : normal(q).split("\\s+")) tous &= nom.contains(mot);
            if (tous) trouves.add(lieu);
        }
        if (appel.parametre("lat") != null && appel.parametre("lon") != null) proches(trouves, appel);
        return collection(trouves, appel, 10);
    }

    private ServeursLocaux.Reponse inverse(ServeursLocaux.Appel appel) throws IOException, JSONException {
        String index = appel.parametre("index");
        List<JSONObject> trouves = new ArrayList<>();
        for (JSONObject lieu : lieux()) {
            if (lieu.getJSONObject("properties").getString("_type").equals(index == null ? "address" : index)) trouves.add(lieu);
        }
        proches(trouves, appel);
        return collection(trouves, appel, 1);
    }

    private static List<JSONObject> lieux() throws IOException, JSONException {
        JSONArray tous = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data/geoplateforme_lieux.geojson")),
                StandardCharsets.UTF_8)).getJSONArray("features");
        List<JSONObject> lieux = new ArrayList<>();
        for (int i = 0; i < tous.length(); i++) lieux.add(tous.getJSONObject(i));
        return lieux;
    }

    /** Lower case, without accents. */
    private static String normal(String texte) {
        return Normalizer.normalize(texte, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }

    /** Nearest first from the call's lat and lon (squared distance on the local plane). */
    private static void proches(List<JSONObject> lieux, ServeursLocaux.Appel appel) {
        double lat = Double.parseDouble(appel.parametre("lat")), lon = Double.parseDouble(appel.parametre("lon"));
        double cos = Math.cos(Math.toRadians(lat));
        lieux.sort(Comparator.comparingDouble(lieu -> {
            JSONArray c = lieu.optJSONObject("geometry").optJSONArray("coordinates");
            double dx = (c.optDouble(0) - lon) * cos, dy = c.optDouble(1) - lat;
            return dx * dx + dy * dy;
        }));
    }

    private static ServeursLocaux.Reponse collection(List<JSONObject> lieux, ServeursLocaux.Appel appel, int limiteParDefaut)
            throws JSONException {
        String limite = appel.parametre("limit");
        JSONArray features = new JSONArray();
        for (JSONObject lieu : lieux.subList(0, Math.min(lieux.size(), limite == null ? limiteParDefaut : Integer.parseInt(limite)))) {
            features.put(lieu);
        }
        return ServeursLocaux.Reponse.json(200, new JSONObject().put("type", "FeatureCollection").put("features", features).toString());
    }
}
