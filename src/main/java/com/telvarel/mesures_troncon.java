package com.telvarel;

/**
 * Measures of a point P against the arc from O to D, with Pprime its projection on OD.
 */
class mesures_troncon
{

//indices du coefficient dans la table
    int ix_s;  //indice du coefficient
    int ix_p;  //indice du point dans le coef

    XY_proj O;
    XY_proj D;
    XY_proj P;
    XY_proj Pprime;

    double OD;          //longueur d'arc OD
    double dir_OD;      //direction de l'arc OD
    double dep_O;       //depuis o: abscisse curviligne
    double del_dir;     //différence de direction  p-d
    double OPprime;     //abscisse curviligne du projeté sur od

    double PPprime;
    double PD;
    double dir_PD;      //direction de pd
    double cote;

    /**
     * Copies every field from d, but the XY_proj objects are shared references rather than copies.
     */
    void set(mesures_troncon d)
    {
        ix_p = d.ix_p;
        ix_s = d.ix_s;
        OD = d.OD;
        dep_O = d.dep_O;
        dir_OD = d.dir_OD;
        del_dir = d.del_dir;
        OPprime = d.OPprime;
        cote = d.cote;
        PPprime = d.PPprime;
        PD = d.PD;
        dir_PD = d.dir_PD;
        O = d.O;
        D = d.D;
        P = d.P;
        Pprime = d.Pprime;
    }
}
