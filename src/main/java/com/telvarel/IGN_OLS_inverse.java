/*
 * Asks the geocoding service for the address nearest a waypoint and writes that address back.
 * demandeLocalisation keeps the waypoint and sends a reverse geocoding request built with
 * IGN_OpenLS. The HTTP layer later calls retour_transfert with the answer, which
 * IGN_OpenLS.lireReponse parses. The first address becomes the waypoint's geolocation info and
 * refreshes the detail screen. The waypoint is kept in a field, so one instance follows one
 * request at a time.
 */
package com.telvarel;

import java.io.InputStream;
import java.util.List;
import java.util.Locale;

/**
 * Reverse geocoding of a waypoint (legacy detail screen Details_repere) through the IGN OpenLS
 * service: the nearest address becomes the waypoint's geolocation info and is shown on the screen.
 */
class IGN_OLS_inverse implements delegation_transfert {

	private Repere_pos repere;

	/** False, with nothing asked, without the IGN key, a position or the network */
	boolean demandeLocalisation(Repere_pos rep) {
		String cle = Eloge.getInstance().getIgnKeyOrNull();
		Geo_coords position = rep.getAnchor();
		if (cle == null || position == null) return false;
		repere = rep;
		// Locale.US keeps a dot as the decimal separator, and the position is written latitude
		// first, the same order in which lireReponse reads gml:pos back.
		String corps = String.format(Locale.US, "<ReverseGeocodeRequest><Position><gml:Point><gml:pos>%f %f</gml:pos></gml:Point></Position>"
				+ "<ReversePreference>StreetAddress</ReversePreference></ReverseGeocodeRequest>", position.getLatitude(), position.getLongitude());
		return Transfert_http.getInstance().loadHttp(IGN_OpenLS.getUrl(cle), IGN_OpenLS.requete("ReverseGeocodeRequest", 1, corps), this, 0, 0);
	}

	@Override
	public boolean retour_transfert(InputStream in, Transfert_http.HttpStatusResponse retour) {
		if (in == null) return false;
		List<TelvarelSearchActivity.ResultatRecherche> adresses = IGN_OpenLS.lireReponse(in);
		if (adresses.isEmpty()) return false;
		// Only the first address is used, which matches the single response asked for in the
		// request.
		TelvarelSearchActivity.ResultatRecherche adresse = adresses.get(0);
		String sous = adresse.getSubName();
		// Puts the name and sub-name on two lines, or gives the name alone when the sub-name is
		// null.
		String infos = adresse.getName() + (sous != null ? "\n" + sous : "");
		repere.setInfosGeoloc(infos);
		Details_repere.reactualise(infos);
		return true;
	}
}
