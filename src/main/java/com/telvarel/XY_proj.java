package com.telvarel;

import java.io.Serializable;

/**
 * Projected coordinates in a plane, kept as doubles; the long constructor converts its arguments
 * to double.
 */
class  XY_proj implements Serializable
{
    private double X;
    private double Y;

    XY_proj ()
    {X=0 ; Y=0 ;}
    XY_proj (double x, double y)
    { X=x ; Y= y ;}
    XY_proj (long x, long y)
    { X=x ; Y= y ;}
    public double getX()
    {
        return X;
    }
    public double getY()
    {
        return Y;
    }
    /**
     * renvoie une chaine de la forme "[proj] X = val Y = val"
     */
    @Override
    public String toString()
    {
        return String.format ("[proj] X = %.2f Y = %.2f", X, Y);
    }
}
