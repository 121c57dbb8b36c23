/*
 * Redirects every server URL through one system property and leaves URLs unchanged when the
 * property is absent.
 */
package com.telvarel;

/**
 * Adresse d'appel des serveurs. La propriété système telvarel.servers (par exemple
 * http://127.0.0.1:8080) remplace le schéma, l'hôte et le port de chaque adresse de serveur, chemin
 * et requête gardés : tous les appels vont alors à ce serveur. Sans elle, les adresses du code
 * restent.
 */
public final class Serveurs {

	public static final String PROPRIETE = "telvarel.servers";

	private Serveurs() {
	}

	public static String adresse(String url) {
		String local = System.getProperty(PROPRIETE);
		int hote = url.indexOf("://");
		// A URL without "://" is returned as is, even when the property is set.
		if (local == null || hote < 0) return url;
		int chemin = url.indexOf('/', hote + 3);
		return local + (chemin < 0 ? "" : url.substring(chemin));
	}
}
