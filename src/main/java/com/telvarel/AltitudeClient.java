/*
 * Callback interface with one method, updateAltitude, taking no arguments and returning nothing.
 */
package com.telvarel;

public interface AltitudeClient {
    void updateAltitude();
}
