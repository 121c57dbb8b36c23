/*
 * Stand-in for Firebase Remote Config's server, part of ServeursLocaux: a fetch
 * (POST /v1/projects/{project}/namespaces/firebase:fetch) is answered with the values published in
 * the console, which start as the ones of stubs/data/remote_config.json; publier changes one, as a
 * change published in the console would.
 */
package com.telvarel;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONException;
import org.json.JSONObject;

final class ServeurConfig implements ServeursLocaux.Service {

    private final JSONObject console;

    ServeurConfig() {
        try {
            console = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data/remote_config.json")), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("stubs/data/remote_config.json", e);
        }
    }

    /** Publishes a value, which the next fetch gets. */
    synchronized void publier(String cle, String valeur) throws JSONException {
        console.put(cle, valeur);
    }

    @Override
    public synchronized ServeursLocaux.Reponse repondre(ServeursLocaux.Appel appel) throws IOException {
        if (!appel.methode.equals("POST") || !appel.chemin.endsWith("/namespaces/firebase:fetch")) return null;
        try {
            // Project, API key and body go unchecked and every fetch gets every value, where
            // Firebase's server rejects a bad key and applies the template's conditions.
            return ServeursLocaux.Reponse.json(200, new JSONObject().put("entries", console).put("state", "UPDATE").toString());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}
