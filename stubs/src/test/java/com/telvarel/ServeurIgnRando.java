/*
 * Stand-in for IGNrando (ignrando.fr), part of ServeursLocaux: the partner API under /fr/partenaires/api/
 * (objets, poi, parcours, recherche, embark) and the mobile uploads of cirkwi-server (ajoutPoi.php,
 * ajoutCircuit.php). Each IGNrando id has a space of its own, seeded from stubs/data/ignrando.json: its
 * POIs and courses, "embarque" marking the courses on board (the ones that "objets" lists) and "approuve"
 * the approved ones. An upload is added to the space of its id_utilisateur, a search looks through the
 * space's courses by the criteria sent, embark and disembark mark the course.
 */
package com.telvarel;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

final class ServeurIgnRando implements ServeursLocaux.Service {

    private static final String API = "/fr/partenaires/api/";
    private static final String MOBILE = "/cirkwi-server/xi/mobile/";

    private final Map<String, JSONObject> espaces = new HashMap<>();
    private int dernierId = 1000;

    @Override
    public synchronized ServeursLocaux.Reponse repondre(ServeursLocaux.Appel appel) throws IOException {
        try {
            if (appel.chemin.equals(MOBILE + "ajoutPoi.php")) return ajouter(appel, "poi");
            if (appel.chemin.equals(MOBILE + "ajoutCircuit.php")) return ajouter(appel, "circuit");
            if (!appel.chemin.startsWith(API)) return null;
            String idign = appel.parametre("idign");
            if (idign == null || idign.isEmpty()) return echec("idign manquant");
            JSONObject espace = espace(idign);
            String page = appel.chemin.substring(API.length());
            switch (page) {
                case "objets":
                    return objets(espace, appel.parametre("types"), o -> o.optBoolean("embarque", true));
                case "poi":
                case "parcours":
                    for (JSONObject o : liste(espace, page)) {
                        if (String.valueOf(o.getInt("id")).equals(appel.parametre("idobjet"))) {
                            return json(new JSONObject().put("objet", o));
                        }
                    }
                    return echec("objet inconnu");
                case "recherche":
                    return objets(espace, appel.parametre("types"), o -> trouve(o, appel));
                case "embark":
                    return embarquer(espace, appel.parametre("action"), appel.parametre("idparcours"));
                default:
                    return null;
            }
        } catch (JSONException | SAXException | ParserConfigurationException e) {
            throw new IOException(e);
        }
    }

    private JSONObject espace(String idign) throws IOException, JSONException {
        JSONObject espace = espaces.get(idign);
        if (espace == null) {
            espace = new JSONObject(Files.readString(Paths.get("stubs/data/ignrando.json")));
            espaces.put(idign, espace);
        }
        return espace;
    }

    private static List<JSONObject> liste(JSONObject espace, String type) throws JSONException {
        JSONArray tableau = espace.optJSONArray(type);
        List<JSONObject> objets = new ArrayList<>();
        for (int i = 0; tableau != null && i < tableau.length(); i++) objets.add(tableau.getJSONObject(i));
        return objets;
    }

    /** The objects of the type asked that pass the filter. */
    private static ServeursLocaux.Reponse objets(JSONObject espace, String type, Predicate<JSONObject> filtre) throws JSONException {
        JSONArray objets = new JSONArray();
        for (JSONObject o : liste(espace, type)) {
            if (filtre.test(o)) objets.put(o);
        }
        return json(new JSONObject().put("objets", objets));
    }

    /** A course matches the criterion sent: department, commune, INSEE code or box "latS,lngW;latN,lngE"; approved only when asked. */
    private static boolean trouve(JSONObject parcours, ServeursLocaux.Appel appel) {
        JSONObject lieu = parcours.optJSONObject("localisation");
        if (lieu == null || "1".equals(appel.parametre("approved")) && !parcours.optBoolean("approuve")) return false;
        String critere;
        if ((critere = appel.parametre("departement")) != null) return critere.equals(lieu.optString("departement"));
        if ((critere = appel.parametre("commune")) != null) return critere.equalsIgnoreCase(lieu.optString("libelle_commune"));
        if ((critere = appel.parametre("lieu")) != null) return critere.equals(lieu.optString("insee_commune"));
        if ((critere = appel.parametre("boundingBox")) == null) return false;
        String[] b = critere.split("[,;]");
        double lat = lieu.optDouble("latitude"), lng = lieu.optDouble("longitude");
        return lat >= Double.parseDouble(b[0]) && lng >= Double.parseDouble(b[1])
                && lat <= Double.parseDouble(b[2]) && lng <= Double.parseDouble(b[3]);
    }

    private static ServeursLocaux.Reponse embarquer(JSONObject espace, String action, String id) throws JSONException {
        boolean embarquer = "embarquer".equals(action);
        if (!embarquer && !"desembarquer".equals(action)) return echec("action inconnue");
        for (JSONObject o : liste(espace, "parcours")) {
            if (String.valueOf(o.getInt("id")).equals(id)) {
                o.put("embarque", embarquer);
                return json(new JSONObject().put("result", embarquer ? "Parcours embarqué " : "Parcours débarqué "));
            }
        }
        return echec("parcours inconnu");
    }

    /** A POI or a course sent as XML by the app joins its author's space; the answer gives its new id. */
    private ServeursLocaux.Reponse ajouter(ServeursLocaux.Appel appel, String balise)
            throws IOException, JSONException, SAXException, ParserConfigurationException {
        Element element = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(appel.corps)).getElementsByTagName(balise).item(0);
        if (element == null || element.getAttribute("id_utilisateur").isEmpty()) {
            return json(new JSONObject().put("success", false).put("reason", "id_utilisateur manquant"));
        }
        boolean poi = balise.equals("poi");
        NodeList lats = element.getElementsByTagName("lat"), lngs = element.getElementsByTagName("lng");
        JSONArray trace = new JSONArray();
        for (int i = 0; i < lats.getLength(); i++) {
            trace.put(new JSONObject().put("latitude", Double.parseDouble(lats.item(i).getTextContent()))
                    .put("longitude", Double.parseDouble(lngs.item(i).getTextContent())));
        }
        JSONObject objet = new JSONObject().put("type", poi ? "poi" : "parcours").put("id", ++dernierId)
                .put("titre", texte(element, "titre")).put("description", texte(element, "description"))
                .put("derniere_modification", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
                .put("localisation", new JSONObject(trace.getJSONObject(0).toString())).put("labels", new JSONArray());
        if (poi) {
            objet.getJSONObject("localisation").put("altitude", Double.parseDouble(texte(element, "altitude")));
            objet.put("categories", new JSONArray().put(new JSONObject().put("categorie_code", texte(element, "categorie"))));
        } else {
            objet.put("trace", trace).put("types_sol", new JSONArray()).put("longueur", texte(element, "distance") + " m")
                    .put("embarque", false);
        }
        espace(element.getAttribute("id_utilisateur")).getJSONArray(poi ? "poi" : "parcours").put(objet);
        return json(new JSONObject().put("result", new JSONObject().put("liste_objets", new JSONArray().put(String.valueOf(dernierId)))));
    }

    private static String texte(Element element, String balise) {
        NodeList noeuds = element.getElementsByTagName(balise);
        return noeuds.getLength() == 0 ? "" : noeuds.item(0).getTextContent();
    }

    private static ServeursLocaux.Reponse json(JSONObject reponse) throws JSONException {
        if (!reponse.has("success")) reponse.put("success", true);
        return ServeursLocaux.Reponse.json(200, reponse.toString());
    }

    private static ServeursLocaux.Reponse echec(String message) throws JSONException {
        return json(new JSONObject().put("success", false).put("message", message));
    }
}
