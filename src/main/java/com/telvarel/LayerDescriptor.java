package com.telvarel;

import java.util.HashMap;
import java.util.Map;

/**
 * Descripteur d'une couche:
 *  ce qu'il y a dans presque une ligne du descripteur de pyramide
 */
public class LayerDescriptor {
    String nom = "";
    String idPyramide = "";
    String code = "";
    String copyright = "";
    String proxy = "";
    /**
     * Image format of the tiles, jpeg by default.
     */
    String t_img = "jpeg";    // jpeg/png8
    int indice = 0;         // en position dans les couches disponibles
    int cch_z_inf = 0;      // zoom le plus petit dispo dans cache
    int cch_z_sup = 0;      // zoom le plus grand dispo dans cache
    boolean opaque = false; // pour separer fonds et calques
    /**
     * Selects the row/column tile addressing used by the scanned IGN maps.
     */
    boolean rowcol = false;// true pour les cartes scan en IGN 
    boolean selectionnable = true;
    /**
     * Per-zoom URL descriptions, keyed by zoom level; null when none were given, which affiche
     * skips.
     */
    HashMap<Integer,DescripteurURL> descrURL = null;
    /**
     * Null means no WMTS offset; affiche prints "no" in that case.
     */
    XY_proj offsetWMTS = null;

    LayerDescriptor() {
    }

    public String getNom() {
        return nom;
    }

    public int getIndice() {
        return indice;
    }

    public boolean isOpaque() {
        return opaque;
    }

    public boolean isSelectionnable() {
        return selectionnable;
    }

    void affiche(Logger logger) {
        // Zoom bounds and index are printed on two digits, for example cch_z(05,18).
        logger.debug("-- couche : " + String.format("nom:|%s| (%s) (copyright %s), indice:%02d, t_img:%s, code:%s, proxy:%s,opaque:%b, cch_z(%02d,%02d),rowcol:%b, offset(%s)\n"
                , nom, idPyramide, copyright
                , indice, t_img, code, proxy, opaque
                , cch_z_inf, cch_z_sup
                , rowcol,(offsetWMTS==null ? "no" : offsetWMTS.toString())));
        if(descrURL!=null) {
            for(Map.Entry<Integer,DescripteurURL> urlEntry :  descrURL.entrySet()) {
                DescripteurURL descriptionURL =urlEntry.getValue();
                logger.debug("zoom : " + urlEntry.getKey());
                descriptionURL.affiche(logger);
            }
        }
    }
}
