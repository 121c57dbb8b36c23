/*
 * Keeps one Play Billing connection and uses it to load product prices, launch purchase flows,
 * acknowledge purchases and feed transaction restoration. The constructor seeds listeDesPrix with
 * default prices and starts the connection. When setup finishes, the state listener sets
 * billingClientConnected and queries in-app and subscription details, which overwrite those prices
 * and fill skuDetailsMap. requestPurchase and getPurchaseInformation record storeActivity and
 * currentRequest, which the purchase callbacks and handleGooglePlayRestorationResult later read to
 * decide where each purchase goes. Every method that needs the connection and finds it down starts
 * a new one and returns instead of waiting.
 */
package com.telvarel;

import static com.telvarel.monitoring.CrashlyticsWrapperKt.logAndGetMessage;
import static com.telvarel.monitoring.CrashlyticsWrapperKt.remoteLog;
import static com.telvarel.subscriptions.SubscriptionUtils.billingResponseCodeAsString;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.telvarel.analytics.Analytics;
import com.telvarel.common.presentation.dialogs.MessageUsagerKt;
import com.telvarel.products.domain.Produit;
import com.telvarel.subscriptions.BillingClientRequest;
import com.telvarel.subscriptions.CartoSubscriptionRepository;
import com.telvarel.subscriptions.SubscriptionUtils;
import com.telvarel.subscriptions.restoration.RestoreTransactionHandler;
import com.telvarel.subscriptions.restoration.TransactionRestorationResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The builder in the constructor registers this instance as the purchases listener, so every
 * purchase-flow result arrives at onPurchasesUpdated.
 */
public class TelvarelBillingClient implements PurchasesUpdatedListener {

    private static final Logger logger = Logger.getLogger(TelvarelBillingClient.class);

    /**
     * Shared across calls and written by requestPurchase and getPurchaseInformation;
     * handlePurchase and handleGooglePlayRestorationResult read it to choose the validation path,
     * so the most recent request decides how any later callback is handled.
     */
    public static BillingClientRequest currentRequest;

    /**
     * Receives validations and user messages; while it is null, purchases reaching handlePurchase
     * are only logged and showMessage displays nothing.
     */
    public Cont_playstore storeActivity;

    /**
     * Created lazily by getInstance, so the billing connection starts on the first call to
     * getInstance.
     */
    private static TelvarelBillingClient theBillingClient = null;
    private final BillingClient mService;

    /**
     * Set by the state listener and checked by requestPurchase, getProductsInformation and
     * getPurchaseInformation before they use mService.
     */
    private boolean billingClientConnected;
    /**
     * Receives the one-time and subscription purchase lists from the two query listeners at the
     * end of this class.
     */
    private final RestoreTransactionHandler restoreTransactionHandler = new RestoreTransactionHandler(this);

    /**
     * Keyed by SKU and filled only by successful detail queries; requestPurchase takes the
     * SkuDetails for the billing flow from here.
     */
    private final HashMap<String, SkuDetails> skuDetailsMap = new HashMap<String, SkuDetails>();
    /**
     * The first call builds the client, which also starts the asynchronous billing connection.
     */
    public static TelvarelBillingClient getInstance() {
        if(TelvarelBillingClient.theBillingClient == null) {
            theBillingClient = new TelvarelBillingClient();
        }
        return TelvarelBillingClient.theBillingClient;
    }


    /**
     * The field initializer for listeDesPrix runs before this body despite being declared further
     * down, so the map already exists when these puts run.
     */
    private TelvarelBillingClient() {
        // Default prices, replaced by the Google Play prices once the product details are received
        listeDesPrix.put("03_com.telvarel.amax.module", "5,99\u00a0€");
        listeDesPrix.put("03_com.telvarel.abo_r.licence.tz.an", "14,99\u00a0€");
        listeDesPrix.put("03_com.telvarel.abo_r.licence.tz.mois", "5,99\u00a0€");
        listeDesPrix.put("03_com.telvarel.abo_r.opt.ngibe.an.0", "9,98\u00a0€");
        listeDesPrix.put("03_com.telvarel.abo_r.opt.swisstopo.an.0", "14,99\u00a0€");
        listeDesPrix.put("03_com.telvarel.opt.litto.40", "13,00\u00a0€");
        listeDesPrix.put("03_com.telvarel.opt.oaci.60", "19,99\u00a0€");
        listeDesPrix.put("03_com.telvarel.opt.stock.40", "10,99\u00a0€");
        listeDesPrix.put(Licence.CODE_LICENCE_CARTO_FULL, "24,99\u00a0€");

        // The client is built only after the prices are seeded; the prices stand in for the
        // store's own prices until the detail queries return.
        mService = BillingClient.newBuilder(TelvarelApplication.getInstance())
                .enablePendingPurchases()
                .setListener(this)
                .build();

        // Connecting is asynchronous; the outcome is delivered to billingClientStateListener, not
        // returned here.
        mService.startConnection(billingClientStateListener);

    }

    private static Eloge getEloge() {
        return Eloge.getInstance();
    }


    /**
     * Only logs the acknowledgement result; a failed acknowledgement is not retried from this
     * class.
     */
    private final AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
            logger.trace("acknowledgePurchaseResponseListener : " + billingResult);
            logger.info("SUBSCRIPTION","Acknowledgement response =====> " + billingResult);
        }
    };

    /**
     * Shared by every startConnection call in this class, so any reconnect runs the same setup
     * sequence.
     */
    private final BillingClientStateListener billingClientStateListener = new BillingClientStateListener() {
        @Override
        public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
            logger.debug("Billing service connected");
            getEloge().enregistrerDemandeRestauration();
            // The flag must be true before getProductsInformation runs, otherwise that call would
            // see the client as disconnected, start another connection and return without
            // querying.
            billingClientConnected = true;
            getProductsInformation();
        }

        @Override
        public void onBillingServiceDisconnected() {
            logger.warn("SUBSCRIPTION", "Billing service disconnected");
            // Clearing the flag makes the next call that needs mService reconnect instead of using
            // the dropped connection.
            billingClientConnected = false;
        }
    };


    /**
     * Returns at once for an already acknowledged purchase. Otherwise it records the purchase
     * through CartoSubscriptionRepository.create before sending the acknowledgement, whose result
     * only goes to the logging listener.
     */
    void acquitterGooglePlaystore(final Purchase purchase) {
        final String dataAchatGP = purchase.getOriginalJson();
        //noinspection ConstantConditions
        logger.info("SUBSCRIPTION", "Google Play - Acknowledgement started with data: " + dataAchatGP);

        if (purchase == null || purchase.isAcknowledged()) {
            //Déjà acquittée, tout va bien
            //noinspection UnnecessaryReturnStatement
            return;
        } else {
            final AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();

            logger.info("SUBSCRIPTION", "Acknowledgement launched...");

            CartoSubscriptionRepository.create(purchase);


            mService.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
        }
    }

    //Après un achat réussi avec Google
    void handlePurchase(Purchase purchase) {
        // Called for each purchase in a successful purchase-flow update; the raw JSON and
        // signature are passed on unchanged for validation.
        String dataAchatGP = purchase.getOriginalJson();
        String signatureAchatGP = purchase.getSignature();
        logger.info("SUBSCRIPTION","Google Play - Purchase handled with data: " + dataAchatGP);
        logger.info("SUBSCRIPTION","Google Play - Purchase state: " + SubscriptionUtils.purchaseStateAsString(purchase.getPurchaseState()));

        // Only PURCHASED purchases reach validation; PENDING and any other state are traced and
        // otherwise ignored.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (purchase.getSkus() != null && purchase.getSkus().size() > 0) {
                // Analytics events depend on a substring match on the first SKU alone; any other
                // SKUs in a multi-SKU purchase are not checked.
                if (purchase.getSkus().get(0).contains("com.telvarel.abo_r.licence.crt.tz")) {
                    Analytics.logEvent("Complete purchase of Carto");
                } else if (purchase.getSkus().get(0).contains("com.telvarel.abo_r.opt.ngibe.an")) {
                    Analytics.logEvent("Complete purchase of Belgium map");
                }
            }
            // Validation is delegated to the store screen together with currentRequest, which
            // requestPurchase set to REQUEST_PURCHASE before launching the flow.
            if (storeActivity != null) {
                storeActivity.validationTransaction(dataAchatGP, signatureAchatGP, currentRequest, purchase);
            }

        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            logger.trace("handlePurchase : PENDING");
        } else {
            logger.trace("handlePurchase : UNSPECIFIED_STATE");
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
        // The order of the branches below matters. For example, OK with a null list skips the
        // handling branch and falls to the last else, which reports an error and refreshes the UI.
        logger.info("SUBSCRIPTION", "Google Play - On purchase updated. Result: " + billingResponseCodeAsString(billingResult));
        int responseCode = billingResult.getResponseCode();
        // A null list is reported remotely unless the user cancelled, because cancellation
        // normally comes with no purchases.
        if (purchases != null) {
            logger.info("SUBSCRIPTION", "Google Play - Purchases: " + purchases);
        } else if (responseCode != BillingClient.BillingResponseCode.USER_CANCELED) {
            remoteLog(new Exception(logAndGetMessage(logger, "SUBSCRIPTION", "Google Play - Purchase list empty!")));
        }
        if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            // OK with an empty list is treated as an anomaly and reported; no purchase is handled.
            if(purchases.size() > 0) {
                for (Purchase purchase : purchases) {
                    handlePurchase(purchase);
                }
            } else {
                remoteLog(new Exception(logAndGetMessage(logger, "SUBSCRIPTION", "Google Play - No valid purchase!")));
            }
        } else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            logger.warn("SUBSCRIPTION", "Google Play - User cancelled!");
            logger.trace("onPurchasesUpdated3 : USER_CANCELED");
            Analytics.logEvent("User abandons purchase process");
        } else if (responseCode == BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE) {
            // A service outage is only logged; unlike the generic error branch, the store screen
            // UI is not refreshed.
            logger.warn("SUBSCRIPTION","Google Play - Network connection is down!");
            logger.trace("onPurchasesUpdated3 : SERVICE_UNAVAILABLE");
        } else {
            // Catches every other code, including OK with a null list, and resets the store screen
            // so the user can try again.
            logger.trace("onPurchasesUpdated4 : " + billingResult.getDebugMessage());
            remoteLog(new Exception(logAndGetMessage(logger, "SUBSCRIPTION", "Google Play - Issue while purchasing!" + billingResult.getDebugMessage())));
            if (storeActivity != null) storeActivity.refreshUiAfterPurchaseCancellation();
        }
    }

    /**
     * Returns Unknown on every path that neither fails nor is unmanaged, including successful
     * validations; TechnicalIssue is returned only for a missing store screen or an unmanaged
     * purchase state.
     */
    public TransactionRestorationResult handleGooglePlayRestorationResult(Purchase purchase) {
        TransactionRestorationResult result = TransactionRestorationResult.Unknown.INSTANCE;
        logger.info("SUBSCRIPTION - RESTORATION", "Restoring: " + purchase);
        String data = purchase.getOriginalJson();
        String signature = purchase.getSignature();
        logger.info("SUBSCRIPTION - RESTORATION", "Data: " + data);
        // Stays at its initial value if the JSON lacks productId or cannot be parsed; the switch
        // below still runs in that case.
        String nomProduitGP = "";
        try {
            JSONObject dataJSONGP = new JSONObject(data);
            nomProduitGP = dataJSONGP.getString("productId");
        } catch (final JSONException e) {
            remoteLog(new Exception(logAndGetMessage(logger, "SUBSCRIPTION - RESTORATION", "JSON parsing exception: " + e.getMessage())));
        }

        // A PENDING purchase has no case here and ends in default, so it is reported as a
        // technical issue.
        switch (purchase.getPurchaseState()) {
            case Purchase.PurchaseState.PURCHASED:
                logger.info("SUBSCRIPTION - RESTORATION", nomProduitGP + " : PURCHASED");
                // A user-started restore validates through the store screen. An app-started
                // restore validates in batch through Eloge, and only purchases that
                // isNotSyncedWithLocalLicence flags. Any other request value does nothing.
                if (currentRequest == BillingClientRequest.RESTORE_TRANSACTIONS_BY_USER) {
                    if (storeActivity != null) {
                        storeActivity.validationTransaction(data, signature, currentRequest, purchase);
                    } else {
                        remoteLog(new Exception(logAndGetMessage(logger, "SUBSCRIPTION - RESTORATION", "Issue while restoring! No parent activity.")));
                        result = new TransactionRestorationResult.TechnicalIssue("Missing parent activity (1)");
                    }
                } else if (currentRequest == BillingClientRequest.RESTORE_TRANSACTIONS_BY_APP) {
                    boolean estRestaure = getEloge().isNotSyncedWithLocalLicence(data);
                    if (estRestaure) {
                        getEloge().validationTransactionBatch(data, signature, currentRequest, purchase);
                    }
                }
                break;
            case Purchase.PurchaseState.UNSPECIFIED_STATE: //==> c'est un abo périmé
                // The expired licence is dispatched before the store screen check, so it is
                // recorded even when no screen is attached; the validation then gets
                // LICENCE_EXPIRED and no purchase object.
                getEloge().dispatchLicence(new Licence(nomProduitGP, Licence.TypeLicence.PERIME));
                if (storeActivity != null) {
                    storeActivity.validationTransaction(data, signature, BillingClientRequest.LICENCE_EXPIRED, null);
                } else {
                    remoteLog(new Exception(logAndGetMessage(logger, "SUBSCRIPTION - RESTORATION", "Issue while restoring! No parent activity. Case 2")));
                    result = new TransactionRestorationResult.TechnicalIssue("Missing parent activity (2)");
                }
                break;
            default:
                remoteLog(new Exception(logAndGetMessage(logger, "SUBSCRIPTION - RESTORATION", "Purchase in an unmanaged state: " + purchase.getPurchaseState())));
                result = new TransactionRestorationResult.TechnicalIssue("Etat achat inconnu : " + purchase.getPurchaseState());
                break;
        }
        return result;
    }

    /**
     * Resolves the string resource through the application context, so it works without an
     * attached screen.
     */
    public void showMessage(int messageResume) {
        String message = TelvarelApplication.getInstance().getString(messageResume);
        showMessage(message);
    }
    private void showMessage(int messageResume, String detail) {
        String message = TelvarelApplication.getInstance().getString(messageResume) + "\n" + detail;
        showMessage(message);
    }
    /**
     * Always logs the message; it reaches the user only while storeActivity is set.
     */
    private void showMessage(String message) {
        logger.info("SUBSCRIPTION", "SHOW MESSAGE: " + message);
        if (storeActivity != null) {
            storeActivity.messageUsager(message);
        }
    }

    /**
     * Maps product code to display price: first the seeded defaults, then the store's formatted
     * prices as the detail queries return.
     */
    private final HashMap<String, String> listeDesPrix = new HashMap<>();

    /**
     * Returns the empty string for an unknown code or on any exception, so callers treat a zero
     * length as missing.
     */
    public String getPrice(String codeProduit) {
        String result = "";

        try {

            // The fetch is asynchronous, so the lookup below still reads the current map; fetched
            // prices help only later calls.
            if (listeDesPrix.size() == 0) {
                getProductsInformation();
            }

            String prix = listeDesPrix.get(codeProduit);

            if (prix != null) result = prix;

        } catch (Exception e) {
            remoteLog(new Exception(logAndGetMessage(logger, "SUBSCRIPTION", "Can't get product price: " + e.getMessage())));
        }

        return result;
    }

    public void requestPurchase(Cont_playstore contplaystore, String idProduit) {
        logger.info("SUBSCRIPTION", "User opens Google Play subscription dialog. ID: " + idProduit);
        // The purchase is not queued; after reconnecting the user must start it again.
        if (!billingClientConnected) {
            mService.startConnection(billingClientStateListener);
            return;
        }

        logger.trace("RequestPurchase : " + idProduit + " " + getPrice(idProduit));

        // A price can come from the seeded defaults, so passing this check does not guarantee that
        // skuDetailsMap already holds the product.
        if (getPrice(idProduit).length() == 0) {
            logger.trace("Erreur achat 0: " + skuDetailsMap.get(idProduit));
            MessageUsagerKt.messageUsager(contplaystore, contplaystore.getString(R.string.probleme_achat) + "[0]");
            return ;
        }

        SkuDetails skuDetails = skuDetailsMap.get(idProduit);
        // Both values are set before the flow launches because onPurchasesUpdated and
        // handlePurchase read them when the result arrives.
        storeActivity = contplaystore;
        currentRequest = BillingClientRequest.REQUEST_PURCHASE;

        try {
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetails)
                    .build();
            mService.launchBillingFlow(contplaystore, billingFlowParams);
        } catch (Exception e) {
            logger.error("SUBSCRIPTION", "Erreur achat 1: " + skuDetails + " " + e);
            remoteLog(new Exception(logAndGetMessage(logger, "SUBSCRIPTION", "Error while requesting purchase: " + e.getMessage())));
            MessageUsagerKt.messageUsager(contplaystore, contplaystore.getString(R.string.probleme_achat) + "[1]");
        }


    }

    /**
     * Sends two independent asynchronous queries: in-app details for option codes and subscription
     * details for subscription codes. Both write into the same two maps, in whatever order they
     * return.
     */
    public void getProductsInformation() {
        if (!billingClientConnected) {
            logger.info("SUBSCRIPTION", "Product info - Billing client not connected. Starting connection...");
            mService.startConnection(billingClientStateListener);
            return;
        }

        {
            ArrayList<String> skuList = Produit.getCodeProduitOption();
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();

            // on Lance à la fois la requete pout les options (produit à paiement unique)
            // et sur les abos, il y a les deux

            params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

            mService.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(@NonNull BillingResult billingResult, List<SkuDetails> playSkuDetailsList) {
                    // A non-OK response leaves the existing entries, including the seeded
                    // defaults, unchanged.
                    if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                        for (SkuDetails skuDetails : playSkuDetailsList) {
                            String sku = skuDetails.getSku();
                            String price = skuDetails.getPrice();
                            logger.debug("getProductsInformation : " + sku + " " + price);
                            // Overwrites any seeded default with the price string the store
                            // formats for the user.
                            listeDesPrix.put(sku, price);
                            skuDetailsMap.put(sku, skuDetails);
                        }
                    }
                }
            });
        }

        {
            // on lance la requete sur les abonnement pour avoir les prix facturé
            ArrayList<String> skuList = Produit.getCodeProduitAbo();
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();

            // Subscriptions have to be queried separately because each query takes a single SKU
            // type.
            params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);

            mService.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(@NonNull BillingResult billingResult, List<SkuDetails> playSkuDetailsList) {
                    if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                        for (SkuDetails skuDetails : playSkuDetailsList) {
                            String sku = skuDetails.getSku();
                            String price = skuDetails.getPrice();
                            logger.debug("getProductsInformation : " + sku + " " + price);
                            listeDesPrix.put(sku, price);
                            skuDetailsMap.put(sku, skuDetails);
                        }
                    }
                }
            });



        }

    }

    /**
     * Feeds restoration: the two query listeners pass their lists to restoreTransactionHandler.
     */
    public void getPurchaseInformation(BillingClientRequest requeteCour, Cont_playstore contplaystore) {
        logger.info("SUBSCRIPTION", "Getting the purchase information from Google...: " + requeteCour);
        // When disconnected it reconnects and returns without any callback, so the caller's
        // restore request is dropped.
        if (!billingClientConnected) {
            mService.startConnection(billingClientStateListener);
            remoteLog(new Exception(logAndGetMessage(logger, "SUBSCRIPTION", "Purchase info - Billing client not connected. Starting connection...")));
            return;
        }

        // Set before the queries because the restoration path reads currentRequest and
        // storeActivity when the results are processed.
        currentRequest = requeteCour;
        storeActivity = contplaystore;

        // The two queries run independently and their responses may arrive in either order.
        mService.queryPurchasesAsync(BillingClient.SkuType.INAPP, new OnTimeProductListener());
        mService.queryPurchasesAsync(BillingClient.SkuType.SUBS, new SubscriptionListener());
    }

    /**
     * Hands the list to the handler even when the response code is an error, then tells the user
     * and reports the code remotely.
     */
    private class SubscriptionListener implements PurchasesResponseListener {
        @Override
        public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
            logger.info("SUBSCRIPTION", "Subscription response: " + billingResponseCodeAsString(billingResult) + "\nPurchases: " + list);
            restoreTransactionHandler.setSubscriptions(list);
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                String debugMessage = billingResult.getDebugMessage();
                showMessage(R.string.restore_subscriptions_failed);
                remoteLog(new Exception(logAndGetMessage(logger, "SUBSCRIPTION", "Error while querying subscription purchase. Code: " + billingResult.getResponseCode() + ". " + debugMessage)));
            }
        }
    }

    /**
     * Mirrors SubscriptionListener for one-time products, with its own failure message so the user
     * can tell which query failed.
     */
    private class OnTimeProductListener implements PurchasesResponseListener {
        @Override
        public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
            logger.info("SUBSCRIPTION", "One time product response: " + billingResponseCodeAsString(billingResult) + "\nPurchases: " + list);
            restoreTransactionHandler.setOneTimeProducts(list);
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                String debugMessage = billingResult.getDebugMessage();
                showMessage(R.string.restore_one_time_products_failed);
                remoteLog(new Exception(logAndGetMessage(logger, "SUBSCRIPTION", "Error while querying one time product purchase. Code: " + billingResult.getResponseCode() + ". " + debugMessage)));
            }
        }
    }
}
