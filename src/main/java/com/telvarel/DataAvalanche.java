/*
 * Fetches avalanche-accident markers for an area around the current map view and puts them in the
 * map's marker store under the group "REPERES_DATA_AVL". getReperesAvalanche checks the network
 * and the shared rechercheEncours flag, clears earlier markers, builds a latitude/longitude box
 * and sends an HTTP request with this object as the delegate. retour_transfert receives the
 * response stream. parse turns each JSON object into a marker through CurrentReponse. The flag is
 * set before the request and cleared only in retour_transfert, so each request must end with that
 * callback before another can start.
 */
package com.telvarel;

import android.app.Activity;
import android.net.Uri;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class DataAvalanche implements delegation_transfert {
    private static final  String URL_DATA_AVL_DEFAUT = "https://www.data-avalanche.org/api/avalanchesbbox?filter=accidental&removeHtml=true&latMin=%f&lngMin=%f&latMax=%f&lngMax=%f";
    private  String getUrlDataAvalanche() {
        String customUrl = PyramidConfig.configIgn.urlDataAvalanche;
        if (customUrl == null || customUrl.length() == 0){
            customUrl = URL_DATA_AVL_DEFAUT;
        }
        return customUrl;
    }
    
    /**
     * Set to the length of the last JSON array, counting elements rejected by isValide, and shown
     * in the result toast.
     */
    int nbReperes =0;
    /**
     * Static, so it is shared by every instance and blocks concurrent searches across them.
     */
    static boolean rechercheEncours = false;
    
    
    private static final Logger logger = Logger.getLogger(DataAvalanche.class);
    /**
     * Works in two passes. The first keeps only RepereDataAvl entries of the group, and the second
     * removes each one from the store and destroys it. This keeps the group from being walked
     * while markers are removed.
     */
    public  static void  flushAllReperes() {

        Mag_reperes_traces mag_reperes_traces = ModeleCartes.getInstance().getCoucheTrace().mag_reperes_traces;
        GroupeReperes reperesClasses;
        ArrayList<RepereDataAvl> reperes = new ArrayList<>();
        reperesClasses = mag_reperes_traces.tables_groupes.get("REPERES_DATA_AVL");

        //on : - supprime le repere de la magasin
//      - le détruit
        for (Repere_pos reperePos : reperesClasses){
            if (reperePos instanceof RepereDataAvl) {
                reperes.add((RepereDataAvl) reperePos);
            }
        }
        for (RepereDataAvl rep : reperes){
            mag_reperes_traces.supprime_repere(rep);
            rep.detruire();
        }

    }

    /**
     * Returns false only when there is no network. It also returns true when a search is already
     * running, where it only shows a toast. Markers arrive asynchronously through
     * retour_transfert.
     */
    public boolean getReperesAvalanche(final Activity activity){
    	boolean retour =true;
    	if (!Connectivite.isConnected(TelvarelApplication.getInstance())) {
    		activity.runOnUiThread(new Runnable() {
    			@Override
    			public void run() {
    				Toast.makeText(activity,  TelvarelApplication.getInstance().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
    			}
    		});
            Toast.makeText(activity,  activity.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
    	    retour = false;
    	} else {
    		
    	     if ( (rechercheEncours)) {
    		 activity.runOnUiThread(new Runnable() {
    			 @Override
    			 public void run() {
    				 Toast.makeText(activity, "Recherche déjà en cours", Toast.LENGTH_SHORT).show();
    			 }
    		 });
    	     } else {
    		 rechercheEncours = true;
    		 // on efface les précédents reperes
    		flushAllReperes();
    		PoiListActivity.reactualise();
        	PoiListActivity.updateProgress(true);
        	 
    		 
    		 TileLayerIGN couche = Cont_ign.getInstance().getCoucheBase();
    		 	// marge autour de la tuile centrale, limitée à 25 km
    		 	double tailleTelvarel = Math.min(couche.tuile_centre.l_tuile * (couche.t_grille -1) / 2.0, 25000.0);
         		Bbox b = couche.tuile_centre.bbox;
         		// The central tile's box is widened by the margin on each side in projected
         		// coordinates. Only then are the two corners converted to latitude/longitude.
         		double xMin = b.getGx()-tailleTelvarel;
         		double yMin = b.getGy()-tailleTelvarel;
         		double xMax = b.getDx()+tailleTelvarel;
         		double yMax = b.getDy()+tailleTelvarel;
         		XY_proj mercator_1 = new XY_proj(xMin,yMin);
         		XY_proj mercator_2 = new XY_proj(xMax,yMax);
         		LocationCoordinate2D sud_ouest = Geo_coords.mercator_vers_wgs84(mercator_1);
         		LocationCoordinate2D nord_est = Geo_coords.mercator_vers_wgs84(mercator_2);
         		 // Locale.US makes %f use a dot decimal separator whatever the device locale is.
         		 String url = String.format(Locale.US, getUrlDataAvalanche(),sud_ouest.getLatitude(),sud_ouest.getLongitude(),nord_est.getLatitude(),nord_est.getLongitude());

    		 logger.debug("AVALANCHE",     	       "Query:" + url);
    		 Transfert_http.getInstance().loadHttp(url,null,this, 0, 0L);
    	     }
    	}
        return retour;
    }


    /**
     * Adds a marker only when the response passes isValide. parse ignores the returned flag.
     */
    private boolean setRepere(JSONObject o){
        CurrentReponse r = new CurrentReponse();
        boolean utile = r.setReponse(o);
        RepereDataAvl repere ;
        if (utile){
        	repere = r.createRepere();
        	ModeleCartes.getInstance().getCoucheTrace().mag_reperes_traces.ajout_repere(repere);
        }
		return utile;
    }
    
    class CurrentReponse {
        Long id;
        Long timestamp;
        Double lat,lng;
        String imageUrl;
        String label;
        String description;

        /**
         * Any of lat, lng, timestamp or id equal to 0, or an empty label, rejects the entry. Since
         * setReponse defaults missing fields to 0 and "", a missing field is rejected too. A
         * coordinate of exactly 0 is rejected as well.
         */
        boolean isValide(){
            return (lat.doubleValue() != 0  && lng.doubleValue() != 0 && 
        		timestamp !=0 &&
        		id.longValue() != 0 &&
        		label.length() != 0);
        }
        boolean setReponse(JSONObject o){

            id = o.optLong("id" ,0);
            label = o.optString("label","");
            description = o.optString("description","");
            imageUrl = o.optString("imageUrl","");

            lat = o.optDouble("lat" ,0);
            lng = o.optDouble("lng",0);
            timestamp = o.optLong("timestamp",0);

            return isValide();
        }
        RepereDataAvl createRepere(){
                         // The Long timestamp goes to DateFormat.format as a Number, read as
                         // milliseconds since the epoch, in the default locale's date style.
                         RepereDataAvl repere = new RepereDataAvl(new Geo_coords(new LocationCoordinate2D(lat,lng)),label, DateFormat.getDateInstance().format(timestamp), "REPERES_DATA_AVL", false);
            repere.date = timestamp;
            repere.setInfosDetail(description + "\n\n" + TelvarelApplication.getInstance().getResources().getString(R.string.info_data_avalanche) + "https://www.data-avalanche.org/" + "avalanche/" + id.toString());
            if (imageUrl != null && imageUrl.length() != 0 ){
            	repere.setUriPhoto(Uri.parse(imageUrl));
            }
            return repere;
        }
    }
    	 
    /**
     * Reads the whole stream as one string that must be a top-level JSON array. Elements that are
     * not objects are skipped. On a JSONException the count stays 0, yet the toast is still shown.
     * Always returns true.
     */
    private boolean parse(InputStream is, final Activity activity) throws XmlPullParserException, IOException {
        nbReperes =0;
            String jsonString = EspaceLoisir.streamToJson(is);

            logger.debug("analyse retour avalanche");
            JSONArray root ;
            try {
                root = new JSONArray(jsonString);
                nbReperes = root.length();
                for (int i = 0; i < root.length() ; i++){
                    JSONObject o = root.optJSONObject(i);
                    if (o != null){
                         setRepere(o);

            }
        }

        } catch (JSONException e) {
            logger.debug("JSON Parse Error " + e);
            e.printStackTrace();
        }

            // Posted through runOnUiThread so the toast can be requested from whichever thread
            // delivers the response.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, nbReperes + " repères", Toast.LENGTH_SHORT).show();
        }
    });
        return true;
    }

    
    

	/**
	 * A null stream skips parsing. Every path still clears the progress indicator and
	 * rechercheEncours. Parsing uses the static TelvarelActivity.telvarelActivity, not the
	 * activity given to getReperesAvalanche.
	 */
	@Override
	public boolean retour_transfert(InputStream is, Transfert_http.HttpStatusResponse status) {
		
        logger.debug( "AVALANCHE", "Status: " + status.codeReponse);
        if (is != null) {
        	try {
        		// Parse errors are logged here; the progress and the search flag are still reset below.
        		parse(is,TelvarelActivity.telvarelActivity);
                PoiListActivity.reactualise();


        	} catch (Exception e) {
        		logger.error("AVALANCHE", "Parsing error: " +e);
        	}

        	

        }

        PoiListActivity.updateProgress(false);
        rechercheEncours = false;

        return false;
	}


	/**
	 * Disabling removes the markers. Enabling does nothing here, and a new fetch needs
	 * getReperesAvalanche.
	 */
	public static void setDataAvalanche(boolean enabled) {
		if (enabled==false) {
			flushAllReperes();
		}
		
	}
}
