/*
 * Screen listing the areas held by the map model's trace layer, with a name and a detail line per
 * row. Tapping a row stores that entry's database record as the model's current area and opens the
 * detail screen. On return the rows are redrawn in onResume, so changes made there show up. The
 * back key also pops and runs the top action of the model's menu stack.
 */
package com.telvarel;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

@SuppressWarnings("javadoc") 
public class EmpriseListActivity extends ListActivity implements delegation_detail_op_charge {

	/**
	 * Static handle on the most recently created instance, set in onCreate.
	 */
	static EmpriseListActivity empriseListActivity;
	private static final Logger logger = Logger.getLogger(EmpriseListActivity.class);

	/**
	 * Read from the application's string resources when the class is initialised.
	 */
	public static final String NOM_CACHE_CONSULT = TelvarelApplication.getInstance().getString(R.string.Consultation);
	public static final String NOM_CACHE_STOCK = TelvarelApplication.getInstance().getString(R.string.Provision);
	public static final String NOM_CACHE_TOUS = TelvarelApplication.getInstance().getString(R.string.Tous);

	public static final String[] noms_caches = { NOM_CACHE_CONSULT, NOM_CACHE_STOCK, NOM_CACHE_TOUS };

	/**
	 * The same list object as the model's lesEmprises, so model changes appear after
	 * notifyDataSetChanged.
	 */
	ArrayList<Vue_cadre_cache> items;
	ItemListeMixteAdapter monAdapteur;

	class ItemListeMixteAdapter extends ArrayAdapter<Vue_cadre_cache> {

		private ArrayList<Vue_cadre_cache> liste;
		ViewGroup parent;

		public ItemListeMixteAdapter(Context context, ArrayList<Vue_cadre_cache> objets) {
			super(context, 0, objets);
			liste = objets;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			this.parent = parent;
			View itemView=convertView;
			if (itemView == null)
				itemView = getLayoutInflater().inflate(R.layout.liste_emprises, parent, false);
			TextView nomView = (TextView) itemView.findViewById(R.id.nom_emprise);
			TextView detailView = (TextView) itemView.findViewById(R.id.detail_emprise);
			nomView.setText(liste.get(position).getNom());
			detailView.setText(liste.get(position).getDetail());
			return itemView;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		empriseListActivity = this;
		items = ModeleCartes.getInstance().getCoucheTrace().lesEmprises;
		setListAdapter(monAdapteur = new ItemListeMixteAdapter(this, items));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		ModeleCartes modele = ModeleCartes.getInstance();
		// position indexes items directly, which matches the rows because the adapter wraps the
		// same list.
		modele.getCoucheTrace().empCour = items.get(position).empriseBD;
		startActivity(new Intent(this, EmpriseDetailActivity.class));
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws the rows because the detail screen may have changed the shared list or its
		// entries.
		monAdapteur.notifyDataSetChanged();
	}

	@Override
	public void onBackPressed(){
		ModeleCartes.PileMenu pile = ModeleCartes.getInstance().getPileMenu();
		logger.debug("onBackPressed "+pile.hashCode()+" "+pile.size());
		// The activity is finished first, then the top stacked action, if any, is run.
		super.onBackPressed();
		if(pile.size()>0){ 
			pile.pop().exec();
		}
	}
	@Override
	public void cadrer_op(CD_op_charge emprise, Tuilerie tuilerie) {
	}

	@Override
	public void purger_op(CD_op_charge op, boolean cacher_aussi) {
		
	}

	@Override
	public void recharger_op(CD_op_charge op, Tuilerie tuilerie) {
	}

	@Override
	public void supprimer_op(CD_op_charge op) {
	}
}
