package com.telvarel;

import android.graphics.Bitmap;

import java.util.Date;

public class Rep_balise extends Rep_persist {

	final static int ET_INDET_EXT=-1;  // etat indétermine mais Telvarel n'a pas crée la balise
	final static int ET_INDET_NOUV=-2;  // nouveau repère indétermine
	final static int ET_NOUVEAU=-3;  // création Telvarel
	final static int ET_INCONNU=0;
	final static int ET_ACTIF=1;
	final static int ET_HORS_SERVICE=2;
	final static int ET_HORS_JEU=3;

	int etat ;
	Date top_hj;
	String UDID;
	Cont_trace trace_suivi ;
	float batterie;

	public Rep_balise(){};
	
	public Rep_balise(String titre, String stitre ){
		super( Cont_ign.getInstance().coords_centre_ecran(), titre, stitre , "REPERES_BALISE" , true);
		UDID = "";
		// A balise built here is created by Telvarel, so it starts as ET_NOUVEAU with an empty
		// UDID.
		etat = ET_NOUVEAU ;
		top_hj = new Date();
		categorie = "REPERES_BALISE";
	}

	/**
	 * Any state other than ET_ACTIF, including the new or unknown states, is prefixed "(HS)"
	 * unless it is ET_HORS_JEU.
	 */
	String description(){ 
		if ( etat == ET_ACTIF ) return super.description() ;
		else return ( etat == ET_HORS_JEU ? "(HJ)" : "(HS)" ) + " " +  super.description() ;
	}
	
	Bitmap icone(boolean epingle) {
		return epingle ? BitmapPool.bRep_baliseFs : BitmapPool.bRep_balise ;
	}



}
