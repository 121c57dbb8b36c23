package com.telvarel;

import java.util.HashMap;

/** message de réponse du serveur licence */
class MessageServeurLicence {

	private final static Logger logger = Logger.getLogger(MessageServeurLicenceHandler.class);

	String message = "";
        String app_Uid = "";

	MessageServeurLicence(){
		
	}

	/**
	 * The dictionary must not be null; any missing keys leave the matching fields empty.
	 */
	MessageServeurLicence(HashMap<String, String> plist){
		logger.debug("SUBSCRIPTION", "MessageServeurLicence(). Dict: "+plist);
		// si le message est null, l'ovjet est vide
		message = plist.get("message");
                app_Uid = plist.get("app_UID");
		// Replaces a missing "message" with an empty string so getMessage never returns null;
		// app_Uid may still be null.
		if(message==null){message="";}
		logger.debug("reçu le message : "+plist);
	}

	/** renvoie le message 
	 @return String */
	String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		return "message : " + this.message+" class : "+this.getClass().getName();
	}

}
