/*
 * Declares three callbacks, each given a Rep_persist: one for a modification, one for a change
 * from categ_orig to categ_dest, and one for deletion.
 */
package com.telvarel;

public interface delegation_modification_repere {
	/*
	 * modification du repère correspondant à old_rp
	 */
	void modification_repere(Rep_persist old_rp);

	void chgt_categorie_du_repere(Rep_persist old_repere,
		                          String categ_orig, String categ_dest);

	void supprimer_repere(Rep_persist nom_fichier_rp);

}
