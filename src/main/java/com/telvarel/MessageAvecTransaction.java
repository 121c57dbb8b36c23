/*
 * MessageLicence reads the common fields first; the status is then parsed and the licences are
 * read.
 */
package com.telvarel;

import com.telvarel.subscriptions.restoration.RestorationBackendStatus;

import java.util.HashMap;
import java.util.NoSuchElementException;

/**
 * Reply of the licence server to a purchase or a restoration (transaction_android.php): the status
 * of the transaction ("statut", a RestorationBackendStatus code, NOT_TRANSMITTED when absent) and
 * the licences it gives. An unreadable status counts as INVALID, so nothing is dispatched.
 */
class MessageAvecTransaction extends MessageLicence {

	MessageAvecTransaction(HashMap<String, String> dico, boolean achat) {
		super(dico, achat);
		String code = dico.get("statut");
		if (code != null) {
			try {
				// Spaces are trimmed, so " 3 " gives code 3; a code unknown to getByCode throws
				// NoSuchElementException, which is caught below.
				statut = RestorationBackendStatus.getByCode(Integer.parseInt(code.trim()));
			} catch (NumberFormatException | NoSuchElementException e) {
				statut = RestorationBackendStatus.INVALID;
			}
		}
		lireLicences(dico);
	}
}
