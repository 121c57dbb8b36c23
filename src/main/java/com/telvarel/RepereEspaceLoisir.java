package com.telvarel;

import java.io.InputStream;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Repères de l'espace loisir
 *
 */

class RepereEspaceLoisir extends Rep_persist implements delegation_transfert {

    final private static Logger logger = Logger.getLogger("OutdoorPOI");
    int id_ign;
    double altitude;

    RepereEspaceLoisir() {
    }


    RepereEspaceLoisir(String cat, int idign, String titre, long date, Coord3 coord) {
        // The date is shown in the default locale as the sub-title; poiData stays null until
        // stocke runs.
        setPosition(coord.coord, true);
        altitude = coord.altitude;
        this.titre = titre;
        sous_titre = java.text.DateFormat.getDateTimeInstance().format(date);
        this.date = date;
        id_ign = idign;
        categorie = cat;

        logger.debug("construction repere ign " + id_ign);
        // le repere est créé : on gere sa persistance
        poiData = null;
    }


    /**
     * On rajoute le repère dans la bas de données (si c'est nécessaire)
     * <p>Et on met à jour son référencement avec la base de données.</p>
     */
    void stocke(boolean enregistre) {
        // creation d'un nouveau file si nécessaire SET

        logger.debug("CREATION REPERE ESPACE LOISIR "+( enregistre?"inutile":"normal"));

        // dans tous les cas  -> on crée un CD_Repere
        // on gere le cas ou le repère existe en spécifiant l'id
        CD_Repere poiDataExistant = DatabaseManagerCloud.getInstance().getRepereByIdIGN(id_ign);
        // A match on IGN id in another category is only logged; in that case a new record is
        // created below.
        if ((poiDataExistant != null) && (!categorie.equals(poiDataExistant.categorie)))
            // le repère existe dans une autre catégorie
            logger.debug("le repere existe déjà DANS UNE AUTRE CATÉGORIE");
        if (enregistre) logger.debug("existe");
        else logger.debug("n'existe pas");


        // The stored record is reused only when both id and category match, so there is never a
        // duplicate within one category.
        if ((poiDataExistant != null) && (categorie.equals(poiDataExistant.categorie))) {
            // le repere existe déjà dans la bonne catégorie, on le réutilise
            logger.debug("le repere de mêm catégorie " + categorie + "existe déjà dans la base ????");
            poiData = poiDataExistant;
        } else {
            logger.debug("le repere n'existe pas encore dans la base");
            poiData = new CD_Repere_file(this, categorie,
                    true, false, false,
                    ModeleCartes.getInstance().getZoomCourant());

        }
    }


    /**
     * On remplit les données avec les informations de CD_Repere_file
     */
    void updateCD() {
        // poiData must be set first, through stocke or the constructor path; otherwise this throws
        // NullPointerException.
        poiData.titre = titre;
        poiData.sous_titre = sous_titre;
        poiData.date = date;  // date de modif

        poiData.longitude = (float) position.getWgs84().getLongitude();
        poiData.latitude = (float) position.getWgs84().getLatitude();
        poiData.altitude = (float) altitude ;
        poiData.infos_detail = infos_detail;
        // on sauvegarde les données persistantes dans la base
        poiData.sync();
    }

    @Override
    String getAltitudeAsString() {
        // Locale.US keeps the format the same on every device; the altitude is rounded to whole
        // meters, e.g. 1234.6 gives "1235m".
        return String.format(Locale.US,"%.0fm", poiData.getAltitude()) ;
    }


    /**
     * Interprète le détail d'un POI reçu en JSON (titre, description, localisation,
     * catégories, labels, auteur, photos, vidéos, sons...) et met à jour le repère.
     *
     * @param jspoi objet JSon à interpreter
     */
    private void parseDetail(JSONObject jspoi) {

        StringBuilder sb = new StringBuilder();
        Coord3 c3 ;
        long date_s ;

        JSONObject localisation = jspoi.optJSONObject("localisation");
        // position en WGS84
        if (localisation != null) {
            double longitude = localisation.optDouble("longitude");
            double latitude = localisation.optDouble("latitude");
            // Missing longitude or latitude gives NaN through optDouble; only altitude falls back
            // to 0.
            double altitude = localisation.optDouble("altitude", 0);
            c3 = new Coord3(longitude,latitude,altitude) ;
            // The coordinate keys are removed so the Localisation block below lists only the
            // remaining fields.
            localisation.remove("longitude") ;
            localisation.remove("latitude") ;
            localisation.remove("altitude") ;
        }
        else c3 = null ;

        date_s = EspaceLoisir.parseDate(jspoi, "derniere_modification");

        double altitude = jspoi.optDouble("altitude", 0);
        // Top-level altitude fills in only a missing (zero) altitude and never overwrites a known
        // one.
        if ((this.altitude == 0) && (altitude != 0))
            this.altitude = altitude ;

        // on met à jour la position, la date...
        if (date_s != date) {
            date = date_s ;
            titre = jspoi.optString("titre");
            sous_titre = java.text.DateFormat.getDateTimeInstance().format(date);
            if (c3 != null) {
                setPosition(c3.coord,true);
                this.altitude = c3.altitude ;
            }
        }

        sb.append(EspaceLoisir.formaterChaine("Description", jspoi.optString("description")));

        if (localisation != null) {
            sb.append(EspaceLoisir.formaterMultiligne("Localisation", localisation));
        }
        sb.append(EspaceLoisir.formaterLigneCategories("Catégories", jspoi.optJSONArray("categories")));
        sb.append(EspaceLoisir.formaterChaine("Url Image", jspoi.optString("url_image")));
        sb.append(EspaceLoisir.formaterLigne("Labels", jspoi.optJSONArray("labels")));
        sb.append(EspaceLoisir.formaterChaine("Note moyenne", jspoi.optString("note_moyenne")));
        JSONObject auteur = jspoi.optJSONObject("auteur");
        // The author's idign is removed so it does not appear in the formatted details.
        if (auteur != null)
            auteur.remove("idign") ;
        sb.append(EspaceLoisir.formaterMultiligne("Auteur", auteur));

        JSONArray photos = jspoi.optJSONArray("photos");
        if (photos != null)
            sb.append(EspaceLoisir.formaterMultiligne("Photos", photos));
        JSONArray videos = jspoi.optJSONArray("videos");
        if (videos != null)
            sb.append(EspaceLoisir.formaterMultiligne("Vidéos", videos));
        JSONArray sons = jspoi.optJSONArray("sons");
        if (sons != null)
            sb.append(EspaceLoisir.formaterMultiligne("Sons", sons));

        logger.debug("MESSAGE");
        infos_detail = sb.toString();

        // Writes to the database and refreshes any open lists on every parse, even when the date
        // did not change.
        updateCD();

        // on demande l'actualisation si la liste est affichée
        PoiCategoryListActivity.reactualise();
        PoiListActivity.reactualise();
    }
    @Override
    public boolean retour_transfert(InputStream data, Transfert_http.HttpStatusResponse codeErreur) {
        logger.debug("retour_transfert detail repel : taille " + codeErreur.tailleReponse + ", code reponse " + codeErreur.codeReponse);
        // Notifies that the detail arrived before parsing, even for a null body or an HTTP error.
        EspaceLoisir.getInstance().nouveauDetailPoiRecu();
        if (data != null)
            parseJson(data);
        return true;
    }

    boolean parseJson(InputStream data) {

        String json = EspaceLoisir.streamToJson(data);

        logger.debug("actualisation detail repere "+id_ign );
        try {
            // On transforme cette chaîne en un objet JSON : ce dernier pourra être exploité plus facilement et rapidement
            JSONObject root = new JSONObject(json);
            // The detail is applied only when success is true and objet has type "poi"; a JSON
            // error is logged, and true is always returned.
            boolean succes = root.optBoolean("success");
            logger.debug("success "+succes);
            if (succes) {
                JSONObject o = null;
                try {
                    o = root.getJSONObject("objet");
                } catch (JSONException e) {
                    logger.debug("JSON Parse pas d'objet " + e);
                }
                if ((o != null) && ("poi".equals(o.optString("type")))) {
                    parseDetail(o) ;
                }
            }
        } catch (JSONException e) {
            logger.debug("JSON Parse Error " + e);
            e.printStackTrace();
        }
        return true;

    }


    /**
     * partie verbose de la trace
     */
    void affiche() {
        logger.debug("affiche repere");
        logger.debug("id : " + id_ign);
        logger.debug("titre : " + titre);
        logger.debug("sous titre : " + sous_titre);

        if (date != 0)
            logger.debug("date : " + new Date(date));
        logger.debug("altitude : " + altitude);
        logger.debug("categorie : " + categorie);
    }


}
