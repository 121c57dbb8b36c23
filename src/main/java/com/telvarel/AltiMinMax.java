/*
 * Holds a minimum and maximum altitude plus a length, printed by toString.
 */
package com.telvarel;

class AltiMinMax{
    double alti_min,alti_max;
    double longueur;
    public String toString(){
        return "AltiMinMax : "+alti_min+", "+alti_max+", "+longueur;
    }
}
