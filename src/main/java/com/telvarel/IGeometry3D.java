/*
 * Contract for a 3D terrain mesh: texture, vertex and index buffers, height replacement and
 * altitude lookup.
 */
package com.telvarel;

interface IGeometry3D
{
    float[] getTexture();
    float getAltitude(float latitude, float longitude);
    float getAltitudeCentreTerrain();
    short[] getIndexes();
    int getIndexesLength();
    float[] getVertex();
    void setPlanZ(float[] planZ);
}
