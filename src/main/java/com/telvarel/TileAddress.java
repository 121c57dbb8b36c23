/*
 * Holds a tile's layer, zoom, column and row, and moves between parent and child tiles, where each
 * zoom step halves or doubles the indices.
 */
package com.telvarel;

/**
 * Adresse d'une tuile : couche, niveau de zoom, colonne (xlon) et ligne (ylat).
 */
public class TileAddress {

    public int layerId;
    public int zoom;
    public int xlon;
    public int ylat;

    public TileAddress() {
    }

    public TileAddress(int layerId, int zoom, int xlon, int ylat) {
        this.layerId = layerId;
        this.zoom = zoom;
        this.xlon = xlon;
        this.ylat = ylat;
    }

    public TileAddress(TileAddress autre) {
        this(autre.layerId, autre.zoom, autre.xlon, autre.ylat);
    }

    /** Tuile du niveau supérieur (zoom - 1) qui contient celle-ci. */
    TileAddress createSup() {
        // Shifting right by one halves each index, rounding down: x=5, y=2 at zoom 10 becomes x=2,
        // y=1 at zoom 9.
        return new TileAddress(layerId, zoom - 1, xlon >> 1, ylat >> 1);
    }

    /** Décalage à gauche : devient la première (haut gauche) des 4 tuiles du niveau zoom + 1. */
    void decalGauche() {
        // Changes this object in place: x=3 at zoom 4 becomes x=6 at zoom 5, and the other
        // children are at x+1 and y+1.
        zoom++;
        xlon <<= 1;
        ylat <<= 1;
    }

    /** Clé couche/zoom/x/y. */
    @Override
    public String toString() {
        return layerId + "/" + zoom + "/" + xlon + "/" + ylat;
    }
}
