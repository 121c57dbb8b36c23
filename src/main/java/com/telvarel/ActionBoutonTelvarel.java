/*
 * Named button action whose default name comes from a static counter shared by every instance;
 * equality compares names.
 */
package com.telvarel;

class ActionBoutonTelvarel {
	static int num=0;
	String nom;
	ActionBoutonTelvarel(){nom="action"+num++;}
	ActionBoutonTelvarel(String nom){this.nom=nom;}

	public boolean equals(ActionBoutonTelvarel b2){
		return nom.equals(b2.nom);
	}
	public void exec(){}


}
