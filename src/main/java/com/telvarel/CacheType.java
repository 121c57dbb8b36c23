package com.telvarel;

import java.util.ArrayList;
import java.util.List;

/**
 * Énumération des différents types de cache adressables par leurs couches respectives
 *
 */
public enum CacheType {
	/** Cache général, toutes les couches */
	CACHE_ALL,
	/** Cache de consultation, couches 1, 3 et -128 */
	CACHE_CONSULT,
	/** Cache de consultation, couche 1 seulement */
	CACHE_CONSULT_IGN,
	/** Cache de provisionnement, couches 2 et 3 */
	CACHE_PROV,
    /** Cache de consultation et de provisionnement, couches 1, 2 et 3 */
    CACHE_CONSULT_PROV,
	/** Cache de provision de cartes du littoral, couche 4 */
	CACHE_LITTO,
	/** Cache de provision de cartes OACI, couche 8 */
	CACHE_OACI,
	/** Cache de provision de cartes Belgique, couche 16 */
	CACHE_BELGIQUE,
	/** Cache de provision de cartes Suisse, couche 32 */
	CACHE_SUISSE;

    /**
     * Layer bytes to query for a cache type. CACHE_ALL falls to default and yields an empty list.
     * Keep these sets in step with the sums in CacheSize.actualiseCacheSizes.
     */
    final static List<Byte> getBaseQueryList(CacheType cacheType) {
        List<Byte> couches = new ArrayList<Byte>();

        switch (cacheType) {
            case CACHE_CONSULT:
                couches.add((byte) 1);
                couches.add((byte) 3);
                // The byte -128 is the special layer, as in the indice switch of CacheSize.
                couches.add((byte) -128);
                break;
            case CACHE_CONSULT_IGN:
                couches.add((byte) 1);
                break;
            case CACHE_PROV:
                couches.add((byte) 2);
                couches.add((byte) 3);
                break;
            case CACHE_CONSULT_PROV:
                couches.add((byte) 1);
                couches.add((byte) 2);
                couches.add((byte) 3);
                break;
            case CACHE_LITTO:
                couches.add((byte) 4);
                break;
            case CACHE_OACI:
                couches.add((byte) 8);
                break;
            case CACHE_BELGIQUE:
                couches.add((byte) 16);
                break;
            case CACHE_SUISSE:
                couches.add((byte) 32);
                break;
            default:
                break;
        }
        return couches;
    }
}
