/*
 * Stand-in for Data-Avalanche (www.data-avalanche.org), part of ServeursLocaux: /api/avalanchesbbox answers
 * the events of stubs/data/avalanches.json that fall in the box sent (latMin, lngMin, latMax, lngMax), and
 * /uploads/avalanches/<name> the images that they name, kept in stubs/data/avalanches/.
 */
package com.telvarel;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ServeurAvalanches implements ServeursLocaux.Service {

    private static final String IMAGES = "/uploads/avalanches/";

    @Override
    public ServeursLocaux.Reponse repondre(ServeursLocaux.Appel appel) throws IOException {
        if (appel.chemin.startsWith(IMAGES)) {
            Path image = Paths.get("stubs/data/avalanches").resolve(Paths.get(appel.chemin.substring(IMAGES.length())).getFileName());
            return Files.isRegularFile(image) ? new ServeursLocaux.Reponse(200, "image/png", Files.readAllBytes(image))
                    : ServeursLocaux.Reponse.vide(404);
        }
        if (!appel.chemin.equals("/api/avalanchesbbox")) return null;
        try {
            JSONArray evenements = new JSONArray(Files.readString(Paths.get("stubs/data/avalanches.json")));
            JSONArray dansLaBoite = new JSONArray();
            for (int i = 0; i < evenements.length(); i++) {
                JSONObject e = evenements.getJSONObject(i);
                if (e.getDouble("lat") >= Double.parseDouble(appel.parametre("latMin"))
                        && e.getDouble("lat") <= Double.parseDouble(appel.parametre("latMax"))
                        && e.getDouble("lng") >= Double.parseDouble(appel.parametre("lngMin"))
                        && e.getDouble("lng") <= Double.parseDouble(appel.parametre("lngMax"))) {
                    dansLaBoite.put(e);
                }
            }
            return ServeursLocaux.Reponse.json(200, dansLaBoite.toString());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}
