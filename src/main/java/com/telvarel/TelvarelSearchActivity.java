/*
 * Runs a search screen. The search button sends the typed text to IGN_OpenLS and hides the
 * keyboard. updateRechercheView rebuilds the list from the current results and sizes the ListView
 * to fit all its rows. Each row's toggle creates a REPERES_RECHERCHE marker the first time it is
 * checked, and the row's go button appears once a marker exists and hands that marker to
 * SelectionCoucheDialog. A sort toggle flips a flag read through isTrie, and results compare by
 * distance from the current GPS position.
 */
package com.telvarel;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class TelvarelSearchActivity extends Activity {

/**
 * onCreate sets this to the most recently created instance, and the shown code never clears it.
 */
public static TelvarelSearchActivity telvarelSearchActivity;
	
	IGN_OpenLS openLS;

	private static final Logger logger = Logger.getLogger(TelvarelSearchActivity.class);

	ResultatRechercheAdapter rechercheAdapter;
	ListView vueResultatRecherche;
	Button rechercher;
	ImageButton bTrier;
	Handler handlerRetour;

    EditText saisieRecheche;

    boolean trier;

    SelectionCoucheDialog dialogueSelectionCouche ;

    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	telvarelSearchActivity = this;
	setContentView(R.layout.page_search);
	
	// On very high density screens the orientation is fixed, so rotating the device does not turn
	// the layout.
	if (TelvarelInfosActivity.hasVeryHighDensity())
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);

	vueResultatRecherche = (ListView) findViewById(R.id.liste_resultat_recherche);
	rechercher = (Button) findViewById(R.id.rechercher);
	bTrier = (ImageButton) findViewById(R.id.tri_distance);
	saisieRecheche = (EditText) findViewById(R.id.saisie_recherche);
	handlerRetour = new Handler();

	dialogueSelectionCouche = new SelectionCoucheDialog(this);

	rechercher.setOnClickListener(new View.OnClickListener() {
	    @Override
		public void onClick(View v) {
		// Starts the search only. This handler does not refresh the list; the list is rebuilt only
		// by updateRechercheView.
		openLS.aiguille_recherche(saisieRecheche.getText().toString());

		// masque le clavier virtuel après la recherche
		InputMethodManager imm = (InputMethodManager) getSystemService(
			    INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(saisieRecheche.getWindowToken(), 0);
	    }

	});

	// Gestion du tri par distance croissante
	trier = false;
	bTrier.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Only the flag and its icon change here, and the list is not re-sorted. isTrie
			// reports the flag.
			trier = !trier;
			if (trier)
				bTrier.setImageBitmap(BitmapPool.bChecked);
			else
				bTrier.setImageBitmap(BitmapPool.bCheckedHS);
		}
	});

    // openLS must be set before updateRechercheView below, which reads results from it. The search
    // listener above uses openLS only when clicked, which happens after onCreate has finished.
    openLS = IGN_OpenLS.getInstance();

    updateRechercheView();
}

	boolean isTrie() {
	return trier;
    }

	
	/**
	 * Inflates and measures every row through the adapter, then sets the ListView height to the
	 * sum of the rows plus dividers and a margin. The cost therefore grows with the number of
	 * results.
	 */
	public static void setListViewHeightBasedOnChildren(ListView myListView) {
        ListAdapter myListAdapter = myListView.getAdapter();
        if (myListAdapter == null) {
            return;
        }
        //set listAdapter in loop for getting final size
        int totalHeight = 0;
        int maxHeight = 250;
        // The width spec is at most 250 px. A height spec of 0 means UNSPECIFIED, so each row
        // takes its natural height.
        int mSpec = View.MeasureSpec.makeMeasureSpec(maxHeight,
                View.MeasureSpec.AT_MOST);
        for (int size = 0; size < myListAdapter.getCount(); size++) {
            View listItem = myListAdapter.getView(size, null, myListView);
            listItem.measure(mSpec, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = myListView.getLayoutParams();
        if (myListAdapter.getCount() != 0) {
        	totalHeight += 50; // marge supplémentaire en bas de la vue recherche
	        // For example, three rows of 60 px with 2 px dividers give 180 + 50 + 2 × 2 = 234 px.
	        params.height = totalHeight + (myListView.getDividerHeight() * (myListAdapter.getCount() - 1));
        } else {
        	// An empty list gets zero height rather than 50, so no blank margin is shown.
        	params.height = 0;
        }
        myListView.setLayoutParams(params);
        myListView.requestLayout();
    }
	

	
	void updateRechercheView() {
		rechercheAdapter = new ResultatRechercheAdapter(this, openLS.getResultatsRecherche());
		logger.debug("updateRechercheView "+openLS.getResultatsRecherche().size());
		vueResultatRecherche.setAdapter(rechercheAdapter);

		setListViewHeightBasedOnChildren(vueResultatRecherche);
	}
	
	
	/**
	 * Rows are recycled through convertView, so each call reattaches the listeners, and the
	 * listeners capture the item at this position.
	 */
	class ResultatRechercheAdapter extends ArrayAdapter<ResultatRecherche> {
	    ViewGroup parent;

			ResultatRechercheAdapter(Context context, ArrayList<ResultatRecherche> places) {
			super(context, 0, places);
	    }
	    
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
		this.parent = parent;
		View view = convertView;
		if (view == null)
		    view = getLayoutInflater().inflate(R.layout.resultat_recherche, parent, false);
		TextView titre_recherche = (TextView) view.findViewById(R.id.titre_recherche);
		TextView sous_titre_recherche = (TextView) view.findViewById(R.id.sous_titre_recherche);
		final ImageButton bgoto = (ImageButton) view.findViewById(R.id.bgoto_recherche);
		final ImageButton bVisible = (ImageButton) view.findViewById(R.id.visible_recherche);
		final ResultatRecherche rescour = getItem(position);
		titre_recherche.setText(rescour.getName());
				
		sous_titre_recherche.setText(rescour.getSubName());
		bgoto.setVisibility(View.INVISIBLE);

		bVisible.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View view) {
		    		logger.debug("ResultatRechercheAdapter" + rescour);
		    		// Unchecking keeps the existing marker in rep. The go button stays visible,
		    		// and checking the row again does not add a second marker.
		    		rescour.toggleRetenu();
		    		if (rescour.retenu) {
						bVisible.setImageBitmap(BitmapPool.bChecked);
			    		// ajoute le point
			    		if (rescour.rep == null)
							rescour.rep = ajout_repere_recherche(rescour);
		    		} else {
		    			bVisible.setImageBitmap(BitmapPool.bCheckedHS);
		    		}
		    		if (rescour.rep != null)
		    			bgoto.setVisibility(View.VISIBLE);
		    		else
		    			bgoto.setVisibility(View.INVISIBLE);
							
		    }
		});

		bgoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					Rep_rech rep = rescour.rep;
					if (rep != null) 
						dialogueSelectionCouche.go(rep);

				} catch (ArrayIndexOutOfBoundsException e) {

				}
			}
		});

		// A recycled view still carries the previous item's icon and visibility, so both are set
		// again from this item on every call.
		if (rescour.retenu)
		    bVisible.setImageBitmap(BitmapPool.bChecked);
		else
		    bVisible.setImageBitmap(BitmapPool.bCheckedHS);
		if (rescour.rep != null)
		    bgoto.setVisibility(View.VISIBLE);
		else
		    bgoto.setVisibility(View.INVISIBLE);
		return view;
	    }

	}
	
	/**
	 * Represents one search hit: its coordinates, an optional street and postal code, a place map
	 * read by Municipality, Departement and Territoire, its selection flag, and its marker once
	 * created.
	 */
	static class ResultatRecherche implements Comparable<ResultatRecherche> {
	    Rep_rech rep;
	    HashMap<String, String> place;
	    double latitude;
	    double longitude;
	    String rue;
	    String codePostal;
		/**
		 * A reused scratch buffer for Geo_coords.distanceBetween; the distance is read from index
		 * 0.
		 */
		float[] results = new float[1];
		
		boolean retenu;
		
	    ResultatRecherche(HashMap<String, String> place, final double latitude, final double longitude, String rue, String codePostal,
		    final double distance) {
			logger.debug(place + "  " + latitude + "  " + longitude + " " + distance);
			this.place = place;
			this.latitude = latitude;
			this.longitude = longitude;
			this.rue = rue;
			this.codePostal = codePostal;
			retenu = false;
	    }
	    
		public int compareTo(ResultatRecherche autre) {
			// la position courante est relue à chaque appel car elle peut avoir changé
			Location position = Position.getInstance().getPosition().gps_gsm;
			Geo_coords.distanceBetween(latitude, longitude, position.getLatitude(), position.getLongitude(), results);
			float d1 = results[0];
			Geo_coords.distanceBetween(autre.latitude, autre.longitude, position.getLatitude(), position.getLongitude(), results);
			float d2 = results[0];
			// Orders by ascending distance from the current position, so sorting puts the closest
			// result first. Equal distances return 0.
			if(d1<d2)
				return -1;
			else if (d1>d2)
				return 1;
			return 0;
		}

	    void toggleRetenu() {
			retenu = !retenu;
	    }

	    String getName() {
	    	StringBuffer result = new StringBuffer();
	    	// The street is used only when it is longer than 3 characters. If the joined text is 3
	    	// characters or shorter, the coordinates to two decimals are shown instead, for
	    	// example lat: 48.86 long: 2.35.
	    	if (rue != null && rue.length() > 3)
	    		result.append(rue + ", ");
	    	if (place.get("Municipality") != null)
	    		result.append(place.get("Municipality"));
	    	String s = result.toString();
			if (s.length()>3)
				return s;
			return String.format("lat: %.2f long: %.2f", latitude, longitude);
	    }

	    String getSubName() {
		// Falls back from the postal code to Departement and then to Territoire, and returns null
		// when none of them is present.
		if (codePostal != null)
		    return codePostal;
		if (place.get("Departement") != null)
		    return place.get("Departement");
		return place.get("Territoire");
	    }

	    public String toString() {
		return getSubName() + " " + getName();
	    }
	}
	

	
	/**
	 * Builds a marker of type REPERES_RECHERCHE at the result's position, adds it to the track
	 * layer's marker store, and returns it so the row can keep it in rescour.rep.
	 */
	Rep_rech ajout_repere_recherche(ResultatRecherche rescour) {
	Rep_rech rep;
	 Mag_reperes_traces mag = ModeleCartes.getInstance().getCoucheTrace().mag_reperes_traces;
	    String nom = rescour.getName();
	    rep = new Rep_rech(new Geo_coords(new LocationCoordinate2D(rescour.latitude, rescour.longitude)), nom, rescour.getSubName(), "REPERES_RECHERCHE", false);
	    mag.ajout_repere(rep);

	return rep;
    }

}
