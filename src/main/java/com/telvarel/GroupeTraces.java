/*
 * Named group of Cont_trace tracks and routes that can pick its most recent entry and write itself
 * as GPX through the shared static writer Cont_trace.xmlTrace. Selection sorts the group in place
 * in Cont_trace's natural order, under MyScrollView.mutex, and reads from the end. Writing opens
 * the writer, exports each item, then closes it.
 */
package com.telvarel;

import java.io.OutputStreamWriter;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

class GroupeTraces extends Vector<Cont_trace> {

	private static final Logger logger = Logger.getLogger(GroupeTraces.class);
	String nom; // le nom du groupe

	GroupeTraces(String nom) {
		super();
		this.nom = nom;
	}
	GroupeTraces(String nom, List<Cont_trace> reps) {
		this(nom);
		for (Cont_trace cont_trace : reps) {
			add(cont_trace);
		}
	}

	/**
	 * Returns the last element after sorting, or null when the group is empty; the sort reorders
	 * this group itself.
	 */
	Cont_trace getMostRecentTrack() {

		synchronized (MyScrollView.mutex){
			Collections.sort(this);
		}

		Cont_trace plus_recente = null;
		if (this.size() > 0) {
			plus_recente = this.get(this.size()-1);
		}
		return plus_recente;
	}

	Cont_trace getPlusRecenteSauf(Cont_trace sauf) {
		synchronized (MyScrollView.mutex){
			Collections.sort(this);
		}
			Cont_trace plus_recente = this.size() > 0 ? this.get(this.size()-1) : null;
		// Compared by identity: with sorted order [A,B,C] and sauf C the result is B; with only C
		// it is null; any other sauf leaves C.
		if (plus_recente == sauf){
			if (this.size() > 1)
				plus_recente = this.get(this.size()-2);
			else
				plus_recente = null;
		}
		return plus_recente;
	}


	void export (OutputStreamWriter oos, String nomGroupe)
	{
		Cont_trace.xmlTrace.ouvrir_export_gpx(oos, nomGroupe);
        for (Cont_trace cont_trace : this) {
            cont_trace.export();
        }
		Cont_trace.xmlTrace.cloture_export_gpx();
	}


	void sauvegarde (OutputStreamWriter oos, String nomGroupe, String desc, String attribut_gpx)
	{
        Cont_trace.xmlTrace.ouvrir_sauvegarde_groupe_gpx(nomGroupe, oos,desc,attribut_gpx);
		// on sauvegarde route puis traces
		GroupeTraces cpy = (GroupeTraces) this.clone();
		for (Cont_trace cont_trace : cpy) {
			if (cont_trace.isRoute()) {
				cont_trace.export();
			}
		}
		for (Cont_trace cont_trace : cpy) {
			if (cont_trace.isTrace()) {
				cont_trace.export();
			}
		}
        Cont_trace.xmlTrace.cloture_sauvegarde_groupe_gpx();
    }

	void addTraces(List<Cont_trace> ltracs) {
        for (Cont_trace ltrac : ltracs) {
            add(ltrac);
        }
	}
}
