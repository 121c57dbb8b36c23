/*
 * Builds the XML body that sends one landmark to IGNrando as a POI, then handles the site's JSON
 * answer. The constructor fills requete_xml once, so the POI's modification and publication times
 * are those of construction, not of sending. retour_transfert reads the reply, reloads the user's
 * POI list on success and shows the outcome in a toast on the UI thread.
 */
package com.telvarel;

import android.widget.Toast;

import java.io.InputStream;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * exporte un repère en POI XML vers IGNrando
 */
public class ExportPoisEL implements delegation_transfert {

	private static final Logger	logger	= Logger.getLogger("ExportPoisEL");

	/**
	 * Positional format: the %s and %d slots take, in order, the user id, three dates in seconds,
	 * the category, the language, the title and the description; %f prints six decimals and %.1f
	 * one, so an altitude of 1234.56 becomes 1234.6.
	 */
	private static final String FMT_POI = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
			"<pois version=\"3\">\n" +
			"<poi id_utilisateur=\"%s\" date_creation=\"%d\" date_modification=\"%d\" date_publication=\"%d\">\n" +
			"<categories><categorie>%s</categorie></categories>\n" +
			"<informations>\n" +
			"<information langue=\"%s\" publication=\"1\">\n" +
			"<titre><![CDATA[%s]]></titre>\n" +
			"<description><![CDATA[%s]]></description>\n" +
			"</information>\n" +
			"</informations>\n" +
			"<adresse>\n<position>\n<lat>%f</lat>\n<lng>%f</lng>\n</position>\n<altitude>%.1f</altitude>\n</adresse>\n" +
			"<diffusion publie=\"1\" mobile=\"1\" cirkwi=\"0\" reseau=\"1\" prive=\"1\"></diffusion>\n" +
			"</poi>\n" +
			"</pois>\n";

	/**
	 * The whole XML request body, built once in the constructor.
	 */
	String requete_xml;

	/**
	 * @param numIgn identifiant ign-public
	 * @param repere le repère à exporter
	 * @param categorie code de catégorie de POI (R.array.code_catpoi)
	 */
	ExportPoisEL(String numIgn, Repere_pos repere, String categorie) {
		this.requete_xml = fluxXmlPoi(numIgn, repere, categorie);
	}

	static String fluxXmlPoi(String numIgn, Repere_pos repere, String categorie) {
		// Seconds since the epoch; repere.date is divided by 1000 the same way before it is used.
		long maintenant = new Date().getTime() / 1000;
		// Locale.US keeps a dot as the decimal separator in the coordinates and the altitude,
		// whatever the device language.
		return String.format(Locale.US, FMT_POI,
				numIgn,
				repere.date / 1000,
				maintenant,
				maintenant,
				categorie,
				TelvarelApplication.getInstance().getString(R.string.fr_FR),
				repere.titre,
				repere.infos_detail != null ? repere.infos_detail : "",
				repere.position.wgs84.getLatitude(),
				repere.position.wgs84.getLongitude(),
				repere.getAltitudeReelle());
	}

	/**
	 * Réponse JSON du site : en cas de succès la liste des POI de l'usager est rechargée, ce qui
	 * ramène le POI dans le groupe IGNrando ; sinon la raison est affichée.
	 */
	@Override
	public boolean retour_transfert(InputStream retour, final Transfert_http.HttpStatusResponse status) {
		logger.debug("retour_transfert push poi : taille " + status.tailleReponse + ", code reponse " + status.codeReponse);
		final String mess;
		if (retour != null) {
			String json = EspaceLoisir.getInstance().streamToJson(retour);
			logger.debug(json);
			String raison;
			try {
				JSONObject reponse = new JSONObject(json);
				// optBoolean gives false when success is missing. A failure with neither reason
				// nor message still yields a single newline, not an empty string, so it is not
				// taken as success.
				raison = reponse.optBoolean("success") ? "" : reponse.optString("reason") + "\n" + reponse.optString("message");
			} catch (JSONException e) {
				logger.debug("JSON Parse Error " + e);
				// A body that is not JSON is shown as it was received.
				raison = json;
			}
			if (raison.isEmpty()) {
				EspaceLoisir.getInstance().getListePoi();
				raison = "OK";
			}
			mess = "IGNrando :\n" + raison;
		} else {
			// With no body, only the HTTP code is shown, with a prompt to check the IGN id.
			mess = "Erreur serveur : " + status.codeReponse + " check IdIGN";
		}
		// The toast is posted to the main thread, whatever thread delivers the response.
		TelvarelActivity.telvarelActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(TelvarelActivity.telvarelActivity, mess, Toast.LENGTH_SHORT).show();
			}
		});
		return true;
	}
}
