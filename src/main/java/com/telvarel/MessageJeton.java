/*
 * Keeps the token from the reply and reads any licences it carries.
 */
package com.telvarel;

import java.util.HashMap;

/**
 * Reply of the licence server about a licence transfer token: "jeton" is the token given to move the
 * licences to another device (demande_jt_tr.php); a validated token (valider_jt_tr.php) also brings
 * the licences moved to this one. With no message, the user is shown the token itself.
 */
class MessageJeton extends MessageLicence {

	final String jeton;

	MessageJeton(HashMap<String, String> dico) {
		super(dico);
		jeton = dico.get("jeton");
		lireLicences(dico);
	}

	@Override
	String getMessage() {
		// An empty message with no token still returns the empty message.
		return message.length() > 0 || jeton == null ? message : jeton;
	}
}
