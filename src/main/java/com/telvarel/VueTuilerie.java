/*
 * Holds, for each map layer, its list of zoom levels with a selection flag and a tile count, and
 * is built in one of three ways: from an Emprise (a selection bitmask per layer), from a
 * PurgeCoucheZoom nested map, or empty and then filled with add. getTuileSet packs the selections
 * back into one bitmask per layer id. createVueParPyramide regroups the same layer entries by
 * pyramid. The couche parameter of get, getSize and getNomCouche is a position in tableTuiles, not
 * a layer id.
 */
package com.telvarel;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * la couche et ses zooms, couche plurielle si qqs zooms decoches
 * exemple c1 z[0 1 2 ...]
 * PUBLIC pour la gestion hors component
 */
public class VueTuilerie
{
    /**
     * One layer id together with its zoom entries, kept in the order the building constructor
     * added them.
     */
    class InfoLayerZooms
        {
        Zoom
                plage;
        int
                couche;
        ArrayList <InfoZoom>
                listeInfoZoom;

        InfoLayerZooms (int c, ArrayList <InfoZoom> l)
            {
            couche = c;
            listeInfoZoom = l;
            }

        /**
         * Packs the selected zooms into an int where bit z is set when zoom z is selected; for
         * example, with zooms 12 and 14 selected the result is 4096 + 16384 = 20480. Java masks
         * the shift count to 5 bits, so only zooms 0 to 30 map to distinct positive bits.
         */
        int  infosZoom2intset ()
            {
            int
                    intset = 0;

            for (InfoZoom iz : listeInfoZoom)
                {
                    int
                        p2 = 1 << iz.zoom;

                if (iz.select) intset |= p2;
                }
            return intset;
            }

        /**
         * Reverse of infosZoom2intset: it builds a new list from plage.maxi down to plage.mini,
         * with each entry flagged by its bit in zoomset. nbTuiles stays 0, and listeInfoZoom is
         * left untouched.
         */
        ArrayList<InfoZoom> intset2infosZoom (int zoomset, Zoom plage)
            {// décompacter
            ArrayList<InfoZoom> al = new ArrayList<InfoZoom> ();
            boolean
                    ok;

            for (int z = plage.maxi; z >= plage.mini; z--)
                {
                ok = (1 << z & zoomset) != 0;
                al.add (new InfoZoom (z, ok));
                }
            return al;
            }

        /**
         * Sums the tile counts of the selected zooms rather than counting zooms; for example,
         * selected zooms with 10 and 40 tiles give 50.
         */
        int getNbSelect ()
            {
            int
                    nb = 0;

            for (InfoZoom iz : listeInfoZoom)
                {
                if (iz.select) nb += iz.nbTuiles;
                }
            return nb;
            }

        }

    class InfoZoom
        {
        int zoom;   //z croissant
        boolean select;
        int nbTuiles;

        InfoZoom (int z, boolean sel)
            {
            zoom = z;
            select = sel;
            }

        /**
         * Used by both loading constructors, so that getNbSelect has tile counts to add up.
         */
        InfoZoom (int z, boolean sel, int nb)
            {
            zoom = z;
            select = sel;
            nbTuiles = nb;
            }

        /**
         * Flips the flag in place and returns the new state.
         */
        boolean toggleSelect ()
            {
            select = !select;
            return select;
            }
        }

    /**
     * Insertion order is the index order used by all the accessors below.
     */
    ArrayList <InfoLayerZooms>
            tableTuiles;

    VueTuilerie ()
        {
        tableTuiles = new ArrayList <InfoLayerZooms> ();
        }

    void add (InfoLayerZooms icz)
        {
        tableTuiles.add (icz);
        }

    VueTuilerieParPyramide createVueParPyramide ()
        {
        VueTuilerieParPyramide
                vpp = new VueTuilerieParPyramide (this.tableTuiles);
        return vpp;
        }


    private static final Logger
            logger = Logger.getLogger (VueTuilerie.class);

    /**
     * For each layer it walks zmax down to zmin, so index 0 is the highest zoom. The flag comes
     * from the layer's zselect bitmask and the count comes from emprise.nbTuilesZoom, which
     * depends only on z and so is the same for every layer. Layer order follows the HashMap
     * iteration order.
     */
    VueTuilerie (Emprise emprise)
        {
        tableTuiles = new ArrayList <InfoLayerZooms> ();

        for (HashMap.Entry<Integer, Emprise.ZoomSet>
                ent : emprise.tuilerie.entrySet())
            {
            int
                    couche = ent.getKey();
            ArrayList <InfoZoom>
                    infosZoomCouche = new ArrayList <InfoZoom> ();
            int
                    zmax = ent.getValue().zmax,
                    zmin = ent.getValue().zmin;

            for (int z = zmax; z >= zmin; z--)  // z decroi
                {
                boolean
                        sel = 0 !=
                                ((ent.getValue().zselect) & (1 << z));
                int
                        nbTui = emprise.nbTuilesZoom (z);
                InfoZoom
                        iz = new InfoZoom (z, sel, nbTui);
                infosZoomCouche.add (iz);
                }
            tableTuiles.add
                    (new InfoLayerZooms (couche, infosZoomCouche));
            logger.debug ("Ajouter une InfoLayerZooms " + couche);
            }
        }

    /**
     * Maps each layer id to its selection bitmask; if two entries share an id, the later one
     * overwrites the earlier.
     */
    HashMap<Integer, Integer>
            getTuileSet ()
        {   // couche, Set<zrack>
        HashMap<Integer, Integer>
                res = new HashMap<Integer, Integer> ();

        for (InfoLayerZooms tier : tableTuiles)
            {
            res.put (tier.couche, tier.infosZoom2intset ());
            }
        return res;
        }

    /**
     * Zoom order here follows the inner map's iteration order, not the descending order of the
     * Emprise constructor.
     */
    VueTuilerie (PurgeCoucheZoom pcz)
        {
        tableTuiles = new ArrayList <InfoLayerZooms> ();

        for (HashMap.Entry<Integer, HashMap<Integer, PurgeCoucheZoom.Info>>
                ent : pcz.mapCZInfo.entrySet())
            {
            int
                    couche = ent.getKey();
            ArrayList <InfoZoom>
                    infosZoomCouche = new ArrayList <InfoZoom> ();

            for (HashMap.Entry<Integer, PurgeCoucheZoom.Info>
                    ent_zoom : ent.getValue ().entrySet ())
                {
                int
                        zoom = ent_zoom.getKey();
                PurgeCoucheZoom.Info
                        info = ent_zoom.getValue ();
                InfoZoom
                        iz = new InfoZoom (zoom, info.select, info.nb);
                infosZoomCouche.add (iz);
                }
            tableTuiles.add
                    (new InfoLayerZooms (couche, infosZoomCouche));
            }
        }

    private int zoomForIndice (int indice)  // << zoom index
        {
        //18 17 16
        return 0;
        }

    /**
     * couche is an index into tableTuiles, and an index out of range throws
     * IndexOutOfBoundsException.
     */
    int getSize (int couche)
        {
        return this.tableTuiles.get (couche).listeInfoZoom.size();
        }

    InfoZoom get (int couche, int indice)
        {
        return this.tableTuiles.get (couche).listeInfoZoom.get (indice);
        }

    InfoLayerZooms get (int couche)
        {
        return this.tableTuiles.get (couche);
        }

    /**
     * Turns the table index into the stored layer id, then reads the layer name from
     * PyramidConfig.layerHashMap.
     */
    String getNomCouche (int cl_cour)
            // dans la table, couche= index, cl_cour= id dans la BD
        {
        int
                id_layer = this.tableTuiles.get (cl_cour).couche;
        return PyramidConfig.layerHashMap.get (id_layer).nom;
        }

    int getNbCouches ()
        {
        return this.tableTuiles.size();
        }

    }
