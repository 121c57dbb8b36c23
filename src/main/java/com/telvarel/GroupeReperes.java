/*
 * Named, ordered group of Repere_pos markers that writes itself as GPX through the shared static
 * writer Repere_pos.xmlRepere. Both writing methods keep the same order: open the writer on the
 * stream, let each marker export itself in list order, then close. The stream reaches only the
 * open call, and the per-marker export calls take no argument, so they depend on that order.
 */
package com.telvarel;

import java.io.OutputStreamWriter;
import java.util.List;
import java.util.Vector;

class GroupeReperes extends Vector<Repere_pos> {
	private static final Logger logger = Logger.getLogger(GroupeReperes.class);
	String nom; // le nom du groupe

	GroupeReperes(String nom) {
		super();
		this.nom = nom;
	}

    GroupeReperes(String nom, List<Repere_pos> reps) {
        this(nom);
        for (Repere_pos repere_pos : reps) {
            add(repere_pos);
        }
	}

	void export (OutputStreamWriter oos)
	{
		Repere_pos.xmlRepere.ouvrir_export_gpx(oos);
        for (Repere_pos repere_pos : this) {
            repere_pos.export();
        }
		Repere_pos.xmlRepere.cloture_export_gpx();
	}

	void sauvegarde (OutputStreamWriter oos, String nomGroupe, String desc, String attribut_gpx)
	{
		Repere_pos.xmlRepere.ouvrir_sauvegarde_groupe_gpx(nomGroupe, oos,desc,attribut_gpx);
        for (Repere_pos repere_pos : this) {
            repere_pos.export();
        }
		Repere_pos.xmlRepere.cloture_sauvegarde_groupe_gpx();
	}

	void addReperes(List<Repere_pos> lreprs) {
        for (Repere_pos lr : lreprs) {
            add(lr);
        }
	}
}
