/*
 * Requests a pedestrian route between two points from a routing web service and writes it into the
 * current trace. routage_ign_depuis builds the URL and passes it to Transfert_http with this
 * object as delegate. retour_transfert reads geometryWkt from the JSON answer, parse_linestring
 * splits it and segment_routage adds the points. Every answer path ends in segment_routage, which
 * finalises the trace and stops the animation even when there are no points. setTraceCour must be
 * called before an answer arrives.
 */
package com.telvarel;

import android.widget.Toast;

import java.io.InputStream;
import java.util.Locale;

import org.json.JSONObject;

public class Service_itineraire implements delegation_transfert {
	private static final Logger logger = Logger.getLogger (Service_itineraire.class);

	private Cont_trace traceCour;
	private String url_iti;
	
	private boolean tf_http = false; //vrai si une demande http est déjà en cours. On refuse toute demande de trace tant que cela n'est pas dépoillé.
	
	//Attention.  il manque le ign key, au début.
	private static String URL_ROUTAGE ="http://wxs.ign.fr/%s/itineraire/rest/route.json?origin=%f,%f&destination=%f,%f&method=%s&graphName=%s";
	
	static Service_itineraire getInstance() {
		if ( serviceItineraire == null) {
			serviceItineraire = new Service_itineraire ();
		}
		return serviceItineraire;
	}

	/**
	 * Uses the configured template when it is non-empty, otherwise the built-in one; either must
	 * take, in order, the key, origin longitude and latitude, destination longitude and latitude,
	 * method and graph name.
	 */
	private String getUrlRoutage () {
		String st = PyramidConfig.configIgn.urlRoutage;
		return (st==null || (st.length() == 0) ? URL_ROUTAGE : st);
	}
	
	void setTraceCour (Cont_trace traceCour) {
		
		this.traceCour = traceCour;
	}
	
	/**
	 * Itinéraire mode pieton
	 * @param depart le point de départ
	 * @param arrivee le pont d'arrivée.
	 */
	void routage_ign_depuis (LocationCoordinate2D depart, LocationCoordinate2D arrivee) {
		Transfert_http ht;
		String key;
		
		if (tf_http) return;
		ht = Transfert_http.getInstance();
		
		//IGN key
		key = Eloge.getInstance().getIgnKeyOrNull();
		// Without a key the method returns without a request and without ending the animation.
		if (key == null) return;

		//URL http
		url_iti = String.format(Locale.US, getUrlRoutage(),
				key,
				depart. getLongitude (),
				depart.getLatitude(),
				arrivee.getLongitude(),
				arrivee.getLatitude(),
				"DISTANCE", "Pieton");
		
		// The URL above is formatted with Locale.US so coordinates keep a dot as decimal
		// separator.
		if (Connectivite.isConnected(TelvarelApplication.getInstance())) { 
			ht.setTimeOutRead(30000);
			ht.loadHttp (url_iti, null, this, 0, 0);
		}
		else {
			Toast.makeText (TelvarelActivity.telvarelActivity, TelvarelApplication.getInstance().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
			Cont_trace.animateur.endAnimate();
		}
		
	}

	
	
//	"geometryWkt": "LINESTRING (lon lat, lon lat, ...)"
	String [] parse_linestring (String ligne) {
		
		// Strips the prefix, with or without a space, and the last character, then splits on a
		// comma plus any spaces: "LINESTRING (2.1 48.5, 2.2 48.6)" gives ["2.1 48.5", "2.2 48.6"];
		// any other prefix gives null.
		StringBuffer sb;
		if (ligne.startsWith("LINESTRING (")) sb = new StringBuffer (ligne.substring(12));
		else if (ligne.startsWith("LINESTRING(")) sb = new StringBuffer (ligne.substring(11));
		else return null;
		sb.deleteCharAt(sb.length()-1);
 		return sb.toString().split(", *", 0);
	}
	
	void segment_routage (String [] paires_coord) {
		boolean dernier_coord;
	
		
		if (paires_coord != null) {
			traceCour.modeImport = true;
			traceCour.resetFiltre();
			for (String paire: paires_coord) {
				logger.debug(paire);
				// Compares references, so only the element at the last index matches, even if an
				// earlier pair has the same text.
				dernier_coord = paire == paires_coord[paires_coord.length-1];
				String s = paire;
				String comptages[] = s.split(" ");
				// Pairs without exactly two space-separated tokens are skipped; WKT puts longitude
				// first, hence index 1 for latitude. A bad number throws out to retour_transfert.
				if (comptages.length == 2) {
					double lat = Double.parseDouble(comptages[1]);
					double lon = Double.parseDouble(comptages[0]);
					LocationCoordinate2D coord = new LocationCoordinate2D (lat,lon);
					Geo_loc loc = new Geo_loc (coord, 0.0, traceCour.getDateDebutAsLong());
					if (dernier_coord)
						loc.gps_gsm.setAccuracy(0.0f);
					loc.cap_calc=-1.0f;
					logger.debug("segment_routage " + loc);
					traceCour.setPosition(loc);
				}
			}
		}
		traceCour.setDernierEditPointCour();
		traceCour.espacerLesCaillouxVisibles();
		traceCour.modeImport = false;
		traceCour.setCalculItiEnCours (false);
		Cont_trace.animateur.endAnimate();
		traceCour.vue.construireLesPath(true);
	}

	
	
    /**
     * Returns true only after a geometryWkt string was read; a null stream or any exception
     * returns false.
     */
    @Override
	public boolean retour_transfert(InputStream inputStream, Transfert_http.HttpStatusResponse http_status) {
		String s;
		String [] paires_coord;
		JSONObject obj;
		
		paires_coord = null;
	
		if (inputStream != null) {
			try {
			    s = Service_altimetrie.convertInputStreamToString (inputStream);
			    obj = new JSONObject (s);
				logger.debug("retour_transfert "+ obj.toString());
			    // getString throws when the key is absent, which lands in the catch and returns
			    // false after finalising the trace without points.
			    s = obj.getString ("geometryWkt");
			    if (s != null && s.length() > 10) { 
			    	paires_coord = parse_linestring (s);
			    }
			    if (paires_coord != null && paires_coord.length >0)
			    	segment_routage(paires_coord);
			    else
			    	segment_routage(null);
			    return true;		  
			}
			catch (Exception e) {
				segment_routage(null);
		    }
		}
		else {
			segment_routage(null);
		}
		return false;
	}

  
    private static Service_itineraire serviceItineraire;

}
