/*
 * Builds one licence of code CODE_LICENCE_IGN from the key, expiry and type fields, each allowed
 * to be missing. It is added to licences before the other products are read.
 */
package com.telvarel;

import java.text.ParseException;
import java.util.HashMap;

/**
 * Reply of the licence server giving the IGN key with no transaction (licence_3.php, consolider_EL.php):
 * "cle" the key, "date" its expiry (ISO 8601), "md_k" the kind of IGN licence as a Licence.TypeLicence
 * ordinal (2: the free restricted licence). Other products named in the reply are read as licences too.
 */
class MessageCleSansTransaction extends MessageLicence {

	MessageCleSansTransaction(HashMap<String, String> dico) {
		super(dico);
		Licence ign = new Licence(Licence.CODE_LICENCE_IGN);
		ign.cleIGN = dico.get("cle");
		try {
			// The shared formatter is locked because SimpleDateFormat is not thread-safe; the
			// catch also covers an absent date.
			synchronized (Licence.FORMAT_DATE_ISO8601) {
				ign.datePeremption = Licence.FORMAT_DATE_ISO8601.parse(dico.get("date"));
			}
		} catch (ParseException | NullPointerException e) {
			// sans date, la licence reste sans echeance connue
		}
		try {
			int md = Integer.parseInt(dico.get("md_k").trim());
			// An ordinal outside values(), such as -1, leaves the type unchanged instead of
			// throwing.
			if (md >= 0 && md < Licence.TypeLicence.values().length) ign.type = Licence.TypeLicence.values()[md];
		} catch (NumberFormatException | NullPointerException e) {
			// type inconnu : la licence reste invalide
		}
		licences.add(ign);
		lireLicences(dico);
	}
}
