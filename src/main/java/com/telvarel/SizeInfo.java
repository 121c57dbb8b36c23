/*
 * Holds a tile count and byte size for one cache or a total; add folds another SizeInfo into this
 * one in place, so chained calls sum several caches.
 */
package com.telvarel;

/**
 * Nombre de tuiles et taille (octets) d'un cache ou d'un cumul de caches.
 */
public class SizeInfo {

    long number;
    long taille;

    SizeInfo() {
    }

    SizeInfo(long number, long taille) {
        this.number = number;
        this.taille = taille;
    }

    /**
     * Copies the cache's tile count and byte size.
     */
    SizeInfo(CD_Cache cache) {
        this(cache.tuiles, cache.taille);
    }

    /** Ajoute other (ignoré s'il est null) et rend this pour enchaîner les ajouts. */
    SizeInfo add(SizeInfo other) {
        if (other != null) {
            number += other.number;
            taille += other.taille;
        }
        return this;
    }
}
