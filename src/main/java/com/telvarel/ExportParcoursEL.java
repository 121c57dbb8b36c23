/*
 * Builds an XML circuit document from a recorded trace and handles the server's JSON reply to its
 * upload. fluxXmlParcours fills the circuit header with the user id, times in seconds, title,
 * description, distance and duration, then adds one point element per trace point and closes the
 * document. fluxXmlPoiAssocie formats one landmark as a point-of-interest element. The constructor
 * builds the XML at once and keeps the trace, and retour_transfert parses the reply, shows the
 * result in a toast and, on success, offers to load the circuit back.
 */
package com.telvarel;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * exporte une trace en parcours XML vers IGNrando
 */
public class ExportParcoursEL implements delegation_transfert {

	private static final Logger	logger	= Logger.getLogger("ExportParcoursEL");
	private static final String URL_UP_PARCOURS =	"http://ignrando.fr/cirkwi-server/xi/mobile/ajoutCircuit.php";

	/**
	 * Filled with Locale.US so that %f and %.1f print a dot as the decimal separator whatever the
	 * device locale.
	 */
	private static final String	FMT_POI_ASSOCIE	=	"<poi date_modification=\"%d\">\n<categories><categorie>%s</categorie></categories>\n<informations>\n<information langue=\"%s\" publication=\"1\">\n<titre><![CDATA[%s]]></titre>\n<description><![CDATA[%s]]></description>\n</information>\n</informations>\n<adresse>\n<position>\n<lat>%f</lat>\n<lng>%f</lng>\n</position>\n<altitude>%.1f</altitude>\n</adresse>\n<diffusion publie=\"1\" mobile=\"1\" cirkwi=\"0\" reseau=\"1\" prive=\"1\"></diffusion>\n</poi>\n";

	/**
	 * Stops after the opening trace tag, and fluxXmlParcours adds the points and the closing tags.
	 * The last %s, before the diffusion line, takes extra XML and is passed an empty string here.
	 */
	private static final String FMT_PARCOURS =	"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"+
			"<circuits version=\"3\">\n"+
			"<circuit id_utilisateur=\"%s\" date_creation=\"%d\" date_modification=\"%d\" date_publication=\"%d\">\n"+
			"<informations>\n"+
			"<information langue=\"%s\" publication=\"1\">\n"+
			"<titre><![CDATA[%s]]></titre>\n"+
			"<description><![CDATA[%s]]></description>\n"+
			"</information>\n"+
			"</informations>\n"+
			"<distance>%.0f</distance>\n"+
			"<locomotions>\n"+
			"<locomotion id_locomotion=\"%s\" duree=\"%.0f\"></locomotion>\n"+
			"</locomotions>\n"+
			"%s"+ 
			"<diffusion publie=\"1\" mobile=\"1\" cirkwi=\"0\" reseau=\"1\" prive=\"1\"></diffusion>\n"+
			"<trace>\n";
			

	private static final String FMT_POINT = "<point%s>\n<lat>%f</lat>\n<lng>%f</lng>\n</point>\n";


	/**
	 * @param repere le repère à exporter
	 */
	static String fluxXmlPoiAssocie(Repere_pos repere) {
		// The millisecond date is divided by 1000 into seconds, for example 90000 gives 90.
		return String.format(Locale.US,FMT_POI_ASSOCIE,
				repere.date/1000,
				"18",
				TelvarelApplication.getInstance().getString(R.string.fr_FR),
				repere.titre,
				repere.infos_detail,
				repere.position.wgs84.getLatitude(),
				repere.position.wgs84.getLongitude(),
				repere.getAltitudeReelle()
		);
	}

	/**
	 * Request body, built once in the constructor.
	 */
	String requete_xml;
	Cont_trace trace;

	/**
	 * @param numIgn identifiant ign-public
	 * @param cont_trace la trace à exporter
	 * @param code_activite code de locomotion
	 */
	ExportParcoursEL(String numIgn, Cont_trace cont_trace, String code_activite) {
		this.requete_xml=ExportParcoursEL.fluxXmlParcours(numIgn, cont_trace, code_activite);
		this.trace=cont_trace;
	}

	/**
	 * @param numIgn identifiant ign-public
	 * @param cont_trace la trace à exporter
	 * @param code_locomotion code de locomotion
	 * @return flux XML du parcours
	 */
	static String fluxXmlParcours(String numIgn, Cont_trace cont_trace, String code_locomotion) {
		ArrayList<Segment> tout_segs;
		Cont_trace.ModeleTrace modele = cont_trace.getModeleFromFile();
		// Current time in whole seconds, used for both the modification and the publication time.
		long maintenant = new Date().getTime()/1000;
		StringBuilder sb = new StringBuilder();
		// When no model can be read from file, only the closing tags are added.
		if (modele != null) {
			
			String fin = String.format(Locale.US,FMT_PARCOURS,
					numIgn,
					cont_trace.t_top_dep.getTime()/1000,
					maintenant,
					maintenant, 
					TelvarelApplication.getInstance().getString(R.string.fr_FR),
					cont_trace.getTitre(),
					cont_trace.getInfosDetail(),
					modele.dist_tot,
					code_locomotion,
					modele.duree,
					"");
			sb.append(fin);

			// premier segment du modèle trop court : on prend les segments enregistrés
			tout_segs = (modele.get(0).size()<=5)?cont_trace.data_segs:modele;
			for (Segment s : tout_segs)
				for (point_trace p : s)
					sb.append(String.format(Locale.US,FMT_POINT,
							(p.temps!=0)?(" date_creation=\""+p.temps/1000+"\""):"",
							p.loc2d.getLatitude(),
							p.loc2d.getLongitude()
					));
		}
		sb.append("</trace>\n</circuit>\n</circuits>\n");
		return sb.toString();
	}


	@Override
	public boolean retour_transfert(InputStream retour, final Transfert_http.HttpStatusResponse status) {
		logger.debug("retour_transfert push repere : taille " + status.tailleReponse + ", code reponse " + status.codeReponse);
		// A null stream means the transfer failed, and only the HTTP code is shown.
		if(retour!=null){
			String json = EspaceLoisir.getInstance().streamToJson(retour);
			logger.debug(json);
			StringBuilder msg = new StringBuilder();
			final int idparcours=parseRetour(json,msg);
			// A positive id with no error text shows "OK"; otherwise the server's reason text is
			// shown.
			if(idparcours>0 && msg.length()==0)
				msg.append("OK");
			final String mess="IGNrando :\n"+msg;
			TelvarelActivity.telvarelActivity.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					Toast.makeText(TelvarelActivity.telvarelActivity, mess, 
						Toast.LENGTH_SHORT).show();
				
						// The load offer appears only for a positive id, so an id of 0 (success
						// without an id) shows only the toast.
						if(idparcours>0) new AlertDialog.Builder(TelvarelApplication.getInstance().getCurrentActivity()).setTitle("IGNrando'")
								.setMessage(TelvarelApplication.getInstance().getString(R.string.message_demande_embarquer))
		    	        .setNegativeButton(TelvarelApplication.getInstance().getString(R.string.annuler), null)
		    	        .setPositiveButton(TelvarelApplication.getInstance().getString(R.string.ok), new DialogInterface.OnClickListener() {
		    	        	/**
		    	        	 * chargement et affichage du parcours de la trace
		    	        	 */
		    	        	@Override
		    	        	public void onClick(DialogInterface dialog, int which) {
		    	        		EspaceLoisir.getInstance().embarqueParcours(true,idparcours,trace.createAnalyseurResultatTrace(true));
		    	        		}
		    	        })
						.show();
					}
			});
		} else {
			TelvarelActivity.telvarelActivity.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					Toast.makeText(TelvarelActivity.telvarelActivity, "Erreur serveur : "+status.codeReponse+" check IdIGN", 
						Toast.LENGTH_SHORT).show();
					}
			});

		}

		return true;
	}

	/**
	 * Returns -1 when success is false or the JSON cannot be parsed, and 0 when success is true
	 * but there is no object list. Otherwise it returns the first listed object parsed as an int.
	 * On failure, reason and message are joined by a newline and appended to msg.
	 */
	private int parseRetour(String json, StringBuilder msg) {
		String reason="";
		int idparcours=-1;
		try
		{
			JSONObject reponse = new JSONObject(json);
			boolean reussite = reponse.optBoolean("success");
			if(reussite){
				idparcours=0;
				JSONObject result = reponse.optJSONObject("result");
				if(result!=null){
					JSONArray objets = result.optJSONArray("liste_objets");
					if(objets!=null){
						idparcours=Integer.parseInt(objets.optString(0,""));
					}
				}
			}else{
				reason=reponse.optString("reason");
				reason+="\n"+reponse.optString("message");
			}
		} catch (JSONException e) {
			logger.debug("JSON Parse Error "+e.toString());
			e.printStackTrace();
		}  
		try {
			byte[] utf8=reason.getBytes("UTF-8");
			reason=new String(utf8,"UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		msg.append(reason);
		return idparcours;
	}

}
