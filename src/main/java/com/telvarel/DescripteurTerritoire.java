/*
 * Describes one map territory: its name and code, a WGS84 bounding box given by its lower-left and
 * upper-right corners, and the zoom levels available for each layer number. The constructor leaves
 * the corners and the centre null. The geometry and logging methods dereference them directly, so
 * these fields must be set before any of those methods is called. The box is used for containment
 * tests, lon/lat and Mercator rectangles, and a width comparison between territories.
 */
package com.telvarel;

import android.graphics.RectF;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * pour la description d'un territoire
 */
class DescripteurTerritoire
{

    String nom;
    String code;     //code du territoire
    String idPyramide;
    String description;
    LocationCoordinate2D centre;
    LocationCoordinate2D coin_inf_gauche ;
    LocationCoordinate2D coin_sup_droit;
    // zooms disponibles par numero de couche
    LinkedHashMap<Integer, Zoom> listeZooms ;

    /**
     * idPyramide is not set here and stays null until assigned.
     */
    DescripteurTerritoire() {
        nom = "";
        code = "";
        description = "";
        listeZooms = new LinkedHashMap<>();
        centre = null;
        coin_inf_gauche = null;
        coin_sup_droit = null ;
    }


    @Override
    public String toString(){
        return this.description;
    }


    /**
     * accesseur couche
     */
    boolean isZoomPourCouche(int nc, int z)
    {
        // Returns false both when no zoom set is registered for layer nc and when that layer's set
        // does not contain z.
        if (listeZooms != null)
        {
            Zoom dz = listeZooms.get(nc);

            if (dz != null)
                return dz.contains(z);
        }
        return false;
    }

    LocationCoordinate2D getCenter(){
        return this.centre;
    }

    String getCode(){
        return this.code;
    }

    /**
     * le point wgs fait il partie de la zone
     */
    boolean contains(LocationCoordinate2D wgs){
        // All four bounds are inclusive, so a point lying exactly on a corner or an edge counts as
        // inside.
        return wgs.getLatitude() >= this.coin_inf_gauche.getLatitude() && wgs.getLatitude() <= this.coin_sup_droit.getLatitude() &&
                wgs.getLongitude() >= this.coin_inf_gauche.getLongitude() && wgs.getLongitude() <= this.coin_sup_droit.getLongitude();
    }

    /**
     * rectangle en coord wgs
     */
    RectF getRectangleLonLat(){
        // Left is the minimum longitude and top is the maximum latitude, so top is greater than
        // bottom; corners (lat 42, lon -5) and (lat 51, lon 8) give RectF(-5, 51, 8, 42).
        RectF rectf = new RectF((float) this.coin_inf_gauche.getLongitude(), (float) this.coin_sup_droit.getLatitude(), (float) this.coin_sup_droit.getLongitude(), (float) this.coin_inf_gauche.getLatitude());
        return rectf;
    }

    private RectF union(DescripteurTerritoire dt){
        RectF rectf = this.getRectangleLonLat();
        rectf.union(dt.getRectangleLonLat());
        return rectf;
    }

    private RectF union(RectF r1){
        RectF rectf = this.getRectangleLonLat();
        rectf.union(r1);
        return rectf;
    }

    boolean moinsDetailleQue(DescripteurTerritoire dt){
        // The wider box in longitude counts as less detailed; with a receiver 13 degrees wide and
        // an argument 2 degrees wide, the result is true.
        return (this.coin_sup_droit.getLongitude() - this.coin_inf_gauche.getLongitude()) >
               (dt.coin_sup_droit.getLongitude() - dt.coin_inf_gauche.getLongitude());
    }


    /**
     * rectangle en coord planes
     */
    RectF getRectangleMercator(){

        //traduction en coord projection mercator
        XY_proj mgi_c1 = Geo_coords.wgs84_vers_mercator(this.coin_inf_gauche);
        XY_proj mgi_c2 = Geo_coords.wgs84_vers_mercator(this.coin_sup_droit);

        // Keeps the orientation of the lon/lat rectangle: x of the lower-left corner on the left,
        // and y of the upper-right corner as top.
        RectF rectf = new RectF((float) mgi_c1.getX(), (float) mgi_c2.getY(), (float) mgi_c2.getX(),(float) mgi_c1.getY()  );

        return rectf;
    }

    void affiche(Logger logger){
        // centre and both corners are dereferenced here, so this throws if any of them is still
        // null.
        logger.debug("-- territoire : "+ String.format("nom:|%s| (%s), code:%s, description:%s\ncentre(%.2f, %.2f), inf gauche:(%.2f, %.2f), sup droit:(%.2f, %.2f)\n" ,
                                                   this.nom, this.idPyramide, this.code, this.description, this.centre.getLongitude(), this.centre.getLatitude(), this.coin_inf_gauche.getLongitude(), this.coin_inf_gauche.getLatitude(), this.coin_sup_droit.getLongitude(), this.coin_sup_droit.getLatitude()) );
        // Writes one debug line per layer, in the LinkedHashMap's insertion order.
        for(Map.Entry<Integer, Zoom> dico: listeZooms.entrySet())
            logger.debug("couche : "+dico.getKey() + ", z[" + dico.getValue().toString() + "]");
        logger.debug("---- zooms");
    }

}
