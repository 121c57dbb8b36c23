/*
 * Holds string ids for several map sources and a table of names for numeric map numbers. toString
 * turns a number into its registered name, or into its decimal text when none is registered.
 */
package com.telvarel.maps.domain;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Maps {

    public static final String SPAIN_IGN = "IGN_ES";
    public static final String BELGIUM_IGN = "IGN_BE";
    public static final String SWISS_TOPO = "Swiss";
    public static final String GERMANY_BKG = "BKG_DE";
    public static final String NORWAY_KARTVERKET = "KV_NO";
    public static final String CATALUNYA_ICC = "ICC";

    /**
     * Arrays.asList gives a fixed-size list, so set works but add or remove throws
     * UnsupportedOperationException.
     */
    public static final List<String> PAID_MAP_IDS = Arrays.asList(
            CATALUNYA_ICC,
            GERMANY_BKG,
            NORWAY_KARTVERKET,
            SPAIN_IGN,
            SWISS_TOPO);
    /**
     * Not final, so the reference can be replaced at runtime; both numbers also have names in
     * MAP_NUMBERS.
     */
    public static List<Integer> REDIRECTED_IGN_MAPS =
            Arrays.asList(
                    10,
                    22);


    /**
     * Filled once, by the static block below, when the class loads.
     */
    private static final Map<Integer, String> MAP_NUMBERS = new HashMap<>();

    static {
        MAP_NUMBERS.put(10, "IGN Cartes IGN");
        MAP_NUMBERS.put(22, "IGN Scan 25");
        MAP_NUMBERS.put(14, "IGN Plan V2");
        MAP_NUMBERS.put(12, "IGN Cadastre");
        MAP_NUMBERS.put(24, "IGN Cadastre vectoriel");
        MAP_NUMBERS.put(11, "IGN Satellite");
        MAP_NUMBERS.put(30, "IGN Littoral");
        MAP_NUMBERS.put(32, "IGN OACI");
        MAP_NUMBERS.put(49, "IGN ESRI");
    }

    public static String toString(int mapNumber) {
        String mapName = MAP_NUMBERS.get(mapNumber);
        // Unknown numbers fall back to their decimal text, e.g. 99 gives "99", while 22 gives "IGN
        // Scan 25".
        if (mapName == null) {
            return Integer.toString(mapNumber);
        } else {
            return mapName;
        }
    }

}
