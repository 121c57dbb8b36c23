/*
 * Renders one store row per Produit. Each row shows a title with its yearly price, one of three
 * indicators for the purchase state (purchase button, owned, in progress) and a description.
 * Prices come from the activity's billing client and licence types from the activity's licence
 * map. Expiration dates come from controlledFeaturesAndMaps, which callers assign. A purchase tap
 * logs analytics for two codes, then hands the product to StoreViewModel.purchase, which chooses
 * between signup and subscription.
 */
package com.telvarel.products.presentation

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.telvarel.Cont_playstore
import com.telvarel.Licence
import com.telvarel.Logger
import com.telvarel.R
import com.telvarel.account.controlledfeatures.ControlledFeaturesAndMaps
import com.telvarel.analytics.Analytics
import com.telvarel.products.domain.Produit

/**
 * Matched against codeAchat in the click handler to choose an analytics event; other codes log
 * nothing.
 */
private const val IGN_BE_PRODUCT_ID = "03_com.telvarel.abo_r.opt.ngibe.an.0"
private const val CARTO_PRODUCT_ID = "03_com.telvarel.abo_r.licence.crt.tz.an"

class SubscriptionAdapter(private val storeActivity: Cont_playstore, private val storeViewModel: StoreViewModel, private val products: List<Produit>) : RecyclerView.Adapter<SubscriptionAdapter.ViewHolder>() {

    /**
     * Assigning this does not notify the adapter, so already-bound rows keep their old expiration
     * text until they are rebound.
     */
    var controlledFeaturesAndMaps: ControlledFeaturesAndMaps? = null

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleView: TextView = view.findViewById(R.id.produit_nom)
        val descriptionView: TextView = view.findViewById(R.id.produit_description)
        val purchaseButton: Button = view.findViewById(R.id.produit_acheter)
        val bAcquis: View = view.findViewById(R.id.produit_acquis)
        val bEncours: ProgressBar = view.findViewById(R.id.produit_encours)
    }

    override fun getItemCount(): Int = products.size

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(viewGroup.context)
        val view = inflater.inflate(R.layout.detail_produit, viewGroup, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val produit = products[position]
        val prix = storeActivity.telvarelBillingClient.getPrice(produit.codeAchat)
        // An empty price gives a title with the label alone. Otherwise, with period text P, price
        // 9.99 gives "Label\n(9.99/P)".
        if (prix!!.isEmpty()) {
            viewHolder.titleView.text = String.format("%s", produit.libelleLocalise)
        } else {
            val periode: String = viewHolder.titleView.context.getString(R.string.subscription_price_year)
            val t = "$prix/$periode"
            viewHolder.titleView.text = String.format("%s\n(%s)", produit.libelleLocalise, t)
        }
        logger.debug("Getview,  etat produit : " + produit.etat)
        // Each branch sets all three indicators, because a recycled holder keeps the visibility
        // from its previous row. States caught by else keep whatever that view last showed.
        when (produit.etat) {
            Produit.EtatAchat.ACHETABLE -> {
                viewHolder.purchaseButton.visibility = View.VISIBLE
                viewHolder.bAcquis.visibility = View.INVISIBLE
                viewHolder.bEncours.visibility = View.INVISIBLE
                viewHolder.descriptionView.text = produit.descriptionLocalise
            }
            Produit.EtatAchat.ACQUIS -> {
                viewHolder.purchaseButton.visibility = View.INVISIBLE
                viewHolder.bAcquis.visibility = View.VISIBLE
                viewHolder.bEncours.visibility = View.INVISIBLE
                // A restricted licence shows no expiration line. Any other licence type, or no
                // licence, appends the expiration date. The appended line is blank when
                // controlledFeaturesAndMaps is unset or has no date for the code.
                val licence = storeActivity.eloge.mesLicences[produit.getCode()]
                if (licence?.type == Licence.TypeLicence.RESTREINT) {
                    viewHolder.descriptionView.text = produit.descriptionLocalise
                } else {
                    val expirationDate = controlledFeaturesAndMaps?.getExpirationDate(produit.code) ?: ""
                    viewHolder.descriptionView.text = produit.descriptionLocalise + "\n" + expirationDate
                }
            }
            Produit.EtatAchat.ACHAT_ENCOURS, Produit.EtatAchat.RESTAURATION_ENCOURS -> {
                viewHolder.purchaseButton.visibility = View.INVISIBLE
                viewHolder.bAcquis.visibility = View.INVISIBLE
                viewHolder.bEncours.visibility = View.VISIBLE
                viewHolder.descriptionView.text = produit.descriptionLocalise
            }
            else -> {}
        }
        // The listener is set again on every bind, so it always captures the product of the
        // current row.
        viewHolder.purchaseButton.setOnClickListener {

            // Analytics
            when (produit.codeAchat) {
                IGN_BE_PRODUCT_ID -> Analytics.logEvent("Tap purchase Belgium map button")
                CARTO_PRODUCT_ID -> Analytics.logEvent("Tap purchase Carto button")
            }

            storeViewModel.purchase(produit)

        }
    }

    companion object {
        private val logger = Logger.getLogger(SubscriptionAdapter::class.java)
    }
}
