/*
 * Splits a flat list of layer entries into groups of consecutive layers that share the same
 * pyramid key from PyramidConfig.layerHashMap. Each group gets its own VueTuilerie, and callers
 * then reach groups by their position. The entries are shared by reference, so toggling a zoom
 * through a group changes the source list's entry too.
 */
package com.telvarel;

import java.util.ArrayList;

class VueTuilerieParPyramide
    {

    static class PyramideTuilerie
        {
        String
                pyramide;
        VueTuilerie
                vueTuilerie;

        PyramideTuilerie (String pyra, VueTuilerie vt)
            {
            pyramide = pyra;
            vueTuilerie = vt;
            }
        }

    ArrayList <PyramideTuilerie>
            tablePyramideTuilerie =
            new ArrayList <PyramideTuilerie> ();

    /**
     * Opens a new group each time a layer's pyramid key differs from the previous one, so only
     * adjacent layers merge; for example, keys A, A, B, A give three groups: A with 2 layers, B
     * with 1, A with 1.
     */
    VueTuilerieParPyramide (ArrayList <VueTuilerie.InfoLayerZooms> tieTuilerie)
        {
        for (VueTuilerie.InfoLayerZooms icz: tieTuilerie)
            logger.debug ("InfoLayerZooms couche " + icz.couche);
        String
                pyra_cour = "inconnue";
        VueTuilerie
                vt = null;

        for (VueTuilerie.InfoLayerZooms icz: tieTuilerie)
            {
            String
                    pyra2 = PyramidConfig.
                            layerHashMap.get (icz.couche).idPyramide;
            logger.debug ("pyra_cour " + pyra2);

            if (!pyra2.equals (pyra_cour))
                {
                vt = new VueTuilerie();
                tablePyramideTuilerie.add (
                        new PyramideTuilerie (pyra2, vt));
                pyra_cour = pyra2;
                }
            // vt is always the group opened most recently, so the layer joins the current run.
            vt.add (icz);
            }
        }


    String getClePyramide (int idx_pyra)
        {
        return this.tablePyramideTuilerie.get (idx_pyra).pyramide;
        }

    VueTuilerie getVueTuiles (int idx_pyra)
        {
        return this.tablePyramideTuilerie.get (idx_pyra).vueTuilerie;
        }

    int getTailleTablePyramide ()
        {
        return this.tablePyramideTuilerie.size();
        }

    /**
     * Number of layers in the group at idx_pyra.
     */
    int getTailleTableInfoCoucheZooms (int idx_pyra)
        {
        return this
                .tablePyramideTuilerie.get(idx_pyra).vueTuilerie.getNbCouches ();
        }

    private static final Logger
            logger = Logger.getLogger (VueTuilerieParPyramide.class);

    /**
     * Debug dump of every group, its layers and their zoom levels.
     */
    void affiche ()
        {
        logger.debug ("affiche tablePyramideTuilerie");
        logger.debug ("taille " + tablePyramideTuilerie.size());

        for (PyramideTuilerie pt : tablePyramideTuilerie)
            {
            logger.debug ("cle pyramide " + pt.pyramide);
            for (VueTuilerie.InfoLayerZooms icz : pt.vueTuilerie.tableTuiles)
                {
                logger.debug ("couche " + icz.couche);
                for (VueTuilerie.InfoZoom iz : icz.listeInfoZoom)
                    {
                    logger.debug ("zoom " + iz.zoom);
                    }
                }
            }
        logger.debug ("fin affiche tablePyramideTuilerie");

        }

    }
