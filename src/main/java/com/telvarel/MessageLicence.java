package com.telvarel;

import com.telvarel.subscriptions.restoration.RestorationBackendStatus;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/** message d'erreur ou de transmission licence */
class MessageLicence extends MessageServeurLicence {
	RestorationBackendStatus statut = RestorationBackendStatus.NOT_TRANSMITTED;
	protected boolean achat = false;
	ArrayList<Licence> licences = new ArrayList<Licence>();

	MessageLicence(){
		
	}
	
	MessageLicence(HashMap<String, String> dico){
		super(dico);
	}
	
	/**
	 * The flag passed here is what isAchat reports; the other constructors leave it false.
	 */
	MessageLicence(HashMap<String, String> dico, boolean dmdeacquit){
		super(dico);
		achat = dmdeacquit;
	}

	/**
	 * Licences given by a reply: each key naming a product (it holds "telvarel") carries its expiry
	 * date (Licence.FORMAT_DATE_ISO8601). The product suffix gives the kind: "module" never expires,
	 * "mois" is monthly, the others yearly; a date already past makes it expired.
	 */
	void lireLicences(HashMap<String, String> dico) {
		for (Map.Entry<String, String> e : dico.entrySet()) {
			if (e.getKey() == null || e.getValue() == null || !e.getKey().contains("telvarel")) continue;
			Date date;
			try {
				synchronized (Licence.FORMAT_DATE_ISO8601) {
					date = Licence.FORMAT_DATE_ISO8601.parse(e.getValue());
				}
			} catch (ParseException x) {
				continue;
			}
			Licence l = new Licence(e.getKey());
			l.datePeremption = date;
			if ("module".equals(l.suffixe)) l.type = Licence.TypeLicence.PERMANENTE;
			else if (date.getTime() <= System.currentTimeMillis()) l.type = Licence.TypeLicence.PERIME;
			else l.type = "mois".equals(l.suffixe) ? Licence.TypeLicence.COMPLET_MOIS : Licence.TypeLicence.COMPLET_AN;
			licences.add(l);
		}
	}

	/** c'est pour un achat ? */
	boolean isAchat() {
		return achat;
	}
	
	/**
	 * Each test returns true only when the key contains both the product marker and "telvarel",
	 * with case sensitive matching anywhere in the string.
	 */
	boolean isAparenteVMAXTest(String chapI){
		return chapI.contains("vmax_test") && chapI.contains("telvarel");
	}
	
	boolean isAparenteVMAX(String chapI){
		return chapI.contains("amax") && chapI.contains("telvarel");
	}
	
	boolean isAparenteSTOCK(String chapI){
		return chapI.contains("stock") && chapI.contains("telvarel");
	}
	
	boolean isAparenteLITTO(String chapI){
		return chapI.contains("litto") && chapI.contains("telvarel");
	}
	
	boolean isAparenteOACI(String chapI){
		return chapI.contains("oaci") && chapI.contains("telvarel");
	}
	
	boolean isAparenteNGIBE(String chapI){
		return chapI.contains("ngibe") && chapI.contains("telvarel");
	}
	
	boolean isAparenteSWISSTOPO(String chapI){
		return chapI.contains("swisstopo") && chapI.contains("telvarel");
	}
		

}
