/*
 * Fills one row of a purchase list per Produit for the Cont_playstore screen: the localized name
 * with its price, the description, and a buy button, spinner or check mark according to the
 * product's state. getView reuses or inflates the row and fills it from the item at the position.
 * It also wires the button to request a purchase through the shared TelvarelBillingClient
 * instance. A tap marks the product as being bought and stores it in the screen's
 * produitAchatEncour field.
 */
package com.telvarel.products.presentation;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telvarel.Cont_playstore;
import com.telvarel.TelvarelBillingClient;
import com.telvarel.Licence;
import com.telvarel.R;
import com.telvarel.analytics.Analytics;
import com.telvarel.products.domain.Produit;

import java.util.ArrayList;

@Deprecated
public class ProduitAdapter extends ArrayAdapter<Produit> {

    /**
     * Supplies the layout inflater, the billing client used for prices, and the licence map read
     * for acquired products.
     */
    private final Cont_playstore cont_playstore;

    public ProduitAdapter(Cont_playstore cont_playstore, Context context, ArrayList<Produit> produits) {
        super(context, 0, produits);
        this.cont_playstore = cont_playstore;
    }

    ViewGroup parent;


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        this.parent = parent;
        // A recycled row is reused as is; a new one is inflated with attachToRoot false because
        // the adapter's host attaches the returned view itself.
        if (convertView == null) {
            convertView = cont_playstore.getLayoutInflater().inflate(R.layout.detail_produit, parent, false);
        }
        // Lookup view for data population
        final TextView nom = convertView.findViewById(R.id.produit_nom);
        final TextView description = convertView.findViewById(R.id.produit_description);
        final Button button = convertView.findViewById(R.id.produit_acheter);
        final View bouton_check = convertView.findViewById(R.id.produit_acquis);
        final ProgressBar avancement = convertView.findViewById(R.id.produit_encours);
        // Populate the data into the template view using the data object

        String prix = cont_playstore.telvarelBillingClient.getPrice(getItem(position).getCodeAchat());
        // With an empty price the name shows alone; otherwise a price of "4,99 €" gives "Name
        // (4,99 €)".
        if (prix.isEmpty()) {
            nom.setText(String.format("%s", getItem(position).libelleLocalise));
        } else {
            nom.setText(String.format("%s (%s)", getItem(position).libelleLocalise, prix));
        }
        // The listener looks up the item when the tap happens, through the captured position, not
        // the item bound now.
        button.setOnClickListener(v -> {
            Produit produit = getItem(position);
            String codeAchat = produit.getCodeAchat();
            int periodicite = produit.periodicite;
            // Only these two purchase codes log an analytics event; every tap still requests the
            // purchase.
            if (codeAchat.equals("03_com.telvarel.abo_r.opt.ngibe.an.0")) {
                Analytics.logEvent("Tap purchase Belgium map button");
            } else if (codeAchat.equals("03_com.telvarel.abo_r.licence.crt.tz.an")) {
                Analytics.logEvent("Tap purchase Carto button");
            }
            TelvarelBillingClient.getInstance().requestPurchase(cont_playstore, codeAchat);
            // The row's visibility is not changed here; it changes only when getView runs again
            // for this position.
            produit.setEtatAchat();
            cont_playstore.produitAchatEncour = produit;
        });
        Produit produit = getItem(position);
        // Each case shows exactly one of button, spinner or check mark; a state matched by no case
        // keeps the recycled row's previous visibility and description.
        switch (produit.etat) {
            case ACHETABLE:
                button.setVisibility(View.VISIBLE);
                bouton_check.setVisibility(View.INVISIBLE);
                avancement.setVisibility(View.INVISIBLE);
                description.setText(produit.descriptionLocalise);
                break;
            case ACHAT_ENCOURS:
            case RESTAURATION_ENCOURS:
                button.setVisibility(View.INVISIBLE);
                bouton_check.setVisibility(View.INVISIBLE);
                avancement.setVisibility(View.VISIBLE);
                description.setText(produit.descriptionLocalise);
                break;
            case ACQUIS:
                button.setVisibility(View.INVISIBLE);
                bouton_check.setVisibility(View.VISIBLE);
                avancement.setVisibility(View.INVISIBLE);
                // Licences are keyed by product code, not purchase code; the date is appended only
                // for a licence with a non-empty date, giving "description  [date]".
                Licence licence = cont_playstore.eloge.mesLicences.get(produit.getCode());
                if (licence != null && (!(licence.getDate().isEmpty()))) {
                    String dateTronc = licence.getDate();
                    description.setText(produit.descriptionLocalise + "  [" + dateTronc + "]");
                } else {
                    description.setText(produit.descriptionLocalise);
                }
        }


        return convertView;
    }
}
