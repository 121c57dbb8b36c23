/*
 * Contract a go-to target meets: anchor position, selected-layer visibility, zoom and resolution
 * setup.
 */
package com.telvarel;

/**
 * Interface aux objets navigables
 */
interface GotoAble {
    Geo_coords getAnchor();
    boolean isInCouchesVisiblesSelectionnees();
    public int getZoom();
    public void init_a_resolution();
}
