/*
 * Turns text typed on the search screen into a list of places. aiguille_recherche either answers
 * at once for coordinates or posts a geocoding request. The HTTP layer then calls
 * retour_transfert, which lireReponse parses into results. publier replaces the shared result
 * list, on the search screen's handler when the screen exists, and the screen reads the list
 * through getResultatsRecherche. The URL, request envelope and parser are also used by
 * IGN_OLS_inverse, so geocoding and reverse geocoding share one answer format.
 */
package com.telvarel;

import android.location.Location;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Address search of the legacy search screen (TelvarelSearchActivity) through the IGN OpenLS
 * geocoding service (URL "URL_wxs_ols" of the map catalogue, else URL_OLS; the slot takes the IGN key
 * given with the licence). Typed coordinates "lat, long" are a result of their own, with no request.
 */
public class IGN_OpenLS implements delegation_transfert {

	private static final Logger logger = Logger.getLogger(IGN_OpenLS.class);
	static final String URL_OLS = "https://wxs.ign.fr/%s/geoportail/ols";
	/**
	 * Matches two signed decimals split by a comma, semicolon, slash or space, with optional
	 * blanks around them. For example, " 48.85, 2.35 " gives the groups "48.85" and "2.35". A
	 * leading plus and exponents do not match.
	 */
	private static final Pattern COORDONNEES = Pattern.compile("\\s*(-?\\d+(?:\\.\\d+)?)\\s*[,;/ ]\\s*(-?\\d+(?:\\.\\d+)?)\\s*");
	/**
	 * The envelope has three slots, filled in order: the method name, the maximum number of
	 * responses, and the request body.
	 */
	private static final String XLS = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<XLS xmlns=\"http://www.opengis.net/xls\" xmlns:gml=\"http://www.opengis.net/gml\" version=\"1.2\">"
			+ "<RequestHeader/><Request requestID=\"telvarel\" version=\"1.2\" methodName=\"%s\" maximumResponses=\"%d\">%s</Request></XLS>";

	private static IGN_OpenLS instance;
	/**
	 * publier replaces this list as a whole and never changes it in place; the screen reads
	 * whichever list is current.
	 */
	private ArrayList<TelvarelSearchActivity.ResultatRecherche> resultats = new ArrayList<>();

	public static IGN_OpenLS getInstance() {
		if (instance == null) instance = new IGN_OpenLS();
		return instance;
	}

	ArrayList<TelvarelSearchActivity.ResultatRecherche> getResultatsRecherche() {
		return resultats;
	}

	static String getUrl(String cleIgn) {
		String url = PyramidConfig.configIgn.urlWxsOls;
		// A null or empty catalogue URL falls back to URL_OLS; in both cases the %s slot receives
		// the key.
		return String.format(url == null || url.length() == 0 ? URL_OLS : url, cleIgn);
	}

	/** OpenLS request of the given method, around its body */
	static String requete(String methode, int maxi, String corps) {
		return String.format(Locale.US, XLS, methode, maxi, corps);
	}

	/** Coordinates give their own result; any other text goes to the geocoding service, which needs the IGN key */
	void aiguille_recherche(String saisie) {
		// Blank input sends nothing and leaves the previous results in place.
		if (saisie == null || saisie.trim().length() == 0) return;
		Matcher m = COORDONNEES.matcher(saisie);
		// The whole input must match, so "48.85, 2.35 Paris" is sent to the service as an address.
		if (m.matches()) {
			double lat = Double.parseDouble(m.group(1)), lon = Double.parseDouble(m.group(2));
			// Out-of-range numbers such as "120, 45" are not treated as a position and fall
			// through to the text search.
			if (Math.abs(lat) <= 90 && Math.abs(lon) <= 180) {
				ArrayList<TelvarelSearchActivity.ResultatRecherche> liste = new ArrayList<>();
				// The result has no place names, street or postal code: only the position and its
				// distance.
				liste.add(resultat(new HashMap<>(), lat, lon, null, null));
				publier(liste);
				return;
			}
		}
		String cle = Eloge.getInstance().getIgnKeyOrNull();
		if (cle == null) {
			logger.debug("recherche OpenLS sans clef IGN");
			return;
		}
		// The text goes inside the XML body, so its special characters are escaped. The ampersand
		// is replaced first so that the entities added afterwards are not escaped a second time.
		String adresse = saisie.trim().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		Transfert_http.getInstance().loadHttp(getUrl(cle), requete("LocationUtilityService", 20,
				"<GeocodeRequest returnFreeForm=\"false\"><Address countryCode=\"StreetAddress\"><freeFormAddress>" + adresse
						+ "</freeFormAddress></Address></GeocodeRequest>"), this, 0, 0);
	}

	@Override
	public boolean retour_transfert(InputStream in, Transfert_http.HttpStatusResponse retour) {
		if (in == null) return false;
		List<TelvarelSearchActivity.ResultatRecherche> liste = lireReponse(in);
		// An empty answer still publishes an empty list, which clears the old results.
		publier(new ArrayList<>(liste));
		return !liste.isEmpty();
	}

	/** The new results replace the old ones, sorted by distance if asked, on the search screen's thread when it is open */
	private void publier(final ArrayList<TelvarelSearchActivity.ResultatRecherche> liste) {
		// The screen is read once, so the posted task uses that same screen even if the static
		// field changes later.
		final TelvarelSearchActivity ecran = TelvarelSearchActivity.telvarelSearchActivity;
		if (ecran == null) {
			// With no screen open, the list is stored as received and not sorted.
			resultats = liste;
			return;
		}
		ecran.handlerRetour.post(() -> {
			// The list is sorted and the reference swapped on the handler's thread, so the screen
			// never sees a list in the middle of being sorted.
			if (ecran.isTrie()) Collections.sort(liste);
			resultats = liste;
			ecran.updateRechercheView();
		});
	}

	/**
	 * The addresses of an OpenLS answer (geocoding or reverse geocoding), in its order: position
	 * (gml:pos "lat long"), street (building number and street), places by type (Municipality,
	 * Departement, Territoire...) and postal code. An unreadable answer gives none.
	 */
	static List<TelvarelSearchActivity.ResultatRecherche> lireReponse(InputStream in) {
		List<TelvarelSearchActivity.ResultatRecherche> liste = new ArrayList<>();
		try {
			DocumentBuilderFactory fabrique = DocumentBuilderFactory.newInstance();
			// Namespace awareness is needed for getElementsByTagNameNS with "*" to match local
			// names whatever prefix the answer uses.
			fabrique.setNamespaceAware(true);
			Document doc = fabrique.newDocumentBuilder().parse(in);
			// Geocoding answers use GeocodedAddress and reverse answers use
			// ReverseGeocodedLocation, so one parser reads both. Addresses of the first kind are
			// listed first.
			for (String balise : new String[]{"GeocodedAddress", "ReverseGeocodedLocation"}) {
				NodeList adresses = doc.getElementsByTagNameNS("*", balise);
				for (int i = 0; i < adresses.getLength(); i++) {
					Element adresse = (Element) adresses.item(i);
					// For example, "48.85 2.35" splits into two parts. A missing pos gives a
					// single empty part, and that address is skipped.
					String[] pos = texte(adresse, "pos").trim().split("\\s+");
					if (pos.length < 2) continue;
					HashMap<String, String> lieux = new HashMap<>();
					NodeList places = adresse.getElementsByTagNameNS("*", "Place");
					for (int j = 0; j < places.getLength(); j++) {
						Element place = (Element) places.item(j);
						// A later Place of the same type replaces an earlier one in the map.
						lieux.put(place.getAttribute("type"), place.getTextContent().trim());
					}
					String rue = texte(adresse, "Street").trim();
					NodeList batiments = adresse.getElementsByTagNameNS("*", "Building");
					// The building number is prefixed only when there is a street: number "12" and
					// street "Rue X" give "12 Rue X". An absent number attribute is empty, and the
					// trim then leaves just "Rue X".
					if (batiments.getLength() > 0 && rue.length() > 0)
						rue = (((Element) batiments.item(0)).getAttribute("number") + " " + rue).trim();
					String cp = texte(adresse, "PostalCode").trim();
					// A malformed number makes parseDouble throw. The catch below then ends the
					// whole parse, keeping the addresses already read.
					liste.add(resultat(lieux, Double.parseDouble(pos[0]), Double.parseDouble(pos[1]), rue, cp.length() > 0 ? cp : null));
				}
			}
		} catch (Exception e) {
			// Any parse or I/O failure is logged and returns whatever was read before it, often an
			// empty list.
			logger.debug("reponse OpenLS illisible : " + e);
		}
		return liste;
	}

	private static String texte(Element parent, String nom) {
		NodeList l = parent.getElementsByTagNameNS("*", nom);
		// Returns the first matching descendant at any depth, or empty text so that callers can
		// trim without a null check.
		return l.getLength() > 0 ? l.item(0).getTextContent() : "";
	}

	private static TelvarelSearchActivity.ResultatRecherche resultat(HashMap<String, String> lieux, double lat, double lon, String rue, String cp) {
		// The distance stays 0 when any step below throws, for example when gps_gsm is null.
		double distance = 0;
		try {
			Location position = Position.getInstance().getPosition().gps_gsm;
			float[] d = new float[1];
			// The result is written into d[0], the single slot of the array.
			Geo_coords.distanceBetween(lat, lon, position.getLatitude(), position.getLongitude(), d);
			distance = d[0];
		} catch (Exception e) {
			// pas de position courante connue
		}
		return new TelvarelSearchActivity.ResultatRecherche(lieux, lat, lon, rue, cp, distance);
	}
}
