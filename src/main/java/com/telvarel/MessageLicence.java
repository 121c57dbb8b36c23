package com.telvarel;

import com.telvarel.subscriptions.restoration.RestorationBackendStatus;

import java.util.ArrayList;
import java.util.HashMap;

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
