/*
 * Maps one map marker to a database row through ORMLite and turns that row back into a marker
 * object. Each constructor except the no-argument one copies values from a Repere_pos or from
 * explicit arguments, then inserts the row at once through the marker DAO. Each setter changes one
 * field and then calls sync, which updates the whole row, so the row must already exist. restaurer
 * rebuilds a Repere_pos whose subclass depends on positionMutable, the category id and id_ign.
 */
package com.telvarel;

import android.net.Uri;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;

/**
 * Modèle de donnes d'un repere
 */
@DatabaseTable
public class CD_Repere {
    static final Logger logger = Logger.getLogger(CD_Repere.class);

    /**
     * The database fills this on create, and it is 0 until then; update and delete find the row by
     * it.
     */
    @DatabaseField(generatedId = true)
    int repere_id;

    @DatabaseField
    String titre;
    @DatabaseField
    String sous_titre;

    @DatabaseField
    int id_ign = 0; // permet de conserver l'id ign d'un waypoint  (0 = pas un waypoint officiel)
    /** date de création en millisecondes depuis 1970 */
    @DatabaseField
    long date = 0;

    @DatabaseField
    String photos;

    @DatabaseField
    String infos_detail;

    @DatabaseField
    int zoom;

    /**
     * Among the constructors, only a RepereEspaceLoisir source sets this; the others leave 0.
     */
    @DatabaseField
    float altitude;
    @DatabaseField
    float latitude;
    @DatabaseField
    float longitude;

    /**
     * Only the category's id is stored in this row; the getters below refresh the object before
     * reading its other fields.
     */
    @DatabaseField(foreign = true)
    CD_Categorie_repere categorie;

    @DatabaseField
    boolean visible;

    /*
     * true si la position du repère est définie par l'utilisateur
     */
    @DatabaseField
    boolean positionMutable;

    /*
     * true si le repere peut être supprimé
     */
    @DatabaseField
    boolean supprimable;

    /**
     * Looks the category up by its string id, copies the marker's values, then inserts the row. An
     * SQLException from the lookup comes before any field is copied, so the object keeps all its
     * defaults and no row is inserted; any SQLException is only printed.
     */
    CD_Repere(Repere_pos rep, String cat, boolean vis, boolean posimut, boolean suppr, int zoom)
    {
        logger.debug("---1---");
        try {
            CD_Categorie_repere cət = (CD_Categorie_repere) DatabaseManager.getInstance().getHelper().getCategorieRepereDao().queryForId(cat);
            titre = rep.titre;
            sous_titre = rep.sous_titre;
            infos_detail = rep.infos_detail;
            this.zoom = zoom;
            date = rep.date;
            // The cast to float keeps about seven significant digits: near 45 degrees one float
            // step is 2^-18, about 0.0000038 degrees, roughly 0.4 m of latitude.
            latitude = (float) rep.position.getWgs84().getLatitude();
            longitude = (float) rep.position.getWgs84().getLongitude();
            categorie = cət;
            visible = vis;
            positionMutable = posimut;
            supprimable = suppr;
            // id_ign 0 marks a marker that is not an official waypoint; restaurer and the file
            // subclass's naming both test it.
            if (rep instanceof RepereEspaceLoisir) {
                RepereEspaceLoisir rep_ign = (RepereEspaceLoisir) rep;
                id_ign = rep_ign.id_ign;
                altitude = (float) rep_ign.altitude;
            } else {
                id_ign = 0;
            }

            DatabaseManager.getInstance().getHelper().getRepereDao().create(this);
            logger.debug(this.toString());
        }
        catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as above, but the caller supplies the category object, so no lookup is made.
     */
    CD_Repere(Repere_pos rep, CD_Categorie_repere cat, boolean vis, boolean posimut, boolean suppr, int zoom)
    {
        logger.debug("---2---");
        try {
            titre = rep.titre;
            sous_titre = rep.sous_titre;
            infos_detail = rep.infos_detail;
            this.zoom = zoom;
            date = rep.date;
            latitude = (float) rep.position.getWgs84().getLatitude();
            longitude = (float) rep.position.getWgs84().getLongitude();
            categorie = cat;
            visible = vis;
            positionMutable = posimut;
            supprimable = suppr;
            if (rep instanceof RepereEspaceLoisir) {
                RepereEspaceLoisir rep_ign = (RepereEspaceLoisir) rep;
                id_ign = rep_ign.id_ign;
                altitude = (float) rep_ign.altitude;
            } else {
                id_ign = 0;
            }

            DatabaseManager.getInstance().getHelper().getRepereDao().create(this);
        }
        catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the constructors above, date and id_ign are not copied and stay 0, and an
     * SQLException from the insert reaches the caller.
     */
    CD_Repere(String titre, String stitre, String details, Geo_coords pos, CD_Categorie_repere cat, boolean vis, boolean posimut, boolean suppr, int zoom) throws SQLException
    {
        logger.debug("---0---");
        this.titre = titre;
        sous_titre = stitre;
        infos_detail= details;
        this.zoom = zoom;
        latitude = (float) pos.getWgs84().getLatitude();
        longitude = (float) pos.getWgs84().getLongitude();
        categorie = cat;
        visible = vis;
        positionMutable = posimut;
        supprimable = suppr;

        DatabaseManager.getInstance().getHelper().getRepereDao().create(this);
    }

    /**
     * ORMLite needs a no-argument constructor to build objects from the rows it reads.
     */
    CD_Repere() {
    }

    int getZoom()
    {
        return zoom;
    }

    @Override
    public String toString()
    {
        return String.format("%s %s %s %f %f %s", titre, sous_titre, infos_detail, latitude, longitude, categorie.nom);
    }

    /**
     * refresh reloads the category's columns by its id, so the value is current even when the
     * foreign object held only an id; if the refresh fails, whatever is already in memory is
     * returned.
     */
    String getCodePicto()
    {
        try {
            DatabaseManager.getInstance().getHelper().getCategorieRepereDao().refresh(categorie);
        }
        catch (SQLException e) {
            e.printStackTrace();
        }
        return categorie.getCodePicto();
    }

    String getCategorieName()
    {
        try {
            DatabaseManager.getInstance().getHelper().getCategorieRepereDao().refresh(categorie);
        }
        catch (SQLException e) {
            e.printStackTrace();
        }
        return categorie.getNom();
    }

    /**
     * Each setter writes the whole row, so changing three fields costs three updates.
     */
    void setTitre(String t)
    {
        titre = t;
        sync();
    }

    void setPhoto(String p)
    {
        photos = p;
        sync();
    }

    void setSousTitre(String p)
    {
        sous_titre = p;
        sync();
    }

    /** ms depuis 1970 */
    void setDate(long p)
    {
        date = p;
        sync();
    }

    void setInfosDetail(String p)
    {
        infos_detail = p;
        sync();
    }

    void setAltitude(float a)
    {
        altitude =a;
        sync();
    }

    float getAltitude()
    {
        return altitude;
    }

    void setCategorie(CD_Categorie_repere cr)
    {
        categorie = cr;
        sync();
    }

    /**
     * update writes every mapped column of the row matched by repere_id.
     */
    void sync(boolean majcloud)
    {
        try {
            DatabaseManager.getInstance().getHelper().getRepereDao().update(this);
            logger.debug("sync cd");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    void sync()
    {
        sync(true);
    }

    void delete()
    {
        try {
            DatabaseManager.getInstance().getHelper().getRepereDao().delete(this);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * positionMutable is tested before any category: a mutable marker gives Rep_balise in
     * REPERES_BALISE and Rep_manuel in every other category, even REPERES_RECHERCHE. A fixed
     * marker in an IGN waypoint category gives RepereEspaceLoisir only when id_ign is non-zero;
     * with id_ign 0 it falls through to Rep_persist.
     */
    Repere_pos restaurer()
    {
        Repere_pos rp = null;

        logger.debug(titre + " " + visible + " " + photos);

        // il faut instancier le modèle en fonction de la catégorie ou positionmutable
        if (positionMutable) {
            if (categorie.id.equals("REPERES_BALISE"))
                rp = new Rep_balise();
            else
                rp = new Rep_manuel();
        } else if (categorie.id.equals("REPERES_RECHERCHE"))
            rp = new Rep_rech();
        else if (categorie.id.equals("REPERES_DATA_AVL"))
            rp = new RepereDataAvl();
        else if (categorie.id.equals("REPERES_TERRITOIRES"))
            rp = new Rep_rech();
        else if (Mag_reperes_traces.isIgnWaypointCategory(categorie.id) && id_ign != 0)
            rp = new RepereEspaceLoisir();
        else
            rp = new Rep_persist();


        rp.titre = titre;
        rp.sous_titre = sous_titre;
        rp.infos_detail= infos_detail;
        rp.date = date;
        rp.setPosition(new Geo_coords(new LocationCoordinate2D(latitude, longitude)),false);
        // poiData links the rebuilt marker back to this record.
        rp.poiData = this;
        // A null or empty photos value leaves rp.photo as the new object set it.
        if (photos != null && photos.length() > 0)
            rp.photo = Uri.parse(photos);
        rp.categorie = categorie.id;
        if (rp instanceof RepereEspaceLoisir)
        {
            RepereEspaceLoisir rp_ign = (RepereEspaceLoisir)rp;
            rp_ign.id_ign = this.id_ign ;
            rp_ign.altitude = this.altitude ;
        }

        return rp;
    }

    /**
     * Only an actual change is written, with false as the flag, which the file subclass passes on
     * to its file update.
     */
    void setVisible(boolean v)
    {
        if (visible != v)
        {
            visible = v;
            sync(false);
        }
    }

    boolean getVisible()
    {
        return visible;
    }

    /**
     * Unlike setVisible, this always writes, since the value always changes.
     */
    boolean toggleVisible()
    {
        visible = ! visible;
        sync(false);
        return visible;
    }

    /**
     * The current map zoom is stored with the new position and replaces the zoom given at
     * creation.
     */
    void updatePosition(Geo_coords pos)
    {
        latitude = (float) pos.getWgs84().getLatitude();
        longitude = (float) pos.getWgs84().getLongitude();
        zoom = ModeleCartes.getInstance().getZoomCourant();
        sync();
    }

}
